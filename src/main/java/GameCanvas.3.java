import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends FullCanvas implements Runnable {

    static byte[] spriteData;

    static byte[] imageBytes;

    static byte[] byteBufferB;

    public static boolean paused;

    public static boolean hintsOn;

    static boolean active = true;

    static int currentSoundIndex = -1;

    static Player musicPlayer;
    public static long clock = 0L;
    static int lastKey;
    static boolean keyPending;
    static boolean loadingDone;
    static int blink;

    public static TextRenderer currentSprite;
    static Image cardImage2;
    static Image background;
    static Image frameImage;
    static Image iconImage;
    static int scrollOffset;

    private static int animationDelay = 10;
    private static int menuSelection;

    public static Random random = new Random();

    public static long pausedDuration = 0L;

    public static int currentPlayer;
    public static Graphics graphics;
    static boolean fullRedraw;
    static int selectedOption;
    static int menuOffset;
    static int animFrame;
    static int menuCount;
    static int menuTop;
    static final short[] finalMenuKeys;
    static short[] shortData;
    static int chunkCount;
    static int[] chunkTable;
    static byte[][] chunks;
    static boolean chunksReady;
    private static byte[][] byteTables;
    static short[][] shortTables;
    public static PlayerSeat currentProfile;
    public static int difficulty;
    public static int gameState;
    public static int gameMode2;
    public static int gameMode;
    public static int mode;
    static int difficulty3;
    static int roundNumber;
    static int[] scores;
    static int menuCursor;
    static boolean gameStarted;
    static boolean autoRepeat;
    static boolean ended;
    static boolean actionDone;
    static boolean hintShown;
    static boolean promptShown;
    static boolean gameOver;
    static boolean gameOver2;
    static boolean needsRepaint;
    static long messageStamp;
    static int messageTimer;
    static boolean turnStarted;
    static boolean roundEnded;
    static boolean dealing;
    static int cursorIndex;
    static int activePlayer2;
    static int actionBonus;
    static int actionCount;
    static int cursorPos;
    static int actionType;
    static int betStep;
    static long lastActionTime;
    static int counter;
    static TextRenderer arrowSprite;
    static TextRenderer[] slotTexts;
    static int turnCount;
    static int[] unitOrder;
    static int dealIndex;
    static short[] seatTimers;
    static boolean[] seatFlags;
    static boolean roundFlag;
    static boolean turnFlag;
    static boolean waitFlag;
    static int pendingSeat;
    static long pendingSince;
    static int optionIndex;
    static int animStep;
    static int timer;
    static int[] heldKeys;
    static int buttonIndex;
    static boolean needsRedraw;
    public static int viewWidth;
    public static int viewHeight;
    static int selectedItem;
    static int itemCount;
    static TextRenderer tableSprite;
    static int lastSelection;
    static boolean actionCommitted;
    static int hitCount;
    static int pot;
    static int actionValue;
    static int slideOffset;
    static boolean sliding;
    static PlayerSeat[] players;
    static int keyRepeat;
    static int keyMask;
    static final byte[] pointTable;
    static final int[][] tacticTable;
    static final byte[] stepTable;
    static final byte[] speedTable;
    static final int[] bonusTable;
    static final byte[][] kickTable;
    static final byte[] indexMap;
    static final short[] betLimits;
    static final byte[] chipDivisors;
    static final int[] bidTable;
    static final int[][] layoutGrid;
    static boolean cheatEnabled;

    // ---------- Resource chunks ----------

    private static final void flushCache() {
        chunkTable = null;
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

    static final void setStage(int sub) {
        mode = sub;
        counter = 0;
        needsRedraw = true;
    }

    static final void setCursor(int cursor) {
        animStep = cursor;
        timer = 0;
    }

    // The last four keys pressed are compared against the cheat codes.
    static final boolean handleKeys() {
        // A key value of -1 discards any partly entered sequence.
        if (lastKey == -1) {
            for (int i = 0; i < 4; i++) heldKeys[i] = -1;
            return false;
        }

        // Each call stores the key in the first empty slot. The slots are compared with the four
        // rows of layoutGrid only when the fourth slot is filled; with fewer keys the call returns
        // false and keeps the partial sequence.
        for (int i = 0; i < 4; i++) {
            if (heldKeys[i] == -1) {
                heldKeys[i] = lastKey;
                if (i != 3) break;

                boolean matched = false;
                for (int code = 0; code < 4; code++) {
                    // A row matches only if all four keys are equal position by position, so order
                    // matters.
                    if (heldKeys[0] == layoutGrid[code][0] && heldKeys[1] == layoutGrid[code][1] &&
                        heldKeys[2] == layoutGrid[code][2] && heldKeys[3] == layoutGrid[code][3]) {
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
                for (int k = 0; k < 4; k++) heldKeys[k] = -1;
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

        roundEnded = false;
        turnStarted = false;
        gameOver2 = false;
        needsRepaint = false;
        activePlayer2 = 0;
        actionBonus = activePlayer2;
        actionCount = -1;

        for (int i = 0; i < 4; i++) {
            seatTimers[i] = 600;
            seatFlags[i] = false;
        }

        actionDone = false;
        hintShown = false;
        promptShown = false;
        turnCount = 0;
        cursorPos = 1;
        messageStamp = 0L;
        messageTimer = 0;
        betStep = 0;
        lastActionTime = 0L;
        roundFlag = false;
        turnFlag = false;
        pendingSeat = -1;
        pendingSince = 0L;
        loadingDone = false;
        for (int i = 0; i < 4; i++) {
            heldKeys[i] = -1;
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
                    // With hints on in difficulty 2, every new seat gets the same character,
                    // indexMap[level].
                    characterIndex = indexMap[currentProfile.level];
                }

                // Add new player character
                PlayerSeat newPlayer = new PlayerSeat("", stepTable[characterIndex], true);
                addSeat(newPlayer);

                // Initialize AI player bets
                players[seat].characterId = characterIndex;
                players[seat].name = getString(0, 74 + characterIndex);
                getString(0, 88 + characterIndex);
                // The play style is one of the first pointTable[characterIndex] entries in that
                // character's tacticTable row.
                players[seat].playStyle = tacticTable[characterIndex][Math.abs(random.nextInt()) % pointTable[characterIndex]];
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
            addSeat(currentProfile);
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
            players[currentPlayer].bankroll -= betAmount;
        }

        players[currentPlayer].chips = betAmount;
        players[currentPlayer].currentBet = 0;

        for (int i = 0; i < 3; i++) {
            // Integer division, so each chipDivisors entry must be nonzero. For example, 500 with
            // a divisor of 4 gives 125.
            scores[i] = betAmount / chipDivisors[i];
        }

        resetMessage();
        tableSprite = currentSprite;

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
        gameStarted = true;

        resetSelection();
        playSound2(4);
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
            lastSelection = 0;
            setMessage(getString(0, 30 + messageTimer), true, true);
            messageTimer = messageTimer == 3 ? 0 : messageTimer + 1;
            messageStamp = System.currentTimeMillis();
        }

        // A folded player triggers the waiting message only outside stages 1, 2, 5, 8 and 10, and
        // only when some key bit is set.
        boolean result = (players[currentPlayer].folded && gameMode != 5 && gameMode != 1 && gameMode != 2 && gameMode != 8 && gameMode != 10
            && keyMask != 0);

        // the player has folded: start showing the waiting message
        if (result) {
            gameOver2 = true;
            lastSelection = 0;
            setMessage(getString(0, 30), true, true);
            arrowSprite.visible = false;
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
                    if (currentProfile.bankroll >= bidTable[character] && !currentProfile.unlocked[character]) {
                        menuCursor = character;
                        setScreen(10);
                        break;
                    }
                }

                // Delay 11 applies only when no unlock was offered.
                if (gameState != 10) {
                    animationDelay = 11;
                }

                // Chips left at the table return to the bankroll.
                currentProfile.bankroll += currentProfile.chips;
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
                        resetSelection();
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
                currentProfile.bankroll += currentProfile.chips;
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
            difficulty = 1;
            players[currentPlayer].bankroll = 500;

            if (difficulty == 2) {
                cheatEnabled = false;
                hintsOn = false;
            }

            resetState();
        }
    }

    static final void updateOptions() {
        if (counter == 1) {
            players[currentPlayer].currentBet = 0;
            needsRedraw = true;
        }

        if ((keyMask & '\uc020') != 0) {
            if (gameOver) {
                if (difficulty == 1) {
                    resetSelection();
                    menuSelection = 0;
                    animationDelay = 12;
                    hintsOn = false;
                } else {
                    cheatEnabled = false;
                    hintsOn = false;
                    resetSelection();
                    resetState();
                    gameMode2 = 1;
                    animationDelay = 12;
                }
            } else {
                if (difficulty == 2) {
                    // A difficulty 2 retry charges the level stake again.
                    currentProfile.bankroll -= betLimits[currentProfile.level];
                    resetState();
                }

                animationDelay = 11;
            }
        } else if ((keyMask & 12368) != 0) {
            // These keys toggle between the two outcomes that select then carries out.
            gameOver = !gameOver;
        }
    }

    static final void updateContinue() {
        if ((keyMask & '\uc020') != 0) {
            players[currentPlayer].currentBet = 0;
            resetSelection();
            animationDelay = 12;
            menuSelection = 0;
            hintsOn = true;
            resetState();
            cheatEnabled = true;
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
            scrollOffset = 0;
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
            // setScreen(9) resets counter, so each new scrollOffset reads its indexMap entry on
            // its first tick.
            buttonIndex = indexMap[scrollOffset];
        }

        if ((keyMask & '\uc020') != 0) {
            scrollOffset++;
            // Seven entries are shown, and the seventh select plays sound 3.
            if (scrollOffset < 7) {
                setScreen(9);
            } else {
                playSound(3);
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
            resetSelection();
            currentProfile.unlocked[menuCursor] = true;
            animationDelay = 12;
        }
    }

    static final void runPhase() {
        switch (difficulty3) {
            case 1:
                computeBets();
                dealToSeats();
                break;
            case 2:
                dealCard();
                dealInitialRound();
                break;
            case 3:
                dealCard();
                dealExtraCard();
                break;
            case 4:
                dealCard();
                dealDealerCard();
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
                    // Wrapping goes to the same top position as moving up, 1 when cursorIndex is 4
                    // or 16 and 0 otherwise. Keep both rules in step.
                    cursorPos = cursorIndex == 4 || cursorIndex == 16 ? 1 : 0;
                } else {
                    cursorPos++;
                }
            } else if ((keyMask & 32) != 0 || (keyMask & 16384) != 0) {
                // Select current action
                if (cursorPos == 0) {
                    if (cursorIndex == 1) {
                        actionType = 2;
                    } else if (cursorIndex == 3 || cursorIndex == 2) {
                        actionType = 5;
                    }

                    actionDone = false;
                } else if (cursorPos == 1) {
                    if (cursorIndex == 3 || cursorIndex == 4) {
                        actionType = 4;
                        // Bets only the difference up to actionValue. With actionValue 40 and
                        // roundBet 10, 30 is placed, and what collectBet returns goes to the pot.
                        players[activePlayer2].placeBet(actionValue - players[activePlayer2].roundBet);
                        int collected = players[activePlayer2].collectBet();
                        pot += collected;
                    } else {
                        actionType = 3;
                    }

                    actionDone = false;
                    actionCommitted = true;
                    cursorPos = 1;
                } else if (cursorPos == 2) {
                    // For cursorIndex 1 or 2 without actionDone, folding asks for confirmation
                    // first. Otherwise it folds at once.
                    if (cursorIndex != 1 && cursorIndex != 2 || actionDone) {
                        // Fold
                        actionType = 1;
                        players[activePlayer2].folded = true;
                        actionDone = false;
                        actionCommitted = true;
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
            int topPos = cursorIndex == 4 || cursorIndex == 16 ? 1 : 0;
            if (cursorPos == topPos) {
                cursorPos = 2;
            } else {
                cursorPos--;
            }
        }
    }

}
