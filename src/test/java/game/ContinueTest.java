/*
 * Saves a game through the confirm dialog, starts the MIDlet again on the same record store and
 * checks that play resumes at the saved level and distance. Leaving for the main menu and playing
 * again then starts from level 0.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {

    static GameScreen game;

    /** Job 14: a game saved with evet is resumed by devam after a restart; yeni oyun stays new. */
    @Test
    public void devamResumesTheSavedLevelAndScoreAfterARestart() {
        game = stopLoop(Emulator.start());
        frameUntil(game, GameScreen.STATE_MAIN_MENU);
        play(game);
        game.level = 1;
        game.distance = 350;
        toConfirm(game);
        tap(game, FIRE);

        game = stopLoop(Emulator.restart());
        frameUntil(game, GameScreen.STATE_MAIN_MENU);
        // Five entries, against four with an empty store, means the saved game added devam to the
        // menu.
        assertEquals(5, GameScreen.menuCount);
        play(game);
        assertEquals(1, game.level);
        assertEquals(350, game.distance);
        // Level 1 is shown as bölüm 2: the number on screen is the level plus one.
        assertEquals("b\u00f6l\u00fcm 2", game.messageLine1);

        tap(game, SOFT_LEFT);
        frameUntil(game, GameScreen.STATE_PAUSE);
        tap(game, DOWN);
        tap(game, FIRE);
        frameUntil(game, GameScreen.STATE_MAIN_MENU);
        play(game);
        assertEquals(0, game.level);
        assertEquals(0, game.distance);
    }
}
