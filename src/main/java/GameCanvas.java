/*
 * Runs a five-seat hold'em poker game on a 128 by 128 full-screen canvas, with one seat for the
 * saved profile and four computer seats. A thread started by showCanvas calls repaint and
 * serviceRepaints about twelve times a second, and paint dispatches on appState. Menu, loading,
 * dialog and pause states draw and read keys directly, while state 3 pops one key into keyMask,
 * calls update, which dispatches on currentScreen and, on the table screen, on currentStage, and
 * then draws the current screen. All state sits in static fields shared by these methods, and
 * setScreen and setStage only request a change that update copies in once any tick delay has
 * passed. Assets come from resource files split into chunks by loadResourceFile, which must be
 * used before flushCache drops them, while text comes from numbered string tables and the profile
 * and a saved career table are kept in two record stores.
 */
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
import javax.microedition.rms.RecordStore;

/**
 * All state is static, so the one instance serves both as the canvas that paint draws on and as
 * the Runnable whose run method is the frame loop.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    // ── fields ───────────────────────────────────────────────────────────────
    static byte[]  handRankHighlights;
    /**
     * Chunk 19 of the /0 resource file (or /4, see loadResourceFile). Byte 0 is the column count,
     * byte 1 the row count, and then come one suit frame index per cell, row by row.
     */
    static byte[]  handRankSuits;
    /**
     * Chunk 20 of the same file, holding a rank frame per cell. It is read with the same index as
     * handRankSuits, so its first two bytes are skipped as well.
     */
    static byte[]  handRankRanks;
    /**
     * advanceAction counts this 0, 1, 2, 3 and lets a computer seat act only on the call that
     * wraps it back to 0, so at most one action in four frames.
     */
    static int     frameCounter  = 0;
    /**
     * Set by hideNotify and cleared by showNotify. keyPressed and keyReleased drop every key while
     * it is set.
     */
    public static boolean paused;
    /**
     * Career flag. With gameType 2, initLevel puts levelChampions[level] in each new computer seat
     * and sits all but one of them out with no chips. It is stored in the settings record.
     */
    public static boolean headsUpDuel;
    /**
     * When false, playSound returns at once. It is toggled on the sound question screen and in
     * both settings menus, and stored in the settings record.
     */
    static boolean soundEnabled = true;
    /**
     * Switches the hand meter drawn by drawHandMeter; stage 10 draws the meter whatever this
     * holds. The settings record stores it inverted.
     */
    static boolean showHandMeter;
    /**
     * One stream per sound index 0 to 10, each wrapping a chunk of /sounds. playSound rewinds a
     * stream and builds a new player on it every time that sound starts.
     */
    static ByteArrayInputStream[] soundStreams = new ByteArrayInputStream[11];
    /**
     * Index of the last sound below 11 passed to playSound, or -1 before any. stopSound and the
     * already-playing test in playSound read it.
     */
    static int currentSoundIndex = -1;
    /**
     * The single player in use. playSound stops, deallocates and replaces it for each new sound,
     * and stopSound stops it.
     */
    static Player musicPlayer;
    public static long clock      = 0;
    /**
     * Mask of the last released digit key other than 5, or -1 after any other key. handleCheatKeys
     * appends it to the cheatKeys sequence.
     */
    static int  lastKey;
    /**
     * Set by keyReleased and kept only while screen 2 is in stage 4 and the acting seat has not
     * folded. updatePlay clears it and passes the key on to handleCheatKeys.
     */
    static boolean keyPending;
    /**
     * While set, drawTableScreen draws the hole cards of every opponent still in the hand. The
     * fourth cheat code toggles it and initLevel clears it.
     */
    static boolean showOpponentCards;
    /**
     * Flipped between 0 and 1 on each drawResultHud call and used as a palette index, which makes
     * the status line and the win amount blink.
     */
    static int  blinkToggle;
    /**
     * Set just before mainFont.load in state 10 and cleared as soon as that call returns.
     */
    public static boolean loadingMainFont;
    /**
     * Body font, from chunk 0 of /init in state 10. It draws menus, the ticker, labels and most
     * other small text.
     */
    public static TextRenderer mainFont;
    /**
     * Heading font from chunk 1 of /init, used for titles, amounts, the pot figure and the sliding
     * round names.
     */
    public static TextRenderer titleFont;
    /**
     * Chunk 2 of /init, drawn centred while the rest loads and for 3000 ms afterwards. State 1
     * drops it when it moves on.
     */
    static Image splashImage;
    /**
     * Chunk 3 of /init, drawn behind menus and dialogs. loadScreen(0) drops it to free memory for
     * the table images, and state 11 reads it again when it is null.
     */
    static Image menuBackground;
    /**
     * Table images from chunks 4 to 7 of /init. drawBackground draws each once at the left and
     * once mirrored at the right, and releaseImages(true) drops them.
     */
    static Image backgroundImage;
    static Image avatarImage;
    static Image frameImage;
    static Image iconImage;
    /**
     * Chunk 8 of /init, drawn at the dealer's spot. releaseImages leaves it set in both modes.
     */
    static Image dealerButtonImage;
    /**
     * Page of the epilogue, 0 to 6, used as the index into both levelChampions and
     * epilogueTextIds.
     */
    static int epiloguePage;
    /**
     * Top-level state dispatched by paint. It starts at 10, the loading state, and 6 ends the run
     * loop and with it the MIDlet.
     */
    private static int appState = 10;
    /**
     * Frames since the current run loop started, counted from 0.
     */
    private static long frameCount;
    /**
     * Frame counter for the blinking prompt in state 14, which shows while titleBlinkTick % 8 < 4,
     * so four frames on and four off. Several screens reset it.
     */
    private static int titleBlinkTick;

    /**
     * Shared generator for dealing, picking computer characters and play styles, reveal rolls, and
     * the choice between message variants.
     */
    public static Random random = new Random();
    /**
     * Start time for timed screens: the 3000 ms splash, the 2000 ms hold of the credit panel in
     * state 14 and the 2000 ms minimum of the loading screen. showNotify moves it forward by the
     * time the canvas was hidden.
     */
    public static long screenTimerStart    = 0;
    /**
     * Index of the profile's seat in players. initLevel sets it to 4, and most screen positions
     * are counted from the seat after it, wrapping from 4 to 0.
     */
    public static int humanSeat;
    /**
     * Time at which hideNotify ran; showNotify subtracts it to find how long the canvas was
     * hidden.
     */
    public static long pauseStartTime    = 0;
    /**
     * Milliseconds, so 60000 is one minute of match time. run() counts it down only in state 3 on
     * screen 2.
     */
    public static long matchTimeLeft     = 60000;
    /**
     * Credits page, 0 to 7. Paging to 8 or to -1 leaves the credits for the main menu.
     */
    public static int creditsPage;
    /**
     * The Graphics of the paint call in progress. Every draw helper uses it, so those helpers may
     * only run from inside paint.
     */
    public static Graphics graphics;
    /**
     * DirectGraphics for the same paint call, used for horizontally mirrored images and for the
     * ARGB pixel tiles of drawTranslucentPanel.
     */
    static DirectGraphics directGraphics;
    /**
     * Asks state 55 to draw the help page; it draws only then and clears the flag. showNotify and
     * each page change set it again.
     */
    static boolean helpNeedsDraw;
    /**
     * Help page, an index into string table 2 from 0 to 26. Pages 0, 7, 15, 20 and 23 are headings
     * shown above the page that follows.
     */
    static int helpPage;
    /**
     * appState to go back to when help closes; 2 means it was opened from the main menu.
     */
    static int helpReturnState;
    /**
     * True while the current help page is a heading shown together with the page after it.
     */
    static boolean helpOnHeading;
    /**
     * A 32 by 10 tile of 16-bit 4444 ARGB pixels, all given one value in the static block.
     * drawTranslucentPanel stamps it over the panel area.
     */
    static short[] pixelBuffer = new short[320];
    /**
     * Step counter shared by the loading screen, where 0 to 2 pick the loadScreen step, and by the
     * credit panel in state 14, where it counts pixels risen.
     */
    static int animFrame;
    /**
     * Height and, below, width of the credit panel in state 14, measured from its two text lines
     * each frame.
     */
    static int panelHeight;
    static int panelWidth;
    /**
     * Per-frame change of animFrame in state 14: 1 while the panel rises, 0 while it holds, -1
     * while it falls.
     */
    static int panelSlideStep;
    /**
     * Menu arrays share one layout: the string ids of the entries, then the title id (-1 for
     * none), the left and right soft-key ids (-1 for none), and last the selected index. Here
     * there are six entries, title 96, left key 241 and no right key.
     */
    static short[] mainMenu = new short[]{ 176, 177, 178, 179, 180, 181, 96, 241, -1, -1 };
    /**
     * Three entries with title 178 and soft keys 241 and 242. State 2 resets the last slot, the
     * selection, to 0 before opening it.
     */
    static short[] settingsMenu = new short[]{ 182, 39, 183, 178, 241, 242, -1 };
    /**
     * Six entries and no title. Each path into state 60 from play resets the last slot, the
     * selection, to 0.
     */
    static final short[]      pauseMenu    = new short[]{ 95, 99, 100, 97, 96, 101, -1, 241, 242, -1 };
    /**
     * Two entries, the sound and hand-meter toggles, with title 178 and soft keys 241 and 242.
     */
    static short[] pauseSettingsMenu  = new short[]{ 182, 39, 178, 241, 242, -1 };
    /**
     * Yes/no dialog shared by many states: entries 206 and 207, then a title set before each use,
     * the soft keys, and the selection, where 0 selects the left button.
     */
    static short[] confirmMenu = new short[]{ 206, 207, 0, 241, 242, 0 };
    /**
     * Number of entries in the offset table of the loaded resource file. The last entry only marks
     * the end of data, so chunkCount - 1 chunks hold bytes.
     */
    static int chunkCount;
    /**
     * Offsets read from the file header; they are used only as differences to size each chunk.
     */
    static int[] chunkOffsets;
    /**
     * Data of the file loaded last, valid from loadResourceFile until flushCache drops it.
     */
    static byte[][] chunks;
    /**
     * Cleared for the fr-CA locale. While set, loadResourceFile swaps files /0 to /3 for /4 to /7,
     * and drawChoiceButtons uses the first pair of fixed labels.
     */
    static boolean useAltLanguage = true;
    /**
     * Loaded string tables: 0 general text, 1 credits, 2 help pages, 3 epilogue. Tables 1 to 3 are
     * loaded when their screen opens and released when it closes.
     */
    private static byte[][] stringTables = new byte[4][];
    /**
     * For each table, the offset just past each terminator, built by loadStringTable and read by
     * getString.
     */
    static short[][] stringOffsets = new short[4][];
    /**
     * The saved profile. State 10 creates it and loads the settings record into it, and initLevel
     * puts it in seat 4.
     */
    public static PlayerSeat currentProfile;
    /**
     * 1 is a quick game with a 500 stake paid from the bank; 2 is a career game whose stake and
     * blinds come from buyIns and levelBlinds at currentProfile.level.
     */
    public static int gameType;
    /**
     * Screen asked for by setScreen. update copies it to currentScreen once the tick delay has
     * passed, except while it is 1.
     */
    public static int requestedScreen;
    /**
     * Screen updated by update and drawn by drawCurrentScreen, both of which pick a handler for 1
     * to 11.
     */
    public static int currentScreen;
    /**
     * Table stage run by updatePlay and drawn by drawTableScreen, copied from requestedStage by
     * update.
     */
    public static int currentStage;
    /**
     * Stage asked for by setStage. Several draw steps test it to skip work once a change is
     * pending.
     */
    public static int requestedStage;
    /**
     * Text slid across the table in stage 14, set by announceCombo from comboMessages.
     */
    static String statusText;
    /**
     * 1 to 4: which deal runPhase does next (hole cards, three table cards, the fourth, the fifth)
     * and which title from roundTitles is shown.
     */
    static int dealRound;
    /**
     * Betting round, copied from dealRound once the deal is done and 0 between hands. updateTurn
     * picks its handler by it, and the minimum bet doubles in rounds 3 and 4.
     */
    static int roundStage;
    /**
     * 1 while a seat picks an action, 2 while it picks the amount of a bet or raise.
     */
    static int phase;
    /**
     * Marks seats whose evaluateStage ran for the current turn; updateGameState clears all five
     * when a round's deal completes.
     */
    static boolean[] seatEvaluated = new boolean[5];
    /**
     * The stake divided by 4, 2 and 1. finishRound compares the human's winning margin with them
     * to pick the result text.
     */
    static int[] winThresholds = new int[3];
    /**
     * When set, drawResultHud blinks the status text.
     */
    static boolean blinkStatus;
    /**
     * Character offered on the unlock screen; updateUnlockNotice marks it unlocked for either key.
     */
    static int offeredCharacter;
    /**
     * Set by initLevel so the first startNewRound call only requests stage 2 again and the next
     * call sets the hand up.
     */
    static boolean roundOver;
    /**
     * While set, the fold confirmation replaces the action menu and takes all keys.
     */
    static boolean confirmingFold;
    /**
     * Which button of the fold confirmation is selected; it starts false each time the dialog
     * opens.
     */
    static boolean foldConfirmYes;
    static boolean actionDone;
    /**
     * Alternates finishRound's empty-ticker refill between the saved result message and the hint
     * followed by it.
     */
    static boolean hintShown;
    /**
     * Set when a hand ends with one seat left and the human among the folders. updateRound then
     * shows menu 6 instead of starting the next hand at once.
     */
    static boolean offerWatch;
    /**
     * Second half of a slide: false while the text moves in to x 64, true after the pause while it
     * moves out.
     */
    static boolean slidingOut;
    /**
     * Which of the two buttons is selected on screen 6; side keys flip it.
     */
    static boolean leftChoice;
    /**
     * Set once the human has folded and pressed a key. The table then skips deal animations,
     * sounds and bubbles and cycles wait messages until finishRound clears it.
     */
    static boolean waitingAfterFold;
    /**
     * Forces one full table redraw, like needsRedraw, and is cleared by the same draw.
     */
    static boolean needsRepaint;
    /**
     * Time of the last wait message; updatePlay shows the next one after 200 ms.
     */
    static long messageStamp;
    /**
     * Cycles 0 to 3 to pick wait strings 30 to 33.
     */
    static int waitMessageIndex;
    /**
     * Text of the last pot figure drawn; drawPotHud keeps it when no amount is passed.
     */
    static String potText;
    /**
     * Set when the last betting round closes with more than one seat in; finishRound counts
     * showdowns from it.
     */
    static boolean wentToShowdown;
    /**
     * Set when a computer seat raises; commitBet then counts the human's own raise as a reraise.
     */
    static boolean opponentRaised;
    /**
     * Asks updateTurn to rebuild the action menu for the seat to act before it takes input.
     */
    static boolean menuSetupPending;
    /**
     * Menu shown to the acting seat: 1 bet, check, fold; 2 raise, check, fold; 3 raise, call,
     * fold; 4 call, fold; 16 check, fold; 5 the amount stepper; 12 typed amount; 6 the two entries
     * after a fold; 0 none.
     */
    static int actionMenu;
    /**
     * Seat whose turn it is; advanceSeat moves it on.
     */
    static int actingSeat;
    /**
     * Screen slot of actingSeat counted from the seat after humanSeat. It selects the bubble
     * position and the portrait for that seat.
     */
    static int distance;
    /**
     * Seat that ends the betting round when the turn comes back to it, or -1 before the round's
     * first action. It also halts nextActiveSeat's search.
     */
    static int closingSeat;
    /**
     * Raises counted in the current round, passed to decideAction and reset when a round closes.
     */
    static int roundRaises;
    /**
     * Highlighted row 0 to 2 in the action menus, and in amount entry 0 raise or all-in, 1
     * confirm, 2 lower or cancel.
     */
    static int cursorPos;
    /**
     * Chosen action: 1 fold, 2 bet, 3 check, 4 call, 5 raise, and 0 while none is chosen.
     */
    static int actionType;
    /**
     * Action of the seat that acted last, passed to decideAction; a 5 here makes evaluateSeat
     * count one more raise.
     */
    static int previousAction;
    /**
     * Amount one key press adds to or takes off a bet: smallBlind, or bigBlind once a key has been
     * held for 500 ms.
     */
    static int betStep;
    /**
     * Time the current key hold began, or 0 once phase 2 sees a frame with no key.
     */
    static long holdStart;
    /**
     * Status line drawn by drawResultHud.
     */
    static String lastStatus;
    /**
     * Ticker text kept by finishRound so it can alternate with the hint.
     */
    static String savedMessage;
    /**
     * Ticks since the last setScreen, setStage or explicit reset, counted by update after any
     * delay. Handlers do one-off work when it is 1.
     */
    static int stateTicks;
    /**
     * Game sprites from chunks 0 to 5 of /game, loaded by loadScreen(1) and dropped by
     * releaseImages; rankSprite also gets configure(1).
     */
    static TextRenderer iconSprite;
    static TextRenderer chipSprite;
    static TextRenderer winnerAnim;
    static TextRenderer cardSprite;
    static TextRenderer suitSprite;
    static TextRenderer rankSprite;
    /**
     * Seat figures: 0 to 3 come from /chars by character id in initLevel, and 4 from chunk 6 of
     * /game.
     */
    static TextRenderer[] seatFigures = new TextRenderer[5];
    /**
     * x of the sliding title or amount text; 64 is the centre of the screen, where slides pause.
     */
    static int slideX;
    /**
     * One portrait per character, loaded from /pip in state 10 and indexed by character id.
     */
    static TextRenderer[] portraits      = new TextRenderer[7];
    /**
     * Character id of computer seats 0 to 3, copied in initLevel for portraits.
     */
    static int[] seatCharacters   = new int[4];
    static int secondsPassed;
    /**
     * Per-mille chance that a computer seat shows its cards when asked after a hand: 600, or 300
     * for a cautious seat.
     */
    static short[] aiThreshold = new short[4];
    /**
     * Seats that agreed to show their cards in stage 8.
     */
    static boolean[] aiReady = new boolean[4];
    /**
     * Picks string 35, 36 or 37 for the thinking bubble; 3 and above show 37.
     */
    static int riskLevel;
    /**
     * Index into boxColors and boxBorders for the thinking bubble.
     */
    static int selectedUnit;
    /**
     * When set, the action bubble shows customText instead of the standard action word.
     */
    static boolean useCustomText;
    static boolean showThinking;
    /**
     * advanceAction acts only once 1000 ms have passed since both this and lastInputTime.
     */
    static long lastActionTime;
    static long lastInputTime;
    static String customText;
    /**
     * Set when commitBet refuses an amount. The typed amount blinks, and phase 2 puts a legal
     * amount back after 200 ms.
     */
    static boolean refusalPending;
    static long refusalTime;
    /**
     * Palette of the blinking refused amount, flipped between 0 and 5 on each draw.
     */
    static int blinkPalette;
    /**
     * Seat whose bust remark is shown in stage 15, or -1 when none is shown.
     */
    static int bustRemarkSeat;
    /**
     * Time the current bust remark appeared; advanceTimer moves on after 1000 ms.
     */
    static long lastStamp;
    /**
     * 0 or 1, the row set drawStatistics shows.
     */
    static int statsPage;
    /**
     * Ticks update swallows after setTickDelay; see the comment in update.
     */
    static int tickDelay;
    /**
     * Ticks counted against tickDelay; drawCurrentScreen also draws nothing until it passes
     * tickDelay.
     */
    static int timer;
    /**
     * Up to four released key masks, with -1 for an empty slot.
     */
    static int[] cheatKeys = new int[4];
    /**
     * Portrait drawn on the epilogue page, levelChampions[epiloguePage].
     */
    static int epilogueCharacter;
    /**
     * Asks for a full redraw of the table or of a dialog; the draw code clears it once it has
     * drawn.
     */
    static boolean needsRedraw;
    /**
     * Span of the table-card row redrawn from the background before the next deal animation frame;
     * the strip is 22 pixels high from y 27.
     */
    static int redrawStripX;
    static int redrawStripWidth;
    /**
     * Set after a deal animation frame so the next frame first restores the strip it used.
     */
    static boolean animating;
    /**
     * Counts hand-description updates on the human's turn; advanceSeat clears it when the turn
     * comes back.
     */
    static int handTextRefreshes;
    /**
     * Win amount text such as "$120", drawn under the status once resultStep reaches 3.
     */
    static String winAmountText = new String();
    /**
     * Index into resultTextIds while the win texts cycle; at 3 the amount appears.
     */
    static int resultStep;
    /**
     * Asks drawResultHud to redraw the hands, labels and portrait; showNotify and each full table
     * redraw set it.
     */
    static boolean hudDirty;
    /**
     * Scratch results of the hand tests. hasStraight leaves the top rank of the best straight
     * here, findFlushSuit the flush suit and its top rank, and hasThreeOfAKind the trips rank, so
     * callers must read them right after the call that sets them.
     */
    public static int straightTopRank = 0;
    public static short flushSuit;
    public static int flushTopRank = 0;
    public static int highestRank = 0;
    public static int tripsRank;
    public static short combinedMask = 0;
    /**
     * Text of the ticker bar at the top; an empty string means no ticker. updateMessage scrolls it
     * and drawMessage draws it.
     */
    static String currentMessage;
    /**
     * When set, the ticker starts again from the right instead of ending, until forceEnd ends it.
     */
    static boolean messageWaitsKey;
    /**
     * When set, the ticker is drawn still at x 4 instead of scrolling.
     */
    static boolean messageFixed;
    static int messageY;
    static int messageWidth;
    static int messageX;
    /**
     * Width the ticker restarts from, 128.
     */
    static int messagePanelWidth;
    static TextRenderer messageFont;
    /**
     * Palette the next setMessage call uses; refusals use 5 and other messages 0.
     */
    static int messagePalette;
    /**
     * Frames a key has been held while no ticker is shown.
     */
    static int keyHoldFrames;
    /**
     * Ends a waiting ticker on the next updateMessage and stops finishRound from refilling the
     * ticker on the tick it is set.
     */
    static boolean forceEnd;
    /**
     * Five ranking records rebuilt by findWinners and sorted best first.
     */
    static PokerHand[] pokerHands;
    /**
     * Ranks 0 to 12 and, below, suits 0 to 3 of the five table cards; -1 marks a card not dealt
     * yet.
     */
    static int[] communityRanks = new int[5];
    static short[] communitySuits = new short[5];
    /**
     * Seat with the dealer button; advanceToNextPlayer moves it at the start of each hand.
     */
    static byte dealerSeat;
    static byte smallBlindSeat;
    static byte bigBlindSeat;
    /**
     * Sum of seatWinnings for the hand, shown as the pot during the result stages.
     */
    static int totalPayout;
    /**
     * Chips each seat gained in the last payout.
     */
    static int[] seatWinnings = new int[5];
    /**
     * Chips in the pot; postBetsAndBlinds starts it from the blinds.
     */
    static int pot;
    /**
     * Commitment in the current round that others must match; 0 at the start of rounds 2 to 4.
     */
    static int betToMatch;
    /**
     * Smallest allowed raise over betToMatch; it starts each hand at bigBlind and becomes the size
     * of the last raise.
     */
    static int minRaise;
    /**
     * Each seat's chips just before distributeWinnings, shown during the result stages.
     */
    static int[] chipsBeforePayout = new int[5];
    /**
     * Set when the two best hands tie.
     */
    static boolean splitPot;
    static byte winnerSeat;
    /**
     * Blinds of the current hand, set in startNewRound from the blind level.
     */
    static int bigBlind;
    static int smallBlind;
    /**
     * Five seats: 0 to 3 the computer players, 4 the profile.
     */
    static PlayerSeat[] players;
    /**
     * One 13-bit mask per suit of the cards already dealt this hand; dealCard draws until it finds
     * a clear bit.
     */
    static short[] dealtCards = new short[4];
    /**
     * Text for ranks 0 to 12, filled by initGame.
     */
    static String[] rankLabels    = new String[13];

    // ── key queue ────────────────────────────────────────────────────────────
    static int[] keyQueue = new int[8];
    /**
     * Count of keys pushed; taken modulo 8 it is the write index.
     */
    static int keyQueueTail;
    /**
     * Count of keys popped; the queue is empty when it equals keyQueueTail.
     */
    static int keyQueueHead;
    /**
     * Masks of keys now held down, kept by keyPressed and keyReleased.
     */
    static int heldKeys;
    /**
     * The single key mask popped for this frame in state 3, tested by the update handlers; 0 means
     * no key.
     */
    static int keyMask;

    /**
     * Per table card, the dealRound after which it is drawn even while the deal animation runs:
     * cards 0 to 2 from round 3, card 3 from round 4, and card 4 only once the animation stops.
     */
    static final byte[] revealRound = { 2, 2, 2, 3, 4 };
    /**
     * String ids indexed by dealRound - 1; the slot for round 1 is 0.
     */
    static final int[] roundTitles = {0, 61, 62, 63};
    /**
     * Twelve hole-card rank pairs, in dealt order, that announceCombo names; the last two count
     * only when the cards differ in suit.
     */
    static final byte[][] comboTable            = new byte[][]{{12,12},{11,11},{10,10},{9,9},{6,6},{0,0},{12,11},{11,12},{11,7},{9,3},{5,0},{0,5}};
    /**
     * String id for each comboTable row.
     */
    static final int[] comboMessages = { 64, 66, 68, 69, 71, 73, 65, 65, 67, 70, 72, 72 };
    /**
     * How many leading entries of each tacticTable row a character may draw.
     */
    static final byte[] tacticCounts = { 3, 5, 4, 3, 4, 4, 4 };

    /**
     * Per character, the play styles initLevel draws from; -1 pads the rows to five entries.
     */
    static final int[][] tacticTable = {
        {1, 2, 3, -1, -1},
        {7, 8, 9, 10, 11},
        {24, 25, 26, 27, -1},
        {4, 5, 6, -1, -1},
        {12, 13, 14, 15, -1},
        {20, 21, 22, 23, -1},
        {16, 17, 18, 18, -1}
    };
    /**
     * Epilogue text ids in table 3, one per page.
     */
    static final int[] epilogueTextIds = { 2, 1, 5, 3, 6, 4, 7 };
    static final int[] characterTitleIds = { 81, 82, 83, 84, 85, 86, 87 };
    static final int[] characterNameIds = { 88, 89, 90, 91, 92, 93, 94 };
    /**
     * Value passed to the PlayerSeat constructor for each character.
     */
    static final byte[] characterRoles = { 6, 4, 2, 0, 1, 3, 4 };
    /**
     * Characters that may sit at seats 0 and 3 in a quick game.
     */
    static final byte[] sideSeatCharacters = { 0, 6, 3 };
    /**
     * Characters that may sit at seats 1 and 2 in a quick game.
     */
    static final int[] topSeatCharacters = { 1, 2, 4, 5 };
    /**
     * Fixed characters for seats 0 to 3 at each career level.
     */
    static final byte[][] careerSeatCharacters = { {0, 1, 5, 3}, {3, 1, 5, 0}, {3, 5, 1, 0}, {6, 1, 5, 3}, {0, 1, 5, 6}, {6, 5, 4, 0},
            {3, 4, 5, 6} };
    /**
     * Character met in the duel of each level; the epilogue pages follow the same order.
     */
    static final byte[] levelChampions = { 0, 3, 6, 1, 4, 5, 2 };
    /**
     * Career stake by level, which is also what every seat starts with at that level.
     */
    static final short[] buyIns = { 50, 100, 250, 500, 1000, 2500, 5000 };
    /**
     * Win texts that finishRound cycles through for the human.
     */
    static final int[] resultTextIds = { 57, 58, 59 };
    // String ids of the statistics rows, one row set per statsPage
    static final int[][] statLabelIds = { {104, 105, 107, 106, 108, 109, 110}, {111, 112, 113, 114, 115, 116, 117} };
    /**
     * Fill colours of alternate statistics rows.
     */
    static final int[] rowColors = { 9868950, 4605510 };
    /**
     * Career small and big blind by level, multiplied by the blind level in startNewRound.
     */
    static final short[][] levelBlinds = { {1, 2}, {2, 4}, {5, 10}, {10, 20}, {25, 50}, {50, 100}, {100, 200} };
    /**
     * Divisors that turn the stake into winThresholds.
     */
    static final byte[] chipDivisors = { 4, 2, 1 };
    /**
     * Bank a quick game must leave before each character is offered; 0 means any bank qualifies.
     */
    static final int[]  unlockThresholds = { 0, 0, 47500, 0, 10000, 0, 2500 };
    /**
     * String id of each hand category, indexed by handRank - 1, from 1 high card to 9 straight
     * flush.
     */
    static final int[] handNameIds = { 168, 167, 166, 163, 162, 161, 159, 158, 157 };
    /**
     * Display slot to table card index.
     */
    static final byte[] cardOrder = { 0, 1, 2, 3, 4 };

    /**
     * Bubble colours, picked by selectedUnit for the thinking bubble and by action for custom
     * text: 0 bets and raises, 1 folds, 2 checks and calls.
     */
    static final int[] boxColors  = { 0x216ECC, 0x6B1A9B, 0x5D4A9B }; // fill
    static final int[] boxBorders = { 0x55CC5A, 0xDE57DA, 0xC57E63 }; // border

    /**
     * x of the chip marker drawn below each table card.
     */
    static final short[] markerX    = { 49, 53, 57, 61, 65 };

    /**
     * Base positions by seat number for the figures; the position tables below are built from
     * them.
     */
    static final short[] seatX  = { 16, 32, 93, 130, 51};
    static final int[] seatY  = { 65, 51, 51, 66, 94};

    // Screen positions derived from the per-seat base offsets
    static final int[] chipLabelX            = { seatX[0] - 12, seatX[1] - 14, seatX[2] +  4, seatX[3] - 28};
    static final int[] chipLabelY            = { seatY[0]  +  5, seatY[1]  -  1, seatY[2] - 1, seatY[3] - 3};
    /**
     * Bottom-right anchor of the bubbles by screen slot; a bubble too wide for the space is
     * clamped to the left edge.
     */
    static final int[] bubbleX        = { seatX[0]+29, seatX[1]+35, seatX[2]-10, seatX[3]-19};
    static final int[] bubbleY        = { seatY[0]  - 2, seatY[1] -  5, seatY[2] - 5, seatY[3]- 9};
    static final int[]  chipIconX           = { seatX[0] + 20, seatX[1] + 14, seatX[2] - 15, seatX[3] - 35};
    static final int[]  chipIconY           = { seatY[0] + 25, seatY[1] + 28, seatY[2] + 30, seatY[3] + 25};
    /**
     * Five slots, where slot 4 is the human's own bet.
     */
    static final int[]  betLabelX           = {  seatX[0] +21+8,  seatX[1] +13 -7,   seatX[2] +12 - 31,   seatX[3] -4 - 16 -18,  seatX[4]};
    static final int[]  betLabelY           = { seatY[0]  +21+ 1,  seatY[1]  +35  - 6, seatY[2] + 35 - 6, seatY[3] +23, seatY[4]};
    /**
     * Five dealer button spots, indexed by the offset drawTableScreen computes.
     */
    static final int[]  dealerButtonX           = { seatX[0] +11,  seatX[1] + 14, seatX[2] + 5,  seatX[3] - 12,  seatX[4]+7};
    static final int[]  dealerButtonY           = {seatY[0] +21,  seatY[1] + 29, seatY[2] +30,  seatY[3] +21, seatY[4] - 5};
    /**
     * Top-left of the first hole card by position; the second card sits 15 pixels to the right.
     */
    static final int[]  cardX         = { seatX[0]-8, seatX[1], seatX[2] - 26, seatX[3] - 37};
    static final int[]  cardY         = { seatY[0] + 13, seatY[1] + 4, seatY[2] + 4, seatY[3] + 11};
    /**
     * Rank and suit glyphs sit 7 pixels in from the card edge, the rank 3 and the suit 12 pixels
     * down.
     */
    static final int[]  rankX         = { cardX[0] + 7, cardX[1] + 7, cardX[2] + 7, cardX[3] + 7};
    static final int[]  rankY         = { cardY[0]  +  3, cardY[1]  +  3, cardY[2]  +  3, cardY[3]  +  3 };
    static final int[] suitX = { cardX[0] + 7, cardX[1] + 7, cardX[2] + 7, cardX[3] + 7};
    static final int[] suitY = { cardY[0] + 12, cardY[1] + 12, cardY[2] + 12, cardY[3] + 12};

    /**
     * Where string 34 goes in stage 8 for a seat that did not show its cards.
     */
    static final int[] hiddenLabelX        = {  3,  30, 65, 87};
    static final int[] hiddenLabelY        = {  94, 74, 74, 94};

    /**
     * Portrait positions for the four computer seats on the level screen.
     */
    static final int[] portraitX        = {  2,  30, 63, 90};
    static final int[] portraitY        = {  70, 52, 52, 70};

    /**
     * Four sequences of four released-key masks; handleCheatKeys runs the action of the row that
     * matches.
     */
    static final int[][]cheatCodes ={
        {2, 8, 8, 128},
        {64,  8,  16, 128},
        {128,  1,  1,  2},
        {2,  256, 2,  256}
    };
    /**
     * Top of each action menu row; the highlight bar starts 1 pixel below.
     */
    static final int[] menuRowY  = {9, 22, 34};
    /**
     * Text positions of the three rows, a few pixels below each row top.
     */
    static final int menuItem0Y = menuRowY[0] + 5;
    static final int menuItem1Y = menuRowY[1] + 3;
    static final int menuItem2Y = menuRowY[2] + 2;

    /**
     * Set while the career table record holds a table to resume; initLevel then restores it
     * without charging the stake. Stored in the settings record.
     */
    static boolean careerTableSaved  = false;
    /**
     * Cursor shared by readShort, readInt, writeShort and writeInt; each record starts with it set
     * to 0.
     */
    static int recordPos;

    static {
        // Fills all 320 entries of the tile used by drawTranslucentPanel with one pixel value.
        for (int i = 0; i < 320; i++) {
            pixelBuffer[i] = -24576;
        }
        int[] tacticTitleIds = { 74, 75, 76, 77, 78, 79, 80 };
    }

    /**
     * Loads /sounds and wraps chunks 0 to 10 in streams. A chunk that fails leaves its slot as it
     * was, and the streams keep their byte arrays alive after flushCache.
     */
    static final void loadSounds() {
        loadResourceFile("/sounds");
        for (int i = 0; i < 11; i++) {
            try {
                // getChunk returns the array itself, which the stream keeps, so the bytes outlive
                // flushCache.
                soundStreams[i] = new ByteArrayInputStream(getChunk(i));
            } catch (Exception e) {
                e.toString();
            }
        }
        flushCache();
    }

    /**
     * Builds only the player for sound 1 so musicPlayer exists before the first playSound;
     * loadSounds later replaces stream 1 with one over a newly read copy.
     */
    static final void loadMusic() {
        loadResourceFile("/sounds");
        try {
            soundStreams[1] = new ByteArrayInputStream(getChunk(1));
            musicPlayer = Manager.createPlayer(soundStreams[1], "audio/midi");
        } catch (Exception e) {
            e.toString();
        }
        flushCache();
    }

    /**
     * Stops the current player unless nothing has played yet or the last sound was 4; a
     * MediaException is ignored.
     */
    static final void stopSound() {
        if (currentSoundIndex == -1) {
            return;
        }
        // stopSound leaves sound 4 running, while playSound still stops it before starting any
        // other sound.
        if (currentSoundIndex == 4) {
            return;
        }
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
        if (System.currentTimeMillis() - clock < 3000L) {
            return;
        }
        System.out.println("playSound " + sound);
        // Only indexes below 11 update currentSoundIndex and stop the old player; the stop happens
        // even when the new sound's stream is missing.
        if (sound < 11) {
            if (currentSoundIndex >= 0 && currentSoundIndex < 11) {
                try {
                    // A request for the sound already playing (Player.STARTED)
                    // returns without restarting it. getState throws if musicPlayer was never
                    // created, which the catch below turns into an alert.
                    if (soundStreams[currentSoundIndex] != null && musicPlayer.getState() == Player.STARTED && currentSoundIndex == sound) {
                        return;
                    }
                } catch (Exception e) {
                    Alert alert = new Alert("getState", "failed on getState", null, null);
                    Display.getDisplay(CMIDlet.instance).setCurrent(alert);
                    new StringBuffer().append("*3").append(e.toString()).toString();
                }
                // The old player is released before a new one is created on the next stream.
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
        // A missing stream, where loading failed, plays nothing and leaves the player stopped.
        if (soundStreams[sound] != null) {
            try {
                // Rewinds the shared stream, which an earlier player may have consumed, so the
                // sound plays from its start.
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

    /**
     * Runs when the canvas is shown again: every redraw flag is set and key handling resumes.
     */
    protected final void showNotify() {
        helpNeedsDraw = true;
        needsRedraw = true;
        hudDirty = true;
        paused = false;
        // pauseStartTime is set in hideNotify, so this adds the time the canvas was hidden to
        // screenTimerStart.
        screenTimerStart += System.currentTimeMillis() - pauseStartTime;
        // Being shown or hidden during the timed state 3 on screen 2 moves straight to state 60
        // rather than resuming the countdown.
        if (appState == 3 && currentScreen == 2) {
            appState = 60;
            // The index works out to length - 1, the highlighted row of pauseMenu.
            pauseMenu[pauseMenu.length - 4 + 3] = 0;
            return;
        }
        if (appState == 53 || appState == 58 || appState == 62 || appState == 59) {
            // The yes/no dialogs 53, 58, 62 and 59 come back with the second button selected.
            confirmMenu[5] = 1;
        }
    }

    protected final void hideNotify() {
        // Recorded so showNotify can move the screen timers forward by the time hidden.
        pauseStartTime = System.currentTimeMillis();
        // As in showNotify, the timed table state is left for the pause menu with its first entry
        // selected.
        if (appState == 3 && currentScreen == 2) {
            appState = 60;
            pauseMenu[pauseMenu.length - 4 + 3] = 0;
        }
        paused = true;
    }

    /**
     * Shows the canvas and starts the frame loop thread; each call starts another loop thread.
     */
    final void showCanvas() {
        Display.getDisplay(CMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    // =========================================================================
    // MAIN GAME LOOP  (run)
    // =========================================================================
    public final void run() {
        // Each pass draws one frame and then busy-yields until 83 ms have passed since the frame
        // started, giving about 12 frames per second. The loop runs until appState becomes
        // 6, which ends the MIDlet.
        Thread.yield();
        frameCount = 0;
        while (appState != 6) {
            long frameStart = System.currentTimeMillis();
            frameCount++;
            // serviceRepaints waits for paint to finish, so the game logic, which runs inside
            // paint, keeps to this loop's timing.
            repaint(); serviceRepaints();
            while (System.currentTimeMillis() - frameStart < 83) Thread.yield();
            // On screen 2 the match time runs down while in state 3
            if (appState == 3 && currentScreen == 2) {
                // The whole frame time, drawing included, comes off the match time.
                matchTimeLeft -= System.currentTimeMillis() - frameStart;
                System.out.println(matchTimeLeft);
                if (matchTimeLeft <= 0) {
                    // On timeout the state moves to 62, which is one of the states for which
                    // showNotify also sets confirmMenu[5].
                    confirmMenu[2] = 193;
                    confirmMenu[5] = 1;
                    appState  = 62;
                }
            }
        }
        // Leaving the loop ends the MIDlet.
        CMIDlet.instance.destroyApp(true);
    }

    // Replaces each two-character "%" token with the next argument; "\%" gives a literal "%".
    public static final String formatMessage(String message, String arg1, String arg2,
                                             String arg3, String arg4, String arg5) {
        // Only the character after '%' is skipped, so any two-character token such as %s works.
        // Example: "Pot %s, bet %s" with "40" and "10" gives "Pot 40, bet 10".
        String placeholder = "%";
        String prefix = "";
        String[] values = new String[]{ arg1, arg2, arg3, arg4, arg5 };
        int valueCounter = 0;
        int index;
        while ((index = message.indexOf(placeholder)) >= 0) {
            if (index == 0 || message.charAt(index - 1) != '\\') {
                // A null argument becomes a space and does not use up a value, so the next token
                // gets that same argument slot again.
                if (values[valueCounter] != null) {
                    prefix = prefix + message.substring(0, index) + values[valueCounter++];
                } else {
                    prefix = prefix + message.substring(0, index) + " ";
                }
                message = message.substring(index + 2, message.length());
            } else {
                // The backslash is dropped and '%' kept, so "50\% off" gives "50% off" without
                // using an argument.
                prefix  = prefix + message.substring(0, index - 1) + placeholder;
                message = message.substring(index + 1, message.length());
            }
        }
        return prefix + message;
    }

    /**
     * Draws the hand table for state 56 over a black screen: one row per hand with its name,
     * example card cells, and a different fill for cells whose highlight byte is 1.
     */
    static final void drawHandRankings() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        titleFont.palette = 0;
        titleFont.drawString(getString(0, 100), 64, 2, 1);
        graphics.setColor(16777215);
        // handRankSuits[0] and handRankSuits[1] hold the column and row counts, so cell data starts at index
        // 2. Rows are 9 px tall from y = 20, and columns are 14 px wide from x = 57.
        for (int y = 0; y < handRankSuits[1]; y++) {
            graphics.drawLine(1, 20 + y * 9, 126, 20 + y * 9);
            // Row labels are strings 146 onward, one per row.
            mainFont.drawString(getString(0, 146 + y), 0, 20 + y * 9 + 0 + 1, 4);
            graphics.fillRect(57, 20 + y * 9 + 1, 70, 8);
            for (int x = 0; x < handRankSuits[0]; x++) {
                // handRankHighlights uses its own first byte as the row width. Example: width 5, row 2,
                // column 3 reads index 5*2+3+2 = 15 and fills from x = 57+42 = 99.
                if (handRankHighlights[handRankHighlights[0] * y + x + 2] == 1) {
                    graphics.setColor(8487297);
                    graphics.fillRect(57 + x * 14, 20 + y * 9 + 1, 14, 8);
                    graphics.setColor(16777215);
                }
                suitSprite.drawFrameTransformed(handRankSuits[handRankSuits[0] * y + x + 2], 57 + x * 14 + 7 + 3, 20 + y * 9 + 1, 0, 0, 0);
                // Suits 0 and 1 switch the rank glyph to palette 1, as drawCard does.
                rankSprite.palette = (handRankSuits[handRankSuits[0] * y + x + 2] != 0 && handRankSuits[handRankSuits[0] * y + x + 2] != 1) ? 0 : 1;
                rankSprite.drawFrameTransformed(handRankRanks[handRankSuits[0] * y + x + 2], 57 + x * 14 + 3, 20 + y * 9 + 1, 0, 0, 0);
            }
        }
        // Closing line under the last row.
        graphics.drawLine(1, 20 + handRankSuits[1] * 9, 127, 20 + handRankSuits[1] * 9);
    }

    /**
     * Draws the statistics page: the player's name and win and loss counts, then the rows of
     * statLabelIds[statsPage], each with a label on the left and a value on the right.
     */
    static final void drawStatistics() {
        drawPageTitle(getString(0, 99));
        int y = 31;
        mainFont.palette = 0;
        String line = formatMessage(getString(0, 102), players[humanSeat].displayName + "", "", "", "", "");
        mainFont.drawString(line, 64, y, 1);
        y += 8;
        line = formatMessage(getString(0, 103), players[humanSeat].winCount + "", players[humanSeat].loseCount + "", "", "", "");
        mainFont.drawString(line, 64, y, 1);
        y += 8;
        // Rows marked -1 are skipped without taking space.
        for (int i = 0; i < 7; i++) {
            if (statLabelIds[statsPage][i] != -1) {
                // Row fills alternate between the two rowColors.
                drawPanel(5, y - 1, 118, 9, rowColors[i & 1], -1);
                mainFont.drawString(getString(0, statLabelIds[statsPage][i]), 10, y, 4);
                int v = 0;
                // Each row id selects its value; percentages use integer division and are written
                // with '%' in front. Example: 3 wins in 12 games give 3*100/12 = 25, shown as
                // "%25".
                switch (statLabelIds[statsPage][i]) {
                    case 104: line = currentProfile.totalGames + "";                                  break;
                    case 105: if (currentProfile.totalGames != 0) v = currentProfile.wins * 100 / currentProfile.totalGames; line = "%" + v; break;
                    case 106: if (currentProfile.handsPlayed != 0) v = currentProfile.handsWon * 100 / currentProfile.handsPlayed; line = "%" + v; break;
                    case 107: if (currentProfile.winCount != 0) v = players[humanSeat].winCount * 100 / (players[humanSeat].winCount + players[humanSeat].loseCount); line = "%" + v; break;
                    case 108: if (currentProfile.actionsTaken != 0) v = currentProfile.betsMade * 100 / currentProfile.actionsTaken; line = "%" + v; break;
                    case 109: if (currentProfile.actionsTaken != 0) v = currentProfile.reraisesMade * 100 / currentProfile.actionsTaken; line = "%" + v; break;
                    case 110: if (currentProfile.actionsTaken != 0) v = currentProfile.raisesMade * 100 / currentProfile.actionsTaken; line = "%" + v; break;
                    case 111: if (currentProfile.actionsTaken != 0) v = currentProfile.checksMade * 100 / currentProfile.actionsTaken; line = "%" + v; break;
                    case 112: if (currentProfile.actionsTaken != 0) v = currentProfile.callsMade * 100 / currentProfile.actionsTaken; line = "%" + v; break;
                    case 113: if (currentProfile.actionsTaken != 0) v = currentProfile.foldsMade * 100 / currentProfile.actionsTaken; line = "%" + v; break;
                    // Rows 114 to 117 divide showdownCounts[1] to [4], which updateTurn increments
                    // with the dealRound of each of the human's folds, by foldsMade.
                    case 114: if (currentProfile.foldsMade != 0) v = currentProfile.showdownCounts[1] * 100 / currentProfile.foldsMade; line = "%" + v; break;
                    case 115: if (currentProfile.foldsMade != 0) v = currentProfile.showdownCounts[2] * 100 / currentProfile.foldsMade; line = "%" + v; break;
                    case 116: if (currentProfile.foldsMade != 0) v = currentProfile.showdownCounts[3] * 100 / currentProfile.foldsMade; line = "%" + v; break;
                    case 117: if (currentProfile.foldsMade != 0) v = currentProfile.showdownCounts[4] * 100 / currentProfile.foldsMade; line = "%" + v; break;
                    default: break;
                }
                mainFont.drawString(line, 118, y, 8);
                y += 9;
            }
        }
    }


    // Fills a translucent panel in 32x10 pixel tiles and frames it
    static final void drawTranslucentPanel(int boxX, int boxY, int boxWidth, int boxHeight) {
        // The fill is always four 32-pixel columns, 128 wide, whatever boxWidth is. Each column
        // gets full 10-row tiles while 20 or more rows remain, then one tile for the rest: for
        // boxY 19 and boxHeight 90, tiles start at 19, 29, ..., 89 and the last at 99 is 10 rows.
        for (int i1 = 0; i1 < 4; i1++) {
            int tileY;
            for (tileY = boxY; tileY <= boxY + boxHeight - 20; tileY += 10) {
                directGraphics.drawPixels(pixelBuffer, true, 0, 32, boxX + 32 * i1, tileY, 32, 10, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            }

            // With boxHeight 90, as every caller passes, this last tile is exactly 10 rows, the
            // size of pixelBuffer.
            directGraphics.drawPixels(pixelBuffer, true, 0, 32, boxX + 32 * i1, tileY, 32, (boxY + boxHeight) - tileY, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
        }

        // The frame starts one pixel left of boxX and is boxWidth + 2 wide, so it sits just outside the fill
        // horizontally.
        drawPanel(boxX - 1, boxY, boxWidth + 2, boxHeight, -1, 0xffffff);
    }

    /**
     * One loading step per call, driven by state 15 with animFrame 0, 1 and 2; step 2 loads
     * nothing and only waits for the timer.
     */
    static final void loadScreen(int loadStep) {
        switch (loadStep) {
            case 0:
                // The menu background is dropped and collected before the table images are read,
                // which lowers peak memory.
                menuBackground = null;
                System.gc();
                loadResourceFile("/init");
                // Image.createImage reads the bytes here, before flushCache drops the chunk.
                backgroundImage = Image.createImage(getChunk(4), 0, chunks[4].length);
                avatarImage = Image.createImage(getChunk(5), 0, chunks[5].length);
                frameImage = Image.createImage(getChunk(6), 0, chunks[6].length);
                iconImage = Image.createImage(getChunk(7), 0, chunks[7].length);
                dealerButtonImage = Image.createImage(getChunk(8), 0, chunks[8].length);
                flushCache();
                break;

            case 1:
                // Sprites from /game chunks 0 to 6; seat 4's figure is chunk 6, while seats 0 to 3
                // are read from /chars by initLevel.
                loadResourceFile("/game");
                iconSprite = new TextRenderer();
                iconSprite.load(getChunk(0), 0, true);
                winnerAnim = new TextRenderer();
                winnerAnim.load(getChunk(1), 0, true);
                chipSprite = new TextRenderer();
                chipSprite.load(getChunk(2), 0, true);
                cardSprite = new TextRenderer();
                cardSprite.load(getChunk(3), 0, true);
                suitSprite = new TextRenderer();
                suitSprite.load(getChunk(4), 0, true);
                rankSprite = new TextRenderer();
                rankSprite.load(getChunk(5), 0, true);
                rankSprite.configure(1);
                seatFigures[4] = new TextRenderer();
                seatFigures[4].load(getChunk(6), 0, false);
                flushCache();
                break;

            default:
                break;
        }
    }

    public final void paint(Graphics canvasGraphics) {
        // A Graphics is only valid during paint, so it is stored afresh each call for the static
        // helpers and for TextRenderer.
        graphics = canvasGraphics;
        TextRenderer.graphics = canvasGraphics;
        directGraphics = DirectUtils.getDirectGraphics(canvasGraphics);
        switch (appState) {
            // State 1: the splash is held until 3000 ms after loading finished, then the sound
            // question, state 8, follows.
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 128);
                graphics.drawImage(splashImage, 64, 64, 3);
                if (System.currentTimeMillis() - screenTimerStart > 3000L) {
                    splashImage = null;
                    appState = 8;
                    soundEnabled = true;
                }
                break;

            // State 11: return to the main menu. It starts sound 1, selects the first entry,
            // empties the key queue and frees the game sprites and table images.
            case 11:
                playSound(1);
                mainMenu[mainMenu.length - 1] = 0;
                clearKeys();
                releaseImages(true);
                titleFont.palette = 2;
                // menuBackground is null after a game, because loadScreen(0) cleared it.
                if (menuBackground == null) {
                    loadResourceFile("/init");
                    menuBackground = Image.createImage(getChunk(3), 0, chunks[3].length);
                    flushCache();
                }
                appState = 2;
                // falls through to the main menu

            case 2:
                // State 2: main menu. pollMenuSelection returns the string id of a confirmed
                // entry, which the switch below tests, or -1.
                graphics.drawImage(menuBackground, 64, 64, 3);
                drawMenu(mainMenu, -1, 23);
                switch (pollMenuSelection(mainMenu)) {
                    case 176:
                        gameType = 1;
                        // A quick game needs 500 in the bank; otherwise state 101 offers a restart
                        // with 500.
                        if (currentProfile.money < 500) {
                            // Slots 2 and 5 of confirmMenu are set before every state that shows
                            // confirmMenu as a menu.
                            confirmMenu[2] = 125;
                            confirmMenu[5] = 0;
                            appState = 101;
                        } else {
                            appState = 15;
                            screenTimerStart = System.currentTimeMillis();
                            animFrame = 0;
                        }
                        break;
                    case 177:
                        // Levels run 0 to 6; at 7 the career is complete and state 54 offers to
                        // start it again.
                        if (currentProfile.level < 7) {
                            gameType = 2;
                            // careerTableSaved skips the money check for the next stake level.
                            if (careerTableSaved || currentProfile.money >= buyIns[currentProfile.level]) {
                                appState = 15;
                                screenTimerStart = System.currentTimeMillis();
                                animFrame = 0;
                            } else {
                                confirmMenu[2] = 125;
                                confirmMenu[5] = 0;
                                appState = 101;
                            }
                        } else {
                            confirmMenu[2] = 190;
                            confirmMenu[5] = 0;
                            appState = 54;
                        }
                        break;
                    case 178:
                        // The settings menu opens with its first entry selected.
                        appState = 50;
                        settingsMenu[settingsMenu.length - 1] = 0;
                        break;
                    case 179:
                        helpPage = 0;
                        appState = 55;
                        helpNeedsDraw = true;
                        helpReturnState = 2;
                        // Help text has its own string table, loaded here and released when help
                        // closes.
                        loadResourceFile("/2");
                        loadStringTable(2, 0);
                        flushCache();
                        helpNeedsDraw = true;
                        break;
                    case 180:
                        appState = 52;
                        creditsPage = 0;
                        loadResourceFile("/1");
                        loadStringTable(1, 0);
                        flushCache();
                        break;
                    case 181:
                        // Quit dialog with title 193 and the second button selected.
                        confirmMenu[2] = 193;
                        confirmMenu[5] = 1;
                        appState = 53;
                        break;
                    default:
                        break;
                }
                break;

            case 3:
                // State 3: the game. One queued key per frame becomes keyMask, then update runs
                // the logic and drawCurrentScreen draws.
                keyMask = popKey();
                update();
                drawCurrentScreen();
                break;

            // State 8: the sound on or off question, drawn fresh each frame.
            case 8: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 128);
                mainFont.palette = 0;
                mainFont.drawText(getString(0, 209), 64, 54, 17);
                // The chosen option uses palette 0 and the other palette 4; the arrows are drawn
                // around the chosen one.
                mainFont.palette = !soundEnabled ? 0 : 4;
                mainFont.drawString(getString(0, 206), 43, 94, 1);
                mainFont.palette = soundEnabled ? 0 : 4;
                mainFont.drawString(getString(0, 207), 86, 94, 1);
                int selectedX = 43;
                if (!soundEnabled) {
                    selectedX = 86;
                }
                mainFont.palette = 4;
                mainFont.drawString(">", selectedX - 10, 94, 1);
                mainFont.drawString("<", selectedX + 11, 94, 1);
                drawSoftKeyLabels(241, -1);
                int pressedKey;
                // 0x3050 toggles between the two choices and 0xc020 confirms. panelSlideStep = 1 starts
                // the title panel sliding in.
                if (((pressedKey = popKey()) & 0x3050) != 0) {
                    soundEnabled = !soundEnabled;
                }
                if ((pressedKey & 0xc020) != 0) {
                    // Confirming goes to the title screen with the credit panel sliding up from
                    // animFrame 0.
                    appState = 14;
                    playSound(1);
                    animFrame = 0;
                    panelSlideStep = 1;
                }
                break;
            }

            case 10: {
                if (splashImage == null) {
                    // First pass: load /init and show its splash image, then return so it is on
                    // screen before the slow loading below. The second pass starts once splashImage
                    // is set.
                    loadMusic();
                    loadResourceFile("/init");
                    splashImage = Image.createImage(getChunk(2), 0, chunks[2].length);
                    canvasGraphics.setClip(0, 0, 128, 128);
                    canvasGraphics.setColor(0);
                    canvasGraphics.fillRect(0, 0, 128, 128);
                    canvasGraphics.drawImage(splashImage, 64, 64, 3);
                    break;
                }
                // Second pass, with the splash on screen: fonts, menu background, the text table
                // and data tables from /0, portraits, and sounds.
                mainFont = new TextRenderer();
                loadingMainFont = true;
                mainFont.load(getChunk(0), 0, true);
                loadingMainFont = false;
                titleFont = new TextRenderer();
                titleFont.load(getChunk(1), 0, false);
                menuBackground = Image.createImage(getChunk(3), 0, chunks[3].length);
                // The /init chunks are dropped once the fonts and the image have been built from
                // them.
                flushCache();
                loadResourceFile("/0");
                // String table 0 keeps its chunk array after flushCache, so general text stays
                // available for the whole run.
                loadStringTable(0, 0);
                // The PlayerSeat tables come from chunks 1 to 17, each read as big-endian ints;
                // chunks 18 to 20 are the hand table bytes.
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
                handRankHighlights = getChunk(18);
                handRankSuits = getChunk(19);
                handRankRanks = getChunk(20);
                flushCache();
                loadResourceFile("/pip");
                // The last offset only marks the end of data, so there are chunkCount - 1
                // portraits.
                for (int k = 0; k < chunkCount - 1; k++) {
                    portraits[k] = new TextRenderer();
                    portraits[k].load(chunks[k], 0, false);
                }
                flushCache();
                loadSounds();
                screenTimerStart = System.currentTimeMillis();
                // A fresh profile named with string 222 is made first; loadSettings then
                // overwrites its fields if a record exists.
                currentProfile = new PlayerSeat(getString(0, 222), 0, false);
                loadSettings();
                // The splash stays up for 3000 ms after screenTimerStart, and then state 8 asks
                // about sound.
                appState = 1;
                break;
            }

            // State 12: set up a new game. initGame empties the seats, and currentScreen 1 makes
            // the next update call initLevel.
            case 12:
                initGame();
                resetUiState();
                pot = 0;
                totalPayout = 0;
                currentStage = 1;
                requestedStage = 1;
                currentScreen = 1;
                requestedScreen = 1;
                dealRound = 1;
                roundStage = 1;
                phase = 1;
                actionType = 0;
                actionMenu = 0;
                paused = false;
                blinkStatus = false;
                appState = 3;
                needsRedraw = true;
                break;

            // State 14: title screen. The credit panel appears only with sound on.
            case 14:
                graphics.drawImage(menuBackground, 64, 64, 3);
                mainFont.palette = 0;
                if (titleBlinkTick++ % 8 < 4) {
                    mainFont.drawString(getString(0, 133), 64, 109, 1);
                }
                if (soundEnabled) {
                    mainFont.palette = 0;
                    String songArtist = "AVERAGE WHITE BAND";
                    String songTitle = "PICK UP THE PIECES";
                    mainFont.measure(songArtist);
                    panelHeight = 2 + 2 * TextRenderer.textHeight;
                    panelWidth = TextRenderer.textWidth;
                    mainFont.measure(songTitle);
                    if (TextRenderer.textWidth > panelWidth) {
                        panelWidth = TextRenderer.textWidth;
                    }
                    panelWidth += 5;
                    // The panel's top is 128 - animFrame, so at animFrame 14 it sits at y 114.
                    drawRoundedPanel(1, 128 - animFrame, panelWidth, panelHeight, 17408, 0xffffff);
                    mainFont.drawString(songArtist, 37, 128 - animFrame + 1, 1);
                    mainFont.drawString(songTitle, 37, 128 - animFrame + 7, 1);
                    // panelSlideStep is used here as the slide step: 1 while rising, 0 while holding,
                    // -1 while falling. The panel rises to 14 pixels, holds there until 2000 ms
                    // pass after frame 13, then slides back. It stops at -1.
                    animFrame += panelSlideStep;
                    if (animFrame == 13) {
                        screenTimerStart = System.currentTimeMillis();
                    } else if (animFrame == 14) {
                        if (System.currentTimeMillis() - screenTimerStart > 2000L) {
                            panelSlideStep = -1;
                        } else {
                            panelSlideStep = 0;
                        }
                    } else if (animFrame < 0) {
                        panelSlideStep = 0;
                    }
                }
                // Any key, including one pressed during the slide, goes to the main menu.
                if (popKey() != 0) {
                    appState = 11;
                }
                break;

            // State 15: loading screen showing the bank. Each frame runs one loadScreen step;
            // after step 2 it waits until 2000 ms have passed since animFrame was 0.
            case 15:
                drawPanel(0, 0, 128, 128, 0, 0);
                titleFont.palette = 1;
                titleFont.drawText(getString(0, 208) + ":\n $" + currentProfile.money, 64, 64, 3);
                if (animFrame == 0) {
                    screenTimerStart = System.currentTimeMillis();
                }
                // The bar is drawn before the step runs, so it shows the steps already done.
                drawProgressBar(animFrame);
                loadScreen(animFrame);
                if (animFrame == 2 && System.currentTimeMillis() - screenTimerStart > 2000L) {
                    appState = 12;
                    stopSound();
                    System.gc();
                }
                if (animFrame < 2) {
                    animFrame++;
                }
                break;

            // State 16: notice after the profile reset; any key returns to the settings menu.
            case 16: {
                graphics.drawImage(menuBackground, 64, 64, 3);
                drawTranslucentPanel(0, 19, 128, 90);
                mainFont.drawText(getString(0, 199), 62, 64, 3);
                drawSoftKeyLabels(244, -1);
                if (popKey() != 0) {
                    appState = 50;
                }
                break;
            }

            // State 50: main settings menu; leaving with key 242 saves the settings.
            case 50:
                graphics.drawImage(menuBackground, 64, 64, 3);
                drawMenu(settingsMenu, -1, 38);
                switch (pollMenuSelection(settingsMenu)) {
                    case 39:
                        showHandMeter = !showHandMeter;
                        break;

                    case 182:
                        // Turning sound on starts the menu music at once.
                        soundEnabled = !soundEnabled;
                        if (!soundEnabled) {
                            stopSound();
                        } else {
                            playSound(1);
                        }
                        break;

                    // Reset profile opens dialog 58 with the second button selected.
                    case 183:
                        appState = 58;
                        confirmMenu[2] = 197;
                        confirmMenu[5] = 1;
                        break;

                    case 242:
                        appState = 2;
                        saveSettings();
                        break;

                    default:
                        break;
                }
                break;

            // State 52: credits from string table 1, ten strings per page.
            case 52: {
                graphics.drawImage(menuBackground, 64, 64, 3);
                drawTranslucentPanel(0, 19, 128, 90);
                titleFont.palette = 2;
                drawPageTitle(getString(1, 0));
                int lineY = 37;
                // Credits show ten strings per page, indexes up to 75, so page 7 is the last and
                // holds 70 to 75. String 0 is the title shown by drawPageTitle and is skipped.
                for (int i = 10 * creditsPage; i < 10 * (creditsPage + 1) && i < 76; i++) {
                    if (0 != i) {
                        String creditLine = getString(1, i);
                        mainFont.palette = 0;
                        // A leading '~' marks a highlighted line; the marker itself is not drawn.
                        if (creditLine.length() > 0 && creditLine.charAt(0) == '~') {
                            mainFont.palette = 4;
                            creditLine = creditLine.substring(1);
                        } else if (i == 8) {
                            // String 8 gets the MIDlet-Version application property appended.
                            creditLine = creditLine + CMIDlet.instance.getAppProperty("MIDlet-Version");
                        }
                        mainFont.drawString(creditLine, 64, lineY, 1);
                        // An empty string leaves a gap of 4 pixels instead of 8.
                        lineY += creditLine.length() != 0 ? 8 : 4;
                    }
                }

                if (creditsPage == 7) {
                    drawSoftKeyLabels(244, 242);
                } else {
                    drawSoftKeyLabels(243, 242);
                }
                int pressedKey;
                // Keys in 0xe060 page on, keys in 0x1010 page back, and the right soft key leaves.
                // Paging past either end also leaves, as the test below checks.
                if (((pressedKey = popKey()) & 0xe060) != 0) {
                    creditsPage++;
                } else if ((pressedKey & 0x1010) != 0) {
                    creditsPage--;
                } else if ((pressedKey & 0x10000) != 0) {
                    releaseTable(1);
                    appState = 2;
                }
                if ((pressedKey & 0xf070) != 0 && (creditsPage == 8 || creditsPage == -1)) {
                    releaseTable(1);
                    appState = 2;
                }
                break;
            }

            // State 53: quit dialog. Either answer ends the app; the second first asks the
            // platform to open the URL-MHMP application property.
            case 53:
                graphics.drawImage(menuBackground, 64, 64, 3);
                drawMenu(confirmMenu, 194, 20);
                switch (pollMenuSelection(confirmMenu)) {
                    case 206:
                        saveSettings();
                        appState = 6;
                        break;

                    case 207:
                    case 242:
                        try {
                            // Exceptions from the request are ignored so the exit still happens.
                            CMIDlet.instance.platformRequest(CMIDlet.instance.getAppProperty("URL-MHMP"));
                        } catch (Exception e) {
                        }
                        appState = 6;
                        break;

                    default:
                        break;
                }
                break;

            // State 54: the career is complete; the first button restarts it, the second returns
            // to the main menu.
            case 54:
                graphics.drawImage(menuBackground, 64, 64, 3);
                drawMenu(confirmMenu, 191, 28);
                switch (pollMenuSelection(confirmMenu)) {
                    case 206:
                        // Restarting drops the profile's level to 0 and marks the profile as restarted
                        // before loading a gameType 2 game.
                        currentProfile.level = 0;
                        currentProfile.firstVisit = true;
                        gameType = 2;
                        appState = 15;
                        screenTimerStart = System.currentTimeMillis();
                        animFrame = 0;
                        headsUpDuel = false;
                        saveSettings();
                        break;

                    case 207:
                    case 242:
                        appState = 11;
                        break;

                    default:
                        break;
                }
                break;

            case 55: {
                if (helpNeedsDraw) {
                    // helpReturnState is 2 when help is opened from the main menu, so the menu
                    // background is used. Any other value means help was opened in game, and the
                    // table is drawn behind it.
                    if (helpReturnState == 2) {
                        graphics.drawImage(menuBackground, 64, 64, 3);
                    } else {
                        drawBackground(true);
                    }
                    drawTranslucentPanel(0, 19, 128, 90);
                    drawPageTitle(getString(0, 179));
                }
                helpOnHeading = false;
                // Section headings: drawn as a title above the page that follows them
                if (helpPage == 0 || helpPage == 7 || helpPage == 15 || helpPage == 20 || helpPage == 23) {
                    helpOnHeading = true;
                    if (helpNeedsDraw) {
                        titleFont.palette = 0;
                        // The heading uses the title font at y 36, and the page after it is drawn
                        // below at y 51.
                        titleFont.drawString(getString(2, helpPage), 64, 36, 1);
                    }
                    helpPage++;
                }
                // The page is drawn only on frames where helpNeedsDraw is set. It is cleared after
                // drawing and set again when the page changes, so idle frames draw nothing new.
                if (helpNeedsDraw) {
                    mainFont.palette = 0;
                    mainFont.drawText(getString(2, helpPage), 64, 51, 17);
                }
                helpNeedsDraw = false;
                if (helpOnHeading) {
                    helpPage--;
                }
                if (helpPage == 26) {
                    // The last page gets a different left soft-key label.
                    drawSoftKeyLabels(244, 242);
                } else {
                    drawSoftKeyLabels(243, 242);
                }
                int pressedKeys;
                if (((pressedKeys = popKey()) & 0xe060) != 0) {
                    helpPage++;
                    if (helpOnHeading) {
                        helpPage++;
                    }
                    helpNeedsDraw = true;
                } else if ((pressedKeys & 0x1010) != 0) {
                    helpPage--;
                    // Going back onto a page that follows a heading lands on the heading instead,
                    // so the pair is shown together. For example, from 9 helpPage steps to 8 and
                    // then to heading 7, which shows page 8.
                    if (helpPage - 1 == 0 || helpPage - 1 == 7 || helpPage - 1 == 15 || helpPage - 1 == 20 || helpPage - 1 == 23) {
                        helpPage--;
                    }
                    helpNeedsDraw = true;
                } else if ((pressedKeys & 0x10000) != 0) {
                    appState = helpReturnState;
                    releaseTable(2);
                }
                // 0xf070 is the union of the forward mask 0xe060 and the back mask 0x1010. Paging
                // past 26 or below 0 returns to the state saved in helpReturnState.
                if ((pressedKeys & 0xf070) != 0 && (helpPage > 26 || helpPage < 0)) {
                    appState = helpReturnState;
                    releaseTable(2);
                }
                break;
            }

            case 56: {
                // State 56: the hand table; the right soft key returns to the pause menu.
                drawHandRankings();
                drawSoftKeyLabels(-1, 242);
                if ((popKey() & 0x10000) != 0) {
                    appState = 60;
                }
                break;
            }

            case 57: {
                // State 57: statistics over the table background; side keys switch between the two
                // pages.
                drawBackground(true);
                drawTranslucentPanel(0, 19, 128, 90);
                drawStatistics();
                drawSoftKeyLabels(-1, 242);
                int pressedKey;
                if (((pressedKey = popKey()) & 0x10000) != 0) {
                    // In currentScreen 5 this screen was opened from play, so closing it resumes the
                    // game instead of opening the in-game menu.
                    if (currentScreen == 5) {
                        appState = 3;
                        needsRedraw = true;
                    } else {
                        appState = 60;
                    }
                } else if ((pressedKey & 0x3050) != 0) {
                    // statsPage only ever alternates between 0 and 1.
                    statsPage = statsPage == 1 ? 0 : 1;
                }
                break;
            }

            case 58:
                // State 58: reset-profile dialog over the menu background.
                graphics.drawImage(menuBackground, 64, 64, 3);
                drawMenu(confirmMenu, 198, 28);
                switch (pollMenuSelection(confirmMenu)) {
                    case 206:
                        // Replaces the profile with a fresh one and clears headsUpDuel and careerTableSaved.
                        // State 16 then shows a notice before returning to the settings menu.
                        currentProfile = null;
                        currentProfile = new PlayerSeat(getString(0, 222), 0, false);
                        headsUpDuel = false;
                        careerTableSaved = false;
                        saveSettings();
                        appState = 16;
                        break;

                    case 207:
                    case 242:
                        appState = 50;
                        break;

                    default:
                        break;
                }
                break;

            case 59: {
                // State 59: leave-game dialog over the table; the prompt is 202 in a career and
                // 201 otherwise.
                drawBackground(true);
                int promptId = 0;
                if (gameType == 2) {
                    promptId = 202;
                } else {
                    promptId = 201;
                }
                drawMenu(confirmMenu, promptId, 28);
                switch (pollMenuSelection(confirmMenu)) {
                    case 206:
                        appState = 11;
                        // In a quick game (gameType 1), confirming refunds the chips to money before the
                        // profile is saved.
                        if (gameType == 1) {
                            currentProfile.money += currentProfile.chips;
                            saveSettings();
                        }
                        break;

                    case 207:
                    case 242:
                        appState = 60;
                        break;

                    default:
                        break;
                }
                break;
            }

            case 60:
                // State 60: pause menu over the table.
                drawBackground(true);
                drawMenu(pauseMenu, -1, 39);
                switch (pollMenuSelection(pauseMenu)) {
                    default:
                        break;

                    case 99:
                        appState = 57;
                        statsPage = 0;
                        break;

                    case 100:
                        appState = 56;
                        break;

                    case 101:
                        // Quit the application from the game through dialog 62.
                        confirmMenu[2] = 192;
                        confirmMenu[5] = 1;
                        appState = 62;
                        break;

                    case 96:
                        // Leave to the main menu through dialog 59.
                        appState = 59;
                        confirmMenu[2] = 200;
                        confirmMenu[5] = 1;
                        break;

                    case 95:
                    case 242:
                        // Resume: back to the table with a full redraw.
                        appState = 3;
                        needsRedraw = true;
                        break;

                    case 97:
                        pauseSettingsMenu[pauseSettingsMenu.length - 1] = 0;
                        appState = 61;
                        break;
                }
                break;

            case 61:
                // State 61: sound and hand-meter settings during a game; key 242 saves and returns
                // to the pause menu.
                drawBackground(true);
                drawMenu(pauseSettingsMenu, -1, 43);
                switch (pollMenuSelection(pauseSettingsMenu)) {
                    default:
                        break;

                    case 39:
                        showHandMeter = !showHandMeter;
                        break;

                    case 242:
                        appState = 60;
                        saveSettings();
                        break;

                    case 182:
                        // Turning sound on here starts no music; turning it off stops the player.
                        soundEnabled = !soundEnabled;
                        if (!soundEnabled) {
                            stopSound();
                        }
                        break;
                }
                break;

            case 62: {
                // State 62: quit-app dialog, reached from the pause menu or on timeout. A quick
                // game's chips are banked before the app ends.
                drawBackground(true);
                int promptId = 0;
                if (gameType == 2) {
                    promptId = 195;
                } else {
                    promptId = 196;
                }
                drawMenu(confirmMenu, promptId, 20);
                switch (pollMenuSelection(confirmMenu)) {
                    case 206:
                        appState = 6;
                        if (gameType == 1) {
                            currentProfile.money += currentProfile.chips;
                            saveSettings();
                        }
                        break;

                    case 207:
                    case 242:
                        try {
                            CMIDlet.instance.platformRequest(CMIDlet.instance.getAppProperty("URL-MHMP"));
                        } catch (Exception e) {
                        }
                        appState = 6;
                        break;

                    default:
                        break;
                }
                break;
            }

            case 101: {
                // State 101: the bank is below the stake; confirming starts a quick game with the
                // bank reset to 500.
                graphics.drawImage(menuBackground, 64, 64, 3);
                int promptId = 0;
                if (gameType == 1) {
                    promptId = 127;
                } else {
                    promptId = 126;
                }
                drawMenu(confirmMenu, promptId, 28);
                switch (pollMenuSelection(confirmMenu)) {
                    case 206:
                        appState = 15;
                        screenTimerStart = System.currentTimeMillis();
                        animFrame = 0;
                        gameType = 1;
                        // Confirming restores the starting 500 and starts a gameType 1 game.
                        currentProfile.money = 500;
                        break;

                    case 207:
                    case 242:
                        appState = 11;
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
     * References are dropped so the collector can reclaim them. includeBackground also drops the four table
     * images, while dealerButtonImage is kept.
     */
    static final void releaseImages(boolean includeBackground) {
        // Releases all sprites, the seats and the hand records, also drops the table images when
        // includeBackground is set, then asks for collection.
        for (int i = 0; i < 4; i++) {
            seatFigures[i] = null;
        }

        seatFigures[4] = null;
        iconSprite = null;
        winnerAnim = null;
        chipSprite = null;
        cardSprite = null;
        suitSprite = null;
        rankSprite = null;
        if (includeBackground) {
            backgroundImage = null;
            avatarImage = null;
            frameImage = null;
            iconImage = null;
        }
        if (players != null) {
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

    /**
     * Draws a centred title with '<' at the left edge and '>' at the right edge, all at y 20.
     */
    static final void drawPageTitle(String titleText) {
        titleFont.palette = 2;
        titleFont.measure("<");
        titleFont.drawString("<", 5, 20, 5);
        titleFont.drawString(titleText, 64, 20, 1);
        titleFont.drawString(">", 126, 20, 9);
    }

    // Resource layout: 16-bit chunk count, 32-bit little-endian offsets, then the chunk data
    private static final boolean loadResourceFile(String resourceName) {
        // The locale test runs on every load; an fr-CA device clears useAltLanguage.
        String locale = System.getProperty("microedition.locale");
        if (locale != null && locale.compareTo("fr-CA") == 0) {
            useAltLanguage = false;
        }
        if (useAltLanguage) {
            // Only the character after '/' is tested, so "/0" becomes "/4" while "/init" and
            // "/sounds" are left alone.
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
            // Any previous file's chunks are dropped first, so one file is held at a time.
            flushCache();
            InputStream resourceStream;
            // The count is two bytes, low byte first; each offset below is four bytes, low byte
            // first.
            chunkCount = (resourceStream = "".getClass().getResourceAsStream(resourceName)).read() & 0xff;
            chunkCount += (resourceStream.read() & 0xff) << 8;
            chunkOffsets = new int[chunkCount];
            for (int i = 0; i < chunkCount; i++) {
                chunkOffsets[i] = resourceStream.read() & 0xff;
                chunkOffsets[i] += (resourceStream.read() & 0xff) << 8;
                chunkOffsets[i] += (resourceStream.read() & 0xff) << 16;
                chunkOffsets[i] += (resourceStream.read() & 0xff) << 24;
            }

            chunks = new byte[chunkCount][];
            // The loop stops before the last entry, which only marks the end, so chunks[chunkCount
            // - 1] stays null.
            for (int l_3 = 0; l_3 < chunkCount - 1; l_3++) {
                int chunkLength;
                // A chunk whose next offset is not greater than its own is left null and no bytes
                // are read for it. Chunks are read in order from one stream, so they must be
                // stored back to back in offset order. readFully waits for every byte of the
                // chunk, however few a single read returns.
                if ((chunkLength = chunkOffsets[l_3 + 1] - chunkOffsets[l_3]) > 0) {
                    chunks[l_3] = new byte[chunkLength];
                    new DataInputStream(resourceStream).readFully(chunks[l_3]);
                }
            }

            resourceStream.close();
            // Returns false on any failure, a missing resource included; chunks read before the
            // failure stay loaded.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------- Resource chunks ----------

    private static final void flushCache() {
        // Drops the loaded file. With chunkCount 0, as before the first load, the loop does not
        // touch the null chunks array.
        chunkOffsets = null;
        for (int i = 0; i < chunkCount - 1; i++) {
            chunks[i] = null;
        }
        chunks = null;
        chunkCount = 0;
        System.gc();
    }

    private static final byte[] getChunk(int index) {
        // Returns the chunk array itself, so a caller that keeps it keeps the bytes alive after
        // flushCache.
        return chunks[index];
    }

    // ---------- Panels / UI helpers ----------

    public static final void drawPanel(int x, int y, int w, int h, int fillColor, int strokeColor) {
        // -1 skips the fill or the outline. drawRect covers one pixel more than w and h, so the
        // outline reaches one pixel past the fill at the right and bottom.
        if (fillColor != -1) {
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, w, h);
        }
        if (strokeColor != -1) {
            graphics.setColor(strokeColor);
            graphics.drawRect(x, y, w, h);
        }
    }


    public static final void drawRoundedPanel(int x, int y, int w, int h, int fillColor, int strokeColor) {
        if (fillColor != -1) {
            graphics.setColor(fillColor);
            // The outline is w - 1 wide so its right edge meets the fill's, while its height still
            // reaches one pixel below.
            graphics.fillRoundRect(x, y, w, h, 5, 5);
        }
        if (strokeColor != -1) {
            graphics.setColor(strokeColor);
            graphics.drawRoundRect(x, y, w - 1, h, 5, 5);
        }
    }

    // ---------- State transitions ----------

    static final void setScreen(int screenId) {
        requestedScreen = screenId;
        // Resetting stateTicks makes each handler's stateTicks == 1 step run on its first tick after the
        // switch.
        stateTicks = 0;
        needsRedraw = true;
    }

    static final void setStage(int stageId) {
        requestedStage = stageId;
        stateTicks = 0;
        needsRedraw = true;
    }

    static final void setTickDelay(int delayTicks) {
        // update then swallows delayTicks + 1 ticks before running a handler again.
        tickDelay = delayTicks;
        timer = 0;
    }

    // The last four keys pressed are compared against the cheat codes.
    static final boolean handleCheatKeys() {
        if (lastKey == -1) {
            for (int i = 0; i < 4; i++) cheatKeys[i] = -1;
            return false;
        }

        // Each call stores the key in the first empty slot. The slots are compared with the four
        // rows of cheatCodes only when the fourth slot is filled; with fewer keys the call returns
        // false and keeps the partial sequence.
        for (int i = 0; i < 4; i++) {
            if (cheatKeys[i] == -1) {
                cheatKeys[i] = lastKey;
                if (i != 3) break;

                boolean matched = false;
                for (int code = 0; code < 4; code++) {
                    if (cheatKeys[0] == cheatCodes[code][0] && cheatKeys[1] == cheatCodes[code][1] &&
                        cheatKeys[2] == cheatCodes[code][2] && cheatKeys[3] == cheatCodes[code][3]) {
                        switch (code) {
                            case 0:
                                for (int j = 0; j < 4; j++) {
                                    // With humanSeat at 4, as initLevel sets it, seats 0 to 3
                                    // end with zero chips and seat 4 gets their sum.
                                    players[humanSeat].chips += players[j].chips;
                                    players[j].chips = 0;
                                }
                                setStage(1);
                                matched = true;
                                break;
                            case 1:
                                // Folding all four computer seats goes straight to the result
                                // stage.
                                for (int j = 0; j < 4; j++) {
                                    players[j].folded = true;
                                }
                                setStage(5);
                                matched = true;
                                break;
                            case 2:
                                // Empties the human's stack; stage 1 then treats the seat as
                                // broke.
                                players[humanSeat].chips = 0;
                                setStage(1);
                                matched = true;
                                break;
                            case 3:
                                // This code toggles showOpponentCards but leaves matched false, so
                                // updatePlay goes on with the rest of its tick.
                                showOpponentCards = !showOpponentCards;
                                // Turning the view off forces a redraw that erases the shown
                                // cards.
                                if (!showOpponentCards) needsRedraw = true;
                                break;
                        }
                        break;
                    }
                }

                for (int k = 0; k < 4; k++) cheatKeys[k] = -1;
                return matched;
            }
        }

        return false;
    }

    public static final void resetUiState() {
        statsPage = 0;
        titleBlinkTick = 0;
        timer = 1;
        needsRedraw = true;
    }

    static final void initLevel() {
        // Must come before the seat loop, which reads headsUpDuel.
        if (gameType == 2 && currentProfile.firstVisit) {
            headsUpDuel = false;
        }

        opponentRaised = false;
        wentToShowdown = false;
        waitingAfterFold = false;
        needsRepaint = false;
        actingSeat = 0;
        distance = actingSeat;
        closingSeat = -1;

        for (int i = 0; i < 4; i++) {
            // Every computer seat starts with the 600 reveal threshold and no reveal.
            aiThreshold[i] = 600;
            aiReady[i] = false;
        }

        actionDone = false;
        hintShown = false;
        offerWatch = false;
        slideX = 0;
        cursorPos = 1;
        messageStamp = 0L;
        waitMessageIndex = 0;
        betStep = 0;
        holdStart = 0L;
        useCustomText = false;
        showThinking = false;
        bustRemarkSeat = -1;
        lastStamp = 0L;
        showOpponentCards = false;
        for (int i = 0; i < 4; i++) {
            cheatKeys[i] = -1;
        }

        // initGame leaves all five seats null, so every computer seat is created here on the first
        // call of a game.
        for (int seat = 0; seat < 4; seat++) {
            if (players[seat] == null) {
                int characterIndex = 0;

                if (gameType != 2) {
                    // Prefer a character that is unlocked and not yet assigned
                    if (seat == 0 || seat == 3) {
                        characterIndex = -1;
                        // Prefers the first unlocked character, in sideSeatCharacters order, whose
                        // assigned flag is clear, and sets that flag.
                        for (int i = 0; i < 3; i++) {
                            if (currentProfile.unlocked[sideSeatCharacters[i]] && !currentProfile.assigned[sideSeatCharacters[i]]) {
                                currentProfile.assigned[sideSeatCharacters[i]] = true;
                                characterIndex = sideSeatCharacters[i];
                                break;
                            }
                        }

                        if (characterIndex == -1) {
                            do {
                                // The loop ends only when it draws an unlocked character, and seat
                                // 3 must also differ from seat 0, so enough of the three must be
                                // unlocked.
                                characterIndex = sideSeatCharacters[Math.abs(random.nextInt()) % 3];
                            } while (!currentProfile.unlocked[characterIndex] || (seat != 0 && players[0].characterId == characterIndex));
                        }
                    } else {
                        characterIndex = -1;
                        for (int i = 0; i < 4; i++) {
                            if (currentProfile.unlocked[topSeatCharacters[i]] && !currentProfile.assigned[topSeatCharacters[i]]) {
                                currentProfile.assigned[topSeatCharacters[i]] = true;
                                characterIndex = topSeatCharacters[i];
                                break;
                            }
                        }

                        if (characterIndex == -1) {
                            do {
                                // The same draw for seats 1 and 2 over topSeatCharacters, with
                                // seat 2 avoiding seat 1's character.
                                characterIndex = topSeatCharacters[Math.abs(random.nextInt()) % 4];
                            } while (!currentProfile.unlocked[characterIndex] || (seat != 1 && players[1].characterId == characterIndex));
                        }
                    }
                } else {
                    // gameType 2 uses a fixed character for each level and seat.
                    characterIndex = careerSeatCharacters[currentProfile.level][seat];
                }

                if (headsUpDuel && gameType == 2) {
                    // With headsUpDuel in gameType 2, every new seat gets the same character,
                    // levelChampions[level].
                    characterIndex = levelChampions[currentProfile.level];
                }

                // Add new player character
                PlayerSeat newPlayer = new PlayerSeat("", characterRoles[characterIndex], true);
                // addPlayer takes the first null slot, which is this seat because seats are filled
                // in order.
                addPlayer(newPlayer);

                // Set up the computer seat: character, name, play style and chips
                players[seat].characterId = characterIndex;
                // Names come from strings 74 to 80 by character id.
                players[seat].displayName = getString(0, 74 + characterIndex);
                getString(0, 88 + characterIndex);
                // The play style, also the string id of the seat's remark when it goes broke, is one
                // of the first tacticCounts[characterIndex] entries in that character's tacticTable row.
                players[seat].remarkId = players[seat].playStyle = tacticTable[characterIndex][Math.abs(random.nextInt()) % tacticCounts[characterIndex]];
                players[seat].eliminated = false;
                // Career seats start with the level's stake, quick-game seats with 500.
                players[seat].chips = gameType == 2 ? buyIns[currentProfile.level] : 500;

                // Other seats sit out with no chips
                if (headsUpDuel && gameType == 2) {
                    // In a duel, levels 0 to 2 keep seat 0 and later levels keep seat 1; the
                    // others sit out with no chips.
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
        humanSeat = 4;
        if (players[humanSeat] == null) {
            // Seats 0 to 3 are filled, so the profile lands in slot 4, matching humanSeat.
            addPlayer(currentProfile);
        }

        players[humanSeat].eliminated = false;
        int buyIn;
        // In gameType 2 with careerTableSaved, the saved table is restored and the seat keeps its
        // own chips as the stake. Otherwise the table is saved and the stake is buyIns[level].
        if (gameType == 2) {
            if (careerTableSaved) {
                loadTableState();
                buyIn = players[humanSeat].chips;
            } else {
                saveTableState();
                buyIn = buyIns[currentProfile.level];
            }
        } else {
            buyIn = 500;
        }

        // The bankroll is charged the stake except when a gameType 2 table is restored.
        // gameType 1 is always charged.
        if (!careerTableSaved || gameType == 1) {
            players[humanSeat].money -= buyIn;
            // totalGames counts each start that charged the bank.
            ++players[humanSeat].totalGames;
        }

        // The stake becomes the seat's chips; for a restored table that is the saved amount read
        // above.
        players[humanSeat].chips = buyIn;
        players[humanSeat].roundStake = 0;
        players[humanSeat].roundsPlayed = 0;

        for (int i = 0; i < 3; i++) {
            // With a 500 stake the thresholds are 125, 250 and 500.
            winThresholds[i] = buyIn / chipDivisors[i];
        }

        resetMessage();
        messageFont = mainFont;

        for (int i = 0; i < 4; i++) {
            seatCharacters[i] = players[i].characterId;
        }

        // Drop the previous character sprites if they exist
        if (seatFigures != null) {
            for (int i = 0; i < 4; i++) {
                seatFigures[i] = null;
            }
        }

        // Load character data
        loadResourceFile("/chars");

        for (int i = 0; i < 4; i++) {
            seatFigures[i] = new TextRenderer();
            seatFigures[i].load(getChunk(players[i].characterId), 0, false);
        }

        // Release the loaded chunks
        flushCache();

        stateTicks = 0;
        needsRedraw = true;

        // Set up screen based on gameType
        if (gameType == 2) {
            // firstVisit is cleared here, so screen 3, with totalPayout and pot at zero, is shown
            // once per profile.
            if (currentProfile.firstVisit) {
                setScreen(3);
                totalPayout = 0;
                pot = 0;
                currentProfile.firstVisit = false;
            } else if (careerTableSaved) {
                setScreen(2);
            } else {
                setScreen(headsUpDuel ? 7 : 4);
            }
        } else {
            // Quick games go straight to the table.
            setScreen(2);
        }

        setStage(1);
        cursorPos = 1;
        titleBlinkTick = -1;
        roundOver = true;

        stopSound();
        // Sound 4 is the one stopSound leaves playing.
        playSound(4);
        System.gc();
    }

    static final void update() {
        // While requestedScreen is 1, the delay and the copy are skipped, so the dispatch below uses
        // whatever currentScreen already holds.
        if (requestedScreen != 1) {
            if (currentScreen == 2) {
                updateMessage();
            }

            // setTickDelay stores a delay in tickDelay and clears timer; ticks are swallowed until
            // timer passes it. With tickDelay 3 and timer 0, four ticks return here and the fifth
            // goes on. Since timer is not reset afterwards, every later tick proceeds until
            // setTickDelay is called again.
            if (timer <= tickDelay) {
                timer++;
                return;
            }

            stateTicks++;
            // State is copied into currentStage and currentScreen only here. A setScreen or setStage call
            // therefore takes effect on the next tick that gets past the delay, not immediately.
            currentStage = requestedStage;
            currentScreen = requestedScreen;
        }

        // Each screen's handler runs once per tick, reads keyMask and requests the next screen or
        // stage.
        switch (currentScreen) {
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
                updateLevelInfo();
                break;
            case 5:
                updateTableWon();
                break;
            case 6:
                updateOptions();
                break;
            case 7:
                updateContinue();
                break;
            case 8:
                updateCareerWon();
                break;
            case 9:
                updateEpilogue();
                break;
            case 10:
                updateUnlockNotice();
                break;
            case 11:
                updateResult();
        }
    }

    static final void updatePlay() {
        // a pending key may complete a cheat code
        if (keyPending) {
            // A matched cheat code ends this tick before the stage handler runs.
            keyPending = false;
            if (handleCheatKeys()) {
                return;
            }
        }

        // cycle the waiting message
        if (waitingAfterFold && System.currentTimeMillis() - messageStamp > 200L) {
            messagePalette = 0;
            setMessage(getString(0, 30 + waitMessageIndex), true, true);
            waitMessageIndex = waitMessageIndex == 3 ? 0 : waitMessageIndex + 1;
            messageStamp = System.currentTimeMillis();
        }

        // The wait view starts only in a betting stage and on a key pressed after the human
        // folded.
        boolean startWaiting = (players[humanSeat].folded && currentStage != 5 && currentStage != 1 && currentStage != 2 && currentStage != 8 && currentStage != 10
            && keyMask != 0);

        // the player has folded: start showing the waiting message
        if (startWaiting) {
            waitingAfterFold = true;
            messagePalette = 0;
            setMessage(getString(0, 30), true, true);
            // Stopping the deal animation makes the table cards draw in full.
            cardSprite.active = false;
            needsRepaint = true;
            messageStamp = System.currentTimeMillis();
        }
        System.currentTimeMillis();
        // dispatch to the stage handler
        switch (currentStage) {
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
                advanceAction(actingSeat);
                break;
            case 8:
                endRoundIfReady();
                break;
            case 10:
                clearHandResults();
                break;
            case 14:
                updateSlide();
                break;
            case 15:
                advanceTimer();
                break;
        }

        // The right soft key opens the pause menu after the stage handler has run.
        if ((keyMask & 65536) != 0) {
            pauseMenu[pauseMenu.length - 4 + 3] = 0;
            appState = 60;
        }
    }

    static final void updateWait() {
        // Screen 3: the key mapped to 0x8000 moves on to the level screen, 4.
        if ((keyMask & 32768) != 0) {
            setScreen(4);
        }
    }

    static final void updateLevelInfo() {
        if ((keyMask & 32768) != 0) {
            // Screen 4: every seat, the human's too, starts at the level's stake; the table is
            // saved so it can be resumed, and play begins on screen 2.
            for (int seat = 0; seat < 5; seat++) {
                players[seat].chips = buyIns[currentProfile.level];
                players[seat].folded = false;
                players[seat].eliminated = false;
            }

            headsUpDuel = false;
            // With careerTableSaved set, the next gameType 2 initLevel restores this saved table
            // instead of charging the bankroll.
            careerTableSaved = true;
            saveSettings();
            saveTableState();
            setScreen(2);
        }
    }

    static final void updateTableWon() {
        // Screen 5: the human has won the table.
        if (stateTicks == 1) {
            needsRedraw = true;
        }

        // Quick game: a key mapped to 0x8000 continues to an unlock offer or the main menu, and
        // the right soft key shows statistics.
        if (gameType == 1) {
            if ((keyMask & 32768) != 0) {
                // Offer the first character the bankroll can now unlock
                for (int character = 0; character < 7; character++) {
                    // Characters are checked in id order, so the lowest id the bank now qualifies
                    // for is offered.
                    if (currentProfile.money >= unlockThresholds[character] && !currentProfile.unlocked[character]) {
                        offeredCharacter = character;
                        setScreen(10);
                        break;
                    }
                }

                // State 11 applies only when no unlock was offered.
                if (requestedScreen != 10) {
                    appState = 11;
                }

                currentProfile.money += currentProfile.chips;
                saveSettings();
            } else if ((keyMask & 65536) != 0) {
                appState = 57;
                statsPage = 0;
            }
        } else {
            // Career: winning the full table starts the level's duel, and winning the duel moves
            // up a level.
            if ((keyMask & 0xc020) != 0) {
                if (headsUpDuel) {
                    currentProfile.level++;
                    // Reaching level 7 leads to screen 8 (updateCareerWon) instead of the next level.
                    if (currentProfile.level == 7) {
                        setScreen(8);
                    } else {
                        stopSound();
                        appState = 12;
                        titleBlinkTick = 0;
                        headsUpDuel = false;
                    }
                } else {
                    appState = 12;
                    headsUpDuel = true;
                }

                // careerTableSaved is true only for the saveSettings call and false afterwards.
                careerTableSaved = true;
                currentProfile.money += currentProfile.chips;
                saveSettings();
                careerTableSaved = false;
            } else if ((keyMask & 65536) != 0) {
                appState = 57;
                statsPage = 0;
            }
        }
    }

    static final void updateResult() {
        // Screen 11: out of money. A key restarts as a quick game with a fresh 500 bank; in a
        // career the saved table and the duel are dropped.
        if ((keyMask & 0xc020) != 0) {
            appState = 12;
            currentScreen = 1;
            animFrame = 0;
            if (gameType == 2) {
                careerTableSaved = false;
                headsUpDuel = false;
            }
            gameType = 1;
            players[humanSeat].money = 500;

            saveSettings();
        }
    }

    static final void updateOptions() {
        // Screen 6: busted while the bank still covers a stake; leftChoice picks between the two
        // buttons.
        if (stateTicks == 1) {
            players[humanSeat].roundStake = 0;
            needsRedraw = true;
        }

        if ((keyMask & 0xc020) != 0) {
            // The left button starts a new game of the same type; in a career the saved table is
            // dropped first, so initLevel charges the stake again.
            if (leftChoice) {
                if (gameType == 1) {
                    stopSound();
                    titleBlinkTick = 0;
                    appState = 12;
                    headsUpDuel = false;
                } else {
                    careerTableSaved = false;
                    headsUpDuel = false;
                    stopSound();
                    saveSettings();
                    currentScreen = 1;
                    appState = 12;
                }
            } else {
                if (gameType == 2) {
                    // A gameType 2 retry charges the level stake again and seats the player with
                    // it at the saved table, which the next career game resumes.
                    currentProfile.money -= buyIns[currentProfile.level];
                    currentProfile.chips = buyIns[currentProfile.level];
                    saveTableState();
                    saveSettings();
                }

                // The right button returns to the main menu.
                appState = 11;
            }
        } else if ((keyMask & 12368) != 0) {
            // Side keys flip the choice.
            leftChoice = !leftChoice;
        }
    }

    static final void updateContinue() {
        // Screen 7: a key starts the duel, saving the table and setting careerTableSaved so
        // initLevel restores the chips instead of charging.
        if ((keyMask & 0xc020) != 0) {
            players[humanSeat].roundStake = 0;
            stopSound();
            appState = 12;
            titleBlinkTick = 0;
            headsUpDuel = true;
            careerTableSaved = true;
            saveSettings();
            saveTableState();
        }
    }

    static final void updateCareerWon() {
        if (stateTicks == 1) {
            needsRedraw = true;
        }

        // Screen 8: the last level is won. The game sprites are freed and the epilogue strings
        // loaded before screen 9.
        if ((keyMask & 0xc020) != 0) {
            careerTableSaved = false;
            saveSettings();
            epiloguePage = 0;
            releaseImages(false);
            setScreen(9);
            System.gc();
            loadResourceFile("/3");
            loadStringTable(3, 0);
            flushCache();
        }
    }

    static final void updateEpilogue() {
        if (stateTicks == 1) {
            // setScreen(9) resets stateTicks, so each new epiloguePage reads its levelChampions entry on
            // its first tick.
            epilogueCharacter = levelChampions[epiloguePage];
        }

        // Each select shows the next page.
        if ((keyMask & 0xc020) != 0) {
            epiloguePage++;
            // Seven entries are shown, and the seventh select frees string table 3.
            if (epiloguePage < 7) {
                setScreen(9);
            } else {
                releaseTable(3);
                appState = 11;
            }
        }
    }

    static final void updateUnlockNotice() {
        if (stateTicks == 1) {
            needsRedraw = true;
        }

        // Both keys unlock offeredCharacter. The return keeps the second branch from also running.
        if ((keyMask & 65536) != 0) {
            currentProfile.unlocked[offeredCharacter] = true;
            appState = 11;
            return;
        }

        // The key mapped to 0x8000 unlocks and starts a new game at once.
        if ((keyMask & 32768) != 0) {
            stopSound();
            currentProfile.unlocked[offeredCharacter] = true;
            appState = 12;
        }
    }

    static final void runPhase() {
        switch (dealRound) {
            // Round 1 posts the blinds and deals two cards to each seat.
            case 1:
                postBetsAndBlinds();
                dealHoleCards();
                break;
            case 2:
                // This dealCard marks one card as used and discards it before the table cards are
                // dealt.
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
        // foldConfirmYes is true and otherwise sets actionType 3.
        if (confirmingFold) {
            // Keys in 0x3050 flip the choice; select keys in 0xc020 confirm it.
            if ((keyMask & 12368) != 0) {
                foldConfirmYes = !foldConfirmYes;
            } else if ((keyMask & 0xc020) != 0) {
                if (foldConfirmYes) {
                    actionType = 1;
                    players[actingSeat].folded = true;
                    actionDone = false;
                } else {
                    actionType = 3;
                }

                confirmingFold = false;
            }
        } else if ((keyMask & 4) == 0 && (keyMask & 1024) == 0) {
            // Masks 4 and 1024 move the cursor up in the last branch; the other keys are tested
            // here.
            if ((keyMask & 256) != 0 || (keyMask & 2048) != 0) {
                // Move cursor down in action menu
                if (cursorPos == 2) {
                    // Wrapping goes to the same top position as moving up, 1 when actionMenu is 4
                    // or 16 and 0 otherwise. Keep both rules in step.
                    cursorPos = actionMenu == 4 || actionMenu == 16 ? 1 : 0;
                } else {
                    cursorPos++;
                }
            } else if ((keyMask & 32) != 0 || (keyMask & 16384) != 0) {
                // Select current action
                if (cursorPos == 0) {
                    // Row 0: bet in menu 1, raise in menus 2 and 3.
                    if (actionMenu == 1) {
                        actionType = 2;
                    } else if (actionMenu == 3 || actionMenu == 2) {
                        actionType = 5;
                    }

                    actionDone = false;
                } else if (cursorPos == 1) {
                    // Row 1: call in menus 3 and 4, check otherwise.
                    if (actionMenu == 3 || actionMenu == 4) {
                        actionType = 4;
                        // Bets only the difference up to betToMatch. With betToMatch 40 and
                        // roundStake 10, 30 is placed, and what collectBet returns goes to the pot.
                        players[actingSeat].placeBet(betToMatch - players[actingSeat].roundStake);
                        pot += players[actingSeat].collectBet();
                    } else {
                        actionType = 3;
                    }

                    actionDone = false;
                    // forceEnd ends any waiting ticker on the next update.
                    forceEnd = true;
                    cursorPos = 1;
                } else if (cursorPos == 2) {
                    // For actionMenu 1 or 2 without actionDone, folding asks for confirmation
                    // first. Otherwise it folds at once.
                    if (actionMenu != 1 && actionMenu != 2 || actionDone) {
                        // Fold
                        actionType = 1;
                        players[actingSeat].folded = true;
                        actionDone = false;
                        forceEnd = true;
                    } else {
                        // Ask for confirmation before folding
                        confirmingFold = true;
                        foldConfirmYes = false;
                    }

                    cursorPos = 1;
                }
            }
        } else {
            // Move cursor up in action menu
            int topPos = actionMenu == 4 || actionMenu == 16 ? 1 : 0;
            if (cursorPos == topPos) {
                cursorPos = 2;
            } else {
                cursorPos--;
            }
        }
    }

	static final void handleInput() {
		PlayerSeat seat;
		// Taken before any key is handled, so commitBet and its messages see the total from before
		// this press.
		int amount = ((seat = players[actingSeat]).bet + seat.roundStake);
		// actionMenu 12 is typed entry. Digits are appended in decimal, and the other keys move a
		// three-way cursor (0 all-in, 1 confirm, 2 cancel) that wraps at both ends.
		if (actionMenu == 12) {
			// typed bet entry: digit keys append to the amount
			if (seat.digitCount <= 4) {
				// Each digit key appends its digit: typedValue 12 and key 3 give 123, which
				// becomes the bet at once.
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
					// Key 0 appends a zero.
					seat.typedValue = (seat.typedValue * 10);
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 16384) != 0 || (keyMask & 262144) != 0) {
					// In typed entry the select and star keys act on the cursor: 0 sets the bet to
					// all chips, 1 commits, 2 cancels.
					if (cursorPos == 0) {
						seat.bet = seat.chips;
						cursorPos = 1;
					} else if (cursorPos == 1) {
						commitBet(seat, amount);
						seat.digitCount = 0;
						seat.typedValue = 0;
					} else if (cursorPos == 2) {
						// cancel the bet entry
						seat.digitCount = 0;
						seat.typedValue = 0;
						seat.bet = 0;
						phase = 1;
						messagePalette = 0;
						setMessage(" ", false, true);
						needsRedraw = true;
						menuSetupPending = true;
						cursorPos = 1;
						actionMenu = 0;
						phase = 1;
						actionType = 0;
					}
				} else if ((keyMask & 32768) != 0) {
					// The key mapped to 0x8000 deletes the last digit, and with none left it
					// cancels back to the action menu.
					if (seat.digitCount > 0) {
						seat.digitCount--;
						seat.typedValue = (seat.typedValue / 10);
						seat.bet = seat.typedValue;
					} else {
						seat.bet = 0;
						phase = 1;
						messagePalette = 0;
						setMessage(" ", false, true);
						needsRedraw = true;
						menuSetupPending = true;
						cursorPos = 1;
						actionMenu = 0;
						phase = 1;
						actionType = 0;
					}
				} else if ((keyMask & 1024) != 0) {
					// Up and down move the three-way cursor, wrapping at both ends.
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
			// A fifth digit is taken off again, so at most four are kept: typing 1, 2, 3, 4, 5
			// leaves 1234.
			if (seat.digitCount > 4) {
				seat.digitCount--;
				seat.typedValue = (seat.typedValue / 10);
				seat.bet = seat.typedValue;
			}
		} else {
			// The hold timer starts on the first call and is only reset elsewhere. After 500 ms
			// the step jumps from its current size to bigBlind.
			if (holdStart == 0) {
				holdStart = System.currentTimeMillis();
			}
			// after holding for a while the step grows to the full bet size
			if (System.currentTimeMillis() - holdStart > 500L) {
				betStep = bigBlind;
			}
			// Up and down move over raise (0), confirm (1) and lower (2), wrapping at both ends.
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
					int raisedBet = seat.bet + betStep;
					// A step that would pass the seat's chips is ignored.
					if (raisedBet <= seat.chips) {
						seat.bet = raisedBet;
					}
				} else if (cursorPos == 2) {
					int loweredBet = seat.bet;
					loweredBet -= betStep;
					if (actionType == 2) {
						// A raise may not go below the minimum: bigBlind for roundStage 1 and 2, and
						// twice bigBlind for roundStage 3 and 4. With bigBlind 10 in roundStage 3, 20 is the
						// floor.
						if ((roundStage == 1 || roundStage == 2) && loweredBet >= bigBlind || (roundStage == 4 || roundStage == 3) && loweredBet >= bigBlind << 1) {
							seat.bet = loweredBet;
						} else {
							String message = null;
							if (roundStage == 1 || roundStage == 2) {
								message = formatMessage(getString(0, 142), (new StringBuffer().append("").append(bigBlind)).toString(), "", "", "", "");
							} else {
								message = formatMessage(getString(0, 143), (new StringBuffer().append("").append(bigBlind << 1)).toString(), "", "", "", "");
							}
							messagePalette = 5;
							setMessage(message, false, false);
						}
					} else {
						// For a call, the bet plus what is already committed must still reach
						// betToMatch + minRaise.
						loweredBet += seat.roundStake;
						if (loweredBet < betToMatch + minRaise) {
							messagePalette = 5;
							setMessage(getString(0, 140),
									false, false);
						} else {
							seat.bet = loweredBet - seat.roundStake;
						}
					}
				} else if (cursorPos == 1) {
					// Confirm commits the stepped amount through the same checks as typed entry.
					commitBet(seat, amount);
					cursorPos = 1;
				}
			} else if (((keyMask & 262144) != 0)) {
				// This key switches to typed entry (actionMenu 12) with the digits cleared, and the key
				// mask is zeroed at the same time.
				clearKeys();
				keyMask = 0;
				seat.digitCount = 0;
				seat.typedValue = 0;
				actionMenu = 12;
				messagePalette = 0;
				setMessage(getString(0, 139), true,
						false);
			} else if ((keyMask & 524288) != 0) {
				// Pound sets the bet to all chips and moves to confirm.
				seat.bet = seat.chips;
				cursorPos = 1;
			} else if ((keyMask & 32768) != 0) {
				// The key mapped to 0x8000 cancels back to the action menu with the bet cleared.
				seat.digitCount = 0;
				seat.typedValue = 0;
				seat.bet = 0;
				phase = 1;
				messagePalette = 0;
				setMessage(" ", false, true);
				needsRedraw = true;
				menuSetupPending = true;
				cursorPos = 1;
				actionMenu = 0;
				phase = 1;
				actionType = 0;
			}
		}
	}

	/**
	 * Commits the seat's bet if it is a legal call, a raise at or above the minimum, or an all-in,
	 * and never more than the seat's chips. Otherwise it shows why it was refused. previousTotal is the bet
	 * plus commitment from before the key press.
	 */
	static final void commitBet(PlayerSeat seat, int previousTotal) {
		// Accepted when a raise brings the commitment to betToMatch + minRaise, a bet reaches
		// bigBlind (rounds 1 and 2) or twice that (3 and 4), or a short seat goes all-in; the bet
		// may never pass the chips. Example: betToMatch 40, minRaise 20, roundStake 10 and bet 50
		// give 60, which is accepted.
		if ((actionType == 5 && seat.bet + seat.roundStake >= betToMatch + minRaise
				|| actionType == 2 && ((roundStage == 1 || roundStage == 2) && seat.bet >= bigBlind || (roundStage == 4 || roundStage == 3) && seat.bet >= bigBlind << 1)
				|| actionType == 5 && seat.chips + seat.roundStake < betToMatch + minRaise && seat.chips == seat.bet
				|| actionType == 2 && seat.chips == seat.bet)
				&& seat.bet <= seat.chips) {
			// Saved first because betToMatch is overwritten by this seat's commitment below.
			int previousBetToMatch = betToMatch;
			pot += seat.collectBet();
			betToMatch = seat.roundStake;
			if (actionType == 5 || actionType == 2) {
				// The raise size becomes the new increment. For example, if the previous level was
				// 20 and this seat now has 50 committed, minRaise is 30.
				minRaise = betToMatch - previousBetToMatch;
			}
			// The raiser becomes closingSeat, so betting must come round to it again.
			if (closingSeat == -1 || actionType == 2 || actionType == 5) {
				closingSeat = actingSeat;
			}
			players[actingSeat].actionsTaken++;
			// The turn moves on and stage 4 starts for the next seat.
			advanceSeat(actingSeat);
			setStage(4);
			// These tallies are kept on players[humanSeat], which is not necessarily
			// actingSeat.
			if (actionType == 2) {
				players[humanSeat].betsMade++;
			} else if (opponentRaised) {
				players[humanSeat].reraisesMade++;
			} else {
				players[humanSeat].raisesMade++;
			}
			previousAction = actionType;
			actionType = 0;
			phase = 1;
			// actionMenu 7 matches no menu, so nothing is drawn until the next setup.
			actionMenu = 7;
			menuSetupPending = true;
			needsRedraw = true;
			seat.digitCount = 0;
			seat.typedValue = 0;
			forceEnd = true;
		} else {
			messagePalette = 5;
			if (actionType == 2) {
				String message = null;
				// For a bet, a total at or below the minimum names the minimum; otherwise string
				// 141 is shown.
				if (previousTotal <= (roundStage != 1 && roundStage != 2 ? bigBlind << 1 : bigBlind)) {
					if (roundStage != 1 && roundStage != 2) {
						message = formatMessage(getString(0, 143), (new StringBuffer().append("").append(bigBlind << 1).toString()), "", "", "", "");
					} else {
						message = formatMessage(getString(0, 142), (new StringBuffer().append("").append(bigBlind)).toString(), "", "", "", "");
					}
					setMessage(message, false, false);
				} else {
					setMessage(getString(0, 141), false, false);
				}
				seat.digitCount = 0;
				seat.typedValue = 0;
			} else {
				String message = null;
				// For a raise, the minimum is named only while minRaise still equals bigBlind; a
				// total above the chips shows 141 and anything else 140.
				if (previousTotal <= betToMatch + minRaise && minRaise == bigBlind) {
					if (roundStage != 1 && roundStage != 2) {
						message = formatMessage(getString(0, 143), (new StringBuffer().append("").append(bigBlind << 1).toString()), "", "", "", "");
					} else {
						message = formatMessage(getString(0, 142), (new StringBuffer().append("").append(bigBlind)).toString(), "", "", "", "");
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
			// The refusal makes the typed amount blink and, in phase 2, resets it to the minimum
			// after 200 ms.
			refusalPending = true;
			blinkPalette = 0;
			refusalTime = System.currentTimeMillis();
		}
	}

	static final void drawProgressBar(int progress) {
		titleFont.palette = 2;
		titleFont.drawString(getString(0, 210),
				64, 99, 1);
		drawRoundedPanel(18, 113, 92, 6, 0, 0xffffff);
		graphics.setColor(0xc80000);
		// Fill width is 90 * progress / 2: 0, 45 and 90 pixels for steps 0 to 2.
		graphics.fillRect(19, 114, 90 * progress / 2, 5);
	}

	static final void drawCurrentScreen() {
		// Nothing is drawn until timer has passed tickDelay. Screen 1 only asks for a full redraw.
		if (timer > tickDelay) {
			switch (currentScreen) {
			case 1:
				needsRedraw = true;
				break;
			case 2:
				drawTableScreen();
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
				drawEpilogue();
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

	static final void drawTableScreen() {
		// Stays -1 unless a stage or the status bar sets it, and is passed as-is to drawPotHud.
		int shownPot = -1;
		// After an animation frame, only the strip of the table-card row it used is restored from
		// the background, unless a full redraw is due.
		if (animating && !needsRedraw && !needsRepaint) {
			graphics.setClip(redrawStripX, 27, redrawStripWidth, 22);
			drawBackground(true);
			graphics.setClip(0, 0, 128, 128);
			animating = false;
		}
		if (needsRedraw || needsRepaint) {
			// Full redraw: background, table cards, dealer button, hole cards, seats, chip stacks,
			// bets, labels and the hand meter.
			drawBackground(true);
			drawTableCards();
			int seatOffset = 0;
			// Finds the seat after humanSeat, wrapping 4 to 0 across five seats. The distance
			// to dealerSeat picks the dealer button position. For example, humanSeat 4 and
			// dealerSeat 2 give nextSeat 0 and offset 2.
			int nextSeat = humanSeat;
			if (humanSeat == 4) {
				nextSeat = 0;
			} else {
				nextSeat = humanSeat + 1;
			}
			if (nextSeat > dealerSeat) {
				seatOffset = nextSeat - dealerSeat;
			} else {
				seatOffset = dealerSeat - nextSeat;
			}
			graphics.drawImage(dealerButtonImage, dealerButtonX[seatOffset], dealerButtonY[seatOffset], 0);
			drawPlayerCards();
			drawSeats();
			drawChipStacks();
			drawBets();
			// During the result stages the labels show chips from before the payout.
			if (currentStage == 10 || currentStage == 5) {
				drawChipCounts(chipsBeforePayout, true);
			} else {
				drawChipCounts(null, true);
			}
			// The pot shown is what is still in the pot plus what was paid out.
			shownPot = pot + totalPayout;
			drawHandMeter();
			needsRepaint = false;
			needsRedraw = false;
			hudDirty = true;
			animating = false;
		}
		switch (currentStage) {
		case 1:
			if (offerWatch) {
				drawActionMenu(6);
			}
			break;
		case 3:
			// On the first tick of stage 3 the draw code itself zeroes every seat's bet and
			// roundStake.
			if (stateTicks == 1) {
				for (int i = 0; i < 5; i++) {
					players[i].bet = 0;
					players[i].roundStake = 0;
				}
			}
			if (!waitingAfterFold) {
				int outSeats = 0;
				for (int seatIndex = 0; seatIndex < 5; seatIndex++) {
					if (players[seatIndex].chips == 0 || players[seatIndex].folded || players[seatIndex].eliminated) {
						outSeats++;
					}
				}

				// With at most one seat able to act, the remaining hands are shown.
				if (outSeats >= 4) {
					drawOpponentCards();
				}
				if (slideX >= 64) {
					// The deal animation moves only once the round title has slid to the middle.
					if (cardSprite != null && cardSprite.active) {
						cardSprite.setPosition(0, 0);
						cardSprite.advance();
						// Sets the strip that the next partial redraw clears, which depends on
						// dealRound.
						if (dealRound == 2) {
							redrawStripX = 45;
							redrawStripWidth = 45;
						} else if (dealRound == 3) {
							redrawStripX = 90;
							redrawStripWidth = 15;
						} else if (dealRound == 4) {
							redrawStripX = 105;
							redrawStripWidth = 15;
						}
						animating = true;
					}
					if (cardSprite != null && !cardSprite.active) {
						drawTableCards();
					}
				}
				if (outSeats < 4 && dealRound != 1 && requestedStage != 4) {
					// roundTitles holds string ids indexed by dealRound - 1, so dealRound must
					// stay within 2..length here. The text scrolls with slideX until it has moved
					// textWidth + 128 px.
					titleFont.measure(getString(0, roundTitles[dealRound - 1]));
					if (slideX <= TextRenderer.textWidth + 128) {
						titleFont.palette = 0;
						titleFont.drawString(getString(0, roundTitles[dealRound - 1]), 64, 60, 1);
					}
				}
			}
			break;
		case 15:
			if (requestedStage == 15) {
				mainFont.palette = 0;
				mainFont.measure(getString(0, players[bustRemarkSeat].remarkId));
				int index = 0;

				// seat position of the bustRemarkSeat relative to the local player
				if (bustRemarkSeat == 0) {
					index = 4 - humanSeat;
				} else {
					int nextSeat = (humanSeat == 4 ? 0 : humanSeat + 1);
					if (nextSeat > bustRemarkSeat) {
						index = nextSeat - bustRemarkSeat;
					} else {
						index = bustRemarkSeat - nextSeat;
					}
				}
				int boxWidth = TextRenderer.textWidth + 5;
				int boxHeight = TextRenderer.textHeight + 6;
				int boxX = bubbleX[index] - boxWidth;
				if (boxX < 0) {
					boxX = 0;
				}
				// Bubble for the bust remark: a rounded box ending at bubbleX with a pointer glyph
				// beneath it.
				drawRoundedPanel(boxX, bubbleY[index] - boxHeight, boxWidth, boxHeight, 15012884, 9309710);
				int pointerX = 0;
				if (index == 1 || index == 0) {
					pointerX = bubbleX[index] - 20;
				} else {
					pointerX = bubbleX[index] - 10;
				}
				drawGlyph(pointerX, bubbleY[index] - 1, index == 0 || index == 1 ? 1 : 0, 15012884, 9309710);
				mainFont.drawString(getString(0, players[bustRemarkSeat].remarkId), boxX + 3, bubbleY[index] - boxHeight + 3, 4);

			}
			break;
		case 5:
			drawResultHud();
			break;
		case 8:
			if (requestedStage == 8) {
				// Stage 8: seats that agreed show both cards; the others show string 34.
				for (int seatIndex = 0; seatIndex < 4; seatIndex++) {
					if (!players[seatIndex].eliminated) {
						if (aiReady[seatIndex]) {
							cardSprite.drawFrame(0, cardX[seatIndex], cardY[seatIndex], 0);
							drawCard(players[seatIndex].holeSuits[0], suitX[seatIndex], suitY[seatIndex], players[seatIndex].holeRanks[0],
									rankX[seatIndex], rankY[seatIndex]);
							cardSprite.drawFrame(0, cardX[seatIndex] + 15, cardY[seatIndex], 0);
							drawCard(players[seatIndex].holeSuits[1], suitX[seatIndex] + 15, suitY[seatIndex],
									players[seatIndex].holeRanks[1], rankX[seatIndex] + 15,
									rankY[seatIndex]);
						} else {
							mainFont.palette = 3;
							mainFont.drawString(getString(0, 34), hiddenLabelX[seatIndex],
									hiddenLabelY[seatIndex], 4);
						}
					}
				}
			}
			break;
		case 10:
			shownPot = totalPayout;
			break;
		case 4:
			if (!waitingAfterFold && !players[actingSeat].isComputer) {
				// Stage 4 on the human's turn: the fold confirmation, or the current action menu.
				if (confirmingFold) {
					drawBackground(true);
					drawTranslucentPanel(0, 19, 128, 90);
					mainFont.palette = 0;
					mainFont.drawText(getString(0, 46),
							64, 33, 1);
					drawChoiceButtons(foldConfirmYes);
					drawSoftKeyLabels(241, -1);
				} else if (actionMenu != 0) {
					drawActionMenu(actionMenu);
				}
			}
			break;
		case 6:
			if (!waitingAfterFold) {
				// Thinking bubble while a computer seat decides: colour from selectedUnit, text
				// from riskLevel.
				if (showThinking) {
					mainFont.measure(getString(0, 37));
					int boxWidth = TextRenderer.textWidth + 5;
					int boxHeight = TextRenderer.textHeight + 6;
					int boxX = bubbleX[distance] - boxWidth;
					if (boxX < 0) {
						boxX = 0;
					}
					drawRoundedPanel(boxX, bubbleY[distance] - boxHeight, boxWidth, boxHeight, boxColors[selectedUnit], boxBorders[selectedUnit]);
					int pointerX = bubbleX[distance] - 10;
					if (distance == 1 || distance == 0) {
						pointerX = bubbleX[distance] - 20;
					}
					drawGlyph(pointerX, bubbleY[distance] - 1, distance == 0 || distance == 1 ? 1 : 0, boxColors[selectedUnit], boxBorders[selectedUnit]);
					int level = riskLevel;
					if (level >= 3) {
						level = 2;
					}
					mainFont.drawString(getString(0, 35 + level), boxX + 3, bubbleY[distance] - boxHeight + 3, 4);
				}
				// Chip stacks are drawn again while stage 6 is still the one requested.
				if (!showThinking && requestedStage == 6) {
					drawChipStacks();
				}
				if (!showThinking) {
					int color = 0;
					int borderColor = 0;
					String actionText = null;
					String amountText = "";
					mainFont.palette = 0;
					if (useCustomText) {
						actionText = new String(customText);
						if (actionType == 2) {
							amountText = (new StringBuffer()).append("$").append(players[actingSeat].bet).toString();
							color = boxColors[0];
							borderColor = boxBorders[0];
						} else if (actionType == 5) {
							amountText = (new StringBuffer()).append("$").append(players[actingSeat].bet).toString();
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
						// Standard words 228 to 232 serve bet, raise, fold, call and check, all in
						// one colour pair.
						actionText = getString(0, 228);
						color = 2034791;
						borderColor = 5854945;
						amountText = (new StringBuffer()).append("$").append(players[actingSeat].bet).toString();
					} else if (actionType == 5) {
						actionText = getString(0, 229);
						color = 2034791;
						borderColor = 5854945;
						amountText = (new StringBuffer()).append("$").append(players[actingSeat].bet).toString();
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
						// With no action chosen yet no bubble is drawn.
						break;
					}
					mainFont.measure(actionText);
					int boxWidth = TextRenderer.textWidth;
					mainFont.measure(amountText);
					if (TextRenderer.textWidth > boxWidth) {
						boxWidth = TextRenderer.textWidth;
					}
					boxWidth = boxWidth + 5;
					mainFont.measure(actionText);
					int boxHeight = TextRenderer.textHeight;
					// The height gets a second text line only when an amount is shown. Fold-type
					// actions leave amountText empty.
					if (amountText.compareTo("") != 0) {
						mainFont.measure(amountText);
						boxHeight += TextRenderer.textHeight;
					}
					boxHeight = boxHeight + 6;
					int x = bubbleX[distance];
					int y = bubbleY[distance];
					int boxX = x - boxWidth;
					if (boxX < 0) {
						boxX = 0;
					}
					drawRoundedPanel(boxX, y - boxHeight, boxWidth, boxHeight, color, borderColor);
					int pointerX = x - 10;
					if (distance == 1 || distance == 0) {
						pointerX = x - 20;
					}
					drawGlyph(pointerX, y - 1, distance == 0 || distance == 1 ? 1 : 0, color, borderColor);
					mainFont.drawString(actionText, boxX + 3, y - boxHeight + 3, 4);
					if (amountText.compareTo("") != 0) {
						mainFont.drawString(amountText, boxX + 3, y - boxHeight + 3 + TextRenderer.textHeight, 4);
					}
				}
			}
			break;
		case 14:
			drawChipCounts(null, true);
			titleFont.palette = 0;
			titleFont.drawString(statusText, slideX, 60, 1);
			needsRedraw = true;
			break;
		default:
		}
		// drawMessage returns true while the ticker is shown, and the pot figure is then refreshed
		// as well.
		if (drawMessage()) {
			if (!waitingAfterFold) {
				if (currentStage == 5) {
					shownPot = totalPayout;
				} else {
					shownPot = pot;
				}
			}
			// The typed or stepped amount is shown at the top only while the local player is the
			// one betting (actionMenu 12 or 5).
			if (actingSeat == humanSeat && (actionMenu == 12 || actionMenu == 5)) {
				iconSprite.drawFrame(0, 0, 0, 0);
				int bet = players[actingSeat].bet;
				String text = (new StringBuffer()).append("$").append(bet).toString();
				mainFont.palette = 0;
				mainFont.drawString(text, 3, 0, 4);
			}
		}
		drawPotHud(shownPot);
		if (!waitingAfterFold && showOpponentCards) {
			drawOpponentCards();
		}
		if (showOpponentCards) {
			drawOpponentCards();
		}
		graphics.setClip(0, 0, 128, 128);
		// Icon frame 1 is drawn in the bottom-right corner every frame.
		iconSprite.drawFrame(1, 118, 118, 0);
		// It is drawn at the bottom-left too while a human action is being taken.
		if (actionType != 0 && !players[actingSeat].isComputer) {
			iconSprite.drawFrame(1, 1, 108, 12);
		}
	}

	static final void showHelpScreen() {
		// Screen 3: strings 211 and 212 on the table background without header, with the forward
		// soft key.
		drawBackground(false);
		titleFont.palette = 2;
		titleFont.drawText(getString(0, 211),
				64, 18, 1);
		mainFont.palette = 0;
		mainFont.drawText(getString(0, 212),
				64, 40, 1);
		drawSoftKeyLabels(243, -1);
	}

	static final void showStageStats() {
		// Drawn only while screen 4 is still the requested one, so nothing is drawn on the tick a
		// new screen is set.
		if (requestedScreen == 4) {
			drawBackground(false);
			String text = (new StringBuffer()).append(getString(0, 213)).append(currentProfile.level + 1).toString();
			titleFont.palette = 2;
			titleFont.drawString(text, 64, 5, 1);
			// Blinds shown are the level's base values, e.g. "$5 / $10" at level 2.
			text = (new StringBuffer()).append("$").append(levelBlinds[currentProfile.level][0]).append(" / $").append(levelBlinds[currentProfile.level][1]).toString();
			titleFont.palette = 0;
			titleFont.drawString(getString(0, 214),
					64, 25, 1);
			titleFont.palette = 2;
			titleFont.drawString(text, 64, 25 + TextRenderer.textHeight, 1);
			text = (new StringBuffer()).append("$").append(buyIns[currentProfile.level]).toString();
			titleFont.palette = 0;
			titleFont.drawString(getString(0, 215),
					64, 100, 1);
			titleFont.palette = 2;
			titleFont.drawString(text, 64, 100 + TextRenderer.textHeight, 1);
			for (int unit = 0; unit < 4; unit++) {
				// seatCharacters maps each of the four fixed positions to the portrait drawn there.
				portraits[seatCharacters[unit]].drawFrame(0, portraitX[unit], portraitY[unit], 0);
			}
		}
		drawSoftKeyLabels(243, -1);
	}

    /**
     * Redraws only while needsRedraw is set and clears it at the end, so the dialog is painted once
     * per change. drawChipCounts sets the flag again whenever it draws an opponent's label.
     */
    static final void drawStatsDialog() {
        if (requestedScreen == 5 && needsRedraw) {
            drawBackground(false);
            // Quick game: the last winnings. Career: total winnings, games, the average per game
            // and the percentage of hands won.
            if (gameType == 1) {
                drawTranslucentPanel(0, 19, 128, 90);
                titleFont.palette = 2;
                titleFont.drawString(getString(0, 216), 64, 30, 1);
                mainFont.palette = 0;
                mainFont.drawText(formatMessage(getString(0, 217), new StringBuffer().append("").append(players[humanSeat].lastWinnings).toString(), "", "", "", ""), 64,
                        40, 1);
                drawSoftKeyLabels(244, 99);
            } else {
                titleFont.palette = 2;
                titleFont.drawString(getString(0, 218), 64, 13, 1);
                // Example: 1200 won over 4 games gives 300, and 3 hands won of 12 give 25%.
                int average = currentProfile.totalGames == 0 ? 0 : currentProfile.totalWinnings / currentProfile.totalGames;
                int winRate = currentProfile.handsPlayed == 0 ? 0 : currentProfile.handsWon * 100 / currentProfile.handsPlayed;
                mainFont.palette = 2;
                mainFont.drawText(formatMessage(getString(0, 219), new StringBuffer().append(currentProfile.totalWinnings).append("").toString(),
                        new StringBuffer().append(currentProfile.totalGames).append("").toString(),
                        new StringBuffer().append(average).append("").toString(),
                        new StringBuffer().append(winRate).append("%").toString(), ""), 64, 38, 1);
                drawSoftKeyLabels(243, 99);
            }
            needsRedraw = false;
        }
    }

    static final void drawEndDialog() {
        // Screen 11, drawn every tick; the message differs by gameType.
        drawBackground(true);
        drawTranslucentPanel(0, 19, 128, 90);
        titleFont.palette = 2;
        titleFont.drawString(getString(0, 120), 64, 34, 1);
        String message;
        if (gameType == 1) {
            message = getString(0, 124);
        } else {
            message = getString(0, 123);
        }
        mainFont.palette = 0;
        mainFont.drawText(message, 64, 34 + TextRenderer.textHeight + 2, 1);
        drawSoftKeyLabels(244, -1);
    }

    static final void drawConfirmDialog() {
        // Screen 6: the background is drawn every tick, the text and buttons only while 6 is still
        // requested.
        drawBackground(true);
        drawTranslucentPanel(0, 19, 128, 90);
        if (requestedScreen == 6) {
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 120), 64, 34, 1);
            mainFont.palette = 0;
            String message;
            if (gameType == 1) {
                message = getString(0, 121);
            } else {
                message = getString(0, 122);
            }
            mainFont.drawText(message, 64, 34 + TextRenderer.textHeight + 2, 1);
            drawChoiceButtons(leftChoice);
            drawSoftKeyLabels(241, -1);
        }
    }

    static final void drawLevelUpScreen() {
        drawBackground(false);
        titleFont.palette = 2;
        // levelChampions turns currentProfile.level into an index for characterTitleIds. The description below
        // instead uses string 234 + level, so its strings must be consecutive by level.
        titleFont.drawString(getString(0, characterTitleIds[levelChampions[currentProfile.level]]), 64, 14, 1);
        titleFont.drawString(getString(0, 233), 64, 26, 1);
        mainFont.palette = 0;
        mainFont.drawText(getString(0, 234 + currentProfile.level), 64, 64, 3);
        titleFont.palette = 1;
        titleFont.drawText(new StringBuffer().append(getString(0, 208)).append(":\n").append("$").append(currentProfile.money).toString(), 64, 100, 3);
        drawSoftKeyLabels(244, -1);
    }

    static final void drawChoiceButtons(boolean leftSelected) {
        // The markers '>' and '<' sit 17 and 16 pixels either side of the selected label, at x 44
        // or 84.
        int markerCenter = 44;
        int markerPalette = 2;
        if (!leftSelected) {
            markerPalette = 0;
            markerCenter = 84;
        }
        // Only states 62 and 53 use the hard-coded labels below
        if (appState != 62 && appState != 53) {
            titleFont.palette = markerPalette;
            titleFont.drawString(">", markerCenter - 17, 91, 1);
            titleFont.drawString("<", markerCenter + 16, 91, 1);
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 206), 44, 91, 1);
            titleFont.palette = 0;
            titleFont.drawString(getString(0, 207), 84, 91, 1);
            return;
        }
        // States 62 and 53 draw fixed labels chosen by useAltLanguage instead of strings 206 and
        // 207.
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
            // The wider pair of labels moves each marker a further 12 pixels out.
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
        // Screen 8, drawn while 8 is still requested.
        if (requestedScreen == 8) {
            drawBackground(false);
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 128), 64, 18, 1);
            mainFont.palette = 0;
            mainFont.drawText(getString(0, 129), 64, 38, 1);
            drawSoftKeyLabels(243, -1);
        }
    }

    static final void drawEpilogue() {
        // Drawn once, on the page's first tick.
        if (stateTicks == 1) {
            drawBackground(false);
            // epiloguePage indexes both levelChampions and epilogueTextIds, so it must be in range for both.
            String title = formatMessage(getString(3, 0), getString(0, characterNameIds[levelChampions[epiloguePage]]), "", "", "", "");
            titleFont.palette = 2;
            titleFont.drawText(title, 64, 1, 1);
            titleFont.drawString(getString(0, characterTitleIds[levelChampions[epiloguePage]]), 64, 22, 1);
            mainFont.palette = 0;
            mainFont.drawText(getString(3, epilogueTextIds[epiloguePage]), 64, 35, 1);
            portraits[epilogueCharacter].drawFrame(0, 44, 94, 0);
            drawSoftKeyLabels(243, -1);
        }
    }

    static final void drawPortraitDialog() {
        // Screen 10: the unlock offer with the character's portrait.
        if (requestedScreen == 10) {
            drawBackground(false);
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 130), 64, 9, 1);
            mainFont.palette = 0;
            mainFont.drawText(getString(0, 131), 64, 19 + TextRenderer.textHeight, 1);
            portraits[offeredCharacter].drawFrame(0, 48, 58 + TextRenderer.textHeight * 3, 0);
            drawSoftKeyLabels(244, 242);
        }
    }

    static final void drawBackground(boolean withHeader) {
        // The right half of each image is drawn horizontally flipped
        graphics.drawImage(backgroundImage, 0, 0, 0);
        directGraphics.drawImage(backgroundImage, 64, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
        drawPanel(0, 50, 128, 78, 328226, -1);
        graphics.drawImage(avatarImage, 17, 76, 0);
        directGraphics.drawImage(avatarImage, 92, 76, 0, DirectGraphics.FLIP_HORIZONTAL);
        graphics.drawImage(frameImage, 4, 80, 0);
        directGraphics.drawImage(frameImage, 111, 80, 0, DirectGraphics.FLIP_HORIZONTAL);
        graphics.drawImage(iconImage, 35, 63, 0);
        directGraphics.drawImage(iconImage, 77, 63, 0, DirectGraphics.FLIP_HORIZONTAL);
        // Negative colour values work because setColor uses only the low 24 bits.
        drawPanel(36, 76, 56, 3, -12302780, -1);
        graphics.fillRect(36, 107, 56, 3);
        graphics.setColor(-13886948);
        graphics.drawLine(36, 77, 92, 77);
        graphics.fillRect(36, 110, 56, 11);
        drawPanel(36, 79, 56, 28, -12272760, -1);
        // The header adds the top bar and the box at the top-left where portraits and menus go.
        if (withHeader) {
            drawPanel(0, 0, 128, 8, -11526112, -1);
            drawPanel(0, 8, 36, 40, -12545808, -13407069);
        }
    }

    static final void drawChipCounts(int[] amounts, boolean measureLabels) {
        int ownAmount;
        if (amounts != null) {
            // amounts, when given, replaces the live chip counts, e.g. chipsBeforePayout during
            // results.
            ownAmount = amounts[humanSeat];
        } else {
            ownAmount = players[humanSeat].chips;
        }
        titleFont.palette = 2;
        titleFont.drawString(players[humanSeat].displayName, 12, 108, 4);
        // A zero amount shows string 28 instead of $0.
        if (ownAmount != 0) {
            String text = formatAmount(new StringBuffer().append("$").append(ownAmount).toString(), ownAmount);
            titleFont.drawString(text, 1, 118, 4);
        } else {
            titleFont.drawString(getString(0, 28), 1, 118, 4);
        }
        // Opponent labels are hidden in stage 3, and in stage 5 while humanSeat holds the
        // winning hand.
        if ((currentStage != 5 || currentStage == 5 && winnerSeat != humanSeat) && currentStage != 3) {
            mainFont.palette = 0;
            // Seats 0..4 are walked starting after humanSeat. With humanSeat 2 the
            // slots 0..3 get seats 3, 4, 0 and 1, and each slot picks its own position from the
            // chipLabel arrays.
            int seat = humanSeat == 4 ? 0 : humanSeat + 1;
            for (int slot = 0; slot < 4; slot++) {
                // An opponent's amount is shown while it is acting, or in stages 5, 10, 1, 2 and
                // 8. Eliminated seats are never shown.
                if ((actingSeat == seat || currentStage == 5 || currentStage == 10 || currentStage == 1 || currentStage == 2 || currentStage == 8) && !players[seat].eliminated) {
                    int amount;
                    if (amounts != null) {
                        amount = amounts[seat];
                    } else {
                        amount = players[seat].chips;
                    }
                    needsRedraw = true;
                    int labelX = chipLabelX[slot];
                    if (amount != 0) {
                        String text = formatAmount(new StringBuffer().append("$").append(amount).toString(), amount);
                        if (measureLabels) {
                            mainFont.measure(getString(0, 28));
                            mainFont.measure(text);
                        }
                        mainFont.palette = 0;
                        mainFont.drawString(text, labelX, chipLabelY[slot], 4);
                    } else {
                        if (measureLabels) {
                            mainFont.measure(getString(0, 28));
                        }
                        mainFont.palette = 3;
                        mainFont.drawString(getString(0, 28), labelX, chipLabelY[slot], 4);
                        mainFont.palette = 1;
                    }
                }
                seat = seat == 4 ? 0 : seat + 1;
            }
        }
    }

    static final void drawChipStacks() {
        // humanSeat must be 0..4, or players[] is indexed out of range. The loop ends when it
        // wraps back to humanSeat, so slot only reaches 0..3.
        int seat = humanSeat == 4 ? 0 : humanSeat + 1;
        int slot = 0;
        while (seat != humanSeat) {
            if (!players[seat].eliminated) {
                // Stack frame by chips: 150 or more frame 0, 75 to 149 frame 1, less frame 2.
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
            // Folded seats use palette 1; seats 2 and 3 are drawn with transform 1, the others
            // with 0.
            if (!players[seat].eliminated) {
                if (players[seat].folded) {
                    seatFigures[seat].palette = 1;
                } else {
                    seatFigures[seat].palette = 0;
                }
                if (seat != 3 && seat != 2) {
                    seatFigures[seat].drawFrameTransformed(0, seatX[seat], seatY[seat], 0, 0, 0);
                } else {
                    seatFigures[seat].drawFrameTransformed(0, seatX[seat], seatY[seat], 1, 0, 0);
                }
            }
        }
    }

    static final void drawPotHud(int shownAmount) {
        // Nothing is drawn under the fold confirmation.
        if (confirmingFold) {
            return;
        }
        // The opponent portrait appears only in stage 4, while someone other than humanSeat
        // acts and waitingAfterFold is clear.
        if (actingSeat != humanSeat && currentStage == 4 && !waitingAfterFold) {
            drawPanel(1, 11, 34, 34, 0, -1);
            portraits[seatCharacters[distance]].drawFrame(0, 1, 11, 0);
        }
        // Chip icon and pot label at the top right.
        chipSprite.drawFrame(5, 100, 0, 0);
        String label = getString(0, 29);
        mainFont.palette = 2;
        mainFont.drawString(label, 125, 1, 8);
        // A shownAmount of -1 means no amount is drawn. potText keeps its last value.
        if (-1 != shownAmount) {
            potText = new StringBuffer().append("").append(shownAmount).toString();
            potText = formatAmount(potText, shownAmount);
            titleFont.palette = 1;
            titleFont.drawString(potText, 125, 8, 8);
            // This icon is placed by TextRenderer.textWidth, so it has to come right after drawing
            // the right-anchored amount text. A 20-pixel-wide amount puts it at x 125-20-7 = 98.
            iconSprite.drawFrame(2, 125 - TextRenderer.textWidth - 5 - 2, 9, 0);
        }
    }

    static final void drawHandMeter() {
        // The meter also shows in stage 10 even when showHandMeter is off. A handStrength of 0
        // draws only the label.
        if (!showHandMeter && currentStage != 10) {
            return;
        }
        mainFont.palette = 6;
        mainFont.drawString(getString(0, 38), 93, 118, 36);
        iconSprite.drawFrame(6, 93, 118, 0);
        if (!players[humanSeat].folded) {
            PlayerSeat seat;
            int strength;
            // Marks by strength: round 1 gives a half mark up to 37, one to 43, one and a half to
            // 49, two to 55, two and a half to 61, three to 100; later rounds use 17, 33, 49, 67,
            // 83 and 100. Example: 45 in round 1 gives one and a half.
            if ((strength = (seat = players[humanSeat]).handStrength) == 0) {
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
        // Suit glyph first, then the rank in the palette for that suit.
        suitSprite.drawFrameTransformed(suit, suitLeft, suitTop, 0, 0, 0);
        // Suits 0 and 1 draw the rank in the second palette
        rankSprite.palette = suit != 0 && suit != 1 ? 0 : 1;
        rankSprite.drawFrameTransformed(rank, rankLeft, rankTop, 0, 0, 0);
    }

    static final void drawPlayerCards() {
        PlayerSeat seat;
        // The two card backgrounds are panels with a different fill when folded; -1 ranks mean no
        // card yet.
        if ((seat = players[humanSeat]).holeRanks[0] != -1 || seat.holeRanks[1] != -1) {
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
        mainFont.palette = 2;
        // Five slots cover every seat, so slot 4 is humanSeat's own bet. Slots 0-1, 2-3
        // and 4 each pass a different anchor value to drawString.
        int seatIndex = humanSeat == 4 ? 0 : humanSeat + 1;
        for (int slot = 0; slot < 5; slot++) {
            PlayerSeat seat;
            // Only seats with chips in this round get a label, and large amounts are shortened by
            // formatAmount.
            if (!(seat = players[seatIndex]).eliminated && seat.roundStake != 0) {
                String text = formatAmount(new StringBuffer().append("$").append(seat.roundStake).toString(), seat.roundStake);
                if (slot < 2) {
                    mainFont.drawString(text, betLabelX[slot], betLabelY[slot], 4);
                } else if (slot < 4) {
                    mainFont.drawString(text, betLabelX[slot], betLabelY[slot], 8);
                } else {
                    mainFont.drawString(text, betLabelX[slot], betLabelY[slot], 1);
                }
            }
            seatIndex = seatIndex == 4 ? 0 : seatIndex + 1;
        }
    }

    static final void drawTableCards() {
        for (int slot = 0; slot < 5; slot++) {
            // cardOrder maps a display slot to a table card index. A card is drawn once dealt, and
            // only if dealRound is past its revealRound or cardSprite.active is false.
            if (communityRanks[cardOrder[slot]] != -1 && (dealRound > revealRound[cardOrder[slot]] || !cardSprite.active)) {
                // Card frame at 45 + 15 * slot, glyphs 7 pixels in, and a chip marker below.
                cardSprite.drawFrame(0, 45 + 15 * slot, 27, 0);
                drawCard(communitySuits[cardOrder[slot]], 52 + 15 * slot, 39, communityRanks[cardOrder[slot]], 52 + 15 * slot, 30);
                chipSprite.drawFrame(4, markerX[cardOrder[slot]], 89, 0);
            }
        }
    }

    static final void drawActionMenu(int menu) {
        // Black box at the top-left with the highlight bar behind the current row.
        drawPanel(2, 9, 33, 39, 0, -1);
        // The highlight bar follows cursorPos, which must be 0..2 to index menuRowY.
        drawPanel(2, menuRowY[cursorPos] + 1, 33, 12, 7500402, -1);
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
                    // Menu 5 is the amount stepper: icons beside rows 0 and 2, and the running
                    // total at the top-left.
                    iconSprite.drawFrame(0, 0, 0, 0);
                    iconSprite.drawFrame(4, 25, menuRowY[0] + 4, 0);
                    iconSprite.drawFrame(5, 25, menuRowY[2] + 6, 0);
                    drawMenuItems(55, 54, 56);
                    // The amount shown is the bet plus what the acting player has already put in (roundStake).
                    // A call of 30 on a bet of 20 shows $50.
                    int total = players[actingSeat].bet + players[actingSeat].roundStake;
                    String text = new StringBuffer().append("$").append(total).toString();
                    mainFont.palette = 0;
                    mainFont.drawString(text, 3, 0, 4);
                    return;
                }
            case 6:
                drawMenuItems(47, 48, -1);
                return;
            case 12:
                {
                    // Menu 12 is typed entry; the amount shown is the typed bet alone.
                    drawMenuItems(28, 54, 220);
                    int callAmount = players[actingSeat].bet;
                    String text = new StringBuffer().append("$").append(callAmount).toString();
                    // Alternate between two palettes on each call to make the amount blink
                    if (refusalPending) {
                        // The palette flips on every call while refusalPending is set, so the blink
                        // rate follows the repaint rate.
                        blinkPalette = blinkPalette == 0 ? 5 : 0;
                        mainFont.palette = blinkPalette;
                    } else {
                        mainFont.palette = 0;
                    }
                    mainFont.drawString(text, 3, 0, 4);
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
            mainFont.palette = cursorPos == 0 ? 2 : 0;
            mainFont.drawString(getString(0, firstText), 4, menuItem0Y, 4);
        }
        if (-1 != secondText) {
            mainFont.palette = cursorPos == 1 ? 2 : 0;
            mainFont.drawString(getString(0, secondText), 4, menuItem1Y, 4);
        }
        if (-1 != thirdText) {
            mainFont.palette = cursorPos == 2 ? 2 : 0;
            mainFont.drawString(getString(0, thirdText), 4, menuItem2Y, 4);
        }
    }

    static final void drawOpponentCards() {
        // Nothing is drawn while dealRound is 1.
        if (dealRound == 1) {
            return;
        }
        int seat = humanSeat == 4 ? 0 : humanSeat + 1;
        for (int slot = 0; slot < 4; slot++) {
            // Each opponent still in is drawn at its screen slot, counting from the seat after
            // humanSeat.
            if (!players[seat].folded && !players[seat].eliminated) {
                cardSprite.drawFrame(0, cardX[slot], cardY[slot], 0);
                drawCard(players[seat].holeSuits[0], suitX[slot], suitY[slot], players[seat].holeRanks[0], rankX[slot], rankY[slot]);
                cardSprite.drawFrame(0, cardX[slot] + 15, cardY[slot], 0);
                drawCard(players[seat].holeSuits[1], suitX[slot] + 15, suitY[slot], players[seat].holeRanks[1], rankX[slot] + 15, rankY[slot]);
            }
            seat = seat == 4 ? 0 : seat + 1;
        }
    }

    static final void drawHandCards(PokerHand[] hands) {
        // hands is sorted, so hands[0] is the winning hand, and its seat's best five decide the
        // table highlighting.
        byte ownerSeat = hands[0].seat;
        PlayerSeat owner = players[ownerSeat];
        boolean unmatched = true;

        int slot;
        for (slot = 0; slot < 5; ++slot) {
            // highlight the board cards that are part of the owner's best hand
            for (int card = 0; card < 5; ++card) {
                // A table card in the winner's best five uses frame 0, any other frame 1.
                if (owner.bestRanks[card] == communityRanks[slot] && owner.bestSuits[card] == communitySuits[slot]) {
                    cardSprite.drawFrame(0, 45 + 15 * slot, 27, 0);
                    unmatched = false;
                    break;
                }
            }

            if (unmatched) {
                cardSprite.drawFrame(1, 45 + 15 * slot, 27, 0);
            }

            drawCard(communitySuits[slot], 52 + 15 * slot, 39, communityRanks[slot], 52 + 15 * slot, 30);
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
                // humanSeat's cards sit at fixed positions and use panels. Other seats use the
                // cardX/cardY/suitX/suitY/rankX/rankY tables.
                if (hands[slot].seat == humanSeat) {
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

                // Seats tying the best hand highlight the hole cards found in their own best five;
                // every other seat draws both cards with frame 1.
                if (pickStrongerHand(hands[0], hands[slot]) == null) {
                    for (int card = 0; card < 5; ++card) {
                        if (player.bestRanks[card] == player.holeRanks[0] && player.bestSuits[card] == player.holeSuits[0]) {
                            unmatched = false;
                            break;
                        }
                    }

                    if (unmatched) {
                        if (hands[slot].seat == humanSeat) {
                            drawPanel(51, 108, 13, 20, 8160900, 0);
                        } else {
                            cardSprite.drawFrame(1, frameX, frameY, 0);
                        }
                    } else if (hands[slot].seat == humanSeat) {
                        drawPanel(51, 108, 13, 20, 13949652, 0);
                    } else {
                        cardSprite.drawFrame(0, frameX, frameY, 0);
                    }

                    drawCard(player.holeSuits[0], suitLeft, suitTop, player.holeRanks[0], rankLeft, rankTop);
                    unmatched = true;

                    for (int card = 0; card < 5; ++card) {
                        if (player.bestRanks[card] == player.holeRanks[1] && player.bestSuits[card] == player.holeSuits[1]) {
                            unmatched = false;
                            break;
                        }
                    }

                    if (hands[slot].seat == humanSeat) {
                        frameX = 65;
                        frameY = 108;
                        suitLeft = 70;
                        suitTop = 119;
                        rankLeft = 70;
                        rankTop = 110;
                    } else {
                        frameX = cardX[hands[slot].seat] + 15;
                        frameY = cardY[hands[slot].seat];
                        suitLeft = suitX[hands[slot].seat] + 15;
                        suitTop = suitY[hands[slot].seat];
                        rankLeft = rankX[hands[slot].seat] + 15;
                        rankTop = rankY[hands[slot].seat];
                    }

                    if (unmatched) {
                        if (hands[slot].seat == humanSeat) {
                            drawPanel(64, 108, 27, 20, 8160900, 0);
                        } else {
                            cardSprite.drawFrame(1, frameX, frameY, 0);
                        }
                    } else if (hands[slot].seat == humanSeat) {
                        drawPanel(64, 108, 27, 20, 13949652, 0);
                    } else {
                        cardSprite.drawFrame(0, frameX, frameY, 0);
                    }

                    drawCard(player.holeSuits[1], suitLeft, suitTop, player.holeRanks[1], rankLeft, rankTop);
                } else {
                    if (hands[slot].seat == humanSeat) {
                        drawPanel(51, 108, 13, 20, 8160900, 0);
                    } else {
                        cardSprite.drawFrame(1, frameX, frameY, 0);
                    }

                    drawCard(player.holeSuits[0], suitLeft, suitTop, player.holeRanks[0], rankLeft, rankTop);
                    unmatched = true;
                    int secondFrameX;
                    int secondFrameY;
                    int secondSuitLeft;
                    int secondSuitTop;
                    int secondRankLeft;
                    int secondRankTop;
                    if (hands[slot].seat == humanSeat) {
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

                    if (hands[slot].seat == humanSeat) {
                        drawPanel(64, 108, 27, 20, 8160900, 0);
                    } else {
                        cardSprite.drawFrame(1, secondFrameX, secondFrameY, 0);
                    }

                    drawCard(player.holeSuits[1], secondSuitLeft, secondSuitTop, player.holeRanks[1], secondRankLeft, secondRankTop);
                }
            }
        }

    }

    static final void advanceSeat(int seat) {
        actingSeat = nextActiveSeat(seat);
        if (actingSeat == 0) {
            // With the next active seat at 0, distance is counted from humanSeat to the last
            // seat. For example, humanSeat 1 gives 3.
            distance = 4 - humanSeat;
        } else {
            // afterPlayer is the seat after humanSeat, wrapping 4 to 0. For example,
            // humanSeat 1 and next active seat 3 give afterPlayer 2 and distance 1.
            int afterPlayer = humanSeat == 4 ? 0 : humanSeat + 1;
            distance = afterPlayer > actingSeat ? afterPlayer - actingSeat : actingSeat - afterPlayer;
        }

        // When the search lands back on humanSeat, handTextRefreshes is cleared.
        if (actingSeat == humanSeat) {
            handTextRefreshes = 0;
        }

    }

    static final int nextActiveSeat(int seat) {
        // The search starts after seat and wraps from 4 to 0.
        int next = seat == 4 ? 0 : seat + 1;

        // skip eliminated, folded and broke players, stopping at the marked seat
        while (players[next].eliminated || players[next].folded || players[next].chips == 0) {
            // closingSeat marks the seat at which the search gives up, even if that seat is
            // inactive. While closingSeat is -1 no seat number can match it, so the loop ends only
            // when it finds a seat that is not eliminated, not folded and has chips.
            if (next == closingSeat) {
                break;
            }

            next = next == 4 ? 0 : next + 1;
        }

        return next;
    }

    static final void refreshSeats() {
        PlayerSeat player;
        for (int i = 0; i < 5; ++i) {
            if (players[i].isComputer) {
                player = players[i];
                // A seat is skipped only in stage 1 when it is both folded and eliminated. Every
                // other AI seat re-analyses against humanSeat's hole cards.
                if (roundStage != 1 || !players[i].folded || !players[i].eliminated) {
                    PlayerSeat human;
                    player.analyzeHand((human = players[humanSeat]).holeRanks, human.holeSuits);
                }
            }
        }

    }

    // Amounts of 10000 and more come back shortened, "$12345" as "$12.34K"; others unchanged.
    static final String formatAmount(String text, int amount) {
        if (amount >= 10000) {
            // shift the last three characters right, inserting a decimal point
            int start = text.length() - 3;
            char carried = '.';
            char[] chars = text.toCharArray();

            // Moves the last three characters one place right behind a '.', dropping the last
            // digit without rounding: "$99999" becomes "$99.99K".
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

    static final void playActionSound() {
        if (!waitingAfterFold) {
            // Action types 2, 4 and 5 share sound 8, type 1 plays sound 9, and type 3 and all
            // others are silent. No sound plays once waitingAfterFold is set.
            if (actionType == 2 || actionType == 5 || actionType == 4) {
                playSound(8);
            } else if (actionType != 3) {
                if (actionType == 1) {
                    playSound(9);
                }
            }
        }

        // The time is stored even when no sound plays, since advanceAction waits 1000 ms from it.
        lastActionTime = System.currentTimeMillis();
    }

    static final boolean announceCombo(int seat) {
        PlayerSeat player;
        if ((player = players[seat]) == null) {
            return false;
        } else {
            // Compares the two hole ranks in dealt order with each comboTable row; the first match
            // sets statusText, except that rows 10 and 11 with both cards in one suit return
            // false.
            for (int combo = 0; combo < 12; ++combo) {
                if (player.holeRanks[0] == comboTable[combo][0] && player.holeRanks[1] == comboTable[combo][1]) {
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

    static final void updateRound() {
        // Stage 1, between hands: computer seats re-analyse, broke seats are handled, and the next
        // hand starts.
        refreshSeats();
        int bustedCount = 0;
        boolean challengeOffered = false;

        for (int seat = 0; seat < 5; ++seat) {
            if (players[seat].chips == 0) {
                // Only the first broke seat that is not humanSeat, has no rebuy offer yet, and
                // arrives while no challenge is pending becomes the bustRemarkSeat. The loop breaks
                // there, so seats after it are neither eliminated nor counted on this pass.
                if (!players[seat].sittingOut && bustRemarkSeat == -1 && seat != humanSeat) {
                    bustRemarkSeat = seat;
                    challengeOffered = true;
                    playSound(3);
                    break;
                }

                players[seat].eliminated = true;
                getString(0, 45);
                ++bustedCount;
            }
        }

        // The game ends when four seats are broke or the human is eliminated.
        if (bustedCount == 4 || players[humanSeat].eliminated) {
            if (players[humanSeat].eliminated) {
                ++players[humanSeat].loseCount;
                int limit;
                if (gameType == 2) {
                    limit = buyIns[currentProfile.level];
                } else {
                    limit = 500;
                }

                // If the bank still covers the limit (500, or buyIns[level] on gameType
                // 2), play can go on: screen 6 follows and bustCount grows. Otherwise screen 11 is
                // shown.
                if (players[humanSeat].money >= limit) {
                    setScreen(6);
                    leftChoice = true;
                    if (players[humanSeat].eliminated) {
                        ++players[humanSeat].bustCount;
                    }

                    playSound(3);
                    return;
                }

                setScreen(11);
            } else {
                // The human won the table: the chips go to the bank, wins and totals are counted,
                // and screen 5 follows.
                stopSound();
                playSound(0);
                ++players[humanSeat].wins;
                ++players[humanSeat].winCount;
                players[humanSeat].money += players[humanSeat].chips;
                players[humanSeat].lastWinnings = players[humanSeat].chips;
                players[humanSeat].totalWinnings += players[humanSeat].chips;
                players[humanSeat].chips = 0;
                setScreen(5);
            }
        } else if (bustedCount == 3 && gameType != 2) {
            titleBlinkTick = 0;
        }

        // A new bust remark runs through stage 15 before the next hand.
        if (challengeOffered) {
            lastStamp = System.currentTimeMillis();
            setStage(15);
        } else {
            if (stateTicks == 1) {
                int humanFolded = 0;
                if (offerWatch && players[humanSeat].folded) {
                    humanFolded = 1;
                }

                // On the first tick (stateTicks 1) the round restarts at once unless humanSeat folded
                // and offerWatch is set.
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

            // After a hand won by folds, menu 6 asks whether to see cards (0) or go on (1).
            if (offerWatch && players[humanSeat].folded) {
                if (keyMask != 0) {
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

                    if ((keyMask & 16384) != 0 || (keyMask & 32) != 0) {
                        if (cursorPos == 0) {
                            messagePalette = 0;
                            setMessage(getString(0, 133), true, false);
                            setStage(8);

                            for (int seat = 0; seat < 4; ++seat) {
                                if (!players[seat].eliminated) {
                                    // Example: a roll of 450 makes a normal seat show its cards
                                    // and a cautious seat keep them.
                                    int roll = Math.abs(random.nextInt()) % 1000;
                                    aiThreshold[seat] = 600;
                                    if (players[seat].cautious) {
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
        // Stage 8: if any seat agreed to show, the missing table cards are dealt so the board is
        // complete.
        for (int seat = 0; seat < 4; ++seat) {
            if (aiReady[seat]) {
                dealMissingCards();
                break;
            }
        }

        // Any key starts the next hand.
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

    static final void startNewRound() {
        String message;
        // The blind level rises every ten rounds: rounds 0-9 give level 1 and round 25 gives level
        // 3. Outside gameType 2, level 3 means smallBlind 30 and bigBlind 60.
        int blindLevel = currentProfile.roundsPlayed / 10 + 1;
        int previousSmallBlind = smallBlind;
        if (gameType == 2) {
            bigBlind = levelBlinds[currentProfile.level][1] * blindLevel;
            smallBlind = levelBlinds[currentProfile.level][0] * blindLevel;
        } else {
            bigBlind = 20 * blindLevel;
            smallBlind = 10 * blindLevel;
        }

        // Each hand starts with minRaise at bigBlind.
        minRaise = bigBlind;
        // The announcement is shown only when the smallBlind goes up. smallBlind starts at 0, so the first
        // call always shows it. Round 0 uses the message without a round count.
        if (previousSmallBlind < smallBlind) {
            if (currentProfile.roundsPlayed == 0) {
                message = formatMessage(getString(0, 119), (new StringBuffer().append("")).append(smallBlind).toString(), (new StringBuffer().append("")).append(bigBlind).toString(), "", "", "");
            } else {
                message = formatMessage(getString(0, 118), (new StringBuffer().append("")).append(currentProfile.roundsPlayed).toString(), (new StringBuffer().append("")).append(smallBlind).toString(), (new StringBuffer().append("")).append(bigBlind).toString(), "", "");
            }

            messagePalette = 0;
            setMessage(message, false, false);
        }

        // The first call after initLevel only requests stage 2 again.
        if (roundOver) {
            setStage(2);
            roundOver = false;
        } else {
            opponentRaised = false;
            waitingAfterFold = false;
            offerWatch = false;
            cursorPos = 1;

            for (int i = 0; i < aiReady.length; ++i) {
                aiReady[i] = false;
            }

            int activeCount = 0;

            // Seats still in the game are reset for the hand and counted.
            for (int seat = 0; seat < 5; ++seat) {
                if (!players[seat].eliminated) {
                    players[seat].folded = false;
                    players[seat].roundStake = 0;
                    players[seat].handStake = 0;
                    players[seat].raiseCount = 0;
                    ++activeCount;
                }
            }

            // Amount steps start at smallBlind.
            betStep = smallBlind;
            holdStart = 0L;
            // Moves the button to the next seat that can play.
            advanceToNextPlayer();
            // Heads-up, betting starts at dealerSeat. Otherwise it starts at the next seat that
            // is not eliminated. Both loops need at least one seat left in.
            if (activeCount == 2) {
                smallBlindSeat = dealerSeat;
            } else {
                if (dealerSeat == 4) {
                    smallBlindSeat = 0;
                } else {
                    smallBlindSeat = (byte) (dealerSeat + 1);
                }

                while (players[smallBlindSeat].eliminated) {
                    if (smallBlindSeat == 4) {
                        smallBlindSeat = 0;
                    } else {
                        ++smallBlindSeat;
                    }
                }
            }

            // bigBlindSeat is the first seat after smallBlindSeat that is not eliminated.
            if (smallBlindSeat == 4) {
                bigBlindSeat = 0;
            } else {
                bigBlindSeat = (byte) (smallBlindSeat + 1);
            }

            while (players[bigBlindSeat].eliminated) {
                if (bigBlindSeat == 4) {
                    bigBlindSeat = 0;
                } else {
                    ++bigBlindSeat;
                }
            }

            // The stop seat is set to bigBlindSeat only for this advanceSeat call. The search
            // starts one seat past bigBlindSeat and can go at most one full lap before halting
            // back on it. It is then set back to -1.
            closingSeat = bigBlindSeat;
            advanceSeat(bigBlindSeat);
            closingSeat = -1;
            previousAction = 0;
            needsRedraw = true;
            // dealRound is read here before the reset to 1 below, so it must already be at least
            // 1 on entry.
            titleFont.measureWidth(getString(0, roundTitles[dealRound - 1]));
            slideX = -TextRenderer.width;
            playSound(10);
            setStage(3);
            dealRound = 1;
            // roundStage stays 0 until the deal finishes.
            roundStage = 0;
            actionMenu = 0;
            actionType = 0;
            // Hand counters are kept on the human's seat.
            ++players[humanSeat].handsPlayed;
            ++players[humanSeat].roundsPlayed;
        }
    }

    static final void updateGameState() {
        // On the first tick (stateTicks 1), minRaise survives only while dealRound is 1.
        if (stateTicks == 1) {
            runPhase();
            if (dealRound != 1) {
                minRaise = 0;
            }

            slidingOut = false;
        }

        // Counts seats that can still act.
        int activeCount = 5;

        for (int seat = 0; seat < 5; ++seat) {
            if (players[seat].eliminated || players[seat].folded || players[seat].chips == 0) {
                --activeCount;
            }
        }

        // Advances only once cardSprite is idle (or the player has folded, or dealRound is
        // 1). In addition, the title must have slid fully off to 128 + TextRenderer.width, unless at
        // most one seat can still act.
        if ((!cardSprite.active || waitingAfterFold || dealRound == 1)
                && (dealRound == 1 || activeCount <= 1 || waitingAfterFold || slideX >= 128 + TextRenderer.width)) {
            for (int seat = 0; seat < 5; ++seat) {
                seatEvaluated[seat] = false;
            }

            // After round 1 the human's hand is fully evaluated; in round 1 evaluateStage gives
            // the odds used for the meter.
            if (dealRound != 1) {
                players[humanSeat].evaluateHand();
                players[humanSeat].updateHandStrength();
            } else {
                players[humanSeat].evaluateStage((short) dealRound);
                players[humanSeat].handStrength = PlayerSeat.fixedToInt(PlayerSeat.fixedMul(players[humanSeat].winOdds, 102400));
            }

            if (dealRound == 1) {
                // A named starting hand slides its text across in stage 14 before betting.
                boolean hasCombo = announceCombo(humanSeat);
                if (hasCombo) {
                    titleFont.measureWidth(statusText);
                    slideX = -TextRenderer.width;
                    setStage(14);
                    slidingOut = false;
                } else {
                    setStage(4);
                }
            } else {
                setStage(4);
            }

            opponentRaised = false;
            menuSetupPending = true;
            phase = 1;
        }

        if ((!cardSprite.active || waitingAfterFold || dealRound == 1)
                && (dealRound == 1 || activeCount <= 1 || waitingAfterFold || slideX >= 128 + TextRenderer.width)) {
            switch (dealRound) {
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

            // With at most one seat able to act and betToMatch 0, stages run on without
            // betting. Stages 1-3 step dealRound to 2-4, and stage 4 goes to stage 5.
            if (activeCount <= 1 && betToMatch == 0) {
                titleFont.measureWidth(getString(0, roundTitles[dealRound - 1]));
                slideX = -TextRenderer.width;
                setStage(3);
                if (roundStage == 1) {
                    dealRound = 2;
                    if (!waitingAfterFold) {
                        cardSprite.startAnimation(0, 45, 27);
                    }
                } else if (roundStage == 2) {
                    dealRound = 3;
                    if (!waitingAfterFold) {
                        cardSprite.startAnimation(1, 45, 27);
                    }
                } else if (roundStage == 3) {
                    dealRound = 4;
                    if (!waitingAfterFold) {
                        cardSprite.startAnimation(2, 45, 27);
                    }
                } else {
                    actionType = 0;
                    previousAction = 0;
                    roundRaises = 0;
                    wentToShowdown = true;
                    setStage(5);
                }
            }
        }

        // Slides the round title in from the left by 12 per tick, pauses 5 ticks at 64, then
        // slides it out.
        if (!waitingAfterFold) {
            if (activeCount <= 1) {
                slideX = 64;
            } else {
                // After slidingOut is set, the title keeps sliding out by 12 per frame until it
                // passes 128 + TextRenderer.width.
                if (slidingOut) {
                    titleFont.measureWidth(getString(0, roundTitles[dealRound - 1]));
                    if (slideX <= 128 + TextRenderer.width) {
                        slideX += 12;
                    }

                    return;
                }

                if (slideX >= 64) {
                    slideX = 64;
                    setTickDelay(5);
                    slidingOut = true;
                    return;
                }

                if (slideX < 64) {
                    slideX += 12;
                }
            }

        }
    }

    static final void updateTurn() {
        // seatEvaluated marks a seat as handled, so evaluateStage runs at most once per seat until
        // the flag is cleared.
        if (!waitingAfterFold && !seatEvaluated[actingSeat]) {
            // A computer seat that can act gets its evaluation for this round once.
            if (players[actingSeat].isComputer && !players[actingSeat].eliminated && !players[actingSeat].folded)
                players[actingSeat].evaluateStage((short) dealRound);
            seatEvaluated[actingSeat] = true;
        }
        // When a key arrives on the human's turn, the rest of the queue is emptied so keys do not
        // pile up.
        if (actingSeat == humanSeat && keyMask != 0)
            clearKeys();
        // handTextRefreshes < 2 limits the hand-description refresh to two passes. It is shown only after the
        // first round (dealRound > 1).
        if (actingSeat == humanSeat && handTextRefreshes < 2) {
            if (dealRound > 1) {
                PlayerSeat seat;
                (seat = players[humanSeat]).handRank = (byte) evaluateBestHand(seat.handCards,
                        seat.bestRanks, seat.bestSuits, seat.handCounts);
                // Ticker text: string 145, the hand's name, and a description of its ranks.
                String handDescription = describeHand(seat.handRank, seat);
                String handMessage = formatMessage("%s%s%s", getString(0, 145), getString(0,
                        GameCanvas.handNameIds[seat.handRank - 1]), handDescription, "", "");
                // The text is replaced only when it changed, so setMessage does not restart its
                // scroll every tick.
                if (currentMessage.compareTo(handMessage) != 0) {
                    messagePalette = 0;
                    setMessage(handMessage, false, false);
                }
            }
            handTextRefreshes++;
        }
        // betting went round back to the last raiser: start the next round
        if (actingSeat == closingSeat && phase == 1) {
            if (!waitingAfterFold) {
                titleFont.measureWidth(potText);
            }
            actionType = 0;
            previousAction = 0;
            actionMenu = 0;
            roundRaises = 0;
            // Bets and round commitments are cleared for the new round.
            for (int i = 0; i < 5; i++) {
                players[i].bet = 0;
                players[i].roundStake = 0;
            }
            // The title is looked up with dealRound before it is advanced below.
            titleFont.measureWidth(getString(0, GameCanvas.roundTitles[dealRound - 1]));
            slideX = -TextRenderer.width;
            setStage(3);
            // roundStage 1 to 3 move dealRound to roundStage + 1. Any other roundStage ends the
            // game through stage 5.
            if (roundStage == 1) {
                dealRound = 2;
                if (!waitingAfterFold)
                    cardSprite.startAnimation(0, 45, 27);
            } else if (roundStage == 2) {
                dealRound = 3;
                if (!waitingAfterFold)
                    cardSprite.startAnimation(1, 45, 27);
            } else if (roundStage == 3) {
                dealRound = 4;
                if (!waitingAfterFold)
                    cardSprite.startAnimation(2, 45, 27);
            } else {
                wentToShowdown = true;
                forceEnd = true;
                setStage(5);
            }
            if (requestedStage == 3 && !waitingAfterFold)
                playSound(2);
            // closingSeat holds dealerSeat only for this advanceSeat call. It is then reset to
            // -1, so the first action of the new round records the seat that closes it (see the
            // closingSeat == -1 checks).
            closingSeat = dealerSeat;
            advanceSeat(dealerSeat);
            closingSeat = -1;
            betToMatch = 0;
            return;
        }
        // roundStage 2 to 4 share one handler. Round 1 differs because its amounts are relative to
        // roundStake.
        switch (roundStage) {
            case 2:
            case 3:
            case 4:
                switch (phase) {
                    case 1:
                        // Menu for the acting seat: 1 when nothing is to be called, 3 when others
                        // can respond and the seat has more than betToMatch, otherwise 4, call or
                        // fold.
                        if (menuSetupPending) {
                            int othersOut = 0;
                            for (int i = 0; i < 5; i++)
                                if (i != actingSeat && (players[i].chips == 0 || players[i].eliminated
                                        || players[i].folded))
                                    othersOut++;
                            if (betToMatch == 0)
                                actionMenu = 1;
                            else if (othersOut != 4 && betToMatch < players[actingSeat].chips)
                                actionMenu = 3;
                            else
                                actionMenu = 4;
                            if (actingSeat == humanSeat && actionMenu != 1) {
                                // The amount shown is what is left to call. For example,
                                // betToMatch 40 and roundStake 10 show "30".
                                String callPrompt = formatMessage(getString(0, 132), "" + (betToMatch -
                                        players[humanSeat].roundStake), "", "", "", "");
                                messagePalette = 0;
                                setMessage(callPrompt, true, false);
                            }
                            menuSetupPending = false;
                        } else {
                            if (currentMessage.compareTo("") == 0 && actingSeat == humanSeat && actionMenu != 1) {
                                String callPrompt = formatMessage(getString(0, 132), "" + (betToMatch -
                                        players[humanSeat].roundStake), "", "", "", "");
                                messagePalette = 0;
                                setMessage(callPrompt, true, false);
                            }
                            if (players[actingSeat].isComputer) {
                                if (players[actingSeat].isComputer)
                                    evaluateSeat(GameCanvas.roundStage);
                                // Actions 5 and 2 continue in phase 2 to choose an amount. Actions
                                // 1, 3 and 4 go to stage 6 after playActionSound.
                                if (actionType == 5 || actionType == 2) {
                                    phase = 2;
                                    menuSetupPending = true;
                                } else if (actionType == 3 || actionType == 4) {
                                    playActionSound();
                                    setStage(6);
                                } else if (actionType == 1) {
                                    playActionSound();
                                    setStage(6);
                                }
                            } else if (keyMask != 0) {
                                handleMenuInput();
                                if (actionType == 5 || actionType == 2) {
                                    if (actionType == 2) {
                                        // This block only handles roundStage 2 to 4. Rounds 3 and 4
                                        // take double bigBlind (20 becomes 40), round 2 takes
                                        // bigBlind, and the result is capped at the seat's limit.
                                        if (roundStage != 1 && roundStage != 2)
                                            players[actingSeat].bet = bigBlind << 1;
                                        else
                                            players[actingSeat].bet = bigBlind;
                                        getString(0, 43);
                                    } else {
                                        players[actingSeat].bet = betToMatch + minRaise;
                                        getString(0, 44);
                                    }
                                    needsRedraw = true;
                                    if (players[actingSeat].bet > players[actingSeat].chips)
                                        players[actingSeat].bet = players[actingSeat].chips;
                                    phase = 2;
                                    messagePalette = 0;
                                    setMessage(getString(0, 138), true, false);
                                    messagePalette = 0;
                                    menuSetupPending = true;
                                } else if (actionType == 3 || actionType == 4 || actionType == 1) {
                                    // The first seat to act becomes closingSeat. When the turn
                                    // comes back to it, the block at the top of updateTurn ends
                                    // the round.
                                    if (closingSeat == -1)
                                        closingSeat = actingSeat;
                                    players[actingSeat].actionsTaken++;
                                    advanceSeat(actingSeat);
                                    // If advancing lands back on closingSeat, no stage change
                                    // happens here. Because phase is set to 1 below, the next tick
                                    // runs the end-of-round block instead.
                                    if (actingSeat != closingSeat)
                                        setStage(4);
                                    menuSetupPending = true;
                                    needsRedraw = true;
                                    if (actionType == 3) {
                                        getString(0, 40);
                                    } else {
                                        getString(0, 42);
                                    }
                                    if (actionType == 3) {
                                        players[humanSeat].checksMade++;
                                    } else if (actionType == 4) {
                                        players[humanSeat].callsMade++;
                                    } else {
                                        players[humanSeat].foldsMade++;
                                        players[humanSeat].showdownCounts[dealRound]++;
                                    }
                                    if (actionType == 1) {
                                        // actionType 1 leaves the seat folded (see advanceAction).
                                        // If only one seat is left in play, the hand ends at stage
                                        // 5, and offerWatch records whether humanSeat was the one
                                        // who folded.
                                        int seatsIn = 0;
                                        for (int i = 0; i < 5; i++)
                                            if (!players[i].eliminated && !players[i].folded)
                                                seatsIn++;
                                        if (seatsIn == 1) {
                                            if (players[humanSeat].folded)
                                                offerWatch = true;
                                            else
                                                offerWatch = false;
                                            forceEnd = true;
                                            setStage(5);
                                            return;
                                        }
                                        getString(0, 41);
                                        messagePalette = 0;
                                        setMessage(getString(0, 144), true, false);
                                    }
                                    // previousAction keeps the action just taken, and actionType is
                                    // cleared so the next seat starts fresh.
                                    previousAction = actionType;
                                    actionType = 0;
                                    phase = 1;
                                }
                            }
                        }
                        break;

                    case 2:
                        if (menuSetupPending) {
                            cursorPos = 1;
                            actionMenu = 5;
                            menuSetupPending = false;
                            break;
                        }
                        // A computer seat (isComputer) hands over to stage 6 only when its stake differs from
                        // betToMatch. Otherwise it waits.
                        if (players[actingSeat].isComputer) {
                            if (players[actingSeat].bet != betToMatch) {
                                playActionSound();
                                setStage(6);
                            }
                            break;
                        }
                        // A chosen amount is committed only once 200 ms have passed since
                        // refusalTime. A hold starting at t=1000 commits at t>=1200, and until then
                        // the tick just returns.
                        if (refusalPending) {
                            int amount = 0;
                            if (actionType == 2) {
                                // roundStage 3 and 4 double bigBlind and roundStage 2 takes it as is.
                                // Any other value leaves amount at 0.
                                if (roundStage != 1 && roundStage != 2) {
                                    if (roundStage == 4 || roundStage == 3)
                                        amount = bigBlind << 1;
                                } else {
                                    amount = bigBlind;
                                }
                            } else {
                                amount = betToMatch + minRaise;
                            }
                            long current = System.currentTimeMillis();
                            if (current - refusalTime >= 200L) {
                                players[actingSeat].bet = amount;
                                if (players[actingSeat].bet > players[actingSeat].chips)
                                    players[actingSeat].bet = players[actingSeat].chips;
                                refusalPending = false;
                            }
                            break;
                        }
                        if (currentMessage.compareTo("") == 0) {
                            messagePalette = 0;
                            setMessage(getString(0, 138), true, false);
                        }
                        if (keyMask != 0) {
                            handleInput();
                            break;
                        }
                        // With no key pressed, the hold timer is reset and betStep returns to
                        // smallBlind.
                        holdStart = 0L;
                        betStep = smallBlind;
                        break;

                    default:
                        break;
                }
                return;

            case 1:
                switch (phase) {
                    case 1:
                        if (menuSetupPending) {
                            int othersOut = 0;
                            for (int i = 0; i < 5; i++)
                                if (i != actingSeat && (players[i].chips == 0 || players[i].eliminated
                                        || players[i].folded))
                                    othersOut++;
                            // The bigBlindSeat gets its own menu. It is 2 when the bet still
                            // equals bigBlind and others can respond, and 16 when nobody can.
                            if (actingSeat != bigBlindSeat) {
                                if (othersOut != 4 && betToMatch - players[actingSeat].roundStake < players[actingSeat].chips) {
                                    actionMenu = 3;
                                } else if (actingSeat == humanSeat && betToMatch <= players[actingSeat].roundStake) {
                                    actionMenu = 16;
                                } else {
                                    actionMenu = 4;
                                }
                            } else if (betToMatch == bigBlind) {
                                if (othersOut != 4 && betToMatch - players[actingSeat].roundStake < players[actingSeat].chips) {
                                    actionMenu = 2;
                                } else {
                                    actionMenu = 16;
                                }
                            } else if (othersOut != 4 && betToMatch < players[actingSeat].chips) {
                                actionMenu = 3;
                            } else {
                                actionMenu = 4;
                            }
                            if (actingSeat == humanSeat && (actionMenu != 2 && actionMenu != 1)) {
                                String callPrompt = formatMessage(getString(0, 132), "" + (betToMatch -
                                        players[humanSeat].roundStake), "", "", "", "");
                                messagePalette = 0;
                                setMessage(callPrompt, true, false);
                            }
                            menuSetupPending = false;
                        } else {
                            if (currentMessage.compareTo("") == 0 && actingSeat == humanSeat && (actionMenu != 2 && actionMenu != 1)) {
                                String callPrompt = formatMessage(getString(0, 132), "" + (betToMatch -
                                        players[humanSeat].roundStake), "", "", "", "");
                                messagePalette = 0;
                                setMessage(callPrompt, true, false);
                            }
                            if (players[actingSeat].isComputer) {
                                if (players[actingSeat].isComputer)
                                    evaluateSeat(1);
                                if (actionType == 5 || actionType == 2) {
                                    phase = 2;
                                    menuSetupPending = true;
                                } else if (actionType == 3 || actionType == 4) {
                                    playActionSound();
                                    setStage(6);
                                } else if (actionType == 1) {
                                    playActionSound();
                                    setStage(6);
                                }
                            } else if (keyMask != 0) {
                                handleMenuInput();
                                if (actionType == 5 || actionType == 2) {
                                    if (actionType == 2) {
                                        if (GameCanvas.roundStage != 1 && GameCanvas.roundStage != 2)
                                            players[actingSeat].bet = bigBlind << 1;
                                        else
                                            players[actingSeat].bet = bigBlind;
                                        getString(0, 43);
                                    } else {
                                        // In round 1 the stake is net of what the seat already put
                                        // in. For example, betToMatch 40, minRaise 20 and roundStake
                                        // 10 give a stake of 50, which is then capped at limit.
                                        players[actingSeat].bet = betToMatch + minRaise - players[actingSeat].roundStake;
                                        getString(0, 44);
                                    }
                                    if (players[actingSeat].bet > players[actingSeat].chips) {
                                        players[actingSeat].bet = players[actingSeat].chips;
                                    }
                                    phase = 2;
                                    messagePalette = 0;
                                    setMessage(getString(0, 138), true, false);
                                    messagePalette = 0;
                                    menuSetupPending = true;
                                    needsRedraw = true;
                                } else {
                                    if (actionType == 3 || actionType == 4 || actionType == 1) {
                                        if (closingSeat == -1)
                                            closingSeat = actingSeat;
                                        players[actingSeat].actionsTaken++;
                                        advanceSeat(actingSeat);
                                        if (actingSeat != closingSeat) {
                                            setStage(4);
                                        }
                                        menuSetupPending = true;
                                        needsRedraw = true;
                                    }
                                    // In round 1, foldsMade and showdownCounts are bumped only after the
                                    // last-seat check. A fold that ends the hand therefore skips
                                    // them, whereas rounds 2 to 4 count first.
                                    if (actionType == 1) {
                                        int seatsIn = 0;
                                        for (int i = 0; i < 5; i++)
                                            if (!players[i].eliminated && !players[i].folded)
                                                seatsIn++;
                                        if (seatsIn == 1) {
                                            if (players[humanSeat].folded)
                                                offerWatch = true;
                                            else
                                                offerWatch = false;
                                            forceEnd = true;
                                            setStage(5);
                                            return;
                                        }
                                        previousAction = actionType;
                                        actionType = 0;
                                        phase = 1;
                                        getString(0, 41);
                                        players[humanSeat].foldsMade++;
                                        players[humanSeat].showdownCounts[dealRound]++;
                                        messagePalette = 0;
                                        setMessage(getString(0, 144), true, false);
                                    } else if (actionType == 3 || actionType == 4) {
                                        if (actionType == 3) {
                                            getString(0, 40);
                                        } else {
                                            getString(0, 42);
                                        }
                                        if (actionType == 3) {
                                            players[humanSeat].checksMade++;
                                        } else {
                                            players[humanSeat].callsMade++;
                                        }
                                        previousAction = actionType;
                                        actionType = 0;
                                        phase = 1;
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        if (menuSetupPending) {
                            cursorPos = 1;
                            actionMenu = 5;
                            menuSetupPending = false;
                            break;
                        }
                        // In round 1 a computer seat (isComputer) always hands over to stage 6 here, whether or
                        // not its stake matches.
                        if (players[actingSeat].isComputer) {
                            if (players[actingSeat].bet != betToMatch) {
                                playActionSound();
                                setStage(6);
                                break;
                            }
                            playActionSound();
                            setStage(6);
                            break;
                        }
                        if (refusalPending) {
                            long current = System.currentTimeMillis();
                            if (current - refusalTime >= 200L) {
                                players[actingSeat].bet = betToMatch + minRaise - players[actingSeat].roundStake;
                                if (players[actingSeat].bet > players[actingSeat].chips) {
                                    players[actingSeat].bet = players[actingSeat].chips;
                                }
                                refusalPending = false;
                            }
                            break;
                        }
                        if (currentMessage.compareTo("") == 0) {
                            messagePalette = 0;
                            setMessage(getString(0, 138), true, false);
                        }

                        if (keyMask != 0) {
                            handleInput();
                            break;
                        }
                        holdStart = 0L;
                        betStep = smallBlind;
                        break;

                    default:
                        break;
                }
                return;
            default:
                // A roundStage outside 1 to 4 only changes appState.
                appState = 11;
        }
    }

    /**
     * This runs each tick of the result screen. The scoring block runs while stateTicks is 1, and
     * stateTicks is set to 0 here only once a key is pressed.
     */
    static final void finishRound() {
        waitingAfterFold = false;
        if (stateTicks == 1) {
            slidingOut = false;
            int seatsOut = 0;
            int lastActive = -1;
            for (int i = 0; i < 5; i++) {
                if (!players[i].eliminated && !players[i].folded) {
                    // Seats that are out get handRank -1 and are counted in seatsOut.
                    players[i].handRank = (byte) evaluateBestHand(players[i].handCards, players[i].bestRanks, players[i].bestSuits, players[i].handCounts);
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
            } else if (winnerSeat == humanSeat) {
                Math.abs(random.nextInt());
                int diff = pot - players[humanSeat].joinTime;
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
                // The amount is shown as, for example, "$120". drawResultHud draws it only once
                // resultStep reaches 3.
                if (seatWinnings[winnerSeat] != 0)
                    winAmountText = new StringBuffer().append("$").append(seatWinnings[winnerSeat]).toString();
                slideX = 64;
                winnerAnim.startAnimation(0, 7, 17);
                playSound(5);
            } else {
                if (seatWinnings[winnerSeat] != 0)
                    lastStatus = new StringBuffer().append(players[winnerSeat].displayName).append(" ").append(getString(0, 60)).
                            append("\n").append("$").append(seatWinnings[winnerSeat]).toString();
                // The value starts at minus the text width and grows by 12 per tick until it is
                // clamped at 64. With TextRenderer.width 12 it goes -12, 0, 12, ..., 60, 64.
                slideX = -TextRenderer.width;
                playSound(6);
            }
            savedMessage = currentMessage;
            // everyone else folded: announce the last remaining player
            if (seatsOut == 4) {
                String lastPlayerMessage;
                if (winnerSeat != humanSeat)
                    lastPlayerMessage = formatMessage(getString(0, 135), players[lastActive].displayName, "", "", "", "");
                else
                    lastPlayerMessage = formatMessage(getString(0, 136), players[lastActive].displayName, "", "", "", "");
                messagePalette = 0;
                setMessage(lastPlayerMessage, false, false);
                savedMessage = lastPlayerMessage;
                splitPot = false;
                winnerSeat = (byte) lastActive;
            }
            titleFont.measureWidth(lastStatus);
            titleFont.measureWidth(potText);
        }

        if (winnerSeat == humanSeat && !splitPot) {
            if (resultStep < 3) {
                lastStatus = getString(0, GameCanvas.resultTextIds[resultStep]);
                resultStep++;
            }
        } else if (slideX >= 64) {
            slideX = 64;
        } else if (slideX < 64) {
            slideX += 12;
            if (slideX > 64) {
                slideX = 64;
            }
        }

        // A key press leaves the result screen. Counters are updated before saveSettings: showdownsSeen
        // counts game-ending hands the player stayed in, and showdownsWon counts those the player won,
        // which also clears wentToShowdown.
        if (keyMask != 0) {
            if (wentToShowdown && !players[humanSeat].folded)
                players[humanSeat].showdownsSeen++;
            if (winnerSeat == humanSeat) {
                players[humanSeat].handsWon++;
                if (wentToShowdown) {
                    players[humanSeat].showdownsWon++;
                    wentToShowdown = false;
                }
            }
            if (!players[humanSeat].folded)
                players[humanSeat].showdownCounts[0]++;
            setStage(10);
            clearKeys();
            playSound(7);
            stateTicks = 0;
            forceEnd = true;
            // With gameType 2, the table is saved (saveTableState) as well.
            if (gameType == 2) {
                saveTableState();
                careerTableSaved = true;
            }
            saveSettings();
            // This is set again after saveSettings, so the message block below is skipped on this
            // tick.
            forceEnd = true;
        }

        if (currentMessage.compareTo("") == 0 && !forceEnd) {
            if (hintShown) {
                messagePalette = 0;
                setMessage(savedMessage, false, false);
                hintShown = false;
            } else {
                String hintMessage = new StringBuffer().append(getString(0, 133)).
                        append("                    ").append(savedMessage).toString();
                messagePalette = 0;
                setMessage(hintMessage, true, false);
                hintShown = true;
            }
        }
    }

    static final void drawResultHud() {
        titleFont.measureWidth(lastStatus);
        // stateTicks 1 also forces needsRedraw, which is never cleared in this method.
        if (stateTicks == 1 || hudDirty || needsRedraw) {
            if (stateTicks == 1)
                needsRedraw = true;
            int seatsIn = 0;
            for (int i = 0; i < 5; i++)
                if (!players[i].folded && !players[i].eliminated)
                    seatsIn++;
            // Hand cards are drawn only in requestedStage 5 with more than one seat still in.
            if (seatsIn != 1 && requestedStage == 5) {
                drawHandCards(GameCanvas.pokerHands);
                if (players[humanSeat].folded) {
                    drawBets();
                }
            }
            drawChipCounts(GameCanvas.chipsBeforePayout, true);
            drawPotHud(totalPayout);
            if (winnerSeat != humanSeat) {
                // seat distance from the player to the winner selects the portrait
                int slotDelta = 0;
                if (winnerSeat == 0) {
                    slotDelta = 4 - humanSeat;
                } else {
                    // For example, humanSeat 2 and winnerSeat 0 give 2, and humanSeat 4
                    // and winnerSeat 3 give nextIdx 0 and delta 3. seatCharacters must cover indexes
                    // 0 to 3.
                    int nextIdx = humanSeat != 4 ? humanSeat + 1 : 0;
                    if (nextIdx > winnerSeat)
                        slotDelta = nextIdx - winnerSeat;
                    else
                        slotDelta = winnerSeat - nextIdx;
                }
                drawPanel(1, 11, 34, 34, 0, -1);
                portraits[GameCanvas.seatCharacters[slotDelta]].drawFrame(0, 1, 11, 0);
            }
            hudDirty = false;
        }
        if (winnerSeat == humanSeat) {
            if (winnerAnim.active) {
                drawPanel(1, 9, 35, 39, 0, -1);
                winnerAnim.setPosition(0, 0);
                winnerAnim.advance();
            } else {
                winnerAnim.startAnimation(0, 8, 17);
            }
        }
        // blinkToggle toggles every call. When blinkStatus is set, it is used as the palette,
        // which makes the status blink.
        if (blinkToggle == 0)
            blinkToggle = 1;
        else
            blinkToggle = 0;
        titleFont.palette = blinkStatus ? blinkToggle : 0;
        titleFont.drawText(lastStatus, 64, 60, 1);
        // The amount is drawn only after the result texts have run (resultStep 3), at the x
        // position given by slideX, one text height below the status line.
        if (winnerSeat == humanSeat && resultStep >= 3) {
            titleFont.palette = blinkToggle;
            titleFont.drawString(winAmountText, slideX, 60 + TextRenderer.textHeight, 1);
        }
    }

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
                int previousBetToMatch = betToMatch;
                // actionType 4 charges seatIndex with betToMatch minus actingSeat's roundStake.
                if (actionType == 4) {
                    players[seatIndex].placeBet(betToMatch - players[actingSeat].roundStake);
                    amount = betToMatch;
                }
                int amountCollected = players[seatIndex].collectBet();
                // For raise-type actions the new betToMatch is this seat's roundStake, and
                // minRaise is the raise over the old value. For example, an old value of 20 and
                // a roundStake of 50 give minRaise 30.
                if (actionType == 2 || actionType == 5) {
                    amount = players[seatIndex].roundStake;
                }
                // Whatever collectBet returns is added to the pot.
                pot += amountCollected;
                betToMatch = amount;
                if (actionType == 2) {
                    getString(0, 43);
                } else if (actionType == 5) {
                    getString(0, 44);
                    opponentRaised = true;
                } else
                    getString(0, 42);
                if (actionType == 5 || actionType == 2) {
                    minRaise = betToMatch - previousBetToMatch;
                }
            }
            if (actingSeat != closingSeat) {
                // A raise (actionType 2 or 5) moves closingSeat to this seat, so betting must come
                // round to the raiser again. An unset closingSeat (-1) is also claimed here. Seats
                // that only act leave it where it is.
                if (closingSeat == -1 || actionType == 2 || actionType == 5)
                    closingSeat = actingSeat;
                if (actionType == 1)
                    players[actingSeat].folded = true;
                // With showThinking set, the stage changes without advancing the seat or clearing
                // actionType.
                if (showThinking) {
                    int seatsIn = 0;
                    for (int i = 0; i < 5; i++)
                        if (!players[i].eliminated && !players[i].folded)
                            seatsIn++;
                    if (seatsIn == 1) {
                        if (players[humanSeat].folded)
                            offerWatch = true;
                        else
                            offerWatch = false;
                        setStage(5);
                        return;
                    }
                    setStage(4);
                    return;
                }
                advanceSeat(actingSeat);
                if (actionType == 3 || actionType == 4 || actionType == 5 || actionType == 2) {
                    setStage(4);
                } else if (actionType == 1) {
                    int seatsIn = 0;
                    for (int i = 0; i < 5; i++)
                        if (!players[i].eliminated && !players[i].folded)
                            seatsIn++;
                    if (seatsIn == 1) {
                        if (players[humanSeat].folded) {
                            offerWatch = true;
                        } else {
                            offerWatch = false;
                        }
                        setStage(5);
                    } else {
                        setStage(4);
                    }
                }
                previousAction = actionType;
                actionType = 0;
                actionMenu = 0;
                phase = 1;
                menuSetupPending = true;
                needsRedraw = true;
            }
        }
    }

    /**
     * This clears the 5 seatWinnings and totalPayout before returning to stage 1.
     */
    static final void clearHandResults() {
        int i;
        for (i = 0; i < 5; i++)
            GameCanvas.seatWinnings[i] = 0;
        GameCanvas.totalPayout = 0;
        clearKeys();
        setStage(1);
        cursorPos = 1;
    }

    /**
     * This is a two-step slide. First slideX moves down 12 per tick to 64, then
     * setTickDelay(5) runs. After that it moves 12 per tick from 64 to 136, for example 76, 88, ...,
     * 136, and the next tick switches to stage 4.
     */
    static final void updateSlide() {
        if (slidingOut) {
            if (slideX >= 64 + 64) {
                setStage(4);
                slidingOut = false;
            } else
                slideX += 12;
        } else if (slideX >= 64) {
            slideX = 64;
            setTickDelay(5);
            slidingOut = true;
        } else if (slideX < 64) {
            slideX += 12;
            if (slideX > 64)
                slideX = 64;
        }
    }

    // Once a second, hands the turn to the next seat still in the hand; when none is left the stage moves on.
    static final void advanceTimer() {
        if (System.currentTimeMillis() - lastStamp >= 1000L) {
            // The seat that held the turn is marked sittingOut, and the test below never picks
            // that seat again.
            if (bustRemarkSeat != -1) {
                players[bustRemarkSeat].sittingOut = true;
            }
            // The scan runs forward only, up to seat 4, and skips humanSeat. It never wraps,
            // and players needs at least five entries.
            int index = bustRemarkSeat + 1;
            while (index < 5) {
                if (players[index].inHand && !players[index].sittingOut && index != humanSeat) {
                    bustRemarkSeat = index;
                    lastStamp = System.currentTimeMillis();
                    needsRedraw = true;
                    return;
                }
                index++;
            }
            // With no seat left, bustRemarkSeat goes back to -1, so the next round of turns starts
            // scanning from seat 0.
            bustRemarkSeat = -1;
            lastStamp = 0;
            setStage(1);
            if (gameType == 2) {
                saveTableState();
            }
        }
    }

    static final void evaluateSeat(int bettingRound) {
        PlayerSeat seat = players[actingSeat];
        int scoreBest = getMaxTotal();
        // When previousAction is 5, roundRaises grows before the decision, so the count passed on
        // already counts this move.
        if (previousAction == 5) {
            roundRaises++;
        }
        int callValue;
        // callValue is betToMatch, less smallBlind for smallBlindSeat or less bigBlind for bigBlindSeat,
        // plus minRaise. With betToMatch 40 and bigBlind 10, bigBlindSeat gets 30 and an
        // ordinary seat gets 40.
        if (bettingRound == 1) {
            if (actingSeat == smallBlindSeat) {
                callValue = betToMatch - smallBlind;
            } else if (actingSeat == bigBlindSeat) {
                callValue = betToMatch - bigBlind;
            } else {
                callValue = betToMatch;
            }
            callValue += minRaise;
            boolean checkAllowed = actionMenu == 2;
            boolean raiseBlocked = actionMenu == 4 || actionMenu == 16;
            boolean onButton = actingSeat == dealerSeat;
            actionType = seat.decideAction(pot, scoreBest, callValue, checkAllowed, raiseBlocked, 
                            (short)previousAction, (short)dealRound, onButton, roundRaises, false);
        } else {
            boolean raiseBlocked;
            // A zero betToMatch falls back to bigBlind at stage 2 and to twice bigBlind otherwise, so
            // bigBlind 10 gives 10 or 20. minRaise is added only when actionMenu is 3.
            if ((callValue = betToMatch) == 0) {
                if (dealRound == 2) {
                    callValue = bigBlind;
                } else {
                    callValue = bigBlind * 2;
                }
            }
            if (actionMenu == 3) {
                callValue += minRaise;
            }
            // actionMenu 1 counts as checkAllowed only on this path.

            boolean checkAllowed = actionMenu == 2 || actionMenu == 1;
            if (actionMenu == 4 || actionMenu == 16) {
                raiseBlocked = true;
            } else {
                raiseBlocked = false;
            }
            boolean onButton = actingSeat == dealerSeat;
            actionType = seat.decideAction(pot, scoreBest, callValue, checkAllowed, raiseBlocked, 
                            (short)previousAction, (short)dealRound, onButton, roundRaises, false);
        }
    }

    // Plots a single pixel.
    static final void plotPixel(int x, int y, int c) {
        graphics.setColor(c);
        graphics.fillRect(x, y, 1, 1);
    }

    // Draws a small filled triangle with an outlined edge; direction 1 mirrors the other form.
    static final void drawGlyph(int x, int y, int direction, int fillColor, int edgeColor) {
        y = y + 1;
        if (direction == 1) {
            drawPanel(x+1, y, 4, 1, fillColor, 0xffffffff);
            drawPanel(x+1, y+1, 3, 1, fillColor, 0xffffffff);
            drawPanel(x+1, y+2, 2, 1, fillColor, 0xffffffff);
            plotPixel(x+1, y+3, fillColor);
            plotPixel(x+5, y, edgeColor);
            plotPixel(x+4, y+1, edgeColor);
            plotPixel(x+3, y+2, edgeColor);
            plotPixel(x+2, y+3, edgeColor);
            plotPixel(x+1, y+4, edgeColor);
            drawPanel(x, y, 1, 5, edgeColor, 0xffffffff);
        } else {
            drawPanel(x+1, y, 4, 1, fillColor, 0xffffffff);
            drawPanel(x+2, y+1, 3, 1, fillColor, 0xffffffff);
            drawPanel(x+3, y+2, 2, 1, fillColor, 0xffffffff);
            plotPixel(x+4, y+3, fillColor);
            plotPixel(x, y, edgeColor);
            plotPixel(x+0+1, y+1, edgeColor);
            plotPixel(x+0+2, y+2, edgeColor);
            plotPixel(x+0+3, y+3, edgeColor);
            plotPixel(x+0+4, y+4, edgeColor);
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
        if (kspokerCardData1.kickers[0] > kspokerCardData2.kickers[0]) {
            return kspokerCardData1;
        }
        if (kspokerCardData1.kickers[0] < kspokerCardData2.kickers[0]) {
            return kspokerCardData2;
        }
        // The remaining indexes follow the evaluateBestHand layout, so each repeated group is compared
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
        return null;
    }

    // Evaluates the best five-card hand from per-suit rank bitmasks, starting at the highest category
    // and falling back step by step; fills ranks and suits and returns the hand category.
    static final short evaluateBestHand(short[] kspokerCardData, int[] card_ranks, short[] card_suits, byte[] suitCounts) {
        int pairedRanks;
        int categoryToTry = 9;
        short foundCategory = -1;
        int topPairRank = 0;
        byte passCount = 0;
        pairedRanks = kspokerCardData[1] & kspokerCardData[0] | kspokerCardData[1] & kspokerCardData[3] | kspokerCardData[1] & kspokerCardData[2] | kspokerCardData[0] & kspokerCardData[3] | kspokerCardData[0] & kspokerCardData[2] | kspokerCardData[3] & kspokerCardData[2];
        // topPairRank is -1 when no rank repeats, which lets the pair steps below fall straight
        // through to the next lower category.
        topPairRank = GameCanvas.highestSetBit(pairedRanks);
        straightTopRank = 0;
        flushTopRank = 0;
        highestRank = 0;
        // The fall-through chain is 9, 8, 7, 3, 2, 1. That is six steps, and the high-card step
        // always sets foundCategory, so six passes always reach a result.
        while (passCount < 6) {
            int n2;
            switch (categoryToTry) {
                case 1: {
                    foundCategory = 1;
                    n2 = 0;
                    int j = 12;
                    while (j >= 0 && n2 < 5) {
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
                    if ((foundCategory = GameCanvas.tryOnePair(kspokerCardData, card_ranks, card_suits, topPairRank)) == -1) {
                        categoryToTry = 1;
                    }
                    break;
                }
                case 3: {
                    if (topPairRank == -1) {
                        categoryToTry = 2;
                        break;
                    }
                    if ((foundCategory = GameCanvas.tryTwoPair(kspokerCardData, card_ranks, card_suits, pairedRanks, topPairRank)) == -1) {
                        categoryToTry = 2;
                    }
                    break;
                }
                case 8: {
                    if (topPairRank == -1) {
                        categoryToTry = 7;
                        break;
                    }
                    if ((foundCategory = GameCanvas.tryFourOfAKind(kspokerCardData, card_ranks, card_suits)) == -1) {
                        categoryToTry = 7;
                    }
                    break;
                }
                case 7: {
                    if ((foundCategory = tryFullHouseOrTrips(kspokerCardData, card_ranks, card_suits, pairedRanks)) == -1) {
                        categoryToTry = 3;
                    }
                    break;
                }
                case 9: {
                    // A straight flush returns here. For a flush or straight, flushSuit, flushTopRank
                    // and straightTopRank are left set for the fill-in below.
                    if ((foundCategory = GameCanvas.tryStraightOrFlush(kspokerCardData, card_ranks, card_suits, suitCounts)) == 9) break;
                    if (foundCategory == 6) {
                        card_ranks[0] = highestRank = flushTopRank;
                        card_suits[0] = flushSuit;
                        int remainingFlushRanks = kspokerCardData[flushSuit] & ~(1 << flushTopRank);
                        n2 = 1;
                        while (n2 < 5) {
                            card_ranks[n2] = GameCanvas.highestSetBit(remainingFlushRanks);
                            card_suits[n2] = flushSuit;
                            remainingFlushRanks &= ~(1 << card_ranks[n2]);
                            ++n2;
                        }
                        break;
                    }
                    if (foundCategory == 5) {
                        highestRank = straightTopRank;
                        card_ranks[0] = straightTopRank;
                        card_ranks[1] = straightTopRank - 1;
                        card_ranks[2] = straightTopRank - 2;
                        card_ranks[3] = straightTopRank - 3;
                        if (straightTopRank == 3) {
                            card_ranks[4] = 12;
                        } else {
                            card_ranks[4] = straightTopRank - 4;
                        }
                        card_suits[0] = GameCanvas.suitOfRank(kspokerCardData, straightTopRank);
                        card_suits[1] = GameCanvas.suitOfRank(kspokerCardData, straightTopRank - 1);
                        card_suits[2] = GameCanvas.suitOfRank(kspokerCardData, straightTopRank - 2);
                        card_suits[3] = GameCanvas.suitOfRank(kspokerCardData, straightTopRank - 3);
                        if (straightTopRank == 3) {
                            card_suits[4] = GameCanvas.suitOfRank(kspokerCardData, 12);
                            break;
                        }
                        card_suits[4] = GameCanvas.suitOfRank(kspokerCardData, straightTopRank - 4);
                        break;
                    }
                    categoryToTry = 8;
                }
            }
            if (foundCategory != -1) {
                return foundCategory;
            }
            ++passCount;
        }
        return -1;
    }

    // Compares two rank vectors of the given category: -1 if the first is higher, 1 if lower, 0 if equal.
    static final short compareRankVectors(int[] kspokerCardData1, int[] kspokerCardData2, int handCategory) {
        int n2 = 0;
        // Index choices follow the same evaluateBestHand layout, so slots that repeat slot 0 are not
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
            default: {
                return 0;
            }
        }
    }

    // Checks for straight flush (9), flush (6) or straight (5).
    static final short tryStraightOrFlush(short[] kspokerCardData, int[] card_ranks, short[] card_suits, byte[] suitCounts) {
        boolean is_straight = GameCanvas.hasStraight(kspokerCardData);
        boolean is_flush = GameCanvas.findFlushSuit(kspokerCardData, suitCounts);
        if (is_straight && is_flush) {
            // A straight flush can top out no higher than the best straight over all suits, so the
            // search starts at straightTopRank and walks down. hasStraight must already have run,
            // because it sets both combinedMask and straightTopRank.
            int flushRanks = combinedMask & kspokerCardData[flushSuit];
            int n = straightTopRank;
            while (n >= 3) {
                if ((flushRanks >> n - 4 & 0x1F) == 31) {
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
        // -1 makes evaluateBestHand try four of a kind next.
        return -1;
    }

    static final short tryFourOfAKind(short[] kspokerCardData, int[] card_ranks, short[] card_suits) {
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
            card_ranks[4] = GameCanvas.highestSetBit(allRanks & ~(1 << quadRank));
            card_suits[4] = GameCanvas.suitOfRank(kspokerCardData, card_ranks[4]);
            return 8;
        }
        return -1;
    }

    static final short tryTwoPair(short[] kspokerCardData, int[] card_ranks, short[] card_suits, int pairmask, int rank) {
        int n = pairmask;
        int n2 = rank;
        if (rank != -1 && (pairmask = n & ~(1 << n2)) != 0) {
            int secondPairRank = GameCanvas.highestSetBit(pairmask);
            pairmask = GameCanvas.highestSetBit((kspokerCardData[1] | kspokerCardData[0] | kspokerCardData[3] | kspokerCardData[2]) & ~(1 << n2) & ~(1 << secondPairRank));
            card_ranks[0] = n2;
            card_ranks[1] = n2;
            card_ranks[2] = secondPairRank;
            card_ranks[3] = secondPairRank;
            card_ranks[4] = pairmask;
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
    static final int highestSetBit(int rankMask) {
        int n2 = 12;
        while (n2 >= 0) {
            if ((rankMask >> n2 & 1) == 1) {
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
    static final short tryFullHouseOrTrips(short[] kspokerCardData, int[] card_ranks, short[] card_suits, int pairmask) {
        // hasThreeOfAKind sets tripsRank, which the code below reads, so it has to be called first.
        if (GameCanvas.hasThreeOfAKind(kspokerCardData)) {
            pairmask = pairmask & ~(1 << tripsRank);
            if (pairmask != 0) {
                int housePairRank = GameCanvas.highestSetBit(pairmask);
                card_ranks[0] = tripsRank;
                card_ranks[1] = tripsRank;
                card_ranks[2] = tripsRank;
                card_ranks[3] = housePairRank;
                card_ranks[4] = housePairRank;
                if ((kspokerCardData[1] & 1 << tripsRank) == 0) {
                    card_suits[0] = 0;
                    card_suits[1] = 3;
                    card_suits[2] = 2;
                } else if ((kspokerCardData[0] & 1 << tripsRank) == 0) {
                    card_suits[0] = 1;
                    card_suits[1] = 3;
                    card_suits[2] = 2;
                } else if ((kspokerCardData[3] & 1 << tripsRank) == 0) {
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
            card_ranks[0] = tripsRank;
            card_ranks[1] = tripsRank;
            card_ranks[2] = tripsRank;
            int otherRanks = (kspokerCardData[0] | kspokerCardData[1] | kspokerCardData[2] | kspokerCardData[3]) & ~(1 << tripsRank);
            card_ranks[3] = GameCanvas.highestSetBit(otherRanks);
            card_ranks[4] = GameCanvas.highestSetBit(otherRanks & ~(1 << card_ranks[3]));
            if ((kspokerCardData[1] & 1 << tripsRank) == 0) {
                card_suits[0] = 0;
                card_suits[1] = 3;
                card_suits[2] = 2;
            } else if ((kspokerCardData[0] & 1 << tripsRank) == 0) {
                card_suits[0] = 1;
                card_suits[1] = 3;
                card_suits[2] = 2;
            } else if ((kspokerCardData[3] & 1 << tripsRank) == 0) {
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
            // suitCounts holds a card count per suit. The first suit, in order 0 to 3, with five or more
            // cards is taken, and its top rank is left in flushTopRank for evaluateBestHand.
            if (suitCounts[n] >= 5) {
                flushSuit = (short)n;
                int n2 = 13;
                while (n2 >= 5) {
                    if ((kspokerCardData[flushSuit] >> n2 & 1) == 1) {
                        flushTopRank = n2;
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
            // 4 to 8 and sets straightTopRank to 8.
            if ((combinedMask >> n & 0x1F) == 31) {
                straightTopRank = n + 4;
                return true;
            }
            --n;
        }
        if ((combinedMask & 0x100F) == 4111) {
            straightTopRank = 3;
            return true;
        }
        return false;
    }

    // A rank held in at least three suits.
    static final boolean hasThreeOfAKind(short[] kspokerCardData) {
        // Each term ANDs three suits. ORing the four three-suit combinations gives the ranks held
        // in at least three suits. Four of a kind matches too, but evaluateBestHand tests it earlier.
        int tripsMask = kspokerCardData[1] & kspokerCardData[0] & kspokerCardData[3] | kspokerCardData[1] & kspokerCardData[3] & kspokerCardData[2] | kspokerCardData[1] & kspokerCardData[0] & kspokerCardData[2] | kspokerCardData[0] & kspokerCardData[3] & kspokerCardData[2];
        if (tripsMask != 0) {
            tripsRank = GameCanvas.highestSetBit(tripsMask);
            return true;
        }
        return false;
    }

    static final void resetMessage()
    {
        keyHoldFrames = 0;
        messagePanelWidth = 128;
        messageY = 0;
        messageX = 0;
        messageWidth = 0;
        currentMessage = "";
    }

    static final void updateMessage()
    {
        if(currentMessage.length() != 0)
        {
            if(messageX + messageWidth <= 0)
            {
                if(messageWaitsKey)
                    messageX = messagePanelWidth;
                else
                    currentMessage = "";
            } else
            {
                messageX -= 3;
            }
            if(forceEnd && messageWaitsKey)
            {
                currentMessage = "";
                messageWaitsKey = false;
                forceEnd = false;
                keyHoldFrames = 0;
                return;
            }
        } else
        if(keyMask != 0)
        {
            keyHoldFrames++;
            if(keyHoldFrames >= 2)
                return;
        } else
        {
            keyHoldFrames = 0;
        }
    }

    static final boolean drawMessage()
    {
        boolean messageShown = false;
        if(currentMessage.length() != 0)
        {
            drawPanel(0, 0, 128, 8, 0xff502020, 0xffffffff);
            messageFont.palette = messagePalette;
            if(messageFixed)
            {
                messageFont.drawString(currentMessage, 4, messageY, 4);
            } else
            {
                messageFont.drawString(currentMessage, messageX, messageY, 4);
            }
            messageShown = true;
        }
        if(forceEnd && messageWaitsKey)
            messageShown = true;
        return messageShown;
    }

    static final void setMessage(String newText, boolean waitForKey, boolean fixedPosition)
    {
        if(newText.compareTo(currentMessage) != 0)
        {
            currentMessage = newText;
            messageWaitsKey = waitForKey;
            messageFixed = fixedPosition;
            forceEnd = false;
            // The text starts at the right edge, messagePanelWidth being the 128-pixel panel width.
            messageX = messagePanelWidth;
            calcWidth();
            messageFont.palette = messagePalette;
        }
    }

    static final void calcWidth()
    {
        // An empty message keeps the previous messageWidth.
        if(currentMessage.compareTo("") != 0)
        {
            messageFont.measure(currentMessage);
            messageWidth = TextRenderer.textWidth;
        }
    }

    /**
     * The table is fixed at five seats. rankLabels is indexed by the rank from dealCard.
     */
    static final void initGame()
    {
        dealerSeat = 0;
        pot = 0;
        betToMatch = 0;
        splitPot = false;
        bigBlind = 0;
        smallBlind = 0;
        winnerSeat = 0;
        for(int i = 0; i < 5; i++)
            chipsBeforePayout[i] = 0;

        for(int i1 = 0; i1 < 5; i1++)
        {
            seatWinnings[i1] = 0;
        }

        totalPayout = 0;
        for(int j1 = 0; j1 < 4; j1++)
            dealtCards[j1] = 0;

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

        rankLabels[0] = "2";
        rankLabels[1] = "3";
        rankLabels[2] = "4";
        rankLabels[3] = "5";
        rankLabels[4] = "6";
        rankLabels[5] = "7";
        rankLabels[6] = "8";
        rankLabels[7] = "9";
        rankLabels[8] = "10";
        rankLabels[9] = "J";
        rankLabels[10] = "Q";
        rankLabels[11] = "K";
        rankLabels[12] = "A";
    }

    static final byte addPlayer(PlayerSeat newSeat)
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
     * has chips. If it comes back to the starting seat, dealerSeat stays there.
     */
    static final void advanceToNextPlayer()
    {
        byte startSeat = dealerSeat;
        if(dealerSeat == 4)
            dealerSeat = 0;
        else
            dealerSeat++;
        while(players[dealerSeat].folded || players[dealerSeat].eliminated || players[dealerSeat].chips == 0)
        {
            if(startSeat == dealerSeat)
                return;
            if(dealerSeat == 4)
            {
                dealerSeat = 0;
                continue;
            }
            dealerSeat++;
        }
    }

    static final void roundReset()
    {
        for(int i = 0; i < 4; i++)
            dealtCards[i] = 0;

        for(int i1 = 0; i1 < 5; i1++)
        {
            communityRanks[i1] = -1;
            communitySuits[i1] = -1;
        }

        for(int i2 = 0; i2 < 5; i2++)
        {
            pokerHands[i2].seat = -1;
            pokerHands[i2].category = -1;
            pokerHands[i2].kickers = null;
        }

    }

    /**
     * smallBlindSeat posts smallBlind and bigBlindSeat posts bigBlind. The pot is overwritten
     * here, not added to, so this must start a hand.
     */
    static final void postBetsAndBlinds()
    {
        pot = players[smallBlindSeat].addToPot(smallBlind);
        int bigBlindPaid = players[bigBlindSeat].addToPot(bigBlind);
        pot += bigBlindPaid;
        if(players[bigBlindSeat].chips == 0)
        {
            betToMatch = bigBlindPaid;
            return;
        }
        betToMatch = bigBlind;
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
        } while((dealtCards[cardSuit] >> cardRank & 1) != 0);
        dealtCards[cardSuit] = (short)(dealtCards[cardSuit] | 1 << cardRank);
        return cardRank | cardSuit << 4;
    }

    /**
     * Deals one card at a time, two passes, starting left of dealerSeat and wrapping past seat
     * 4. Folded seats are skipped.
     */
    static final void dealHoleCards()
    {
        for(int i = 0; i < 2; i++)
        {
            int j = dealerSeat + 1;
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

    static final void flopCards()
    {
        for(int i = 0; i < 3; i++)
        {
            int newCard = dealCard();
            communityRanks[i] = newCard & 0xf;
            communitySuits[i] = (short)(newCard >> 4 & 3);
            for(int k = 0; k < 5; k++)
                players[k].setCard(newCard, i + 3);

        }

    }

    static final void turnCard()
    {
        int newCard = dealCard();
        communityRanks[3] = newCard & 0xf;
        communitySuits[3] = (short)(newCard >> 4 & 3);
        for(int j = 0; j < 5; j++)
            players[j].setCard(newCard, 6);

    }

    static final void riverCard()
    {
        int newCard = dealCard();
        communityRanks[4] = newCard & 0xf;
        communitySuits[4] = (short)(newCard >> 4 & 3);
        for(int j = 0; j < 5; j++)
            players[j].setCard(newCard, 7);

    }

    static final void dealMissingCards()
    {
        for(int i = 0; i < 5; i++)
            if(communityRanks[i] == -1)
            {
                int newCard = dealCard();
                communityRanks[i] = newCard & 0xf;
                communitySuits[i] = (short)(newCard >> 4 & 3);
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
            pokerHands[i].kickers = players[i].bestRanks;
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
        winnerSeat = -1;
        if(tieFound && pickStrongerHand(pokerHands[0], pokerHands[1]) == null)
            splitPot = true;
        winnerSeat = pokerHands[0].seat;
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
        case 9:
            // Rank 12 is "A" in rankLabels.
            if(winningPlayer.bestRanks[0] == 12)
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

        case 8:
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 158), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 158), handText, "", "", "");
            break;

        case 7:
        {
            int textId;
            if((Math.abs(random.nextInt()) & 1) != 0)
                textId = 159;
            else
                textId = 160;
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, textId), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, textId), handText, "", "", "");
            break;
        }

        case 6:
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 161), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 161), handText, "", "", "");
            break;

        case 5:
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 162), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 162), handText, "", "", "");
            break;

        case 4:
        {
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

        case 3:
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 166), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 166), handText, "", "", "");
            break;

        case 2:
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 167), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 167), handText, "", "", "");
            break;

        case 1:
            if(splitPot)
                resultMessage = formatMessage(resultText, getString(0, 168), handText, "", "", "");
            else
                resultMessage = formatMessage(resultText, getString(0, 168), handText, "", "", "");
            break;
        }
        messagePalette = 0;
        setMessage(resultMessage, false, false);
    }

    /**
     * Pays out in the rank order left by findWinners. Each hand first gets back its own
     * handStake, then takes from every worse hand at most its own stake; among k tied hands,
     * each layer of the worse hand's stake is shared by those whose own stake reaches it. For
     * example, if A (best) put in 50 and B put in 100, A takes 50 from B and B later gets back
     * the other 50; if A (50) and B (100) tie against C (100), A takes 25 and B takes 75.
     */
    static final void distributeWinnings()
    {
        for(int i = 0; i < 5; i++)
            chipsBeforePayout[pokerHands[i].seat] = players[pokerHands[i].seat].chips;

        for(int j = 0; j < 5; j++)
        {
            // Stops once the pot is empty, which leaves seatWinnings unchanged for the lower-ranked
            // hands.
            if(pot == 0)
                return;
            players[pokerHands[j].seat].chips += players[pokerHands[j].seat].handStake;
            pot -= players[pokerHands[j].seat].handStake;
            int tiedCount = 1;
            for(int l = j + 1; l < 5; l++)
                if(pickStrongerHand(pokerHands[l], pokerHands[j]) == null)
                    tiedCount++;

            // A hand tied with the one before it has had its share already.
            for(int j1 = j + tiedCount; j1 < 5 && (j == 0 || pickStrongerHand(pokerHands[j - 1], pokerHands[j]) != null); j1++)
                {
                    int loserStake = players[pokerHands[j1].seat].handStake;
                    for(int l1 = 0; l1 < tiedCount; l1++)
                        {
                            // The tied winner's own stake caps what it can take from this hand.
                            // Each layer up to that cap is divided among the tied winners (sharers)
                            // whose caps reach it; integer division can leave a few chips behind
                            // in the loser's handStake.
                            int cap = Math.min(loserStake, players[pokerHands[j + l1].seat].handStake);
                            int winnerShare = 0;
                            for(int level = 0, next; level < cap; level = next)
                            {
                                int sharers = 0;
                                next = cap;
                                for(int l2 = 0; l2 < tiedCount; l2++)
                                {
                                    int otherCap = Math.min(loserStake, players[pokerHands[j + l2].seat].handStake);
                                    if(otherCap > level)
                                    {
                                        sharers++;
                                        next = Math.min(next, otherCap);
                                    }
                                }
                                winnerShare += (next - level) / sharers;
                            }
                            players[pokerHands[j + l1].seat].chips += winnerShare;
                            pot -= winnerShare;
                            players[pokerHands[j1].seat].handStake -= winnerShare;
                        }

                }

            players[pokerHands[j].seat].handStake = 0;
            seatWinnings[pokerHands[j].seat] = players[pokerHands[j].seat].chips - chipsBeforePayout[pokerHands[j].seat];
            totalPayout += seatWinnings[pokerHands[j].seat];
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
     * bestRanks 0, 2, 3 or 4. Kinds outside 1 to 9 return "".
     */
    static final String describeHand(int kind, PlayerSeat seat)
    {
        String name = "";
        
        int wordChoice = Math.abs(random.nextInt()) & 1;
        if( 0 == getString(0, 245).compareTo("FR") ) {
            wordChoice = 1;
        }
        
        switch (kind)
        {
            case 1:
                name = rankLabels[seat.bestRanks[0]];
                break;

            case 2:
                if(wordChoice != 0) {
                    if(rankLabels[seat.bestRanks[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("2") == 0) {
                        wordChoice = Math.abs(random.nextInt()) & 1;
                        if(wordChoice != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), rankLabels[seat.bestRanks[0]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), rankLabels[seat.bestRanks[0]], "", "", "", "");
                }
                break;

            case 3:
                if(wordChoice != 0) {
                    if(rankLabels[seat.bestRanks[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("2") == 0) {
                        wordChoice = Math.abs(random.nextInt()) & 1;
                        if(wordChoice != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), rankLabels[seat.bestRanks[0]], "", "", "", "");
                    }
                    
                    // Case 3 names cards 0 and 2 joined by text 227. wordChoice was already tested, so its
                    // reassignment above does not move this part to the template.
                    if(rankLabels[seat.bestRanks[2]].compareTo("A") == 0) {
                        name += getString(0, 227) + getString(0, 169);
                    } else if(rankLabels[seat.bestRanks[2]].compareTo("K") == 0) {
                        name += getString(0, 227) + getString(0, 170);
                    } else if(rankLabels[seat.bestRanks[2]].compareTo("Q") == 0) {
                        name += getString(0, 227) + getString(0, 171);
                    } else if(rankLabels[seat.bestRanks[2]].compareTo("J") == 0) {
                        name += getString(0, 227) + getString(0, 172);
                    } else if(rankLabels[seat.bestRanks[2]].compareTo("8") == 0) {
                        name += getString(0, 227) + getString(0, 173);
                    } else if(rankLabels[seat.bestRanks[2]].compareTo("2") == 0) {
                        wordChoice = Math.abs(random.nextInt()) & 1;
                        if(wordChoice != 0) {
                            name += getString(0, 227) + getString(0, 174);
                        } else {
                            name += getString(0, 227) + getString(0, 175);
                        }
                    } else {
                        name += getString(0, 227) + formatMessage(getString(0, 224), rankLabels[seat.bestRanks[2]], "", "", "", "");
                    }
                } else {
                    name += formatMessage(getString(0, 224), rankLabels[seat.bestRanks[0]], "", "", "", "");
                    name += getString(0, 227) + formatMessage(getString(0, 224), rankLabels[seat.bestRanks[2]], "", "", "", "");
                }
                break;

            case 4:
                if(wordChoice != 0) {
                    if(rankLabels[seat.bestRanks[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("2") == 0) {
                        wordChoice = Math.abs(random.nextInt()) & 1;
                        if(wordChoice != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), rankLabels[seat.bestRanks[0]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), rankLabels[seat.bestRanks[0]], "", "", "", "");
                }
                break;

            case 5:
                name = rankLabels[seat.bestRanks[0]] + getString(0, 223) + rankLabels[seat.bestRanks[4]];
                break;

            case 6:
                name = rankLabels[seat.bestRanks[0]] + " " + getString(0, 205);
                break;

            case 7:
                String connector;
                int pick = Math.abs(random.nextInt()) & 1;
                if( pick != 0 ) {
                    connector = getString(0, 225);
                } else {
                    connector = getString(0, 226);
                }
                if(wordChoice != 0) {
                    if(rankLabels[seat.bestRanks[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("2") == 0) {
                        wordChoice = Math.abs(random.nextInt()) & 1;
                        if(wordChoice != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), rankLabels[seat.bestRanks[0]], "", "", "", "");
                    }
                    
                    if(rankLabels[seat.bestRanks[3]].compareTo("A") == 0) {
                        name += " " + connector + " " + getString(0, 169);
                    } else if(rankLabels[seat.bestRanks[3]].compareTo("K") == 0) {
                        name += " " + connector + " " + getString(0, 170);
                    } else if(rankLabels[seat.bestRanks[3]].compareTo("Q") == 0) {
                        name += " " + connector + " " + getString(0, 171);
                    } else if(rankLabels[seat.bestRanks[3]].compareTo("J") == 0) {
                        name += " " + connector + " " + getString(0, 172);
                    } else if(rankLabels[seat.bestRanks[3]].compareTo("8") == 0) {
                        name += " " + connector + " " + getString(0, 173);
                    } else if(rankLabels[seat.bestRanks[3]].compareTo("2") == 0) {
                        wordChoice = Math.abs(random.nextInt()) & 1;
                        if(wordChoice != 0) {
                            name += " " + connector + " " + getString(0, 174);
                        } else {
                            name += " " + connector +  " " + getString(0, 175);
                        }
                    } else {
                        name += " " + connector +  " " + formatMessage(getString(0, 224), rankLabels[seat.bestRanks[3]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), rankLabels[seat.bestRanks[0]], "", "", "", "") + " " + connector + " " + formatMessage(getString(0, 224), rankLabels[seat.bestRanks[3]], "", "", "", "");
                }
                break;
                
            case 8:
                if(wordChoice != 0) {
                    if(rankLabels[seat.bestRanks[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(rankLabels[seat.bestRanks[0]].compareTo("2") == 0) {
                        wordChoice = Math.abs(random.nextInt()) & 1;
                        if(wordChoice != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), rankLabels[seat.bestRanks[0]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), rankLabels[seat.bestRanks[0]], "", "", "", "");
                }
                break;

            case 9:
                name = rankLabels[seat.bestRanks[0]] + getString(0, 223) + rankLabels[seat.bestRanks[4]];
                break;
        }

        return name;
    }
    
    static final int[] bytesToInts(byte[] buf)
    {
    	int[] ints = new int[buf.length / 4];

    	for( int i = 0, j = 0 ; i < ints.length ; i++, j++ )
    	{
    		ints[i] = (buf[j] & 0xFF) << 24;
    		ints[i] += (buf[++j] & 0xFF) << 16;
    		ints[i] += (buf[++j] & 0xFF) << 8;
    		ints[i] += (buf[++j] & 0xFF);
    	}

    	return ints;
    }
    
    protected final void keyPressed(int keyCode)
    {
		if( paused ) return;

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
        
        // The null and bounds tests must stay before players[actingSeat] so that the folded test
        // cannot throw.
        if(currentScreen != 2
        || currentStage != 4
                || actingSeat < 0
                || (null == players)
                || (players.length <= actingSeat)
                || players[actingSeat].folded)
            keyPending = false;
    }

	static final void clearKeys()
	{
		keyQueueTail = keyQueueHead = heldKeys = 0;
	}

	static final void pushKey(int key)
	{
		if( keyQueueTail == keyQueueHead + 8 )
		{
			return;
		}
		
		keyQueue[keyQueueTail++ % 8] = key;
	}

	static final int popKey()
	{
		if( keyQueueTail == keyQueueHead )
		{
			return 0;
		}
		
		return keyQueue[keyQueueHead++ % 8];
	}

	// Bildet Tastencodes auf Bitmasken ab
	static final int keyCodeToMask(int keyCode)
	{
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

    static final short pollMenuSelection(short[] menu)
    {
		short selection = menu[menu.length - 1];
		int selLimit = menu.length - 4;
	    
	    while( true )
	    {
	        int key = popKey();
	        
	        // In den Einstellungsmenüs liefern die Seitentasten den aktuellen Eintrag
	        if( (menu == settingsMenu || menu == pauseSettingsMenu) && selection <= 1 && (key & 0x3050) != 0 )
	        {
	            return menu[selection];
	        }
			
			if( 0 != (key & 0xC020) )
			{
				return menu[selection];
			}
			
			if( 0 != (key & 0x1414) )
			{
			    selection--;
			    if( selection < 0 )
			    {
			        selection = (short) (selLimit - 1);
			    }
			}
			
			if( 0 != (key & 0x2940) )
			{
			    selection++;
				if( selection == selLimit )
				{
					selection = 0;
				}
			}
			
			menu[menu.length - 1] = selection;
			
			if( 0 == (key & 0xD04) )
			{
				short rightKeyText = menu[selLimit + 2];
				
				if( rightKeyText != -1 && 0 != (key & 0x10000) )
				{
					return rightKeyText;
				}
			
				return -1;
			}
		}
    }

	static final void drawSoftKeyLabels(int softKey1, int softKey2)
	{
		mainFont.palette = 0;
		if( -1 != softKey1 )
		{
			mainFont.drawString(getString(0, softKey1), 2, 126, 36);
		}

		if( -1 != softKey2 )
		{
			mainFont.drawString(getString(0, softKey2), 126, 126, 40);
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
	        titleHeight = mainFont.countExtraLines(headerTitle);
	
	        titleHeight += 1;
	        titleHeight *= 9;
	        titleHeight += 16;
	        blockHeight += titleHeight;
        }
        
        blockHeight += menuSize * 9;
        
        if(-1 == menuY) {
            menuY = (128 - blockHeight) / 2;
        }

        int rowHeight = 9;

        drawTranslucentPanel(0, 19, 128, 90);

        if(textId != -1) {
	        titleFont.palette = 2;
	        titleFont.drawText(headerTitle, 64, menuY + 2, 1);
	        menuY += titleHeight;
        }
        
        if( menu == confirmMenu )
        {
        	if( -1 != promptIndex )
	        {
	            mainFont.palette = 0;
				mainFont.drawText(getString(0, promptIndex), 64, menuY - rowHeight + 2, 17);
	        }
        	
	        drawChoiceButtons(0 == menu[menuSize + 3]);
	        menu[menuSize + 2] = -1;
        }
        else
        {
			for( int i = 0 ; i < menuSize ; i++ )
			{
				if( i == menu[menuSize + 3] )
				{
					mainFont.palette = 4;
				}
				else
				{
					mainFont.palette = 0;
				}
				
				textId = menu[i];
				String menuItem = getString(0, textId);
				
				// Einstellungsmenüs zeigen neben dem Eintrag den Schalterzustand
				if( menu == settingsMenu || menu == pauseSettingsMenu )
				{
					int stateTextId = 0;
					// Texts 182 and 39 show the state of soundEnabled and showHandMeter as text 203 when true
					// and 204 when false.
					if( textId == 182 )
					{
						stateTextId = (soundEnabled ? 203 : 204);
					}
					else if( textId == 39 )
					{
						stateTextId = (showHandMeter ? 203 : 204);
					}
					
					mainFont.drawString(menuItem, 24, menuY, 4);
					
					if( stateTextId != 0 )
					{
						mainFont.drawString("<" + getString(0, stateTextId) + " >", 104, menuY, 8);
					}
				}
				else
				{
					mainFont.drawString(menuItem, 64, menuY, 1);
				}
				menuY += rowHeight;
			}
        }
        
        drawSoftKeyLabels(menu[menuSize + 1], menu[menuSize + 2]);
    }

    /**
     * A table is a run of zero-terminated strings. stringOffsets[tableIndex][k] is the offset just past
     * terminator k, where string k+1 starts. Example: "AB\0C\0" gives {3, 5}.
     */
    static final void loadStringTable(int tableIndex, int chunkIndex)
    {
        int i;
        int j;
        
        // The table refers to the chunk's array itself rather than a copy.

        stringTables[tableIndex] = chunks[chunkIndex];
        
        j = 0;
        for( i = 0 ; i < stringTables[tableIndex].length ; i++ )
        {
            if(stringTables[tableIndex][i] == 0) {
                j++;
            }
        }
        
        stringOffsets[tableIndex] = new short[j];
        j = 0;
        for( i = 0 ; i < stringTables[tableIndex].length ; i++ )
        {
            if(stringTables[tableIndex][i] == 0) {
                stringOffsets[tableIndex][j++] = (short) (i + 1);
            }
        }
    }
    
    // Liefert den nullterminierten Text Nummer stringId aus der Tabelle tableIndex

    static final String getString(int tableIndex, int stringId)
    {
        // stringId must be below the number of terminators in the row. With {3, 5}, stringId 0 spans 0..3
        // and yields "AB", and stringId 1 spans 3..5 and yields "C". The length excludes the
        // terminator.
        int start = (stringId == 0) ? 0 : (stringOffsets[tableIndex][stringId - 1] & 0xFFFF);
        int end = stringOffsets[tableIndex][stringId] & 0xFFFF;
        
        int length = end - start - 1;
        if(0 == length) return "";
        
        return new String(stringTables[tableIndex], start, length);

    }
    
    static final void releaseTable(int index)
    {
        stringOffsets[index] = null;
        stringTables[index] = null;
    }
    
    static final short readShort(byte[] buf)
    {
    	// Readers and writers share the cursor recordPos, so reset it to 0 before each record.
    	// Values are big-endian. Java evaluates operands left to right, so the high byte is read
    	// first. The result is signed: a stored 40000 reads back as -25536.
    	return (short) ((( buf[recordPos++] & 0xFF) << 8) | (buf[recordPos++] & 0xFF));
    }

    static final void writeShort(byte[] buf, int val)
    {
        buf[recordPos++] = (byte) ((val & 0xFF00) >> 8);
        buf[recordPos++] = (byte) (val & 0xFF);
    }

    static final void writeInt(byte[] buf, int val)
    {
        buf[recordPos++] = (byte) ((val & 0xFF000000) >> 24);
        buf[recordPos++] = (byte) ((val & 0x00FF0000) >> 16);
        buf[recordPos++] = (byte) ((val & 0x0000FF00) >> 8);
        buf[recordPos++] = (byte) (val & 0x000000FF);
    }

    static final int readInt(byte[] buf)
    {
    	return ((buf[recordPos++] & 0xFF) << 24)
    			+	((buf[recordPos++] & 0xFF) << 16)
    			+	((buf[recordPos++] & 0xFF) << 8)
    			+	(buf[recordPos++] & 0xFF);
    }

    /**
     * Stores the profile and settings in record 1 of store "MHGD". The layout is level, money as
     * an int, 13 statistics shorts, firstVisit, four flag bytes, 7 unlock bytes, 5 showdownCounts
     * shorts and totalWinnings as an int, 58 bytes in all.
     * loadSettings reads the same order, so a change to one needs the same change to the other.
     */
    static final void saveSettings() {
        byte[] buf = new byte[100];
        
        recordPos = 0;
        writeShort(buf, currentProfile.level);
        writeInt(buf, currentProfile.money);

        writeShort(buf, currentProfile.handsPlayed);
        writeShort(buf, currentProfile.handsWon);
        writeShort(buf, currentProfile.totalGames);
        writeShort(buf, currentProfile.wins);
        writeShort(buf, currentProfile.winCount);
        writeShort(buf, currentProfile.loseCount);
        writeShort(buf, currentProfile.actionsTaken);
        writeShort(buf, currentProfile.betsMade);
        writeShort(buf, currentProfile.reraisesMade);
        writeShort(buf, currentProfile.raisesMade);
        writeShort(buf, currentProfile.checksMade);
        writeShort(buf, currentProfile.callsMade);
        writeShort(buf, currentProfile.foldsMade);
        buf[recordPos++] = (byte) (currentProfile.firstVisit ? 1 : 0);
        
        buf[recordPos++] = (byte) (headsUpDuel ? 1 : 0);
        buf[recordPos++] = (byte) (careerTableSaved ? 1 : 0);
        
        buf[recordPos++] = (byte) (soundEnabled ? 1 : 0);
        // showHandMeter is stored inverted and loadSettings inverts it back. A missing record also
        // yields showHandMeter true.
        buf[recordPos++] = (byte) (showHandMeter ? 0 : 1);
        
        for(int i = 0; i < 7; i++) {
            buf[recordPos++] = (byte) (currentProfile.unlocked[i] ? 1 : 0);
        }
        for(int i = 0; i < 5; i++) {
            writeShort(buf, currentProfile.showdownCounts[i]);
        }
        writeInt(buf, currentProfile.totalWinnings);
        
        try{
            RecordStore rs = RecordStore.openRecordStore("MHGD", true);
            if(rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, recordPos);
            } else {
                rs.setRecord(1, buf, 0, recordPos);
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
        
        recordPos = 0;
        writeShort(buf, currentProfile.chips);
        
        for (int i = 0; i < 4; i++) {
            if (players[i] != null) {
                writeShort(buf, players[i].chips);
                buf[recordPos++] = (byte) (players[i].eliminated ? 1 : 0);
            }
        }

        try{
            RecordStore rs = RecordStore.openRecordStore("MHCD", true);
            if(rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, recordPos);
            } else {
                rs.setRecord(1, buf, 0, recordPos);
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
                
                recordPos = 0;
                
                currentProfile.level = readShort(buf);
                currentProfile.money = readInt(buf);
                
                currentProfile.handsPlayed = readShort(buf);
                currentProfile.handsWon = readShort(buf);
                currentProfile.totalGames = readShort(buf);
                currentProfile.wins = readShort(buf);
                currentProfile.winCount = readShort(buf);
                currentProfile.loseCount = readShort(buf);
                currentProfile.actionsTaken = readShort(buf);
                currentProfile.betsMade = readShort(buf);
                currentProfile.reraisesMade = readShort(buf);
                currentProfile.raisesMade = readShort(buf);
                currentProfile.checksMade = readShort(buf);
                currentProfile.callsMade = readShort(buf);
                currentProfile.foldsMade = readShort(buf);
                currentProfile.firstVisit = buf[recordPos++] == 1;
                
                headsUpDuel = buf[recordPos++] == 1;
                careerTableSaved = buf[recordPos++] == 1;
                
                soundEnabled = buf[recordPos++] == 1;
                showHandMeter = buf[recordPos++] != 1;
                
                for(int i = 0; i < 7; i++) {
                    currentProfile.unlocked[i] = buf[recordPos++] == 1;
                }
                for(int i = 0; i < 5; i++) {
                    currentProfile.showdownCounts[i] = readShort(buf);
                }
                currentProfile.totalWinnings = readInt(buf);
            } else {
                showHandMeter = true;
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
            recordPos = 0;
            currentProfile.chips = readShort(buf);
            for (int i = 0; i < 4; i++) {
                if (players[i] != null) {
                    players[i].chips = readShort(buf);
                    players[i].eliminated = buf[recordPos++] == 1;
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }}
