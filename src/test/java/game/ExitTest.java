package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest {

    /** Job 15: çıkış in the main menu ends the MIDlet, and the emulator goes back to its launcher. */
    @Test
    public void exitEndsTheMidlet() {
        GameScreen game = stopLoop(Emulator.start());
        frameUntil(game, GameScreen.STATE_MAIN_MENU);
        assertSame(GameCanvasBase.midlet, MIDletBridge.getCurrentMIDlet());
        tap(game, LEFT);
        tap(game, FIRE);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
