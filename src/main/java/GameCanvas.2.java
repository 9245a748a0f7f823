import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas
        extends FullCanvas implements Runnable {

    static byte[] spriteData;
    static byte[] gridSize;
    static byte[] byteBufferB;
    static int counter = 0;
    public static boolean roundFlag;
    public static boolean hintsOn;
    static boolean soundEnabled = true;
    static boolean vibrationEnabled;
    static int trackIndex = -1;
    static Player player;
    public static long clock = 0L;
    static int savedValue;
    static boolean eventPending;
    public static boolean loadingMainFont;
    public static TextRenderer currentSprite;
    public static TextRenderer bodyText;
    static Image cardImage2;
    static Image background;
    static Image backgroundImage;
    static Image avatarImage;
    static Image frameImage;
    static Image iconImage;
    static Image cardImage;
    static int scrollPos;
    private static int animationDelay = 10;
    private static int lastKey;
    public static long pausedDuration = 0L;
    public static int screenMode;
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
    static short[] inputBuffer;
    static short[] handMenu;
    static final short[] finalMenuKeys;
    static short[] keyMapRight;
    static short[] buttonBuffer;
    static int chunkCount;
    static int[] chunkOffsets;
    static byte[][] chunks;
    static boolean useAltLanguage;
    private static byte[][] extraChunks;
    static short[][] shortTables;
    public static PlayerSeat currentProfile;
    public static int difficulty;
    public static int gameState;
    public static int gameMode2;
    public static int gameMode;
    public static int mode;
    static String statusText;
    static int difficulty3;
    static int ruleSet;
    static int phase;
    static boolean turnFlag;
    static boolean finished;
    static boolean paused;
    static boolean blocked;
    static int columns;
    static int actionType;
    static int timer;
    static int count;
    static TextRenderer hintBar;
    static TextRenderer hintText;
    static TextRenderer timerDisplay;
    static TextRenderer arrowSprite;
    static TextRenderer scoreText;
    static TextRenderer bottomBar;
    static TextRenderer[] slotTexts;
    static int slotCount;
    static TextRenderer[] buttons;
    static int optionIndex;
    static int offset;
    static boolean needsRedraw;
    static int animCounter;
    static SeatInfo[] rankedSeats;
    static int hitCount;
    static int pot;
    static PlayerSeat[] players;
    static int currentKey;
    static final short[] stakeThresholds;
    static boolean cheatEnabled;

    // Fills a translucent panel in 32x10 pixel tiles and frames it
    static final void drawTileRow(int i, int j, int k, int l) {
        for (int i1 = 0; i1 < 4; i1++) {
            int j1;
            for (j1 = j; j1 <= j + l - 20; j1 += 10) {
                directGraphics.drawPixels(pixelBuffer, true, 0, 32, i + 32 * i1, j1, 32, 10, 0, 4444);
            }

            directGraphics.drawPixels(pixelBuffer, true, 0, 32, i + 32 * i1, j1, 32, (j + l) - j1, 0, 4444);
        }

        // The frame starts one pixel left of i and is k + 2 wide, so it sits just outside the fill
        // horizontally.
        drawPanel(i - 1, j, k + 2, l, -1, 0xffffff);
    }

    static final void loadScreen(int i) {
        switch (i) {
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
                hintBar = new TextRenderer();
                hintBar.load(getChunk(0), 0, true);
                timerDisplay = new TextRenderer();
                timerDisplay.load(getChunk(1), 0, true);
                hintText = new TextRenderer();
                hintText.load(getChunk(2), 0, true);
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
                playSound2(1);
                // The last slot of each menu array is cleared on entry to the screen that uses it.
                inputBuffer[inputBuffer.length - 1] = 0;
                resetRound();
                releaseImages(true);
                bodyText.colorIndex = 2;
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
                        if (currentProfile.stakeLevel < 7) {
                            difficulty = 2;
                            // cheatEnabled skips the money check for the next stake level.
                            if (cheatEnabled || currentProfile.money >= stakeThresholds[currentProfile.stakeLevel]) {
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
                currentKey = popKey();
                update();
                drawCurrentScreen();
                break;

            case 8: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 128);
                currentSprite.colorIndex = 0;
                currentSprite.drawWrapped(getString(0, 209), 64, 54, 17);
                currentSprite.colorIndex = !soundEnabled ? 0 : 4;
                currentSprite.drawString(getString(0, 206), 43, 94, 1);
                currentSprite.colorIndex = soundEnabled ? 0 : 4;
                currentSprite.drawString(getString(0, 207), 86, 94, 1);
                int j = 43;
                if (!soundEnabled) {
                    j = 86;
                }
                currentSprite.colorIndex = 4;
                currentSprite.drawString(">", j - 10, 94, 1);
                currentSprite.drawString("<", j + 11, 94, 1);
                drawPromptLines(241, -1);
                int pressedKey;
                // 0x3050 toggles between the two choices and 0xc020 confirms. returnKey = 1 starts
                // the title panel sliding in.
                if (((pressedKey = popKey()) & 0x3050) != 0) {
                    soundEnabled = !soundEnabled;
                }
                if ((pressedKey & 0xc020) != 0) {
                    animationDelay = 14;
                    playSound2(1);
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
                    prepareLoading();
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
                bodyText = new TextRenderer();
                bodyText.load(getChunk(1), 0, false);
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
                initSprites();
                pausedDuration = System.currentTimeMillis();
                currentProfile = new PlayerSeat(getString(0, 222), 0, false);
                loadSettings();
                // The splash stays up for 3000 ms after pausedDuration, and then state 8 asks
                // about sound.
                animationDelay = 1;
                break;
            }

            case 12:
                initPlayer();
                reset2();
                pot = 0;
                hitCount = 0;
                gameMode = 1;
                mode = 1;
                gameMode2 = 1;
                gameState = 1;
                difficulty3 = 1;
                ruleSet = 1;
                phase = 1;
                actionType = 0;
                columns = 0;
                roundFlag = false;
                turnFlag = false;
                animationDelay = 3;
                needsRedraw = true;
                break;

            case 14:
                graphics.drawImage(background, 64, 64, 3);
                currentSprite.colorIndex = 0;
                // Blinks the prompt: it is shown for 4 frames out of every 8.
                if (lastKey++ % 8 < 4) {
                    currentSprite.drawString(getString(0, 133), 64, 109, 1);
                }
                if (soundEnabled) {
                    currentSprite.colorIndex = 0;
                    String s = "AVERAGE WHITE BAND";
                    String s1 = "PICK UP THE PIECES";
                    currentSprite.measure(s);
                    // The panel is two text lines plus 2 pixels high, and as wide as the wider
                    // line plus 5 pixels.
                    panelHeight = 2 + 2 * TextRenderer.lineHeight;
                    panelWidth = TextRenderer.textWidth;
                    currentSprite.measure(s1);
                    if (TextRenderer.textWidth > panelWidth) {
                        panelWidth = TextRenderer.textWidth;
                    }
                    panelWidth += 5;
                    drawBorderedPanel(1, 128 - animFrame, panelWidth, panelHeight, 17408, 0xffffff);
                    currentSprite.drawString(s, 37, 128 - animFrame + 1, 1);
                    currentSprite.drawString(s1, 37, 128 - animFrame + 7, 1);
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
                bodyText.colorIndex = 1;
                bodyText.drawWrapped(getString(0, 208) + ":\n $" + currentProfile.money, 64, 64, 3);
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
                    resetSelection();
                    System.gc();
                }
                if (animFrame < 2) {
                    animFrame++;
                }
                break;

            case 16: {
                graphics.drawImage(background, 64, 64, 3);
                drawTileRow(0, 19, 128, 90);
                currentSprite.drawWrapped(getString(0, 199), 62, 64, 3);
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
                        vibrationEnabled = !vibrationEnabled;
                        break;

                    case 182:
                        soundEnabled = !soundEnabled;
                        if (!soundEnabled) {
                            resetSelection();
                        } else {
                            playSound2(1);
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
                bodyText.colorIndex = 2;
                drawDialog(getString(1, 0));
                int y3 = 37;
                // Credits show ten strings per page, indexes up to 75, so page 7 is the last and
                // holds 70 to 75. String 0 is the title shown by drawDialog and is skipped.
                for (int i = 10 * menuPage; i < 10 * (menuPage + 1) && i < 76; i++) {
                    if (0 != i) {
                        String s2 = getString(1, i);
                        currentSprite.colorIndex = 0;
                        // A leading '~' marks a highlighted line. It is drawn in colour 4 without
                        // the marker.
                        if (s2.length() > 0 && s2.charAt(0) == '~') {
                            currentSprite.colorIndex = 4;
                            s2 = s2.substring(1);
                        } else if (i == 8) {
                            s2 = s2 + ((MIDlet) CMIDlet.instance).getAppProperty("MIDlet-Version");
                        }
                        currentSprite.drawString(s2, 64, y3, 1);
                        // An empty string leaves a half-height gap instead of a full 8-pixel line.
                        y3 += s2.length() != 0 ? 8 : 4;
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
                    playSound(1);
                    animationDelay = 2;
                }
                // Paging forward from page 7 or back from page 0 leaves the credits.
                if ((pressedKey & 0xf070) != 0 && (menuPage == 8 || menuPage == -1)) {
                    playSound(1);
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
                        // Restarting drops stakeLevel to 0 and marks the profile as restarted
                        // before loading a difficulty 2 game.
                        currentProfile.stakeLevel = 0;
                        currentProfile.restarted = true;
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
                        bodyText.colorIndex = 0;
                        bodyText.drawString(getString(2, cursor), 64, 36, 1);
                    }
                    cursor++;
                }
                // The page is drawn only on frames where dialogOpen is set. It is cleared after
                // drawing and set again when the page changes, so idle frames draw nothing new.
                if (dialogOpen) {
                    currentSprite.colorIndex = 0;
                    currentSprite.drawWrapped(getString(2, cursor), 64, 51, 17);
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
                int k1;
                if (((k1 = popKey()) & 0xe060) != 0) {
                    cursor++;
                    // Going forward from a heading skips two, past both the heading and the page
                    // that was shown with it.
                    if (dialogPaused) {
                        cursor++;
                    }
                    dialogOpen = true;
                } else if ((k1 & 0x1010) != 0) {
                    cursor--;
                    // Going back onto a page that follows a heading lands on the heading instead,
                    // so the pair is shown together. For example, from 9 the cursor steps to 8 and
                    // then to heading 7, which shows page 8.
                    if (cursor - 1 == 0 || cursor - 1 == 7 || cursor - 1 == 15 || cursor - 1 == 20 || cursor - 1 == 23) {
                        cursor--;
                    }
                    dialogOpen = true;
                } else if ((k1 & 0x10000) != 0) {
                    animationDelay = dialogNext;
                    playSound(2);
                }
                // 0xf070 is the union of the forward mask 0xe060 and the back mask 0x1010. Paging
                // past 26 or below 0 returns to the state saved in dialogNext.
                if ((k1 & 0xf070) != 0 && (cursor > 26 || cursor < 0)) {
                    animationDelay = dialogNext;
                    playSound(2);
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
                int k = 0;
                if (difficulty == 2) {
                    k = 202;
                } else {
                    k = 201;
                }
                drawMenu(buttonBuffer, k, 28);
                switch (pollMenuSelection(buttonBuffer)) {
                    case 206:
                        animationDelay = 11;
                        // In game mode 1, confirming refunds currentBet to money before the state
                        // is reset.
                        if (difficulty == 1) {
                            currentProfile.money += currentProfile.currentBet;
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
                        vibrationEnabled = !vibrationEnabled;
                        break;

                    case 242:
                        animationDelay = 60;
                        break;

                    case 182:
                        soundEnabled = !soundEnabled;
                        if (!soundEnabled) {
                            resetSelection();
                        }
                        break;
                }
                break;

            case 62: {
                drawBackground(true);
                int j1 = 0;
                if (difficulty == 2) {
                    j1 = 195;
                } else {
                    j1 = 196;
                }
                drawMenu(buttonBuffer, j1, 20);
                switch (pollMenuSelection(buttonBuffer)) {
                    case 206:
                        animationDelay = 6;
                        if (difficulty == 1) {
                            currentProfile.money += currentProfile.currentBet;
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
                int l_3 = 0;
                if (difficulty == 1) {
                    l_3 = 127;
                } else {
                    l_3 = 126;
                }
                drawMenu(buttonBuffer, l_3, 28);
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
    static final void releaseImages(boolean flag) {
        for (int i = 0; i < 4; i++) {
            slotTexts[i] = null;
        }

        slotTexts[4] = null;
        hintBar = null;
        timerDisplay = null;
        hintText = null;
        arrowSprite = null;
        scoreText = null;
        bottomBar = null;
        if (flag) {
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
        if (rankedSeats != null) {
            for (int k = 0; k < 5; k++) {
                rankedSeats[k] = null;
            }

        }
        players = null;
        rankedSeats = null;
        System.gc();
    }

    static final void drawDialog(String s) {
        bodyText.colorIndex = 2;
        bodyText.measure("<");
        bodyText.drawString("<", 5, 20, 5);
        bodyText.drawString(s, 64, 20, 1);
        bodyText.drawString(">", 126, 20, 9);
    }

    // Resource layout: 16-bit chunk count, 32-bit little-endian offsets, then the chunk data
    private static final boolean loadResourceFile(String s) {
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
            if (s.substring(1, 2).compareTo("0") == 0) {
                s = "/4";
            }
            if (s.substring(1, 2).compareTo("1") == 0) {
                s = "/5";
            }
            if (s.substring(1, 2).compareTo("2") == 0) {
                s = "/6";
            }
            if (s.substring(1, 2).compareTo("3") == 0) {
                s = "/7";
            }
        }
        try {
            flushCache();
            InputStream inputstream;
            // Count and offsets are little-endian: a count of 0x0203 arrives as the bytes 03, 02.
            // A missing resource makes getResourceAsStream return null, and the
            // NullPointerException lands in the catch below, which returns false.
            chunkCount = (inputstream = "".getClass().getResourceAsStream(s)).read() & 0xff;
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
                int j;
                // A chunk whose next offset is not greater than its own is left null and no bytes
                // are read for it. Chunks are read in order from one stream, so they must be
                // stored back to back in offset order.
                if ((j = chunkOffsets[l_3 + 1] - chunkOffsets[l_3]) > 0) {
                    chunks[l_3] = new byte[j];
                    inputstream.read(chunks[l_3]);
                }
            }

            inputstream.close();
            return true;
        } catch (Exception _ex) {
            return false;
        }
    }
}
