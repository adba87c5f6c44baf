/*
 * Provides a full-screen game canvas with a fixed-rate loop, double buffering, held-key tracking,
 * a fixed-size image cache, and record-store persistence for settings and high scores. initialize
 * must run first: it sizes the back buffer that run draws through. start then prepares the image
 * slots, calls the subclass's initGame and sets running. From then on run calls updateFrame each
 * frame and copies the back buffer to the screen through paint. Key callbacks set and clear bits
 * in the shared static keyState, which the is... queries read. Most state is static, so the key
 * queries, image cache and stores are reached without an instance.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvasBase extends FullCanvas implements Runnable
{
    public static final String ROOT_PACKAGE = "game";
    
    public static short offsetX = 0;
    public static short offsetY = 0;

    public static final int MAX_IMAGES = 20;
    public static final int HUD_HEIGHT = 17;
    public static final int TILE_SIZE = 24;
    
    /**
     * Set by initialize and used by quit to hand exit back to the MIDlet.
     */
    public static MainMidlet midlet = null;
    /**
     * Set by hideNotify, cleared by showNotify and start.
     */
    public static boolean paused = true;
    /**
     * Becomes true at the end of start; until then run keeps repainting the back buffer but never
     * calls updateFrame.
     */
    public static boolean running = false;
    /**
     * Off-screen image the size of the canvas; paint copies it to the screen in one drawImage
     * call.
     */
    protected static Image backBuffer = null;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Graphics of backBuffer; run resets its clip to the full screen before each updateFrame.
     */
    public static Graphics backGraphics = null;
    protected static Thread gameThread = null;
    
    /**
     * Target frame period: run sleeps out the remainder, giving at most about 14 frames a second
     * (1000 / 70).
     */
    public static final int FRAME_MS = 70;
	
    /**
     * Bitmask of keys held down: keyPressed ORs in a KEY_ bit, keyReleased clears it, and
     * clearKeys zeroes it.
     */
    public static int keyState = 0;

	/**
	 * Bits 1 to 24 are used and bit 0 is not; bit 31 is never set, so keyState stays non-negative
	 * and the > 0 tests in hasKeyInput and the is... queries hold.
	 */
	public static final int KEY_UP      = 1 << 1;
	public static final int KEY_DOWN    = 1 << 2;
	public static final int KEY_LEFT  	= 1 << 3;
	public static final int KEY_RIGHT   = 1 << 4;
	public static final int KEY_FIRE    = 1 << 5;
	public static final int KEY_GAME_A  = 1 << 6;
	public static final int KEY_GAME_B  = 1 << 7;
	public static final int KEY_GAME_C  = 1 << 8;
	public static final int KEY_GAME_D  = 1 << 9;
	public static final int KEY_0       = 1 << 10;
	public static final int KEY_1       = 1 << 11;
	public static final int KEY_2       = 1 << 12;
	public static final int KEY_3       = 1 << 13;
	public static final int KEY_4       = 1 << 14;
	public static final int KEY_5       = 1 << 15;
	public static final int KEY_6       = 1 << 16;
	public static final int KEY_7       = 1 << 17;
	public static final int KEY_8       = 1 << 18;
	public static final int KEY_9       = 1 << 19;
	public static final int KEY_STAR    = 1 << 20;
	public static final int KEY_POUND   = 1 << 21;
	public static final int KEY_SOFT_LEFT  = 1 << 22;
	public static final int KEY_SOFT_RIGHT = 1 << 23;
	public static final int KEY_SELECT = 1 << 24;
	
	/**
	 * Gate for every log method below.
	 */
	protected static boolean logEnabled = true;
    
    /**
     * Size of the image cache; loadImage logs an error instead of loading once all slots hold
     * images.
     */
    public static final int SLOT_COUNT = 20;
    /**
     * Parallel to imageNames: slot i holds the image loaded under imageNames[i]; a null image
     * marks a free slot, whatever its name.
     */
    public static Image[] images = null;
    public static String[] imageNames = null;
    
    /**
     * Seeded from the clock; the modulo keeps the starting value non-negative.
     */
    int seed = (int)(System.currentTimeMillis() % Integer.MAX_VALUE);
    
    /**
     * Linear congruential step: seed = (seed * 10421 + 1) % 65536, then |seed / 10|, so results
     * run 0 to 6553. Example: seed 1 becomes 10422 and 1042 is returned. The product can wrap
     * negative in int arithmetic and Java's % keeps the sign, hence Math.abs.
     */
    protected int nextRandom() {
        seed = seed * 0x28B5 + 1;
        seed = seed % 0x010000;
        return Math.abs(seed / 10);
    }
    
    /**
     * Seven defaults, one per record in store "s"; loadSettings replaces them with stored values
     * once the store has records.
     */
    public static int[] settings = { 1, 1, 1, 0, 0, 0, 0 };

	/**
	 * Stored names are exactly this many chars: saveHighScores pads or cuts to it and
	 * loadHighScores reads this many back.
	 */
	public static final int NAME_LENGTH = 6;
	public static String playerName = "Oyuncu";
	public static String[] highScoreNames =  { 
	    "user1", "user2", "user3", "user4", "user5" 
	};
	/**
	 * Kept in descending order, parallel to highScoreNames; addHighScore inserts into both.
	 */
	public static int[] highScores = { 
	    5, 4, 3, 2, 1 
	};
	
	/**
	 * The last entry is the smallest, since the table is sorted descending.
	 */
	public static int lowestScore() {
        return highScores[highScores.length - 1];
    }
	
	/**
	 * Inserts the score before the first entry it beats, shifts later ones down one place and
	 * drops the last; equal scores go after existing ones. Example: {5,4,3,2,1} with 4 stops at
	 * index 2 and gives {5,4,4,3,2}. Also records name as playerName before saving.
	 */
	public static boolean addHighScore(String name, int score)
	{
	    int i = 0;
	    int insertAt = 0;
	    int[] newSc = new int[highScores.length];
	    String[] newNames = new String[highScoreNames.length];
	    
	    while (insertAt < highScores.length && score <= highScores[insertAt]) {
	        insertAt++;
	    }
	    
	    for (i = 0; i < insertAt; i++) {
	        newSc[i] = highScores[i];
	        newNames[i] = highScoreNames[i];
	    }
	    newSc[insertAt] = score;
	    newNames[insertAt] = name;
	    for (i = insertAt + 1; i < newSc.length; i++) {
	        newSc[i] = highScores[i-1];
	        newNames[i] = highScoreNames[i-1];
	    }

	    // Copies into the existing arrays rather than swapping references, so any other holder of
	    // these arrays sees the new table.
	    System.arraycopy(newNames, 0, highScoreNames, 0, highScoreNames.length);
	    System.arraycopy(newSc, 0, highScores, 0, highScores.length);
	    playerName = name;
	    
	    // Overwrites records 1 to 6 with setRecord, so the store must already hold them, as
	    // loadHighScores creates them; otherwise the call fails and false is returned.
	    return saveHighScores(false);
	}
	
	/**
	 * Reads every setting from store "s" into settings, or, when the store is empty, writes the
	 * current values as its first records. Returns false if any store call or read throws.
	 */
	protected static boolean loadSettings()
	{
	    try {
		    int i;
            // Store "s" holds one int record per setting; record IDs start at 1, so setting i
            // is record i + 1.
            RecordStore rs = RecordStore.openRecordStore("s", true);
            // First run: records are added in setting order, so addRecord hands out IDs 1 to 7 to
            // match the i + 1 lookup.
            if (rs.getNumRecords() == 0) {
                byte[] pos;
                for (i = 0; i < settings.length; i++) {
                    pos = settingRecord(settings[i]);
                    rs.addRecord (pos, 0, pos.length);
                }
            } else {
                for (i = 0; i < settings.length; i++) {
                    // Each record is read back as one int, the format settingRecord writes.
                    byte[] buffer = rs.getRecord(i + 1);
                    settings[i] = new DataInputStream(new ByteArrayInputStream(buffer)).readInt();
                }
            }
            rs.closeRecordStore();
            return true;
        }
        catch (Exception e) {
    	
        }
        return false;
	}
	
	/**
	 * A setting's record: the int as DataOutputStream writes it, as the high-score records keep
	 * their scores.
	 */
	protected static byte[] settingRecord(int value) throws Exception
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    new DataOutputStream(baos).writeInt(value);
	    return baos.toByteArray();
	}

	/**
	 * Sets setting idx in memory and in the store. loadSettings runs first so the store holds a
	 * record per setting for setRecord; it also reloads settings, so the new value is assigned
	 * after it or it would be overwritten. An idx outside settings throws inside the try and
	 * returns false.
	 */
	public static boolean saveSetting(int idx, int value)
	{
	    if (loadSettings()) {
	        try {
	            settings[idx] = value;
	            RecordStore rs;
                byte[] data;
                data = settingRecord(value);
                rs = RecordStore.openRecordStore("s", true);
                rs.setRecord(idx + 1, data, 0, data.length);
                rs.closeRecordStore();
                return true;
            }
            catch (Exception e) {
                
            }
        }
        return false;
	}
	
	/**
	 * Writes five name-and-score records and then the player-name record to store "hs". With force
	 * they are appended, as for an empty store; otherwise records 1 to 6 are overwritten in place.
	 * Returns false on any store or stream failure.
	 */
	protected static boolean saveHighScores(boolean force)
	{
	    try {
		    int i;
		    RecordStore rs;
		    byte[] pos;
			ByteArrayOutputStream baos;
			DataOutputStream dos;
			
			// Normalises each name in place to NAME_LENGTH chars, e.g. "user1" becomes "user1 "
			// and "abcdefgh" becomes "abcdef", so each record is 12 bytes of chars plus a 4-byte
			// int.
			for (i = 0; i < highScoreNames.length; i++) {
			    if (highScoreNames[i].length() < NAME_LENGTH) {
			        int diff = NAME_LENGTH - highScoreNames[i].length();
			        for (int k = 0; k < diff; k++) {
			            highScoreNames[i] += " ";
			        }
			    } 
			    else if (highScoreNames[i].length() > NAME_LENGTH) {
			        String newName = "";
			        for (int k = 0; k < NAME_LENGTH; k++) {
			            newName += highScoreNames[i].charAt(k);
			        }
			        highScoreNames[i] = newName;
			    }
			}

			rs = RecordStore.openRecordStore("hs", true);
			for (i = 0; i < highScoreNames.length; i++) {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);

                // writeChars writes two bytes per char with no length prefix, so the reader relies
                // on the fixed name length.
                dos.writeChars(highScoreNames[i]);
                dos.writeInt(highScores[i]);

                pos = baos.toByteArray();
                if (force) {
                    rs.addRecord(pos, 0, pos.length);
                } else {
                    rs.setRecord(i + 1, pos, 0, pos.length);
                }

                baos.close();
                dos.close();
            }
			
			baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // playerName is not padded; loadHighScores reads it until the bytes run out, up to
            // NAME_LENGTH chars.
            dos.writeChars(playerName);

            pos = baos.toByteArray();
            if (force) {
                rs.addRecord(pos, 0, pos.length);
            } else {
                rs.setRecord(highScoreNames.length + 1, pos, 0, pos.length);
            }

            baos.close();
            dos.close();

            rs.closeRecordStore();
            return true;
        }
        catch (Exception e) {
        }
        return false;
	}
	
	/**
	 * Fills the table and playerName from store "hs"; an empty store is instead seeded from the
	 * in-memory defaults and the result of that write is returned.
	 */
	public static boolean loadHighScores()
	{
	    try {
		    int i;
			RecordStore rs;
			byte[] buffer;
			ByteArrayInputStream bais;
			DataInputStream dis;
			
			rs = RecordStore.openRecordStore("hs", true);
			if (rs.getNumRecords() == 0) {
			    rs.closeRecordStore();
		        return saveHighScores(true);
		    } else {
		        for (i = 0; i < highScoreNames.length; i++) {
		            buffer = rs.getRecord(i + 1);
		            bais = new ByteArrayInputStream(buffer);
                    dis = new DataInputStream(bais);

                    highScoreNames[i] = "";
                    for (int k = 0; k < NAME_LENGTH; k++) {
			            highScoreNames[i] += dis.readChar();
			        }
			        
			        highScores[i] = dis.readInt();

                    bais.close();
                    dis.close();
		        }
		    }
		    
		    // Record 6 follows the five score records.
		    buffer = rs.getRecord(highScoreNames.length + 1);
            bais = new ByteArrayInputStream(buffer);
            dis = new DataInputStream(bais);

            playerName = "";
            // The available() check stops early for names shorter than NAME_LENGTH, since this
            // record is unpadded.
            for (int k = 0; k < NAME_LENGTH && dis.available() > 0; k++) {
                playerName += dis.readChar();
            }

            bais.close();
            dis.close();

            rs.closeRecordStore();
			return true;
        }
        catch (Exception e) {
            
        }
        return false;
	}

    /**
     * Must run before the loop starts, since run draws through backGraphics; the back buffer
     * matches the canvas size reported at this call.
     */
    public void initialize(MainMidlet parent)
    {
    	midlet = parent;

        screenWidth = getWidth();
        screenHeight = getHeight();
        backBuffer= Image.createImage(screenWidth, screenHeight);
        backGraphics = backBuffer.getGraphics();
    }

    protected abstract void initGame();

    protected abstract void pauseGame();

    /**
     * initImages comes first so the image slots exist before initGame runs; running is set last so
     * run does not call updateFrame before initGame has finished.
     */
    public void start()
    {
        initImages();
        initGame();
        running = true;
        paused = false;
    }

    protected abstract void updateFrame();

    /**
     * Start time of the current frame, and how long its update and repaint took.
     */
    long frameStart;
    long frameTime;

    /**
     * Loops forever on the thread that runs this canvas. serviceRepaints blocks until paint has
     * run, so frameTime covers both update and display; the thread then sleeps what is left of
     * FRAME_MS. Example: a 25 ms frame sleeps 45 ms, while an 80 ms frame does not sleep.
     */
    public void run()
    {
        while (true) {
            frameStart = System.currentTimeMillis();
            
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            if (running) {
                updateFrame();
            }
            repaint();
            serviceRepaints();
            
            frameTime = System.currentTimeMillis() - frameStart;
            if (frameTime < FRAME_MS) {
                try {
                    // Sleeps while holding the canvas monitor; an interrupt or other exception
                    // only ends the wait early.
                    synchronized(this) {
                        Thread.sleep(FRAME_MS - frameTime);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }
    
    /**
     * Only copies the back buffer; all drawing goes into backGraphics.
     */
    protected void paint(Graphics g)
    {
        g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Clears the thread reference, requests garbage collection and hands exit to the MIDlet;
     * midlet must have been set by initialize.
     */
    public static void quit()
    {
        gameThread = null;
        System.gc();
        midlet.quit();
    }

    /**
     * Sets the flag, which the loop itself does not read, and sends a running game to its pause
     * menu (pauseGame).
     */
    protected void hideNotify()
    {
        paused = true;
        pauseGame();
    }

    /**
     * Clears the flag only; the game stays in whatever state pauseGame left it.
     */
    protected void showNotify()
    {
        paused = false;
    }

	/**
	 * A key can set two bits: one from its raw code and one from its game action. For example, on
	 * a device that maps key 2 to UP, pressing it sets both KEY_2 and KEY_UP.
	 */
	protected void keyPressed(int keycode)
	{
	    // raw key codes: digits, '*', '#', soft keys and select
	    switch (keycode) {
	        case KEY_NUM0:
	            keyState |= KEY_0;
	            break;
	        case KEY_NUM1:
	            keyState |= KEY_1;
	            break;
	        case KEY_NUM2:
	            keyState |= KEY_2;
	            break;
	        case KEY_NUM3:
	            keyState |= KEY_3;
	            break;
	        case KEY_NUM4:
	            keyState |= KEY_4;
	            break;
	        case KEY_NUM5:
	            keyState |= KEY_5;
	            break;
	        case KEY_NUM6:
	            keyState |= KEY_6;
	            break;
	        case KEY_NUM7:
	            keyState |= KEY_7;
	            break;
	        case KEY_NUM8:
	            keyState |= KEY_8;
	            break;
	        case KEY_NUM9:
	            keyState |= KEY_9;
	            break;
	        case Canvas.KEY_STAR:
	            keyState |= KEY_STAR;
	            break;
	        case Canvas.KEY_POUND:
	            keyState |= KEY_POUND;
	            break;
	        case -6:
	            keyState |= KEY_SOFT_LEFT;
	            break;
	        case -7:
	            keyState |= KEY_SOFT_RIGHT;
	            break;
	        case -5:
	            keyState |= KEY_SELECT;
	            break;
	    }
	    
	    int action = getGameAction(keycode);
	
	    switch (action) {
	        case UP:
	            keyState |= KEY_UP;
	            break;
	        case DOWN:
	            keyState |= KEY_DOWN;
	            break;
	        case LEFT:
	            keyState |= KEY_LEFT;
	            break;
	        case RIGHT:
	            keyState |= KEY_RIGHT;
	            break;
	        case FIRE:
	            keyState |= KEY_FIRE;
	            break;
	        case GAME_A:
	            keyState |= KEY_GAME_A;
	            break;
	        case GAME_B:
	            keyState |= KEY_GAME_B;
	            break;
	        case GAME_C:
	            keyState |= KEY_GAME_C;
	            break;
	        case GAME_D:
	            keyState |= KEY_GAME_D;
	            break;
	    }
	}

	/**
	 * Mirrors keyPressed, clearing the same bits the press set.
	 */
	protected void keyReleased(int keycode)
	{
	    // raw key codes: digits, '*', '#', soft keys and select
	    switch (keycode) {
	        case KEY_NUM0:
	            keyState &= ~KEY_0;
	            break;
	        case KEY_NUM1:
	            keyState &= ~KEY_1;
	            break;
	        case KEY_NUM2:
	            keyState &= ~KEY_2;
	            break;
	        case KEY_NUM3:
	            keyState &= ~KEY_3;
	            break;
	        case KEY_NUM4:
	            keyState &= ~KEY_4;
	            break;
	        case KEY_NUM5:
	            keyState &= ~KEY_5;
	            break;
	        case KEY_NUM6:
	            keyState &= ~KEY_6;
	            break;
	        case KEY_NUM7:
	            keyState &= ~KEY_7;
	            break;
	        case KEY_NUM8:
	            keyState &= ~KEY_8;
	            break;
	        case KEY_NUM9:
	            keyState &= ~KEY_9;
	            break;
	        case Canvas.KEY_STAR:
	            keyState &= ~KEY_STAR;
	            break;
	        case Canvas.KEY_POUND:
	            keyState &= ~KEY_POUND;
	            break;
	        case -6:
	            keyState &= ~KEY_SOFT_LEFT;
	            break;
	        case -7:
	            keyState &= ~KEY_SOFT_RIGHT;
	            break;
	        case -5:
	            keyState &= ~KEY_SELECT;
	            break;
	    }
	    
	    int action = getGameAction(keycode);
	
	    switch (action) {
	        case UP:
	            keyState &= ~KEY_UP;
	            break;
	        case DOWN:
	            keyState &= ~KEY_DOWN;
	            break;
	        case LEFT:
	            keyState &= ~KEY_LEFT;
	            break;
	        case RIGHT:
	            keyState &= ~KEY_RIGHT;
	            break;
	        case FIRE:
	            keyState &= ~KEY_FIRE;
	            break;
	        case GAME_A:
	            keyState &= ~KEY_GAME_A;
	            break;
	        case GAME_B:
	            keyState &= ~KEY_GAME_B;
	            break;
	        case GAME_C:
	            keyState &= ~KEY_GAME_C;
	            break;
	        case GAME_D:
	            keyState &= ~KEY_GAME_D;
	            break;
	    }
	}

    /**
     * Allocates fresh empty slot arrays, dropping any images loaded before; must run before the
     * other image methods, which index these arrays.
     */
    protected static void initImages()
    {
        images = new Image[SLOT_COUNT];
        imageNames = new String[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++)
        {
            images[i] = null;
            imageNames[i] = null;
        }
    }
    
    /**
     * Loads /game/res/img/<name>.png into the first free slot unless a slot already holds that
     * name. A failed load is logged and leaves the slot free, as the name is only stored after
     * createImage succeeds.
     */
    public static void loadImage(String name)
    {
        int i = 0;
        
        // already cached
        for (i = 0; i < SLOT_COUNT; i++){
            if (images[i] != null) {
                if (imageNames[i].compareTo(name) == 0){
                    return;
                }
            }
        }

        // add new if still missing..
        for (i = 0; i < SLOT_COUNT; i++) {
            if (images[i] == null) {
                try {
                    images[i] = Image.createImage("/" + ROOT_PACKAGE + "/res/img/" + name + ".png");
                    imageNames[i] = name;
                    logLine("imageLoading: " + name);
                } catch (Exception ex) {
                    logException(ex);
                    logLine("imageLoading: " + name + " -> Problem..)");
                }
                return;
            }
        }
        // Reached only when no slot was free, since the free-slot loop returns otherwise.
        if (i == SLOT_COUNT) {
            reportError("maximum number of bitmaps reached");
        }
    }

    /**
     * Frees the first slot holding name; the empty name left there is never matched, because
     * lookups skip slots whose image is null.
     */
    public static void unloadImage(String name)
    {
        for (int i = 0; i < SLOT_COUNT; i++)
        {
            if (images[i] != null)
                if (imageNames[i].compareTo(name) == 0)
                {
                    images[i] = null;
                    imageNames[i] = "";
                    logLine("Image: " + name + " deleted.");
                    return;
                }
        }
    }
    
    /**
     * Frees all slots at once and requests a collection so the images can be reclaimed.
     */
    public static void clearImages()
    {
        for (int i = 0; i < SLOT_COUNT; i++)
        {
            images[i] = null;
            imageNames[i] = "";
        }
        collectGarbage();
    }

    /**
     * Returns the cached image found by linear search over the slots.
     */
    public static Image getImage(String name)
    {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (images[i] != null)
                if (imageNames[i].compareTo(name) == 0) {
                    return images[i];
                }
        }
        logLine("Image not found.. trying to create...");
        // On a miss the image is loaded into a free slot and looked up once more; null if it
        // could not be loaded.
        loadImage(name);
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (images[i] != null && imageNames[i].compareTo(name) == 0) {
                return images[i];
            }
        }
        return null;
    }

    /**
     * Wraps System.gc so any exception is logged rather than passed on.
     */
    public static void collectGarbage()
    {
        try {
            System.gc();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * All logging goes to standard output and is silenced when logEnabled is false; this variant
     * prefixes the message with o.toString() in brackets.
     */
    public static void logWithTag(Object o, String what)
    {
        if (logEnabled) {
            System.out.println("[" + o.toString() + "] " + what);
        }
	}

    public static void logLine(String what)
    {
        if (logEnabled) {
            System.out.println(what);
        }
    }

    public static void logText(String what)
    {
        if (logEnabled) {
            System.out.print(what);
        }
    }

	/**
	 * Prints as "[Exception: <toString>] <message>".
	 */
	public static void logException(Exception ex)
	{
	    if (logEnabled) {
            System.out.println("[Exception: " + ex.toString() + "] " + ex.getMessage());
        }
	}

    /**
     * Builds an exception only to log the message in the same format as logException; nothing is
     * thrown to the caller.
     */
    public static void reportError(String where)
    {
        try {
            throw new Exception(where);
        } catch (Exception ex) {
            logException(ex);
        }
    }
    
    /**
     * Zeroes every bit, so a key still held reads as up until it is pressed again.
     */
    public static void clearKeys()
    {
        keyState = 0;
    }
    
    /**
     * Same result as hasKeyInput.
     */
    public static boolean isAnyKeyPressed()
    {
        return hasKeyInput();
    }
    
    /**
     * True when any key bit is set.
     */
    public static boolean hasKeyInput()
    {
        if (keyState > 0) return true;
        return false;
    }

    /**
     * Each query tests one bit, so several can be true at once, e.g. UP and FIRE held together.
     */
    public static boolean isUp()
    {
        if ((keyState & KEY_UP) > 0) return true;
        return false;
    }

    public static boolean isDown()
    {
        if ((keyState & KEY_DOWN) > 0) return true;
        return false;
    }

    public static boolean isLeft()
    {
        if ((keyState & KEY_LEFT) > 0) return true;
        return false;
    }

    public static boolean isRight()
    {
        if ((keyState & KEY_RIGHT) > 0) return true;
        return false;
    }

    public static boolean isFire()
    {
        if ((keyState & KEY_FIRE) > 0) return true;
        return false;
    }

    public static boolean isGameA()
    {
        if ((keyState & KEY_GAME_A) > 0) return true;
        return false;
    }

    public static boolean isGameB()
    {
        if ((keyState & KEY_GAME_B) > 0) return true;
        return false;
    }

    public static boolean isGameC()
    {
        if ((keyState & KEY_GAME_C) > 0) return true;
        return false;
    }

    public static boolean isGameD()
    {
        if ((keyState & KEY_GAME_D) > 0) return true;
        return false;
    }

    public static boolean isSoftLeft()
    {
        if ((keyState & KEY_SOFT_LEFT) > 0) return true;
        return false;
    }

    public static boolean isSoftRight()
    {
        if ((keyState & KEY_SOFT_RIGHT) > 0) return true;
        return false;
    }

    public static boolean isSelect()
    {
        if ((keyState & KEY_SELECT) > 0) return true;
        return false;
    }

    public static boolean isKey0()
    {
        if ((keyState & KEY_0) > 0) return true;
        return false;
    }

    public static boolean isKey1()
    {
        if ((keyState & KEY_1) > 0) return true;
        return false;
    }

    public static boolean isKey2()
    {
        if ((keyState & KEY_2) > 0) return true;
        return false;
    }

    public static boolean isKey3()
    {
        if ((keyState & KEY_3) > 0) return true;
        return false;
    }

    public static boolean isKey4()
    {
        if ((keyState & KEY_4) > 0) return true;
        return false;
    }

    public static boolean isKey5()
    {
        if ((keyState & KEY_5) > 0) return true;
        return false;
    }

    public static boolean isKey6()
    {
        if ((keyState & KEY_6) > 0) return true;
        return false;
    }

    public static boolean isKey7()
    {
        if ((keyState & KEY_7) > 0) return true;
        return false;
    }

    public static boolean isKey8()
    {
        if ((keyState & KEY_8) > 0) return true;
        return false;
    }

    public static boolean isKey9()
    {
        if ((keyState & KEY_9) > 0) return true;
        return false;
    }

    public static boolean isStar()
    {
        if ((keyState & KEY_STAR) > 0) return true;
        return false;
    }

    /**
     * Like the other queries, true from press until release or clearKeys.
     */
    public static boolean isPound()
    {
        if ((keyState & KEY_POUND) > 0) return true;
        return false;
    }
}
