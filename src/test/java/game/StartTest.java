package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    /** Job 1: the MIDlet opens on the loading screen, and its own frame loop reaches the main menu. */
    @Test
    public void loadingScreenLeadsToMainMenu() {
        GameScreen game = Emulator.start();
        assertEquals(GameScreen.STATE_LOADING, GameScreen.state);
        assertTrue(GameCanvasBase.running);

        for (int i = 0; i < 300 && GameScreen.state != GameScreen.STATE_MAIN_MENU; i++) {
            Emulator.sleep(GameCanvasBase.FRAME_MS);
        }
        assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.state);
        assertEquals(20, game.frame);
    }
}
