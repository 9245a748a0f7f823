import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas extends FullCanvas implements Runnable {

    // ── fields ───────────────────────────────────────────────────────────────
    static byte[]  spriteData;
    static byte[]  gridSize;
    static byte[]  byteBufferB;
    static int     frameCounter  = 0;
    public static boolean paused;
    public static boolean hintsOn;
    static boolean active = true;
    static boolean paused2;
    static ByteArrayInputStream[] soundStreams = new ByteArrayInputStream[11];
    static int currentSoundIndex = -1;
    static Player musicPlayer;
    public static long clock      = 0;
    static int  counter;
    static boolean gameStarted;
    static boolean loadingDone;
    static int  blink;
    public static boolean dirty;
    public static TextRenderer currentSprite;
    public static TextRenderer bodyText;
    static Image cardImage2;
    static Image background;
    static Image backgroundImage;
    static Image avatarImage;
    static Image frameImage;
    static Image iconImage;
    static Image cardImage;
    static int scrollOffset;
    /**
     * Drives the state machine in run(), show/hideNotify and playSound logic: 3 is the timed play
     * state, 6 ends the loop, and 60, 53, 58, 59 and 62 are checked as special states.
     */
    private static int animationDelay = 10;
    private static long frameCount2;
    private static int lastKey;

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
    static int animTimer;
    static int animSpeed;
    static int animBase;
    static short[] inputBuffer = new short[]{ 176, 178, 179, 180, 181, 96, 241, -1, -1 };
    static short[] handMenu = new short[]{ 182, 39, 183, 178, 241, 242, -1 };
    static final short[]      finalMenuKeys    = new short[]{ 95, 97, 100, 101, -1, 241, 242, -1 };
    static short[] keyMapRight  = new short[]{ 182, 39, 178, 241, 242, -1 };
    static short[] buttonBuffer = new short[]{ 206, 207, 0, 241, 242, 0 };
    static int listLength;
    static int[] listEntries;
    static byte[][] levelRows;
    static boolean firstFrame = true;
    private static byte[][] cachedRows = new byte[4][];
    static short[][] cachedShorts = new short[4][];
    public static PlayerSeat currentProfile;
    public static int difficulty;
    public static int gameState;
    public static int gameMode;
    public static int gameMode2;
    public static int mode;
    static String statusText;
    static int difficulty3;
    static int pendingRounds;
    static int phase;
    static boolean[] buttonStates = new boolean[5];
    static int[] scores = new int[3];
    static boolean doubled;
    static int menuCursor;
    static boolean roundOver;
    static boolean autoRepeat;
    static boolean ended;
    static boolean difficulty2;
    static boolean hintShown;
    static boolean dealing;
    static boolean showingResult;
    static boolean gameOver;
    static boolean gameOver2;
    static boolean needsRepaint;
    static long lastTickTime;
    static int messageTimer;
    static String playerName;
    static boolean attackedThisTurn;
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
    static long menuTimestamp;
    static String statusText2;
    static String lastStatus;
    static int networkMode;
    static TextRenderer hintBar;
    static TextRenderer hintText;
    static TextRenderer timerDisplay;
    static TextRenderer arrowSprite;
    static TextRenderer scoreText;
    static TextRenderer bottomBar;
    static TextRenderer[] slotTexts = new TextRenderer[5];
    static int labelCount;
    static TextRenderer[] buttons      = new TextRenderer[7];
    static int[] unitOrder   = new int[4];
    static int secondsPassed;
    static short[] aiThreshold = new short[4];
    static boolean[] aiReady = new boolean[4];
    static int alertIndex;
    static int selectedUnit;
    static boolean pendingSwitch;
    static boolean showMenu;
    static long lastActionTime;
    static long lastInputTime;
    static String customText;
    static boolean canAct;
    static long dragStartTime;
    static int resultFrames;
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
    static int dealer;
    static String emptyString = new String();
    static int accum;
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
    static int messageY;
    static int bonus;
    static int handSize;
    static int frameCount;
    static TextRenderer messageBox;
    static int lastSelection;
    static int messageHoldFrames;
    static boolean forceEnd;
    static Card[] rankedSeats;
    static int[] buyCounts = new int[5];
    static short[] cardSuits = new short[5];
    static byte dealSeed;
    static byte bettingSeat;
    static byte defaultPlayer;
    static int hitCount;
    static int[] betAmounts = new int[5];
    static int pot;
    static int actionValue;
    static int actionBonus;
    static int[] menuSlots = new int[5];
    static boolean aiTurn;
    static byte activePlayer;
    static int maxBet;
    static int ante;
    static PlayerSeat[] players;
    static short[] dealtCards = new short[4];
    static String[] labelTexts    = new String[13];

    // ── key queue ────────────────────────────────────────────────────────────
    static int[] keyQueue = new int[8];
    static int keyQueueTail;
    static int keyQueueHead;
    static int heldKeys;
    static int keyMask;

    static final byte[] stepSizes = { 2, 2, 2, 3, 4 };
    static final int[] levelCosts = {0, 61, 62, 63};
    static final byte[][] comboTable            = new byte[][]{{12,12},{11,11},{10,10},{9,9},{6,6},{0,0},{12,11},{11,12},{11,7},{9,3},{5,0},{0,5}};
    static final int[] comboTextIds = { 64, 66, 68, 69, 71, 73, 65, 65, 67, 70, 72, 72 };
    static final byte[] tacticSizes = { 3, 5, 4, 3, 4, 4, 4 };

    static final int[][] tacticTable = {
        {1, 2, 3, -1, -1},
        {7, 8, 9, 10, 11},
        {24, 25, 26, 27, -1},
        {4, 5, 6, -1, -1},
        {12, 13, 14, 15, -1},
        {20, 21, 22, 23, -1},
        {16, 17, 18, 18, -1}
    };
    static final int[] tacticOrder = { 2, 1, 5, 3, 6, 4, 7 };
    static final int[] tacticNameIds = { 81, 82, 83, 84, 85, 86, 87 };
    static final int[] tacticInfoIds = { 88, 89, 90, 91, 92, 93, 94 };
    static final byte[] roleTable = { 6, 4, 2, 0, 1, 3, 4 };
    static final byte[] speedTable = { 0, 6, 3 };
    static final int[] handValues = { 1, 2, 4, 5 };
    static final byte[][] seatRoles = { {0, 1, 5, 3}, {3, 1, 5, 0}, {3, 5, 1, 0}, {6, 1, 5, 3}, {0, 1, 5, 6}, {6, 5, 4, 0},
            {3, 4, 5, 6} };
    static final byte[] indexMap = { 0, 3, 6, 1, 4, 5, 2 };
    static final short[] betLimits = { 50, 100, 250, 500, 1000, 2500, 5000 };
    static final int[] cardBaseIds = { 57, 58, 59 };
    // String ids of the statistics rows, one row set per option
    static final int[][] statLabelIds = { {104, 105, 107, 106, 108, 109, 110}, {111, 112, 113, 114, 115, 116, 117} };
    static final int[] rowColors = { 9868950, 4605510 };
    static final short[][] payTable = { {1, 2}, {2, 4}, {5, 10}, {10, 20}, {25, 50}, {50, 100}, {100, 200} };
    static final byte[] pointTable = { 4, 2, 1 };
    static final int[]  bidTable = { 0, 0, 47500, 0, 10000, 0, 2500 };
    static final int[] layoutTable = { 168, 167, 166, 163, 162, 161, 159, 158, 157 };
    static final byte[] indexTable = { 0, 1, 2, 3, 4 };

    static final int[] boxColors  = { 0x216ECC, 0x6B1A9B, 0x5D4A9B }; // fill
    static final int[] boxBorders = { 0x55CC5A, 0xDE57DA, 0xC57E63 }; // border

    static final short[] slotTileX    = { 49, 53, 57, 61, 65 };

    static final short[] barOffsetsX  = { 16, 32, 93, 130, 51};
    static final int[] barOffsetsY  = { 65, 51, 51, 66, 94};

    // Screen positions derived from the per-seat base offsets
    static final int[] nameX            = { barOffsetsX[0] - 12, barOffsetsX[1] - 14, barOffsetsX[2] +  4, barOffsetsX[3] - 28};
    static final int[] nameY            = { barOffsetsY[0]  +  5, barOffsetsY[1]  -  1, barOffsetsY[2] - 1, barOffsetsY[3] - 3};
    static final int[] buttonX        = { barOffsetsX[0]+29, barOffsetsX[1]+35, barOffsetsX[2]-10, barOffsetsX[3]-19};
    static final int[] buttonY        = { barOffsetsY[0]  - 2, barOffsetsY[1] -  5, barOffsetsY[2] - 5, barOffsetsY[3]- 9};
    static final int[]  betX           = { barOffsetsX[0] + 20, barOffsetsX[1] + 14, barOffsetsX[2] - 15, barOffsetsX[3] - 35};
    static final int[]  betY           = { barOffsetsY[0] + 25, barOffsetsY[1] + 28, barOffsetsY[2] + 30, barOffsetsY[3] + 25};
    static final int[]  chipX           = {  barOffsetsX[0] +21+8,  barOffsetsX[1] +13 -7,   barOffsetsX[2] +12 - 31,   barOffsetsX[3] -4 - 16 -18,  barOffsetsX[4]};
    static final int[]  chipY           = { barOffsetsY[0]  +21+ 1,  barOffsetsY[1]  +35  - 6, barOffsetsY[2] + 35 - 6, barOffsetsY[3] +23, barOffsetsY[4]};
    static final int[]  labelX           = { barOffsetsX[0] +11,  barOffsetsX[1] + 14, barOffsetsX[2] + 5,  barOffsetsX[3] - 12,  barOffsetsX[4]+7};
    static final int[]  labelY           = {barOffsetsY[0] +21,  barOffsetsY[1] + 29, barOffsetsY[2] +30,  barOffsetsY[3] +21, barOffsetsY[4] - 5};
    static final int[]  cardX         = { barOffsetsX[0]-8, barOffsetsX[1], barOffsetsX[2] - 26, barOffsetsX[3] - 37};
    static final int[]  cardY         = { barOffsetsY[0] + 13, barOffsetsY[1] + 4, barOffsetsY[2] + 4, barOffsetsY[3] + 11};
    /**
     * Inner card and bar positions are a further fixed offset from cardX/cardY, so moving a seat's
     * bar base moves all of its parts together.
     */
    static final int[]  cardInnerX         = { cardX[0] + 7, cardX[1] + 7, cardX[2] + 7, cardX[3] + 7};
    static final int[]  cardInnerY         = { cardY[0]  +  3, cardY[1]  +  3, cardY[2]  +  3, cardY[3]  +  3 };
    static final int[] barX = { cardX[0] + 7, cardX[1] + 7, cardX[2] + 7, cardX[3] + 7};
    static final int[] barY = { cardY[0] + 12, cardY[1] + 12, cardY[2] + 12, cardY[3] + 12};

    static final int[] panelX        = {  3,  30, 65, 87};
    static final int[] panelY        = {  94, 74, 74, 94};

    static final int[] frameX        = {  2,  30, 63, 90};
    static final int[] frameY        = {  70, 52, 52, 70};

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
    static final int labelOffsetA = heightOffsets[0] + 5;
    static final int labelOffsetB = heightOffsets[1] + 3;
    static final int labelOffsetC = heightOffsets[2] + 2;

    static boolean cheatEnabled  = false;
    static int pendingCount;

    static {
        for (int i = 0; i < 320; i++) {
            pixelBuffer[i] = -24576;
        }
        int[] tacticTitleIds = { 74, 75, 76, 77, 78, 79, 80 };
    }

    static final void loadSounds() {
        openResource("/sounds");
        for (int i = 0; i < 11; i++) {
            try {
                // A failed read leaves that slot null and loading continues with the next sound.
                soundStreams[i] = new ByteArrayInputStream(readResource(i));
            } catch (Exception e) {
                e.toString();
            }
        }
        closeResource();
    }

    static final void loadMusic() {
        openResource("/sounds");
        try {
            soundStreams[1] = new ByteArrayInputStream(readResource(1));
            // Creating the player here means musicPlayer exists before the first playSound tries
            // to stop it.
            musicPlayer = Manager.createPlayer(soundStreams[1], "audio/midi");
        } catch (Exception e) {
            e.toString();
        }
        closeResource();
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
        if (!active) {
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
        if (animationDelay == 3 && gameMode == 2) {
            animationDelay = 60;
            // The index works out to length - 1, that is entry 7, the last of finalMenuKeys.
            finalMenuKeys[finalMenuKeys.length - 4 + 3] = 0;
            return;
        }
        if (animationDelay == 53 || animationDelay == 58 || animationDelay == 62 || animationDelay == 59) {
            buttonBuffer[5] = 1;
        }
    }

    protected final void hideNotify() {
        pauseStartTime = System.currentTimeMillis();
        if (animationDelay == 3 && gameMode == 2) {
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
            long nextFrame = System.currentTimeMillis();
            frameCount2++;
            repaint(); serviceRepaints();
            while (System.currentTimeMillis() - nextFrame < 83) Thread.yield();
            // In game mode 2 the match time runs down while in state 3
            if (animationDelay == 3 && gameMode == 2) {
                // The whole frame time, including the repaint, is subtracted, so the one-minute
                // budget in matchTimeLeft tracks wall-clock time, not frame count.
                matchTimeLeft -= System.currentTimeMillis() - nextFrame;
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
        bodyText.fontStyle = 0;
        bodyText.drawText(getString(0, 100), 64, 2, 1);
        graphics.setColor(16777215);
        // gridSize[0] and gridSize[1] hold the column and row counts, so cell data starts at index
        // 2. Rows are 9 px tall from y = 20, and columns are 14 px wide from x = 57.
        for (int y = 0; y < gridSize[1]; y++) {
            graphics.drawLine(1, 20 + y * 9, 126, 20 + y * 9);
            currentSprite.drawText(getString(0, 146 + y), 0, 20 + y * 9 + 0 + 1, 4);
            graphics.fillRect(57, 20 + y * 9 + 1, 70, 8);
            for (int x = 0; x < gridSize[0]; x++) {
                // spriteData uses its own first byte as the row width. Example: width 5, row 2,
                // column 3 reads index 5*2+3+2 = 15 and fills from x = 57+42 = 99.
                if (spriteData[spriteData[0] * y + x + 2] == 1) {
                    graphics.setColor(8487297);
                    graphics.fillRect(57 + x * 14, 20 + y * 9 + 1, 14, 8);
                    graphics.setColor(16777215);
                }
                scoreText.drawIcon(gridSize[gridSize[0] * y + x + 2], 57 + x * 14 + 7 + 3, 20 + y * 9 + 1, 0, 0, 0);
                // Cells whose value is 0 or 1 draw their second icon in font style 1, and all
                // other values use style 0.
                bottomBar.fontStyle = (gridSize[gridSize[0] * y + x + 2] != 0 && gridSize[gridSize[0] * y + x + 2] != 1) ? 0 : 1;
                bottomBar.drawIcon(byteBufferB[gridSize[0] * y + x + 2], 57 + x * 14 + 3, 20 + y * 9 + 1, 0, 0, 0);
            }
        }
        // This closes the bottom edge of the last row, since each row draws only its top line.
        graphics.drawLine(1, 20 + gridSize[1] * 9, 127, 20 + gridSize[1] * 9);
    }

    static final void drawSlots() {
        drawDialog(getString(0, 99));
        int y = 31;
        currentSprite.fontStyle = 0;
        String line = formatMessage(getString(0, 102), players[currentPlayer].displayName + "", "", "", "", "");
        currentSprite.drawText(line, 64, y, 1);
        y += 8;
        line = formatMessage(getString(0, 103), players[currentPlayer].winCount + "", players[currentPlayer].loseCount + "", "", "", "");
        currentSprite.drawText(line, 64, y, 1);
        y += 8;
        for (int i = 0; i < 7; i++) {
            // Rows with id -1 are skipped without advancing y. The stripe color follows the table
            // index i, not the drawn row count.
            if (statLabelIds[optionIndex][i] != -1) {
                drawPanel(5, y - 1, 118, 9, rowColors[i & 1], -1);
                currentSprite.drawText(getString(0, statLabelIds[optionIndex][i]), 10, y, 4);
                int v = 0;
                switch (statLabelIds[optionIndex][i]) {
                    case 104: line = currentProfile.totalGames + "";                                  break;
                    // Each percentage is guarded against a zero denominator and truncated by
                    // integer division. Example: 7 wins in 20 games gives 700/20 = 35, shown as
                    // "%35".
                    case 105: if (currentProfile.totalGames != 0) v = currentProfile.wins * 100 / currentProfile.totalGames; line = "%" + v; break;
                    case 106: if (currentProfile.totalDeals != 0) v = currentProfile.dealsWon * 100 / currentProfile.totalDeals; line = "%" + v; break;
                    case 107: if (currentProfile.winCount != 0) v = players[currentPlayer].winCount * 100 / (players[currentPlayer].winCount + players[currentPlayer].loseCount); line = "%" + v; break;
                    case 108: if (currentProfile.totalHands != 0) v = currentProfile.countA * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 109: if (currentProfile.totalHands != 0) v = currentProfile.countB * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 110: if (currentProfile.totalHands != 0) v = currentProfile.countC * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 111: if (currentProfile.totalHands != 0) v = currentProfile.countD * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 112: if (currentProfile.totalHands != 0) v = currentProfile.countE * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 113: if (currentProfile.totalHands != 0) v = currentProfile.totalShowdowns * 100 / currentProfile.totalHands; line = "%" + v; break;
                    case 114: if (currentProfile.totalShowdowns != 0) v = currentProfile.showdownCounts[1] * 100 / currentProfile.totalShowdowns; line = "%" + v; break;
                    case 115: if (currentProfile.totalShowdowns != 0) v = currentProfile.showdownCounts[2] * 100 / currentProfile.totalShowdowns; line = "%" + v; break;
                    case 116: if (currentProfile.totalShowdowns != 0) v = currentProfile.showdownCounts[3] * 100 / currentProfile.totalShowdowns; line = "%" + v; break;
                    case 117: if (currentProfile.totalShowdowns != 0) v = currentProfile.showdownCounts[4] * 100 / currentProfile.totalShowdowns; line = "%" + v; break;
                    default: break;
                }
                // For an id the switch does not handle, line still holds the previous row's value.
                currentSprite.drawText(line, 118, y, 8);
                y += 9;
            }
        }
    }
}
