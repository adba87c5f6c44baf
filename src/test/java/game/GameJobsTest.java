/*
 * Drives one shared game, with its frame loop stopped, through menus, play, pickups, saves and
 * screens. It taps key codes and steps frames itself, then checks fields of GameScreen and
 * GameCanvasBase or pixels of the back buffer. The game is started once for the class. Before each
 * test the record stores are deleted, settings, high scores, keys and images are reset, and
 * initGame runs up to the main menu, so no test depends on another's order. pickUp, helpBox and
 * glyphs place objects on the ship or read areas of the screen.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** One test a job of the game (JOBS.md 2 to 13 and 16), driven through the running MainMidlet. */
public class GameJobsTest {

    static GameScreen game;

    @BeforeClass
    public static void startMidlet() {
        game = stopLoop(Emulator.start());
    }

    /** Empties the record stores and restarts the game as start() does, up to the main menu. */
    @Before
    public void toMainMenu() throws Exception {
        // listRecordStores gives null when there are none, which the loop condition guards
        // against.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.openRecordStore(stores[i], false).closeRecordStore();
            RecordStore.deleteRecordStore(stores[i]);
        }
        // The save tests read slot 3 as 1 once a game is saved, slot 4 as its level and slot 5 as
        // its distance. Zero here means no saved game, so the menu has four entries.
        GameCanvasBase.settings = new int[] {1, 1, 1, 0, 0, 0, 0};
        // Five default rows scored 5 down to 1, so any score above 5 takes the top row.
        GameCanvasBase.highScoreNames = new String[] {"user1", "user2", "user3", "user4", "user5"};
        GameCanvasBase.highScores = new int[] {5, 4, 3, 2, 1};
        GameCanvasBase.clearKeys();
        // Cleared so that no message left by a previous test is still showing when this one
        // begins.
        game.messageActive = false;
        GameCanvasBase.initImages();
        game.initGame();
        // Set to 1 after initGame so each test starts from the same seed.
        game.seed = 1;
        frameUntil(game, GameScreen.STATE_MAIN_MENU);
    }

    @Test
    public void mainMenuBrowsesWithWrapAndOpensTheChosenEntry() {
        // Without a saved game there are four entries, and the cursor starts at 0 and wraps both
        // ways. RIGHT gives 1, then two LEFTs go 1 to 0 to 3, and RIGHT from 3 wraps to 0.
        assertEquals(4, GameScreen.menuCount);
        tap(game, RIGHT);
        assertEquals(1, GameScreen.menuCursor);
        tap(game, LEFT);
        tap(game, LEFT);
        assertEquals(3, GameScreen.menuCursor);
        tap(game, RIGHT);
        assertEquals(0, GameScreen.menuCursor);
        // From 0, two LEFTs land on entry 2, the help entry.
        tap(game, LEFT);
        tap(game, LEFT);
        tap(game, FIRE);
        assertEquals(GameScreen.STATE_HELP, GameScreen.state);
    }

    @Test
    public void newGameShowsThePickupPageThenStartsLevelOne() {
        tap(game, FIRE);
        frameUntil(game, GameScreen.STATE_PICKUP_INFO);
        // One frame on the pickup page is needed before pickupType (1 to 5) and idleTicks are set.
        game.updateFrame();
        assertTrue(GameScreen.pickupType >= 1 && GameScreen.pickupType <= 5);
        assertEquals(1, GameScreen.idleTicks);
        tap(game, FIRE);
        frameUntil(game, GameScreen.STATE_PLAY);
        // Levels count from 0, and the first level's banner reads bölüm 1.
        assertEquals(0, game.level);
        assertEquals(3, game.lives);
        assertEquals(0, game.distance);
        // The level banner text is set only after two more frames.
        game.updateFrame();
        game.updateFrame();
        assertEquals("b\u00f6l\u00fcm 1", game.messageLine1);
    }

    @Test
    public void playMovesShootsKillsAndTakesDamage() {
        play(game);
        Sprite ship = game.player;
        // Each of the first three lasers takes one shield hit, 3 down to 0, without costing a
        // life. The fourth starts the explosion (path[2] of 5), and once it settles lives go from
        // 3 to 2 and shieldHits is back at 3.
        for (int hits = 3; hits > 0; hits--) {
            assertEquals(hits, GameScreen.shieldHits);
            laserOnShip(game);
        }
        assertEquals(0, GameScreen.shieldHits);
        assertEquals(3, game.lives);
        laserOnShip(game);
        assertEquals(5, ship.path[2]);
        frameUntilSettled(game);
        assertEquals(2, game.lives);
        assertEquals(3, GameScreen.shieldHits);

        // Sixty frames holding RIGHT reach the right edge, where posX stops at screenWidth minus
        // the ship's frame width.
        game.keyPressed(RIGHT);
        frames(game, 60);
        game.keyReleased(RIGHT);
        assertEquals(GameCanvasBase.screenWidth - ship.frameWidth, ship.posX);

        // The first frame with FIRE held sets laserActive[0].
        game.keyPressed(FIRE);
        game.updateFrame();
        assertTrue(game.laserActive[0]);

        int slot = game.findFreeEnemySlot();
        // The slot is taken from findFreeEnemySlot just before addEnemy, so enemies[slot] is the
        // enemy placed 30 px left of and 60 px above the ship.
        game.addEnemy((short) 0, (short) (ship.posX - 30), (short) (ship.posY - 60));
        Sprite enemy = game.enemies[slot];
        int gained = 0;
        // Firing all along, the ship steers toward the enemy for up to 100 frames, until the enemy
        // is removed (path[0] of 0) or exploding (path[2] of 5). gained keeps the distance added
        // in the last frame, which must be the 50 for the kill.
        for (int i = 0; i < 100 && enemy.path[0] != 0 && enemy.path[2] != 5; i++) {
            // The ship moves left while the enemy's x plus 10 lies left of the ship's x plus 15;
            // otherwise it moves right.
            int key = enemy.posX + 10 < ship.posX + 15 ? LEFT : RIGHT;
            game.keyPressed(key);
            int before = game.distance;
            game.updateFrame();
            gained = game.distance - before;
            game.keyReleased(key);
        }
        game.keyReleased(FIRE);
        assertEquals(50, gained);
        game.updateFrame();
        // One frame after the kill, the explosion in the same slot has path[0] set to 1.
        assertEquals(1, game.explosions[slot].path[0]);
    }

    /** Drops a pickup on the ship and runs the frame that collects it. */
    static void pickUp(int kind, int times) {
        for (int i = 0; i < times; i++) {
            // The offsets 8 and 16 put the pickup on the ship, so the frame that follows collects
            // it.
            game.addPickup((short) kind, (short) (game.player.posX + 8), (short) (game.player.posY + 16));
            game.updateFrame();
        }
    }

    @Test
    public void pickupsTakeEffectUpToTheirCapsAndKeyZeroSendsTheShockWave() {
        play(game);
        // Four kind-1 pickups stop weaponLevel at its cap of 3, and three kind-3 pickups raise
        // fireRate to 3. Seven kind-4 pickups would take lives from 3 to 10, but they stop at 9.
        pickUp(1, 4);
        assertEquals(3, GameScreen.weaponLevel);
        pickUp(3, 3);
        assertEquals(3, GameScreen.fireRate);
        pickUp(4, 7);
        assertEquals(9, game.lives);
        // shieldHits is set to 1 first, so the check shows that kind 2 turns the shield on and
        // refills the hits to 3. Kind 0 then turns electroActive on and the shield off.
        GameScreen.shieldHits = 1;
        pickUp(2, 1);
        assertTrue(GameScreen.shieldActive);
        assertEquals(3, GameScreen.shieldHits);
        pickUp(0, 1);
        assertTrue(GameScreen.electroActive);
        assertFalse(GameScreen.shieldActive);

        int slot = game.findFreeEnemySlot();
        game.addEnemy((short) 0, (short) 80, (short) 100);
        int before = game.distance;
        // Key code 48 is the 0 key, which sends the shock wave. Within 40 frames the enemy at (80,
        // 100) must be removed or exploding and must have added at least 50 to distance.
        tap(game, 48);
        assertTrue(GameScreen.shockActive);
        Sprite enemy = game.enemies[slot];
        for (int i = 0; i < 40 && enemy.path[0] != 0 && enemy.path[2] != 5; i++) {
            game.updateFrame();
        }
        assertTrue(GameScreen.shockActive);
        assertTrue(enemy.path[0] == 0 || enemy.path[2] == 5);
        assertTrue(game.distance >= before + 50);
    }

    @Test
    public void levelEndsAfter2000FramesSavesAndStartsTheNextLevel() {
        play(game);
        // With tickCount at 2000, the very next frame ends the level.
        game.distance = 300;
        GameScreen.tickCount = 2000;
        game.updateFrame();
        assertEquals("sonraki b\u00f6l\u00fcme", game.messageLine2);
        assertEquals(1, game.level);
        // A zeroed array is loaded back from the store, so slots 3 and 4 read 1 only if the level
        // end saved them.
        GameCanvasBase.settings = new int[7];
        GameCanvasBase.loadSettings();
        assertEquals(1, GameCanvasBase.settings[3]);
        assertEquals(1, GameCanvasBase.settings[4]);
        // The level-end message must run out before the next level's play state can be reached.
        while (game.messageActive) {
            game.updateFrame();
        }
        frameUntil(game, GameScreen.STATE_PLAY);
        frames(game, 2);
        assertEquals("b\u00f6l\u00fcm 2", game.messageLine1);
        assertEquals(1, game.level);
        assertEquals(300, game.distance);
    }

    @Test
    public void bossComesWhenNoEnemyIsLeftAndFiftyHitsWinTheGame() {
        play(game);
        // With level 2 and enemy slots 0 to 6 emptied, the frame at tickCount 2000 brings the boss
        // with 50 lives.
        game.level = 2;
        for (int i = 0; i < 7; i++) {
            game.removeEnemy(i);
        }
        GameScreen.tickCount = 2000;
        game.updateFrame();
        assertTrue(GameScreen.bossActive);
        assertEquals(50, game.boss.lives);
        game.keyPressed(FIRE);
        for (int i = 0; i < 2000 && game.boss.lives > 0; i++) {
            // The ship follows the boss's eyes while firing, for up to 2000 frames, until the
            // boss's lives reach 0.
            int key = game.boss.eyes.posX < game.player.posX + 5 ? LEFT : RIGHT;
            game.keyPressed(key);
            game.updateFrame();
            game.keyReleased(key);
        }
        game.keyReleased(FIRE);
        assertEquals(0, game.boss.lives);
        int before = game.distance;
        for (int i = 0; i < 200 && !game.messageActive; i++) {
            game.updateFrame();
        }
        // Beating the boss adds exactly 1500 to distance before the win message appears.
        assertEquals(before + 1500, game.distance);
        assertEquals("tebrikler", game.messageLine2);
        assertEquals("ba\u015fard\u0131n!", game.messageLine3);
    }

    @Test
    public void deathOnTheLastLifeEndsTheGameThenShowsTheHighScores() {
        play(game);
        // With one life and no shield hits left, a single laser ends the game.
        game.lives = 1;
        GameScreen.shieldHits = 0;
        laserOnShip(game);
        frameUntilSettled(game);
        assertEquals("ba\u015faramad\u0131n!", game.messageLine2);
        while (game.messageActive) {
            game.updateFrame();
        }
        // After the loss message runs out, the high score state comes, and FIRE there leads to the
        // main menu.
        frameUntil(game, GameScreen.STATE_HIGH_SCORES);
        game.updateFrame();
        assertEquals(GameScreen.STATE_HIGH_SCORES, GameScreen.state);
        tap(game, FIRE);
        frameUntil(game, GameScreen.STATE_MAIN_MENU);
        assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.state);
    }

    @Test
    public void aHighScoreGoesThroughNameEntryIntoTheStoreAndLoadsBack() {
        // 350 beats the top default score of 5, so the high score state passes on to name entry.
        GameScreen.score = 350;
        game.changeState(GameScreen.STATE_HIGH_SCORES, true, true);
        frameUntil(game, GameScreen.STATE_HIGH_SCORES);
        frameUntil(game, GameScreen.STATE_NAME_ENTRY);
        // This key sequence yields the name stored as "bc"; FIRE stores it and goes back to the
        // high score state.
        tap(game, UP);
        tap(game, RIGHT);
        tap(game, UP);
        tap(game, RIGHT);
        tap(game, LEFT);
        tap(game, FIRE);
        assertEquals(GameScreen.STATE_HIGH_SCORES, GameScreen.state);

        // Emptied arrays are reloaded from the record store, so the checks see what was saved
        // rather than what is in memory.
        GameCanvasBase.highScoreNames = new String[5];
        GameCanvasBase.highScores = new int[5];
        GameCanvasBase.loadHighScores();
        // Names come back padded to six characters: "bc" plus four spaces, "user1" plus one.
        assertEquals("bc    ", GameCanvasBase.highScoreNames[0]);
        assertEquals(350, GameCanvasBase.highScores[0]);
        assertEquals("user1 ", GameCanvasBase.highScoreNames[1]);
        assertEquals(5, GameCanvasBase.highScores[1]);
    }

    /** The help page's box, which each frame draws anew. */
    static int[] helpBox() {
        // A 120 by 100 px area at y 20, centred horizontally.
        return screen(GameCanvasBase.screenWidth / 2 - 60, 20, 120, 100);
    }

    @Test
    public void helpTurnsItsPagesAndFireReturnsToTheMainMenu() {
        // Two LEFTs from entry 0 reach entry 2, the help entry.
        tap(game, LEFT);
        tap(game, LEFT);
        tap(game, FIRE);
        frameUntil(game, GameScreen.STATE_HELP);
        game.updateFrame();
        int[] first = helpBox();
        tap(game, DOWN);
        // The new page shows only once the following frame has drawn the box.
        game.updateFrame();
        assertFalse(Arrays.equals(first, helpBox()));
        tap(game, UP);
        game.updateFrame();
        // UP turns back, and the first page is drawn again pixel for pixel.
        assertArrayEquals(first, helpBox());
        tap(game, FIRE);
        frameUntil(game, GameScreen.STATE_MAIN_MENU);
        assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.state);
    }

    @Test
    public void pauseMenuResumesTheSameLevelOrGoesToTheMainMenu() {
        play(game);
        int ticks = GameScreen.tickCount;
        tap(game, SOFT_LEFT);
        assertEquals(GameScreen.STATE_PAUSE, GameScreen.state);
        // The five frames in pause add nothing: across the pause tap, the FIRE tap and the last
        // frame, tickCount rises by exactly 2.
        frames(game, 5);
        tap(game, FIRE);
        game.updateFrame();
        assertEquals(GameScreen.STATE_PLAY, GameScreen.state);
        assertEquals(ticks + 2, GameScreen.tickCount);

        // SOFT_RIGHT opens the pause menu just as SOFT_LEFT does. DOWN then FIRE picks the second
        // entry, which leads to the main menu.
        tap(game, SOFT_RIGHT);
        frameUntil(game, GameScreen.STATE_PAUSE);
        tap(game, DOWN);
        tap(game, FIRE);
        frameUntil(game, GameScreen.STATE_MAIN_MENU);
        assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.state);
    }

    @Test
    public void confirmYesSavesLevelAndScoreAndNoGoesBack() {
        play(game);
        game.distance = 120;
        toConfirm(game);
        // In the confirm dialog, DOWN then FIRE picks the second answer, which returns to pause.
        tap(game, DOWN);
        tap(game, FIRE);
        assertEquals(GameScreen.STATE_PAUSE, GameScreen.state);

        frameUntil(game, GameScreen.STATE_PAUSE);
        // FIRE on the first pause entry resumes play, so toConfirm can start again from play.
        tap(game, FIRE);
        toConfirm(game);
        tap(game, FIRE);
        frameUntil(game, GameScreen.STATE_MAIN_MENU);
        GameCanvasBase.settings = new int[7];
        GameCanvasBase.loadSettings();
        // The saved flag 1, level 0 and distance 120 are read back from the store. The main menu
        // then has five entries, with the cursor on devam.
        assertEquals(1, GameCanvasBase.settings[3]);
        assertEquals(0, GameCanvasBase.settings[4]);
        assertEquals(120, GameCanvasBase.settings[5]);
        assertEquals(5, GameScreen.menuCount);
        assertEquals("devam", game.mainMenuLabelsContinue[GameScreen.menuCursor]);
    }

    /** Job 16: pausing the MIDlet, as the emulator does when minimized, pauses play only. */
    @Test
    public void pausingTheMidletSendsPlayToThePauseMenuAndDevamResumes() throws Exception {
        // From the main menu, pauseApp leaves the state unchanged.
        GameCanvasBase.midlet.pauseApp();
        assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.state);
        GameCanvasBase.midlet.startApp();

        play(game);
        int ticks = GameScreen.tickCount;
        GameCanvasBase.midlet.pauseApp();
        // During play, pauseApp switches to pause. After startApp, FIRE resumes play, and only one
        // more tick has counted.
        assertEquals(GameScreen.STATE_PAUSE, GameScreen.state);
        GameCanvasBase.midlet.startApp();
        frameUntil(game, GameScreen.STATE_PAUSE);
        tap(game, FIRE);
        game.updateFrame();
        assertEquals(GameScreen.STATE_PLAY, GameScreen.state);
        assertEquals(ticks + 1, GameScreen.tickCount);
    }

    /** How many glyphs (white 6-px cells 5 px apart) the text centred on x at y shows. */
    static int glyphs(int x, int y) {
        // Counts white pixels on a 60 px row 4 px below y, centred on x, and divides by 5. For
        // example, 15 white pixels give 3 glyphs and 14 give 2, since the division drops the
        // remainder.
        int white = 0;
        for (int rgb : screen(x - 30, y + 4, 60, 1)) {
            white += (rgb & 0xffffff) == 0xffffff ? 1 : 0;
        }
        return white / 5;
    }

    @Test
    public void nameEntryPreviewsTheRowAfterAnEqualScoreAndShiftsWholeRows() {
        GameCanvasBase.highScoreNames = new String[] {"a", "bb", "ccc", "dddd", "eeeee"};
        GameCanvasBase.highScores = new int[] {50, 40, 30, 20, 10};
        // A score of 30 ties the row of ccc (30). The entry row, with a one-glyph name and a
        // two-digit score, is drawn after it at y 75, dddd with 20 moves down to y 85, and nothing
        // is drawn at y 95.
        GameScreen.score = 30;
        game.changeState(GameScreen.STATE_NAME_ENTRY, true, false);
        frameUntil(game, GameScreen.STATE_NAME_ENTRY);
        game.updateFrame();
        // Centre of the score column: 20 px right of the screen's middle.
        int scoreX = GameCanvasBase.screenWidth / 2 + 20;
        assertEquals(3, glyphs(40, 65));
        assertEquals(1, glyphs(40, 75));
        assertEquals(2, glyphs(scoreX, 75));
        assertEquals(4, glyphs(40, 85));
        assertEquals(2, glyphs(scoreX, 85));
        assertEquals(0, glyphs(40, 95));
    }
}
