/*
 * Checks single rules on one game started for the whole class: high score insertion, weighted
 * picks of the next layer from Marker lists, filtering candidates against grid2, the shield and
 * respawn, the image cache, help pages and key bits. Several tests set static fields or grid2
 * directly and leave them that way for the tests that follow.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the game's jobs rest on, on the running game. */
public class RulesTest {

    static GameScreen game;

    @BeforeClass
    public static void startMidlet() {
        game = stopLoop(Emulator.start());
        frameUntil(game, GameScreen.STATE_MAIN_MENU);
    }

    @Test
    public void highScoresGoInOrderAndATieKeepsTheOlderEntryAbove() {
        GameCanvasBase.highScoreNames = new String[] {"a", "b", "c", "d", "e"};
        GameCanvasBase.highScores = new int[] {50, 40, 30, 20, 10};
        // A tie goes below the existing 30, so c stays in row 2 and new takes row 3, while the
        // lowest score, 10, drops off. Names come back padded to six characters.
        GameCanvasBase.addHighScore("new", 30);
        assertArrayEquals(new int[] {50, 40, 30, 30, 20}, GameCanvasBase.highScores);
        assertEquals("c     ", GameCanvasBase.highScoreNames[2]);
        assertEquals("new   ", GameCanvasBase.highScoreNames[3]);
        // 60 takes the top row and shifts every row down, so 20 drops off.
        GameCanvasBase.addHighScore("top", 60);
        assertArrayEquals(new int[] {60, 50, 40, 30, 30}, GameCanvasBase.highScores);
    }

    @Test
    public void weightedPicksFollowTheWeightsAndFallBackWhenNothingIsShared() {
        Layer zero = new Layer(1);
        Layer five = new Layer(2);
        Layer below = new Layer(0);
        // A weight-0 marker is never picked, so all 50 picks from below must return the weight-5
        // layer.
        below.above.addElement(new Marker(zero, 0));
        below.above.addElement(new Marker(five, 5));
        for (int i = 0; i < 50; i++) {
            assertSame(five, game.pickNext(below, (short) 0, (short) 0));
        }

        Layer left = new Layer(0);
        left.right.addElement(new Marker(new Layer(7), 4));
        left.right.addElement(new Marker(new Layer(2), 1));
        // Candidates are matched by layerId and their weights are added. five (id 2, weight 5)
        // meets the right list's id-2 layer (weight 1), giving one candidate of weight 6. Ids 1
        // and 7 have no partner.
        game.combineCandidates(below.above, left.right);
        assertEquals(1, game.candidates.size());
        assertSame(five, ((Marker) game.candidates.elementAt(0)).tile);
        assertEquals(6, ((Marker) game.candidates.elementAt(0)).weight);
        assertSame(five, game.pickNextFrom(below, left, (short) 1, (short) 0));

        Layer none = new Layer(0);
        none.right.addElement(new Marker(new Layer(9), 80));
        // With no shared id (1 and 2 against 9), pickNextFrom returns a new id-0 layer with an
        // empty above list, not below itself.
        Layer fallback = game.pickNextFrom(below, none, (short) 1, (short) 0);
        assertEquals(0, fallback.layerId);
        assertNotSame(below, fallback);
        assertTrue(fallback.above.isEmpty());
    }

    @Test
    public void aCandidateIsDroppedWhenItsPlacementFindsItsLayerInTheGrid() {
        // Filling the 10 by 7 grid with id-0 layers leaves the id-5 layer at row 1, column 2 as
        // the only cell a placement can find.
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 7; col++) {
                game.grid2[row][col] = new Layer(0);
            }
        }
        game.grid2[1][2] = new Layer(5);
        Layer blocked = new Layer(3);
        // Both placements carry the same -2, 1 and 3 and differ only in the layer they look for.
        // Id 5 is in the grid and id 6 is not, so only blocked is dropped.
        blocked.placements.addElement(new Placement(new Layer(5), -2, 1, 3));
        Layer free = new Layer(4);
        free.placements.addElement(new Placement(new Layer(6), -2, 1, 3));
        game.candidates.removeAllElements();
        game.candidates.addElement(new Marker(blocked, 10));
        game.candidates.addElement(new Marker(free, 10));
        game.filterCandidates((short) 0, (short) 0);
        assertEquals(1, game.candidates.size());
        assertSame(free, ((Marker) game.candidates.elementAt(0)).tile);
        ((Marker) game.candidates.elementAt(0)).active = false;
        assertEquals(0, game.weightTotal(game.candidates));
    }

    @Test
    public void theShieldTakesTheFirstHitAndARespawnIsUnharmedAndCostsALife() {
        game.seed = 1;
        game.startNewGame();
        game.changeState(GameScreen.STATE_PLAY, false, false);
        frameUntil(game, GameScreen.STATE_PLAY);
        while (game.messageActive || GameScreen.tickCount < 3) {
            game.updateFrame();
        }
        // With the shield on, the first hit only turns it off, and all three shield hits remain.
        GameScreen.shieldActive = true;
        GameScreen.weaponLevel = 2;
        GameScreen.fireRate = 3;
        laserOnShip(game);
        assertFalse(GameScreen.shieldActive);
        assertEquals(3, GameScreen.shieldHits);

        // With no shield hits left, the laser kills. After the respawn, lives go from 3 to 2,
        // weaponLevel and fireRate reset to 0 and 2, and shieldHits to 3.
        GameScreen.shieldHits = 0;
        laserOnShip(game);
        frameUntilSettled(game);
        assertEquals(2, game.lives);
        assertEquals(0, GameScreen.weaponLevel);
        assertEquals(2, GameScreen.fireRate);
        assertEquals(3, GameScreen.shieldHits);
        // A laser right after the respawn still leaves shieldHits at 3.
        laserOnShip(game);
        assertEquals(3, GameScreen.shieldHits);
    }

    @Test
    public void theImageCacheLoadsANameOnceReusesAFreedSlotAndGivesNullForAMissingOne() {
        GameCanvasBase.initImages();
        // The same name gives the same Image object.
        assertSame(GameCanvasBase.getImage("ui/bg"), GameCanvasBase.getImage("ui/bg"));
        GameCanvasBase.loadImage("ui/hud-items");
        // ui/bg holds slot 0, so the next name takes slot 1. Unloading ui/bg frees slot 0, and the
        // next load reuses it rather than taking slot 2.
        assertEquals("ui/hud-items", GameCanvasBase.imageNames[1]);
        assertNull(GameCanvasBase.images[2]);
        GameCanvasBase.unloadImage("ui/bg");
        assertNull(GameCanvasBase.images[0]);
        GameCanvasBase.loadImage("ui/shield-hud");
        assertEquals("ui/shield-hud", GameCanvasBase.imageNames[0]);
        assertNull(GameCanvasBase.images[2]);
        // A name with no image behind it gives null.
        assertNull(GameCanvasBase.getImage("ui/none"));
    }

    @Test
    public void helpPagesStartAfterASpaceAndRedrawingAddsNone() throws Exception {
        // menuItems is private and is read by reflection. In the help state it holds, as Strings,
        // the offsets into helpText where each page starts.
        Field field = GameScreen.class.getDeclaredField("menuItems");
        field.setAccessible(true);
        Vector pages = (Vector) field.get(game);
        game.changeState(GameScreen.STATE_HELP, false, false);
        GameScreen.stateInitialized[GameScreen.STATE_HELP] = false;
        frameUntil(game, GameScreen.STATE_HELP);
        // Nineteen DOWN taps, each after a frame, turn through the pages so that each page's start
        // gets recorded.
        for (int page = 1; page < 20; page++) {
            game.updateFrame();
            tap(game, DOWN);
        }
        int count = pages.size();
        assertTrue(count > 2);
        // Three more frames redraw the same page and must not add any start.
        frames(game, 3);
        assertEquals(count, pages.size());
        int last = 0;
        // From the second entry on, each start is larger than the one before and follows a space,
        // so pages break between words.
        for (int i = 1; i < count; i++) {
            int start = Integer.parseInt((String) pages.elementAt(i));
            assertTrue(start > last);
            assertEquals(' ', game.helpText.charAt(start - 1));
            last = start;
        }
    }

    @Test
    public void aKeyPressSetsAndItsReleaseClearsBothBits() {
        GameCanvasBase.clearKeys();
        game.keyPressed(FIRE);
        // FIRE (-5) sets both KEY_SELECT and KEY_FIRE, and its release clears both, leaving only
        // KEY_0 from key 48.
        assertEquals(GameCanvasBase.KEY_SELECT | GameCanvasBase.KEY_FIRE, GameCanvasBase.keyState);
        game.keyPressed(48);
        assertEquals(GameCanvasBase.KEY_SELECT | GameCanvasBase.KEY_FIRE | GameCanvasBase.KEY_0, GameCanvasBase.keyState);
        game.keyReleased(FIRE);
        assertEquals(GameCanvasBase.KEY_0, GameCanvasBase.keyState);
        game.keyReleased(48);
        game.keyPressed(UP);
        assertTrue(GameCanvasBase.isUp());
        game.keyReleased(UP);
        assertFalse(GameCanvasBase.hasKeyInput());
    }
}
