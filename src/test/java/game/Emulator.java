package game;

import java.util.concurrent.locks.LockSupport;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the suite's game in MicroEmulator headless, as the host does, and drives its frames.
 */
final class Emulator {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts game.MainMidlet with an in-memory record store and returns its running game. */
    static GameScreen start() {
        Headless.main(new String[] {"--appclassloader", "system", "game.MainMidlet"});
        return MainMidlet.gameCanvas;
    }

    /** Starts the MIDlet again in the same emulator, so on the same record store. */
    static GameScreen restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return MainMidlet.gameCanvas;
    }

    /**
     * Stops the frame loop, so that the test steps the frames itself: a thread takes for good the
     * lock that the loop sleeps under, so it no longer touches the back buffer either.
     */
    static GameScreen stopLoop(final GameScreen game) {
        GameCanvasBase.running = false;
        Thread parker = new Thread() {
            public void run() {
                synchronized (game) {
                    while (true) {
                        LockSupport.park();
                    }
                }
            }
        };
        parker.setDaemon(true);
        parker.start();
        sleep(3 * GameCanvasBase.FRAME_MS);
        return game;
    }

    /** What the back buffer holds now in the given rectangle. */
    static int[] screen(int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        GameCanvasBase.backBuffer.getRGB(rgb, 0, width, x, y, width, height);
        return rgb;
    }

    static void frames(GameScreen game, int count) {
        for (int i = 0; i < count; i++) {
            game.updateFrame();
        }
    }

    /** Presses a key, runs one frame and releases it. */
    static void tap(GameScreen game, int keyCode) {
        game.keyPressed(keyCode);
        game.updateFrame();
        game.keyReleased(keyCode);
    }

    /** Runs frames until the state is reached and its init has run (fades included). */
    static void frameUntil(GameScreen game, short state) {
        for (int i = 0; i < 200 && !(GameScreen.state == state && GameScreen.stateInitialized[state]
                && !game.transitioning); i++) {
            game.updateFrame();
        }
    }

    /** Chooses the main menu entry at the cursor, leaves the pickup page and waits out the intro. */
    static void play(GameScreen game) {
        tap(game, FIRE);
        frameUntil(game, GameScreen.STATE_PICKUP_INFO);
        tap(game, FIRE);
        frameUntil(game, GameScreen.STATE_PLAY);
        while (GameScreen.tickCount < 3 || game.messageActive) {
            game.updateFrame();
        }
    }

    /** From play: the pause menu, then its çıkış, up to the confirm dialog. */
    static void toConfirm(GameScreen game) {
        tap(game, SOFT_LEFT);
        frameUntil(game, GameScreen.STATE_PAUSE);
        tap(game, DOWN);
        tap(game, DOWN);
        tap(game, FIRE);
        frameUntil(game, GameScreen.STATE_CONFIRM);
    }

    /** An enemy laser put on the ship's hitbox, and one frame for it to land. */
    static void laserOnShip(GameScreen game) {
        game.spawnLaser((short) 6, (short) 0, (short) (game.player.posX + 1), (short) (game.player.posY + 8));
        game.updateFrame();
    }

    /** Runs frames until the ship's explosion has settled the death. */
    static void frameUntilSettled(GameScreen game) {
        for (int i = 0; i < 20 && game.player.path[2] == 5; i++) {
            game.updateFrame();
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
