import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends FullCanvas implements Runnable {
    static byte[] imageData;
    static byte[] textData;
    static byte[] soundData;
    static int frameCounter = 0;
    static boolean soundOn = true;
    static Player musicPlayer;
    public static long lastTick = 0L;
    static int fontIndex;
    public static TextRenderer titleDisplay;
    public static TextRenderer statusDisplay;
    static Image backgroundImage;
    private static int animationDelay = 10;
    public static Random random = new Random();
    public static int currentPlayer;
    public static long timeLimit = 60000L;
    public static Graphics graphics;
    static DirectGraphics directGraphics;
    static int cursor;
    static short[] lineBuffer = new short[320];
    static int animTimer;
    static short[] palette;
    static short[] altPalette;
    static int entryCount;
    static boolean paused;
    static short[][] spriteFrames;
    public static int cursorPos;
    public static int mode;
    static int difficulty3;
    static int roundKind;
    static int phase;
    static boolean[] buttonStates;
    static int[] winThresholds;
    static boolean blinkStatus;
    static boolean vibrationEnabled;
    static boolean musicEnabled;
    static boolean menuOpen;
    static boolean hintShown;
    static boolean dealing;
    static boolean pendingSwitch;
    static boolean resourcesLoaded;
    static boolean gameOver2;
    static String playerName;
    static boolean gameOver;
    static boolean betting;
    static boolean clearedLevel;
    static int columns;
    static int activePlayer2;
    static int actionCount;
    static int moveCount;
    static int menuSelection;
    static int actionType;
    static int drawSongGrid;
    static int cursorIndex;
    static long keyHoldTime;
    static String lastStatus;
    static String savedMessage;
    static int networkMode;
    static TextRenderer infoDisplay;
    static TextRenderer timerDisplay;
    static TextRenderer arrowSprite;
    static TextRenderer scoreDisplay;
    static int drawStatsPage;
    static TextRenderer[] buttons;
    static int[] unitOrder;
    static int secondsPassed;
    static boolean skipAdvance;
    static long lastActionTime;
    static long lastInputTime;
    static boolean canAct;
    static long holdStart;
    static long nextStamp;
    static int turnCount;
    static boolean needsRedraw;
    static int aiTurn;
    static String emptyString;
    static int resultStep;
    static boolean hudDirty;
    public static int highScore;
    static String currentMessage;
    static boolean introShown;
    static int pageIndex;
    static int scrollOffset;
    static boolean forceEnd;
    static HandSlot[] rankedSeats;
    static byte currentSeat;
    static byte defaultPlayer;
    static int hitCount;
    static int[] playerNumbers;
    static int pot;
    static int actionValue;
    static int actionBonus;
    static int[] menuSlots;
    static boolean splitPot;
    static byte activePlayer;
    static int maxBet;
    static int ante;
    static PlayerSeat[] players;
    static int keyMask;
    static final int[] roundTitleIds;
    static final int[] resultTextIds;
    static final int[] cardTable;
    static boolean cheatEnabled;

    static final void updateTurn() {
        // buttonStates marks a seat as handled, so resolveHand runs at most once per seat until
        // the flag is cleared.
        if (!gameOver2 && !buttonStates[activePlayer2]) {
            if (players[activePlayer2].isTurn && !players[activePlayer2].isBusted && !players[activePlayer2].isFolded)
                players[activePlayer2].resolveHand((short) difficulty3);
            buttonStates[activePlayer2] = true;
        }
        if (activePlayer2 == currentPlayer && keyMask != 0)
            clearRoundState();
        // aiTurn < 2 limits the hand-description refresh to two passes. It is shown only after the
        // first round (difficulty3 > 1).
        if (activePlayer2 == currentPlayer && aiTurn < 2) {
            if (difficulty3 > 1) {
                PlayerSeat seat;
                (seat = players[currentPlayer]).handRank = (byte) decodeFrame(seat.handCards,
                        seat.handCounts, seat.handRanks, seat.handKickers);
                String msg0 = describeHand(seat.handRank, seat);
                String msg1 = formatMessage("%s%s%s", getString(0, 145), getString(0,
                        GameCanvas.cardTable[seat.handRank - 1]), msg0, "", "");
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
                statusDisplay.setText(playerName);
            }
            actionType = 0;
            drawSongGrid = 0;
            columns = 0;
            moveCount = 0;
            // This assumes exactly 5 seats, so players must hold at least 5 entries.
            for (int i = 0; i < 5; i++) {
                players[i].stake = 0;
                players[i].startBet = 0;
            }
            // The title is looked up with difficulty3 before it is advanced below.
            statusDisplay.setText(getString(0, GameCanvas.roundTitleIds[difficulty3 - 1]));
            drawStatsPage = -TextRenderer.lineHeight;
            setStage(3);
            // roundKind 1 to 3 move difficulty3 to roundKind + 1. Any other roundKind ends the
            // game through stage 5.
            if (roundKind == 1) {
                difficulty3 = 2;
                if (!gameOver2)
                    arrowSprite.drawIcon(0, 45, 27);
            } else if (roundKind == 2) {
                difficulty3 = 3;
                if (!gameOver2)
                    arrowSprite.drawIcon(1, 45, 27);
            } else if (roundKind == 3) {
                difficulty3 = 4;
                if (!gameOver2)
                    arrowSprite.drawIcon(2, 45, 27);
            } else {
                gameOver = true;
                forceEnd = true;
                setStage(5);
            }
            if (mode == 3 && !gameOver2)
                playSound2(2);
            // actionCount holds currentSeat only for this advanceSeat call. It is then reset to
            // -1, so the first action of the new round records the seat that closes it (see the
            // actionCount == -1 checks).
            actionCount = currentSeat;
            advanceSeat(currentSeat);
            actionCount = -1;
            actionValue = 0;
            return;
        }
        // roundKind 2 to 4 share one handler. Round 1 differs because its amounts are relative to
        // startBet.
        switch (roundKind) {
            case 2:
            case 3:
            case 4:
                switch (phase) {
                    case 1:
                        if (clearedLevel) {
                            int temp = 0;
                            for (int i = 0; i < 5; i++)
                                if (i != activePlayer2 && (players[i].limit == 0 || players[i].isBusted
                                        || players[i].isFolded))
                                    temp++;
                            // This picks the option set: 1 when there is nothing to call, 3 when
                            // others can still respond and the call is below the seat's limit,
                            // otherwise 4.
                            if (actionValue == 0)
                                columns = 1;
                            else if (temp != 4 && actionValue < players[activePlayer2].limit)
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
                                    evaluateSeat(GameCanvas.roundKind);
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
                                        // This block only handles roundKind 2 to 4. Rounds 3 and 4
                                        // take double maxBet (20 becomes 40), round 2 takes
                                        // maxBet, and the result is capped at the seat's limit.
                                        if (roundKind != 1 && roundKind != 2)
                                            players[activePlayer2].stake = maxBet << 1;
                                        else
                                            players[activePlayer2].stake = maxBet;
                                        getString(0, 43);
                                    } else {
                                        players[activePlayer2].stake = actionValue + actionBonus;
                                        getString(0, 44);
                                    }
                                    needsRedraw = true;
                                    if (players[activePlayer2].stake > players[activePlayer2].limit)
                                        players[activePlayer2].stake = players[activePlayer2].limit;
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
                                    players[activePlayer2].actions++;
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
                                        players[currentPlayer].ended++;
                                        players[currentPlayer].handMenu[difficulty3]++;
                                    }
                                    if (actionType == 1) {
                                        // actionType 1 leaves the seat folded (see advanceAction).
                                        // If only one seat is left in play, the hand ends at stage
                                        // 5, and dealing records whether currentPlayer was the one
                                        // who folded.
                                        int temp = 0;
                                        for (int i = 0; i < 5; i++)
                                            if (!players[i].isBusted && !players[i].isFolded)
                                                temp++;
                                        // This return skips the reset of actionType and phase
                                        // below, because the hand is over.
                                        if (temp == 1) {
                                            if (players[currentPlayer].isFolded)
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
                            menuSelection = 1;
                            columns = 5;
                            clearedLevel = false;
                            break;
                        }
                        // An isTurn seat hands over to stage 6 only when its stake differs from
                        // actionValue. Otherwise it waits.
                        if (players[activePlayer2].isTurn) {
                            if (players[activePlayer2].stake != actionValue) {
                                updateTimers();
                                setStage(6);
                            }
                            break;
                        }
                        // A chosen amount is committed only once 200 ms have passed since
                        // holdStart. A hold starting at t=1000 commits at t>=1200, and until then
                        // the tick just returns.
                        if (canAct) {
                            int amount = 0;
                            if (actionType == 2) {
                                // roundKind 3 and 4 double maxBet and roundKind 2 takes it as is.
                                // Any other value leaves amount at 0.
                                if (roundKind != 1 && roundKind != 2) {
                                    if (roundKind == 4 || roundKind == 3)
                                        amount = maxBet << 1;
                                } else {
                                    amount = maxBet;
                                }
                            } else {
                                amount = actionValue + actionBonus;
                            }
                            long current = System.currentTimeMillis();
                            if (current - holdStart >= 200L) {
                                players[activePlayer2].stake = amount;
                                if (players[activePlayer2].stake > players[activePlayer2].limit)
                                    players[activePlayer2].stake = players[activePlayer2].limit;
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
                        keyHoldTime = 0L;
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
                            int temp = 0;
                            for (int i = 0; i < 5; i++)
                                if (i != activePlayer2 && (players[i].limit == 0 || players[i].isBusted
                                        || players[i].isFolded))
                                    temp++;
                            // The defaultPlayer seat gets its own menu. It is 2 when the bet still
                            // equals maxBet and others can respond, and 16 when nobody can.
                            if (activePlayer2 != defaultPlayer) {
                                if (temp != 4 && actionValue - players[activePlayer2].startBet < players[activePlayer2].limit) {
                                    columns = 3;
                                } else if (activePlayer2 == currentPlayer && actionValue <= players[activePlayer2].startBet) {
                                    columns = 16;
                                } else {
                                    columns = 4;
                                }
                            } else if (actionValue == maxBet) {
                                if (temp != 4 && actionValue - players[activePlayer2].startBet < players[activePlayer2].limit) {
                                    columns = 2;
                                } else {
                                    columns = 16;
                                }
                            } else if (temp != 4 && actionValue < players[activePlayer2].limit) {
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
                                        if (GameCanvas.roundKind != 1 && GameCanvas.roundKind != 2)
                                            players[activePlayer2].stake = maxBet << 1;
                                        else
                                            players[activePlayer2].stake = maxBet;
                                        getString(0, 43);
                                    } else {
                                        // In round 1 the stake is net of what the seat already put
                                        // in. For example, actionValue 40, bonus 20 and startBet
                                        // 10 give a stake of 50, which is then capped at limit.
                                        players[activePlayer2].stake = actionValue + actionBonus - players[activePlayer2].startBet;
                                        getString(0, 44);
                                    }
                                    if (players[activePlayer2].stake > players[activePlayer2].limit) {
                                        players[activePlayer2].stake = players[activePlayer2].limit;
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
                                        players[activePlayer2].actions++;
                                        advanceSeat(activePlayer2);
                                        if (activePlayer2 != actionCount) {
                                            setStage(4);
                                        }
                                        clearedLevel = true;
                                        needsRedraw = true;
                                    }
                                    // In round 1, ended and handMenu are bumped only after the
                                    // last-seat check. A fold that ends the hand therefore skips
                                    // them, whereas rounds 2 to 4 count first.
                                    if (actionType == 1) {
                                        int temp = 0;
                                        for (int i = 0; i < 5; i++)
                                            if (!players[i].isBusted && !players[i].isFolded)
                                                temp++;
                                        if (temp == 1) {
                                            if (players[currentPlayer].isFolded)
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
                                        players[currentPlayer].ended++;
                                        players[currentPlayer].handMenu[difficulty3]++;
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
                            menuSelection = 1;
                            columns = 5;
                            clearedLevel = false;
                            break;
                        }
                        // In round 1 an isTurn seat always hands over to stage 6 here, whether or
                        // not its stake matches.
                        if (players[activePlayer2].isTurn) {
                            if (players[activePlayer2].stake != actionValue) {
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
                            if (current - holdStart >= 200L) {
                                players[activePlayer2].stake = actionValue + actionBonus - players[activePlayer2].startBet;
                                if (players[activePlayer2].stake > players[activePlayer2].limit) {
                                    players[activePlayer2].stake = players[activePlayer2].limit;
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
                        keyHoldTime = 0L;
                        cursorIndex = ante;
                        break;

                    default:
                        break;
                }
                return;
            default:
                // A roundKind outside 1 to 4 only changes animationDelay.
                animationDelay = 11;
        }
    }

    /**
     * This runs each tick of the result screen. The scoring block runs while networkMode is 1, and
     * networkMode is set to 0 here only once a key is pressed.
     */
    static final void finishRound() {
        gameOver2 = false;
        if (networkMode == 1) {
            pendingSwitch = false;
            int temp = 0;
            int lastActive = -1;
            for (int i = 0; i < 5; i++) {
                if (!players[i].isBusted && !players[i].isFolded) {
                    // Seats that are out get handRank -1 and are counted in temp.
                    players[i].handRank = (byte) decodeFrame(players[i].handCards, players[i].handCounts, players[i].handRanks, players[i].handKickers);
                    lastActive = i;
                } else {
                    players[i].handRank = -1;
                    temp++;
                }
            }
            announceResults();
            payOutPot();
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
                playSound2(5);
            } else {
                if (playerNumbers[activePlayer] != 0)
                    lastStatus = new StringBuffer().append(players[activePlayer].displayName).append(" ").append(getString(0, 60)).
                            append("\n").append("$").append(playerNumbers[activePlayer]).toString();
                // The value starts one line above the top and slides down 12 per tick until it is
                // clamped at 64. With lineHeight 12 it goes -12, 0, 12, ..., 60, 64.
                drawStatsPage = -TextRenderer.lineHeight;
                playSound2(6);
            }
            savedMessage = currentMessage;
            // everyone else folded: announce the last remaining player
            if (temp == 4) {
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
            statusDisplay.setText(lastStatus);
            statusDisplay.setText(playerName);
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
            if (gameOver && !players[currentPlayer].isFolded)
                players[currentPlayer].streak++;
            if (activePlayer == currentPlayer) {
                players[currentPlayer].rounds++;
                if (gameOver) {
                    players[currentPlayer].attacks++;
                    gameOver = false;
                }
            }
            if (!players[currentPlayer].isFolded)
                players[currentPlayer].handMenu[0]++;
            setStage(10);
            clearRoundState();
            playSound2(7);
            networkMode = 0;
            forceEnd = true;
            // With cursorPos 2, the table is saved before the reset.
            if (cursorPos == 2) {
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
        statusDisplay.setText(lastStatus);
        // networkMode 1 also forces needsRedraw, which is never cleared in this method.
        if (networkMode == 1 || hudDirty || needsRedraw) {
            if (networkMode == 1)
                needsRedraw = true;
            int temp = 0;
            for (int i = 0; i < 5; i++)
                if (!players[i].isFolded && !players[i].isBusted)
                    temp++;
            // Hand cards are drawn only in mode 5 with more than one seat still in.
            if (temp != 1 && mode == 5) {
                drawHandCards(GameCanvas.rankedSeats);
                if (players[currentPlayer].isFolded) {
                    drawSlotIcons();
                }
            }
            drawPlayerList(GameCanvas.menuSlots, true);
            drawScoreBadge(hitCount);
            if (activePlayer != currentPlayer) {
                // seat distance from the player to the winner selects the portrait
                int slotDelta = 0;
                if (activePlayer == 0) {
                    slotDelta = 4 - currentPlayer;
                } else {
                    // For example, currentPlayer 2 and activePlayer 0 give 2, and currentPlayer 4
                    // and activePlayer 3 give nextIdx 0 and delta 3. unitOrder must cover indexes
                    // 0 to 4.
                    int nextIdx = currentPlayer != 4 ? currentPlayer + 1 : 0;
                    if (nextIdx > activePlayer)
                        slotDelta = nextIdx - activePlayer;
                    else
                        slotDelta = activePlayer - nextIdx;
                }
                drawPanel(1, 11, 34, 34, 0, -1);
                buttons[GameCanvas.unitOrder[slotDelta]].drawFrame(0, 1, 11, 0);
            }
            hudDirty = false;
        }
        if (activePlayer == currentPlayer) {
            if (timerDisplay.dirty) {
                drawPanel(1, 9, 35, 39, 0, -1);
                timerDisplay.setDigits(0, 0);
                timerDisplay.clear();
            } else {
                timerDisplay.drawIcon(0, 8, 17);
            }
        }
        // fontIndex toggles every call. When blinkStatus is set, it is used as the alignment,
        // which makes the status blink.
        if (fontIndex == 0)
            fontIndex = 1;
        else
            fontIndex = 0;
        statusDisplay.align = blinkStatus ? fontIndex : 0;
        statusDisplay.drawText(lastStatus, 64, 60, 1);
        // The amount is drawn only after the result texts have run (resultStep 3), at the x
        // position given by drawStatsPage, one ascent below the status line.
        if (activePlayer == currentPlayer && resultStep >= 3) {
            statusDisplay.align = fontIndex;
            statusDisplay.drawTextLeft(emptyString, drawStatsPage, 60 + TextRenderer.ascent, 1);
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
                    players[seatIndex].applyDamage(actionValue - players[activePlayer2].startBet);
                    amount = actionValue;
                }
                int rolled = players[seatIndex].rollAction();
                // For raise-type actions the new actionValue is this seat's startBet, and
                // actionBonus is the raise over the old value. For example, an old value of 20 and
                // a startBet of 50 give actionBonus 30.
                if (actionType == 2 || actionType == 5) {
                    amount = players[seatIndex].startBet;
                }
                // Whatever rollAction returns is added to the pot.
                pot += rolled;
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
                    players[activePlayer2].isFolded = true;
                // With skipAdvance set, the stage changes without advancing the seat or clearing
                // actionType.
                if (skipAdvance) {
                    int temp = 0;
                    for (int i = 0; i < 5; i++)
                        if (!players[i].isBusted && !players[i].isFolded)
                            temp++;
                    if (temp == 1) {
                        if (players[currentPlayer].isFolded)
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
                    int temp = 0;
                    for (int i = 0; i < 5; i++)
                        if (!players[i].isBusted && !players[i].isFolded)
                            temp++;
                    if (temp == 1) {
                        if (players[currentPlayer].isFolded) {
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
        clearRoundState();
        setStage(1);
        menuSelection = 1;
    }

    /**
     * This is a two-step slide. First drawStatsPage moves down 12 per tick to 64, then
     * setCursor(5) runs. After that it moves 12 per tick from 64 to 136, for example 76, 88, ...,
     * 136, and the next tick switches to stage 4.
     */
    static final void updateSlide() {
        if (pendingSwitch) {
            if (drawStatsPage >= 64 + 64) {
                setStage(4);
                pendingSwitch = false;
            } else
                drawStatsPage += 12;
        } else if (drawStatsPage >= 64) {
            drawStatsPage = 64;
            setCursor(5);
            pendingSwitch = true;
        } else if (drawStatsPage < 64) {
            drawStatsPage += 12;
            if (drawStatsPage > 64)
                drawStatsPage = 64;
        }
    }
}
