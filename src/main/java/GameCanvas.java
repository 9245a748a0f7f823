import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {

    // ── fields ───────────────────────────────────────────────────────────────
    static byte[]  spriteData;
    static byte[]  gridSize;
    static byte[]  byteBufferB;
    static int     frameCounter  = 0;
    public static boolean paused;
    public static boolean hintsOn;
    static boolean soundEnabled = true;
    static boolean paused2;
    static ByteArrayInputStream[] soundStreams = new ByteArrayInputStream[11];
    static int currentSoundIndex = -1;
    static Player musicPlayer;
    public static long clock      = 0;
    static int  lastKey;
    static boolean keyPending;
    static boolean loadingDone;
    static int  fontIndex;
    public static boolean loadingMainFont;
    public static TextRenderer currentSprite;
    public static TextRenderer titleFont;
    static Image cardImage2;
    static Image background;
    static Image backgroundImage;
    static Image avatarImage;
    static Image frameImage;
    static Image iconImage;
    static Image cardImage;
    static int storeItem;
    /**
     * Drives the state machine in run(), show/hideNotify and playSound logic: 3 is the timed play
     * state, 6 ends the loop, and 60, 53, 58, 59 and 62 are checked as special states.
     */
    private static int animationDelay = 10;
    private static long frameCount2;
    private static int menuSelection;

    public static Random random = new Random();
    public static long pausedDuration    = 0;
    public static int currentPlayer;
    public static long pauseStartTime    = 0;
    /**
     * Milliseconds, so 60000 is one minute of match time. run() counts it down only in state 3 of
     * game mode 2.
     */
    public static long matchTimeLeft     = 60000;
    public static int menuPage;
    public static Graphics graphics;
    static DirectGraphics directGraphics;
    static boolean dialogOpen;
    static int cursor;
    static int dialogNext;
    static boolean dialogPaused;
    static short[] pixelBuffer = new short[320];
    static int animFrame;
    static int panelHeight;
    static int panelWidth;
    static int returnKey;
    static short[] inputBuffer = new short[]{ 176, 177, 178, 179, 180, 181, 96, 241, -1, -1 };
    static short[] handMenu = new short[]{ 182, 39, 183, 178, 241, 242, -1 };
    static final short[]      finalMenuKeys    = new short[]{ 95, 99, 100, 97, 96, 101, -1, 241, 242, -1 };
    static short[] keyMapRight  = new short[]{ 182, 39, 178, 241, 242, -1 };
    static short[] buttonBuffer = new short[]{ 206, 207, 0, 241, 242, 0 };
    static int chunkCount;
    static int[] chunkOffsets;
    static byte[][] chunks;
    static boolean useAltLanguage = true;
    private static byte[][] cachedRows = new byte[4][];
    static short[][] cachedShorts = new short[4][];
    public static PlayerSeat currentProfile;
    public static int difficulty;
    public static int gameState;
    public static int gameMode2;
    public static int gameMode;
    public static int mode;
    static String statusText;
    static int difficulty3;
    static int roundStage;
    static int phase;
    static boolean[] buttonStates = new boolean[5];
    static int[] winThresholds = new int[3];
    static boolean blinkStatus;
    static int menuCursor;
    static boolean roundOver;
    static boolean autoRepeat;
    static boolean ended;
    static boolean actionDone;
    static boolean hintShown;
    static boolean dealing;
    static boolean showingResult;
    static boolean leftChoice;
    static boolean gameOver2;
    static boolean needsRepaint;
    static long messageStamp;
    static int messageTimer;
    static String potText;
    static boolean gameOver;
    static boolean betting;
    static boolean clearedLevel;
    static int columns;
    static int activePlayer2;
    static int distance;
    static int actionCount;
    static int moveCount;
    static int cursorPos;
    static int actionType;
    static int drawSongGrid;
    static int cursorIndex;
    static long holdStart;
    static String lastStatus;
    static String savedMessage;
    static int counter;
    static TextRenderer iconSprite;
    static TextRenderer chipSprite;
    static TextRenderer timerDisplay;
    static TextRenderer arrowSprite;
    static TextRenderer scoreText;
    static TextRenderer bottomBar;
    static TextRenderer[] slotTexts = new TextRenderer[5];
    static int drawStatsPage;
    static TextRenderer[] buttons      = new TextRenderer[7];
    static int[] unitOrder   = new int[4];
    static int secondsPassed;
    static short[] aiThreshold = new short[4];
    static boolean[] aiReady = new boolean[4];
    static int riskLevel;
    static int selectedUnit;
    static boolean roundFlag;
    static boolean showMenu;
    static long lastActionTime;
    static long lastInputTime;
    static String customText;
    static boolean canAct;
    static long dragStartTime;
    static int blinkPalette;
    static int challenger;
    static long lastStamp;
    static int optionIndex;
    static int animStep;
    static int timer;
    static int[] levelScores = new int[4];
    static int buttonIndex;
    static boolean needsRedraw;
    static int pulseX;
    static int hoverIndex;
    static boolean animating;
    static int aiTurn;
    static String emptyString = new String();
    static int resultStep;
    static boolean drawnOnce;
    public static int menuOffsetX = 0;
    public static short flushSuit;
    public static int coinCount = 0;
    public static int highestRank = 0;
    public static int pairRank;
    public static short combinedMask = 0;
    static String currentMessage;
    static boolean messageWaitsKey;
    static boolean messageCentered;
    static int yChange;
    static int maxLength;
    static int xChange;
    static int maxTime;
    static TextRenderer messageBox;
    static int scrollOffset;
    static int messageTextLeft;
    static boolean forceEnd;
    static PokerHand[] pokerHands;
    static int[] face = new int[5];
    static short[] suit = new short[5];
    static byte currentSeat;
    static byte bettingSeat;
    static byte defaultPlayer;
    static int hitCount;
    static int[] playerNumbers = new int[5];
    static int pot;
    static int actionValue;
    static int actionBonus;
    static int[] foldTable = new int[5];
    static boolean splitPot;
    static byte activePlayer;
    static int maxBet;
    static int ante;
    static PlayerSeat[] players;
    static short[] cardSlots = new short[4];
    static String[] labelTexts    = new String[13];

    // ── key queue ────────────────────────────────────────────────────────────
    static int[] keyQueue = new int[8];
    static int keyQueueTail;
    static int keyQueueHead;
    static int heldKeys;
    static int keyMask;

    static final byte[] revealRound = { 2, 2, 2, 3, 4 };
    static final int[] roundTitles = {0, 61, 62, 63};
    static final byte[][] comboTable            = new byte[][]{{12,12},{11,11},{10,10},{9,9},{6,6},{0,0},{12,11},{11,12},{11,7},{9,3},{5,0},{0,5}};
    static final int[] comboMessages = { 64, 66, 68, 69, 71, 73, 65, 65, 67, 70, 72, 72 };
    static final byte[] pointTable = { 3, 5, 4, 3, 4, 4, 4 };

    static final int[][] tacticTable = {
        {1, 2, 3, -1, -1},
        {7, 8, 9, 10, 11},
        {24, 25, 26, 27, -1},
        {4, 5, 6, -1, -1},
        {12, 13, 14, 15, -1},
        {20, 21, 22, 23, -1},
        {16, 17, 18, 18, -1}
    };
    static final int[] itemTextIds = { 2, 1, 5, 3, 6, 4, 7 };
    static final int[] levelTitleIds = { 81, 82, 83, 84, 85, 86, 87 };
    static final int[] levelNameIds = { 88, 89, 90, 91, 92, 93, 94 };
    static final byte[] stepTable = { 6, 4, 2, 0, 1, 3, 4 };
    static final byte[] speedTable = { 0, 6, 3 };
    static final int[] bonusTable = { 1, 2, 4, 5 };
    static final byte[][] kickTable = { {0, 1, 5, 3}, {3, 1, 5, 0}, {3, 5, 1, 0}, {6, 1, 5, 3}, {0, 1, 5, 6}, {6, 5, 4, 0},
            {3, 4, 5, 6} };
    static final byte[] levelMap = { 0, 3, 6, 1, 4, 5, 2 };
    static final short[] betLimits = { 50, 100, 250, 500, 1000, 2500, 5000 };
    static final int[] resultTextIds = { 57, 58, 59 };
    // String ids of the statistics rows, one row set per option
    static final int[][] statLabelIds = { {104, 105, 107, 106, 108, 109, 110}, {111, 112, 113, 114, 115, 116, 117} };
    static final int[] rowColors = { 9868950, 4605510 };
    static final short[][] payTable = { {1, 2}, {2, 4}, {5, 10}, {10, 20}, {25, 50}, {50, 100}, {100, 200} };
    static final byte[] chipDivisors = { 4, 2, 1 };
    static final int[]  bidTable = { 0, 0, 47500, 0, 10000, 0, 2500 };
    static final int[] cardTable = { 168, 167, 166, 163, 162, 161, 159, 158, 157 };
    static final byte[] cardOrder = { 0, 1, 2, 3, 4 };

    static final int[] boxColors  = { 0x216ECC, 0x6B1A9B, 0x5D4A9B }; // fill
    static final int[] boxBorders = { 0x55CC5A, 0xDE57DA, 0xC57E63 }; // border

    static final short[] markerX    = { 49, 53, 57, 61, 65 };

    static final short[] barOffsetsX  = { 16, 32, 93, 130, 51};
    static final int[] barOffsetsY  = { 65, 51, 51, 66, 94};

    // Screen positions derived from the per-seat base offsets
    static final int[] chipLabelX            = { barOffsetsX[0] - 12, barOffsetsX[1] - 14, barOffsetsX[2] +  4, barOffsetsX[3] - 28};
    static final int[] chipLabelY            = { barOffsetsY[0]  +  5, barOffsetsY[1]  -  1, barOffsetsY[2] - 1, barOffsetsY[3] - 3};
    static final int[] buttonX        = { barOffsetsX[0]+29, barOffsetsX[1]+35, barOffsetsX[2]-10, barOffsetsX[3]-19};
    static final int[] buttonY        = { barOffsetsY[0]  - 2, barOffsetsY[1] -  5, barOffsetsY[2] - 5, barOffsetsY[3]- 9};
    static final int[]  chipIconX           = { barOffsetsX[0] + 20, barOffsetsX[1] + 14, barOffsetsX[2] - 15, barOffsetsX[3] - 35};
    static final int[]  chipIconY           = { barOffsetsY[0] + 25, barOffsetsY[1] + 28, barOffsetsY[2] + 30, barOffsetsY[3] + 25};
    static final int[]  betLabelX           = {  barOffsetsX[0] +21+8,  barOffsetsX[1] +13 -7,   barOffsetsX[2] +12 - 31,   barOffsetsX[3] -4 - 16 -18,  barOffsetsX[4]};
    static final int[]  betLabelY           = { barOffsetsY[0]  +21+ 1,  barOffsetsY[1]  +35  - 6, barOffsetsY[2] + 35 - 6, barOffsetsY[3] +23, barOffsetsY[4]};
    static final int[]  cardImageX           = { barOffsetsX[0] +11,  barOffsetsX[1] + 14, barOffsetsX[2] + 5,  barOffsetsX[3] - 12,  barOffsetsX[4]+7};
    static final int[]  cardImageY           = {barOffsetsY[0] +21,  barOffsetsY[1] + 29, barOffsetsY[2] +30,  barOffsetsY[3] +21, barOffsetsY[4] - 5};
    static final int[]  cardX         = { barOffsetsX[0]-8, barOffsetsX[1], barOffsetsX[2] - 26, barOffsetsX[3] - 37};
    static final int[]  cardY         = { barOffsetsY[0] + 13, barOffsetsY[1] + 4, barOffsetsY[2] + 4, barOffsetsY[3] + 11};
    /**
     * Inner card and bar positions are a further fixed offset from cardX/cardY, so moving a seat's
     * bar base moves all of its parts together.
     */
    static final int[]  rankX         = { cardX[0] + 7, cardX[1] + 7, cardX[2] + 7, cardX[3] + 7};
    static final int[]  rankY         = { cardY[0]  +  3, cardY[1]  +  3, cardY[2]  +  3, cardY[3]  +  3 };
    static final int[] suitX = { cardX[0] + 7, cardX[1] + 7, cardX[2] + 7, cardX[3] + 7};
    static final int[] suitY = { cardY[0] + 12, cardY[1] + 12, cardY[2] + 12, cardY[3] + 12};

    static final int[] labelX        = {  3,  30, 65, 87};
    static final int[] labelY        = {  94, 74, 74, 94};

    static final int[] unitX        = {  2,  30, 63, 90};
    static final int[] unitY        = {  70, 52, 52, 70};

    static final int[][]layoutGrid ={
        {2, 8, 8, 128},
        {64,  8,  16, 128},
        {128,  1,  1,  2},
        {2,  256, 2,  256}
    };
    static final int[] heightOffsets  = {9, 22, 34};
    /**
     * These resolve to 14, 25 and 36.
     */
    static final int menuItem0Y = heightOffsets[0] + 5;
    static final int menuItem1Y = heightOffsets[1] + 3;
    static final int menuItem2Y = heightOffsets[2] + 2;

    static boolean cheatEnabled  = false;
    static int pendingCount;

    static {
        for (int i = 0; i < 320; i++) {
            pixelBuffer[i] = -24576;
        }
        int[] tacticTitleIds = { 74, 75, 76, 77, 78, 79, 80 };
    }

    static final void loadSounds() {
        loadResourceFile("/sounds");
        for (int i = 0; i < 11; i++) {
            try {
                // A failed read leaves that slot null and loading continues with the next sound.
                soundStreams[i] = new ByteArrayInputStream(getChunk(i));
            } catch (Exception e) {
                e.toString();
            }
        }
        flushCache();
    }

    static final void loadMusic() {
        loadResourceFile("/sounds");
        try {
            soundStreams[1] = new ByteArrayInputStream(getChunk(1));
            // Creating the player here means musicPlayer exists before the first playSound tries
            // to stop it.
            musicPlayer = Manager.createPlayer(soundStreams[1], "audio/midi");
        } catch (Exception e) {
            e.toString();
        }
        flushCache();
    }

    static final void stopSound() {
        if (currentSoundIndex == -1) {
            return;
        }
        // Sound 4 is never stopped here, and -1 means nothing has been played yet.
        if (currentSoundIndex == 4) {
            return;
        }
        // Slots whose resource failed to load stay null and are never played or stopped.
        if (soundStreams[currentSoundIndex] != null) {
            try {
                musicPlayer.stop();
                musicPlayer.deallocate();
                return;
            } catch (MediaException e) {
                return;
            }
        }
    }

    // Sounds stay silent for 3 seconds after clock was set.
    static final void playSound(int sound) {
        if (!soundEnabled) {
            return;
        }
        // Any sound requested within 3000 ms of clock is dropped, not queued.
        if (System.currentTimeMillis() - clock < 3000L) {
            return;
        }
        System.out.println("playSound " + sound);
        // Only indices below 11 stop the current player and become currentSoundIndex, and
        // soundStreams holds exactly 11 slots.
        if (sound < 11) {
            if (currentSoundIndex >= 0 && currentSoundIndex < 11) {
                try {
                    // Player state 400 is STARTED, so a request for the sound already playing
                    // returns without restarting it. getState throws if musicPlayer was never
                    // created, which the catch below turns into an alert.
                    if (soundStreams[currentSoundIndex] != null && musicPlayer.getState() == 400 && currentSoundIndex == sound) {
                        return;
                    }
                } catch (Exception e) {
                    Alert alert = new Alert("getState", "failed on getState", null, null);
                    Display.getDisplay(CMIDlet.instance).setCurrent(alert);
                    new StringBuffer().append("*3").append(e.toString()).toString();
                }
                try {
                    musicPlayer.stop();
                    musicPlayer.deallocate();
                } catch (Exception e) {
                    Alert alert = new Alert("stop", "failed on stop", null, null);
                    Display.getDisplay(CMIDlet.instance).setCurrent(alert);
                    new StringBuffer().append("*2").append(e.toString()).toString();
                }
            }
            currentSoundIndex = sound;
        }
        if (soundStreams[sound] != null) {
            try {
                // The stream is rewound because an earlier Player has already read it to the end.
                // Every call creates a fresh Player on the same stream.
                soundStreams[sound].reset();
                musicPlayer = Manager.createPlayer(soundStreams[sound], "audio/midi");
                musicPlayer.start();
                return;
            } catch (Exception e) {
                Alert alert = new Alert("play", "failed on play", null, null);
                Display.getDisplay(CMIDlet.instance).setCurrent(alert);
                System.out.println(e);
                return;
            }
        }
    }

    protected final void showNotify() {
        dialogOpen = true;
        needsRedraw = true;
        drawnOnce = true;
        paused = false;
        // pauseStartTime is set in hideNotify, so this adds the time the canvas was hidden to
        // pausedDuration.
        pausedDuration += System.currentTimeMillis() - pauseStartTime;
        // Being shown or hidden during the timed state 3 of game mode 2 moves straight to state 60
        // rather than resuming the countdown.
        if (animationDelay == 3 && gameMode2 == 2) {
            animationDelay = 60;
            // The index works out to length - 1, the highlighted row of finalMenuKeys.
            finalMenuKeys[finalMenuKeys.length - 4 + 3] = 0;
            return;
        }
        if (animationDelay == 53 || animationDelay == 58 || animationDelay == 62 || animationDelay == 59) {
            buttonBuffer[5] = 1;
        }
    }

    protected final void hideNotify() {
        pauseStartTime = System.currentTimeMillis();
        if (animationDelay == 3 && gameMode2 == 2) {
            animationDelay = 60;
            finalMenuKeys[finalMenuKeys.length - 4 + 3] = 0;
        }
        paused = true;
    }

    final void showCanvas() {
        Display.getDisplay(CMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    // =========================================================================
    // MAIN GAME LOOP  (run)
    // =========================================================================
    public final void run() {
        // Each pass draws one frame and then busy-yields until 83 ms have passed since the frame
        // started, giving about 12 frames per second. The loop runs until animationDelay becomes
        // 6, which ends the MIDlet.
        Thread.yield();
        frameCount2 = 0;
        while (animationDelay != 6) {
            long frameStart = System.currentTimeMillis();
            frameCount2++;
            repaint(); serviceRepaints();
            while (System.currentTimeMillis() - frameStart < 83) Thread.yield();
            // In game mode 2 the match time runs down while in state 3
            if (animationDelay == 3 && gameMode2 == 2) {
                // The whole frame time, including the repaint, is subtracted, so the one-minute
                // budget in matchTimeLeft tracks wall-clock time, not frame count.
                matchTimeLeft -= System.currentTimeMillis() - frameStart;
                System.out.println(matchTimeLeft);
                if (matchTimeLeft <= 0) {
                    // On timeout the state moves to 62, which is one of the states for which
                    // showNotify also sets buttonBuffer[5].
                    buttonBuffer[2] = 193;
                    buttonBuffer[5] = 1;
                    animationDelay  = 62;
                }
            }
        }
        CMIDlet.instance.destroyApp(true);
    }

    // Replaces each two-character "%" token with the next argument; "\%" gives a literal "%".
    public static final String formatMessage(String message, String arg1, String arg2,
                                             String arg3, String arg4, String arg5) {
        String placeholder = "%";
        String prefix = "";
        String[] values = new String[]{ arg1, arg2, arg3, arg4, arg5 };
        int valueCounter = 0;
        int index;
        while ((index = message.indexOf(placeholder)) >= 0) {
            // A "%" preceded by a backslash is emitted as a literal "%" with the backslash
            // dropped, and only the "%" is skipped, so the character after it stays in the text.
            if (index == 0 || message.charAt(index - 1) != '\\') {
                // The argument index advances only on a non-null value, so after the first null
                // every later token also becomes a single space. More than five non-null tokens
                // runs past the end of values.
                if (values[valueCounter] != null) {
                    prefix = prefix + message.substring(0, index) + values[valueCounter++];
                } else {
                    prefix = prefix + message.substring(0, index) + " ";
                }
                // Skipping two characters means a "%" must never be the last character of the
                // message, or substring runs past the end.
                message = message.substring(index + 2, message.length());
            } else {
                prefix  = prefix + message.substring(0, index - 1) + placeholder;
                message = message.substring(index + 1, message.length());
            }
        }
        return prefix + message;
    }

    static final void drawRowsView() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        titleFont.palette = 0;
        titleFont.drawString(getString(0, 100), 64, 2, 1);
        graphics.setColor(16777215);
        // gridSize[0] and gridSize[1] hold the column and row counts, so cell data starts at index
        // 2. Rows are 9 px tall from y = 20, and columns are 14 px wide from x = 57.
        for (int y = 0; y < gridSize[1]; y++) {
            graphics.drawLine(1, 20 + y * 9, 126, 20 + y * 9);
            currentSprite.drawString(getString(0, 146 + y), 0, 20 + y * 9 + 0 + 1, 4);
            graphics.fillRect(57, 20 + y * 9 + 1, 70, 8);
            for (int x = 0; x < gridSize[0]; x++) {
                // spriteData uses its own first byte as the row width. Example: width 5, row 2,
                // column 3 reads index 5*2+3+2 = 15 and fills from x = 57+42 = 99.
                if (spriteData[spriteData[0] * y + x + 2] == 1) {
                    graphics.setColor(8487297);
                    graphics.fillRect(57 + x * 14, 20 + y * 9 + 1, 14, 8);
                    graphics.setColor(16777215);
                }
                scoreText.drawFrameTransformed(gridSize[gridSize[0] * y + x + 2], 57 + x * 14 + 7 + 3, 20 + y * 9 + 1, 0, 0, 0);
                // Cells whose value is 0 or 1 draw their second icon in font style 1, and all
                // other values use style 0.
                bottomBar.palette = (gridSize[gridSize[0] * y + x + 2] != 0 && gridSize[gridSize[0] * y + x + 2] != 1) ? 0 : 1;
                bottomBar.drawFrameTransformed(byteBufferB[gridSize[0] * y + x + 2], 57 + x * 14 + 3, 20 + y * 9 + 1, 0, 0, 0);
            }
        }
        // This closes the bottom edge of the last row, since each row draws only its top line.
        graphics.drawLine(1, 20 + gridSize[1] * 9, 127, 20 + gridSize[1] * 9);
    }

    static final void drawSlots() {
        drawDialog(getString(0, 99));
        int y = 31;
        currentSprite.palette = 0;
        String line = formatMessage(getString(0, 102), players[currentPlayer].displayName + "", "", "", "", "");
        currentSprite.drawString(line, 64, y, 1);
        y += 8;
        line = formatMessage(getString(0, 103), players[currentPlayer].winCount + "", players[currentPlayer].loseCount + "", "", "", "");
        currentSprite.drawString(line, 64, y, 1);
        y += 8;
        for (int i = 0; i < 7; i++) {
            // Rows with id -1 are skipped without advancing y. The stripe color follows the table
            // index i, not the drawn row count.
            if (statLabelIds[optionIndex][i] != -1) {
                drawPanel(5, y - 1, 118, 9, rowColors[i & 1], -1);
                currentSprite.drawString(getString(0, statLabelIds[optionIndex][i]), 10, y, 4);
                int v = 0;
                switch (statLabelIds[optionIndex][i]) {
                    case 104: line = currentProfile.totalGames + "";                                  break;
                    // Each percentage is guarded against a zero denominator and truncated by
                    // integer division. Example: 7 wins in 20 games gives 700/20 = 35, shown as
                    // "%35".
                    case 105: if (currentProfile.totalGames != 0) v = currentProfile.wins * 100 / currentProfile.totalGames; line = "%" + v; break;
                    case 106: if (currentProfile.handsPlayed != 0) v = currentProfile.handsWon * 100 / currentProfile.handsPlayed; line = "%" + v; break;
                    case 107: if (currentProfile.winCount != 0) v = players[currentPlayer].winCount * 100 / (players[currentPlayer].winCount + players[currentPlayer].loseCount); line = "%" + v; break;
                    case 108: if (currentProfile.totalHands != 0) v = currentProfile.countA * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 109: if (currentProfile.totalHands != 0) v = currentProfile.countB * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 110: if (currentProfile.totalHands != 0) v = currentProfile.countC * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 111: if (currentProfile.totalHands != 0) v = currentProfile.draws * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 112: if (currentProfile.totalHands != 0) v = currentProfile.losses * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 113: if (currentProfile.totalHands != 0) v = currentProfile.totalShowdowns * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 114: if (currentProfile.totalShowdowns != 0) v = currentProfile.showdownCounts[1] * 100 / currentProfile.totalShowdowns; line = "%" + v; break;
                    case 115: if (currentProfile.totalShowdowns != 0) v = currentProfile.showdownCounts[2] * 100 / currentProfile.totalShowdowns; line = "%" + v; break;
                    case 116: if (currentProfile.totalShowdowns != 0) v = currentProfile.showdownCounts[3] * 100 / currentProfile.totalShowdowns; line = "%" + v; break;
                    case 117: if (currentProfile.totalShowdowns != 0) v = currentProfile.showdownCounts[4] * 100 / currentProfile.totalShowdowns; line = "%" + v; break;
                    default: break;
                }
                // For an id the switch does not handle, line still holds the previous row's value.
                currentSprite.drawString(line, 118, y, 8);
                y += 9;
            }
        }
    }


    // Fills a translucent panel in 32x10 pixel tiles and frames it
    static final void drawTileRow(int boxX, int boxY, int boxWidth, int boxHeight) {
        for (int i1 = 0; i1 < 4; i1++) {
            int tileY;
            for (tileY = boxY; tileY <= boxY + boxHeight - 20; tileY += 10) {
                directGraphics.drawPixels(pixelBuffer, true, 0, 32, boxX + 32 * i1, tileY, 32, 10, 0, 4444);
            }

            directGraphics.drawPixels(pixelBuffer, true, 0, 32, boxX + 32 * i1, tileY, 32, (boxY + boxHeight) - tileY, 0, 4444);
        }

        // The frame starts one pixel left of boxX and is boxWidth + 2 wide, so it sits just outside the fill
        // horizontally.
        drawPanel(boxX - 1, boxY, boxWidth + 2, boxHeight, -1, 0xffffff);
    }

    static final void loadScreen(int loadStep) {
        switch (loadStep) {
            case 0:
                // The menu background is dropped and collected before the table images are
                // decoded, so both are never held at once. State 11 reloads it when returning to
                // the menu.
                background = null;
                System.gc();
                loadResourceFile("/init");
                backgroundImage = Image.createImage(getChunk(4), 0, chunks[4].length);
                avatarImage = Image.createImage(getChunk(5), 0, chunks[5].length);
                frameImage = Image.createImage(getChunk(6), 0, chunks[6].length);
                iconImage = Image.createImage(getChunk(7), 0, chunks[7].length);
                cardImage = Image.createImage(getChunk(8), 0, chunks[8].length);
                flushCache();
                break;

            case 1:
                loadResourceFile("/game");
                iconSprite = new TextRenderer();
                iconSprite.load(getChunk(0), 0, true);
                timerDisplay = new TextRenderer();
                timerDisplay.load(getChunk(1), 0, true);
                chipSprite = new TextRenderer();
                chipSprite.load(getChunk(2), 0, true);
                arrowSprite = new TextRenderer();
                arrowSprite.load(getChunk(3), 0, true);
                scoreText = new TextRenderer();
                scoreText.load(getChunk(4), 0, true);
                bottomBar = new TextRenderer();
                bottomBar.load(getChunk(5), 0, true);
                bottomBar.configure(1);
                slotTexts[4] = new TextRenderer();
                slotTexts[4].load(getChunk(6), 0, false);
                flushCache();
                break;

            default:
                break;
        }
    }

    public final void paint(Graphics graphics2) {
        graphics = graphics2;
        TextRenderer.graphics = graphics2;
        directGraphics = DirectUtils.getDirectGraphics(graphics2);
        switch (animationDelay) {
            case 1:
                // The screen is 128 x 128. Anchor 3 centres images on 64, 64.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 128);
                graphics.drawImage(cardImage2, 64, 64, 3);
                if (System.currentTimeMillis() - pausedDuration > 3000L) {
                    cardImage2 = null;
                    animationDelay = 8;
                    soundEnabled = true;
                }
                break;

            case 11:
                playSound(1);
                // The last slot of each menu array is cleared on entry to the screen that uses it.
                inputBuffer[inputBuffer.length - 1] = 0;
                clearKeys();
                releaseImages(true);
                titleFont.palette = 2;
                // background is null after a game, because loadScreen(0) cleared it.
                if (background == null) {
                    loadResourceFile("/init");
                    byte[] abyte0;
                    background = Image.createImage(abyte0 = getChunk(3), 0, abyte0.length);
                    flushCache();
                }
                animationDelay = 2;
                // falls through to the main menu

            case 2:
                graphics.drawImage(background, 64, 64, 3);
                drawMenu(inputBuffer, -1, 23);
                int currentSelection = pollMenuSelection(inputBuffer);
                switch (currentSelection) {
                    case 176:
                        difficulty = 1;
                        // 500 matches the amount restored by state 101, which is shown when money
                        // is below it.
                        if (currentProfile.money < 500) {
                            // Slots 2 and 5 of buttonBuffer are set before every state that shows
                            // buttonBuffer as a menu.
                            buttonBuffer[2] = 125;
                            buttonBuffer[5] = 0;
                            animationDelay = 101;
                        } else {
                            animationDelay = 15;
                            pausedDuration = System.currentTimeMillis();
                            animFrame = 0;
                        }
                        break;
                    case 177:
                        // At stake level 7 there is no higher table, so the player is offered a
                        // restart from level 0 (state 54) instead.
                        if (currentProfile.level < 7) {
                            difficulty = 2;
                            // cheatEnabled skips the money check for the next stake level.
                            if (cheatEnabled || currentProfile.money >= betLimits[currentProfile.level]) {
                                animationDelay = 15;
                                pausedDuration = System.currentTimeMillis();
                                animFrame = 0;
                            } else {
                                buttonBuffer[2] = 125;
                                buttonBuffer[5] = 0;
                                animationDelay = 101;
                            }
                        } else {
                            buttonBuffer[2] = 190;
                            buttonBuffer[5] = 0;
                            animationDelay = 54;
                        }
                        break;
                    case 178:
                        animationDelay = 50;
                        handMenu[handMenu.length - 1] = 0;
                        break;
                    case 179:
                        cursor = 0;
                        animationDelay = 55;
                        dialogOpen = true;
                        dialogNext = 2;
                        loadResourceFile("/2");
                        loadStringTable(2, 0);
                        flushCache();
                        dialogOpen = true;
                        break;
                    case 180:
                        animationDelay = 52;
                        menuPage = 0;
                        loadResourceFile("/1");
                        loadStringTable(1, 0);
                        flushCache();
                        break;
                    case 181:
                        buttonBuffer[2] = 193;
                        buttonBuffer[5] = 1;
                        animationDelay = 53;
                        break;
                    default:
                        break;
                }
                break;

            case 3:
                keyMask = popKey();
                update();
                drawCurrentScreen();
                break;

            case 8: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 128);
                currentSprite.palette = 0;
                currentSprite.drawText(getString(0, 209), 64, 54, 17);
                currentSprite.palette = !soundEnabled ? 0 : 4;
                currentSprite.drawString(getString(0, 206), 43, 94, 1);
                currentSprite.palette = soundEnabled ? 0 : 4;
                currentSprite.drawString(getString(0, 207), 86, 94, 1);
                int selectedX = 43;
                if (!soundEnabled) {
                    selectedX = 86;
                }
                currentSprite.palette = 4;
                currentSprite.drawString(">", selectedX - 10, 94, 1);
                currentSprite.drawString("<", selectedX + 11, 94, 1);
                drawPromptLines(241, -1);
                int pressedKey;
                // 0x3050 toggles between the two choices and 0xc020 confirms. returnKey = 1 starts
                // the title panel sliding in.
                if (((pressedKey = popKey()) & 0x3050) != 0) {
                    soundEnabled = !soundEnabled;
                }
                if ((pressedKey & 0xc020) != 0) {
                    animationDelay = 14;
                    playSound(1);
                    animFrame = 0;
                    returnKey = 1;
                }
                break;
            }

            case 10: {
                if (cardImage2 == null) {
                    // First pass: load /init and show its splash image, then return so it is on
                    // screen before the slow loading below. The second pass starts once cardImage2
                    // is set.
                    loadMusic();
                    loadResourceFile("/init");
                    byte[] abyte0;
                    cardImage2 = Image.createImage(abyte0 = getChunk(2), 0, abyte0.length);
                    graphics2.setClip(0, 0, 128, 128);
                    graphics2.setColor(0);
                    graphics2.fillRect(0, 0, 128, 128);
                    graphics2.drawImage(cardImage2, 64, 64, 3);
                    break;
                }
                // The fonts and background come from /init, which is still loaded from the first
                // pass. They must be read before /0 is loaded, because that load replaces the
                // chunk arrays.
                currentSprite = new TextRenderer();
                // loadingMainFont is set only while the main font loads.
                loadingMainFont = true;
                currentSprite.load(getChunk(0), 0, true);
                loadingMainFont = false;
                titleFont = new TextRenderer();
                titleFont.load(getChunk(1), 0, false);
                byte[] abyte1;
                background = Image.createImage(abyte1 = getChunk(3), 0, abyte1.length);
                flushCache();
                loadResourceFile("/0");
                loadStringTable(0, 0);
                PlayerSeat.chunk12Table = bytesToInts(getChunk(12));
                PlayerSeat.chunk13Table = bytesToInts(getChunk(13));
                PlayerSeat.chunk9Table = bytesToInts(getChunk(9));
                PlayerSeat.chunk8Table = bytesToInts(getChunk(8));
                PlayerSeat.chunk10Table = bytesToInts(getChunk(10));
                PlayerSeat.chunk6Table = bytesToInts(getChunk(6));
                PlayerSeat.chunk7Table = bytesToInts(getChunk(7));
                PlayerSeat.chunk4Table = bytesToInts(getChunk(4));
                PlayerSeat.chunk5Table = bytesToInts(getChunk(5));
                PlayerSeat.chunk11Table = bytesToInts(getChunk(11));
                PlayerSeat.chunk17Table = bytesToInts(getChunk(17));
                PlayerSeat.chunk2Table = bytesToInts(getChunk(2));
                PlayerSeat.chunk3Table = bytesToInts(getChunk(3));
                PlayerSeat.chunk15Table = bytesToInts(getChunk(15));
                PlayerSeat.chunk16Table = bytesToInts(getChunk(16));
                PlayerSeat.chunk14Table = bytesToInts(getChunk(14));
                PlayerSeat.chunk1Table = bytesToInts(getChunk(1));
                spriteData = getChunk(18);
                gridSize = getChunk(19);
                byteBufferB = getChunk(20);
                flushCache();
                loadResourceFile("/pip");
                // The last chunk of /pip is always null (see loadResourceFile), so only chunkCount
                // - 1 renderers are built.
                for (int k = 0; k < chunkCount - 1; k++) {
                    buttons[k] = new TextRenderer();
                    buttons[k].load(chunks[k], 0, false);
                }
                flushCache();
                loadSounds();
                pausedDuration = System.currentTimeMillis();
                currentProfile = new PlayerSeat(getString(0, 222), 0, false);
                loadSettings();
                // The splash stays up for 3000 ms after pausedDuration, and then state 8 asks
                // about sound.
                animationDelay = 1;
                break;
            }

            case 12:
                initGame();
                reset2();
                pot = 0;
                hitCount = 0;
                gameMode = 1;
                mode = 1;
                gameMode2 = 1;
                gameState = 1;
                difficulty3 = 1;
                roundStage = 1;
                phase = 1;
                actionType = 0;
                columns = 0;
                paused = false;
                blinkStatus = false;
                animationDelay = 3;
                needsRedraw = true;
                break;

            case 14:
                graphics.drawImage(background, 64, 64, 3);
                currentSprite.palette = 0;
                // Blinks the prompt: it is shown for 4 frames out of every 8.
                if (menuSelection++ % 8 < 4) {
                    currentSprite.drawString(getString(0, 133), 64, 109, 1);
                }
                if (soundEnabled) {
                    currentSprite.palette = 0;
                    String songArtist = "AVERAGE WHITE BAND";
                    String songTitle = "PICK UP THE PIECES";
                    currentSprite.measure(songArtist);
                    // The panel is two text lines plus 2 pixels high, and as wide as the wider
                    // line plus 5 pixels.
                    panelHeight = 2 + 2 * TextRenderer.textHeight;
                    panelWidth = TextRenderer.textWidth;
                    currentSprite.measure(songTitle);
                    if (TextRenderer.textWidth > panelWidth) {
                        panelWidth = TextRenderer.textWidth;
                    }
                    panelWidth += 5;
                    drawBorderedPanel(1, 128 - animFrame, panelWidth, panelHeight, 17408, 0xffffff);
                    currentSprite.drawString(songArtist, 37, 128 - animFrame + 1, 1);
                    currentSprite.drawString(songTitle, 37, 128 - animFrame + 7, 1);
                    // returnKey is used here as the slide step: 1 while rising, 0 while holding,
                    // -1 while falling. The panel rises to 14 pixels, holds there until 2000 ms
                    // pass after frame 13, then slides back. It stops at -1.
                    animFrame += returnKey;
                    if (animFrame == 13) {
                        pausedDuration = System.currentTimeMillis();
                    } else if (animFrame == 14) {
                        if (System.currentTimeMillis() - pausedDuration > 2000L) {
                            returnKey = -1;
                        } else {
                            returnKey = 0;
                        }
                    } else if (animFrame < 0) {
                        returnKey = 0;
                    }
                }
                if (popKey() != 0) {
                    animationDelay = 11;
                }
                break;

            case 15:
                drawPanel(0, 0, 128, 128, 0, 0);
                titleFont.palette = 1;
                titleFont.drawText(getString(0, 208) + ":\n $" + currentProfile.money, 64, 64, 3);
                if (animFrame == 0) {
                    pausedDuration = System.currentTimeMillis();
                }
                drawAnimFrame(animFrame);
                // One loading step runs per frame, so the progress frame is drawn between steps.
                // From step 2 on, loadScreen does nothing and the screen waits until at least 2000
                // ms have passed since step 0.
                loadScreen(animFrame);
                if (animFrame == 2 && System.currentTimeMillis() - pausedDuration > 2000L) {
                    animationDelay = 12;
                    stopSound();
                    System.gc();
                }
                if (animFrame < 2) {
                    animFrame++;
                }
                break;

            case 16: {
                graphics.drawImage(background, 64, 64, 3);
                drawTileRow(0, 19, 128, 90);
                currentSprite.drawText(getString(0, 199), 62, 64, 3);
                drawPromptLines(244, -1);
                int pressedKey;
                if ((pressedKey = popKey()) != 0) {
                    animationDelay = 50;
                }
                break;
            }

            case 50:
                graphics.drawImage(background, 64, 64, 3);
                drawMenu(handMenu, -1, 38);
                switch (pollMenuSelection(handMenu)) {
                    case 39:
                        paused2 = !paused2;
                        break;

                    case 182:
                        soundEnabled = !soundEnabled;
                        if (!soundEnabled) {
                            stopSound();
                        } else {
                            playSound(1);
                        }
                        break;

                    case 183:
                        animationDelay = 58;
                        buttonBuffer[2] = 197;
                        buttonBuffer[5] = 1;
                        break;

                    case 242:
                        animationDelay = 2;
                        resetState();
                        break;

                    default:
                        break;
                }
                break;

            case 52: {
                graphics.drawImage(background, 64, 64, 3);
                drawTileRow(0, 19, 128, 90);
                titleFont.palette = 2;
                drawDialog(getString(1, 0));
                int lineY = 37;
                // Credits show ten strings per page, indexes up to 75, so page 7 is the last and
                // holds 70 to 75. String 0 is the title shown by drawDialog and is skipped.
                for (int i = 10 * menuPage; i < 10 * (menuPage + 1) && i < 76; i++) {
                    if (0 != i) {
                        String creditLine = getString(1, i);
                        currentSprite.palette = 0;
                        // A leading '~' marks a highlighted line. It is drawn in colour 4 without
                        // the marker.
                        if (creditLine.length() > 0 && creditLine.charAt(0) == '~') {
                            currentSprite.palette = 4;
                            creditLine = creditLine.substring(1);
                        } else if (i == 8) {
                            creditLine = creditLine + ((MIDlet) CMIDlet.instance).getAppProperty("MIDlet-Version");
                        }
                        currentSprite.drawString(creditLine, 64, lineY, 1);
                        // An empty string leaves a half-height gap instead of a full 8-pixel line.
                        lineY += creditLine.length() != 0 ? 8 : 4;
                    }
                }

                if (menuPage == 7) {
                    drawPromptLines(244, 242);
                } else {
                    drawPromptLines(243, 242);
                }
                int pressedKey;
                if (((pressedKey = popKey()) & 0xe060) != 0) {
                    menuPage++;
                } else if ((pressedKey & 0x1010) != 0) {
                    menuPage--;
                } else if ((pressedKey & 0x10000) != 0) {
                    releaseTable(1);
                    animationDelay = 2;
                }
                // Paging forward from page 7 or back from page 0 leaves the credits.
                if ((pressedKey & 0xf070) != 0 && (menuPage == 8 || menuPage == -1)) {
                    releaseTable(1);
                    animationDelay = 2;
                }
                break;
            }

            case 53:
                graphics.drawImage(background, 64, 64, 3);
                drawMenu(buttonBuffer, 194, 20);
                switch (pollMenuSelection(buttonBuffer)) {
                    case 206:
                        resetState();
                        animationDelay = 6;
                        break;

                    case 207:
                    case 242:
                        // Any failure to read the property or open the request is ignored, and
                        // state 6 follows either way.
                        try {
                            String s3 = ((MIDlet) CMIDlet.instance).getAppProperty("URL-MHMP");
                            ((MIDlet) CMIDlet.instance).platformRequest(s3);
                        } catch (Exception exception) {
                        }
                        animationDelay = 6;
                        break;

                    default:
                        break;
                }
                break;

            case 54:
                graphics.drawImage(background, 64, 64, 3);
                drawMenu(buttonBuffer, 191, 28);
                switch (pollMenuSelection(buttonBuffer)) {
                    case 206:
                        // Restarting drops the profile's level to 0 and marks the profile as restarted
                        // before loading a difficulty 2 game.
                        currentProfile.level = 0;
                        currentProfile.firstVisit = true;
                        difficulty = 2;
                        animationDelay = 15;
                        pausedDuration = System.currentTimeMillis();
                        animFrame = 0;
                        hintsOn = false;
                        resetState();
                        break;

                    case 207:
                    case 242:
                        animationDelay = 11;
                        break;

                    default:
                        break;
                }
                break;

            case 55: {
                if (dialogOpen) {
                    // dialogNext is 2 when help is opened from the main menu, so the menu
                    // background is used. Any other value means help was opened in game, and the
                    // table is drawn behind it.
                    if (dialogNext == 2) {
                        graphics.drawImage(background, 64, 64, 3);
                    } else {
                        drawBackground(true);
                    }
                    drawTileRow(0, 19, 128, 90);
                    drawDialog(getString(0, 179));
                }
                dialogPaused = false;
                // Section headings: drawn as a title above the page that follows them
                if (cursor == 0 || cursor == 7 || cursor == 15 || cursor == 20 || cursor == 23) {
                    dialogPaused = true;
                    if (dialogOpen) {
                        titleFont.palette = 0;
                        titleFont.drawString(getString(2, cursor), 64, 36, 1);
                    }
                    cursor++;
                }
                // The page is drawn only on frames where dialogOpen is set. It is cleared after
                // drawing and set again when the page changes, so idle frames draw nothing new.
                if (dialogOpen) {
                    currentSprite.palette = 0;
                    currentSprite.drawText(getString(2, cursor), 64, 51, 17);
                }
                dialogOpen = false;
                if (dialogPaused) {
                    cursor--;
                }
                if (cursor == 26) {
                    drawPromptLines(244, 242);
                } else {
                    drawPromptLines(243, 242);
                }
                int pressedKeys;
                if (((pressedKeys = popKey()) & 0xe060) != 0) {
                    cursor++;
                    // Going forward from a heading skips two, past both the heading and the page
                    // that was shown with it.
                    if (dialogPaused) {
                        cursor++;
                    }
                    dialogOpen = true;
                } else if ((pressedKeys & 0x1010) != 0) {
                    cursor--;
                    // Going back onto a page that follows a heading lands on the heading instead,
                    // so the pair is shown together. For example, from 9 the cursor steps to 8 and
                    // then to heading 7, which shows page 8.
                    if (cursor - 1 == 0 || cursor - 1 == 7 || cursor - 1 == 15 || cursor - 1 == 20 || cursor - 1 == 23) {
                        cursor--;
                    }
                    dialogOpen = true;
                } else if ((pressedKeys & 0x10000) != 0) {
                    animationDelay = dialogNext;
                    releaseTable(2);
                }
                // 0xf070 is the union of the forward mask 0xe060 and the back mask 0x1010. Paging
                // past 26 or below 0 returns to the state saved in dialogNext.
                if ((pressedKeys & 0xf070) != 0 && (cursor > 26 || cursor < 0)) {
                    animationDelay = dialogNext;
                    releaseTable(2);
                }
                break;
            }

            case 56: {
                drawRowsView();
                drawPromptLines(-1, 242);
                int pressedKey;
                if (((pressedKey = popKey()) & 0x10000) != 0) {
                    animationDelay = 60;
                }
                break;
            }

            case 57: {
                drawBackground(true);
                drawTileRow(0, 19, 128, 90);
                drawSlots();
                drawPromptLines(-1, 242);
                int pressedKey;
                if (((pressedKey = popKey()) & 0x10000) != 0) {
                    // In gameMode2 5 this screen was opened from play, so closing it resumes the
                    // game instead of opening the in-game menu.
                    if (gameMode2 == 5) {
                        animationDelay = 3;
                        needsRedraw = true;
                    } else {
                        animationDelay = 60;
                    }
                } else if ((pressedKey & 0x3050) != 0) {
                    // optionIndex only ever alternates between 0 and 1.
                    optionIndex = optionIndex == 1 ? 0 : 1;
                }
                break;
            }

            case 58:
                graphics.drawImage(background, 64, 64, 3);
                drawMenu(buttonBuffer, 198, 28);
                switch (pollMenuSelection(buttonBuffer)) {
                    case 206:
                        // Replaces the profile with a fresh one and clears hints and cheat mode.
                        // State 16 then shows a notice before returning to the settings menu.
                        currentProfile = null;
                        currentProfile = new PlayerSeat(getString(0, 222), 0, false);
                        hintsOn = false;
                        cheatEnabled = false;
                        resetState();
                        animationDelay = 16;
                        break;

                    case 207:
                    case 242:
                        animationDelay = 50;
                        break;

                    default:
                        break;
                }
                break;

            case 59: {
                drawBackground(true);
                int promptId = 0;
                if (difficulty == 2) {
                    promptId = 202;
                } else {
                    promptId = 201;
                }
                drawMenu(buttonBuffer, promptId, 28);
                switch (pollMenuSelection(buttonBuffer)) {
                    case 206:
                        animationDelay = 11;
                        // In a quick game (difficulty 1), confirming refunds the chips to money before the state
                        // is reset.
                        if (difficulty == 1) {
                            currentProfile.money += currentProfile.chips;
                            resetState();
                        }
                        break;

                    case 207:
                    case 242:
                        animationDelay = 60;
                        break;

                    default:
                        break;
                }
                break;
            }

            case 60:
                drawBackground(true);
                drawMenu(finalMenuKeys, -1, 39);
                switch (pollMenuSelection(finalMenuKeys)) {
                    default:
                        break;

                    case 99:
                        animationDelay = 57;
                        optionIndex = 0;
                        break;

                    case 100:
                        animationDelay = 56;
                        break;

                    case 101:
                        buttonBuffer[2] = 192;
                        buttonBuffer[5] = 1;
                        animationDelay = 62;
                        break;

                    case 96:
                        animationDelay = 59;
                        buttonBuffer[2] = 200;
                        buttonBuffer[5] = 1;
                        break;

                    case 95:
                    case 242:
                        animationDelay = 3;
                        needsRedraw = true;
                        break;

                    case 97:
                        keyMapRight[keyMapRight.length - 1] = 0;
                        animationDelay = 61;
                        break;
                }
                break;

            case 61:
                drawBackground(true);
                drawMenu(keyMapRight, -1, 43);
                switch (pollMenuSelection(keyMapRight)) {
                    default:
                        break;

                    case 39:
                        paused2 = !paused2;
                        break;

                    case 242:
                        animationDelay = 60;
                        resetState();
                        break;

                    case 182:
                        soundEnabled = !soundEnabled;
                        if (!soundEnabled) {
                            stopSound();
                        }
                        break;
                }
                break;

            case 62: {
                drawBackground(true);
                int promptId = 0;
                if (difficulty == 2) {
                    promptId = 195;
                } else {
                    promptId = 196;
                }
                drawMenu(buttonBuffer, promptId, 20);
                switch (pollMenuSelection(buttonBuffer)) {
                    case 206:
                        animationDelay = 6;
                        if (difficulty == 1) {
                            currentProfile.money += currentProfile.chips;
                            resetState();
                        }
                        break;

                    case 207:
                    case 242:
                        try {
                            String s4 = ((MIDlet) CMIDlet.instance).getAppProperty("URL-MHMP");
                            ((MIDlet) CMIDlet.instance).platformRequest(s4);
                        } catch (Exception exception1) {
                        }
                        animationDelay = 6;
                        break;

                    default:
                        break;
                }
                break;
            }

            case 101: {
                graphics.drawImage(background, 64, 64, 3);
                int promptId = 0;
                if (difficulty == 1) {
                    promptId = 127;
                } else {
                    promptId = 126;
                }
                drawMenu(buttonBuffer, promptId, 28);
                switch (pollMenuSelection(buttonBuffer)) {
                    case 206:
                        animationDelay = 15;
                        pausedDuration = System.currentTimeMillis();
                        animFrame = 0;
                        difficulty = 1;
                        // Confirming restores the starting 500 and starts a difficulty 1 game.
                        currentProfile.money = 500;
                        break;

                    case 207:
                    case 242:
                        animationDelay = 11;
                        break;

                    default:
                        break;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * References are dropped so the collector can reclaim them. flag also drops the four table
     * images, while cardImage is kept.
     */
    static final void releaseImages(boolean includeBackground) {
        for (int i = 0; i < 4; i++) {
            slotTexts[i] = null;
        }

        slotTexts[4] = null;
        iconSprite = null;
        timerDisplay = null;
        chipSprite = null;
        arrowSprite = null;
        scoreText = null;
        bottomBar = null;
        if (includeBackground) {
            backgroundImage = null;
            avatarImage = null;
            frameImage = null;
            iconImage = null;
        }
        if (players != null) {
            // Both seat arrays are cleared five entries at a time before being dropped.
            for (int j = 0; j < 5; j++) {
                players[j] = null;
            }

        }
        if (pokerHands != null) {
            for (int k = 0; k < 5; k++) {
                pokerHands[k] = null;
            }

        }
        players = null;
        pokerHands = null;
        System.gc();
    }

    static final void drawDialog(String titleText) {
        titleFont.palette = 2;
        titleFont.measure("<");
        titleFont.drawString("<", 5, 20, 5);
        titleFont.drawString(titleText, 64, 20, 1);
        titleFont.drawString(">", 126, 20, 9);
    }

    // Resource layout: 16-bit chunk count, 32-bit little-endian offsets, then the chunk data
    private static final boolean loadResourceFile(String resourceName) {
        String locale = System.getProperty("microedition.locale");
        // The fr-CA locale always turns the alternate string files off, whatever useAltLanguage
        // was before.
        if (locale != null && locale.compareTo("fr-CA") == 0) {
            useAltLanguage = false;
        }
        // Only the character after the slash is tested. Files /0 to /3 map to /4 to /7, and names
        // like "/init" or "/pip" pass through unchanged. The checks run in sequence, but a
        // remapped name never matches a later test, so it cannot be remapped twice.
        if (useAltLanguage) {
            if (resourceName.substring(1, 2).compareTo("0") == 0) {
                resourceName = "/4";
            }
            if (resourceName.substring(1, 2).compareTo("1") == 0) {
                resourceName = "/5";
            }
            if (resourceName.substring(1, 2).compareTo("2") == 0) {
                resourceName = "/6";
            }
            if (resourceName.substring(1, 2).compareTo("3") == 0) {
                resourceName = "/7";
            }
        }
        try {
            flushCache();
            InputStream inputstream;
            // Count and offsets are little-endian: a count of 0x0203 arrives as the bytes 03, 02.
            // A missing resource makes getResourceAsStream return null, and the
            // NullPointerException lands in the catch below, which returns false.
            chunkCount = (inputstream = "".getClass().getResourceAsStream(resourceName)).read() & 0xff;
            chunkCount += (inputstream.read() & 0xff) << 8;
            chunkOffsets = new int[chunkCount];
            for (int i = 0; i < chunkCount; i++) {
                chunkOffsets[i] = inputstream.read() & 0xff;
                chunkOffsets[i] += (inputstream.read() & 0xff) << 8;
                chunkOffsets[i] += (inputstream.read() & 0xff) << 16;
                chunkOffsets[i] += (inputstream.read() & 0xff) << 24;
            }

            chunks = new byte[chunkCount][];
            // Every load replaces chunks and chunkOffsets. Any getChunk call refers to whichever
            // file was loaded last.
            for (int l_3 = 0; l_3 < chunkCount - 1; l_3++) {
                // Each chunk's length is the gap to the next offset, so the last offset only marks
                // the end of the data and chunks[chunkCount - 1] is always null. For example, a
                // count of 3 with offsets 0, 100, 150 gives chunks of 100 and 50 bytes. Only
                // differences are used, so offsets need not start at zero.
                int chunkLength;
                // A chunk whose next offset is not greater than its own is left null and no bytes
                // are read for it. Chunks are read in order from one stream, so they must be
                // stored back to back in offset order. readFully waits for every byte of the
                // chunk, however few a single read returns.
                if ((chunkLength = chunkOffsets[l_3 + 1] - chunkOffsets[l_3]) > 0) {
                    chunks[l_3] = new byte[chunkLength];
                    new DataInputStream(inputstream).readFully(chunks[l_3]);
                }
            }

            inputstream.close();
            return true;
        } catch (Exception _ex) {
            return false;
        }
    }

    // ---------- Resource chunks ----------

    private static final void flushCache() {
        chunkOffsets = null;
        for (int i = 0; i < chunkCount - 1; i++) {
            chunks[i] = null;
        }
        chunks = (byte[][]) null;
        chunkCount = 0;
        System.gc();
    }

    private static final byte[] getChunk(int index) {
        // Usable only while chunks is set; flushCache sets it to null.
        return chunks[index];
    }

    // ---------- Panels / UI helpers ----------

    public static final void drawPanel(int x, int y, int w, int h, int fillColor, int strokeColor) {
        // A color of -1 skips that part. Since setColor keeps only the low 24 bits, white has to
        // be passed as 0xFFFFFF rather than -1.
        if (fillColor != -1) {
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, w, h);
        }
        if (strokeColor != -1) {
            graphics.setColor(strokeColor);
            graphics.drawRect(x, y, w, h);
        }
    }


    public static final void drawBorderedPanel(int x, int y, int w, int h, int fillColor, int strokeColor) {
        if (fillColor != -1) {
            graphics.setColor(fillColor);
            graphics.fillRoundRect(x, y, w, h, 5, 5);
        }
        if (strokeColor != -1) {
            graphics.setColor(strokeColor);
            graphics.drawRoundRect(x, y, w - 1, h, 5, 5);
        }
    }

    // ---------- State transitions ----------

    static final void setScreen(int screenId) {
        gameState = screenId;
        // Resetting counter makes each handler's counter == 1 step run on its first tick after the
        // switch.
        counter = 0;
        needsRedraw = true;
    }

    static final void setStage(int stageId) {
        mode = stageId;
        counter = 0;
        needsRedraw = true;
    }

    static final void setCursor(int delayTicks) {
        animStep = delayTicks;
        timer = 0;
    }

    // The last four keys pressed are compared against the cheat codes.
    static final boolean handleKeys() {
        // A key value of -1 discards any partly entered sequence.
        if (lastKey == -1) {
            for (int i = 0; i < 4; i++) levelScores[i] = -1;
            return false;
        }

        // Each call stores the key in the first empty slot. The slots are compared with the four
        // rows of layoutGrid only when the fourth slot is filled; with fewer keys the call returns
        // false and keeps the partial sequence.
        for (int i = 0; i < 4; i++) {
            if (levelScores[i] == -1) {
                levelScores[i] = lastKey;
                if (i != 3) break;

                boolean matched = false;
                for (int code = 0; code < 4; code++) {
                    // A row matches only if all four keys are equal position by position, so order
                    // matters.
                    if (levelScores[0] == layoutGrid[code][0] && levelScores[1] == layoutGrid[code][1] &&
                        levelScores[2] == layoutGrid[code][2] && levelScores[3] == layoutGrid[code][3]) {
                        switch (code) {
                            case 0:
                                for (int j = 0; j < 4; j++) {
                                    // With currentPlayer at 4, as initLevel sets it, seats 0 to 3
                                    // end with zero chips and seat 4 gets their sum.
                                    players[currentPlayer].chips += players[j].chips;
                                    players[j].chips = 0;
                                }
                                setStage(1);
                                matched = true;
                                break;
                            case 1:
                                for (int j = 0; j < 4; j++) {
                                    players[j].folded = true;
                                }
                                setStage(5);
                                matched = true;
                                break;
                            case 2:
                                players[currentPlayer].chips = 0;
                                setStage(1);
                                matched = true;
                                break;
                            case 3:
                                // This code toggles loadingDone but leaves matched false, so
                                // updatePlay goes on with the rest of its tick.
                                loadingDone = !loadingDone;
                                if (!loadingDone) needsRedraw = true;
                                break;
                        }
                        break;
                    }
                }

                // After four keys the history is cleared whether or not a row matched. Codes are
                // therefore read in separate groups of four keys, never across a group boundary.
                for (int k = 0; k < 4; k++) levelScores[k] = -1;
                return matched;
            }
        }

        return false;
    }

    public static final void reset2() {
        optionIndex = 0;
        menuSelection = 0;
        timer = 1;
        needsRedraw = true;
    }

    static final void initLevel() {
        // Must come before the seat loop, which reads hintsOn.
        if (difficulty == 2 && currentProfile.firstVisit) {
            hintsOn = false;
        }

        betting = false;
        gameOver = false;
        gameOver2 = false;
        needsRepaint = false;
        activePlayer2 = 0;
        distance = activePlayer2;
        actionCount = -1;

        for (int i = 0; i < 4; i++) {
            aiThreshold[i] = 600;
            aiReady[i] = false;
        }

        actionDone = false;
        hintShown = false;
        dealing = false;
        drawStatsPage = 0;
        cursorPos = 1;
        messageStamp = 0L;
        messageTimer = 0;
        cursorIndex = 0;
        holdStart = 0L;
        roundFlag = false;
        showMenu = false;
        challenger = -1;
        lastStamp = 0L;
        loadingDone = false;
        for (int i = 0; i < 4; i++) {
            levelScores[i] = -1;
        }

        // Only empty seats are filled. Seats that already hold a player keep their character and
        // chips.
        for (int seat = 0; seat < 4; seat++) {
            if (players[seat] == null) {
                int characterIndex = 0;

                if (difficulty != 2) {
                    // Prefer a character that is unlocked and not yet assigned
                    if (seat == 0 || seat == 3) {
                        characterIndex = -1;
                        for (int i = 0; i < 3; i++) {
                            // The first unlocked character not yet assigned is taken and marked
                            // assigned in the profile, so the next seat gets a different one.
                            if (currentProfile.unlocked[speedTable[i]] && !currentProfile.assigned[speedTable[i]]) {
                                currentProfile.assigned[speedTable[i]] = true;
                                characterIndex = speedTable[i];
                                break;
                            }
                        }

                        if (characterIndex == -1) {
                            // If all candidates are assigned, a random unlocked one is drawn, and
                            // seat 3 also avoids seat 0's character. The loop ends only if at
                            // least one candidate is unlocked, and for seat 3 one other than seat
                            // 0's.
                            do {
                                characterIndex = speedTable[Math.abs(random.nextInt()) % 3];
                            } while (!currentProfile.unlocked[characterIndex] || (seat != 0 && players[0].characterId == characterIndex));
                        }
                    } else {
                        characterIndex = -1;
                        for (int i = 0; i < 4; i++) {
                            if (currentProfile.unlocked[bonusTable[i]] && !currentProfile.assigned[bonusTable[i]]) {
                                currentProfile.assigned[bonusTable[i]] = true;
                                characterIndex = bonusTable[i];
                                break;
                            }
                        }

                        if (characterIndex == -1) {
                            do {
                                // Same draw as above, with seat 2 avoiding seat 1's character.
                                characterIndex = bonusTable[Math.abs(random.nextInt()) % 4];
                            } while (!currentProfile.unlocked[characterIndex] || (seat != 1 && players[1].characterId == characterIndex));
                        }
                    }
                } else {
                    // Difficulty 2 uses a fixed character for each level and seat.
                    characterIndex = kickTable[currentProfile.level][seat];
                }

                if (hintsOn && difficulty == 2) {
                    // With hintsOn in difficulty 2, every new seat gets the same character,
                    // levelMap[level].
                    characterIndex = levelMap[currentProfile.level];
                }

                // Add new player character
                PlayerSeat newPlayer = new PlayerSeat("", stepTable[characterIndex], true);
                addCardAnimation(newPlayer);

                // Initialize AI player bets
                players[seat].characterId = characterIndex;
                players[seat].displayName = getString(0, 74 + characterIndex);
                getString(0, 88 + characterIndex);
                // The play style, also the string id of the seat's remark when it goes broke, is one
                // of the first pointTable[characterIndex] entries in that character's tacticTable row.
                players[seat].nameId = players[seat].playStyle = tacticTable[characterIndex][Math.abs(random.nextInt()) % pointTable[characterIndex]];
                players[seat].eliminated = false;
                players[seat].chips = difficulty == 2 ? betLimits[currentProfile.level] : 500;

                // Other seats sit out with no chips
                if (hintsOn && difficulty == 2) {
                    // Levels 0 to 2 keep only seat 0 in play and higher levels only seat 1. The
                    // others sit out with zero chips.
                    if (currentProfile.level < 3 && seat != 0) {
                        players[seat].eliminated = true;
                        players[seat].sittingOut = true;
                        players[seat].chips = 0;
                    } else if (currentProfile.level > 2 && seat != 1) {
                        players[seat].eliminated = true;
                        players[seat].sittingOut = true;
                        players[seat].chips = 0;
                    }
                }
            }
        }

        // The profile takes seat 4
        currentPlayer = 4;
        // The profile is added once, and later calls reuse its seat.
        if (players[currentPlayer] == null) {
            addCardAnimation(currentProfile);
        }

        players[currentPlayer].eliminated = false;
        int betAmount;
        // In difficulty 2 with cheatEnabled, the saved table is restored and the seat keeps its
        // own chips as the stake. Otherwise the table is saved and the stake is betLimits[level].
        if (difficulty == 2) {
            if (cheatEnabled) {
                loadTableState();
                betAmount = players[currentPlayer].chips;
            } else {
                saveTableState();
                betAmount = betLimits[currentProfile.level];
            }
        } else {
            betAmount = 500;
        }

        // The bankroll is charged the stake except when a difficulty 2 table is restored.
        // Difficulty 1 is always charged.
        if (!cheatEnabled || difficulty == 1) {
            players[currentPlayer].money -= betAmount;
            ++players[currentPlayer].totalGames;
        }

        players[currentPlayer].chips = betAmount;
        players[currentPlayer].startBet = 0;
        players[currentPlayer].roundsPlayed = 0;

        for (int i = 0; i < 3; i++) {
            // Integer division, so each chipDivisors entry must be nonzero. For example, 500 with
            // a divisor of 4 gives 125.
            winThresholds[i] = betAmount / chipDivisors[i];
        }

        resetMessage();
        messageBox = currentSprite;

        for (int i = 0; i < 4; i++) {
            unitOrder[i] = players[i].characterId;
        }

        // Drop the previous character sprites if they exist
        if (slotTexts != null) {
            for (int i = 0; i < 4; i++) {
                slotTexts[i] = null;
            }
        }

        // Load character data
        loadResourceFile("/chars");

        // Sprites are filled from chunks indexed by character id, so this must run before
        // flushCache. After flushCache, chunks is null and getChunk throws NullPointerException.
        for (int i = 0; i < 4; i++) {
            slotTexts[i] = new TextRenderer();
            slotTexts[i].load(getChunk(players[i].characterId), 0, false);
        }

        // Release the loaded chunks
        flushCache();

        counter = 0;
        needsRedraw = true;

        // Set up screen based on game mode
        if (difficulty == 2) {
            // firstVisit is cleared here, so screen 3, with hit count and pot at zero, is shown
            // once per profile.
            if (currentProfile.firstVisit) {
                setScreen(3);
                hitCount = 0;
                pot = 0;
                currentProfile.firstVisit = false;
            } else if (cheatEnabled) {
                setScreen(2);
            } else {
                setScreen(hintsOn ? 7 : 4);
            }
        } else {
            setScreen(2);
        }

        setStage(1);
        cursorPos = 1;
        menuSelection = -1;
        roundOver = true;

        stopSound();
        playSound(4);
        System.gc();
    }

    static final void update() {
        // While gameState is 1, the delay and the copy are skipped, so the dispatch below uses
        // whatever gameMode2 already holds.
        if (gameState != 1) {
            if (gameMode2 == 2) {
                updateMessage();
            }

            // setCursor stores a delay in animStep and clears timer; ticks are swallowed until
            // timer passes it. With animStep 3 and timer 0, four ticks return here and the fifth
            // goes on. Since timer is not reset afterwards, every later tick proceeds until
            // setCursor is called again.
            if (timer <= animStep) {
                timer++;
                return;
            }

            counter++;
            // State is copied into gameMode and gameMode2 only here. A setScreen or setStage call
            // therefore takes effect on the next tick that gets past the delay, not immediately.
            gameMode = mode;
            gameMode2 = gameState;
        }

        switch (gameMode2) {
            case 1:
                initLevel();
                break;
            case 2:
                updatePlay();
                break;
            case 3:
                updateWait();
                break;
            case 4:
                updateReveal();
                break;
            case 5:
                updateSelect();
                break;
            case 6:
                updateOptions();
                break;
            case 7:
                updateContinue();
                break;
            case 8:
                updateSave();
                break;
            case 9:
                updateCredits();
                break;
            case 10:
                updatePause();
                break;
            case 11:
                updateResult();
        }
    }

    static final void updatePlay() {
        // a pending key may complete a cheat code
        if (keyPending) {
            keyPending = false;
            if (handleKeys()) {
                return;
            }
        }

        // cycle the waiting message
        if (gameOver2 && System.currentTimeMillis() - messageStamp > 200L) {
            scrollOffset = 0;
            setMessage(getString(0, 30 + messageTimer), true, true);
            messageTimer = messageTimer == 3 ? 0 : messageTimer + 1;
            messageStamp = System.currentTimeMillis();
        }

        // A folded player triggers the waiting message only outside stages 1, 2, 5, 8 and 10, and
        // only when some key bit is set.
        boolean startWaiting = (players[currentPlayer].folded && gameMode != 5 && gameMode != 1 && gameMode != 2 && gameMode != 8 && gameMode != 10
            && keyMask != 0);

        // the player has folded: start showing the waiting message
        if (startWaiting) {
            gameOver2 = true;
            scrollOffset = 0;
            setMessage(getString(0, 30), true, true);
            arrowSprite.active = false;
            needsRepaint = true;
            messageStamp = System.currentTimeMillis();
        }
        System.currentTimeMillis();
        // dispatch to the stage handler
        switch (gameMode) {
            case 1:
                updateRound();
                break;
            case 2:
                startNewRound();
                break;
            case 3:
                updateGameState();
                break;
            case 4:
                updateTurn();
                break;
            case 5:
                finishRound();
                break;
            case 6:
                advanceAction(activePlayer2);
                break;
            case 8:
                endRoundIfReady();
                break;
            case 10:
                resetState2();
                break;
            case 14:
                updateSlide();
                break;
            case 15:
                advanceTimer();
                break;
        }

        if ((keyMask & 65536) != 0) {
            finalMenuKeys[finalMenuKeys.length - 4 + 3] = 0;
            animationDelay = 60;
        }
    }

    static final void updateWait() {
        if ((keyMask & 32768) != 0) {
            setScreen(4);
        }
    }

    static final void updateReveal() {
        if ((keyMask & 32768) != 0) {
            // All five seats are reset, including the profile at seat 4.
            for (int seat = 0; seat < 5; seat++) {
                players[seat].chips = betLimits[currentProfile.level];
                players[seat].folded = false;
                players[seat].eliminated = false;
            }

            hintsOn = false;
            // With cheatEnabled set, the next difficulty 2 initLevel restores this saved table
            // instead of charging the bankroll.
            cheatEnabled = true;
            resetState();
            saveTableState();
            setScreen(2);
        }
    }

    static final void updateSelect() {
        if (counter == 1) {
            needsRedraw = true;
        }

        if (difficulty == 1) {
            if ((keyMask & 32768) != 0) {
                // Offer the first character the bankroll can now unlock
                for (int character = 0; character < 7; character++) {
                    if (currentProfile.money >= bidTable[character] && !currentProfile.unlocked[character]) {
                        menuCursor = character;
                        setScreen(10);
                        break;
                    }
                }

                // State 11 applies only when no unlock was offered.
                if (gameState != 10) {
                    animationDelay = 11;
                }

                // Chips left at the table return to the bankroll.
                currentProfile.money += currentProfile.chips;
                resetState();
            } else if ((keyMask & 65536) != 0) {
                animationDelay = 57;
                optionIndex = 0;
            }
        } else {
            if ((keyMask & '\uc020') != 0) {
                if (hintsOn) {
                    currentProfile.level++;
                    // Reaching level 7 leads to screen 8 (updateSave) instead of the next level.
                    if (currentProfile.level == 7) {
                        setScreen(8);
                    } else {
                        stopSound();
                        animationDelay = 12;
                        menuSelection = 0;
                        hintsOn = false;
                    }
                } else {
                    animationDelay = 12;
                    hintsOn = true;
                }

                // cheatEnabled is true only for the resetState call and false afterwards.
                cheatEnabled = true;
                currentProfile.money += currentProfile.chips;
                resetState();
                cheatEnabled = false;
            } else if ((keyMask & 65536) != 0) {
                animationDelay = 57;
                optionIndex = 0;
            }
        }
    }

    static final void updateResult() {
        if ((keyMask & '\uc020') != 0) {
            animationDelay = 12;
            gameMode2 = 1;
            animFrame = 0;
            if (difficulty == 2) {
                cheatEnabled = false;
                hintsOn = false;
            }
            difficulty = 1;
            players[currentPlayer].money = 500;

            resetState();
        }
    }

    static final void updateOptions() {
        if (counter == 1) {
            players[currentPlayer].startBet = 0;
            needsRedraw = true;
        }

        if ((keyMask & '\uc020') != 0) {
            if (leftChoice) {
                if (difficulty == 1) {
                    stopSound();
                    menuSelection = 0;
                    animationDelay = 12;
                    hintsOn = false;
                } else {
                    cheatEnabled = false;
                    hintsOn = false;
                    stopSound();
                    resetState();
                    gameMode2 = 1;
                    animationDelay = 12;
                }
            } else {
                if (difficulty == 2) {
                    // A difficulty 2 retry charges the level stake again and seats the player with
                    // it at the saved table, which the next career game resumes.
                    currentProfile.money -= betLimits[currentProfile.level];
                    currentProfile.chips = betLimits[currentProfile.level];
                    saveTableState();
                    resetState();
                }

                animationDelay = 11;
            }
        } else if ((keyMask & 12368) != 0) {
            // These keys toggle between the two outcomes that select then carries out.
            leftChoice = !leftChoice;
        }
    }

    static final void updateContinue() {
        if ((keyMask & '\uc020') != 0) {
            players[currentPlayer].startBet = 0;
            stopSound();
            animationDelay = 12;
            menuSelection = 0;
            hintsOn = true;
            cheatEnabled = true;
            resetState();
            saveTableState();
        }
    }

    static final void updateSave() {
        if (counter == 1) {
            needsRedraw = true;
        }

        if ((keyMask & '\uc020') != 0) {
            cheatEnabled = false;
            resetState();
            storeItem = 0;
            releaseImages(false);
            setScreen(9);
            System.gc();
            loadResourceFile("/3");
            loadStringTable(3, 0);
            flushCache();
        }
    }

    static final void updateCredits() {
        if (counter == 1) {
            // setScreen(9) resets counter, so each new storeItem reads its levelMap entry on
            // its first tick.
            buttonIndex = levelMap[storeItem];
        }

        if ((keyMask & '\uc020') != 0) {
            storeItem++;
            // Seven entries are shown, and the seventh select frees string table 3.
            if (storeItem < 7) {
                setScreen(9);
            } else {
                releaseTable(3);
                animationDelay = 11;
            }
        }
    }

    static final void updatePause() {
        if (counter == 1) {
            needsRedraw = true;
        }

        // Both keys unlock menuCursor. The return keeps the second branch from also running.
        if ((keyMask & 65536) != 0) {
            currentProfile.unlocked[menuCursor] = true;
            animationDelay = 11;
            return;
        }

        if ((keyMask & 32768) != 0) {
            stopSound();
            currentProfile.unlocked[menuCursor] = true;
            animationDelay = 12;
        }
    }

    static final void runPhase() {
        switch (difficulty3) {
            case 1:
                postBetsAndBlinds();
                dealHoleCards();
                break;
            case 2:
                dealCard();
                flopCards();
                break;
            case 3:
                dealCard();
                turnCard();
                break;
            case 4:
                dealCard();
                riverCard();
        }
    }

    /**
     * Handles keys in the betting menu and in its fold confirmation. Up and down
     * move `cursorPos` between the three actions, select sets `actionType`.
     */
    static final void handleMenuInput() {
        // While the fold confirmation is up, only toggle and select are read. Select folds when
        // ended is true and otherwise sets actionType 3.
        if (autoRepeat) {
            if ((keyMask & 12368) != 0) {
                ended = !ended;
            } else if ((keyMask & '\uc020') != 0) {
                if (ended) {
                    actionType = 1;
                    players[activePlayer2].folded = true;
                    actionDone = false;
                } else {
                    actionType = 3;
                }

                autoRepeat = false;
            }
        } else if ((keyMask & 4) == 0 && (keyMask & 1024) == 0) {
            if ((keyMask & 256) != 0 || (keyMask & 2048) != 0) {
                // Move cursor down in action menu
                if (cursorPos == 2) {
                    // Wrapping goes to the same top position as moving up, 1 when columns is 4
                    // or 16 and 0 otherwise. Keep both rules in step.
                    cursorPos = columns == 4 || columns == 16 ? 1 : 0;
                } else {
                    cursorPos++;
                }
            } else if ((keyMask & 32) != 0 || (keyMask & 16384) != 0) {
                // Select current action
                if (cursorPos == 0) {
                    if (columns == 1) {
                        actionType = 2;
                    } else if (columns == 3 || columns == 2) {
                        actionType = 5;
                    }

                    actionDone = false;
                } else if (cursorPos == 1) {
                    if (columns == 3 || columns == 4) {
                        actionType = 4;
                        // Bets only the difference up to actionValue. With actionValue 40 and
                        // startBet 10, 30 is placed, and what collectBet returns goes to the pot.
                        players[activePlayer2].placeBet(actionValue - players[activePlayer2].startBet);
                        int collected = players[activePlayer2].collectBet();
                        pot += collected;
                    } else {
                        actionType = 3;
                    }

                    actionDone = false;
                    forceEnd = true;
                    cursorPos = 1;
                } else if (cursorPos == 2) {
                    // For columns 1 or 2 without actionDone, folding asks for confirmation
                    // first. Otherwise it folds at once.
                    if (columns != 1 && columns != 2 || actionDone) {
                        // Fold
                        actionType = 1;
                        players[activePlayer2].folded = true;
                        actionDone = false;
                        forceEnd = true;
                    } else {
                        // Ask for confirmation before folding
                        autoRepeat = true;
                        ended = false;
                    }

                    cursorPos = 1;
                }
            }
        } else {
            // Move cursor up in action menu
            int topPos = columns == 4 || columns == 16 ? 1 : 0;
            if (cursorPos == topPos) {
                cursorPos = 2;
            } else {
                cursorPos--;
            }
        }
    }

	static final void handleInput() {
		PlayerSeat seat;
		// Taken before any key is handled, so applyItem and its messages see the total from before
		// this press.
		int amount = ((seat = players[activePlayer2]).bet + seat.startBet);
		// Mode 12 is typed entry. Digits are appended in decimal, and the other keys move a
		// three-way cursor (0 all-in, 1 confirm, 2 cancel) that wraps at both ends.
		if (columns == 12) {
			// typed bet entry: digit keys append to the amount
			if (seat.digitCount <= 4) {
				if ((keyMask & 2) != 0) {
					seat.typedValue = seat.typedValue * 10 + 1;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 4) != 0) {
					seat.typedValue = seat.typedValue * 10 + 2;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 8) != 0) {
					seat.typedValue = seat.typedValue * 10 + 3;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 16) != 0) {
					seat.typedValue = seat.typedValue * 10 + 4;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 32) != 0) {
					seat.typedValue = seat.typedValue * 10 + 5;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 64) != 0) {
					seat.typedValue = seat.typedValue * 10 + 6;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 128) != 0) {
					seat.typedValue = seat.typedValue * 10 + 7;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 256) != 0) {
					seat.typedValue = seat.typedValue * 10 + 8;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 512) != 0) {
					seat.typedValue = seat.typedValue * 10 + 9;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 1) != 0) {
					seat.typedValue = (seat.typedValue * 10);
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 16384) != 0 || (keyMask & 262144) != 0) {
					// Position 0 stakes the whole stack and moves the cursor to confirm, so a
					// second press commits it.
					if (cursorPos == 0) {
						seat.bet = seat.chips;
						cursorPos = 1;
					} else if (cursorPos == 1) {
						applyItem(seat, amount);
						seat.digitCount = 0;
						seat.typedValue = 0;
					} else if (cursorPos == 2) {
						// cancel the bet entry
						seat.digitCount = 0;
						seat.typedValue = 0;
						seat.bet = 0;
						phase = 1;
						scrollOffset = 0;
						setMessage(" ", false, true);
						needsRedraw = true;
						clearedLevel = true;
						cursorPos = 1;
						columns = 0;
						phase = 1;
						actionType = 0;
					}
				} else if ((keyMask & 32768) != 0) {
					// Backspace drops the last digit (1234 becomes 123). On an empty entry it
					// leaves the mode exactly as cancel does.
					if (seat.digitCount > 0) {
						seat.digitCount--;
						seat.typedValue = (seat.typedValue / 10);
						seat.bet = seat.typedValue;
					} else {
						seat.bet = 0;
						phase = 1;
						scrollOffset = 0;
						setMessage(" ", false, true);
						needsRedraw = true;
						clearedLevel = true;
						cursorPos = 1;
						columns = 0;
						phase = 1;
						actionType = 0;
					}
				} else if ((keyMask & 1024) != 0) {
					if (cursorPos == 0) {
						cursorPos = 2;
					} else {
						cursorPos--;
					}
				} else if ((keyMask & 2048) != 0) {
					if (cursorPos == 2) {
						cursorPos = 0;
					} else {
						cursorPos++;
					}
				}
			}
			// Undoes a fifth digit. For example, 1234 followed by 5 gives 12345, which is cut back
			// to 1234 with digitCount 4.
			if (seat.digitCount > 4) {
				seat.digitCount--;
				seat.typedValue = (seat.typedValue / 10);
				seat.bet = seat.typedValue;
			}
		} else {
			// The hold timer starts on the first call and is only reset elsewhere. After 500 ms
			// the step jumps from its current size to maxBet.
			if (holdStart == 0) {
				holdStart = System.currentTimeMillis();
			}
			// after holding for a while the step grows to the full bet size
			if (System.currentTimeMillis() - holdStart > 500L) {
				cursorIndex = maxBet;
			}
			if (((keyMask & 4) != 0) || (keyMask & 1024) != 0) {
				if (cursorPos == 0) {
					cursorPos = 2;
				} else {
					cursorPos--;
				}
			} else if (((keyMask & 256) != 0) || (keyMask & 2048) != 0) {
				if (cursorPos == 2) {
					cursorPos = 0;
				} else {
					cursorPos++;
				}
			} else if (((keyMask & 32) != 0) || (keyMask & 16384) != 0) {
				if (cursorPos == 0) {
					// Raising the bet is ignored when it would exceed the chips, so bet <= chips
					// holds from this key.
					int raisedBet = seat.bet + cursorIndex;
					if (raisedBet <= seat.chips) {
						seat.bet = raisedBet;
					}
				} else if (cursorPos == 2) {
					int loweredBet = seat.bet;
					loweredBet -= cursorIndex;
					if (actionType == 2) {
						// A raise may not go below the minimum: maxBet for roundStage 1 and 2, and
						// twice maxBet for roundStage 3 and 4. With maxBet 10 in roundStage 3, 20 is the
						// floor.
						if ((roundStage == 1 || roundStage == 2) && loweredBet >= maxBet || (roundStage == 4 || roundStage == 3) && loweredBet >= maxBet << 1) {
							seat.bet = loweredBet;
						} else {
							String message = null;
							if (roundStage == 1 || roundStage == 2) {
								message = formatMessage(getString(0, 142), (new StringBuffer().append("").append(maxBet)).toString(), "", "", "", "");
							} else {
								message = formatMessage(getString(0, 143), (new StringBuffer().append("").append(maxBet << 1)).toString(), "", "", "", "");
							}
							scrollOffset = 5;
							setMessage(message, false, false);
						}
					} else {
						// For a call, the bet plus what is already committed must still reach
						// actionValue + actionBonus.
						loweredBet += seat.startBet;
						if (loweredBet < actionValue + actionBonus) {
							scrollOffset = 5;
							setMessage(getString(0, 140),
									false, false);
						} else {
							seat.bet = loweredBet - seat.startBet;
						}
					}
				} else if (cursorPos == 1) {
					applyItem(seat, amount);
					cursorPos = 1;
				}
			} else if (((keyMask & 262144) != 0)) {
				// This key switches to typed entry (mode 12) with the digits cleared, and the key
				// mask is zeroed at the same time.
				clearKeys();
				keyMask = 0;
				seat.digitCount = 0;
				seat.typedValue = 0;
				columns = 12;
				scrollOffset = 0;
				setMessage(getString(0, 139), true,
						false);
			} else if ((keyMask & 524288) != 0) {
				seat.bet = seat.chips;
				cursorPos = 1;
			} else if ((keyMask & 32768) != 0) {
				seat.digitCount = 0;
				seat.typedValue = 0;
				seat.bet = 0;
				phase = 1;
				scrollOffset = 0;
				setMessage(" ", false, true);
				needsRedraw = true;
				clearedLevel = true;
				cursorPos = 1;
				columns = 0;
				phase = 1;
				actionType = 0;
			}
		}
	}

	/**
	 * Commits the seat's bet if it is a legal call, a raise at or above the minimum, or an all-in,
	 * and never more than the seat's chips. Otherwise it shows why it was refused. exit is the bet
	 * plus commitment from before the key press.
	 */
	static final void applyItem(PlayerSeat seat, int previousTotal) {
		if ((actionType == 5 && seat.bet + seat.startBet >= actionValue + actionBonus
				|| actionType == 2 && ((roundStage == 1 || roundStage == 2) && seat.bet >= maxBet || (roundStage == 4 || roundStage == 3) && seat.bet >= maxBet << 1)
				|| actionType == 5 && seat.chips + seat.startBet < actionValue + actionBonus && seat.chips == seat.bet
				|| actionType == 2 && seat.chips == seat.bet)
				&& seat.bet <= seat.chips) {
			// Saved first because actionValue is overwritten by this seat's commitment below.
			int prevActionValue = actionValue;
			int total = seat.collectBet();
			pot += total;
			actionValue = seat.startBet;
			if (actionType == 5 || actionType == 2) {
				// The raise size becomes the new increment. For example, if the previous level was
				// 20 and this seat now has 50 committed, actionBonus is 30.
				actionBonus = actionValue - prevActionValue;
			}
			// Records the seat that last raised or called to open the action, or the first seat
			// when none is set yet (-1).
			if (actionCount == -1 || actionType == 2 || actionType == 5) {
				actionCount = activePlayer2;
			}
			players[activePlayer2].totalHands++;
			advanceSeat(activePlayer2);
			setStage(4);
			// These tallies are kept on currentPlayer's seat, which is not necessarily
			// activePlayer2.
			if (actionType == 2) {
				players[currentPlayer].countA++;
			} else if (betting) {
				players[currentPlayer].countB++;
			} else {
				players[currentPlayer].countC++;
			}
			drawSongGrid = actionType;
			actionType = 0;
			phase = 1;
			columns = 7;
			clearedLevel = true;
			needsRedraw = true;
			seat.digitCount = 0;
			seat.typedValue = 0;
			forceEnd = true;
		} else {
			// The digits are cleared on refusal, so the next typed value starts fresh.
			scrollOffset = 5;
			if (actionType == 2) {
				String message = null;
				// When the amount is at or under the raise minimum, the message names that
				// minimum. Otherwise it shows the same message used for going over the chips.
				if (previousTotal <= (roundStage != 1 && roundStage != 2 ? maxBet << 1 : maxBet)) {
					if (roundStage != 1 && roundStage != 2) {
						message = formatMessage(getString(0, 143), (new StringBuffer().append("").append(maxBet << 1).toString()), "", "", "", "");
					} else {
						message = formatMessage(getString(0, 142), (new StringBuffer().append("").append(maxBet)).toString(), "", "", "", "");
					}
					setMessage(message, false, false);
				} else {
					setMessage(getString(0, 141), false, false);
				}
				seat.digitCount = 0;
				seat.typedValue = 0;
			} else {
				String message = null;
				if (previousTotal <= actionValue + actionBonus && actionBonus == maxBet) {
					if (roundStage != 1 && roundStage != 2) {
						message = formatMessage(getString(0, 143), (new StringBuffer().append("").append(maxBet << 1).toString()), "", "", "", "");
					} else {
						message = formatMessage(getString(0, 142), (new StringBuffer().append("").append(maxBet)).toString(), "", "", "", "");
					}
					setMessage(message, false, false);
				} else if (previousTotal > seat.chips) {
					setMessage(getString(0, 141), false, false);
				} else {
					setMessage(getString(0, 140), false, false);
				}
				seat.digitCount = 0;
				seat.typedValue = 0;
			}
			// Starts the timed display of the refusal message from this moment.
			canAct = true;
			blinkPalette = 0;
			dragStartTime = System.currentTimeMillis();
		}
	}

	static final void drawAnimFrame(int progress) {
		titleFont.palette = 2;
		titleFont.drawString(getString(0, 210),
				64, 99, 1);
		// The bar is 92 px wide with a 1 px border, leaving 90 px inside. The fill is
		// 90*progress/2, so progress 0, 1 and 2 give 0, 45 and 90 px.
		drawBorderedPanel(18, 113, 92, 6, 0, 0xffffff);
		graphics.setColor(0xc80000);
		graphics.fillRect(19, 114, 90 * progress / 2, 5);
	}

	static final void drawCurrentScreen() {
		// Nothing is drawn until timer has passed animStep. Mode 1 only asks for a full redraw.
		if (timer > animStep) {
			switch (gameMode2) {
			case 1:
				needsRedraw = true;
				break;
			case 2:
				drawFrame();
				break;
			case 3:
				showHelpScreen();
				break;
			case 4:
				showStageStats();
				break;
			case 5:
				drawStatsDialog();
				break;
			case 6:
				drawConfirmDialog();
				break;
			case 7:
				drawLevelUpScreen();
				break;
			case 8:
				drawInfoDialog();
				break;
			case 9:
				drawStoreItem();
				break;
			case 10:
				drawPortraitDialog();
				break;
			case 11:
				drawEndDialog();
				break;
			default:

				break;
			}
		}

	}

	static final void drawFrame() {
		// Stays -1 unless a mode or the status bar sets it, and is passed as-is to drawHud.
		int shownPot = -1;
		if (animating && !needsRedraw && !needsRepaint) {
			// Repaints only the strip the pulse last covered, then restores the full clip so later
			// drawing is not cut off.
			graphics.setClip(pulseX, 27, hoverIndex, 22);
			drawBackground(true);
			graphics.setClip(0, 0, 128, 128);
			animating = false;
		}
		if (needsRedraw || needsRepaint) {
			drawBackground(true);
			drawTableCards();
			int seatOffset = 0;
			// Finds the seat after currentPlayer, wrapping 4 to 0 across five seats. The distance
			// to currentSeat picks the card image position. For example, player 4 and seat 2 give
			// 0 and offset 2.
			int nextSeat = currentPlayer;
			if (currentPlayer == 4) {
				nextSeat = 0;
			} else {
				nextSeat = currentPlayer + 1;
			}
			if (nextSeat > currentSeat) {
				seatOffset = nextSeat - currentSeat;
			} else {
				seatOffset = currentSeat - nextSeat;
			}
			graphics.drawImage(cardImage, cardImageX[seatOffset], cardImageY[seatOffset], 0);
			drawPlayerCards();
			drawSeats();
			drawChipStacks();
			drawBets();
			if (gameMode == 10 || gameMode == 5) {
				drawChipCounts(foldTable, true);
			} else {
				drawChipCounts(null, true);
			}
			shownPot = pot + hitCount;
			drawHandMeter();
			needsRepaint = false;
			needsRedraw = false;
			drawnOnce = true;
			animating = false;
		}
		switch (gameMode) {
		case 1:
			if (dealing) {
				drawActionMenu(6);
			}
			break;
		case 3:
			if (counter == 1) {
				for (int i = 0; i < 5; i++) {
					players[i].bet = 0;
					players[i].startBet = 0;
				}
			}
			if (!gameOver2) {
				int outSeats = 0;
				for (int seatIndex = 0; seatIndex < 5; seatIndex++) {
					// Counts seats that are broke, folded or eliminated. Four or more out of five
					// means at most one seat is still playing.
					if (players[seatIndex].chips == 0 || players[seatIndex].folded || players[seatIndex].eliminated) {
						outSeats++;
					}
				}

				if (outSeats >= 4) {
					drawOpponentCards();
				}
				if (drawStatsPage >= 64) {
					if (arrowSprite != null && arrowSprite.active) {
						arrowSprite.setPosition(0, 0);
						arrowSprite.advance();
						// Sets the strip that the next partial redraw clears, which depends on
						// difficulty3.
						if (difficulty3 == 2) {
							pulseX = 45;
							hoverIndex = 45;
						} else if (difficulty3 == 3) {
							pulseX = 90;
							hoverIndex = 15;
						} else if (difficulty3 == 4) {
							pulseX = 105;
							hoverIndex = 15;
						}
						animating = true;
					}
					if (arrowSprite != null && !arrowSprite.active) {
						drawTableCards();
					}
				}
				if (outSeats < 4 && difficulty3 != 1 && mode != 4) {
					// roundTitles holds string ids indexed by difficulty3 - 1, so difficulty3 must
					// stay within 2..length here. The text scrolls with drawStatsPage until it has moved
					// textWidth + 128 px.
					titleFont.measure(getString(0, roundTitles[difficulty3 - 1]));
					if (drawStatsPage <= TextRenderer.textWidth + 128) {
						titleFont.palette = 0;
						titleFont.drawString(getString(0, roundTitles[difficulty3 - 1]), 64, 60, 1);
					}
				}
			}
			break;
		case 15:
			if (mode == 15) {
				currentSprite.palette = 0;
				currentSprite.measure(getString(0, players[challenger].nameId));
				int index = 0;

				// seat position of the challenger relative to the local player
				if (challenger == 0) {
					index = 4 - currentPlayer;
				} else {
					int nextSeat = (currentPlayer == 4 ? 0 : currentPlayer + 1);
					if (nextSeat > challenger) {
						index = nextSeat - challenger;
					} else {
						index = challenger - nextSeat;
					}
				}
				int boxWidth = TextRenderer.textWidth + 5;
				int boxHeight = TextRenderer.textHeight + 6;
				int boxX = buttonX[index] - boxWidth;
				// The panel is placed left of the anchor and clamped at the screen edge, so long
				// names are not drawn at negative x.
				if (boxX < 0) {
					boxX = 0;
				}
				drawBorderedPanel(boxX, buttonY[index] - boxHeight, boxWidth, boxHeight, 15012884, 9309710);
				int pointerX = 0;
				// Positions 0 and 1 draw the pointer in the other direction (1) and 20 px left of
				// the anchor rather than 10.
				if (index == 1 || index == 0) {
					pointerX = buttonX[index] - 20;
				} else {
					pointerX = buttonX[index] - 10;
				}
				drawGlyph(pointerX, buttonY[index] - 1, index == 0 || index == 1 ? 1 : 0, 15012884, 9309710);
				currentSprite.drawString(getString(0, players[challenger].nameId), boxX + 3, buttonY[index] - boxHeight + 3, 4);

			}
			break;
		case 5:
			drawHud();
			break;
		case 8:
			if (mode == 8) {
				for (int seatIndex = 0; seatIndex < 4; seatIndex++) {
					if (!players[seatIndex].eliminated) {
						if (aiReady[seatIndex]) {
							arrowSprite.drawFrame(0, cardX[seatIndex], cardY[seatIndex], 0);
							drawCard(players[seatIndex].holeSuits[0], suitX[seatIndex], suitY[seatIndex], players[seatIndex].holeRanks[0],
									rankX[seatIndex], rankY[seatIndex]);
							arrowSprite.drawFrame(0, cardX[seatIndex] + 15, cardY[seatIndex], 0);
							drawCard(players[seatIndex].holeSuits[1], suitX[seatIndex] + 15, suitY[seatIndex],
									players[seatIndex].holeRanks[1], rankX[seatIndex] + 15,
									rankY[seatIndex]);
						} else {
							currentSprite.palette = 3;
							currentSprite.drawString(getString(0, 34), labelX[seatIndex],
									labelY[seatIndex], 4);
						}
					}
				}
			}
			break;
		case 10:
			shownPot = hitCount;
			break;
		case 4:
			if (!gameOver2 && !players[activePlayer2].isTurn) {
				if (autoRepeat) {
					drawBackground(true);
					drawTileRow(0, 19, 128, 90);
					currentSprite.palette = 0;
					currentSprite.drawText(getString(0, 46),
							64, 33, 1);
					drawChoiceButtons(ended);
					drawPromptLines(241, -1);
				} else if (columns != 0) {
					drawActionMenu(columns);
				}
			}
			break;
		case 6:
			if (!gameOver2) {
				if (showMenu) {
					currentSprite.measure(getString(0, 37));
					int boxWidth = TextRenderer.textWidth + 5;
					int boxHeight = TextRenderer.textHeight + 6;
					int boxX = buttonX[distance] - boxWidth;
					if (boxX < 0) {
						boxX = 0;
					}
					drawBorderedPanel(boxX, buttonY[distance] - boxHeight, boxWidth, boxHeight, boxColors[selectedUnit], boxBorders[selectedUnit]);
					int pointerX = buttonX[distance] - 10;
					if (distance == 1 || distance == 0) {
						pointerX = buttonX[distance] - 20;
					}
					drawGlyph(pointerX, buttonY[distance] - 1, distance == 0 || distance == 1 ? 1 : 0, boxColors[selectedUnit], boxBorders[selectedUnit]);
					int level = riskLevel;
					// The level is capped at 2, so only string ids 35 to 37 are used.
					if (level >= 3) {
						level = 2;
					}
					currentSprite.drawString(getString(0, 35 + level), boxX + 3, buttonY[distance] - boxHeight + 3, 4);
				}
				if (!showMenu && mode == 6) {
					drawChipStacks();
				}
				if (!showMenu) {
					int color = 0;
					int borderColor = 0;
					String actionText = null;
					String amountText = "";
					currentSprite.palette = 0;
					if (roundFlag) {
						actionText = new String(customText);
						if (actionType == 2) {
							amountText = (new StringBuffer()).append("$").append(players[activePlayer2].bet).toString();
							color = boxColors[0];
							borderColor = boxBorders[0];
						} else if (actionType == 5) {
							amountText = (new StringBuffer()).append("$").append(players[activePlayer2].bet).toString();
							color = boxColors[0];
							borderColor = boxBorders[0];
						} else if (actionType == 1) {
							color = boxColors[1];
							borderColor = boxBorders[1];
						} else if (actionType == 4 || actionType == 3) {
							color = boxColors[2];
							borderColor = boxBorders[2];
						}
					} else if (actionType == 2) {
						actionText = getString(0, 228);
						color = 2034791;
						borderColor = 5854945;
						amountText = (new StringBuffer()).append("$").append(players[activePlayer2].bet).toString();
					} else if (actionType == 5) {
						actionText = getString(0, 229);
						color = 2034791;
						borderColor = 5854945;
						amountText = (new StringBuffer()).append("$").append(players[activePlayer2].bet).toString();
					} else if (actionType == 1) {
						actionText = getString(0, 230);
						color = 2034791;
						borderColor = 5854945;
					} else if (actionType == 4) {
						actionText = getString(0, 231);
						color = 2034791;
						borderColor = 5854945;
					} else if (actionType == 3) {
						actionText = getString(0, 232);
						color = 2034791;
						borderColor = 5854945;
					} else {
						// An unknown action type leaves the switch without a bubble. The status
						// bar and hint drawing below still run.
						break;
					}
					currentSprite.measure(actionText);
					int boxWidth = TextRenderer.textWidth;
					currentSprite.measure(amountText);
					if (TextRenderer.textWidth > boxWidth) {
						boxWidth = TextRenderer.textWidth;
					}
					boxWidth = boxWidth + 5;
					currentSprite.measure(actionText);
					int boxHeight = TextRenderer.textHeight;
					// The height gets a second text line only when an amount is shown. Fold-type
					// actions leave amountText empty.
					if (amountText.compareTo("") != 0) {
						currentSprite.measure(amountText);
						boxHeight += TextRenderer.textHeight;
					}
					boxHeight = boxHeight + 6;
					int x = buttonX[distance];
					int y = buttonY[distance];
					int boxX = x - boxWidth;
					if (boxX < 0) {
						boxX = 0;
					}
					drawBorderedPanel(boxX, y - boxHeight, boxWidth, boxHeight, color, borderColor);
					int pointerX = x - 10;
					if (distance == 1 || distance == 0) {
						pointerX = x - 20;
					}
					drawGlyph(pointerX, y - 1, distance == 0 || distance == 1 ? 1 : 0, color, borderColor);
					currentSprite.drawString(actionText, boxX + 3, y - boxHeight + 3, 4);
					if (amountText.compareTo("") != 0) {
						currentSprite.drawString(amountText, boxX + 3, y - boxHeight + 3 + TextRenderer.textHeight, 4);
					}
				}
			}
			break;
		case 14:
			drawChipCounts(null, true);
			titleFont.palette = 0;
			titleFont.drawString(statusText, drawStatsPage, 60, 1);
			needsRedraw = true;
			break;
		default:
		}
		if (drawMessage()) {
			if (!gameOver2) {
				if (gameMode == 5) {
					shownPot = hitCount;
				} else {
					shownPot = pot;
				}
			}
			// The typed or stepped amount is shown at the top only while the local player is the
			// one betting (mode 12 or 5).
			if (activePlayer2 == currentPlayer && (columns == 12 || columns == 5)) {
				iconSprite.drawFrame(0, 0, 0, 0);
				int bet = players[activePlayer2].bet;
				String text = (new StringBuffer()).append("$").append(bet).toString();
				currentSprite.palette = 0;
				currentSprite.drawString(text, 3, 0, 4);
			}
		}
		drawHud(shownPot);
		if (!gameOver2 && loadingDone) {
			drawOpponentCards();
		}
		if (loadingDone) {
			drawOpponentCards();
		}
		// Restores the full clip before the hint icons, since a partial redraw may have narrowed
		// it.
		graphics.setClip(0, 0, 128, 128);
		iconSprite.drawFrame(1, 118, 118, 0);
		if (actionType != 0 && !players[activePlayer2].isTurn) {
			iconSprite.drawFrame(1, 1, 108, 12);
		}
	}

	static final void showHelpScreen() {
		drawBackground(false);
		titleFont.palette = 2;
		titleFont.drawText(getString(0, 211),
				64, 18, 1);
		currentSprite.palette = 0;
		currentSprite.drawText(getString(0, 212),
				64, 40, 1);
		drawPromptLines(243, -1);
	}

	/**
	 * The level, blinds and limit are drawn only in state 4. The prompt line is drawn in every
	 * state.
	 */
	static final void showStageStats() {
		if (gameState == 4) {
			drawBackground(false);
			String text = (new StringBuffer()).append(getString(0, 213)).append(currentProfile.level + 1).toString();
			titleFont.palette = 2;
			titleFont.drawString(text, 64, 5, 1);
			// The level is 0-based: its row gives the two blind amounts, and it is shown to the
			// player as level + 1.
			text = (new StringBuffer()).append("$").append(payTable[currentProfile.level][0]).append(" / $").append(payTable[currentProfile.level][1]).toString();
			titleFont.palette = 0;
			titleFont.drawString(getString(0, 214),
					64, 25, 1);
			titleFont.palette = 2;
			titleFont.drawString(text, 64, 25 + TextRenderer.textHeight, 1);
			text = (new StringBuffer()).append("$").append(betLimits[currentProfile.level]).toString();
			titleFont.palette = 0;
			titleFont.drawString(getString(0, 215),
					64, 100, 1);
			titleFont.palette = 2;
			titleFont.drawString(text, 64, 100 + TextRenderer.textHeight, 1);
			for (int unit = 0; unit < 4; unit++) {
				// unitOrder maps each of the four fixed positions to the portrait drawn there.
				buttons[unitOrder[unit]].drawFrame(0, unitX[unit], unitY[unit], 0);
			}
		}
		drawPromptLines(243, -1);
	}

    /**
     * Redraws only while needsRedraw is set and clears it at the end, so the dialog is painted once
     * per change. drawChipCounts sets the flag again whenever it draws an opponent's label.
     */
    static final void drawStatsDialog() {
        if (gameState == 5 && needsRedraw) {
            drawBackground(false);
            if (difficulty == 1) {
                drawTileRow(0, 19, 128, 90);
                titleFont.palette = 2;
                titleFont.drawString(getString(0, 216), 64, 30, 1);
                currentSprite.palette = 0;
                currentSprite.drawText(formatMessage(getString(0, 217), new StringBuffer().append("").append(players[currentPlayer].lastWinnings).toString(), "", "", "", ""), 64,
                        40, 1);
                drawPromptLines(244, 99);
            } else {
                titleFont.palette = 2;
                titleFont.drawString(getString(0, 218), 64, 13, 1);
                // A zero divisor yields 0 instead of an ArithmeticException. Integer division
                // truncates, so 7 won of 20 hands gives 35 and 2 of 3 gives 66.
                int average = currentProfile.totalGames == 0 ? 0 : currentProfile.totalWinnings / currentProfile.totalGames;
                int winRate = currentProfile.handsPlayed == 0 ? 0 : currentProfile.handsWon * 100 / currentProfile.handsPlayed;
                currentSprite.palette = 2;
                currentSprite.drawText(formatMessage(getString(0, 219), new StringBuffer().append(currentProfile.totalWinnings).append("").toString(),
                        new StringBuffer().append(currentProfile.totalGames).append("").toString(),
                        new StringBuffer().append(average).append("").toString(),
                        new StringBuffer().append(winRate).append("%").toString(), ""), 64, 38, 1);
                drawPromptLines(243, 99);
            }
            needsRedraw = false;
        }
    }

    static final void drawEndDialog() {
        drawBackground(true);
        drawTileRow(0, 19, 128, 90);
        titleFont.palette = 2;
        titleFont.drawString(getString(0, 120), 64, 34, 1);
        String message;
        if (difficulty == 1) {
            message = getString(0, 124);
        } else {
            message = getString(0, 123);
        }
        currentSprite.palette = 0;
        // The message starts one line height plus 2 pixels below the title at y 34.
        currentSprite.drawText(message, 64, 34 + TextRenderer.textHeight + 2, 1);
        drawPromptLines(244, -1);
    }

    static final void drawConfirmDialog() {
        drawBackground(true);
        drawTileRow(0, 19, 128, 90);
        if (gameState == 6) {
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 120), 64, 34, 1);
            currentSprite.palette = 0;
            String message;
            if (difficulty == 1) {
                message = getString(0, 121);
            } else {
                message = getString(0, 122);
            }
            currentSprite.drawText(message, 64, 34 + TextRenderer.textHeight + 2, 1);
            drawChoiceButtons(leftChoice);
            drawPromptLines(241, -1);
        }
    }

    static final void drawLevelUpScreen() {
        drawBackground(false);
        titleFont.palette = 2;
        // levelMap turns profile.level into an index for levelTitleIds. The description below
        // instead uses string 234 + level, so its strings must be consecutive by level.
        titleFont.drawString(getString(0, levelTitleIds[levelMap[currentProfile.level]]), 64, 14, 1);
        titleFont.drawString(getString(0, 233), 64, 26, 1);
        currentSprite.palette = 0;
        currentSprite.drawText(getString(0, 234 + currentProfile.level), 64, 64, 3);
        titleFont.palette = 1;
        titleFont.drawText(new StringBuffer().append(getString(0, 208)).append(":\n").append("$").append(currentProfile.money).toString(), 64, 100, 3);
        drawPromptLines(244, -1);
    }

    static final void drawChoiceButtons(boolean leftSelected) {
        int markerCenter = 44;
        int offset = 0;
        int markerPalette = 2;
        if (!leftSelected) {
            markerPalette = 0;
            markerCenter = 84;
        }
        // Only states 62 and 53 use the hard-coded labels below
        if (animationDelay != 62 && animationDelay != 53) {
            // The marker palette follows the selection. The left label always uses palette 2 and
            // the right one palette 0.
            titleFont.palette = markerPalette;
            titleFont.drawString(">", markerCenter - 17, 91, 1);
            titleFont.drawString("<", markerCenter + 16, 91, 1);
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 206), 44, 91, 1);
            titleFont.palette = 0;
            titleFont.drawString(getString(0, 207), 84, 91, 1);
            return;
        }
        if (useAltLanguage) {
            titleFont.palette = markerPalette;
            titleFont.drawString(">", markerCenter - 17, 91, 1);
            titleFont.drawString("<", markerCenter + 16, 91, 1);
            titleFont.palette = 2;
            titleFont.drawString("EXIT", 44, 91, 1);
            titleFont.palette = 0;
            titleFont.drawString("BUY", 84, 91, 1);
            return;
        }
        // Longer labels need the markers spread further apart
        if (!leftSelected) {
            // With the longer labels centred at 32 and 96, choosing left gives a marker centre of
            // 32 with markers at x 3 and 60. Choosing right gives 96, with markers at 67 and 124.
            markerCenter += 12;
        } else {
            markerCenter -= 12;
        }
        titleFont.palette = markerPalette;
        titleFont.drawString(">", markerCenter - 17 - 12, 91, 1);
        titleFont.drawString("<", markerCenter + 16 + 12, 91, 1);
        titleFont.palette = 2;
        titleFont.drawString("QUITTER", 32, 91, 1);
        titleFont.palette = 0;
        titleFont.drawString("ACHETER", 96, 91, 1);
    }

    static final void drawInfoDialog() {
        if (gameState == 8) {
            drawBackground(false);
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 128), 64, 18, 1);
            currentSprite.palette = 0;
            currentSprite.drawText(getString(0, 129), 64, 38, 1);
            drawPromptLines(243, -1);
        }
    }

    static final void drawStoreItem() {
        if (counter == 1) {
            drawBackground(false);
            // storeItem indexes both levelMap and itemTextIds, so it must be in range for both.
            String title = formatMessage(getString(3, 0), getString(0, levelNameIds[levelMap[storeItem]]), "", "", "", "");
            titleFont.palette = 2;
            titleFont.drawText(title, 64, 1, 1);
            titleFont.drawString(getString(0, levelTitleIds[levelMap[storeItem]]), 64, 22, 1);
            currentSprite.palette = 0;
            currentSprite.drawText(getString(3, itemTextIds[storeItem]), 64, 35, 1);
            buttons[buttonIndex].drawFrame(0, 44, 94, 0);
            drawPromptLines(243, -1);
        }
    }

    static final void drawPortraitDialog() {
        if (gameState == 10) {
            drawBackground(false);
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 130), 64, 9, 1);
            currentSprite.palette = 0;
            currentSprite.drawText(getString(0, 131), 64, 19 + TextRenderer.textHeight, 1);
            // The portrait sits three text lines below y 58, so it moves with the font's line
            // height.
            buttons[menuCursor].drawFrame(0, 48, 58 + TextRenderer.textHeight * 3, 0);
            drawPromptLines(244, 242);
        }
    }

    static final void drawBackground(boolean withHeader) {
        // The right half of each image is drawn horizontally flipped (8192)
        graphics.drawImage(backgroundImage, 0, 0, 0);
        directGraphics.drawImage(backgroundImage, 64, 0, 0, 8192);
        drawPanel(0, 50, 128, 78, 328226, -1);
        graphics.drawImage(avatarImage, 17, 76, 0);
        directGraphics.drawImage(avatarImage, 92, 76, 0, 8192);
        graphics.drawImage(frameImage, 4, 80, 0);
        directGraphics.drawImage(frameImage, 111, 80, 0, 8192);
        graphics.drawImage(iconImage, 35, 63, 0);
        directGraphics.drawImage(iconImage, 77, 63, 0, 8192);
        drawPanel(36, 76, 56, 3, -12302780, -1);
        graphics.fillRect(36, 107, 56, 3);
        graphics.setColor(-13886948);
        graphics.drawLine(36, 77, 92, 77);
        graphics.fillRect(36, 110, 56, 11);
        drawPanel(36, 79, 56, 28, -12272760, -1);
        // The header strip and the box under it are drawn only on request, over the images already
        // drawn.
        if (withHeader) {
            drawPanel(0, 0, 128, 8, -11526112, -1);
            drawPanel(0, 8, 36, 40, -12545808, -13407069);
        }
    }

    static final void drawChipCounts(int[] amounts, boolean measureLabels) {
        int unusedCount = 0;
        new String();
        Object unusedObject = null;
        int ownAmount;
        if (amounts != null) {
            ownAmount = amounts[currentPlayer];
        } else {
            ownAmount = players[currentPlayer].chips;
        }
        titleFont.palette = 2;
        titleFont.drawString(players[currentPlayer].displayName, 12, 108, 4);
        if (ownAmount != 0) {
            String text;
            text = drawScrollingText(new StringBuffer().append("$").append(ownAmount).toString(), ownAmount);
            titleFont.drawString(text, 1, 118, 4);
        } else {
            titleFont.drawString(getString(0, 28), 1, 118, 4);
        }
        // Opponent labels are hidden in phase 3 and while the current player is the showdown
        // player in phase 5.
        if ((gameMode != 5 || gameMode == 5 && activePlayer != currentPlayer) && gameMode != 3) {
            currentSprite.palette = 0;
            // Seats 0..4 are walked starting after the current player. With currentPlayer 2 the
            // slots 0..3 get seats 3, 4, 0 and 1, and each slot picks its own position from the
            // chipLabel arrays.
            int seat = currentPlayer == 4 ? 0 : currentPlayer + 1;
            for (int slot = 0; slot < 4; slot++) {
                // An opponent's amount is shown while it is acting, or in phases 5, 10, 1, 2 and
                // 8. Eliminated seats are never shown.
                if ((activePlayer2 == seat || gameMode == 5 || gameMode == 10 || gameMode == 1 || gameMode == 2 || gameMode == 8) && !players[seat].eliminated) {
                    int amount;
                    // A non-null amounts array is indexed by seat, so it needs an entry for all
                    // five seats, not just four.
                    if (amounts != null) {
                        amount = amounts[seat];
                    } else {
                        amount = players[seat].chips;
                    }
                    needsRedraw = true;
                    int labelX = chipLabelX[slot];
                    if (amount != 0) {
                        String text;
                        text = drawScrollingText(new StringBuffer().append("$").append(amount).toString(), amount);
                        if (measureLabels) {
                            currentSprite.measure(getString(0, 28));
                            int unusedWidth = 0;
                            currentSprite.measure(text);
                        }
                        currentSprite.palette = 0;
                        currentSprite.drawString(text, labelX, chipLabelY[slot], 4);
                    } else {
                        if (measureLabels) {
                            currentSprite.measure(getString(0, 28));
                        }
                        // A zero amount is drawn with string 28 in palette 3. The palette is then
                        // left at 1, so later text must set its own palette.
                        currentSprite.palette = 3;
                        currentSprite.drawString(getString(0, 28), labelX, chipLabelY[slot], 4);
                        currentSprite.palette = 1;
                    }
                }
                seat = seat == 4 ? 0 : seat + 1;
            }
        }
    }

    static final void drawChipStacks() {
        // currentPlayer must be 0..4, or players[] is indexed out of range. The loop ends when it
        // wraps back to the current player, so slot only reaches 0..3.
        int seat = currentPlayer == 4 ? 0 : currentPlayer + 1;
        int slot = 0;
        while (seat != currentPlayer) {
            if (!players[seat].eliminated) {
                // Stack size: 150 or more chips uses frame 0, 75..149 frame 1, and anything lower
                // frame 2.
                if (players[seat].chips >= 150) {
                    chipSprite.drawFrame(0, chipIconX[slot], chipIconY[slot], 0);
                } else if (players[seat].chips >= 75) {
                    chipSprite.drawFrame(1, chipIconX[slot], chipIconY[slot], 0);
                } else {
                    chipSprite.drawFrame(2, chipIconX[slot], chipIconY[slot], 0);
                }
            }
            seat = seat == 4 ? 0 : seat + 1;
            slot++;
        }
    }

    static final void drawSeats() {
        for (int seat = 0; seat < 5; seat++) {
            if (!players[seat].eliminated) {
                if (players[seat].folded) {
                    slotTexts[seat].palette = 1;
                } else {
                    slotTexts[seat].palette = 0;
                }
                // Seats 2 and 3 are drawn with transform 1, all others with 0. Folded seats switch
                // to palette 1.
                if (seat != 3 && seat != 2) {
                    slotTexts[seat].drawFrameTransformed(0, barOffsetsX[seat], barOffsetsY[seat], 0, 0, 0);
                } else {
                    slotTexts[seat].drawFrameTransformed(0, barOffsetsX[seat], barOffsetsY[seat], 1, 0, 0);
                }
            }
        }
    }

    static final void drawHud(int shownAmount) {
        if (autoRepeat) {
            return;
        }
        // The opponent portrait appears only in phase 4, while someone other than the current
        // player acts and gameOver2 is clear.
        if (activePlayer2 != currentPlayer && gameMode == 4 && !gameOver2) {
            drawPanel(1, 11, 34, 34, 0, -1);
            buttons[unitOrder[distance]].drawFrame(0, 1, 11, 0);
        }
        chipSprite.drawFrame(5, 100, 0, 0);
        String label = getString(0, 29);
        currentSprite.palette = 2;
        currentSprite.drawString(label, 125, 1, 8);
        // A shownAmount of -1 means no amount is drawn. potText keeps its last value.
        if (-1 != shownAmount) {
            potText = new StringBuffer().append("").append(shownAmount).toString();
            potText = drawScrollingText(potText, shownAmount);
            titleFont.palette = 1;
            titleFont.drawString(potText, 125, 8, 8);
            // This icon is placed by TextRenderer.textWidth, so it has to come right after drawing
            // the right-anchored amount text. A 20-pixel-wide amount puts it at x 125-20-7 = 98.
            iconSprite.drawFrame(2, 125 - TextRenderer.textWidth - 5 - 2, 9, 0);
        }
    }

    static final void drawHandMeter() {
        // The meter also shows in phase 10 even when showHandMeter is off. A handStrength of 0
        // draws only the label.
        if (!paused2 && gameMode != 10) {
            return;
        }
        currentSprite.palette = 6;
        currentSprite.drawString(getString(0, 38), 93, 118, 36);
        iconSprite.drawFrame(6, 93, 118, 0);
        if (!players[currentPlayer].folded) {
            PlayerSeat seat;
            int strength;
            if ((strength = (seat = players[currentPlayer]).handStrength) == 0) {
                return;
            }
            // Frame 7 is a full mark, frame 8 a half mark
            if (strength <= (roundStage == 1 ? 37 : 17)) {
                iconSprite.drawFrame(8, 94, 118, 0);
                return;
            }
            if (strength <= (roundStage == 1 ? 43 : 33)) {
                iconSprite.drawFrame(7, 94, 118, 0);
                return;
            }
            if (strength <= (roundStage == 1 ? 49 : 49)) {
                iconSprite.drawFrame(7, 94, 118, 0);
                iconSprite.drawFrame(8, 101, 118, 0);
                return;
            }
            if (strength <= (roundStage == 1 ? 55 : 67)) {
                iconSprite.drawFrame(7, 94, 118, 0);
                iconSprite.drawFrame(7, 101, 118, 0);
                return;
            }
            if (strength <= (roundStage == 1 ? 61 : 83)) {
                iconSprite.drawFrame(7, 94, 118, 0);
                iconSprite.drawFrame(7, 101, 118, 0);
                iconSprite.drawFrame(8, 108, 118, 0);
                return;
            }
            if (strength <= (roundStage == 1 ? 100 : 100)) {
                iconSprite.drawFrame(7, 94, 118, 0);
                iconSprite.drawFrame(7, 101, 118, 0);
                iconSprite.drawFrame(7, 108, 118, 0);
            }
        }
    }

    static final void drawCard(int suit, int suitLeft, int suitTop, int rank, int rankLeft, int rankTop) {
        scoreText.drawFrameTransformed(suit, suitLeft, suitTop, 0, 0, 0);
        // Suits 0 and 1 draw the rank in the second palette
        bottomBar.palette = suit != 0 && suit != 1 ? 0 : 1;
        bottomBar.drawFrameTransformed(rank, rankLeft, rankTop, 0, 0, 0);
    }

    static final void drawPlayerCards() {
        PlayerSeat seat;
        // The card background is filled if at least one card is dealt (rank != -1). A folded hand
        // uses a different fill colour.
        if ((seat = players[currentPlayer]).holeRanks[0] != -1 || seat.holeRanks[1] != -1) {
            if (seat.folded) {
                drawPanel(51, 108, 13, 20, 8160900, 0);
                drawPanel(64, 108, 27, 20, 8160900, 0);
            } else {
                drawPanel(51, 108, 13, 20, 13949652, 0);
                drawPanel(64, 108, 27, 20, 13949652, 0);
            }
        }
        if (seat.holeRanks[0] != -1) {
            drawCard(seat.holeSuits[0], 56, 119, seat.holeRanks[0], 56, 110);
        }
        if (seat.holeRanks[1] != -1) {
            drawCard(seat.holeSuits[1], 70, 119, seat.holeRanks[1], 70, 110);
        }
    }

    static final void drawBets() {
        new String();
        Object unusedObject = null;
        currentSprite.palette = 2;
        // Five slots cover every seat, so slot 4 is the current player's own bet. Slots 0-1, 2-3
        // and 4 each pass a different anchor value to drawString.
        int seatIndex = currentPlayer == 4 ? 0 : currentPlayer + 1;
        for (int slot = 0; slot < 5; slot++) {
            PlayerSeat seat;
            if (!(seat = players[seatIndex]).eliminated && seat.startBet != 0) {
                String text;
                text = drawScrollingText(new StringBuffer().append("$").append(seat.startBet).toString(), seat.startBet);
                if (slot < 2) {
                    currentSprite.drawString(text, betLabelX[slot], betLabelY[slot], 4);
                } else if (slot < 4) {
                    currentSprite.drawString(text, betLabelX[slot], betLabelY[slot], 8);
                } else {
                    currentSprite.drawString(text, betLabelX[slot], betLabelY[slot], 1);
                }
            }
            seatIndex = seatIndex == 4 ? 0 : seatIndex + 1;
        }
    }

    static final void drawTableCards() {
        for (int slot = 0; slot < 5; slot++) {
            // cardOrder maps a display slot to a table card index. A card is drawn once dealt, and
            // only if difficulty3 is past its revealRound or arrowSprite.active is false.
            if (face[cardOrder[slot]] != -1 && (difficulty3 > revealRound[cardOrder[slot]] || !arrowSprite.active)) {
                // Cards are 15 pixels apart. Slot 2 puts the back at x 75 and the face at x 82.
                arrowSprite.drawFrame(0, 45 + 15 * slot, 27, 0);
                drawCard(suit[cardOrder[slot]], 52 + 15 * slot, 39, face[cardOrder[slot]], 52 + 15 * slot, 30);
                chipSprite.drawFrame(4, markerX[cardOrder[slot]], 89, 0);
            }
        }
    }

    static final void drawActionMenu(int menu) {
        drawPanel(2, 9, 33, 39, 0, -1);
        // The highlight bar follows cursorPos, which must be 0..2 to index heightOffsets.
        drawPanel(2, heightOffsets[cursorPos] + 1, 33, 12, 7500402, -1);
        iconSprite.drawFrame(3, 1, 9, 0);
        switch (menu) {
            case 1:
                drawMenuItems(49, 50, 51);
                return;
            case 2:
                drawMenuItems(52, 50, 51);
                return;
            case 3:
                drawMenuItems(52, 53, 51);
                return;
            case 4:
                drawMenuItems(-1, 53, 51);
                return;
            case 5:
                {
                    iconSprite.drawFrame(0, 0, 0, 0);
                    iconSprite.drawFrame(4, 25, heightOffsets[0] + 4, 0);
                    iconSprite.drawFrame(5, 25, heightOffsets[2] + 6, 0);
                    drawMenuItems(55, 54, 56);
                    // The amount shown is the bet plus what the acting player has already put in (startBet).
                    // A call of 30 on a bet of 20 shows $50.
                    int total = players[activePlayer2].bet + players[activePlayer2].startBet;
                    new String();
                    Object unusedObject = null;
                    String text = new StringBuffer().append("$").append(total).toString();
                    currentSprite.palette = 0;
                    currentSprite.drawString(text, 3, 0, 4);
                    return;
                }
            case 6:
                drawMenuItems(47, 48, -1);
                return;
            case 12:
                {
                    drawMenuItems(28, 54, 220);
                    int callAmount = players[activePlayer2].bet;
                    new String();
                    Object unusedObject = null;
                    String text = new StringBuffer().append("$").append(callAmount).toString();
                    // Alternate between two palettes on each call to make the amount blink
                    if (canAct) {
                        // The palette flips on every call while canAct is set, so the blink
                        // rate follows the repaint rate.
                        blinkPalette = blinkPalette == 0 ? 5 : 0;
                        currentSprite.palette = blinkPalette;
                    } else {
                        currentSprite.palette = 0;
                    }
                    currentSprite.drawString(text, 3, 0, 4);
                    break;
                }
            case 16:
                drawMenuItems(-1, 50, 51);
                return;
            default:
                break;
        }
    }

    static final void drawMenuItems(int firstText, int secondText, int thirdText) {
        // -1 leaves a row empty. The row matching cursorPos is drawn in palette 2.
        if (-1 != firstText) {
            currentSprite.palette = cursorPos == 0 ? 2 : 0;
            currentSprite.drawString(getString(0, firstText), 4, menuItem0Y, 4);
        }
        if (-1 != secondText) {
            currentSprite.palette = cursorPos == 1 ? 2 : 0;
            currentSprite.drawString(getString(0, secondText), 4, menuItem1Y, 4);
        }
        if (-1 != thirdText) {
            currentSprite.palette = cursorPos == 2 ? 2 : 0;
            currentSprite.drawString(getString(0, thirdText), 4, menuItem2Y, 4);
        }
    }

    static final void drawOpponentCards() {
        // Opponent hole cards are not drawn in round 1. The second card is drawn 15 pixels right
        // of the first.
        if (difficulty3 == 1) {
            return;
        }
        int seat = currentPlayer == 4 ? 0 : currentPlayer + 1;
        for (int slot = 0; slot < 4; slot++) {
            if (!players[seat].folded && !players[seat].eliminated) {
                arrowSprite.drawFrame(0, cardX[slot], cardY[slot], 0);
                drawCard(players[seat].holeSuits[0], suitX[slot], suitY[slot], players[seat].holeRanks[0], rankX[slot], rankY[slot]);
                arrowSprite.drawFrame(0, cardX[slot] + 15, cardY[slot], 0);
                drawCard(players[seat].holeSuits[1], suitX[slot] + 15, suitY[slot], players[seat].holeRanks[1], rankX[slot] + 15, rankY[slot]);
            }
            seat = seat == 4 ? 0 : seat + 1;
        }
    }

    /**
     * hands[0] owns the highlighted board. Seats that are eliminated or folded are not drawn.
     */
    static final void drawHandCards(PokerHand[] hands) {
        byte ownerSeat = hands[0].seat;
        PlayerSeat owner = players[ownerSeat];
        boolean unmatched = true;

        int slot;
        for (slot = 0; slot < 5; ++slot) {
            // highlight the board cards that are part of the owner's best hand
            for (int card = 0; card < 5; ++card) {
                if (owner.cardIndices[card] == face[slot] && owner.bestSuits[card] == suit[slot]) {
                    // Arrow frame 0 marks a board card that is part of the owner's best hand, and
                    // frame 1 marks one that is not. Slots are 15 px apart.
                    arrowSprite.drawFrame(0, 45 + 15 * slot, 27, 0);
                    unmatched = false;
                    break;
                }
            }

            if (unmatched) {
                arrowSprite.drawFrame(1, 45 + 15 * slot, 27, 0);
            }

            drawCard(suit[slot], 52 + 15 * slot, 39, face[slot], 52 + 15 * slot, 30);
            unmatched = true;
        }

        for (slot = 0; slot < 5; ++slot) {
            if (!players[hands[slot].seat].eliminated && !players[hands[slot].seat].folded) {
                PlayerSeat player = players[hands[slot].seat];
                int frameX;
                int frameY;
                int suitLeft;
                int suitTop;
                int rankLeft;
                int rankTop;
                // currentPlayer's cards sit at fixed positions and use panels. Other seats use the
                // cardX/cardY/suitX/suitY/rankX/rankY tables.
                if (hands[slot].seat == currentPlayer) {
                    frameX = 51;
                    frameY = 108;
                    suitLeft = 56;
                    suitTop = 119;
                    rankLeft = 56;
                    rankTop = 110;
                } else {
                    frameX = cardX[hands[slot].seat];
                    frameY = cardY[hands[slot].seat];
                    suitLeft = suitX[hands[slot].seat];
                    suitTop = suitY[hands[slot].seat];
                    rankLeft = rankX[hands[slot].seat];
                    rankTop = rankY[hands[slot].seat];
                }

                // Hole cards are only checked against the player's best five cards when
                // pickStrongerHand returns null for the owner's hand and this one. Otherwise both
                // hole cards are drawn with the unmatched frame or colour.
                if (pickStrongerHand(hands[0], hands[slot]) == null) {
                    for (int card = 0; card < 5; ++card) {
                        if (player.cardIndices[card] == player.holeRanks[0] && player.bestSuits[card] == player.holeSuits[0]) {
                            unmatched = false;
                            break;
                        }
                    }

                    if (unmatched) {
                        if (hands[slot].seat == currentPlayer) {
                            drawPanel(51, 108, 13, 20, 8160900, 0);
                        } else {
                            arrowSprite.drawFrame(1, frameX, frameY, 0);
                        }
                    } else if (hands[slot].seat == currentPlayer) {
                        drawPanel(51, 108, 13, 20, 13949652, 0);
                    } else {
                        arrowSprite.drawFrame(0, frameX, frameY, 0);
                    }

                    drawCard(player.holeSuits[0], suitLeft, suitTop, player.holeRanks[0], rankLeft, rankTop);
                    unmatched = true;

                    for (int card = 0; card < 5; ++card) {
                        if (player.cardIndices[card] == player.holeRanks[1] && player.bestSuits[card] == player.holeSuits[1]) {
                            unmatched = false;
                            break;
                        }
                    }

                    if (hands[slot].seat == currentPlayer) {
                        frameX = 65;
                        frameY = 108;
                        suitLeft = 70;
                        suitTop = 119;
                        rankLeft = 70;
                        rankTop = 110;
                    } else {
                        // The second hole card sits 15 px right of the first.
                        frameX = cardX[hands[slot].seat] + 15;
                        frameY = cardY[hands[slot].seat];
                        suitLeft = suitX[hands[slot].seat] + 15;
                        suitTop = suitY[hands[slot].seat];
                        rankLeft = rankX[hands[slot].seat] + 15;
                        rankTop = rankY[hands[slot].seat];
                    }

                    if (unmatched) {
                        if (hands[slot].seat == currentPlayer) {
                            // One panel colour marks a card outside the best hand and the other
                            // marks a card inside it, as for the first card.
                            drawPanel(64, 108, 27, 20, 8160900, 0);
                        } else {
                            arrowSprite.drawFrame(1, frameX, frameY, 0);
                        }
                    } else if (hands[slot].seat == currentPlayer) {
                        drawPanel(64, 108, 27, 20, 13949652, 0);
                    } else {
                        arrowSprite.drawFrame(0, frameX, frameY, 0);
                    }

                    drawCard(player.holeSuits[1], suitLeft, suitTop, player.holeRanks[1], rankLeft, rankTop);
                } else {
                    if (hands[slot].seat == currentPlayer) {
                        drawPanel(51, 108, 13, 20, 8160900, 0);
                    } else {
                        arrowSprite.drawFrame(1, frameX, frameY, 0);
                    }

                    drawCard(player.holeSuits[0], suitLeft, suitTop, player.holeRanks[0], rankLeft, rankTop);
                    unmatched = true;
                    int secondFrameX;
                    int secondFrameY;
                    int secondSuitLeft;
                    int secondSuitTop;
                    int secondRankLeft;
                    int secondRankTop;
                    if (hands[slot].seat == currentPlayer) {
                        secondFrameX = 65;
                        secondFrameY = 108;
                        secondSuitLeft = 70;
                        secondSuitTop = 119;
                        secondRankLeft = 70;
                        secondRankTop = 110;
                    } else {
                        secondFrameX = cardX[hands[slot].seat] + 15;
                        secondFrameY = cardY[hands[slot].seat];
                        secondSuitLeft = suitX[hands[slot].seat] + 15;
                        secondSuitTop = suitY[hands[slot].seat];
                        secondRankLeft = rankX[hands[slot].seat] + 15;
                        secondRankTop = rankY[hands[slot].seat];
                    }

                    if (hands[slot].seat == currentPlayer) {
                        drawPanel(64, 108, 27, 20, 8160900, 0);
                    } else {
                        arrowSprite.drawFrame(1, secondFrameX, secondFrameY, 0);
                    }

                    drawCard(player.holeSuits[1], secondSuitLeft, secondSuitTop, player.holeRanks[1], secondRankLeft, secondRankTop);
                }
            }
        }

    }

    static final void advanceSeat(int seat) {
        activePlayer2 = nextActiveSeat(seat);
        if (activePlayer2 == 0) {
            // With the next active seat at 0, distance is counted from currentPlayer to the last
            // seat. For example, currentPlayer 1 gives 3.
            distance = 4 - currentPlayer;
        } else {
            // afterPlayer is the seat after currentPlayer, wrapping 4 to 0. For example,
            // currentPlayer 1 and next active seat 3 give afterPlayer 2 and distance 1.
            int afterPlayer = currentPlayer == 4 ? 0 : currentPlayer + 1;
            distance = afterPlayer > activePlayer2 ? afterPlayer - activePlayer2 : activePlayer2 - afterPlayer;
        }

        // When the search lands back on currentPlayer, aiTurn is cleared.
        if (activePlayer2 == currentPlayer) {
            aiTurn = 0;
        }

    }

    static final int nextActiveSeat(int seat) {
        int next = seat == 4 ? 0 : seat + 1;

        // skip eliminated, folded and broke players, stopping at the marked seat
        while (players[next].eliminated || players[next].folded || players[next].chips == 0) {
            // actionCount marks the seat at which the search gives up, even if that seat is
            // inactive. While actionCount is -1 no seat number can match it, so the loop ends only
            // when it finds a seat that is not eliminated, not folded and has chips.
            if (next == actionCount) {
                break;
            }

            next = next == 4 ? 0 : next + 1;
        }

        return next;
    }

    static final void refreshSeats() {
        PlayerSeat player;
        for (int i = 0; i < 5; ++i) {
            if (players[i].isTurn) {
                player = players[i];
                // A seat is skipped only in stage 1 when it is both folded and eliminated. Every
                // other AI seat re-analyses against currentPlayer's hole cards.
                if (roundStage != 1 || !players[i].folded || !players[i].eliminated) {
                    PlayerSeat human;
                    player.analyzeHand((human = players[currentPlayer]).holeRanks, human.holeSuits);
                }
            }
        }

    }

    // Amounts of 10000 and more come back shortened, "$12345" as "$12.34K"; others unchanged.
    static final String drawScrollingText(String text, int amount) {
        if (amount >= 10000) {
            // shift the last three characters right, inserting a decimal point
            int start = text.length() - 3;
            char carried = '.';
            char[] chars = text.toCharArray();

            for (int i = start; i < text.length(); ++i) {
                char current = chars[i];
                chars[i] = carried;
                carried = current;
            }

            String shifted = new String(chars);
            return new StringBuffer().append(shifted).append("K").toString();
        }
        return text;
    }

    static final void updateTimers() {
        if (!gameOver2) {
            // Action types 2, 4 and 5 share sound 8, type 1 plays sound 9, and type 3 and all
            // others are silent. No sound plays once gameOver2 is set.
            if (actionType == 2 || actionType == 5 || actionType == 4) {
                playSound(8);
            } else if (actionType != 3) {
                if (actionType == 1) {
                    playSound(9);
                }
            }
        }

        // Stamped on every call, even when no sound plays.
        lastActionTime = System.currentTimeMillis();
    }

    static final boolean announceCombo(int seat) {
        PlayerSeat player;
        if ((player = players[seat]) == null) {
            return false;
        } else {
            for (int combo = 0; combo < 12; ++combo) {
                if (player.holeRanks[0] == comboTable[combo][0] && player.holeRanks[1] == comboTable[combo][1]) {
                    // Combos 10 and 11 count only with unsuited hole cards. A suited match returns
                    // false without trying later entries. Ranks must match in hole order.
                    if ((combo == 10 || combo == 11) && player.holeSuits[0] == player.holeSuits[1]) {
                        return false;
                    }

                    statusText = getString(0, comboMessages[combo]);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Seat hands are refreshed before busts are counted, so analysis sees this round's cards.
     */
    static final void updateRound() {
        refreshSeats();
        int bustedCount = 0;
        boolean challengeOffered = false;

        for (int seat = 0; seat < 5; ++seat) {
            if (players[seat].chips == 0) {
                // Only the first broke seat that is not currentPlayer, has no rebuy offer yet, and
                // arrives while no challenge is pending becomes the challenger. The loop breaks
                // there, so seats after it are neither eliminated nor counted on this pass.
                if (!players[seat].sittingOut && challenger == -1 && seat != currentPlayer) {
                    challenger = seat;
                    challengeOffered = true;
                    playSound(3);
                    break;
                }

                players[seat].eliminated = true;
                getString(0, 45);
                ++bustedCount;
            }
        }

        // bustedCount reaching 4 means every other seat was eliminated on this pass.
        if (bustedCount == 4 || players[currentPlayer].eliminated) {
            if (players[currentPlayer].eliminated) {
                ++players[currentPlayer].loseCount;
                int limit;
                if (difficulty == 2) {
                    limit = betLimits[currentProfile.level];
                } else {
                    limit = 500;
                }

                // If the bank still covers the limit (500, or the table's bet limit on difficulty
                // 2), play can go on: screen 6 follows and bustCount grows. Otherwise screen 11 is
                // shown.
                if (players[currentPlayer].money >= limit) {
                    setScreen(6);
                    leftChoice = true;
                    if (players[currentPlayer].eliminated) {
                        ++players[currentPlayer].bustCount;
                    }

                    playSound(3);
                    return;
                }

                setScreen(11);
            } else {
                // Win path: table chips move into the bank and are kept as lastWinnings. The
                // method does not return here, so the checks below still run.
                stopSound();
                playSound(0);
                ++players[currentPlayer].wins;
                ++players[currentPlayer].winCount;
                PlayerSeat winner = players[currentPlayer];
                winner.money += players[currentPlayer].chips;
                players[currentPlayer].lastWinnings = players[currentPlayer].chips;
                players[currentPlayer].totalWinnings += players[currentPlayer].chips;
                players[currentPlayer].chips = 0;
                setScreen(5);
            }
        } else if (bustedCount == 3 && difficulty != 2) {
            menuSelection = 0;
        }

        if (challengeOffered) {
            lastStamp = System.currentTimeMillis();
            setStage(15);
        } else {
            if (counter == 1) {
                int humanFolded = 0;
                if (dealing && players[currentPlayer].folded) {
                    humanFolded = 1;
                }

                // On the first tick (counter 1) the round restarts at once unless currentPlayer folded
                // and dealing is set.
                if (humanFolded == 0) {
                    roundReset();

                    for (int seat = 0; seat < 5; ++seat) {
                        if (!players[seat].eliminated) {
                            players[seat].resetHand();
                        }
                    }

                    needsRedraw = true;
                    setStage(2);
                    return;
                }
            }

            if (dealing && players[currentPlayer].folded) {
                if (keyMask != 0) {
                    // Bits 4 and 1024 move up and bits 256 and 2048 move down. Either way the
                    // cursor wraps between its two options, 0 and 1.
                    if ((keyMask & 4) != 0 || (keyMask & 1024) != 0) {
                        if (cursorPos == 0) {
                            cursorPos = 1;
                        } else {
                            --cursorPos;
                        }

                        return;
                    }

                    if ((keyMask & 256) != 0 || (keyMask & 2048) != 0) {
                        if (cursorPos == 1) {
                            cursorPos = 0;
                        } else {
                            ++cursorPos;
                        }

                        return;
                    }

                    // Option 0 offers the rest of the hand and decides which seats 0-3 take it.
                    // Option 1 starts the next round at once.
                    if ((keyMask & 16384) != 0 || (keyMask & 32) != 0) {
                        if (cursorPos == 0) {
                            scrollOffset = 0;
                            setMessage(getString(0, 133), true, false);
                            setStage(8);

                            for (int seat = 0; seat < 4; ++seat) {
                                if (!players[seat].eliminated) {
                                    // roll is normally 0..999. With roll <= threshold, a threshold
                                    // of 600 passes 601 of 1000 values and 300 passes 301.
                                    // Math.abs(Integer.MIN_VALUE) stays negative, so that one draw
                                    // gives a negative roll, which always passes. Seats whose roll
                                    // fails keep their earlier aiReady value.
                                    int roll = Math.abs(random.nextInt()) % 1000;
                                    PlayerSeat opponent = players[seat];
                                    aiThreshold[seat] = 600;
                                    if (opponent.cautious) {
                                        aiThreshold[seat] = 300;
                                    }

                                    if (roll <= aiThreshold[seat]) {
                                        aiReady[seat] = true;
                                    }
                                } else {
                                    aiReady[seat] = false;
                                }
                            }
                        } else if (cursorPos == 1) {
                            roundReset();

                            for (int seat = 0; seat < 5; ++seat) {
                                if (!players[seat].eliminated) {
                                    players[seat].resetHand();
                                }
                            }

                            needsRedraw = true;
                            setStage(2);
                        }
                    }
                }

            }
        }
    }

    static final void endRoundIfReady() {
        // comCards runs at most once per call, however many seats are ready.
        for (int seat = 0; seat < 4; ++seat) {
            if (aiReady[seat]) {
                comCards();
                break;
            }
        }

        // Any key ends the round early and flags forceEnd before going back to stage 2.
        if (keyMask != 0) {
            roundReset();

            for (int seat = 0; seat < 5; ++seat) {
                if (!players[seat].eliminated) {
                    players[seat].resetHand();
                }
            }

            needsRedraw = true;
            forceEnd = true;
            setStage(2);
        }
    }

    /**
     * If roundOver is set, only the stage changes. Otherwise per-seat bets, aiReady, the deck and
     * the seat order are all reset.
     */
    static final void startNewRound() {
        String message;
        // The blind level rises every ten rounds: rounds 0-9 give level 1 and round 25 gives level
        // 3. Outside difficulty 2, level 3 means ante 30 and maxBet 60.
        int blindLevel = currentProfile.roundsPlayed / 10 + 1;
        int previousAnte = ante;
        if (difficulty == 2) {
            maxBet = payTable[currentProfile.level][1] * blindLevel;
            ante = payTable[currentProfile.level][0] * blindLevel;
        } else {
            maxBet = 20 * blindLevel;
            ante = 10 * blindLevel;
        }

        actionBonus = maxBet;
        // The announcement is shown only when the ante goes up. ante starts at 0, so the first
        // call always shows it. Round 0 uses the message without a round count.
        if (previousAnte < ante) {
            if (currentProfile.roundsPlayed == 0) {
                message = formatMessage(getString(0, 119), (new StringBuffer().append("")).append(ante).toString(), (new StringBuffer().append("")).append(maxBet).toString(), "", "", "");
            } else {
                message = formatMessage(getString(0, 118), (new StringBuffer().append("")).append(currentProfile.roundsPlayed).toString(), (new StringBuffer().append("")).append(ante).toString(), (new StringBuffer().append("")).append(maxBet).toString(), "", "");
            }

            scrollOffset = 0;
            setMessage(message, false, false);
        }

        if (roundOver) {
            setStage(2);
            roundOver = false;
        } else {
            betting = false;
            gameOver2 = false;
            dealing = false;
            cursorPos = 1;

            for (int i = 0; i < aiReady.length; ++i) {
                aiReady[i] = false;
            }

            int activeCount = 0;

            for (int seat = 0; seat < 5; ++seat) {
                if (!players[seat].eliminated) {
                    players[seat].folded = false;
                    players[seat].startBet = 0;
                    players[seat].potRemainder = 0;
                    players[seat].raiseCount = 0;
                    ++activeCount;
                }
            }

            cursorIndex = ante;
            holdStart = 0L;
            advanceToNextPlayer();
            // Heads-up, betting starts at currentSeat. Otherwise it starts at the next seat that
            // is not eliminated. Both loops need at least one seat left in.
            if (activeCount == 2) {
                bettingSeat = currentSeat;
            } else {
                if (currentSeat == 4) {
                    bettingSeat = 0;
                } else {
                    bettingSeat = (byte) (currentSeat + 1);
                }

                while (players[bettingSeat].eliminated) {
                    if (bettingSeat == 4) {
                        bettingSeat = 0;
                    } else {
                        ++bettingSeat;
                    }
                }
            }

            // defaultPlayer is the first seat after bettingSeat that is not eliminated.
            if (bettingSeat == 4) {
                defaultPlayer = 0;
            } else {
                defaultPlayer = (byte) (bettingSeat + 1);
            }

            while (players[defaultPlayer].eliminated) {
                if (defaultPlayer == 4) {
                    defaultPlayer = 0;
                } else {
                    ++defaultPlayer;
                }
            }

            // The stop seat is set to defaultPlayer only for this advanceSeat call. The search
            // starts one seat past defaultPlayer and can go at most one full lap before halting
            // back on it. It is then set back to -1.
            actionCount = defaultPlayer;
            advanceSeat(defaultPlayer);
            actionCount = -1;
            drawSongGrid = 0;
            needsRedraw = true;
            // difficulty3 is read here before the reset to 1 below, so it must already be at least
            // 1 on entry.
            titleFont.setText(getString(0, roundTitles[difficulty3 - 1]));
            drawStatsPage = -TextRenderer.width;
            playSound(10);
            setStage(3);
            difficulty3 = 1;
            roundStage = 0;
            columns = 0;
            actionType = 0;
            ++players[currentPlayer].handsPlayed;
            ++players[currentPlayer].roundsPlayed;
        }
    }

    static final void updateGameState() {
        // On the first tick (counter 1), actionBonus survives only while difficulty3 is 1.
        if (counter == 1) {
            runPhase();
            if (difficulty3 != 1) {
                actionBonus = 0;
            }

            showingResult = false;
        }

        // Counts seats that can still act. Folded, eliminated and broke seats are all excluded.
        int activeCount = 5;

        for (int seat = 0; seat < 5; ++seat) {
            if (players[seat].eliminated || players[seat].folded || players[seat].chips == 0) {
                --activeCount;
            }
        }

        // Advances only once the arrow sprite is idle (or the game is over, or it is the first
        // stage). In addition, the title must have slid fully off to 128 + TextRenderer.width, unless at
        // most one seat can still act.
        if ((!arrowSprite.active || gameOver2 || difficulty3 == 1)
                && (difficulty3 == 1 || activeCount <= 1 || gameOver2 || drawStatsPage >= 128 + TextRenderer.width)) {
            for (int seat = 0; seat < 5; ++seat) {
                buttonStates[seat] = false;
            }

            if (difficulty3 != 1) {
                players[currentPlayer].evaluateHand();
                players[currentPlayer].updateBestHand();
            } else {
                players[currentPlayer].evaluateStage((short) difficulty3);
                players[currentPlayer].handStrength = PlayerSeat.fixedToInt(PlayerSeat.fixedMul(players[currentPlayer].winOdds, 102400));
            }

            if (difficulty3 == 1) {
                boolean hasCombo = announceCombo(currentPlayer);
                if (hasCombo) {
                    titleFont.setText(statusText);
                    drawStatsPage = -TextRenderer.width;
                    setStage(14);
                    showingResult = false;
                } else {
                    setStage(4);
                }
            } else {
                setStage(4);
            }

            betting = false;
            clearedLevel = true;
            phase = 1;
        }

        if ((!arrowSprite.active || gameOver2 || difficulty3 == 1)
                && (difficulty3 == 1 || activeCount <= 1 || gameOver2 || drawStatsPage >= 128 + TextRenderer.width)) {
            switch (difficulty3) {
                case 1:
                    roundStage = 1;
                    break;
                case 2:
                    roundStage = 2;
                    break;
                case 3:
                    roundStage = 3;
                    break;
                case 4:
                    roundStage = 4;
                    break;
                default:
                    break;
            }

            // With at most one seat able to act and no pending action value, stages run on without
            // betting. Stages 1-3 step difficulty3 to 2-4, and stage 4 goes to stage 5.
            if (activeCount <= 1 && actionValue == 0) {
                titleFont.setText(getString(0, roundTitles[difficulty3 - 1]));
                drawStatsPage = -TextRenderer.width;
                setStage(3);
                if (roundStage == 1) {
                    difficulty3 = 2;
                    if (!gameOver2) {
                        arrowSprite.drawIcon(0, 45, 27);
                    }
                } else if (roundStage == 2) {
                    difficulty3 = 3;
                    if (!gameOver2) {
                        arrowSprite.drawIcon(1, 45, 27);
                    }
                } else if (roundStage == 3) {
                    difficulty3 = 4;
                    if (!gameOver2) {
                        arrowSprite.drawIcon(2, 45, 27);
                    }
                } else {
                    actionType = 0;
                    drawSongGrid = 0;
                    moveCount = 0;
                    gameOver = true;
                    setStage(5);
                }
            }
        }

        if (!gameOver2) {
            if (activeCount <= 1) {
                drawStatsPage = 64;
            } else {
                // After showingResult is set, the title keeps sliding out by 12 per frame until it
                // passes 128 + TextRenderer.width.
                if (showingResult) {
                    titleFont.setText(getString(0, roundTitles[difficulty3 - 1]));
                    if (drawStatsPage <= 128 + TextRenderer.width) {
                        drawStatsPage += 12;
                    }

                    return;
                }

                // On slide-in the title moves 12 per frame until it reaches 64, then snaps to
                // exactly 64. From -40 it takes nine steps (68, clamped to 64).
                if (drawStatsPage >= 64) {
                    drawStatsPage = 64;
                    setCursor(5);
                    showingResult = true;
                    return;
                }

                if (drawStatsPage < 64) {
                    drawStatsPage += 12;
                }
            }

        }
    }

    static final void updateTurn() {
        // buttonStates marks a seat as handled, so evaluateStage runs at most once per seat until
        // the flag is cleared.
        if (!gameOver2 && !buttonStates[activePlayer2]) {
            if (players[activePlayer2].isTurn && !players[activePlayer2].eliminated && !players[activePlayer2].folded)
                players[activePlayer2].evaluateStage((short) difficulty3);
            buttonStates[activePlayer2] = true;
        }
        if (activePlayer2 == currentPlayer && keyMask != 0)
            clearKeys();
        // aiTurn < 2 limits the hand-description refresh to two passes. It is shown only after the
        // first round (difficulty3 > 1).
        if (activePlayer2 == currentPlayer && aiTurn < 2) {
            if (difficulty3 > 1) {
                PlayerSeat seat;
                (seat = players[currentPlayer]).handRank = (byte) decodeFrame(seat.handCards,
                        seat.cardIndices, seat.bestSuits, seat.handKickers);
                String handDescription = describeHand(seat.handRank, seat);
                String msg1 = formatMessage("%s%s%s", getString(0, 145), getString(0,
                        GameCanvas.cardTable[seat.handRank - 1]), handDescription, "", "");
                // The text is replaced only when it changed, so scrollOffset is not reset every
                // tick.
                if (currentMessage.compareTo(msg1) != 0) {
                    scrollOffset = 0;
                    setMessage(msg1, false, false);
                }
            }
            aiTurn++;
        }
        // betting went round back to the last raiser: start the next round
        if (activePlayer2 == actionCount && phase == 1) {
            if (!gameOver2) {
                titleFont.setText(potText);
            }
            actionType = 0;
            drawSongGrid = 0;
            columns = 0;
            moveCount = 0;
            // This assumes exactly 5 seats, so players must hold at least 5 entries.
            for (int i = 0; i < 5; i++) {
                players[i].bet = 0;
                players[i].startBet = 0;
            }
            // The title is looked up with difficulty3 before it is advanced below.
            titleFont.setText(getString(0, GameCanvas.roundTitles[difficulty3 - 1]));
            drawStatsPage = -TextRenderer.width;
            setStage(3);
            // roundStage 1 to 3 move difficulty3 to roundStage + 1. Any other roundStage ends the
            // game through stage 5.
            if (roundStage == 1) {
                difficulty3 = 2;
                if (!gameOver2)
                    arrowSprite.drawIcon(0, 45, 27);
            } else if (roundStage == 2) {
                difficulty3 = 3;
                if (!gameOver2)
                    arrowSprite.drawIcon(1, 45, 27);
            } else if (roundStage == 3) {
                difficulty3 = 4;
                if (!gameOver2)
                    arrowSprite.drawIcon(2, 45, 27);
            } else {
                gameOver = true;
                forceEnd = true;
                setStage(5);
            }
            if (mode == 3 && !gameOver2)
                playSound(2);
            // actionCount holds currentSeat only for this advanceSeat call. It is then reset to
            // -1, so the first action of the new round records the seat that closes it (see the
            // actionCount == -1 checks).
            actionCount = currentSeat;
            advanceSeat(currentSeat);
            actionCount = -1;
            actionValue = 0;
            return;
        }
        // roundStage 2 to 4 share one handler. Round 1 differs because its amounts are relative to
        // startBet.
        switch (roundStage) {
            case 2:
            case 3:
            case 4:
                switch (phase) {
                    case 1:
                        if (clearedLevel) {
                            int othersOut = 0;
                            for (int i = 0; i < 5; i++)
                                if (i != activePlayer2 && (players[i].chips == 0 || players[i].eliminated
                                        || players[i].folded))
                                    othersOut++;
                            // This picks the option set: 1 when there is nothing to call, 3 when
                            // others can still respond and the call is below the seat's limit,
                            // otherwise 4.
                            if (actionValue == 0)
                                columns = 1;
                            else if (othersOut != 4 && actionValue < players[activePlayer2].chips)
                                columns = 3;
                            else
                                columns = 4;
                            if (activePlayer2 == currentPlayer && columns != 1) {
                                // The amount shown is what is left to call. For example,
                                // actionValue 40 and startBet 10 show "30".
                                String msg1 = formatMessage(getString(0, 132), "" + (actionValue -
                                        players[currentPlayer].startBet), "", "", "", "");
                                scrollOffset = 0;
                                setMessage(msg1, true, false);
                            }
                            clearedLevel = false;
                        } else {
                            // The prompt is shown again only once the message line has emptied, so
                            // a message that is still scrolling is not cut off.
                            if (currentMessage.compareTo("") == 0 && activePlayer2 == currentPlayer && columns != 1) {
                                String msg1 = formatMessage(getString(0, 132), "" + (actionValue -
                                        players[currentPlayer].startBet), "", "", "", "");
                                scrollOffset = 0;
                                setMessage(msg1, true, false);
                            }
                            if (players[activePlayer2].isTurn) {
                                if (players[activePlayer2].isTurn)
                                    evaluateSeat(GameCanvas.roundStage);
                                // Actions 5 and 2 continue in phase 2 to choose an amount. Actions
                                // 1, 3 and 4 go to stage 6 after updateTimers.
                                if (actionType == 5 || actionType == 2) {
                                    phase = 2;
                                    clearedLevel = true;
                                } else if (actionType == 3 || actionType == 4) {
                                    updateTimers();
                                    setStage(6);
                                } else if (actionType == 1) {
                                    updateTimers();
                                    setStage(6);
                                }
                            } else if (keyMask != 0) {
                                handleMenuInput();
                                if (actionType == 5 || actionType == 2) {
                                    if (actionType == 2) {
                                        // This block only handles roundStage 2 to 4. Rounds 3 and 4
                                        // take double maxBet (20 becomes 40), round 2 takes
                                        // maxBet, and the result is capped at the seat's limit.
                                        if (roundStage != 1 && roundStage != 2)
                                            players[activePlayer2].bet = maxBet << 1;
                                        else
                                            players[activePlayer2].bet = maxBet;
                                        getString(0, 43);
                                    } else {
                                        players[activePlayer2].bet = actionValue + actionBonus;
                                        getString(0, 44);
                                    }
                                    needsRedraw = true;
                                    if (players[activePlayer2].bet > players[activePlayer2].chips)
                                        players[activePlayer2].bet = players[activePlayer2].chips;
                                    phase = 2;
                                    scrollOffset = 0;
                                    setMessage(getString(0, 138), true, false);
                                    scrollOffset = 0;
                                    clearedLevel = true;
                                } else if (actionType == 3 || actionType == 4 || actionType == 1) {
                                    // The first seat to act becomes actionCount. When the turn
                                    // comes back to it, the block at the top of updateTurn ends
                                    // the round.
                                    if (actionCount == -1)
                                        actionCount = activePlayer2;
                                    players[activePlayer2].totalHands++;
                                    advanceSeat(activePlayer2);
                                    // If advancing lands back on actionCount, no stage change
                                    // happens here. Because phase is set to 1 below, the next tick
                                    // runs the end-of-round block instead.
                                    if (activePlayer2 != actionCount)
                                        setStage(4);
                                    clearedLevel = true;
                                    needsRedraw = true;
                                    if (actionType == 3) {
                                        getString(0, 40);
                                    } else {
                                        getString(0, 42);
                                    }
                                    if (actionType == 3) {
                                        players[currentPlayer].draws++;
                                    } else if (actionType == 4) {
                                        players[currentPlayer].losses++;
                                    } else {
                                        players[currentPlayer].totalShowdowns++;
                                        players[currentPlayer].showdownCounts[difficulty3]++;
                                    }
                                    if (actionType == 1) {
                                        // actionType 1 leaves the seat folded (see advanceAction).
                                        // If only one seat is left in play, the hand ends at stage
                                        // 5, and dealing records whether currentPlayer was the one
                                        // who folded.
                                        int seatsIn = 0;
                                        for (int i = 0; i < 5; i++)
                                            if (!players[i].eliminated && !players[i].folded)
                                                seatsIn++;
                                        // This return skips the reset of actionType and phase
                                        // below, because the hand is over.
                                        if (seatsIn == 1) {
                                            if (players[currentPlayer].folded)
                                                dealing = true;
                                            else
                                                dealing = false;
                                            forceEnd = true;
                                            setStage(5);
                                            return;
                                        }
                                        getString(0, 41);
                                        scrollOffset = 0;
                                        setMessage(getString(0, 144), true, false);
                                    }
                                    // drawSongGrid keeps the action just taken, and actionType is
                                    // cleared so the next seat starts fresh.
                                    drawSongGrid = actionType;
                                    actionType = 0;
                                    phase = 1;
                                }
                            }
                        }
                        break;

                    case 2:
                        // The first tick of phase 2 only sets up the amount menu and returns.
                        if (clearedLevel) {
                            cursorPos = 1;
                            columns = 5;
                            clearedLevel = false;
                            break;
                        }
                        // An isTurn seat hands over to stage 6 only when its stake differs from
                        // actionValue. Otherwise it waits.
                        if (players[activePlayer2].isTurn) {
                            if (players[activePlayer2].bet != actionValue) {
                                updateTimers();
                                setStage(6);
                            }
                            break;
                        }
                        // A chosen amount is committed only once 200 ms have passed since
                        // dragStartTime. A hold starting at t=1000 commits at t>=1200, and until then
                        // the tick just returns.
                        if (canAct) {
                            int amount = 0;
                            if (actionType == 2) {
                                // roundStage 3 and 4 double maxBet and roundStage 2 takes it as is.
                                // Any other value leaves amount at 0.
                                if (roundStage != 1 && roundStage != 2) {
                                    if (roundStage == 4 || roundStage == 3)
                                        amount = maxBet << 1;
                                } else {
                                    amount = maxBet;
                                }
                            } else {
                                amount = actionValue + actionBonus;
                            }
                            long current = System.currentTimeMillis();
                            if (current - dragStartTime >= 200L) {
                                players[activePlayer2].bet = amount;
                                if (players[activePlayer2].bet > players[activePlayer2].chips)
                                    players[activePlayer2].bet = players[activePlayer2].chips;
                                canAct = false;
                            }
                            break;
                        }
                        if (currentMessage.compareTo("") == 0) {
                            scrollOffset = 0;
                            setMessage(getString(0, 138), true, false);
                        }
                        if (keyMask != 0) {
                            handleInput();
                            break;
                        }
                        // With no key pressed, the hold timer is reset and the cursor returns to
                        // ante.
                        holdStart = 0L;
                        cursorIndex = ante;
                        break;

                    default:
                        break;
                }
                return;

            case 1:
                switch (phase) {
                    case 1:
                        if (clearedLevel) {
                            int othersOut = 0;
                            for (int i = 0; i < 5; i++)
                                if (i != activePlayer2 && (players[i].chips == 0 || players[i].eliminated
                                        || players[i].folded))
                                    othersOut++;
                            // The defaultPlayer seat gets its own menu. It is 2 when the bet still
                            // equals maxBet and others can respond, and 16 when nobody can.
                            if (activePlayer2 != defaultPlayer) {
                                if (othersOut != 4 && actionValue - players[activePlayer2].startBet < players[activePlayer2].chips) {
                                    columns = 3;
                                } else if (activePlayer2 == currentPlayer && actionValue <= players[activePlayer2].startBet) {
                                    columns = 16;
                                } else {
                                    columns = 4;
                                }
                            } else if (actionValue == maxBet) {
                                if (othersOut != 4 && actionValue - players[activePlayer2].startBet < players[activePlayer2].chips) {
                                    columns = 2;
                                } else {
                                    columns = 16;
                                }
                            } else if (othersOut != 4 && actionValue < players[activePlayer2].chips) {
                                columns = 3;
                            } else {
                                columns = 4;
                            }
                            if (activePlayer2 == currentPlayer && (columns != 2 && columns != 1)) {
                                String msg1 = formatMessage(getString(0, 132), "" + (actionValue -
                                        players[currentPlayer].startBet), "", "", "", "");
                                scrollOffset = 0;
                                setMessage(msg1, true, false);
                            }
                            clearedLevel = false;
                        } else {
                            if (currentMessage.compareTo("") == 0 && activePlayer2 == currentPlayer && (columns != 2 && columns != 1)) {
                                String msg1 = formatMessage(getString(0, 132), "" + (actionValue -
                                        players[currentPlayer].startBet), "", "", "", "");
                                scrollOffset = 0;
                                setMessage(msg1, true, false);
                            }
                            if (players[activePlayer2].isTurn) {
                                if (players[activePlayer2].isTurn)
                                    evaluateSeat(1);
                                if (actionType == 5 || actionType == 2) {
                                    phase = 2;
                                    clearedLevel = true;
                                } else if (actionType == 3 || actionType == 4) {
                                    updateTimers();
                                    setStage(6);
                                } else if (actionType == 1) {
                                    updateTimers();
                                    setStage(6);
                                }
                            } else if (keyMask != 0) {
                                handleMenuInput();
                                if (actionType == 5 || actionType == 2) {
                                    if (actionType == 2) {
                                        if (GameCanvas.roundStage != 1 && GameCanvas.roundStage != 2)
                                            players[activePlayer2].bet = maxBet << 1;
                                        else
                                            players[activePlayer2].bet = maxBet;
                                        getString(0, 43);
                                    } else {
                                        // In round 1 the stake is net of what the seat already put
                                        // in. For example, actionValue 40, bonus 20 and startBet
                                        // 10 give a stake of 50, which is then capped at limit.
                                        players[activePlayer2].bet = actionValue + actionBonus - players[activePlayer2].startBet;
                                        getString(0, 44);
                                    }
                                    if (players[activePlayer2].bet > players[activePlayer2].chips) {
                                        players[activePlayer2].bet = players[activePlayer2].chips;
                                    }
                                    phase = 2;
                                    scrollOffset = 0;
                                    setMessage(getString(0, 138), true, false);
                                    scrollOffset = 0;
                                    clearedLevel = true;
                                    needsRedraw = true;
                                } else {
                                    if (actionType == 3 || actionType == 4 || actionType == 1) {
                                        if (actionCount == -1)
                                            actionCount = activePlayer2;
                                        players[activePlayer2].totalHands++;
                                        advanceSeat(activePlayer2);
                                        if (activePlayer2 != actionCount) {
                                            setStage(4);
                                        }
                                        clearedLevel = true;
                                        needsRedraw = true;
                                    }
                                    // In round 1, totalShowdowns and showdownCounts are bumped only after the
                                    // last-seat check. A fold that ends the hand therefore skips
                                    // them, whereas rounds 2 to 4 count first.
                                    if (actionType == 1) {
                                        int seatsIn = 0;
                                        for (int i = 0; i < 5; i++)
                                            if (!players[i].eliminated && !players[i].folded)
                                                seatsIn++;
                                        if (seatsIn == 1) {
                                            if (players[currentPlayer].folded)
                                                dealing = true;
                                            else
                                                dealing = false;
                                            forceEnd = true;
                                            setStage(5);
                                            return;
                                        }
                                        drawSongGrid = actionType;
                                        actionType = 0;
                                        phase = 1;
                                        getString(0, 41);
                                        players[currentPlayer].totalShowdowns++;
                                        players[currentPlayer].showdownCounts[difficulty3]++;
                                        scrollOffset = 0;
                                        setMessage(getString(0, 144), true, false);
                                    } else if (actionType == 3 || actionType == 4) {
                                        if (actionType == 3) {
                                            getString(0, 40);
                                        } else {
                                            getString(0, 42);
                                        }
                                        if (actionType == 3) {
                                            players[currentPlayer].draws++;
                                        } else {
                                            players[currentPlayer].losses++;
                                        }
                                        drawSongGrid = actionType;
                                        actionType = 0;
                                        phase = 1;
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        if (clearedLevel) {
                            cursorPos = 1;
                            columns = 5;
                            clearedLevel = false;
                            break;
                        }
                        // In round 1 an isTurn seat always hands over to stage 6 here, whether or
                        // not its stake matches.
                        if (players[activePlayer2].isTurn) {
                            if (players[activePlayer2].bet != actionValue) {
                                updateTimers();
                                setStage(6);
                                break;
                            }
                            updateTimers();
                            setStage(6);
                            break;
                        }
                        if (canAct) {
                            long current = System.currentTimeMillis();
                            if (current - dragStartTime >= 200L) {
                                players[activePlayer2].bet = actionValue + actionBonus - players[activePlayer2].startBet;
                                if (players[activePlayer2].bet > players[activePlayer2].chips) {
                                    players[activePlayer2].bet = players[activePlayer2].chips;
                                }
                                canAct = false;
                            }
                            break;
                        }
                        if (currentMessage.compareTo("") == 0) {
                            scrollOffset = 0;
                            setMessage(getString(0, 138), true, false);
                        }

                        if (keyMask != 0) {
                            handleInput();
                            break;
                        }
                        holdStart = 0L;
                        cursorIndex = ante;
                        break;

                    default:
                        break;
                }
                return;
            default:
                // A roundStage outside 1 to 4 only changes animationDelay.
                animationDelay = 11;
        }
    }

    /**
     * This runs each tick of the result screen. The scoring block runs while counter is 1, and
     * counter is set to 0 here only once a key is pressed.
     */
    static final void finishRound() {
        gameOver2 = false;
        if (counter == 1) {
            showingResult = false;
            int seatsOut = 0;
            int lastActive = -1;
            for (int i = 0; i < 5; i++) {
                if (!players[i].eliminated && !players[i].folded) {
                    // Seats that are out get handRank -1 and are counted in seatsOut.
                    players[i].handRank = (byte) decodeFrame(players[i].handCards, players[i].cardIndices, players[i].bestSuits, players[i].handKickers);
                    lastActive = i;
                } else {
                    players[i].handRank = -1;
                    seatsOut++;
                }
            }
            findWinners();
            distributeWinnings();
            if (splitPot) {
                lastStatus = getString(0, 221);
            } else if (activePlayer == currentPlayer) {
                Math.abs(random.nextInt());
                // diff is compared with winThresholds to pick the result text. At or below [0] the
                // text starts at step 2, at or below [1] it is plain, and above that it blinks.
                // For example, pot 500 and joinTime 200 give diff 300.
                int diff = pot - players[currentPlayer].joinTime;
                blinkStatus = false;
                resultStep = 0;
                if (diff <= GameCanvas.winThresholds[0]) {
                    lastStatus = getString(0, GameCanvas.resultTextIds[2]);
                    resultStep = 2;
                } else if (diff <= GameCanvas.winThresholds[1]) {
                    lastStatus = getString(0, GameCanvas.resultTextIds[0]);
                } else {
                    lastStatus = getString(0, GameCanvas.resultTextIds[0]);
                    blinkStatus = true;
                }
                // The amount is shown as, for example, "$120". drawHud draws it only once
                // resultStep reaches 3.
                if (playerNumbers[activePlayer] != 0)
                    emptyString = new StringBuffer().append("$").append(playerNumbers[activePlayer]).toString();
                drawStatsPage = 64;
                timerDisplay.drawIcon(0, 7, 17);
                playSound(5);
            } else {
                if (playerNumbers[activePlayer] != 0)
                    lastStatus = new StringBuffer().append(players[activePlayer].displayName).append(" ").append(getString(0, 60)).
                            append("\n").append("$").append(playerNumbers[activePlayer]).toString();
                // The value starts at minus the text width and grows by 12 per tick until it is
                // clamped at 64. With TextRenderer.width 12 it goes -12, 0, 12, ..., 60, 64.
                drawStatsPage = -TextRenderer.width;
                playSound(6);
            }
            savedMessage = currentMessage;
            // everyone else folded: announce the last remaining player
            if (seatsOut == 4) {
                String msg2;
                if (activePlayer != currentPlayer)
                    msg2 = formatMessage(getString(0, 135), players[lastActive].displayName, "", "", "", "");
                else
                    msg2 = formatMessage(getString(0, 136), players[lastActive].displayName, "", "", "", "");
                scrollOffset = 0;
                setMessage(msg2, false, false);
                // savedMessage is replaced, so the alternation below repeats the last-player
                // message.
                savedMessage = msg2;
                splitPot = false;
                activePlayer = (byte) lastActive;
            }
            titleFont.setText(lastStatus);
            titleFont.setText(potText);
        }

        // When the player won alone, resultStep walks one text per tick up to 3. resultTextIds
        // therefore needs at least 3 entries.
        if (activePlayer == currentPlayer && !splitPot) {
            if (resultStep < 3) {
                lastStatus = getString(0, GameCanvas.resultTextIds[resultStep]);
                resultStep++;
            }
        } else if (drawStatsPage >= 64) {
            drawStatsPage = 64;
        } else if (drawStatsPage < 64) {
            drawStatsPage += 12;
            if (drawStatsPage > 64) {
                drawStatsPage = 64;
            }
        }

        // A key press leaves the result screen. Counters are updated before resetState: streak
        // counts game-ending hands the player stayed in, and attacks counts those the player won,
        // which also clears gameOver.
        if (keyMask != 0) {
            if (gameOver && !players[currentPlayer].folded)
                players[currentPlayer].streak++;
            if (activePlayer == currentPlayer) {
                players[currentPlayer].handsWon++;
                if (gameOver) {
                    players[currentPlayer].attacks++;
                    gameOver = false;
                }
            }
            if (!players[currentPlayer].folded)
                players[currentPlayer].showdownCounts[0]++;
            setStage(10);
            clearKeys();
            playSound(7);
            counter = 0;
            forceEnd = true;
            // With difficulty 2, the table is saved before the reset.
            if (difficulty == 2) {
                saveTableState();
                cheatEnabled = true;
            }
            resetState();
            // This is set again after resetState, so the message block below is skipped on this
            // tick.
            forceEnd = true;
        }

        // Each time the message line empties, it alternates between the saved message and string
        // 133 followed by 20 spaces and the saved message. hintShown flips each time.
        if (currentMessage.compareTo("") == 0 && !forceEnd) {
            if (hintShown) {
                scrollOffset = 0;
                setMessage(savedMessage, false, false);
                hintShown = false;
            } else {
                String msg2 = new StringBuffer().append(getString(0, 133)).
                        append("                    ").append(savedMessage).toString();
                scrollOffset = 0;
                setMessage(msg2, true, false);
                hintShown = true;
            }
        }
    }

    static final void drawHud() {
        titleFont.setText(lastStatus);
        // counter 1 also forces needsRedraw, which is never cleared in this method.
        if (counter == 1 || drawnOnce || needsRedraw) {
            if (counter == 1)
                needsRedraw = true;
            int seatsIn = 0;
            for (int i = 0; i < 5; i++)
                if (!players[i].folded && !players[i].eliminated)
                    seatsIn++;
            // Hand cards are drawn only in mode 5 with more than one seat still in.
            if (seatsIn != 1 && mode == 5) {
                drawHandCards(GameCanvas.pokerHands);
                if (players[currentPlayer].folded) {
                    drawBets();
                }
            }
            drawChipCounts(GameCanvas.foldTable, true);
            drawHud(hitCount);
            if (activePlayer != currentPlayer) {
                // seat distance from the player to the winner selects the portrait
                int slotDelta = 0;
                if (activePlayer == 0) {
                    slotDelta = 4 - currentPlayer;
                } else {
                    // For example, currentPlayer 2 and activePlayer 0 give 2, and currentPlayer 4
                    // and activePlayer 3 give nextIdx 0 and delta 3. unitOrder must cover indexes
                    // 0 to 3.
                    int nextIdx = currentPlayer != 4 ? currentPlayer + 1 : 0;
                    if (nextIdx > activePlayer)
                        slotDelta = nextIdx - activePlayer;
                    else
                        slotDelta = activePlayer - nextIdx;
                }
                drawPanel(1, 11, 34, 34, 0, -1);
                buttons[GameCanvas.unitOrder[slotDelta]].drawFrame(0, 1, 11, 0);
            }
            drawnOnce = false;
        }
        if (activePlayer == currentPlayer) {
            if (timerDisplay.active) {
                drawPanel(1, 9, 35, 39, 0, -1);
                timerDisplay.setPosition(0, 0);
                timerDisplay.advance();
            } else {
                timerDisplay.drawIcon(0, 8, 17);
            }
        }
        // fontIndex toggles every call. When blinkStatus is set, it is used as the palette,
        // which makes the status blink.
        if (fontIndex == 0)
            fontIndex = 1;
        else
            fontIndex = 0;
        titleFont.palette = blinkStatus ? fontIndex : 0;
        titleFont.drawText(lastStatus, 64, 60, 1);
        // The amount is drawn only after the result texts have run (resultStep 3), at the x
        // position given by drawStatsPage, one text height below the status line.
        if (activePlayer == currentPlayer && resultStep >= 3) {
            titleFont.palette = fontIndex;
            titleFont.drawString(emptyString, drawStatsPage, 60 + TextRenderer.textHeight, 1);
        }
    }

    /**
     * This acts for seatIndex only when 1 s has passed since both the last action and the last
     * input. The action then happens on the next fourth call.
     */
    static final void advanceAction(int seatIndex) {
        long currentTime = System.currentTimeMillis();
        // only every fourth call may act
        boolean tick = false;
        if (frameCounter == 3) {
            frameCounter = 0;
            tick = true;
        } else
            frameCounter++;
        if ((currentTime - lastActionTime >= 1000L) && (currentTime - lastInputTime >= 1000L) && tick) {
            secondsPassed++;
            if (actionType != 5 && actionType != 2 && actionType != 4) {
                if (actionType == 3) {
                    getString(0, 40);
                } else if (actionType == 1) {
                    getString(0, 41);
                }
            } else {
                int amount = 0;
                int oldValue = actionValue;
                // actionType 4 charges seatIndex with actionValue minus activePlayer2's startBet.
                if (actionType == 4) {
                    players[seatIndex].placeBet(actionValue - players[activePlayer2].startBet);
                    amount = actionValue;
                }
                int amountCollected = players[seatIndex].collectBet();
                // For raise-type actions the new actionValue is this seat's startBet, and
                // actionBonus is the raise over the old value. For example, an old value of 20 and
                // a startBet of 50 give actionBonus 30.
                if (actionType == 2 || actionType == 5) {
                    amount = players[seatIndex].startBet;
                }
                // Whatever collectBet returns is added to the pot.
                pot += amountCollected;
                actionValue = amount;
                if (actionType == 2) {
                    getString(0, 43);
                } else if (actionType == 5) {
                    getString(0, 44);
                    betting = true;
                } else
                    getString(0, 42);
                if (actionType == 5 || actionType == 2) {
                    actionBonus = actionValue - oldValue;
                }
            }
            if (activePlayer2 != actionCount) {
                // A raise (actionType 2 or 5) moves actionCount to this seat, so betting must come
                // round to the raiser again. An unset actionCount (-1) is also claimed here. Seats
                // that only act leave it where it is.
                if (actionCount == -1 || actionType == 2 || actionType == 5)
                    actionCount = activePlayer2;
                if (actionType == 1)
                    players[activePlayer2].folded = true;
                // With showMenu set, the stage changes without advancing the seat or clearing
                // actionType.
                if (showMenu) {
                    int seatsIn = 0;
                    for (int i = 0; i < 5; i++)
                        if (!players[i].eliminated && !players[i].folded)
                            seatsIn++;
                    if (seatsIn == 1) {
                        if (players[currentPlayer].folded)
                            dealing = true;
                        else
                            dealing = false;
                        setStage(5);
                        return;
                    }
                    setStage(4);
                    return;
                }
                advanceSeat(activePlayer2);
                if (actionType == 3 || actionType == 4 || actionType == 5 || actionType == 2) {
                    setStage(4);
                } else if (actionType == 1) {
                    int seatsIn = 0;
                    for (int i = 0; i < 5; i++)
                        if (!players[i].eliminated && !players[i].folded)
                            seatsIn++;
                    if (seatsIn == 1) {
                        if (players[currentPlayer].folded) {
                            dealing = true;
                        } else {
                            dealing = false;
                        }
                        setStage(5);
                    } else {
                        setStage(4);
                    }
                }
                // This resets the per-seat action state so the next seat starts in phase 1 with a
                // fresh menu.
                drawSongGrid = actionType;
                actionType = 0;
                columns = 0;
                phase = 1;
                clearedLevel = true;
                needsRedraw = true;
            }
        }
    }

    /**
     * This clears the 5 player numbers and hitCount before returning to stage 1.
     */
    static final void resetState2() {
        int i;
        for (i = 0; i < 5; i++)
            GameCanvas.playerNumbers[i] = 0;
        GameCanvas.hitCount = 0;
        clearKeys();
        setStage(1);
        cursorPos = 1;
    }

    /**
     * This is a two-step slide. First drawStatsPage moves down 12 per tick to 64, then
     * setCursor(5) runs. After that it moves 12 per tick from 64 to 136, for example 76, 88, ...,
     * 136, and the next tick switches to stage 4.
     */
    static final void updateSlide() {
        if (showingResult) {
            if (drawStatsPage >= 64 + 64) {
                setStage(4);
                showingResult = false;
            } else
                drawStatsPage += 12;
        } else if (drawStatsPage >= 64) {
            drawStatsPage = 64;
            setCursor(5);
            showingResult = true;
        } else if (drawStatsPage < 64) {
            drawStatsPage += 12;
            if (drawStatsPage > 64)
                drawStatsPage = 64;
        }
    }

    // Once a second, hands the turn to the next seat still in the hand; when none is left the stage moves on.
    static final void advanceTimer() {
        // This acts at most once a second. Setting lastStamp to 0 after a full pass makes the next
        // call act at once.
        if (System.currentTimeMillis() - lastStamp >= 1000L) {
            // The seat that held the turn is marked sittingOut, and the test below never picks
            // that seat again.
            if (challenger != -1) {
                players[challenger].sittingOut = true;
            }
            // The scan runs forward only, up to seat 4, and skips currentPlayer. It never wraps,
            // and players needs at least five entries.
            int index = challenger + 1;
            while (index < 5) {
                if (players[index].inHand && !players[index].sittingOut && index != currentPlayer) {
                    challenger = index;
                    lastStamp = System.currentTimeMillis();
                    needsRedraw = true;
                    return;
                }
                index++;
            }
            // With no seat left, challenger goes back to -1, so the next round of turns starts
            // scanning from seat 0.
            challenger = -1;
            lastStamp = 0;
            setStage(1);
            if (difficulty == 2) {
                saveTableState();
            }
        }
    }

    static final void evaluateSeat(int bettingRound) {
        PlayerSeat seat = players[activePlayer2];
        // This local copy shadows the static pot.
        int pot = GameCanvas.pot;
        int scoreBest = getMaxTotal();
        // When drawSongGrid is 5, moveCount grows before the decision, so the count passed on
        // already counts this move.
        if (drawSongGrid == 5) {
            moveCount++;
        }
        int callValue;
        // callValue is actionValue, less ante for bettingSeat or less maxBet for defaultPlayer,
        // plus actionBonus. With actionValue 40 and maxBet 10, defaultPlayer gets 30 and an
        // ordinary seat gets 40.
        if (bettingRound == 1) {
            if (activePlayer2 == bettingSeat) {
                callValue = actionValue - ante;
            } else if (activePlayer2 == defaultPlayer) {
                callValue = actionValue - maxBet;
            } else {
                callValue = actionValue;
            }
            callValue += actionBonus;
            boolean checkAllowed = columns == 2;
            boolean raiseBlocked = columns == 4 || columns == 16;
            boolean onButton = activePlayer2 == currentSeat;
            int ordinal = moveCount;
            actionType = seat.decideAction(pot, scoreBest, callValue, checkAllowed, raiseBlocked, 
                            (short)drawSongGrid, (short)difficulty3, onButton, ordinal, false);
        } else {
            boolean raiseBlocked;
            // A zero actionValue falls back to maxBet at stage 2 and to twice maxBet otherwise, so
            // maxBet 10 gives 10 or 20. actionBonus is added only when columns is 3.
            if ((callValue = actionValue) == 0) {
                if (difficulty3 == 2) {
                    callValue = maxBet;
                } else {
                    callValue = maxBet * 2;
                }
            }
            if (columns == 3) {
                callValue += actionBonus;
            }
            // columns 1 counts as checkAllowed only on this path.
            boolean checkAllowed = columns == 2 || columns == 1;
            if (columns == 4 || columns == 16) {
                raiseBlocked = true;
            } else {
                raiseBlocked = false;
            }
            boolean onButton = activePlayer2 == currentSeat;
            int n3 = moveCount;
            actionType = seat.decideAction(pot, scoreBest, callValue, checkAllowed, raiseBlocked, 
                            (short)drawSongGrid, (short)difficulty3, onButton, n3, false);
        }
    }

    // Plots a single pixel.
    static final void drawHud(int x, int y, int c) {
        graphics.setColor(c);
        graphics.fillRect(x, y, 1, 1);
    }

    // Draws a small filled triangle with an outlined edge; direction 1 mirrors the other form.
    static final void drawGlyph(int x, int y, int direction, int fillColor, int edgeColor) {
        // The glyph starts one row below the given y.
        y = y + 1;
        if (direction == 1) {
            drawPanel(x+1, y, 4, 1, fillColor, 0xffffffff);
            drawPanel(x+1, y+1, 3, 1, fillColor, 0xffffffff);
            drawPanel(x+1, y+2, 2, 1, fillColor, 0xffffffff);
            drawHud(x+1, y+3, fillColor);
            drawHud(x+5, y, edgeColor);
            drawHud(x+4, y+1, edgeColor);
            drawHud(x+3, y+2, edgeColor);
            drawHud(x+2, y+3, edgeColor);
            drawHud(x+1, y+4, edgeColor);
            drawPanel(x, y, 1, 5, edgeColor, 0xffffffff);
        } else {
            drawPanel(x+1, y, 4, 1, fillColor, 0xffffffff);
            drawPanel(x+2, y+1, 3, 1, fillColor, 0xffffffff);
            drawPanel(x+3, y+2, 2, 1, fillColor, 0xffffffff);
            drawHud(x+4, y+3, fillColor);
            drawHud(x, y, edgeColor);
            drawHud(x+0+1, y+1, edgeColor);
            drawHud(x+0+2, y+2, edgeColor);
            drawHud(x+0+3, y+3, edgeColor);
            drawHud(x+0+4, y+4, edgeColor);
            drawPanel(x+5, y, 1, 5, edgeColor, 0xffffffff);
        }
    }

    // Returns the better of two evaluated hands, or null on a tie.
    static final PokerHand pickStrongerHand(PokerHand kspokerCardData1, PokerHand kspokerCardData2) {
        if (kspokerCardData1.category > kspokerCardData2.category) {
            return kspokerCardData1;
        }
        if (kspokerCardData1.category < kspokerCardData2.category) {
            return kspokerCardData2;
        }
        // Slot 0 holds the main rank in every category, so it is compared right after the
        // category.
        if (kspokerCardData1.kickers[0] > kspokerCardData2.kickers[0]) {
            return kspokerCardData1;
        }
        if (kspokerCardData1.kickers[0] < kspokerCardData2.kickers[0]) {
            return kspokerCardData2;
        }
        // The remaining indexes follow the decodeFrame layout, so each repeated group is compared
        // once. Two pair compares 2 then the kicker at 4, trips compare 3 and 4, a full house
        // compares its pair at 3, and quads compare the kicker at 4.
        switch (kspokerCardData1.category) {
            case 1: 
            case 5: 
            case 6: 
            case 9: {
                int n = 1;
                while (n < 5) {
                    if (kspokerCardData1.kickers[n] > kspokerCardData2.kickers[n]) {
                        return kspokerCardData1;
                    }
                    if (kspokerCardData1.kickers[n] < kspokerCardData2.kickers[n]) {
                        return kspokerCardData2;
                    }
                    ++n;
                }
                return null;
            }
            case 2: {
                if (kspokerCardData1.kickers[2] > kspokerCardData2.kickers[2]) {
                    return kspokerCardData1;
                }
                if (kspokerCardData1.kickers[2] < kspokerCardData2.kickers[2]) {
                    return kspokerCardData2;
                }
                if (kspokerCardData1.kickers[3] > kspokerCardData2.kickers[3]) {
                    return kspokerCardData1;
                }
                if (kspokerCardData1.kickers[3] < kspokerCardData2.kickers[3]) {
                    return kspokerCardData2;
                }
                if (kspokerCardData1.kickers[4] > kspokerCardData2.kickers[4]) {
                    return kspokerCardData1;
                }
                if (kspokerCardData1.kickers[4] < kspokerCardData2.kickers[4]) {
                    return kspokerCardData2;
                }
                return null;
            }
            case 3: {
                if (kspokerCardData1.kickers[2] > kspokerCardData2.kickers[2]) {
                    return kspokerCardData1;
                }
                if (kspokerCardData1.kickers[2] < kspokerCardData2.kickers[2]) {
                    return kspokerCardData2;
                }
                if (kspokerCardData1.kickers[4] > kspokerCardData2.kickers[4]) {
                    return kspokerCardData1;
                }
                if (kspokerCardData1.kickers[4] < kspokerCardData2.kickers[4]) {
                    return kspokerCardData2;
                }
                return null;
            }
            case 4: {
                if (kspokerCardData1.kickers[3] > kspokerCardData2.kickers[3]) {
                    return kspokerCardData1;
                }
                if (kspokerCardData1.kickers[3] < kspokerCardData2.kickers[3]) {
                    return kspokerCardData2;
                }
                if (kspokerCardData1.kickers[4] > kspokerCardData2.kickers[4]) {
                    return kspokerCardData1;
                }
                if (kspokerCardData1.kickers[4] < kspokerCardData2.kickers[4]) {
                    return kspokerCardData2;
                }
                return null;
            }
            case 7: {
                if (kspokerCardData1.kickers[3] > kspokerCardData2.kickers[3]) {
                    return kspokerCardData1;
                }
                if (kspokerCardData1.kickers[3] < kspokerCardData2.kickers[3]) {
                    return kspokerCardData2;
                }
                return null;
            }
            case 8: {
                if (kspokerCardData1.kickers[4] > kspokerCardData2.kickers[4]) {
                    return kspokerCardData1;
                }
                if (kspokerCardData1.kickers[4] < kspokerCardData2.kickers[4]) {
                    return kspokerCardData2;
                }
                return null;
            }
        }
        // An unknown category counts as a tie.
        return null;
    }

    // Evaluates the best five-card hand from per-suit rank bitmasks, starting at the highest category
    // and falling back step by step; fills ranks and suits and returns the hand category.
    static final short decodeFrame(short[] kspokerCardData, int[] card_ranks, short[] card_suits, byte[] suitCounts) {
        // kspokerCardData holds one 13-bit rank mask per suit, 0 to 3. card_ranks and card_suits
        // need five slots each and are filled in the layout that pickStrongerHand and
        // compareRankVectors read.
        int pairedRanks;
        int categoryToTry = 9;
        short c = -1;
        int topPairRank = 0;
        byte passCount = 0;
        // Bit r is set when rank r is held in at least two suits. This mask drives the pair,
        // two-pair and full-house steps. Rank 5 held in suits 0 and 2 sets bit 5; rank 5 held in
        // one suit alone does not.
        pairedRanks = kspokerCardData[1] & kspokerCardData[0] | kspokerCardData[1] & kspokerCardData[3] | kspokerCardData[1] & kspokerCardData[2] | kspokerCardData[0] & kspokerCardData[3] | kspokerCardData[0] & kspokerCardData[2] | kspokerCardData[3] & kspokerCardData[2];
        // topPairRank is -1 when no rank repeats, which lets the pair steps below fall straight
        // through to the next lower category.
        topPairRank = GameCanvas.highestSetBit(pairedRanks);
        // The straight and flush checks leave their results in these shared fields. Clearing them
        // first keeps values from an earlier hand out of this one. Because results pass through
        // static fields, two evaluations must not run interleaved.
        menuOffsetX = 0;
        coinCount = 0;
        highestRank = 0;
        // The fall-through chain is 9, 8, 7, 3, 2, 1. That is six steps, and the high-card step
        // always sets c, so six passes always reach a result.
        while (passCount < 6) {
            int n2;
            switch (categoryToTry) {
                case 1: {
                    c = 1;
                    n2 = 0;
                    int j = 12;
                    while (j >= 0 && n2 < 5) {
                        // Ranks are scanned from 12 down, so the five highest distinct ranks are
                        // kept. For each rank the first suit holding it is taken, in the order 1,
                        // 0, 3, 2, the same order suitOfRank uses.
                        if ((kspokerCardData[1] >> j & 1) == 1) {
                            card_ranks[n2] = j;
                            card_suits[n2++] = 1;
                        } else if ((kspokerCardData[0] >> j & 1) == 1) {
                            card_ranks[n2] = j;
                            card_suits[n2++] = 0;
                        } else if ((kspokerCardData[3] >> j & 1) == 1) {
                            card_ranks[n2] = j;
                            card_suits[n2++] = 3;
                        } else if ((kspokerCardData[2] >> j & 1) == 1) {
                            card_ranks[n2] = j;
                            card_suits[n2++] = 2;
                        }
                        --j;
                    }
                    break;
                }
                case 2: {
                    if (topPairRank == -1) {
                        categoryToTry = 1;
                        break;
                    }
                    if ((c = GameCanvas.tryOnePair(kspokerCardData, card_ranks, card_suits, topPairRank)) == -1) {
                        categoryToTry = 1;
                    }
                    break;
                }
                case 3: {
                    if (topPairRank == -1) {
                        categoryToTry = 2;
                        break;
                    }
                    if ((c = GameCanvas.tryTwoPair(kspokerCardData, card_ranks, card_suits, pairedRanks, topPairRank)) == -1) {
                        categoryToTry = 2;
                    }
                    break;
                }
                case 8: {
                    if (topPairRank == -1) {
                        categoryToTry = 7;
                        break;
                    }
                    if ((c = GameCanvas.tryFourOfAKind(kspokerCardData, card_ranks, card_suits)) == -1) {
                        categoryToTry = 7;
                    }
                    break;
                }
                case 7: {
                    if ((c = decodeFrameAt(kspokerCardData, card_ranks, card_suits, pairedRanks)) == -1) {
                        categoryToTry = 3;
                    }
                    break;
                }
                case 9: {
                    // A straight flush returns here. For a flush or straight, flushSuit, coinCount
                    // and menuOffsetX are left set for the fill-in below.
                    if ((c = GameCanvas.classifyPartialHand(kspokerCardData, card_ranks, card_suits, suitCounts)) == 9) break;
                    if (c == 6) {
                        card_ranks[0] = highestRank = coinCount;
                        card_suits[0] = flushSuit;
                        // The top flush rank is removed from the suit mask, and the next four
                        // highest ranks of that suit fill slots 1 to 4. A suit of six or seven
                        // cards therefore still yields its best five. For example, ranks 12, 9, 7,
                        // 4, 2, 1 give 12, 9, 7, 4, 2.
                        int remainingFlushRanks = kspokerCardData[flushSuit] & ~(1 << coinCount);
                        n2 = 1;
                        while (n2 < 5) {
                            card_ranks[n2] = GameCanvas.highestSetBit(remainingFlushRanks);
                            card_suits[n2] = flushSuit;
                            remainingFlushRanks &= ~(1 << card_ranks[n2]);
                            ++n2;
                        }
                        break;
                    }
                    if (c == 5) {
                        highestRank = menuOffsetX;
                        card_ranks[0] = menuOffsetX;
                        card_ranks[1] = menuOffsetX - 1;
                        card_ranks[2] = menuOffsetX - 2;
                        card_ranks[3] = menuOffsetX - 3;
                        // Top rank 3 is the ace-low straight: ranks 3, 2, 1, 0 with rank 12 as the
                        // lowest card. Any other top rank counts down, so top 7 gives 7, 6, 5, 4,
                        // 3.
                        if (menuOffsetX == 3) {
                            card_ranks[4] = 12;
                        } else {
                            card_ranks[4] = menuOffsetX - 4;
                        }
                        card_suits[0] = GameCanvas.suitOfRank(kspokerCardData, menuOffsetX);
                        card_suits[1] = GameCanvas.suitOfRank(kspokerCardData, menuOffsetX - 1);
                        card_suits[2] = GameCanvas.suitOfRank(kspokerCardData, menuOffsetX - 2);
                        card_suits[3] = GameCanvas.suitOfRank(kspokerCardData, menuOffsetX - 3);
                        if (menuOffsetX == 3) {
                            card_suits[4] = GameCanvas.suitOfRank(kspokerCardData, 12);
                            break;
                        }
                        card_suits[4] = GameCanvas.suitOfRank(kspokerCardData, menuOffsetX - 4);
                        break;
                    }
                    categoryToTry = 8;
                }
            }
            if (c != -1) {
                return c;
            }
            ++passCount;
        }
        return -1;
    }

    // Compares two rank vectors of the given category: -1 if the first is higher, 1 if lower, 0 if equal.
    static final short compareRankVectors(int[] kspokerCardData1, int[] kspokerCardData2, int handCategory) {
        int n2 = 0;
        // Index choices follow the same decodeFrame layout, so slots that repeat slot 0 are not
        // read.
        switch (handCategory) {
            case 1: 
            case 5: 
            case 6: 
            case 9: {
                n2 = 0;
                while (n2 < 5) {
                    if (kspokerCardData1[n2] > kspokerCardData2[n2]) {
                        return -1;
                    }
                    if (kspokerCardData1[n2] < kspokerCardData2[n2]) {
                        return 1;
                    }
                    ++n2;
                }
                return 0;
            }
            case 2: {
                if (kspokerCardData1[0] > kspokerCardData2[0]) {
                    return -1;
                }
                if (kspokerCardData1[0] < kspokerCardData2[0]) {
                    return 1;
                }
                if (kspokerCardData1[2] > kspokerCardData2[2]) {
                    return -1;
                }
                if (kspokerCardData1[2] < kspokerCardData2[2]) {
                    return 1;
                }
                if (kspokerCardData1[3] > kspokerCardData2[3]) {
                    return -1;
                }
                if (kspokerCardData1[3] < kspokerCardData2[3]) {
                    return 1;
                }
                if (kspokerCardData1[4] > kspokerCardData2[4]) {
                    return -1;
                }
                if (kspokerCardData1[4] < kspokerCardData2[4]) {
                    return 1;
                }
                return 0;
            }
            case 3: {
                if (kspokerCardData1[0] > kspokerCardData2[0]) {
                    return -1;
                }
                if (kspokerCardData1[0] < kspokerCardData2[0]) {
                    return 1;
                }
                if (kspokerCardData1[2] > kspokerCardData2[2]) {
                    return -1;
                }
                if (kspokerCardData1[2] < kspokerCardData2[2]) {
                    return 1;
                }
                if (kspokerCardData1[4] > kspokerCardData2[4]) {
                    return -1;
                }
                if (kspokerCardData1[4] < kspokerCardData2[4]) {
                    return 1;
                }
                return 0;
            }
            case 4: {
                if (kspokerCardData1[0] > kspokerCardData2[0]) {
                    return -1;
                }
                if (kspokerCardData1[0] < kspokerCardData2[0]) {
                    return 1;
                }
                if (kspokerCardData1[3] > kspokerCardData2[3]) {
                    return -1;
                }
                if (kspokerCardData1[3] < kspokerCardData2[3]) {
                    return 1;
                }
                if (kspokerCardData1[4] > kspokerCardData2[4]) {
                    return -1;
                }
                if (kspokerCardData1[4] < kspokerCardData2[4]) {
                    return 1;
                }
                return 0;
            }
            case 7: {
                if (kspokerCardData1[0] > kspokerCardData2[0]) {
                    return -1;
                }
                if (kspokerCardData1[0] < kspokerCardData2[0]) {
                    return 1;
                }
                if (kspokerCardData1[3] > kspokerCardData2[3]) {
                    return -1;
                }
                if (kspokerCardData1[3] < kspokerCardData2[3]) {
                    return 1;
                }
                return 0;
            }
            case 8: {
                if (kspokerCardData1[0] > kspokerCardData2[0]) {
                    return -1;
                }
                if (kspokerCardData1[0] < kspokerCardData2[0]) {
                    return 1;
                }
                if (kspokerCardData1[4] > kspokerCardData2[4]) {
                    return -1;
                }
                if (kspokerCardData1[4] < kspokerCardData2[4]) {
                    return 1;
                }
                return 0;
            }
            // An unknown category compares as equal.
            default: {
                return 0;
            }
        }
    }

    // Checks for straight flush (9), flush (6) or straight (5).
    static final short classifyPartialHand(short[] kspokerCardData, int[] card_ranks, short[] card_suits, byte[] suitCounts) {
        boolean is_flush = false;
        boolean is_straight = false;
        is_straight = GameCanvas.hasStraight(kspokerCardData);
        is_flush = GameCanvas.findFlushSuit(kspokerCardData, suitCounts);
        if (is_straight && is_flush) {
            // A straight flush can top out no higher than the best straight over all suits, so the
            // search starts at menuOffsetX and walks down. hasStraight must already have run,
            // because it sets both combinedMask and menuOffsetX.
            int flushRanks = combinedMask & kspokerCardData[flushSuit];
            int n = menuOffsetX;
            while (n >= 3) {
                int total;
                // A five-rank window ends at n, and 31 means all five ranks are set. For example,
                // n = 9 tests ranks 5 to 9. At n = 3 the shift count is -1, which Java treats as
                // 31, so that pass never matches. The ace-low case is handled after the loop.
                if ((total = flushRanks >> n - 4 & 0x1F) == 31) {
                    highestRank = n;
                    int i = 0;
                    while (i < 5) {
                        card_ranks[i] = highestRank - i;
                        card_suits[i] = flushSuit;
                        ++i;
                    }
                    return 9;
                }
                --n;
            }
            // ace-low straight flush: ranks 0..3 plus the ace
            if ((flushRanks & 4111) == 4111) {
                highestRank = 3;
                card_ranks[0] = 3;
                card_suits[0] = flushSuit;
                card_ranks[1] = 2;
                card_suits[1] = flushSuit;
                card_ranks[2] = 1;
                card_suits[2] = flushSuit;
                card_ranks[3] = 0;
                card_suits[3] = flushSuit;
                card_ranks[4] = 12;
                card_suits[4] = flushSuit;
                return 9;
            }
            // When both a straight and a flush are present but no straight flush, the flush is
            // reported.
            if (is_flush) {
                return 6;
            }
            if (is_straight) {
                return 5;
            }
            return 0;
        }
        if (is_flush) {
            return 6;
        }
        if (is_straight) {
            return 5;
        }
        // -1 makes decodeFrame try four of a kind next.
        return -1;
    }

    static final short tryFourOfAKind(short[] kspokerCardData, int[] card_ranks, short[] card_suits) {
        // ANDing all four suits keeps only the ranks held in every suit.
        int quadMask = kspokerCardData[0] & kspokerCardData[1] & kspokerCardData[2] & kspokerCardData[3];
        if (quadMask != 0) {
            int quadRank = GameCanvas.highestSetBit(quadMask);
            card_ranks[0] = quadRank;
            card_ranks[1] = quadRank;
            card_ranks[2] = quadRank;
            card_ranks[3] = quadRank;
            card_suits[0] = 0;
            card_suits[1] = 1;
            card_suits[2] = 2;
            card_suits[3] = 3;
            int allRanks = kspokerCardData[0] | kspokerCardData[1] | kspokerCardData[2] | kspokerCardData[3];
            // The kicker is the highest other rank in any suit.
            card_ranks[4] = GameCanvas.highestSetBit(allRanks & ~(1 << quadRank));
            card_suits[4] = GameCanvas.suitOfRank(kspokerCardData, card_ranks[4]);
            return 8;
        }
        return -1;
    }

    static final short tryTwoPair(short[] kspokerCardData, int[] card_ranks, short[] card_suits, int pairmask, int rank) {
        int n = pairmask;
        int n2 = rank;
        // The top pair rank is removed from the pairing mask, and anything left is a second pair.
        // After that, pairmask is reused to hold the kicker rank.
        if (rank != -1 && (pairmask = n & ~(1 << n2)) != 0) {
            int secondPairRank = GameCanvas.highestSetBit(pairmask);
            // The kicker is the highest rank in any suit other than the two pair ranks.
            pairmask = GameCanvas.highestSetBit((kspokerCardData[1] | kspokerCardData[0] | kspokerCardData[3] | kspokerCardData[2]) & ~(1 << n2) & ~(1 << secondPairRank));
            card_ranks[0] = n2;
            card_ranks[1] = n2;
            card_ranks[2] = secondPairRank;
            card_ranks[3] = secondPairRank;
            card_ranks[4] = pairmask;
            // With exactly two suits holding the rank, these six branches match the six possible
            // suit pairs. The last branch is the one where suits 1 and 0 both hold it.
            if ((kspokerCardData[1] & 1 << n2) == 0 && (kspokerCardData[0] & 1 << n2) == 0) {
                card_suits[0] = 3;
                card_suits[1] = 2;
            } else if ((kspokerCardData[1] & 1 << n2) == 0 && (kspokerCardData[3] & 1 << n2) == 0) {
                card_suits[0] = 0;
                card_suits[1] = 2;
            } else if ((kspokerCardData[1] & 1 << n2) == 0 && (kspokerCardData[2] & 1 << n2) == 0) {
                card_suits[0] = 0;
                card_suits[1] = 3;
            } else if ((kspokerCardData[0] & 1 << n2) == 0 && (kspokerCardData[3] & 1 << n2) == 0) {
                card_suits[0] = 1;
                card_suits[1] = 2;
            } else if ((kspokerCardData[0] & 1 << n2) == 0 && (kspokerCardData[2] & 1 << n2) == 0) {
                card_suits[0] = 1;
                card_suits[1] = 3;
            } else {
                card_suits[0] = 1;
                card_suits[1] = 0;
            }
            // Same suit-pair choice for the second pair.
            if ((kspokerCardData[1] & 1 << secondPairRank) == 0 && (kspokerCardData[0] & 1 << secondPairRank) == 0) {
                card_suits[2] = 3;
                card_suits[3] = 2;
            } else if ((kspokerCardData[1] & 1 << secondPairRank) == 0 && (kspokerCardData[3] & 1 << secondPairRank) == 0) {
                card_suits[2] = 0;
                card_suits[3] = 2;
            } else if ((kspokerCardData[1] & 1 << secondPairRank) == 0 && (kspokerCardData[2] & 1 << secondPairRank) == 0) {
                card_suits[2] = 0;
                card_suits[3] = 3;
            } else if ((kspokerCardData[0] & 1 << secondPairRank) == 0 && (kspokerCardData[3] & 1 << secondPairRank) == 0) {
                card_suits[2] = 1;
                card_suits[3] = 2;
            } else if ((kspokerCardData[0] & 1 << secondPairRank) == 0 && (kspokerCardData[2] & 1 << secondPairRank) == 0) {
                card_suits[2] = 1;
                card_suits[3] = 3;
            } else {
                card_suits[2] = 1;
                card_suits[3] = 0;
            }
            card_suits[4] = GameCanvas.suitOfRank(kspokerCardData, pairmask);
            return 3;
        }
        return -1;
    }

    static final short tryOnePair(short[] kspokerCardData, int[] card_ranks, short[] card_suits, int topPairRank) {
        int n = topPairRank;
        if (topPairRank != -1) {
            // Each kicker is the highest rank left after removing the pair and the kickers already
            // taken. For example, a pair of 9s with ranks 12, 7, 5, 2 gives 12, 7, 5.
            int kicker1 = GameCanvas.highestSetBit((kspokerCardData[1] | kspokerCardData[0] | kspokerCardData[3] | kspokerCardData[2]) & ~(1 << n));
            int kicker2 = GameCanvas.highestSetBit((kspokerCardData[1] | kspokerCardData[0] | kspokerCardData[3] | kspokerCardData[2]) & ~(1 << n) & ~(1 << kicker1));
            int kicker3 = GameCanvas.highestSetBit((kspokerCardData[1] | kspokerCardData[0] | kspokerCardData[3] | kspokerCardData[2]) & ~(1 << n) & ~(1 << kicker1) & ~(1 << kicker2));
            card_ranks[0] = n;
            card_ranks[1] = n;
            card_ranks[2] = kicker1;
            card_ranks[3] = kicker2;
            card_ranks[4] = kicker3;
            if ((kspokerCardData[1] & 1 << n) == 0 && (kspokerCardData[0] & 1 << n) == 0) {
                card_suits[0] = 3;
                card_suits[1] = 2;
            } else if ((kspokerCardData[1] & 1 << n) == 0 && (kspokerCardData[3] & 1 << n) == 0) {
                card_suits[0] = 0;
                card_suits[1] = 2;
            } else if ((kspokerCardData[1] & 1 << n) == 0 && (kspokerCardData[2] & 1 << n) == 0) {
                card_suits[0] = 0;
                card_suits[1] = 3;
            } else if ((kspokerCardData[0] & 1 << n) == 0 && (kspokerCardData[3] & 1 << n) == 0) {
                card_suits[0] = 1;
                card_suits[1] = 2;
            } else if ((kspokerCardData[0] & 1 << n) == 0 && (kspokerCardData[2] & 1 << n) == 0) {
                card_suits[0] = 1;
                card_suits[1] = 3;
            } else {
                card_suits[0] = 1;
                card_suits[1] = 0;
            }
            card_suits[2] = GameCanvas.suitOfRank(kspokerCardData, kicker1);
            card_suits[3] = GameCanvas.suitOfRank(kspokerCardData, kicker2);
            card_suits[4] = GameCanvas.suitOfRank(kspokerCardData, kicker3);
            return 2;
        }
        return -1;
    }

    // Highest set bit among the 13 rank bits, or -1 if none.
    static final int highestSetBit(int n) {
        int n2 = 12;
        while (n2 >= 0) {
            // Only bits 0 to 12 are examined. For example, 0b101000 gives 5.
            if ((n >> n2 & 1) == 1) {
                return n2;
            }
            --n2;
        }
        return -1;
    }

    static final short suitOfRank(short[] kspokerCardData, int rank) {
        if ((kspokerCardData[1] & 1 << rank) != 0) {
            return 1;
        }
        if ((kspokerCardData[0] & 1 << rank) != 0) {
            return 0;
        }
        if ((kspokerCardData[3] & 1 << rank) != 0) {
            return 3;
        }
        if ((kspokerCardData[2] & 1 << rank) != 0) {
            return 2;
        }
        return -1;
    }

    // Full house (7) or three of a kind (4).
    static final short decodeFrameAt(short[] kspokerCardData, int[] card_ranks, short[] card_suits, int pairmask) {
        // hasRepeatedRank sets pairRank, which the code below reads, so it has to be called first.
        if (GameCanvas.hasRepeatedRank(kspokerCardData)) {
            int n;
            // This leaves ranks held in two or more suits, minus the trips rank. A nonzero result
            // means a full house, with its highest remaining rank as the pair. A second rank held
            // in three suits also counts here as the pair.
            pairmask = n = pairmask & ~(1 << pairRank);
            if (n != 0) {
                int housePairRank = GameCanvas.highestSetBit(pairmask);
                card_ranks[0] = pairRank;
                card_ranks[1] = pairRank;
                card_ranks[2] = pairRank;
                card_ranks[3] = housePairRank;
                card_ranks[4] = housePairRank;
                // Three suits holding the trips rank are chosen by which suit lacks it. Missing 1
                // gives 0, 3, 2; missing 0 gives 1, 3, 2; missing 3 gives 0, 1, 2; otherwise 0, 3,
                // 1.
                if ((kspokerCardData[1] & 1 << pairRank) == 0) {
                    card_suits[0] = 0;
                    card_suits[1] = 3;
                    card_suits[2] = 2;
                } else if ((kspokerCardData[0] & 1 << pairRank) == 0) {
                    card_suits[0] = 1;
                    card_suits[1] = 3;
                    card_suits[2] = 2;
                } else if ((kspokerCardData[3] & 1 << pairRank) == 0) {
                    card_suits[0] = 0;
                    card_suits[1] = 1;
                    card_suits[2] = 2;
                } else {
                    card_suits[0] = 0;
                    card_suits[1] = 3;
                    card_suits[2] = 1;
                }
                if ((kspokerCardData[1] & 1 << housePairRank) == 0 && (kspokerCardData[0] & 1 << housePairRank) == 0) {
                    card_suits[3] = 3;
                    card_suits[4] = 2;
                } else if ((kspokerCardData[1] & 1 << housePairRank) == 0 && (kspokerCardData[3] & 1 << housePairRank) == 0) {
                    card_suits[3] = 0;
                    card_suits[4] = 2;
                } else if ((kspokerCardData[1] & 1 << housePairRank) == 0 && (kspokerCardData[2] & 1 << housePairRank) == 0) {
                    card_suits[3] = 0;
                    card_suits[4] = 3;
                } else if ((kspokerCardData[0] & 1 << housePairRank) == 0 && (kspokerCardData[3] & 1 << housePairRank) == 0) {
                    card_suits[3] = 1;
                    card_suits[4] = 2;
                } else if ((kspokerCardData[0] & 1 << housePairRank) == 0 && (kspokerCardData[2] & 1 << housePairRank) == 0) {
                    card_suits[3] = 1;
                    card_suits[4] = 3;
                } else if ((kspokerCardData[1] & 1 << housePairRank) == 0 || (kspokerCardData[0] & 1 << housePairRank) == 0) {
                    // A second trips rank used as the pair, missing suit 1 or 0, is held in 3 and 2.
                    card_suits[3] = 3;
                    card_suits[4] = 2;
                } else {
                    card_suits[3] = 1;
                    card_suits[4] = 0;
                }
                return 7;
            }
            card_ranks[0] = pairRank;
            card_ranks[1] = pairRank;
            card_ranks[2] = pairRank;
            // With no second pair, the two highest other ranks become the kickers.
            int otherRanks = (kspokerCardData[0] | kspokerCardData[1] | kspokerCardData[2] | kspokerCardData[3]) & ~(1 << pairRank);
            card_ranks[3] = GameCanvas.highestSetBit(otherRanks);
            card_ranks[4] = GameCanvas.highestSetBit(otherRanks & ~(1 << card_ranks[3]));
            if ((kspokerCardData[1] & 1 << pairRank) == 0) {
                card_suits[0] = 0;
                card_suits[1] = 3;
                card_suits[2] = 2;
            } else if ((kspokerCardData[0] & 1 << pairRank) == 0) {
                card_suits[0] = 1;
                card_suits[1] = 3;
                card_suits[2] = 2;
            } else if ((kspokerCardData[3] & 1 << pairRank) == 0) {
                card_suits[0] = 0;
                card_suits[1] = 1;
                card_suits[2] = 2;
            } else {
                card_suits[0] = 0;
                card_suits[1] = 3;
                card_suits[2] = 1;
            }
            card_suits[3] = GameCanvas.suitOfRank(kspokerCardData, card_ranks[3]);
            card_suits[4] = GameCanvas.suitOfRank(kspokerCardData, card_ranks[4]);
            return 4;
        }
        return -1;
    }

    // A suit with at least five cards makes a flush; records that suit and its high rank.
    static final boolean findFlushSuit(short[] kspokerCardData, byte[] suitCounts) {
        int n = 0;
        while (n < 4) {
            // s holds a card count per suit. The first suit, in order 0 to 3, with five or more
            // cards is taken, and its top rank is left in coinCount for decodeFrame.
            if (suitCounts[n] >= 5) {
                flushSuit = (short)n;
                int n2 = 13;
                while (n2 >= 5) {
                    if ((kspokerCardData[flushSuit] >> n2 & 1) == 1) {
                        coinCount = n2;
                        break;
                    }
                    --n2;
                }
                return true;
            }
            ++n;
        }
        return false;
    }

    // Looks for five consecutive ranks over all suits, including the ace-low straight.
    static final boolean hasStraight(short[] kspokerCardData) {
        combinedMask = (short)(kspokerCardData[0] | kspokerCardData[1] | kspokerCardData[2] | kspokerCardData[3]);
        int n = 8;
        while (n >= 0) {
            // The scan starts at 8 so the highest straight wins. For example, n = 4 matches ranks
            // 4 to 8 and sets menuOffsetX to 8.
            if ((combinedMask >> n & 0x1F) == 31) {
                menuOffsetX = n + 4;
                return true;
            }
            --n;
        }
        // 0x100F is ranks 0 to 3 plus rank 12. It is checked last because it is the lowest
        // straight.
        if ((combinedMask & 0x100F) == 4111) {
            menuOffsetX = 3;
            return true;
        }
        return false;
    }

    // A rank held in at least three suits.
    static final boolean hasRepeatedRank(short[] kspokerCardData) {
        // Each term ANDs three suits. ORing the four three-suit combinations gives the ranks held
        // in at least three suits. Four of a kind matches too, but decodeFrame tests it earlier.
        int tripsMask = kspokerCardData[1] & kspokerCardData[0] & kspokerCardData[3] | kspokerCardData[1] & kspokerCardData[3] & kspokerCardData[2] | kspokerCardData[1] & kspokerCardData[0] & kspokerCardData[2] | kspokerCardData[0] & kspokerCardData[3] & kspokerCardData[2];
        if (tripsMask != 0) {
            pairRank = GameCanvas.highestSetBit(tripsMask);
            return true;
        }
        return false;
    }

    static final void resetMessage()
    {
        messageTextLeft = 0;
        maxTime = 128;
        yChange = 0;
        xChange = 0;
        maxLength = 0;
        currentMessage = "";
    }

    /**
     * Scrolls the message 3 pixels left per call. Once it is fully off the left edge, it restarts
     * from the right if it waits for a key; otherwise it is cleared.
     */
    static final void updateMessage()
    {
        if(currentMessage.length() != 0)
        {
            if(xChange + maxLength <= 0)
            {
                if(messageWaitsKey)
                    xChange = maxTime;
                else
                    currentMessage = "";
            } else
            {
                xChange -= 3;
            }
            // A forced end only clears a message that waits for a key.
            if(forceEnd && messageWaitsKey)
            {
                currentMessage = "";
                messageWaitsKey = false;
                forceEnd = false;
                messageTextLeft = 0;
                return;
            }
        } else
        if(keyMask != 0)
        {
            messageTextLeft++;
            if(messageTextLeft >= 2)
                return;
        } else
        {
            messageTextLeft = 0;
        }
    }

    /**
     * Also returns true while a forced end is pending, even with no text on screen.
     */
    static final boolean drawMessage()
    {
        boolean messageShown = false;
        if(currentMessage.length() != 0)
        {
            drawPanel(0, 0, 128, 8, 0xff502020, 0xffffffff);
            messageBox.palette = scrollOffset;
            if(messageCentered)
            {
                messageBox.drawString(currentMessage, 4, yChange, 4);
            } else
            {
                messageBox.drawString(currentMessage, xChange, yChange, 4);
            }
            messageShown = true;
        }
        if(forceEnd && messageWaitsKey)
            messageShown = true;
        return messageShown;
    }

    static final void setMessage(String newText, boolean waitForKey, boolean fixedPosition)
    {
        // Setting the same text again is ignored, so its scroll does not restart.
        if(newText.compareTo(currentMessage) != 0)
        {
            currentMessage = newText;
            messageWaitsKey = waitForKey;
            messageCentered = fixedPosition;
            forceEnd = false;
            // The text starts at the right edge, maxTime being the 128-pixel panel width.
            xChange = maxTime;
            calcWidth();
            messageBox.palette = scrollOffset;
        }
    }

    static final void calcWidth()
    {
        // An empty message keeps the previous maxLength.
        if(currentMessage.compareTo("") != 0)
        {
            messageBox.measure(currentMessage);
            maxLength = TextRenderer.textWidth;
        }
    }

    /**
     * The table is fixed at five seats. labelTexts is indexed by the rank from dealCard.
     */
    static final void initGame()
    {
        currentSeat = 0;
        pot = 0;
        actionValue = 0;
        splitPot = false;
        maxBet = 0;
        ante = 0;
        activePlayer = 0;
        for(int i = 0; i < 5; i++)
            foldTable[i] = 0;

        for(int i1 = 0; i1 < 5; i1++)
        {
            playerNumbers[i1] = 0;
        }

        hitCount = 0;
        for(int j1 = 0; j1 < 4; j1++)
            cardSlots[j1] = 0;

        if(players != null)
        {
            for(int k1 = 0; k1 < 5; k1++)
                players[k1] = null;

        }
        players = null;
        if(pokerHands != null)
        {
            for(int l1 = 0; l1 < 5; l1++)
                pokerHands[l1] = null;

        }
        pokerHands = null;
        players = new PlayerSeat[5];
        pokerHands = new PokerHand[5];
        for(int i2 = 0; i2 < 5; i2++)
        {
            players[i2] = null;
            pokerHands[i2] = new PokerHand();
        }

        labelTexts[0] = "2";
        labelTexts[1] = "3";
        labelTexts[2] = "4";
        labelTexts[3] = "5";
        labelTexts[4] = "6";
        labelTexts[5] = "7";
        labelTexts[6] = "8";
        labelTexts[7] = "9";
        labelTexts[8] = "10";
        labelTexts[9] = "J";
        labelTexts[10] = "Q";
        labelTexts[11] = "K";
        labelTexts[12] = "A";
    }

    /**
     * Returns the slot used, or -1 when all five slots are taken.
     */
    static final byte addCardAnimation(PlayerSeat newSeat)
    {
        for(int i = 0; i < 5; i++)
            if(players[i] == null)
            {
                players[i] = newSeat;
                return (byte)i;
            }

        return -1;
    }

    /**
     * Moves round the five seats to the next player who has not folded, is not eliminated and still
     * has chips. If it comes back to the starting seat, currentSeat stays there.
     */
    static final void advanceToNextPlayer()
    {
        byte startSeat = currentSeat;
        if(currentSeat == 4)
            currentSeat = 0;
        else
            currentSeat++;
        while(players[currentSeat].folded || players[currentSeat].eliminated || players[currentSeat].chips == 0)
        {
            if(startSeat == currentSeat)
                return;
            if(currentSeat == 4)
            {
                currentSeat = 0;
                continue;
            }
            currentSeat++;
        }
    }

    static final void roundReset()
    {
        for(int i = 0; i < 4; i++)
            cardSlots[i] = 0;

        for(int i1 = 0; i1 < 5; i1++)
        {
            face[i1] = -1;
            suit[i1] = -1;
        }

        for(int i2 = 0; i2 < 5; i2++)
        {
            pokerHands[i2].seat = -1;
            pokerHands[i2].category = -1;
            pokerHands[i2].kickers = null;
        }

    }

    /**
     * ante is posted as the small blind. The pot is overwritten here, not added to, so this must
     * start a hand.
     */
    static final void postBetsAndBlinds()
    {
        pot = players[bettingSeat].addToPot(ante);
        int bigBlindPaid = players[defaultPlayer].addToPot(maxBet);
        pot += bigBlindPaid;
        // If the big blind went all in while posting, the bet to call is only what was actually
        // paid in.
        if(players[defaultPlayer].chips == 0)
        {
            actionValue = bigBlindPaid;
            return;
        }
        actionValue = maxBet;
    }

    // returns rank in the low four bits and suit in bits four and five
    static final int dealCard()
    {
        int cardSuit;
        int cardRank;
        do
        {
            cardSuit = Math.abs(random.nextInt()) % 4;
            cardRank = Math.abs(random.nextInt()) % 13;
        } while((cardSlots[cardSuit] >> cardRank & 1) != 0);
        cardSlots[cardSuit] = (short)(cardSlots[cardSuit] | 1 << cardRank);
        return cardRank | cardSuit << 4;
    }

    /**
     * Deals one card at a time, two passes, starting left of currentSeat and wrapping past seat
     * 4. Folded seats are skipped.
     */
    static final void dealHoleCards()
    {
        for(int i = 0; i < 2; i++)
        {
            int j = currentSeat + 1;
            for(int k = 0; k < 5; k++)
            {
                if(j == 5)
                    j = 0;
                if(!players[j].folded)
                    players[j].setCard(dealCard(), i);
                j++;
            }

        }

    }

    /**
     * Community cards go to card slots 3 to 5 for every player. The turn uses slot 6 and the river
     * slot 7.
     */
    static final void flopCards()
    {
        for(int i = 0; i < 3; i++)
        {
            int newCard = dealCard();
            face[i] = newCard & 0xf;
            suit[i] = (short)(newCard >> 4 & 3);
            for(int k = 0; k < 5; k++)
                players[k].setCard(newCard, i + 3);

        }

    }

    static final void turnCard()
    {
        int newCard = dealCard();
        face[3] = newCard & 0xf;
        suit[3] = (short)(newCard >> 4 & 3);
        for(int j = 0; j < 5; j++)
            players[j].setCard(newCard, 6);

    }

    static final void riverCard()
    {
        int newCard = dealCard();
        face[4] = newCard & 0xf;
        suit[4] = (short)(newCard >> 4 & 3);
        for(int j = 0; j < 5; j++)
            players[j].setCard(newCard, 7);

    }

    /**
     * Fills only the community cards still at -1 after roundReset, and updates only players 0 and
     * 1.
     */
    static final void comCards()
    {
        for(int i = 0; i < 5; i++)
            if(face[i] == -1)
            {
                int newCard = dealCard();
                face[i] = newCard & 0xf;
                suit[i] = (short)(newCard >> 4 & 3);
                players[0].setCard(newCard, i + 3);
                players[1].setCard(newCard, i + 3);
            }

    }

    /**
     * Bubble-sorts the five hands with pickStrongerHand so that pokerHands[0] is the best. A null result
     * from pickStrongerHand counts as a tie and leaves the pair in place.
     */
    static final void findWinners()
    {
        for(int i = 0; i < 5; i++)
        {
            pokerHands[i].seat = (byte)i;
            pokerHands[i].category = players[i].handRank;
            pokerHands[i].kickers = players[i].cardIndices;
        }

        boolean tieFound = false;
        for(int j = 0; j < 4; j++)
        {
            for(int l = 0; l < 5 - j - 1; l++)
            {
                PokerHand stronger;
                if((stronger = pickStrongerHand(pokerHands[l], pokerHands[l + 1])) == null)
                    tieFound = true;
                else
                if(stronger.seat != pokerHands[l].seat)
                {
                    pokerHands[l + 1] = pokerHands[l];
                    pokerHands[l] = stronger;
                }
            }

        }

        splitPot = false;
        activePlayer = -1;
        // A tie counts as a split only if it is between the top two hands. A tie lower down does
        // not split the pot.
        if(tieFound && pickStrongerHand(pokerHands[0], pokerHands[1]) == null)
            splitPot = true;
        activePlayer = pokerHands[0].seat;
        int activeCount = 0;
        // Counts players who have neither folded nor been eliminated, stopping at two. With fewer than
        // two, no result message is shown.
        for(int k = 0; k < 5 && (players[k].folded || players[k].eliminated || ++activeCount != 2); k++) {}
        if(activeCount < 2)
            return;
        String resultMessage = "";
        PlayerSeat winningPlayer = players[pokerHands[0].seat];
        String resultText;
        if(splitPot)
            resultText = getString(0, 137);
        else
            resultText = getString(0, 134);
        String handText = describeHand(winningPlayer.handRank, winningPlayer);
        switch(winningPlayer.handRank)
        {
        case 9: // '\t'
            // Rank 12 is "A" in labelTexts.
            if(winningPlayer.cardIndices[0] == 12)
            {
                if(splitPot)
                    resultMessage = formatMessage(resultText, getString(0, 156), "", "", "", "");
                else
                    resultMessage = formatMessage(resultText, getString(0, 156), "", "", "", "");
            } else
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 157), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 157), handText, "", "", "");
            break;

        case 8: // '\b'
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 158), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 158), handText, "", "", "");
            break;

        case 7: // '\007'
        {
            // Picks one of two messages at random.
            int j1 = Math.abs(random.nextInt()) & 1;
            int textId;
            if(j1 != 0)
                textId = 159;
            else
                textId = 160;
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, textId), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, textId), handText, "", "", "");
            break;
        }

        case 6: // '\006'
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 161), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 161), handText, "", "", "");
            break;

        case 5: // '\005'
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 162), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 162), handText, "", "", "");
            break;

        case 4: // '\004'
        {
            // Two of the four random values pick 163, so that message comes up half the time.
            int dieRoll = Math.abs(random.nextInt()) & 3;
            int textId;
            if(dieRoll == 0 || dieRoll == 1)
                textId = 163;
            else
            if(dieRoll == 2)
                textId = 164;
            else
                textId = 165;
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, textId), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, textId), handText, "", "", "");
            break;
        }

        case 3: // '\003'
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 166), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 166), handText, "", "", "");
            break;

        case 2: // '\002'
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 167), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 167), handText, "", "", "");
            break;

        case 1: // '\001'
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 168), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 168), handText, "", "", "");
            break;
        }
        scrollOffset = 0;
        setMessage(resultMessage, false, false);
    }

    /**
     * Pays out in the rank order left by findWinners. Each hand first gets back its own
     * potRemainder, then takes from every worse hand at most its own stake; among k tied hands,
     * each layer of the worse hand's stake is shared by those whose own stake reaches it. For
     * example, if A (best) put in 50 and B put in 100, A takes 50 from B and B later gets back
     * the other 50; if A (50) and B (100) tie against C (100), A takes 25 and B takes 75.
     */
    static final void distributeWinnings()
    {
        // Saves each player's total before payout so the net gain can be worked out at the end.
        for(int i = 0; i < 5; i++)
            foldTable[pokerHands[i].seat] = players[pokerHands[i].seat].chips;

        for(int j = 0; j < 5; j++)
        {
            // Stops once the pot is empty, which leaves playerNumbers unchanged for the lower-ranked
            // hands.
            if(pot == 0)
                return;
            players[pokerHands[j].seat].chips += players[pokerHands[j].seat].potRemainder;
            pot -= players[pokerHands[j].seat].potRemainder;
            int tiedCount = 1;
            for(int l = j + 1; l < 5; l++)
                if(pickStrongerHand(pokerHands[l], pokerHands[j]) == null)
                    tiedCount++;

            // A hand tied with the one before it has had its share already.
            for(int j1 = j + tiedCount; j1 < 5 && (j == 0 || pickStrongerHand(pokerHands[j - 1], pokerHands[j]) != null); j1++)
                {
                    int loserStake = players[pokerHands[j1].seat].potRemainder;
                    for(int l1 = 0; l1 < tiedCount; l1++)
                        {
                            // The tied winner's own stake caps what it can take from this hand.
                            // Each layer up to that cap is divided among the n tied winners
                            // whose caps reach it; integer division can leave a few chips behind
                            // in the loser's potRemainder.
                            int cap = Math.min(loserStake, players[pokerHands[j + l1].seat].potRemainder);
                            int winnerShare = 0;
                            for(int level = 0, next; level < cap; level = next)
                            {
                                int n = 0;
                                next = cap;
                                for(int l2 = 0; l2 < tiedCount; l2++)
                                {
                                    int c = Math.min(loserStake, players[pokerHands[j + l2].seat].potRemainder);
                                    if(c > level)
                                    {
                                        n++;
                                        next = Math.min(next, c);
                                    }
                                }
                                winnerShare += (next - level) / n;
                            }
                            players[pokerHands[j + l1].seat].chips += winnerShare;
                            pot -= winnerShare;
                            players[pokerHands[j1].seat].potRemainder -= winnerShare;
                        }

                }

            players[pokerHands[j].seat].potRemainder = 0;
            playerNumbers[pokerHands[j].seat] = players[pokerHands[j].seat].chips - foldTable[pokerHands[j].seat];
            hitCount += playerNumbers[pokerHands[j].seat];
        }

    }

    static final int getMaxTotal()
    {
        int maxChips = players[0].chips;
        for(int j = 1; j < 5; j++)
        {
            int k;
            if((k = players[j].chips) > maxChips)
                maxChips = k;
        }

        return maxChips;
    }


    /**
     * Builds the text for a hand of the given kind from the labels of the seat's cards at
     * cardIndices 0, 2, 3 or 4. Kinds outside 1 to 9 return "".
     */
    static final String describeHand(int kind, PlayerSeat seat)
    {
        String name = "";
        
        // A coin flip chooses between the word texts 169 to 175 and the template 224. When text
        // 245 of table 0 reads "FR", the word texts are always used.
        int i = Math.abs(random.nextInt()) & 1;
        if( 0 == getString(0, 245).compareTo("FR") ) {
            i = 1;
        }
        
        switch (kind)
        {
            case 1:
                name = (String) labelTexts[seat.cardIndices[0]];
                break;

            case 2:
                if(i != 0) {
                    if(labelTexts[seat.cardIndices[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("2") == 0) {
                        // For "2" a second coin flip picks text 174 or 175.
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                }
                break;

            case 3:
                if(i != 0) {
                    if(labelTexts[seat.cardIndices[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    }
                    
                    // Case 3 names cards 0 and 2 joined by text 227. i was already tested, so its
                    // reassignment above does not move this part to the template.
                    if(labelTexts[seat.cardIndices[2]].compareTo("A") == 0) {
                        name += getString(0, 227) + getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[2]].compareTo("K") == 0) {
                        name += getString(0, 227) + getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[2]].compareTo("Q") == 0) {
                        name += getString(0, 227) + getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[2]].compareTo("J") == 0) {
                        name += getString(0, 227) + getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[2]].compareTo("8") == 0) {
                        name += getString(0, 227) + getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[2]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name += getString(0, 227) + getString(0, 174);
                        } else {
                            name += getString(0, 227) + getString(0, 175);
                        }
                    } else {
                        name += getString(0, 227) + formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[2]], "", "", "", "");
                    }
                } else {
                    name += formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    name += getString(0, 227) + formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[2]], "", "", "", "");
                }
                break;

            case 4:
                if(i != 0) {
                    if(labelTexts[seat.cardIndices[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                }
                break;

            case 5:
                // Kinds 5 and 9 print the raw labels of cards 0 and 4 around text 223, without
                // word forms.
                name = (String) labelTexts[seat.cardIndices[0]] + getString(0, 223) + (String) labelTexts[seat.cardIndices[4]];
                break;

            case 6:
                name = (String) labelTexts[seat.cardIndices[0]] + " " + getString(0, 205);
                break;

            case 7:
                String connector;
                // The connector between the two named cards is picked at random from texts 225 and
                // 226.
                int pick = Math.abs(random.nextInt()) & 1;
                if( pick != 0 ) {
                    connector = getString(0, 225);
                } else {
                    connector = getString(0, 226);
                }
                if(i != 0) {
                    if(labelTexts[seat.cardIndices[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    }
                    
                    if(labelTexts[seat.cardIndices[3]].compareTo("A") == 0) {
                        name += " " + connector + " " + getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[3]].compareTo("K") == 0) {
                        name += " " + connector + " " + getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[3]].compareTo("Q") == 0) {
                        name += " " + connector + " " + getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[3]].compareTo("J") == 0) {
                        name += " " + connector + " " + getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[3]].compareTo("8") == 0) {
                        name += " " + connector + " " + getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[3]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name += " " + connector + " " + getString(0, 174);
                        } else {
                            name += " " + connector +  " " + getString(0, 175);
                        }
                    } else {
                        name += " " + connector +  " " + formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[3]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "") + " " + connector + " " + formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[3]], "", "", "", "");
                }
                break;
                
            case 8:
                if(i != 0) {
                    if(labelTexts[seat.cardIndices[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                }
                break;

            case 9:
                name = (String) labelTexts[seat.cardIndices[0]] + getString(0, 223) + (String) labelTexts[seat.cardIndices[4]];
                break;
        }

        return name;
    }
    
    /**
     * Decodes big-endian 32-bit values and ignores trailing bytes beyond a multiple of 4. Example:
     * 00 00 01 02 gives 258.
     */
    static final int[] bytesToInts(byte[] buf)
    {
    	int[] ints = new int[buf.length / 4];

    	// j advances once in the loop header and three times by ++j, so each int consumes four
    	// bytes.
    	for( int i = 0, j = 0 ; i < ints.length ; i++, j++ )
    	{
    		// & 0xFF keeps negative bytes from sign-extending into the higher bytes.
    		ints[i] = (buf[j] & 0xFF) << 24;
    		ints[i] += (buf[++j] & 0xFF) << 16;
    		ints[i] += (buf[++j] & 0xFF) << 8;
    		ints[i] += (buf[++j] & 0xFF);
    	}

    	return ints;
    }
    
    protected final void keyPressed(int keyCode)
    {
		// While paused, presses neither set held bits nor enter the queue.
		if( paused ) return;

		// Unmapped keys give mask 0. That 0 is still queued and reads like an empty queue.
		int mask = keyCodeToMask(keyCode);
		heldKeys |= mask;
		pushKey(mask);
    }

    protected final void keyReleased(int keyCode)
    {
		if( paused ) return;
        
		heldKeys &= ~keyCodeToMask(keyCode);
        
        int releasedMask;
        // 0x3DF covers the digit keys except 5. Those leave their own mask in lastKey, and every
        // other key leaves -1.
        if(0 == ((releasedMask = keyCodeToMask(keyCode)) & 0x3DF)) lastKey = -1; else lastKey = releasedMask;
        
        keyPending = true;
        
        // The null and bounds tests must stay before players[activePlayer2] so that the folded test
        // cannot throw.
        if(gameMode2 != 2
        || gameMode != 4
                || activePlayer2 < 0
                || (null == players)
                || (players.length <= activePlayer2)
                || players[activePlayer2].folded)
            keyPending = false;
    }

	static final void clearKeys()
	{
		keyQueueTail = keyQueueHead = heldKeys = 0;
	}

	static final void pushKey(int key)
	{
		// head and tail only grow and are reduced modulo 8 on access. A full queue drops the new
		// key instead of overwriting an unread one.
		if( keyQueueTail == keyQueueHead + 8 )
		{
			return;
		}
		
		keyQueue[keyQueueTail++ % 8] = key;
	}

	static final int popKey()
	{
		// 0 means empty, the same value an unmapped key has.
		if( keyQueueTail == keyQueueHead )
		{
			return 0;
		}
		
		int tmp = keyQueue[keyQueueHead++ % 8];
		return tmp;
	}

	// Bildet Tastencodes auf Bitmasken ab
	static final int keyCodeToMask(int keyCode)
	{
		// Digits 0 to 9 map to bits 0 to 9. -1 to -4 are the FullCanvas arrow keys, and -6, -7 and
		// -5 its three soft keys. Bit 0x20000 is unused.
		if( keyCode == KEY_NUM0 )
		{
			return 0x0001;
		}
		if( keyCode == KEY_NUM1 )
		{
			return 0x0002;
		}
		if( keyCode == KEY_NUM2 )
		{
			return 0x0004;
		}
		if( keyCode == KEY_NUM3 )
		{
			return 0x0008;
		}
		if( keyCode == KEY_NUM4 )
		{
			return 0x0010;
		}
		if( keyCode == KEY_NUM5 )
		{
			return 0x0020;
		}
		if( keyCode == KEY_NUM6 )
		{
			return 0x0040;
		}
		if( keyCode == KEY_NUM7 )
		{
			return 0x0080;
		}
		if( keyCode == KEY_NUM8 )
		{
			return 0x0100;
		}
		if( keyCode == KEY_NUM9 )
		{
			return 0x0200;
		}
		
		if( keyCode == KEY_STAR )
		{
			return 0x40000;
		}
		if( keyCode == KEY_POUND )
		{
			return 0x80000;
		}
		
		if( keyCode == -1 )
		{
			return 0x400;
		}
		if( keyCode == -2 )
		{
			return 0x800;
		}
		if( keyCode == -3 )
		{
			return 0x1000;
		}
		if( keyCode == -4 )
		{
			return 0x2000;
		}
		if( keyCode == -6 )
		{
			return 0x8000;
		}
		if( keyCode == -7 )
		{
			return 0x10000;
		}
		if( keyCode == -5 )
		{
			return 0x4000;
		}
		
		return 0;
	}

    /**
     * A menu array holds the entry text indices, then four slots: title text (-1 for none), left
     * and right soft-key texts, and the highlighted position. Returns a text index: the
     * highlighted entry's on confirm, the right soft-key text on that key, else -1.
     */
    static final short pollMenuSelection(short[] menu)
    {
		short selection = menu[menu.length - 1];
		int selLimit = menu.length - 4;
	    
	    while( true )
	    {
	        // An empty queue yields 0, which reaches the final -1 return. Only up/down moves keep
	        // the loop reading queued keys.
	        int key = popKey();
	        
	        // In den Einstellungsmenüs liefern die Seitentasten den aktuellen Eintrag
	        if( (menu == handMenu || menu == keyMapRight) && selection <= 1 && (key & 0x3050) != 0 )
	        {
	            // Mask 0x3050 is left, right, 4 and 6. On the first two rows these return the
	            // entry so the caller can toggle it.
	            return menu[selection];
	        }
			
			// 0xC020 is the left soft key, the select key (-5) and 5.
			if( 0 != (key & 0xC020) )
			{
				return menu[selection];
			}
			
			// 0x1414 is left, up, 4 and 2. Moving above the first entry wraps to the last.
			if( 0 != (key & 0x1414) )
			{
			    selection--;
			    if( selection < 0 )
			    {
			        selection = (short) (selLimit - 1);
			    }
			}
			
			// 0x2940 is right, down, 8 and 6. Moving past the last entry wraps to the first.
			if( 0 != (key & 0x2940) )
			{
			    selection++;
				if( selection == selLimit )
				{
					selection = 0;
				}
			}
			
			// The position is written back so drawMenu highlights it and the next call starts from
			// it.
			menu[menu.length - 1] = selection;
			
			// 0xD04 is only up, down, 2 and 8. Any other key ends the poll, including left/right
			// after their move and an unmapped 0.
			if( 0 == (key & 0xD04) )
			{
				short rightKeyText = menu[selLimit + 2];
				
				// The right soft key (0x10000) counts only while its slot is not -1. drawMenu sets
				// that slot to -1 for confirmMenu.
				if( rightKeyText != -1 && 0 != (key & 0x10000) )
				{
					return rightKeyText;
				}
			
				return -1;
			}
		}
    }

	static final void drawPromptLines(int softKey1, int softKey2)
	{
		currentSprite.palette = 0;
		// -1 leaves that side without a label.
		if( -1 != softKey1 )
		{
			currentSprite.drawString(getString(0, softKey1), 2, 126, 36);
		}

		if( -1 != softKey2 )
		{
			currentSprite.drawString(getString(0, softKey2), 126, 126, 40);
		}
	}

    /**
     * Zeichnet ein Menü: optionaler Titel, dann die Einträge oder die Ja/Nein-Leiste,
     * darunter die Softkey-Texte.
     */
    static final void drawMenu(short[] menu, int promptIndex, int menuY)
    {
        int menuSize = menu.length - 4;
        int titleHeight = 0;
        int blockHeight = 0;
        int textId = menu[menuSize + 0];
        
        String headerTitle = null;
        if(textId != -1) {
	        headerTitle = getString(0, textId);
	        titleHeight = currentSprite.measureText(headerTitle);
	
	        // Title block height is (measure+1)*9+16, so a measure of 2 gives 43 pixels.
	        titleHeight += 1;
	        titleHeight *= 9;
	        titleHeight += 16;
	        blockHeight += titleHeight;
        }
        
        blockHeight += menuSize * 9;
        
        if(-1 == menuY) {
            // -1 centres the block in 128 pixels. Four entries and no title give (128-36)/2 = 46.
            menuY = (128 - blockHeight) / 2;
        }

        int rowHeight = 9;

        drawTileRow(0, 19, 128, 90);

        if(textId != -1) {
	        titleFont.palette = 2;
	        titleFont.drawText(headerTitle, 64, menuY + 2, 1);
	        menuY += titleHeight;
        }
        
        if( menu == buttonBuffer )
        {
        	if( -1 != promptIndex )
	        {
	            currentSprite.palette = 0;
				currentSprite.drawText(getString(0, promptIndex), 64, menuY - rowHeight + 2, 17);
	        }
        	
	        // Confirm menus draw a bar instead of entries, passing true when the position is 0.
	        drawChoiceButtons(0 == menu[menuSize + 3]);
	        // Clearing the right soft-key slot hides that label and keeps pollMenuSelection from
	        // returning it for this menu.
	        menu[menuSize + 2] = -1;
        }
        else
        {
			for( int i = 0 ; i < menuSize ; i++ )
			{
				if( i == menu[menuSize + 3] )
				{
					currentSprite.palette = 4;
				}
				else
				{
					currentSprite.palette = 0;
				}
				
				textId = menu[i];
				String menuItem = getString(0, textId);
				
				// Einstellungsmenüs zeigen neben dem Eintrag den Schalterzustand
				if( menu == handMenu || menu == keyMapRight )
				{
					int arrowMsg = 0;
					// Texts 182 and 39 show the state of soundEnabled and paused2 as text 203 when true
					// and 204 when false.
					if( textId == 182 )
					{
						arrowMsg = (soundEnabled ? 203 : 204);
					}
					else if( textId == 39 )
					{
						arrowMsg = (paused2 ? 203 : 204);
					}
					
					currentSprite.drawString(menuItem, 24, menuY, 4);
					
					if( arrowMsg != 0 )
					{
						currentSprite.drawString("<" + getString(0, arrowMsg) + " >", 104, menuY, 8);
					}
				}
				else
				{
					currentSprite.drawString(menuItem, 64, menuY, 1);
				}
				menuY += rowHeight;
			}
        }
        
        drawPromptLines(menu[menuSize + 1], menu[menuSize + 2]);
    }

    /**
     * A table is a run of zero-terminated strings. cachedShorts[row][k] is the offset just past
     * terminator k, where string k+1 starts. Example: "AB\0C\0" gives {3, 5}.
     */
    static final void loadStringTable(int tableIndex, int chunkIndex)
    {
        int i;
        int j;
        
        // The table refers to the chunk's array itself rather than a copy.

        cachedRows[tableIndex] = chunks[chunkIndex];
        
        j = 0;
        for( i = 0 ; i < cachedRows[tableIndex].length ; i++ )
        {
            if(cachedRows[tableIndex][i] == 0) {
                j++;
            }
        }
        
        cachedShorts[tableIndex] = new short[j];
        j = 0;
        for( i = 0 ; i < cachedRows[tableIndex].length ; i++ )
        {
            if(cachedRows[tableIndex][i] == 0) {
                // Offsets are stored as short and read back with & 0xFFFF, so a table may be at
                // most 65535 bytes.
                cachedShorts[tableIndex][j++] = (short) (i + 1);
            }
        }
    }
    
    // Liefert den nullterminierten Text Nummer col aus der Tabelle rowIndex
    static final String getString(int tableIndex, int stringId)
    {
        // stringId must be below the number of terminators in the row. With {3, 5}, stringId 0 spans 0..3
        // and yields "AB", and stringId 1 spans 3..5 and yields "C". The length excludes the
        // terminator.
        int start = (stringId == 0) ? 0 : (cachedShorts[tableIndex][stringId - 1] & 0xFFFF);
        int end = cachedShorts[tableIndex][stringId] & 0xFFFF;
        
        int length = end - start - 1;
        if(0 == length) return "";
        
        // Bytes are decoded with the platform default encoding.
        String inline = new String(cachedRows[tableIndex], start, length);
        
        return inline;
    }
    
    static final void releaseTable(int index)
    {
        // After release, getString on this row throws NullPointerException until loadStringTable
        // fills it again.
        cachedShorts[index] = null;
        cachedRows[index] = null;
    }
    
    static final short readShort(byte[] buf)
    {
    	// Readers and writers share the cursor pendingCount, so reset it to 0 before each record.
    	// Values are big-endian. Java evaluates operands left to right, so the high byte is read
    	// first. The result is signed: a stored 40000 reads back as -25536.
    	return (short) ((( buf[pendingCount++] & 0xFF) << 8) | (buf[pendingCount++] & 0xFF));
    }

    static final void writeShort(byte[] buf, int val)
    {
        // Only the low 16 bits of val are kept.
        buf[pendingCount++] = (byte) ((val & 0xFF00) >> 8);
        buf[pendingCount++] = (byte) (val & 0xFF);
    }

    static final void writeInt(byte[] buf, int val)
    {
        buf[pendingCount++] = (byte) ((val & 0xFF000000) >> 24);
        buf[pendingCount++] = (byte) ((val & 0x00FF0000) >> 16);
        buf[pendingCount++] = (byte) ((val & 0x0000FF00) >> 8);
        buf[pendingCount++] = (byte) (val & 0x000000FF);
    }

    static final int readInt(byte[] buf)
    {
    	// The four bytes do not overlap, so + acts as OR.
    	return ((buf[pendingCount++] & 0xFF) << 24)
    			+	((buf[pendingCount++] & 0xFF) << 16)
    			+	((buf[pendingCount++] & 0xFF) << 8)
    			+	(buf[pendingCount++] & 0xFF);
    }

    /**
     * Stores the profile and settings in record 1 of store "MHGD". The layout is level, money as
     * an int, 13 statistics shorts, firstVisit, four flag bytes, 7 unlock bytes, 5 showdownCounts
     * shorts and totalWinnings as an int, 58 bytes in all.
     * loadSettings reads the same order, so a change to one needs the same change to the other.
     */
    static final void resetState() {
        byte[] buf = new byte[100];
        
        pendingCount = 0;
        writeShort(buf, currentProfile.level);
        writeInt(buf, currentProfile.money);

        writeShort(buf, currentProfile.handsPlayed);
        writeShort(buf, currentProfile.handsWon);
        writeShort(buf, currentProfile.totalGames);
        writeShort(buf, currentProfile.wins);
        writeShort(buf, currentProfile.winCount);
        writeShort(buf, currentProfile.loseCount);
        writeShort(buf, currentProfile.totalHands);
        writeShort(buf, currentProfile.countA);
        writeShort(buf, currentProfile.countB);
        writeShort(buf, currentProfile.countC);
        writeShort(buf, currentProfile.draws);
        writeShort(buf, currentProfile.losses);
        writeShort(buf, currentProfile.totalShowdowns);
        buf[pendingCount++] = (byte) (currentProfile.firstVisit ? 1 : 0);
        
        buf[pendingCount++] = (byte) (hintsOn ? 1 : 0);
        buf[pendingCount++] = (byte) (cheatEnabled ? 1 : 0);
        
        buf[pendingCount++] = (byte) (soundEnabled ? 1 : 0);
        // paused2 is stored inverted and loadSettings inverts it back. A missing record also
        // yields paused2 true.
        buf[pendingCount++] = (byte) (paused2 ? 0 : 1);
        
        for(int i = 0; i < 7; i++) {
            buf[pendingCount++] = (byte) (currentProfile.unlocked[i] ? 1 : 0);
        }
        for(int i = 0; i < 5; i++) {
            writeShort(buf, currentProfile.showdownCounts[i]);
        }
        writeInt(buf, currentProfile.totalWinnings);
        
        try{
            RecordStore rs = RecordStore.openRecordStore("MHGD", true);
            // The first record added to a new store gets id 1, which later saves overwrite with
            // setRecord.
            if(rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, pendingCount);
            } else {
                rs.setRecord(1, buf, 0, pendingCount);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The record holds the profile chips, then chips and an eliminated byte for each non-null seat
     * among the first four. players needs at least four entries. Absent seats leave no bytes, so
     * loading needs the same seats to be non-null.
     */
    static final void saveTableState() {
        byte[] buf = new byte[100];
        
        pendingCount = 0;
        writeShort(buf, currentProfile.chips);
        
        for (int i = 0; i < 4; i++) {
            if (players[i] != null) {
                writeShort(buf, players[i].chips);
                buf[pendingCount++] = (byte) (players[i].eliminated ? 1 : 0);
            }
        }

        try{
            RecordStore rs = RecordStore.openRecordStore("MHCD", true);
            if(rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, pendingCount);
            } else {
                rs.setRecord(1, buf, 0, pendingCount);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    static final void loadSettings() {
        byte[] buf = new byte[100];

        try{
            RecordStore rs = RecordStore.openRecordStore("MHGD", true);
            if(rs.getNumRecords() > 0) {
                rs.getRecord(1, buf, 0);
                
                pendingCount = 0;
                
                currentProfile.level = readShort(buf);
                currentProfile.money = readInt(buf);
                
                currentProfile.handsPlayed = readShort(buf);
                currentProfile.handsWon = readShort(buf);
                currentProfile.totalGames = readShort(buf);
                currentProfile.wins = readShort(buf);
                currentProfile.winCount = readShort(buf);
                currentProfile.loseCount = readShort(buf);
                currentProfile.totalHands = readShort(buf);
                currentProfile.countA = readShort(buf);
                currentProfile.countB = readShort(buf);
                currentProfile.countC = readShort(buf);
                currentProfile.draws = readShort(buf);
                currentProfile.losses = readShort(buf);
                currentProfile.totalShowdowns = readShort(buf);
                // Each flag reads true only for the byte value 1.
                currentProfile.firstVisit = buf[pendingCount++] == 1;
                
                hintsOn = buf[pendingCount++] == 1;
                cheatEnabled = buf[pendingCount++] == 1;
                
                soundEnabled = buf[pendingCount++] == 1;
                paused2 = buf[pendingCount++] != 1;
                
                for(int i = 0; i < 7; i++) {
                    currentProfile.unlocked[i] = buf[pendingCount++] == 1;
                }
                for(int i = 0; i < 5; i++) {
                    currentProfile.showdownCounts[i] = readShort(buf);
                }
                currentProfile.totalWinnings = readInt(buf);
            } else {
                paused2 = true;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final void loadTableState() {
        byte[] buf = new byte[100];

        try{
            RecordStore rs = RecordStore.openRecordStore("MHCD", true);
            if(rs.getNumRecords() > 0) {
                rs.getRecord(1, buf, 0);
            }
            
            // Without a record the buffer stays all zero, so every chip count reads 0 and
            // eliminated reads false.
            pendingCount = 0;
            currentProfile.chips = readShort(buf);
            for (int i = 0; i < 4; i++) {
                if (players[i] != null) {
                    players[i].chips = readShort(buf);
                    players[i].eliminated = buf[pendingCount++] == 1;
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }}
