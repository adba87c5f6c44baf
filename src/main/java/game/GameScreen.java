/*
 * Runs the game's screens and its play loop on one canvas, drawing everything onto backGraphics.
 * updateFrame is the per-frame entry: it either plays a fade transition or dispatches on the
 * static state, running a state's init method on the first frame after entry (tracked in
 * stateInitialized) and its update method on later frames. During play, updateLevel scrolls a tile
 * map generated from a weighted layer graph (buildTransitions, advanceGrid, tileFrame). It also
 * runs fixed sprite pools for enemies, lasers, shots, pickups and explosions, whose path arrays
 * hold per-slot flags, then resolves hits, shields, the shock and the boss. Progress is kept in
 * GameCanvasBase.settings, and setMessage can overlay a box that later hands control to another
 * state.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameCanvasBase {

    /**
     * Template grid of 10 rows by 7 columns, indexed [row][col]. buildTransitions puts the same
     * start layer in every cell, and copyGrid copies it into grid2 whenever a level map is built.
     */
    protected Layer[][] grid =
            {
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null}
            };

    protected Vector choices = new Vector();
    /**
     * Scratch list for one pick. setCandidates or combineCandidates rebuild it with fresh Marker
     * objects, so filterCandidates can clear active and remove entries without touching the
     * markers stored in the layer graph.
     */
    protected Vector candidates = new Vector();

    /**
     * Loading-bar progress. resetFrame zeroes it when STATE_LOADING is entered, and drawLoading
     * counts it up to 20.
     */
    int frame;
    /**
     * Eight explosion slots. updateEnemies spawns into the slot with the dying enemy's index
     * (0..6), and slot 7 is used for the player's death and the boss's chain of explosions.
     * path[0] non-zero marks a slot as playing.
     */
    protected Sprite[] explosions = new Sprite[8];

    /**
     * Enemy laser pool with one slot per enemy slot. Enemy i fires only into lasers[i], and only
     * when that slot is idle.
     */
    protected Sprite[] lasers = new Sprite[7];

    /**
     * Frames played in the current level. It stops counting while the boss is active. At 2 it
     * triggers the level intro, and past 2000 it stops enemy spawning and starts the boss or
     * advances the level.
     */
    protected static int tickCount;
    /**
     * Counted up in updateTimers whenever tickCount is a multiple of 3. While the boss freezes
     * tickCount on such a value, it rises every frame.
     */
    protected static int blinkCount = 0;

    /**
     * Set to 1..5 by the main menu before the pickup info page. drawPickupInfo uses it to choose
     * an icon and reads pickupTexts[pickupType - 1], so 0 would index out of range.
     */
    protected static int pickupType;
    /**
     * Five description texts, indexed by pickupType - 1.
     */
    protected String pickupTexts[] = new String[]
            {
                    "neutron star\u0131n en g\u00fc\u00e7l\u00fc silah\u0131." +
                            "t\u00fcm d\u00fc\u015fmanlar\u0131n\u0131 bir anda yok etmek i\u00e7in tasarland\u0131." +
                            "(0)a basarak kullanabilirsin." ,
                    "eger bu par\u00e7alardan 3 tane toplayabilirsen " +
                            "silahlar\u0131n\u0131 en g\u00fc\u00e7l\u00fc d\u00fczeye \u00e7\u0131karabilirsin. " ,
                    "kalkanlar\u0131 tamamen yeniler ve etraf\u0131nda" +
                            " koruyucu bir kalkan olu\u015fturur. " ,
                    "bu par\u00e7ay\u0131 ald\u0131ktan sonra laser ate\u015fleme sistemlerinin" +
                            " daha h\u0131zl\u0131 \u00e7al\u0131\u015ft\u0131g\u0131n\u0131 g\u00f6r\u00fcceksin.",
                    "eksilen birimleri tamamlamak i\u00e7in toplaman gereken par\u00e7a." +
                            " ne kadar \u00e7ok toplarsan o kadar iyi."
            };

    /**
     * drawMap recycles a tile once its posY reaches (VISIBLE_ROWS + 2) * tileHeight. With 16-px
     * tiles that is 7 * 16 = 112. The new row's frames come from grid2 row VISIBLE_ROWS - 3 = 2.
     */
    protected static final int VISIBLE_ROWS = 5;
    protected static final int SCROLL_ROWS = 22;

    /**
     * Frames spent on the pickup info page. The page leaves by itself when this equals HALF_TICKS.
     */
    protected static int idleTicks;

    /**
     * Weapon step from 0 to MAX_WEAPON_LEVEL. Each laser pickup adds one. At the maximum the
     * player fires shot pairs with drones instead of single shots. startLevel and resetAfterDeath
     * set it back to 0.
     */
    protected static int weaponLevel;
    protected static int MAX_WEAPON_LEVEL = 3;

    /**
     * Hits the player can take before dying once the shield bubble is gone. It is refilled to 3 at
     * level start, on respawn and by a shield pickup. drawHud shows it by shifting the shield-hud
     * image.
     */
    protected static int shieldHits;
    protected static final int SHIELD_CAPACITY = 3;

    /**
     * One-hit bubble. Every damage path clears it first, and only without it do shieldHits drop or
     * the player die.
     */
    protected static boolean shieldActive;
    /**
     * Fire-rate step from 1 to 3. Side shots wait 10 / fireRate frames, which gives 10, 5 and 3
     * frames (integer division). drawHud draws one pip per step.
     */
    protected static int fireRate;
    protected static final int MAX_SIDE_GUNS = 3;

    /**
     * Three 64-px-wide field sprites placed side by side at x 0, 64 and 128. During a shock they
     * rise together from below the screen.
     */
    protected Sprite electroFields[] = new Sprite[3];
    /**
     * True while the player holds a shock charge from a kind 0 pickup. Key 0 then starts the
     * shock. It is cleared when the shock leaves the top of the screen, on respawn and when the
     * boss dies.
     */
    protected static boolean electroActive;

    /**
     * True while the shock wave is rising. updateLevel calls updateShock every frame while it is
     * set.
     */
    protected static boolean shockActive;
    protected static int phaseTimer;
    /**
     * Set by updateTimers on level 2 once every enemy slot is idle. While true, enemies, enemy
     * lasers, pickups and the shock are not updated, and tickCount is frozen.
     */
    protected static boolean bossActive;

    /**
     * Invulnerability frames. While positive, lasers, enemy contact and boss contact do no damage,
     * the player blinks and the shield is drawn. Respawn sets it to 40 and boss defeat to 150, and
     * updatePlayer counts it down.
     */
    protected static int electroTimer;
    /**
     * An enemy takes damage only when its path[12] (frames since spawn or since the last counted
     * hit) is greater than this value. With 1, hits on the same enemy count at most once every two
     * frames.
     */
    protected static int hitDamage = 1;
    public static final int ITEM_ELECTRO = 5;
    public static final int ITEM_DRONE = 6;
    public static final int ITEM_SHIELD_COUNT = 9;

    public static final int PICKUP_NONE = 0;
    public static final int PICKUP_SHIELD_KIND = 0;
    public static final int PICKUP_ELECTRO = 1;
    public static final int PICKUP_DRONE = 2;
    public static final int PICKUP_LASER = 4;
    public static final int PICKUP_SHIP = 8;
    public static final int PICKUP_HEAL = 12;
    /**
     * drawText looks up each character here. An index n > 0 selects the n-th 9-px row of
     * ui/neutron-fonts. Index 0 (the space) and characters not found (-1) draw nothing but still
     * advance 5 px. Upper-case letters are not in the string.
     */
    public static final String FONT_CHARS = " abc\u00e7defghi\u0131jklmno\u00f6pqrs\u015ftu\u00fcvwxyz0123456789/:.;,()<>";

    // --- Game sprites ---
    protected Sprite shield = new Sprite();

    short shieldFrames[] = {1};
    protected Sprite[] droneSprites = new Sprite[2];

    short droneFrames[] = {1};


    /**
     * The level 2 boss. initBoss builds it from three images at bossStartY, and updateLevel ticks,
     * steers and damages it.
     */
    protected Stage boss = new Stage();
    /**
     * Start y that initBoss passes to the boss. updateTimers sets it back to -100.
     */
    protected static short bossStartY = -100;

    // --- Game state flags ----

    protected static boolean pauseRequested = false;
    protected static boolean resumeRequested;

    // --- State machine ---
    protected static short state = 0;
    /**
     * changeState stores the state being left here.
     */
    protected static short previousState = 0;

    protected static final short STATE_HELP = 0;
    protected static final short STATE_MAIN_MENU = 1;
    protected static final short STATE_PLAY = 2;

    protected static final short STATE_PAUSE = 3;
    protected static final short STATE_CONFIRM = 4;
    protected static final short STATE_HIGH_SCORES = 5;
    protected static final short STATE_NAME_ENTRY = 6;

    protected static final short STATE_LOADING = 7;
    protected static final short STATE_PICKUP_INFO = 8;

    protected static final short STATE_INTRO = 9;

    /**
     * One flag per state for indexes 0..8 (STATE_HELP to STATE_PICKUP_INFO). When a flag is false,
     * updateFrame runs that state's init on the next frame instead of its update.
     */
    protected static boolean[] stateInitialized = new boolean[9];

    /**
     * While true, updateFrame only draws drawFadeTransition and skips the state's own frame. That
     * lasts 8 frames plus the frame that clears it.
     */
    protected boolean transitioning = false;
    protected short transitionStep = 0;

    /**
     * Current level, 0..2. advanceLevel raises it, and clearing level 2 ends the game as a win.
     * saveProgress stores it in settings slot 4.
     */
    protected int level = 0;
    /**
     * Loaded from settings slot 0 by applySettings.
     */
    protected short savedLevel = 0;

    /**
     * 0 (MODE_NEW) means no saved game. saveProgress sets 1, which makes initMainMenu put the
     * continue entry first. The value is stored in settings slot 3.
     */
    protected short menuMode = MODE_NEW;

    protected static final short MODE_NEW = 0;

    protected static final short OPT_MENU_ITEM_PAUSE = 3;
    protected static final short OPT_MENU_ITEM_EXIT = 4;
    protected static final short OPT_MENU_ITEM_BACK = 5;

    /**
     * Set by the continue entry. drawPickupInfo reads it before startNewGame clears it, and then
     * restores the saved level and distance.
     */
    protected boolean resumeSaved;

    /**
     * Score checked by the high-score screens. gameOver copies distance into it. It goes back to 0
     * once a name has been entered, so the high-score screen stops sending the player to name
     * entry.
     */
    protected static int score = 0;

    /**
     * The 26 letters offered during name entry. Up and down step through them and wrap around.
     */
    private char[] letters = new char[]
            {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'q', 'p', 'r', 's', 't', 'u', 'v', 'w', 'y', 'x', 'z'};

    /**
     * Cursor blink counter for name entry. It wraps to 0 at nameCursorMax + nameCursorMax / 2 =
     * 12, and the current letter is hidden on the frame where it equals nameCursorMax (8).
     */
    protected int nameTick;
    protected int nameCursorMax;
    protected int letterIndex;
    protected String enteredName;
    protected String cursorMark = "_";

    public static final int TITLE_Y = 25;
    public static final int SUBTITLE_Y = 42;
    private static final int MAX_TICKS = 100;
    private static final int HALF_TICKS = 50;
    /**
     * Top-left corner of drawWrappedText's text area. initHelp and initPickupInfo set it.
     */
    public static int textX;
    public static int textY;
    public static final int textWrapWidth = 170;

    public static final int MENU_GAP = 10;
    public static final int MENU_PAD = 15;
    /**
     * Table searched by indexOfLetter.
     */
    private char[] ALPHABET = new char[]
            {'A', 'B', 'C', '\u00C7', 'D', 'E', 'F', 'G', '\u011E', 'H', 'I', '\u0130', 'J', 'K', 'L',
                    'M', 'N', 'O', '\u00D6', 'Q', 'P', 'R', 'S', '\u015E', 'T', 'U', '\u00DC',
                    'V', 'W', 'Y', 'X', 'Z', 'a', 'b', 'c', '\u00E7', 'd', 'e', 'f', 'g', '\u011F', 'h',
                    '\u0131', 'i', 'j', 'k', 'l', 'm', 'n', 'o', '\u00F6', 'q', 'p', 'r', 's', '\u015F', 't', 'u',
                    '\u00FC', 'v', 'w', 'y', 'x', 'z', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
                    ',', '.', '?', '(', ')', '/', '\'', '!', ':', ' '};

    private int[][] letterWidths = new int[][]
            {{
                    6, 6, 6, 6, 6, 5, 5, 6, 6, 6, 3, 3, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6,
                    6, 4, 4, 4, 4, 4, 3, 3, 4, 4, 4, 2, 2, 3, 4, 3, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6,
                    4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 3, 3, 3, 4, 2, 2, 2, 5
            }};

    private static final int NO_LINE = 0;

    private static int wordWidth = 0;
    /**
     * Passed to Font.getFont by drawWrappedText. The characters themselves are drawn by drawText
     * from the bitmap font, not with this font.
     */
    private static int fontFace = 0;
    private static int fontSize = 8;
    /**
     * drawWrappedText starts a new line when a word would end past this x. initHelp and
     * initPickupInfo set it to 100.
     */
    private static int wrapWidth = 140;
    /**
     * Height of one text page. Once a new line falls below textY + wrapHeight, drawWrappedText
     * ends the page and records where the next one starts.
     */
    private static int wrapHeight = 100;
    /**
     * Page starts for drawWrappedText. Each element is a String holding the character index where
     * a page begins. The init methods seed it with "0", and further pages are added as they are
     * first drawn.
     */
    private Vector menuItems = new Vector();
    /**
     * Index of the page currently shown in menuItems.
     */
    private static int menuIndex;
    protected String helpText = "i\u00e7eri s\u0131zma g\u00f6revleri i\u00e7in tasarlanm\u0131s \u00e7ok gizli sava\u015f gemisi neutron " +
            "starda g\u00f6revlisin. \u00f6zel g\u00f6revin d\u00fcsman\u0131m\u0131z\u0131n sistemine girmek. " +
            "sava\u015farak komando merkezine ilerle ve merkezi yok et. bu bir intihar g\u00f6revi \u2013 " +
            "ya basariyla ya basar\u0131s\u0131zl\u0131kla sonlanacak. neutron star\u0131, " +
            "(2) yukari, (8) asagi, (4) sol ve (6) sag y\u00f6n tuslarini kullanarak kontrol et.  " +
            "roketlerini ate\u015f veya (5)  tu\u015funa basarak f\u0131rlat. g\u00fc\u00e7lenmek veya" +
            " gizli silahlar\u0131 kullanmak i\u00e7in bonuslar\u0131 toplamaya \u00e7al\u0131\u015f. " +
            "iyi \u015fanslar!";

    protected String[] mainMenuLabels = new String[]
            {"yeni oyun", "en iyiler", "yard\u0131m", "\u00e7\u0131k\u0131\u015f"};
    protected String[] mainMenuLabelsContinue = new String[]
            {"devam", "yeni oyun", "en iyiler", "yard\u0131m", "\u00e7\u0131k\u0131\u015f"};

    /**
     * Maps each cursor position to an action code. initMainMenu, initPauseMenu and initConfirm
     * each fill it, and the update methods switch on menuOrder[menuCursor].
     */
    protected int[] menuOrder = new int[]{0, 1, 2, 3, 4};
    /**
     * Number of live entries in menuOrder. The main menu wraps the cursor at this count, and the
     * pause and confirm menus clamp to it.
     */
    protected static int menuCount = 5; // main menu item count
    protected static int menuCursor = 0;
    /**
     * Animates the highlighted entry. When it is 0 or 1 mod 4 the entry is drawn as ">x<", and
     * when it is 2 or 3 mod 4 as "> x <".
     */
    protected static short menuAnimTick;

    protected String[] pauseMenuLabels = new String[]
            {"devam", "yeni oyun", "\u00e7\u0131k\u0131\u015f"};
    protected String[] confirmLabels = new String[]
            {"evet", "hay\u0131r"};

    protected static final short MENU_NEW_GAME = 0;
    protected static final short MENU_CONTINUE = 1;

    protected static final short MENU_HIGH_SCORES = 2;
    protected static final short MENU_HELP = 3;
    protected static final short MENU_EXIT = 4;
    protected static final short MENU_OPTION_A = 8;
    protected static final short MENU_OPTION_B = 9;
    protected static final short MENU_OPTION_C = 10;
    protected static final short MENU_OPTION_D = 11;
    protected static final short MENU_OPTION_E = 12;
    protected static final short MENU_OPTION_F = 13;

    protected static final short MENU_OPTION_G = 15;
    protected static final short MENU_OPTION_H = 16;


    protected static final short SPLASH_DELAY = 4500;
    protected static final short DIFF_EASY = 0;
    protected static final short DIFF_NORMAL = 0;
    protected static final short DIFF_HARD = 1;
    protected static final short DIFF_MAX_SHIELD = 5;
    protected static final short DIFF_MIN = 1;
    protected static final short DIFF_STEP = 5;
    protected static final short DIFF_LIMIT = 7;

    /**
     * Seven enemy slots. Their path fields as used here: [0] active, [1] type, [2] mode (1 alive,
     * 5 dying, 0 removed), [3] slot index, [8]/[9] drift step, [10] drift countdown, [11] steering
     * frames, [12] frames since the last counted hit, [13] hit points ([4] gets the same start
     * value), [15] move count, [16] hit-flash flag.
     */
    protected Sprite enemies[] = new Sprite[7];
    protected short[] enemyFrameSpec = {1};

    protected static final short PICKUP_POOL_SIZE = 4;
    protected Sprite pickups[] = new Sprite[PICKUP_POOL_SIZE];
    /**
     * While true, updateLevel draws only the message box and skips the rest of play.
     */
    protected boolean messageActive;
    protected String messageLine1;
    protected String messageLine2;
    protected String messageLine3;
    protected short messageNextState;
    /**
     * Passed to changeState as resetInit when the message box closes.
     */
    boolean messageResetState;
    /**
     * When true, closing the box switches to messageNextState. When false, play simply continues.
     */
    boolean messageFlag;
    /**
     * Frames left for the message box. drawMessage counts it down.
     */
    short messageTimer;
    /**
     * Set by initPauseMenu when pausing removed the shock or shield sprites. updateLevel rebuilds
     * them on the first play frame after resuming.
     */
    boolean shockPending = false;
    boolean shieldPending = false;

    // Main light-weight sprite used in game

    protected Sprite player = new Sprite();
    int playerIdle;

    protected String playerSpritePath = "spr/thero";
    short playerFrameStart = 1;
    short playerFrameCount = 5;
    short playerFrameSpec[] = {1};
    /**
     * Passed to moveBy on each frame a direction key is held.
     */
    short playerSpeed = 4000;
    /**
     * Five single-shot slots used below the top weapon level. laserActive[i] marks slot i as in
     * flight.
     */
    protected Sprite laserShots[] = new Sprite[5];
    protected boolean laserActive[] = new boolean[5];


    /**
     * Eight shot sprites used as four pairs at the top weapon level. Pair i uses slots 2i and
     * 2i+1. shotPairFired[i] keeps the pair busy until both of its shots are gone.
     */
    protected Sprite[] shotSprites = new Sprite[8];
    protected static boolean[] shotPairFired = new boolean[4];
    /**
     * Frames before the next shot pair. fireShotPair sets it to 5, and updateShotPairs counts it
     * down.
     */
    protected static int shotCooldown;
    /**
     * Frames before the next single shot. updatePlayer lowers it every frame, and it may go below
     * zero.
     */
    protected static int fireCooldown;
    protected String[] enemySpritePaths =
            {
                    "spr/enemy-air-high",
            };
    /**
     * moveEnemy clamps enemy velocityX to plus or minus this value.
     */
    protected int maxHorizontalSpeed = 5000;
    /**
     * Pickup images indexed by pickup kind 0..4. checkPickups gives these kinds their effects: 0
     * shock charge, 1 weapon step, 2 shield, 3 fire rate, 4 extra life.
     */
    protected String[] pickupSpritePaths =
            {
                    "spr/electro-item",
                    "spr/drone-item",
                    "spr/shield-item",
                    "spr/laser-item1",
                    "spr/ship-item"
            };
    protected static final int PICKUP_COUNT = 9;

    // Score, lives, distance, and game-over flag


    protected int lives = MODE_NEW;
    /**
     * The running score shown in the HUD. addScore adds to it, gameOver copies it into score, and
     * saveProgress stores it in settings slot 5.
     */
    protected int distance = MODE_NEW;
    protected boolean playerDead = false;

    protected Sprite sideShotLeft = new Sprite();

    protected Sprite sideShotRight = new Sprite();

    /**
     * 56 map tiles: 8 rows of 7, laid out by initLevelMap. drawMap scrolls them and reuses each
     * one that leaves the bottom.
     */
    protected Sprite[] tiles = new Sprite[56];

    /**
     * Layout of the tileset image ts/lvl1: 1 row of 14 frames. tileWidth and tileHeight are
     * derived from the image size by dividing by these counts.
     */
    short tileRows = 1;
    short tileColumns = 14;
    short tileSize = 16;
    short tileWidth;
    short tileHeight;

    /**
     * Added to the y of tiles and pickups every frame. It is also the base for enemy laser speed,
     * the enemy descent cap and the boss entry speed.
     */
    short scrollSpeed = 2000; // map scroll speed

    // grid two dimensional aray with [row][col] -> [y][x]

    protected int GRID_COLS = 7;
    protected int GRID_ROWS = 10;

    /**
     * Number of rows shiftRows moves down. With 4, rows 0..3 move to rows 1..4, the old row 4 is
     * dropped, and rows 5..9 keep their layers.
     */
    protected int gridShift = 4;

    /**
     * Live generation grid. Row 0 is the newest row, created by advanceGrid. drawMap reads the
     * frames for recycled tiles from row 2.
     */
    protected Layer[][] grid2 =
            {
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null}
            };

    /**
     * Builds the layer graph. For each layer, frames weight the frame it draws (tileFrame), above
     * weights the layer placed above it in the next row (pickNext), and right weights the layer
     * placed to its right (pickNextFrom). Every template cell gets the same start instance. Each
     * call appends three more layers to choices.
     */
    protected void buildTransitions() {
        Layer start = new Layer(0);

        Layer starLeft = new Layer(2);
        Layer starRight = new Layer(1);
        Layer starDown1 = new Layer(4);
        Layer starDown2 = new Layer(5);

        Layer starTop = new Layer(11);


        // Layers 3, 6, 8, 9, 10 and 12, and layer 7 under starLeft, appear only in frames lists.
        // They change which frame is drawn, but never which layer is placed next to or above.
        start.frames.addElement(new Marker(start, 120));
        start.frames.addElement(new Marker(new Layer(3), 2));
        start.frames.addElement(new Marker(new Layer(6), 6));
        start.frames.addElement(new Marker(new Layer(8), 1));
        start.frames.addElement(new Marker(new Layer(9), 6));
        start.frames.addElement(new Marker(new Layer(10), 1));
        start.frames.addElement(new Marker(new Layer(12), 1));

        starLeft.frames.addElement(new Marker(starLeft, 90));
        starLeft.frames.addElement(new Marker(new Layer(7), 5));

        starRight.frames.addElement(new Marker(starRight, 10));
        starDown1.frames.addElement(new Marker(starDown1, 10));
        starDown2.frames.addElement(new Marker(starDown2, 10));
        starTop.frames.addElement(new Marker(starTop, 100));


        // From start below, the pick for column 0 keeps start with weight 70 out of 76, and
        // chooses starDown1 or starDown2 with weight 3 each.
        start.above.addElement(new Marker(start, 70));
        start.above.addElement(new Marker(starDown1, 3));
        start.above.addElement(new Marker(starDown2, 3));
        // Start's right list holds only start. In pickNextFrom, a start tile on the left therefore
        // leaves only start as a candidate, and only if start also appears in the lower tile's
        // above list.
        start.right.addElement(new Marker(start, 80));
        choices.addElement(start);

        starLeft.above.addElement(new Marker(starLeft, 60));
        starLeft.above.addElement(new Marker(starRight, 5));
        starLeft.above.addElement(new Marker(starTop, 1));
        starLeft.right.addElement(new Marker(starLeft, 30));
        choices.addElement(starLeft);

        starRight.above.addElement(new Marker(start, 60));
        starRight.right.addElement(new Marker(starRight, 10));
        choices.addElement(starRight);

        // starDown1 and starDown2 are reached only through above lists and are not added to
        // choices. A starDown layer below followed by start on the left shares no layer, so the
        // fallback is taken.
        starDown1.above.addElement(new Marker(starLeft, 30));
        starDown1.above.addElement(new Marker(starTop, 5));
        starDown1.right.addElement(new Marker(starDown1, 10));
        starDown1.right.addElement(new Marker(starDown2, 5));

        starDown2.above.addElement(new Marker(starLeft, 30));
        starDown2.above.addElement(new Marker(starTop, 5));
        starDown2.right.addElement(new Marker(starDown1, 10));
        starDown2.right.addElement(new Marker(starDown2, 5));

        // starTop turns into starRight, starLeft or starTop with equal weight 1 each.
        starTop.right.addElement(new Marker(starTop, 1));
        starTop.above.addElement(new Marker(starRight, 1));
        starTop.above.addElement(new Marker(starLeft, 1));
        starTop.above.addElement(new Marker(starTop, 1));


        for (short row = 0; row < grid.length; row++) {
            for (short col = 0; col < grid[0].length; col++) {
                grid[row][col] = start;
            }
        }
    }

    protected void advanceGrid() {
        shiftRows();

        // Column 0 has no left neighbour, so its layer is drawn from the above list of the layer
        // now in row 1 alone. shiftRows runs first so that row 1 holds the previous top row.
        grid2[0][0] = pickNext(grid2[1][0], (short) 0, (short) 0);

        for (short col = 1; col < GRID_COLS; col++) {
            // Each later column combines the layer below it with the layer just chosen on its
            // left, so a row is built left to right.
            grid2[0][col] = pickNextFrom(grid2[1][col], grid2[0][col - 1], col, (short) 0);
        }
    }

    protected Layer pickNext(Layer choice, short x, short y) {
        // Uses the above weights alone, with no right list to intersect.
        setCandidates(choice.above);
        filterCandidates(x, y);

        // weighted random pick among the remaining candidates
        short picker = (short) randomInt(weightTotal(candidates));
        short index = 0;

        // The walk always ends inside the list because picker is below the total of the remaining
        // weights.
        while (!inRange(picker, 0, ((Marker) candidates.elementAt(index)).weight)) {
            picker -= ((Marker) candidates.elementAt(index)).weight;
            index++;
        }

        return ((Marker) candidates.elementAt(index)).tile;
    }

    /**
     * Candidates are the layers found both in the lower tile's above list and in the left
     * neighbour's right list. Example: start below (above start 70, starDown1 3, starDown2 3) and start on the left
     * (right start 80) leave only start, with weight 150. starLeft below with start on the left
     * share nothing, so the total is 0 and the fallback is taken.
     */
    protected Layer pickNextFrom(Layer choice, Layer previous, short x, short y) {
        combineCandidates(choice.above, previous.right);
        filterCandidates(x, y);

        if (weightTotal(candidates) == 0) {
            // The fallback is a fresh Layer(0), not the shared start layer. It carries only what
            // the Layer constructor gives it, and once it sits below a new row its above list drives
            // that row's pick.
            return new Layer(0);
        }
        // If randomInt throws, the exception is logged and picker stays 0, which selects the first
        // candidate.
        short picker = 0;
        try {
            picker = (short) randomInt(weightTotal(candidates));
        } catch (Exception e) {
            logException(e);
        }
        short index = 0;

        while (!inRange(picker, 0, ((Marker) candidates.elementAt(index)).weight)) {
            picker -= ((Marker) candidates.elementAt(index)).weight;
            index++;
        }

        return ((Marker) candidates.elementAt(index)).tile;
    }

    /**
     * For each candidate it checks the layer's placements. Each placement covers value cells
     * starting posX columns from x, on row y + posY. If any covered cell already holds a layer
     * with the placement layer's layerId, the candidate is marked inactive, and all inactive
     * candidates are then removed.
     */
    protected void filterCandidates(short x, short y) {
        Marker marker;
        Layer current;
        short placementCount;
        int currentSize = candidates.size();
        int keepFlag;
        short startX;
        short endX;
        short curY;

        for (short index = 0; index < currentSize; index++) {
            keepFlag = 0;
            marker = (Marker) candidates.elementAt(index);
            current = marker.tile;
            placementCount = (short) current.placements.size();

            for (short j = 0; j < placementCount; j++) {
                Placement placement = (Placement) current.placements.elementAt(j);
                startX = (short) (x + placement.posX);
                // Clamping the start to column 0 shifts the span instead of shortening it. For x
                // 0, posX -2 and value 3, columns 0..2 are checked instead of -2..0.
                if (startX < 0) {
                    startX = 0;
                }

                endX = (short) (startX + placement.value);
                curY = (short) (y + placement.posY);

                for (short posX = startX; posX < endX; posX++) {
                    // Cells outside the 7-by-10 grid are skipped rather than counted as matches.
                    if ((posX >= 0) && (posX < GRID_COLS)) {
                        if ((curY >= 0) && (curY < GRID_ROWS)) {
                            Layer tile = grid2[curY][posX];
                            if (placement.tile.layerId == tile.layerId) {// stop = same layer in grid

                                ((Marker) candidates.elementAt(index)).active = false;
                                // Leaves only the column loop. The candidate is already inactive,
                                // so checking its remaining placements changes nothing.
                                break;
                            }
                        }
                    }
                }
            }

        }

        // Second pass. After each removal, i-- checks the element that moved into slot i, and the
        // size guard stops once the shrinking list is used up.
        currentSize = candidates.size();

        for (short i = 0; i < currentSize; i++) {
            if (i < candidates.size()) {
                if (!((Marker) candidates.elementAt(i)).active) {
                    candidates.removeElementAt(i);
                    i--;
                }
            }
        }
    }

    /**
     * Sums the weights of active markers only. After filterCandidates every remaining candidate is
     * active, so this is the sum of their weights, for example 150 for start over start.
     */
    protected short weightTotal(Vector markers) {
        short total = 0;

        for (short index = 0; index < markers.size(); index++) {
            if (((Marker) markers.elementAt(index)).active) {
                total += ((Marker) markers.elementAt(index)).weight;
            }
        }

        return total;
    }

    /**
     * Copies each marker's layer and weight rather than the marker itself, so changing active on a
     * candidate never affects the graph.
     */
    protected void setCandidates(Vector markers) {
        candidates.removeAllElements();

        for (short index = 0; index < markers.size(); index++) {
            int weight = ((Marker) markers.elementAt(index)).weight;
            Marker candidate = new Marker(((Marker) markers.elementAt(index)).tile, weight);
            candidates.addElement(candidate);
        }
    }

    /**
     * Keeps the entries of above whose layerId also appears in right, weighted as the above
     * weight plus the first matching right weight. The order follows above, which fixes where a
     * given picker lands.
     */
    protected void combineCandidates(Vector above, Vector right) {
        candidates.removeAllElements();

        for (short aboveIndex = 0; aboveIndex < above.size(); aboveIndex++) {
            for (short rightIndex = 0; rightIndex < right.size(); rightIndex++) {
                // The break keeps only the first right-list match for each above entry.
                if (((Marker) above.elementAt(aboveIndex)).tile.layerId == ((Marker) right.elementAt(rightIndex)).tile.layerId) {
                    Marker candidate = new Marker(((Marker) above.elementAt(aboveIndex)).tile,
                            ((Marker) above.elementAt(aboveIndex)).weight + ((Marker) right.elementAt(rightIndex)).weight);
                    candidates.addElement(candidate);
                    break;
                }
            }
        }
    }

    protected void resetFrame() {
        frame = 0;
    }

    protected void drawLoading() {
        int loadingFrames = 20;

        // Clears to black, then draws the logo centred 45 px up and left of the screen centre.
        backGraphics.setColor(0, 0, 0);
        backGraphics.fillRect(0, 0, screenWidth, screenHeight);
        backGraphics.drawImage(getImage("ui/tikle-logo"), screenWidth / 2 - 45, screenHeight / 2 - 45, 0);

        backGraphics.setColor(0xffffff);
        backGraphics.drawRect(screenWidth / 2 - 41, screenHeight / 2 + 20, 82, 6);
        backGraphics.setColor(0xff0000);
        // The bar grows by 80 / 20 = 4 px per frame and fills its 80-px interior at frame 20, when
        // the state changes.
        backGraphics.fillRect(screenWidth / 2 - 40, screenHeight / 2 + 21, ((80 / loadingFrames) * frame), 5);

        getImage("spr/thero");
        frame++;

        if (frame >= loadingFrames) {
            // The main menu is entered with its init flag reset and a fade, and the image cache is
            // cleared once loading ends.
            changeState(STATE_MAIN_MENU, true, true);
            clearImages();
        }
    }

    /**
     * Reuses slot i. path[0] = 1 marks it playing and path[3] records the slot. velocityY 0 keeps
     * it at (x, y) while it animates. updateExplosions ends it when frameIndex reaches 4.
     */
    protected void spawnExplosion(short i, short x, short y) {
        explosions[i].setImage(getImage("spr/explosion"), (short) 1, (short) 5);
        explosions[i].frameIndex = 0;
        explosions[i].rows = 4;
        explosions[i].row = 0;
        explosions[i].posX = x;
        explosions[i].posY = y;
        explosions[i].path[3] = i;
        explosions[i].path[0] = 1;
        explosions[i].frameDelay = 0;
        explosions[i].velocityY = 0;
    }

    protected void updateExplosions() {
        for (short slot = 0; slot < 8; slot++) {
            if (explosions[slot].path[0] != 0) {
                explosions[slot].animate();
                explosions[slot].draw();

                // Reaching frame 4 ends the explosion.
                if (explosions[slot].frameIndex == 4) {
                    explosions[slot].path[0] = 0;
                    // path[2] == 5 is the player's dying mode. The first explosion of any slot
                    // that finishes while the player is dying decides between respawn and game
                    // over. resetPlayer then sets mode 1, so later explosions do not repeat this.
                    if (player.path[2] == 5) {
                        // resetAfterDeath takes a life, so starting from 3 lives the player
                        // respawns at 2 and then at 1. The third death calls gameOver.
                        if (lives > 1) {
                            // respawn instead of ending the run
                            electroTimer = 40;
                            electroActive = false;
                            removeShock();
                            initShield();
                            resetAfterDeath();
                        } else {
                            gameOver(false);
                        }
                    }
                }
            }
        }
    }

    protected void initShock() {
        logLine("-------initing shock...");
        for (short i = 0; i < 3; ++i) {
            electroFields[i] = new Sprite();
            // Each field is a 2-frame strip, and updateShock picks its row at random every frame.
            electroFields[i].setImageWithRadius(getImage("spr/electro-field"), (short) 2, (short) 1, (short) 64, (short) 18, (short) 2);

            electroFields[i].frameDelay = 0;
            electroFields[i].posX = (short) (0 + (i * 64));
            // The fields start 15 px below the bottom of the screen.
            electroFields[i].posY = (short) (screenHeight + 15);

        }
    }

    protected void updateShock() {
        //deactivate enemy lasers
        for (short slot = 0; slot < 7; slot++) {
            // While the shock runs, every enemy laser is switched off each frame.
            deactivateLaser(slot);
        }

        for (short i = 0; i < 3; i++) {
            electroFields[i].row = (short) randomInt(2);
            // The fields rise 6 px per frame. On a 160-px screen they start at 175 and pass -30
            // after 35 frames.
            electroFields[i].posY -= 6;
            electroFields[i].draw();

            for (short e = 0; e < 7; e++) {
                // killEnemy ignores idle or already dying slots, so an enemy touched by two fields
                // in one frame counts once.
                if (electroFields[i].intersectsRect(enemies[e])) {
                    killEnemy(e);
                }
            }
        }

        // Only field 0 is tested, since all three move together.
        if (electroFields[0].posY < -30) {
            shockActive = false;
            electroActive = false;
        }
    }

    protected void spawnLaser(short i, short type, short x, short y) {
        // enemy type 0 fires the six-shot laser
        if (type == 0) {
            lasers[i].setImage(getImage("spr/laser-six"), (short) 1, (short) 1);
            // Speed grows with the level: scrollSpeed * (5 + level) gives 10000 on level 0 and
            // 14000 on level 2.
            lasers[i].velocityY = (short) (scrollSpeed * (5 + level));
            lasers[i].posX = (short) (x + 9);
        }

        lasers[i].frameIndex = 0;
        lasers[i].rows = 10;
        lasers[i].row = 0;
        // path[3] stores the slot, path[1] the enemy type, and path[0] = 1 marks the laser as
        // flying.
        lasers[i].path[3] = i;
        lasers[i].posY = y;
        lasers[i].path[1] = type;
        lasers[i].path[0] = 1;
        lasers[i].frameDelay = 0;
        lasers[i].velocityX = 0;

    }

    protected void updateLasers() {
        for (short slot = 0; slot < 7; slot++) {

            if (lasers[slot].path[0] != 0) {
                lasers[slot].update();
                lasers[slot].draw();

                // No laser damages the player while invulnerable. The laser then keeps flying.
                if (electroTimer <= 0) {

                    if (player.overlapsHitbox(lasers[slot])) {
                        deactivateLaser(slot);

                        // Every damage source follows this order: clear the bubble, otherwise use
                        // up one shieldHits, otherwise mark the player as dying (path[2] = 5) and
                        // start explosion slot 7 at the player.
                        if (shieldActive) {
                            shieldActive = false;
                        } else {
                            if (shieldHits > 0) {
                                shieldHits--;
                            } else {
                                player.path[2] = 5;
                                spawnExplosion((short) 7, player.posX, player.posY);
                            }
                        }
                    }
                }

                // Lasers are dropped 30 px below the bottom of the screen.
                if (lasers[slot].posY > screenHeight + 30) {
                    deactivateLaser(slot);
                }
            }

        }
    }

    protected void deactivateLaser(short i) {
        lasers[i].path[0] = 0;
    }

    protected void updateTimers() {
        // While the boss freezes tickCount on a multiple of 3, blinkCount rises every frame.
        if (tickCount % 3 == 0) {
            blinkCount++;
        }

        if (!bossActive) {
            tickCount += 1;
        }

        //notify user of boss and start boss
        if (tickCount > 2000) {
            if (bossActive == false && level == 2) {
                bossActive = true;

                // The boss waits until no enemy slot is active. Otherwise bossActive goes back to
                // false and the test repeats on later frames while tickCount keeps growing.
                for (int i = 0; i < 7; i++) {
                    if (enemies[i].path[0] == 1) {
                        bossActive = false;
                        break;
                    }
                }

                if (bossActive == true) {
                    // Frees the enemy, shock, shield and pickup sprites and builds the boss. Every
                    // shown use of those slots in updateLevel is skipped while bossActive is true.
                    unloadLevelAssets();
                }

                bossStartY = -100;//reset intro y here
                // The boss enters moving down at scrollSpeed / 2 until its posY passes -3.
                boss.velocityY = (short) (scrollSpeed / 2);

            }
            else if (level != 2) {
                advanceLevel();
            }
        }

        // Runs every frame. It stops the boss's entry descent once its posY passes -3.
        if (boss.posY > -3) {
            boss.velocityY = 0;
        }

        // Because startLevel sets tickCount to 0, the intro appears once per level, on the second
        // play frame.
        if (tickCount == 2) {//play intro
            showLevelIntro();
        }
    }


    protected void showLevelIntro() {
        messageActive = true;
        messageFlag = false;//return to same state
        // A timer of 12 keeps the box up for 13 frames, and Fire closes it early.
        messageTimer = 12;
        // Levels are stored from 0, so the number shown is level + 1.
        messageLine1 = "b\u00f6l\u00fcm " + (level + 1);
        messageLine2 = "";
        messageLine3 = "";
    }

    protected void unloadLevelAssets() {
        for (int i = 0; i < 7; i++) {
            // After these slots are nulled, only startLevel's null checks recreate them, on the
            // next call to initPlay.
            enemies[i] = null;
        }
        unloadImage("spr/enemy-air-high");

        for (int i = 0; i < 3; i++) {
            electroFields[i] = null;
        }
        unloadImage("spr/electro-field");
        shield = null;
        unloadImage("spr/hero-shield");
        shieldActive = false;

        unloadImage("ui/text-1-back");

        for (int i = 0; i < 4; i++) {
            pickups[i] = null;
        }
        unloadImage("spr/electro-item");
        unloadImage("spr/ship-item");
        unloadImage("spr/shield-item");
        unloadImage("spr/laser-item1");
        unloadImage("spr/drone-item");

        // initBoss runs before updateTimers resets bossStartY, so it uses whatever value
        // bossStartY held at that moment.
        initBoss();
    }

    protected void initPickupInfo() {
        textX = 25;
        // The text area starts at (25, 32) and is 100 px wide with a page height of 60.
        textY = SUBTITLE_Y - 10;
        wrapWidth = 100;
        wrapHeight = 60;

        menuIndex = 0;
        menuItems.removeAllElements();
        // Seeds a single page starting at character 0. Further pages are added as drawWrappedText
        // reaches them.
        menuItems.addElement(String.valueOf(menuIndex));
        idleTicks = 0;

    }

    /**
     * Leaves on Fire, or on exactly the 50th frame (idleTicks is reset by initPickupInfo). Leaving
     * starts a new game, which after devam (resumeSaved) takes the saved level and score, and
     * enters play.
     */
    protected void drawPickupInfo()
    {
        idleTicks++;
        drawFrame((short) 12, (short) 10, (short) (screenWidth / 2 - 60), (short) 20);

        // Each icon is clipped to a 9-by-9 box at the top of the panel, so only the first frame of
        // the item strip shows. The cases cover pickupType values 1 to 5.
        switch (pickupType) {
            case PICKUP_ELECTRO:
                backGraphics.setClip(screenWidth / 2 - 5, 22, 9, 9);
                backGraphics.drawImage(getImage("spr/electro-item"), screenWidth / 2 - 5, 22, Graphics.TOP | Graphics.LEFT);
                break;

            case PICKUP_DRONE:
                backGraphics.setClip(screenWidth / 2 - 5, 22, 9, 9);
                backGraphics.drawImage(getImage("spr/drone-item"), screenWidth / 2 - 5, 22, Graphics.TOP | Graphics.LEFT);

                break;
            case 3:
                backGraphics.setClip(screenWidth / 2 - 5, 22, 9, 9);
                backGraphics.drawImage(getImage("spr/shield-item"), screenWidth / 2 - 5, 22, Graphics.TOP | Graphics.LEFT);
                break;
            case PICKUP_LASER:
                backGraphics.setClip(screenWidth / 2 - 5, 22, 9, 9);
                backGraphics.drawImage(getImage("spr/laser-item1"), screenWidth / 2 - 5, 22, Graphics.TOP | Graphics.LEFT);
                break;


            case 5:
                backGraphics.setClip(screenWidth / 2 - 5, 22, 9, 9);
                backGraphics.drawImage(getImage("spr/ship-item"), screenWidth / 2 - 5, 22, Graphics.TOP | Graphics.LEFT);
                break;
        }

        // Runs before the input checks, so the page start added in this call is already there when
        // down or right is handled.
        drawWrappedText(pickupTexts[pickupType - 1]);

        if (GameCanvasBase.isFire() || idleTicks == HALF_TICKS) {

            GameCanvasBase.clearKeys();
            // Read before startNewGame, because startNewGame clears resumeSaved.
            boolean resume = resumeSaved;
            startNewGame();
            if (resume) {
                loadProgress();
            }
            changeState(STATE_PLAY, true, true);
            // Play is entered with a fade, and its init flag was cleared by startNewGame.
            clearImages();
        }

        // Up and left go back one page, and down and right go forward. Forward is limited to pages
        // already recorded in menuItems.
        if (GameCanvasBase.isUp()) {
            GameCanvasBase.clearKeys();
            if (menuIndex > 0) {
                menuIndex--;
            }
        }


        if (GameCanvasBase.isDown()) {
            GameCanvasBase.clearKeys();
            if (menuIndex < (menuItems.size() - 1)) {
                menuIndex++;
            }
        }

        if (GameCanvasBase.isRight()) {
            GameCanvasBase.clearKeys();
            if (menuIndex < (menuItems.size() - 1)) {
                menuIndex++;
            }
        }

        if (GameCanvasBase.isLeft()) {
            GameCanvasBase.clearKeys();
            if (menuIndex > 0) {
                menuIndex--;
            }
        }
    }


    void drawText(String msg, int x, int y, int anchor) {
        int glyph = 0;//space char not a glyph
        // Every character advances 5 px, so the text is 5 * length px wide.
        int w = msg.length();

        // bit 1 aligns right, bit 4 centers horizontally
        if ((anchor & 1) > 0) {
            x -= 5 * w;
        } else if ((anchor & 4) > 0) {
            x -= (5 * w / 2);
        }

        // bit 2 aligns bottom, bit 8 centers vertically
        if ((anchor & 2) > 0) {
            y -= 9;
        } else if ((anchor & 8) > 0) {
            y -= 4;
        }

        for (int i = 0; i < w; i++) {
            glyph = FONT_CHARS.indexOf(msg.charAt(i));

            // Glyph 1 needs no shift, and glyph 2 draws the font image 9 px higher so that its
            // second row falls into the 6-by-9 clip.
            if (glyph > 0) {
                backGraphics.setClip(x, y, 6, 9);
                backGraphics.drawImage(getImage("ui/neutron-fonts"), x, y - ((glyph - 1) * 9), 0);
            }

            x += 5;
        }

        // Restores the full-screen clip that the glyph clips replaced.
        backGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    protected void initShield()
    {
        logLine("-------initing shield...");
        shield = new Sprite();
        // The shield image is a 5-frame strip, so width / 10 is half of one frame's width.
        short radius = (short) (getImage("spr/hero-shield").getWidth() / 10);
        shield.initWithFrames(getImage("spr/hero-shield"), (short) 1, (short) 5, radius, radius, radius, shieldFrames);
    }

    protected void initDrones() {
        // The drone image holds a single frame, so width / 2 is half its width.
        short radius = (short) (getImage("spr/drone").getWidth() / 2);
        for (short i = 0; i < 2; ++i) {
            droneSprites[i] = new Sprite();
            droneSprites[i].initWithFrames(getImage("spr/drone"), (short) 1, (short) 1, radius, radius, radius, droneFrames);
            droneSprites[i].frameIndex = 0;
        }

        // Marks all four shot pairs as free.
        for (short i = 0; i < 4; ++i) {
            shotPairFired[i] = false;

        }
    }

    protected void removeShield()
    {
        logLine("-------deleting shield...");
        shield = null;
        // After this call shield is null until initShield runs again.
        unloadImage("spr/hero-shield");
    }

    protected void removeShock()
    {
        logLine("-------deleting shock...");
        for (short i = 0; i < 3; ++i)
        {
            electroFields[i] = null;
        }

        unloadImage("spr/electro-field");
    }

    protected void initBoss()
    {
        // Three strips (body, eyes, laser frames) with their frame counts, followed by x 10 and
        // the start y.
        boss.init(
                getImage("spr/boss1"), (short) 1, (short) 1,
                getImage("spr/boss1-eyes"), (short) 1, (short) 2,
                getImage("spr/boss1-lazer-frames"), (short) 1, (short) 3,
                (short) 10, bossStartY);
    }

    protected void pauseGame()
    {
        pauseIfRequested();
    }

    /**
     * Gameplay runs in STATE_PLAY. resetInit false keeps the level intact for the resume.
     */
    protected void pauseIfRequested() {
        if (state == STATE_PLAY) {
            pauseRequested = true;
            changeState(STATE_PAUSE, false, false);
        }
    }

    protected void resumeIfRequested() {
        // Also called from startLevel, where the state is normally STATE_PLAY and nothing else
        // happens.
        pauseRequested = false;

        if (state == STATE_PAUSE) {
            pauseRequested = true;
            changeState(STATE_PAUSE, true, false);
        }
    }

    protected void initGame()
    {
        // Loads the high scores and settings, then copies the saved values into fields before the
        // first frame.
        loadHighScores();
        loadSettings();
        applySettings();

        // Clears every init flag so that each state runs its init the first time it is entered.
        for (short i = 0; i < 9; i++) {
            stateInitialized[i] = false;
        }

        // Sets the state directly, without a transition. The loading screen's first frame resets
        // its counter.
        state = STATE_LOADING;
    }

    protected void changeState(short newState, boolean resetInit, boolean withTransition) {
        // resetInit clears the flag of the state being left, not the new one. The state left will
        // run its init when it is entered next, while the new state runs init only if its own flag
        // was already false. Going from pause to play with true, for example, clears the pause
        // flag and keeps play running.
        if (resetInit) {
            stateInitialized[state] = false;
        }

        previousState = state;
        state = newState;

        if (withTransition) {
            transitioning = true;
            transitionStep = 0;
        }
    }

    /**
     * Draws over the last frame without clearing it. Each step draws 2-px black bars every 8 px,
     * shifted by the step, so after 8 steps every column has been covered once.
     */
    protected void drawFadeTransition() {
        if (transitionStep < 8) {
            backGraphics.setColor(0, 0, 0);
            for (short x = 0; x < screenWidth; x += 8) {
                short drawX = (short) (x + transitionStep);
                backGraphics.fillRect(drawX, 0, 2, screenHeight);
            }
            transitionStep++;
        } else {
            transitioning = false;
            transitionStep = 0;
        }
    }

    protected void updateFrame() {
        // A transition takes the whole frame. The state's own code runs only after it ends.
        if (transitioning) {
            drawFadeTransition();
            return;
        }

        switch (state) {
            case STATE_HELP: // 0
                if (!stateInitialized[STATE_HELP]) {
                    initHelp();
                    stateInitialized[STATE_HELP] = true;
                } else {
                    updateHelp();
                }
                break;

            case STATE_MAIN_MENU: // 1
                if (!stateInitialized[STATE_MAIN_MENU]) {
                    initMainMenu();
                    stateInitialized[STATE_MAIN_MENU] = true;
                } else {
                    updateMainMenu();
                }
                break;

            case STATE_PLAY: // 2
                if (!stateInitialized[STATE_PLAY]) {
                    initPlay();
                    stateInitialized[STATE_PLAY] = true;
                } else {
                    updateLevel();
                }
                break;

            case STATE_PAUSE: // 3
                if (!stateInitialized[STATE_PAUSE]) {
                    initPauseMenu();
                    stateInitialized[STATE_PAUSE] = true;
                } else {
                    updatePauseMenu();
                }
                break;

            case STATE_CONFIRM: // 4
                if (!stateInitialized[STATE_CONFIRM]) {
                    initConfirm();
                    stateInitialized[STATE_CONFIRM] = true;
                } else {
                    updateConfirm();
                }
                break;

            case STATE_HIGH_SCORES: // 5
                if (!stateInitialized[STATE_HIGH_SCORES]) {
                    initHighScores();
                    stateInitialized[STATE_HIGH_SCORES] = true;
                } else {
                    drawHighScores();
                }
                break;

            case STATE_NAME_ENTRY: // 6
                if (!stateInitialized[STATE_NAME_ENTRY]) {
                    initNameEntry();
                    stateInitialized[STATE_NAME_ENTRY] = true;
                } else {
                    updateNameEntry();
                }
                break;

            case STATE_LOADING: // 7
                // The loading counter is reset on the entry frame, and drawing starts on the next
                // frame.
                if (!stateInitialized[STATE_LOADING]) {
                    resetFrame();
                    stateInitialized[STATE_LOADING] = true;
                } else {
                    drawLoading();
                }
                break;

            case STATE_PICKUP_INFO: // 8
                if (!stateInitialized[STATE_PICKUP_INFO]) {
                    initPickupInfo();
                    stateInitialized[STATE_PICKUP_INFO] = true;
                } else {
                    drawPickupInfo();
                }
                break;
        }
    }

    protected void applySettings()
    {
        // Settings slot 0 fills savedLevel and slot 3 fills menuMode. loadProgress and
        // saveProgress use slots 4 and 5 for level and distance.
        savedLevel = (short) GameCanvasBase.settings[0];
        menuMode = (short) GameCanvasBase.settings[3];
    }

    protected void loadProgress() {
        level = GameCanvasBase.settings[4];
        distance = GameCanvasBase.settings[5];
    }

    protected void saveProgress() {
        // Setting 1 makes the main menu offer continue the next time initMainMenu runs.
        menuMode = 1;
        GameCanvasBase.saveSetting(3, menuMode);
        GameCanvasBase.saveSetting(4, level);

        GameCanvasBase.saveSetting(5, distance);
    }

    protected void clearSave() {
        // Only slot 3 is rewritten. The saved level and distance stay in slots 4 and 5, but
        // without menuMode the menu no longer offers continue.
        menuMode = 0;
        GameCanvasBase.saveSetting(3, menuMode);
    }

    /**
     * Clearing the game's init flag makes the next entry into play run initPlay.
     */
    protected void startNewGame() {

        clearSave();
        // Builds a fresh layer graph on every new game and puts its start layer back into every
        // template cell.
        buildTransitions();
        distance = 0;
        level = 0;
        lives = 3;
        fireRate = 1;
        resumeSaved = false;
        stateInitialized[STATE_PLAY] = false;
        electroTimer = 0;
        bossActive = false;
        tickCount = 0;
    }

    protected void setHighScore(short temp) {
        score = temp;
    }

    protected void initHighScores() {
    }

    protected void drawHighScores() {
        // Scores that beat the lowest entry are sent to name entry first. Name entry sets score
        // back to 0, so this redirect does not repeat.
        if (score > GameCanvasBase.lowestScore()) {

            changeState(STATE_NAME_ENTRY, true, false);
            return;
        }

        drawFrame((short) 12, (short) 10, (short) (screenWidth / 2 - 60), (short) 20);

        drawText("en iyiler", screenWidth / 2 + TITLE_Y - 5, 30, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < GameCanvasBase.highScoreNames.length; i++) {
            // Rows are 10 px apart, starting at y 45.
            int textY = 45 + (i * 10);
            drawText(GameCanvasBase.highScoreNames[i], 40, textY, Graphics.TOP | Graphics.LEFT);
            drawText("" + GameCanvasBase.highScores[i], screenWidth / 2 + 20, textY, Graphics.TOP | Graphics.LEFT);
        }

        if (GameCanvasBase.isFire() || GameCanvasBase.isSoftLeft() || GameCanvasBase.isSoftRight()) {
            GameCanvasBase.clearKeys();
            changeState(STATE_MAIN_MENU, true, true);
        }
    }

    protected void initNameEntry() {
        enteredName = "";
        letterIndex = 0;
        nameTick = 0;
        // With 8, the blink cycle lasts 12 frames.
        nameCursorMax = 8;
    }

    protected void updateNameEntry() {
        int textY;
        nameTick++;
        // nameTick cycles through 1..11 and then 0. It equals 8 in one frame of each twelve, when
        // the current letter is hidden.
        if (nameTick == nameCursorMax + nameCursorMax / 2) {
            nameTick = 0;
        }

        drawFrame((short) 12, (short) 10, (short) (screenWidth / 2 - 60), (short) 20);

        drawText("en iyiler", screenWidth / 2 + TITLE_Y - 5, 30, Graphics.TOP | Graphics.HCENTER);
        int i = 0;
        for (i = 0; i < GameCanvasBase.highScoreNames.length; i++) {

            textY = 45 + (i * 10);

            // The entry row goes at the first slot whose score is below the player's, after any
            // equal ones, where addHighScore will file it. This screen is reached only when score
            // beats GameCanvasBase.lowestScore().
            if (score <= GameCanvasBase.highScores[i]) {
                drawText(GameCanvasBase.highScoreNames[i], 40, textY, Graphics.TOP | Graphics.LEFT);
                drawText("" + GameCanvasBase.highScores[i], screenWidth / 2 + 20, textY, Graphics.TOP | Graphics.LEFT);
            } else {
                if (nameTick != nameCursorMax) {
                    drawText(enteredName + letters[letterIndex] + cursorMark, 40, textY, Graphics.TOP | Graphics.LEFT);
                } else {
                    drawText(enteredName + " " + cursorMark, 40, textY, Graphics.TOP | Graphics.LEFT);
                }

                drawText("" + score, screenWidth / 2 + 20, textY, Graphics.TOP | Graphics.LEFT);
                break;
            }
        }

        // Draws the remaining entries one row lower and leaves out the last one, which previews
        // the table after the insert. For 5 entries with the insert at index 2, old entries 2 and
        // 3 appear on rows 3 and 4.
        for (; i < GameCanvasBase.highScoreNames.length - 1; i++) {

            textY = 45 + (i * 10);
            drawText(GameCanvasBase.highScoreNames[i], 40, textY + 10, Graphics.TOP | Graphics.LEFT);
            drawText("" + GameCanvasBase.highScores[i], screenWidth / 2 + 20, textY + 10, Graphics.TOP | Graphics.LEFT);

        }

        drawText("isminizi girin", screenWidth / 2 + 45, screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
        if (GameCanvasBase.isUp()) {
            GameCanvasBase.clearKeys();
            // Up steps forward and down steps back through the 26 letters, wrapping at both ends.
            letterIndex++;
            if (letterIndex > 25) {
                letterIndex = 0;
            }
        }


        if (GameCanvasBase.isDown()) {
            GameCanvasBase.clearKeys();
            letterIndex--;
            if (letterIndex < 0) {
                letterIndex = 25;
            }
        }

        if (GameCanvasBase.isRight()) {
            GameCanvasBase.clearKeys();
            // Right adds the current letter up to 4 characters. Fire adds one more, so a saved
            // name has 1 to 5 characters.
            if (enteredName.length() < 4) {
                enteredName = enteredName + letters[letterIndex];
            }
        }

        if (GameCanvasBase.isLeft()) {
            GameCanvasBase.clearKeys();
            if (!(enteredName.length() == 0)) {
                enteredName = enteredName.substring(0, enteredName.length() - 1);
            }
        }

        if (isFire()) {
            GameCanvasBase.clearKeys();
            // Fire always adds the letter under the cursor before the name is saved.
            enteredName = enteredName + letters[letterIndex];

            if (enteredName != "") {
                GameCanvasBase.addHighScore(enteredName, score);
            } else {
                GameCanvasBase.addHighScore("player", score);
            }
            score = 0;
            // Shows the updated table with a fade.
            changeState(STATE_HIGH_SCORES, true, true);
        }
    }

    /**
     * Draws a greedy word-wrapped page one character at a time through drawText, with 7 px per
     * character (5 advance plus 2 spacing). menuItems[menuIndex] gives the character index where
     * the page starts, and reaching the page height records where the next page starts.
     */
    private void drawWrappedText(String sequence) {
        backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, fontFace, fontSize));
        backGraphics.setColor(255, 255, 255);
        char[] all = new char[sequence.length()];
        // index of the last space drawn, -1 before the first word
        int lastSpace = -1;
        int posX;
        int posY;

        for (int i = 0; i < sequence.length(); i++) {
            all[i] = sequence.charAt(i);
        }

        // The page start is stored as a String and parsed back here.
        int pageStart = Integer.parseInt((String) menuItems.elementAt(menuIndex));

        posX = textX - 5;
        posY = textY;

        for (int i = pageStart; i < all.length; i++)
        {
            int wordPixels = 0;

            // Measures the word that follows lastSpace at 7 px per non-space character. For
            // example, "star" is 28 px and fits at posX 20 when 20 + 28 <= wrapWidth.
            for (int j = lastSpace + 1; j < all.length; j++) {
                if (all[j] != ' ') {
                    wordPixels += 5 + 2;
                } else {
                    break;
                }
            }

            // When the word fits, its characters and the space after it are drawn. lastSpace is
            // set to that space, and the outer loop's i++ moves past it.
            if ((posX + wordPixels) <= wrapWidth) {
                for (; i < all.length; i++)
                {
                    drawText("" + all[i], posX, posY, Graphics.TOP | Graphics.LEFT);
                    posX += 5 + 2;

                    if (all[i] == ' ') {
                        lastSpace = i;

                        break;
                    }
                }
            }
            else {
                // i = lastSpace restarts the loop right after the last space, on a new line 15 px
                // lower.
                i = lastSpace;
                lastSpace = 0;
                posY += 15;
                posX = textX - 5;
                // A line below textY + wrapHeight ends the page.
                if (posY > textY + wrapHeight) {
                    // remember where the next page starts
                    if (i > Integer.parseInt((String) menuItems.lastElement())) {
                        menuItems.addElement(String.valueOf(i + 1));
                    }
                    break;
                }
            }
        }

        // The first page shows only ">", the last page recorded shows "<", and pages in between
        // show "< >". While only one page is known, ">" is shown.
        if (menuIndex == 0) {
            drawText(">", textX - 5, textY + wrapHeight + 15, Graphics.TOP | Graphics.LEFT);

        } else if (menuIndex == (menuItems.size() - 1)) {
            drawText("<", textX - 5, textY + wrapHeight + 15, Graphics.TOP | Graphics.LEFT);

        } else {
            drawText("< >", textX + 5, textY + wrapHeight + 15, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Returns the index of letter in ALPHABET. A character that is not found gives 0, the same as
     * 'A'.
     */
    private int indexOfLetter(char letter) {
        int width = 0;

        for (int i = 0; i < ALPHABET.length; i++) {
            if (letter == ALPHABET[i]) {
                width = i;

                break;
            }
        }

        return width;
    }

    protected void initHelp()
    {
        // The text area starts at (25, 42) and is 100 px wide with a page height of 50.
        textX = SUBTITLE_Y - 17;
        textY = SUBTITLE_Y;
        wrapWidth = 100;
        wrapHeight = 50;

        menuIndex = 0;
        menuItems.removeAllElements();
        menuItems.addElement(String.valueOf(menuIndex));

    }

    protected void updateHelp()
    {
        // A 12-by-10 panel of 10-px cells (120 by 100 px), centred horizontally at y 20.
        drawFrame((short) 12,(short) 10, (short) (screenWidth / 2 - 60), (short) 20);

        drawText("yard\u0131m", screenWidth / 2 + 10, 30, Graphics.TOP | Graphics.HCENTER);
        drawWrappedText(helpText);

        if (GameCanvasBase.isUp()) {
            GameCanvasBase.clearKeys();
            if (menuIndex > 0) {
                menuIndex--;
            }
        }


        if (GameCanvasBase.isDown()) {
            GameCanvasBase.clearKeys();
            if (menuIndex < (menuItems.size() - 1)) {
                menuIndex++;
            }
        }

        if (GameCanvasBase.isRight()) {
            GameCanvasBase.clearKeys();
            if (menuIndex < (menuItems.size() - 1)) {
                menuIndex++;
            }
        }

        if (GameCanvasBase.isLeft()) {
            GameCanvasBase.clearKeys();
            if (menuIndex > 0) {
                menuIndex--;
            }
        }

        // Either soft key or Fire goes back to the main menu with a fade.
        if (GameCanvasBase.isSoftRight() || GameCanvasBase.isFire() || GameCanvasBase.isSoftLeft() ) {
            GameCanvasBase.clearKeys();
            changeState(STATE_MAIN_MENU, true, true);
        }
    }

    protected void initMainMenu() {
        // With a saved game, continue comes first and there are 5 entries. mainMenuLabelsContinue
        // and mainMenuLabels list the labels in the same order as menuOrder in each case.
        if (menuMode != MODE_NEW) {
            menuOrder[0] = MENU_CONTINUE;
            menuOrder[1] = MENU_NEW_GAME;
            menuOrder[2] = MENU_HIGH_SCORES;
            menuOrder[3] = MENU_HELP;
            menuOrder[4] = MENU_EXIT;
            menuCount = 5;
        } else {
            menuOrder[0] = MENU_NEW_GAME;
            menuOrder[1] = MENU_HIGH_SCORES;
            menuOrder[2] = MENU_HELP;
            menuOrder[3] = MENU_EXIT;
            menuCount = 4;
        }
        menuCursor = 0;
    }

    protected void updateMainMenu() {
        // Left and right move the cursor and wrap at both ends of menuCount.
        if (GameCanvasBase.isLeft()) {
            GameCanvasBase.clearKeys();
            if (menuCursor > 0) {
                menuCursor--;
            } else {
                menuCursor = (short) (menuCount - 1);
            }
        }

        if (GameCanvasBase.isRight()) {
            GameCanvasBase.clearKeys();
            if (menuCursor < (menuCount - 1)) {
                menuCursor++;
            } else {
                menuCursor = 0;
            }
        }

        if (GameCanvasBase.isFire() || GameCanvasBase.isSoftLeft()) {

            GameCanvasBase.clearKeys();
            switch (menuOrder[menuCursor]) {
                case MENU_NEW_GAME:
                    // Both play entries go through the pickup info page (state 8), which starts
                    // play when left. That page needs pickupType in 1..5.
                    pickupType = randomInt(5) + 1;
                    changeState(STATE_PICKUP_INFO, true, true);
                    break;

                case MENU_CONTINUE:
                    // Flags the saved level and distance to be restored when the pickup info page
                    // starts play.
                    resumeSaved = true;
                    pickupType = randomInt(5) + 1;
                    changeState(STATE_PICKUP_INFO, true, true);
                    break;

                case MENU_HIGH_SCORES:
                    changeState(STATE_HIGH_SCORES, true, true);
                    break;

                case MENU_HELP:
                    changeState(STATE_HELP, true, true);
                    break;

                case MENU_EXIT:
                    // GameCanvasBase.quit ends the program.
                    GameCanvasBase.quit();
                    break;
            }
        }

        // The background is drawn after input handling, so a switch made in this frame still shows
        // the old menu once.
        backGraphics.drawImage(getImage("ui/bg"), 0, 0, Graphics.TOP | Graphics.LEFT);
        if (menuMode != MODE_NEW) {
            // Anchor 4 centres the label at the bottom of the screen.
            drawText("<< " + mainMenuLabelsContinue[menuCursor] + " >>", screenWidth / 2, screenHeight - 15, 4);
        } else {
            drawText("<< " + mainMenuLabels[menuCursor] + " >>", screenWidth / 2, screenHeight - 15, 4);
        }

    }

    protected void resetLevelObjects() {
        for (int i = 0; i < 8; i++) {
            explosions[i] = null;
            // Explosions have 8 slots, while enemies, lasers and the first shotSprites loop use 7,
            // so index 7 is skipped for those.
            if (i != 7) {
                enemies[i] = null;
                lasers[i] = null;

                shotSprites[i] = null;
            }
        }

        for (int i = 0; i < 56; i++) {
            tiles[i] = null;
        }

        for (int i = 0; i < 4; i++) {
            pickups[i] = null;
        }

        for (int i = 0; i < 5; i++) {
            laserShots[i] = null;
        }

        for (int i = 0; i < 8; i++) {
            shotSprites[i] = null;
        }

        for (int i = 0; i < 3; i++) {
            // Logs a line when a slot or the shield was already null.
            if (electroFields[i] != null) {
                electroFields[i] = null;
            } else {
                GameCanvasBase.logLine("electro zaten yokmus");
            }
        }

        if (shield != null) {
            shield = null;
        } else {
            GameCanvasBase.logLine("shield zaten yokmus");
        }

        // Frees the level's images. startLevel and the init methods load them again through
        // getImage.
        unloadImage("spr/enemy-air-high");
        unloadImage("spr/electro-field");
        unloadImage("spr/hero-shield");

        unloadImage("ui/text-1-back");

        unloadImage("spr/electro-item");
        unloadImage("spr/ship-item");
        unloadImage("spr/shield-item");
        unloadImage("spr/laser-item1");

        unloadImage("spr/drone-item");

        unloadImage("spr/laser-one");
        unloadImage("spr/boss1");
        unloadImage("spr/boss1-eyes");
        unloadImage("spr/boss1-lazer-frames");
        unloadImage("spr/explosion");
        unloadImage("spr/drone-item");
        unloadImage("ts/lvl1");
        unloadImage("ui/hud-items");
        unloadImage("ui/control-panel");
    }

    /**
     * Draws a width-by-height panel of 10-px cells from ui/text-1-back. Each cell is a 10-by-10
     * clip with the image placed so one tenth-sized piece shows. Corners use offset 0, edges and
     * middle use offset -10, and the far edges use the image's last 10 px, so the source is at
     * least 30 by 30. For width 12, the right column at x+110 draws the image at x+90 and shows
     * its part from 20 to 30.
     */
    protected void drawFrame(short width, short height, short x, short y) {

        backGraphics.setClip(x, y, 10, 10);
        backGraphics.drawImage(getImage("ui/text-1-back"), x, y, Graphics.TOP | Graphics.LEFT);
        //top
        for (short i = 1; i <= width - 2; i++) {
            backGraphics.setClip(x + 10 * i, y, 10, 10);
            backGraphics.drawImage(getImage("ui/text-1-back"), x + 10 * i - 10, y, Graphics.TOP | Graphics.LEFT);
            //bottom
            backGraphics.setClip(x + 10 * i, y + 10 * (height - 1), 10, 10);
            backGraphics.drawImage(getImage("ui/text-1-back"), x + 10 * i - 10, y + 10 * (height - 3), Graphics.TOP | Graphics.LEFT);
        }
        backGraphics.setClip(x + 10 * (width - 1), y, 10, 10);
        backGraphics.drawImage(getImage("ui/text-1-back"), x + 10 * (width - 3), y, Graphics.TOP | Graphics.LEFT);

        //left + right
        for (short i = 1; i <= height - 2; i++) {
            backGraphics.setClip(x, y + 10 * i, 10, 10);
            backGraphics.drawImage(getImage("ui/text-1-back"), x, y + 10 * i - 10, Graphics.TOP | Graphics.LEFT);
            backGraphics.setClip(x + 10 * (width - 1), y + 10 * i, 10, 10);
            backGraphics.drawImage(getImage("ui/text-1-back"), x + 10 * (width - 3), y + 10 * i - 10, Graphics.TOP | Graphics.LEFT);
        }

        backGraphics.setClip(x, y + 10 * (height - 1), 10, 10);
        backGraphics.drawImage(getImage("ui/text-1-back"), x, y + 10 * (height - 3), Graphics.TOP | Graphics.LEFT);
        backGraphics.setClip(x + 10 * (width - 1), y + 10 * (height - 1), 10, 10);
        backGraphics.drawImage(getImage("ui/text-1-back"), x + 10 * (width - 3), y + 10 * (height - 3), Graphics.TOP | Graphics.LEFT);
        //middle
        for (short i = 1; i <= width - 2; i++) {
            for (short j = 1; j <= height - 2; j++) {
                backGraphics.setClip(x + 10 * i, y + 10 * j, 10, 10);
                backGraphics.drawImage(getImage("ui/text-1-back"), x + 10 * i - 10, y + 10 * j - 10, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    protected void initPauseMenu() {
        menuOrder[0] = MENU_CONTINUE;
        menuOrder[1] = MENU_NEW_GAME;
        menuOrder[2] = MENU_EXIT;
        menuCount = 3;
        menuCursor = 0;
        menuAnimTick = 0;

        // Pausing frees the shock and shield sprites and records them as pending, so updateLevel
        // rebuilds them when play resumes.
        if (electroActive) {
            shockPending = true;
            removeShock();
        }

        if (shieldActive) {
            shieldPending = true;
            removeShield();
        }
    }

    protected void updatePauseMenu() {
        drawFrame((short) 10, (short) 5, (short) (screenWidth / 2 - 50), (short) 35);
        backGraphics.setColor(0x000000);

        backGraphics.setFont(Font.getFont(64, 1, 8));

        if (GameCanvasBase.isUp()) {
            GameCanvasBase.clearKeys();
            if (menuCursor > 0) {
                menuCursor--;
            }
        }

        if (GameCanvasBase.isDown()) {
            GameCanvasBase.clearKeys();
            if (menuCursor < (menuCount - 1)) {
                menuCursor++;
            }
        }

        if (GameCanvasBase.isFire() || GameCanvasBase.isSoftLeft()) {
            GameCanvasBase.clearKeys();
            switch (menuOrder[menuCursor]) {
                // The new game entry returns to the main menu, where a game is started.
                case MENU_NEW_GAME:
                    changeState(STATE_MAIN_MENU, true, true);
                    break;

                case MENU_CONTINUE:
                    // Clears the pause flag but keeps play's flag, so the level continues without
                    // initPlay. The next pause runs initPauseMenu again.
                    changeState(STATE_PLAY, true, false);
                    break;

                case MENU_EXIT:
                    // The confirm screen is entered without a fade.
                    changeState(STATE_CONFIRM, true, false);
                    break;
            }
        }

        // Pause entries are drawn 10 px apart from y 40, and anchor 4 centres them.
        for (short i = 0; i < pauseMenuLabels.length; i++) {
            if (menuCursor == i) {
                if (menuAnimTick % 4 != 3 && menuAnimTick % 4 != 2) {
                    drawText(">" + pauseMenuLabels[i] + "<", screenWidth / 2, 40 + (i * 10), 4);
                } else {
                    drawText("> " + pauseMenuLabels[i] + " <", screenWidth / 2, 40 + (i * 10), 4);
                }
            } else {
                drawText(pauseMenuLabels[i], screenWidth / 2, 40 + (i * 10), 4);
            }
        }
        menuAnimTick++;
    }

    protected void initConfirm() {
        // Action codes 7 (yes) and 8 (no), in the same order as confirmLabels.
        menuOrder[0] = 7;
        menuOrder[1] = 8;
        menuCount = 2;
        menuCursor = 0;
        menuAnimTick = 0;
    }

    protected void updateConfirm() {
        drawFrame((short) 10, (short) 5, (short) (screenWidth / 2 - 50), (short) 35);

        if (GameCanvasBase.isUp()) {
            GameCanvasBase.clearKeys();
            if (menuCursor > 0) {
                menuCursor--;
            }
        }

        if (GameCanvasBase.isDown()) {
            GameCanvasBase.clearKeys();
            if (menuCursor < (menuCount - 1)) {
                menuCursor++;
            }
        }

        if (GameCanvasBase.isFire() || GameCanvasBase.isSoftLeft()) {
            GameCanvasBase.clearKeys();
            switch (menuOrder[menuCursor]) {
                case 7:
                    // Yes saves the level and distance, rebuilds the main menu so that continue
                    // appears, and frees the level's sprites and images.
                    saveProgress();
                    stateInitialized[STATE_MAIN_MENU] = false;

                    changeState(STATE_MAIN_MENU, true, true);

                    resetLevelObjects();
                    break;

                case 8:
                    // Leaving pause for confirm cleared pause's flag, so initPauseMenu runs again
                    // and the cursor starts at the top.
                    changeState(STATE_PAUSE, true, false);
                    break;
            }
        }

        drawText("emin misin", screenWidth / 2, 45, 4);

        for (short i = 0; i < confirmLabels.length; i++) {

            if (menuCursor == i) {
                if (menuAnimTick % 4 != 3 && menuAnimTick % 4 != 2) {
                    drawText(">" + confirmLabels[i] + "<", screenWidth / 2, 55 + (i * 15), 4);
                } else {
                    drawText("> " + confirmLabels[i] + " <", screenWidth / 2, 55 + (i * 15), 4);
                }
            } else {
                drawText(confirmLabels[i], screenWidth / 2, 55 + (i * 15), 4);
            }
        }
        menuAnimTick++;
    }

    protected void initPlay() {
        // Builds the player sprite, then resets and rebuilds the whole level through startLevel.
        initPlayerSprite();
        startLevel();

    }

    protected void startLevel() {

        shotCooldown = 0;
        shieldHits = 3;
        shieldActive = false;
        weaponLevel = 0;
        fireRate = 1;
        fireCooldown = 0;

        tickCount = 0;
        electroActive = false;
        shockActive = false;

        resumeIfRequested();

        // The shield sprite, player and drones are built before the pools, and the pools before
        // initLevelMap.
        initShield();
        resetPlayer();
        initDrones();
        for (int i = 0; i < 8; i++) {
            // Explosions, enemy lasers, enemies and pickups are created only when null, which is
            // on the first level or after resetLevelObjects. Otherwise the existing sprites are
            // reused with their slots marked idle.
            if (explosions[i] == null) {
                explosions[i] = new Sprite();
            }

            explosions[i].path[0] = 0;
            explosions[i].path[2] = 0;
        }

        for (int i = 0; i < 7; i++) {
            if (lasers[i] == null) {
                lasers[i] = new Sprite();
            }

            lasers[i].path[0] = 0;
        }

        for (int i = 0; i < 7; i++) {
            if (enemies[i] == null) {
                enemies[i] = new Sprite();
            }
            enemies[i].path[0] = 0;
            enemies[i].path[2] = 0;
        }

        for (int i = 0; i < 4; i++) {
            if (pickups[i] == null) {
                pickups[i] = new Sprite();
            }
            pickups[i].path[0] = 0;
        }

        // Shot sprites are always created new, and every single shot is marked idle.
        for (int i = 0; i < 5; i++) {
            laserShots[i] = new Sprite();
            laserActive[i] = false;
        }

        for (int i = 0; i < 8; i++) {
            shotSprites[i] = new Sprite();
        }
        // Comes last because it fills the tile pool and reads grid2 after copyGrid.
        initLevelMap();
    }

    /**
     * newMode is kept in messageNextState; it is the state drawMessage switches to when flag is
     * true. Because of the post-decrement, a holdTime of 30 keeps the box up for 31 frames.
     */
    protected void setMessage(String line1, String line2, String line3, short holdTime, boolean flag, short newMode, boolean resetInit) {

        messageLine1 = line1;
        messageLine2 = line2;
        messageLine3 = line3;
        messageTimer = holdTime;
        messageFlag = flag;
        messageNextState = newMode;
        messageResetState = resetInit;
        messageActive = true;
    }

    protected void drawMessage(String line1, String line2, String line3) {
        drawFrame((short) 10, (short) 5, (short) (screenWidth / 2 - 50), (short) 35);

        backGraphics.setColor(0x000000);
        backGraphics.setFont(Font.getFont(64, 1, 8));
        // These calls pass TOP | LEFT (20), which drawText treats as centring, so the lines are
        // centred at screenWidth / 2 on rows 45, 55 and 65.
        drawText(line1, screenWidth / 2, 45, Graphics.TOP | Graphics.LEFT);
        drawText(line2, screenWidth / 2, 55, Graphics.TOP | Graphics.LEFT);
        drawText(line3, screenWidth / 2, 65, Graphics.TOP | Graphics.LEFT);

        // Fire also closes the box. Only messageFlag decides whether closing changes the state.
        if (messageTimer-- <= 0 || GameCanvasBase.isFire()) {
            messageActive = false;
            if (messageFlag) {
                changeState(messageNextState, messageResetState, true);
            }
        }
    }

    protected void updateLevel()
    {
        if (messageActive) {
            // While a message is shown, the shock and shield sprites are freed every frame.
            removeShock();
            removeShield();
            drawMessage(messageLine1, messageLine2, messageLine3);

            // When the box just handed over to the high-score or name-entry screen, as it does
            // after gameOver, the level's objects are freed.
            if (state == STATE_NAME_ENTRY || state == STATE_HIGH_SCORES)
            {
                resetLevelObjects();
            }

            return;
        }

        // The pause menu drops the shield and shock sprites (initPauseMenu); these flags rebuild
        // them on the first game frame after resuming.
        if (shieldPending) {
            // Frees the panel image used by the pause menu before the sprite is rebuilt.
            unloadImage("ui/text-1-back");
            shieldPending = false;
            initShield();
        }

        if (shockPending) {
            unloadImage("ui/text-1-back");
            shockPending = false;
            initShock();
        }

        // Either soft key pauses without clearing play's flag, so resuming continues the same
        // level.
        if (GameCanvasBase.isSoftLeft() || GameCanvasBase.isSoftRight()) {
            GameCanvasBase.clearKeys();
            changeState(STATE_PAUSE, false, false);
        }

        if (tickCount < 2000)
        {
            // An enemy appears when randomInt(25) returns 5. It is placed at x 10..screenWidth -
            // 11 and 25 px above the screen.
            if (randomInt(25) == 5) {
                addEnemy((short) 0, (short) (randomInt(screenWidth - 20) + 10), (short) (-25));
            }
        }

        // The map is drawn first, so everything else is drawn over it.
        drawMap();

        if (bossActive) {
            boss.tick();
            // While the boss lives, its contact and the player's shots are checked.
            if (boss.lives > 0) {
                checkPlayerCollisions();
                // Once tick passes 45 with the boss on screen, it steers horizontally toward
                // the player at ±5000; otherwise updateBoss picks a random drift.
                if (boss.tick > 45 && boss.posY > -20) {
                    boss.velocityY = 0;
                    if (boss.lasers[0].posX > player.posX) {
                        boss.velocityX = -5000;
                    } else {
                        boss.velocityX = 5000;
                    }
                } else if (boss.posY > -20) {
                    updateBoss();
                }
            } else {
                // boss destroyed: chain explosions, then move on
                if ((explosions[7].path[0] != 0 && explosions[7].frameIndex != 4) || boss.explosionCount >= 15) {
                    if (boss.explosionCount >= 15) {
                        advanceLevel();
                    }
                } else {
                    spawnExplosion((short) 7, (short) (boss.posX + boss.explosionOffsetsX[boss.explosionCount]), (short) (boss.posY + boss.explosionOffsetsY[boss.explosionCount]));
                    boss.explosionCount++;
                    addScore(100);

                }
            }
        }

        if (!bossActive) {
            updateEnemies();  // move + collide + enemy lasers
        }
        updateExplosions();
        if (!bossActive) {
            updateLasers();   // enemy lasers
        }
        // Below the top weapon level, updateSideShots runs when any single shot is in flight. At
        // the top level, updateShotPairs runs every frame, which also counts down shotCooldown.
        if (weaponLevel != MAX_WEAPON_LEVEL) {
            for (int i = 0; i < 5; ++i) {
                if (laserActive[i]) {
                    updateSideShots();
                    break;

                }
            }
        } else {
            updateShotPairs();

        }
        if (!bossActive) {
            updatePickups();
        }
        updatePlayer();   // move + state
        if (!bossActive) {
            // Key 0 starts the shock only when a charge is held and no shock is already running.
            if (isKey0() && !shockActive && electroActive) {
                shockActive = true;

            }

            if (shockActive) {
                updateShock();
            }
        }
        // Timers and level changes run after this frame's drawing.
        updateTimers();     // timers + level advance
        // The HUD is drawn last so it stays on top.
        drawHud();
        //collisions

        if (playerDead == false && !bossActive) {
            checkEnemyHits();
            checkPickups();
        }
    }

    protected void resetPlayer() {
        initPlayerSprite();
        player.velocityY = 0;

        playerDead = false;
        player.row = 0;
        // The player is centred horizontally, 60 px above the bottom, in alive mode (path[2] = 1).
        player.posX = (short) (screenWidth / 2 - player.frameWidth / 2);
        player.posY = (short) (screenHeight - 60);
        player.path[2] = 1;
    }

    protected void initPlayerSprite() {
        // The player image holds playerFrameCount (5) frames, so this is half of one frame's
        // width.
        short radius = (short) (getImage(playerSpritePath).getWidth() / (playerFrameCount * 2));

        player.initWithFrames(
                getImage(playerSpritePath),
                playerFrameStart,
                playerFrameCount,
                radius, radius, radius,
                playerFrameSpec
        );

        player.posX += 2;
        // The hitbox is inset 5 px on each side and 15 px from the top. For a 20-by-25 frame it is
        // 10 by 10.
        player.hitboxOffsetX = 5;
        player.hitboxOffsetY = 15;
        player.hitboxWidth = (short) (player.frameWidth - (player.hitboxOffsetX * 2));
        player.hitboxHeight = (short) (player.frameHeight - player.hitboxOffsetY);

    }

    protected void updatePlayer() {
        // A dying player (mode 5) is neither moved nor drawn, so only the explosion shows.
        if (player.path[2] != 5) {
            fireCooldown--;

            if (electroTimer > 0) {
                electroTimer--;
            }

            // Tilt logic
            if (!isLeft() && !isRight()) {
                if (player.frameIndex < 2) {
                    player.frameIndex++;
                }
                if (player.frameIndex > 2) {
                    player.frameIndex--;
                }
            }

            // Vertical moves are clamped at once, and the horizontal clamp follows after both
            // horizontal keys.
            if (isDown()) {
                player.moveBy((short) 0, playerSpeed);
                clampPlayer(true, false);
            }

            if (isUp()) {
                player.moveBy((short) 0, (short) (-playerSpeed));
                player.frameDelay = 0;
                clampPlayer(true, false);
            }

            if (isLeft()) {
                player.moveBy((short) (-playerSpeed), (short) 0);
                player.frameIndex--;
                if (player.frameIndex <= 0) {
                    player.frameIndex = 0;
                }
            }

            if (isRight()) {
                player.moveBy((short) (playerSpeed), (short) 0);
                player.frameIndex++;
                if (player.frameIndex >= 4) {
                    player.frameIndex = 4;
                }
            } else {
                player.frameDelay = 0;
            }

            if (isFire()) {
                // At the top weapon level a pair is fired every 5 frames. Otherwise a single shot
                // waits 10 / fireRate frames.
                if (weaponLevel == MAX_WEAPON_LEVEL) {
                    if (shotCooldown <= 0) {
                        fireShotPair();
                        shotCooldown = 5;
                    }
                } else {
                    if (fireCooldown <= 0) {

                        fireSideShot();
                        fireCooldown = (10 / fireRate);
                    }
                }
            }

            clampPlayer(false, true);

            // State flags
            switch (player.path[2]) {
                case 1:
                    player.row = 0;
                    break;
            }

            // Shield placement
            if ((shieldActive || electroTimer > 0) && !bossActive && !electroActive) {
                shield.posX = (short) (player.posX - 1);
                shield.posY = (short) (player.posY - 1);
                shield.frameIndex = player.frameIndex;
                shield.row = player.row;
                shield.draw();
            }

            // blink while invulnerable
            if ((electroTimer % 2) != 1 || boss.lives <= 0) {
                player.draw();
            }

            // At the top weapon level, the two drones sit 10 px above the player, at its x and at
            // x + 15.
            if (weaponLevel == MAX_WEAPON_LEVEL) {
                droneSprites[0].posX = player.posX;
                droneSprites[0].posY = (short) (player.posY - 10);
                droneSprites[0].draw();
                droneSprites[1].posX = (short) (player.posX + 15);
                droneSprites[1].posY = (short) (player.posY - 10);
                droneSprites[1].draw();
            }
        }
    }

    protected void clampPlayer(boolean vertical, boolean horizontal) {
        int minY = 0;
        // The player may not go lower than 27 px above the bottom edge.
        int maxY = screenHeight - 27;

        if (horizontal) {
            if (player.posX < 0) {
                player.posX = 0;
            }
            // Keeps the whole frame on screen: x stays between 0 and screenWidth - frameWidth.
            if (player.posX > -player.frameWidth + screenWidth) {
                player.posX = (short) (-player.frameWidth + screenWidth);
            }
        }

        if (vertical) {
            if (player.posY < minY) {
                player.posY = (short) minY;
            }
            if (player.posY > maxY) {
                player.posY = (short) maxY;
            }
        }
    }

    protected void updateCooldown() {
        // Takes a life. When no lives remain, it calls gameOver with a loss.
        lives--;

        if (lives > 0) {
            player.velocityX = 0;
            player.velocityY = 0;
        } else {
            gameOver(false);
            player.velocityY = 0;
        }
    }

    protected void killEnemy(short i) {
        // Idle or already dying enemies are ignored, so an enemy can be scored only once.
        if (enemies[i].path[0] == 0) {
            return;
        }
        if (enemies[i].path[2] == 5) {
            return;
        }

        // Mode 5 marks the enemy as dying. updateEnemies frees the slot on the next frame and
        // starts an explosion there.
        enemies[i].path[2] = 5;

        int w = 20;
        int h = 22;
        // Centres a 20-by-22 box on the enemy, 8 px higher. The pickup is dropped 7 px inside that
        // box.
        short ex = (short) (enemies[i].posX + (enemies[i].frameWidth / 2) - (w / 2));
        short ey = (short) (enemies[i].posY + (enemies[i].frameHeight / 2) - (h / 2) - 8);

        // Kind 4 (extra life) is kept only when a second roll gives 1. Otherwise it becomes kind 2
        // (shield), which makes shield drops more common than the others.
        short itemType = (short) randomInt(5);
        if (itemType == PICKUP_LASER && (short) randomInt(5) != 1) {
            itemType = PICKUP_DRONE;
        }

        addScore(50);

        // A pickup drops only when randomInt(7) returns 1. The 50 points are given whether or not
        // it drops.
        if (randomInt(7) == 1) {
            addPickup(itemType, (short) (ex + 7), (short) (ey + 7));
        }
    }

    protected void addScore(int amount) {
        // Points go into distance, which the HUD shows and gameOver turns into score.
        distance += amount;
    }

    protected void checkPickups() {
        for (int i = 0; i < PICKUP_POOL_SIZE; i++) {
            if (pickups[i].path[0] > 0 && player.overlapsHitbox(pickups[i])) {
                short kind = pickups[i].path[1];

                final int PU_FIRE = 3;
                final int PU_SHIELD = 2;
                final int PU_LASER = 1;
                final int PU_SHOCK = 0;
                final int PU_SHIP = 4;

                // A shock charge is not given while a shock is running. Taking it drops the shield
                // and builds the field sprites.
                if (kind == PU_SHOCK) {
                    if (!shockActive) {
                        logLine("------------shock aldinnnnn");
                        electroActive = true;
                        shieldActive = false;
                        removeShield();
                        initShock();
                    }
                } else if (kind == PU_LASER) {
                    if (weaponLevel < MAX_WEAPON_LEVEL) {
                        weaponLevel++;
                    }
                } else if (kind == PU_SHIELD) {
                    // A shield is given only without a shock charge and without a bubble. It
                    // refills shieldHits to 3.
                    if (!electroActive && !shieldActive) {
                        logLine("------------shield aldinnnnn");
                        shieldHits = 3;
                        shieldActive = true;
                        removeShock();
                        initShield();
                    }
                } else if (kind == PU_FIRE)
                {
                    if (fireRate < 3)
                    {
                        fireRate++;
                    }
                } else if (kind == PU_SHIP) {
                    if (lives < 9)
                    {
                        lives++;
                    }
                }

                // The pickup is used up even when it had no effect.
                removePickup(i);
            }
        }
    }

    protected void checkPlayerCollisions() {
        if (electroTimer <= 0) {
            if (player.path[2] != 5) {
                // Contact with the boss follows the same order of bubble, shieldHits and death as
                // lasers do.
                if (boss.touches(player)) {
                    if (shieldActive) {
                        shieldActive = false;
                    } else {
                        if (shieldHits > 0) {
                            shieldHits--;
                        } else {
                            player.path[2] = 5;
                            spawnExplosion((short) 7, player.posX, player.posY);
                        }
                    }
                }
            }
        }


        if (weaponLevel == MAX_WEAPON_LEVEL) {
            for (int i = 0; i < 8; ++i) {
                if (shotSprites[i].path[0] != 0) {
                    // onShotHit's result decides whether the shot is used up.
                    if (boss.onShotHit(shotSprites[i])) {
                        shotSprites[i].path[0] = 0;
                    }
                }
            }
        } else {
            for (int i = 0; i < 5; ++i) {
                if (laserActive[i]) {
                    if (boss.onShotHit(laserShots[i])) {
                        laserActive[i] = false;
                    }
                }
            }
        }

        // updateLevel calls this method only while the boss has lives, so this block runs on the
        // frame of the killing hit. The player gets 150 frames of invulnerability and the shock
        // charge is dropped.
        if (boss.lives <= 0) {
            electroTimer = 150;
            electroActive = false;
            removeShock();
            initShield();
        }
    }

    protected void checkEnemyHits() {
        for (short i = 0; i < 7; i++) {
            if (enemies[i].path[0] > 0) {
                if (weaponLevel == MAX_WEAPON_LEVEL) {
                    for (int j = 0; j < 8; j++) {
                        if (shotSprites[j].path[0] == 1 && shotSprites[j].intersectsRect(enemies[i])) {
                            // The hit counts only if more than hitDamage frames have passed since
                            // the last counted hit. Type 0 enemies start with 2 hit points, so
                            // they need two counted hits.
                            if (enemies[i].path[12] > hitDamage) {
                                enemies[i].path[13]--;
                                enemies[i].path[12] = 0;
                                if (enemies[i].path[13] <= 0) {
                                    killEnemy(i);
                                } else {
                                    // flash the hit frame
                                    enemies[i].path[16] = 1;
                                }
                            }
                            // A pair shot is used up on contact even when the damage was not
                            // counted.
                            shotSprites[j].path[0] = 0;
                        }
                    }
                } else {
                    for (int j = 0; j < 5; j++) {
                        if (laserActive[j] && laserShots[j].intersectsRect(enemies[i])) {
                            // A single shot is used up before the damage check.
                            laserActive[j] = false;
                            if (enemies[i].path[12] > hitDamage) {
                                enemies[i].path[13]--;
                                enemies[i].path[12] = 0;
                                if (enemies[i].path[13] <= 0) {
                                    killEnemy(i);
                                } else {
                                    enemies[i].path[16] = 1;
                                }
                            }
                        }
                    }
                }

                // Ramming needs an alive type 0 enemy and a player that is neither invulnerable
                // nor dying. It can damage the enemy and the player in the same frame.
                if (electroTimer <= 0 && player.path[2] != 5 && enemies[i].path[1] == 0
                        && player.overlapsHitbox(enemies[i]) && enemies[i].path[2] == 1) {
                    if (enemies[i].path[12] > hitDamage) {
                        enemies[i].path[13]--;
                        enemies[i].path[12] = 0;
                        if (enemies[i].path[13] <= 0) {
                            killEnemy(i);
                        }
                    }

                    if (shieldActive) {
                        shieldActive = false;
                    } else {
                        if (shieldHits > 0) {
                            shieldHits--;
                        } else {
                            player.path[2] = 5;
                            spawnExplosion((short) 7, player.posX, player.posY);
                        }
                    }
                }
            }
        }
    }

    protected void fireShotPair()
    {
        // Fires from the first free pair, or does nothing when all four pairs are in flight.
        for (short i = 0; i < 4; i++) {
            if (shotPairFired[i]) {
                continue;
            }

            for (short j = (short) (i * 2); j < (i * 2) + 2; j++) {
                shotSprites[j].setImage(getImage("spr/laser-one"), (short) 1, (short) 1);
                shotSprites[j].frameDelay = 0;

                shotSprites[j].posY = (short) (player.posY - 15);
                shotSprites[j].velocityX = 0;
                shotSprites[j].velocityY = -15000;

                // Even slots are the left shot at x + 1, odd slots the right shot at x + 17. Both
                // start 15 px above the player and move up at -15000.
                if (j % 2 == 0) {
                    shotSprites[j].posX = (short) (player.posX + 1);
                } else {
                    shotSprites[j].posX = (short) (player.posX + 17);
                }

                shotSprites[j].path[0] = 1;
            }

            shotPairFired[i] = true;
            break;
        }
    }


    protected void updateShotPairs()
    {
        for (int i = 0; i < 8; ++i) {
            if (shotSprites[i].path[0] == 1) {
                // Each shot is drawn before it moves, and it is dropped once above y -20.
                shotSprites[i].draw();
                shotSprites[i].update();
                if (shotSprites[i].posY < -20) {
                    shotSprites[i].path[0] = 0;
                }
            }
        }

        short i;
        for (i = 0; i < 4; ++i) {
            // A pair is freed only when both of its shots have gone.
            if (shotSprites[(i * 2)].path[0] != 0 || shotSprites[(i * 2) + 1].path[0] != 0) {
                continue;
            }

            shotPairFired[i] = false;

        }

        if (shotCooldown > 0) {
            shotCooldown--;
        }
    }

    protected void fireSideShot() {
        // Uses the first idle slot of the five. When all five are in flight, nothing fires.
        for (int i = 0; i < 5; i++) {
            if (laserActive[i]) {
                continue;
            }
            laserActive[i] = true;
            laserShots[i].setImage(getImage("spr/laser-one"), (short) 1, (short) 1);
            laserShots[i].frameDelay = 0;
            // Each shot starts at x + 8, 7 px above the player.
            laserShots[i].posX = (short) (player.posX + 8);
            laserShots[i].posY = (short) (player.posY - 7);
            laserShots[i].velocityX = 0;
            laserShots[i].velocityY = -15000;
            break;
        }
    }

    protected void updateSideShots() {
        for (int i = 0; i < 5; i++) {
            if (laserActive[i]) {
                laserShots[i].draw();
                laserShots[i].update();
                // Shots are dropped once above y -15.
                if (laserShots[i].posY < -15) {
                    laserActive[i] = false;
                }
            }
        }
    }

    protected void updatePickups() {
        for (short i = 0; i < PICKUP_POOL_SIZE; i++) {
            if (pickups[i].path[0] != 0) {
                pickups[i].animate();
                // Pickups drift down with the map, animate, and are dropped 30 px below the
                // screen.
                pickups[i].moveBy((short) 0, scrollSpeed);
                pickups[i].draw();

                if (pickups[i].posY > screenHeight + 30) {
                    removePickup(i);
                }
            }
        }
    }


    protected void updateEnemies() {
        for (short i = 0; i < 7; i++) {
            // First pass: each dying enemy frees its slot and starts an explosion in the explosion
            // slot with the same index.
            if (enemies[i].path[0] != 0 && (enemies[i].path[2] == 5)) {
                short ex = enemies[i].posX;
                short ey = enemies[i].posY;

                removeEnemy(i);

                spawnExplosion(i, ex, ey);
            }
        }

        for (short i = 0; i < 7; i++) {
            if (enemies[i].path[0] != 0) {
                short type = enemies[i].path[1];
                // Counts frames since the last counted hit, for the hitDamage check.
                enemies[i].path[12]++;

                switch (enemies[i].path[2]) {
                    case 1:
                        if (type == 0) {
                            moveEnemy(i);
                        }

                        // An enemy fires only while its own laser slot is idle, and then only when
                        // randomInt(10) returns 5.
                        if (lasers[i].path[0] != 1) {
                            if (randomInt(10) == 5) {

                                spawnLaser(i, type, enemies[i].posX, enemies[i].posY);
                            }
                        }
                        break;

                }


                // Enemies far outside the screen (45 px beyond it, or more than a screen's size
                // off the other side) are freed.
                if (enemies[i].posY > screenHeight + 45 || enemies[i].posY < -screenHeight - 45) {
                    removeEnemy(i);
                }

                if (enemies[i].posX > screenWidth + 45 || enemies[i].posX < -screenWidth - 45) {
                    removeEnemy(i);
                }

                if (enemies[i].path[2] != 5) {
                    // A hit flash draws frame 5 for one frame, then sets the frame back to 2 and
                    // clears the flag.
                    if (enemies[i].path[16] == 1) {
                        enemies[i].frameIndex = 5;
                        enemies[i].draw();
                        enemies[i].frameIndex = 2;
                        enemies[i].path[16] = 0;
                    } else {
                        enemies[i].draw();
                    }
                }

            }
        }
    }

    protected void moveEnemy(int i) {

        if (enemies[i].path[2] == 1) {
            switch (enemies[i].path[1]) {
                case 0:
                    short velH;
                    int velV;

                    enemies[i].path[15]++;

                    // For the first path[11] frames (10 from addEnemy), a new drift is chosen
                    // every frame. After that, a new one is chosen only when the path[10]
                    // countdown runs out.
                    if (enemies[i].path[11] > 0)
                    {
                        enemies[i].path[11]--;
                        chooseEnemyMove(enemies[i]);

                        // Only drifts that last at least 3 frames change the tilt frame: right
                        // drift tilts up, left drift tilts down, and none sets frame 2.
                        if (enemies[i].path[10] > 1) {
                            if (enemies[i].path[8] > 0) {
                                if (enemies[i].frameIndex < (enemies[i].columns - 2)) {
                                    enemies[i].frameIndex++;
                                }
                            } else if (enemies[i].path[8] < 0) {
                                if (enemies[i].frameIndex > 0) {
                                    enemies[i].frameIndex--;
                                }
                            } else {
                                enemies[i].frameIndex = 2;
                            }
                        }

                        velH = enemies[i].path[8];
                        velV = enemies[i].path[9];
                        // Vertical drift is pulled toward the middle of the screen, +1 above it
                        // and -1 below it.
                        if (enemies[i].posY < screenHeight / 2) {
                            velV += 1;
                        } else {
                            velV -= 1;
                        }
                    } else {

                        if (enemies[i].path[10]-- <= 0) {
                            chooseEnemyMove(enemies[i]);

                            if (enemies[i].path[10] > 1) {
                                if (enemies[i].path[8] > 0) {
                                    if (enemies[i].frameIndex < (enemies[i].columns - 2)) {
                                        enemies[i].frameIndex++;
                                    }
                                } else if (enemies[i].path[8] < 0) {
                                    if (enemies[i].frameIndex > 0) {
                                        enemies[i].frameIndex--;
                                    }
                                } else {
                                    enemies[i].frameIndex = 2;
                                }
                            }
                        }

                        velH = enemies[i].path[8];
                        velV = enemies[i].path[9];
                        if (enemies[i].posY < screenHeight / 2) {
                            velV += 1;
                        } else {
                            velV -= 1;
                        }
                    }

                    // Drift adds to velocity every frame. A step of 2 adds 80 to velocityX per
                    // frame until maxHorizontalSpeed caps it.
                    enemies[i].velocityX += (velH * 40);
                    enemies[i].velocityY += (velV * 40);
                    // Downward speed is capped at scrollSpeed - 500 (1500), and upward speed is
                    // not capped here. maxHorizontalSpeed bounds velocityX.
                    if (enemies[i].velocityY > scrollSpeed - 500) {
                        enemies[i].velocityY = (short) (scrollSpeed - 500);
                    }
                    if (enemies[i].velocityX > maxHorizontalSpeed) {
                        enemies[i].velocityX = (short) maxHorizontalSpeed;
                    }
                    if (enemies[i].velocityX < -maxHorizontalSpeed) {
                        enemies[i].velocityX = (short) -maxHorizontalSpeed;
                    }
                    enemies[i].move();
                    break;
            }

            // Clearing frameDelay every frame stops any frame delay from building up.
            enemies[i].frameDelay = 0;
        }
    }

    /**
     * Once frameCount passes 15, a new drift is picked. Horizontal is -5..-2 while posX > 15,
     * else -1..1. Vertical is -2..-1 while posY > -8, else 0..1. Each step is scaled by 400
     * (for example -3 gives -1200), and frameCount restarts at 0..5.
     */
    protected void updateBoss() {
        if (boss.frameCount > 15) {

            short velH;
            short velV;
            int aniTime;

            if (boss.posX > 15) {
                velH = (short) (randomInt(1 + 3) - 5);
            } else {
                velH = (short) (randomInt(2 + 1) - 1);
            }

            if (boss.posY > -8) {
                velV = (short) (randomInt(2) - 2);
            } else {
                velV = (short) randomInt(2 + 0);
            }

            aniTime = randomInt(6);
            boss.velocityX = (short) (velH * 400);
            boss.velocityY = (short) (velV * 400);
            boss.frameCount = (short) aniTime;
        }
    }

    protected void chooseEnemyMove(Sprite enem) 
    {
        // Drift is chosen only during an enemy's first 4500 moves. After that, the last drift
        // stays.
        if(enem.path[15] < 4500)
        {
            short velH;
            short velV;
            short aniTime;
            // On the right half horizontal drift is -3..0, and on the left half it is -2..4, which
            // pushes enemies toward and across the middle. Vertical drift follows the same rule
            // against the screen's middle row.
            if(enem.posX > screenWidth / 2) {
                velH = (short) (randomInt(1 + 3) - 3);
            } else {
                velH = (short) (randomInt(2 + 5) - 2);
            }

            if(enem.posY > screenHeight / 2) {
                velV = (short) (randomInt(1 + 3) - 3);
            } else {
                velV = (short) (randomInt(2 + 5) - 2);
            }

            // Because of the post-decrement test, a value n keeps the drift for n + 1 frames. For
            // example, 2 lasts 3 frames, and 0 or less is replaced on the next move.
            aniTime = (short) (randomInt(5) - 2);

            enem.path[8] = velH;
            enem.path[9] = velV;
            enem.path[10] = aniTime;
        }
    }

    protected void addEnemy(short type, short x, short y)
    {
        short i = (short) findFreeEnemySlot();
        // When all seven slots are busy, the enemy is not spawned.
        if (i < 0) {
            return;
        }

        if (type == 0) {

            // Type 0 uses a six-frame strip, with path[11] = 10 steering frames and an initial
            // drift.
            enemies[i].initWithFrames(
                    getImage(enemySpritePaths[type]),
                    (short) 1,
                    (short) 6,
                    (short) 14,
                    (short) 10,
                    (short) 12,
                    enemyFrameSpec
            );

            enemies[i].path[11] = 10;
            chooseEnemyMove(enemies[i]);
        }

        // Starts on the level frame 2, alive (mode 1), with counters and flash cleared.
        enemies[i].frameIndex = 2;
        enemies[i].row = 0;
        enemies[i].path[1] = type;
        enemies[i].path[0] = 1;
        enemies[i].path[2] = 1;
        enemies[i].path[3] = i;
        enemies[i].path[15] = 0;//move call counter
        enemies[i].posX = x;
        enemies[i].posY = y;

        enemies[i].frameDelay = 0;
        enemies[i].path[12] = 0;
        enemies[i].path[16] = 0;

        if (type == 0) {
            // Type 0 starts with 2 hit points, and other types with 1.
            enemies[i].path[13] = 2;
            enemies[i].path[4] = 2;
        } else {
            enemies[i].path[13] = 1;
            enemies[i].path[4] = 1;
        }
    }

    protected void addPickup(short type, short x, short y)
    {
        short i = (short) findFreePickupSlot();
        // When all four slots are busy, the pickup is not dropped.
        if (i < 0) {
            return;
        }

        if (type == 0) {
            unloadImage("ui/text-1-back");
        }

        String itemPath = pickupSpritePaths[type];

        // Kind 2's strip has 5 frames and the others have 4. rows is set to match.
        if (type == 2) {
            pickups[i].setImage(getImage(itemPath), (short) 1, (short) 5);
            pickups[i].rows = 5;
        } else {
            pickups[i].setImage(getImage(itemPath), (short) 1, (short) 4);
            pickups[i].rows = 4;
        }

        pickups[i].row = 0;
        pickups[i].posX = x;
        pickups[i].posY = y;
        pickups[i].path[3] = i;
        pickups[i].path[1] = type;
        pickups[i].path[0] = 1;
        pickups[i].frameDelay = 0;


    }

    /**
     * Returns the first idle slot, or -1 when the pool is full.
     */
    protected int findFreePickupSlot() {
        for (int i = 0; i < PICKUP_POOL_SIZE; i++) {
            if (pickups[i].path[0] == 0) {
                return i;
            }
        }
        return -1;
    }

    protected int findFreeEnemySlot() {
        for (int i = 0; i < 7; i++) {
            if (enemies[i].path[0] == 0) {
                return i;
            }
        }

        return -1;
    }

    protected void removeEnemy(int i) {
        // Clears both the mode and the active flag, so the slot can be reused by
        // findFreeEnemySlot.
        enemies[i].path[2] = 0;
        enemies[i].path[0] = 0;
    }

    protected void removePickup(int i) {
        pickups[i].path[0] = 0;
    }

    protected void drawHud()
    {
        // Anchor 1 right-aligns the distance at the right edge of the screen.
        drawText("" + distance, screenWidth, 0, 1);

        backGraphics.drawImage(getImage("ui/control-panel"), 64, screenHeight - 12, Graphics.TOP | Graphics.HCENTER);

        // One weapon pip per level, 9 px apart from x 10.
        for (int i = 0; i < weaponLevel; i++) {
            backGraphics.setClip(10 + 9 * i, screenHeight - 9, 7, 6);
            backGraphics.drawImage(getImage("ui/hud-items"), 10 + 9 * i, screenHeight - (9), Graphics.TOP | Graphics.HCENTER);
        }

        // The charge icon is shown while a shock charge is held outside the boss fight.
        if (electroActive && !bossActive) {
            backGraphics.setClip(52, screenHeight - (10), 9, 9);
            backGraphics.drawImage(getImage("spr/electro-item"), 52, screenHeight - (10), Graphics.TOP | Graphics.HCENTER);
        }

        backGraphics.setClip(0, 0, screenWidth, screenHeight);
        drawText("" + lives, 32, screenHeight - 10, 0);

        backGraphics.setClip(90, screenHeight - (10), 8, 10);
        // The shield-hud image is drawn 8 px further left for each remaining hit, so a different
        // part of it falls inside the fixed 8-by-10 clip at x 90.
        backGraphics.drawImage(getImage("ui/shield-hud"), 105 - ((8 * shieldHits)), screenHeight - (10), Graphics.TOP | Graphics.HCENTER);

        // One fire-rate pip per step, 9 px apart from x 100.
        for (int i = 0; i < fireRate; i++) {
            backGraphics.setClip(100 + 9 * i, screenHeight - 9, 7, 6);
            backGraphics.drawImage(getImage("ui/hud-items"), 100 + 9 * i, screenHeight - (9), Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Levels are 0..2, and finishing level 2 wins. Otherwise the message returns to
     * STATE_PLAY with resetInit true. Since that is the current state, its own flag is
     * cleared and initPlay builds the next level. Resetting tickCount stops a second advance on
     * the next frame.
     */
    protected void advanceLevel() {
        if (level >= 2) {
            gameOver(true);
            return;
        }
        level++;
        // The message box stays up for 31 frames, then play is entered again with its init flag
        // cleared.
        setMessage(" tebrikler ", "sonraki b\u00f6l\u00fcme", "ula\u015ft\u0131n\u0131z!", (short) 30, true, STATE_PLAY, true);
        // The new level is saved, so continue later resumes from it.
        saveProgress();
        tickCount = 0;
        electroTimer = 0;
    }

    protected void resetAfterDeath() {
        // Respawning keeps the level and the map. The player loses the weapon steps and one
        // fire-rate step, and shieldHits refill.
        shieldHits = 3;
        weaponLevel = 0;
        resetPlayer();

        if (fireRate > 1) {
            fireRate--;
        }

        if (lives > 1)
        {
            lives--;
        }
    }


    protected void gameOver(boolean win) {
        // Clears the saved game so the menu stops offering continue. The final distance becomes
        // the score checked by the high-score screens.
        clearSave();
        score = distance;
        if (!win)
        { setMessage("oyun bitti!", "ba\u015faramad\u0131n!", "ho\u015f\u00e7akal", (short) 25, true, STATE_HIGH_SCORES, true); }
        else
        { setMessage("oyun bitti!", "tebrikler", "ba\u015fard\u0131n!", (short) 25, true, STATE_HIGH_SCORES, true); }
    }


    protected void initLevelMap() {
        // Every level starts from the template grid, where each cell is the start layer.
        copyGrid();
        short index = 0;
        // Tile size is taken from the tileset image: width / 14 and height / 1.
        tileWidth = (short) (getImage("ts/lvl1").getWidth() / tileColumns);
        tileHeight = (short) (getImage("ts/lvl1").getHeight() / tileRows);


        // Rows 1..8 and columns -1..5 give 8 * 7 = 56 tiles. They are stored row by row, so the 7
        // tiles of a row are adjacent in tiles.
        for (short row = 1; row < 9; row++) {
            for (short col = -1; col < 6; col++)
            {
                if (tiles[index] == null) {
                    tiles[index] = new Sprite();
                }

                initTileSprite(index);

                tiles[index].posX = (short) ((col * tileWidth) + (tileWidth / 4));
                // Row r is placed at (r - 2) * tileHeight, from one tile above the screen down to
                // 6 tiles below its top.
                tiles[index].posY = (short) ((row - 2) * tileHeight);

                // Tile (row, col) takes its frame from grid2[row + 1][col + 1], which covers grid
                // rows 2..9 and columns 0..6.
                short frame = (short) tileFrame(grid2[row + 1][col + 1]);
                // With tileRows 1, the row is always 0.
                short frameRow = (short) (frame % tileRows);
                short frameCol = (short) (frame % tileColumns);
                tiles[index].row = frameRow;
                tiles[index].frameIndex = frameCol;
                tiles[index].path[1] = (short) (-1);
                index++;
            }
        }
    }

    protected void initTileSprite(short i) {
        tiles[i].setImageWithRadius(getImage("ts/lvl1"), tileRows, tileColumns, tileSize, tileSize, tileSize);
        // Tiles scroll down at scrollSpeed.
        tiles[i].velocityY = scrollSpeed;
    }

    /**
     * A layer with 0 or 1 frames draws its own layerId; with more, a weighted pick among its
     * frames decides the frame. Example: start's frames weigh 120, 2, 6, 1, 6, 1, 1 (total 137),
     * so start shows frame 0 about 120 times in 137. Only the layerId of the picked layer is used.
     */
    protected int tileFrame(Layer tile) {
        // Only the number of frames decides between the weighted pick and the layer's own id.
        short length = (short) tile.frames.size();

        if (length != 0 && length != 1) {

            short index = 0;
            short frame = 0;
            short total = 0;
            Marker marker;

            for (index = 0; index < length; index++) {
                marker = (Marker) tile.frames.elementAt(index);
                total += marker.weight;
            }

            // Same weighted walk as pickNext, run over the frames list.
            short picker = (short) randomInt(total);
            index = 0;

            while (!inRange(picker, 0, ((Marker) tile.frames.elementAt(index)).weight)) {
                picker -= ((Marker) tile.frames.elementAt(index)).weight;
                index++;
            }

            frame = (short) ((Marker) tile.frames.elementAt(index)).tile.layerId;
            return frame;
        } else {
            return tile.layerId;
        }

    }

    protected void drawMap() {
        backGraphics.setClip(0, 0, screenWidth, screenHeight);
        // Clears the screen to black before the tiles are drawn.
        backGraphics.setColor(0);
        backGraphics.fillRect(0, 0, screenWidth, screenHeight);

        int copies = 0;
        short y = 0;

        for (short i = 0; i < tiles.length; i++) {
            tiles[i].moveBy((short) (0), scrollSpeed);
            tiles[i].draw();

            // a tile that scrolled off the bottom is recycled at the top with a new row
            if (tiles[i].posY >= (VISIBLE_ROWS + 2) * tileHeight) {
                // advanceGrid runs at most once per frame, however many tiles are recycled in that
                // frame.
                if (copies == 0) {
                    advanceGrid();
                    copies = 1;
                }

                // y counts the tiles recycled in this frame, so the 7 tiles of one row take
                // columns 0..6 of grid2 row 2.
                short frame = (short) tileFrame(grid2[VISIBLE_ROWS - 3][y]);
                // With tileRows 1 the row is always 0, and the column wraps at 14. For example,
                // layer 12 gives column 12, and a frame id of 15 would give column 1.
                short frameRow = (short) (frame % tileRows);
                short frameCol = (short) (frame % tileColumns);

                initTileSprite(i);
                tiles[i].row = frameRow;
                tiles[i].frameIndex = frameCol;
                tiles[i].image = getImage("ts/lvl1");
                // The recycled tile is put back one tile above the top of the screen.
                tiles[i].posY = (short) (-1 * (tileHeight));

                y++;
            }
        }

    }


    protected void shiftRows() {
        // gridShift is limited to GRID_ROWS - 1 so that r + 1 stays inside the grid.
        if (gridShift > GRID_ROWS - 1) {
            gridShift = GRID_ROWS - 1;
        }
        for (int r = (gridShift - 1); r >= 0; r--) {
            for (int c = 0; c < GRID_COLS; c++) {
                grid2[r + 1][c] = grid2[r][c];
            }
        }
        // Row 0 is cleared for advanceGrid to fill.
        for (int c = 0; c < GRID_COLS; c++) {
            grid2[0][c] = null;
        }
    }

    protected int randomInt(int range) {
        // The result is the remainder of nextRandom() divided by range.
        return nextRandom() % range;
    }

    protected boolean randomInRange(int chance, int jump) {
        boolean result = false;
        int draw = randomInt(100);

        // True when the 0..99 draw lies in [chance, jump). For example, (10, 30) succeeds for
        // draws 10..29.
        if (inRange(draw, chance, jump)) {
            result = true;
        }
        return result;
    }

    /**
     * True when value lies in the half-open range [min, max).
     */
    protected boolean inRange(int value, int min, int max) {
        boolean result = true;

        if ((value >= min) && (value < max)) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    protected void copyGrid() {
        for (int i = 0; i < GRID_ROWS; ++i) {
            for (int j = 0; j < GRID_COLS; ++j) {
                // Copies references only, so grid and grid2 share the same Layer objects.
                grid2[i][j] = grid[i][j];
            }
        }
    }
}
