/*
 * Connects the MIDlet lifecycle to the game. The first startApp builds the GameScreen, shows it
 * and runs it on its own thread. Later pause and resume calls only set GameScreen's shared static
 * paused flag and notify the screen.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet {

    protected static GameScreen gameCanvas;
    protected boolean       started   = false;

    /** Inicia o jogo (apenas uma vez) */
    public void startGame() {
        // The guard matters because startApp runs again on resume, and without it a second screen
        // and game thread would be created.
        if (!started) {
            gameCanvas = new GameScreen();
            gameCanvas.initialize(this);

            Display.getDisplay(this).setCurrent(gameCanvas);

            GameScreen.gameThread = new Thread(gameCanvas);
            try { GameScreen.gameThread.start(); } catch (Exception ex) {}

            gameCanvas.start();

            started = true;
        }
    }

    protected void startApp() throws MIDletStateChangeException {
        startGame();
        GameScreen.paused = false;
    }

    protected void pauseApp() {
        GameScreen.paused = true;
        // gameCanvas is set only by startGame, so this call requires that startApp has already
        // run.
        gameCanvas.pauseGame();
        notifyPaused();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException { }

    public void quit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception e) {}
    }
}
