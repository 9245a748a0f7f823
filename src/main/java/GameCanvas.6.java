import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * All game state is static and shared. Seats run 0-4 and wrap from 4 to 0. challenger is -1 when
 * none is pending.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    static byte[] spriteData;
    static byte[] byteBufferB;
    static boolean active = true;
    static Player musicPlayer;
    public static long clock = 0L;
    public static Sprite currentSprite;
    public static Sprite bodyText;
    static Image background;
    static Image avatarImage;
    static Image frameImage;
    static Image iconImage;
    private static int animationDelay = 10;
    private static long frameCount2;
    private static int lastKey;
    public static Random random = new Random();
    public static int currentPlayer;
    public static long matchTimeLeft = 60000L;
    static boolean dialogOpen;
    static int cursor;
    static short[] pixelBuffer = new short[320];
    static int animBase;
    static final short[] finalMenuKeys;
    static short[] buttonBuffer;
    static boolean confirmMode;
    private static byte[][] cachedRows;
    static short[][] cachedShorts;
    public static PokerPlayer currentProfile;
    public static int difficulty;
    public static int gameState;
    public static int mode;
    static String statusText;
    static int difficulty3;
    static int roundStage;
    static int phase;
    static boolean[] playerActed;
    static boolean roundOver;
    static boolean autoRepeat;
    static boolean paused;
    static boolean dealing;
    static boolean showingResult;
    static boolean gameOver;
    static boolean gameOver2;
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
    static int turnCount;
    static int tableBet;
    static long roundTimer;
    static int networkMode;
    static Sprite arrowSprite;
    static int slideOffset;
    static int[] unitOrder;
    static short[] aiThreshold;
    static boolean[] aiReady;
    static long lastActionTime;
    static int challenger;
    static long challengeTime;
    static int animStep;
    static boolean needsRedraw;
    static int dealer;
    static int handSize;
    static int lastSelection;
    static boolean forceEnd;
    static int[] boardRanks;
    static short[] boardSuits;
    static byte currentSeat;
    static byte bettingSeat;
    static byte defaultPlayer;
    static int actionValue;
    static int actionBonus;
    static int maxBet;
    static int ante;
    static PokerPlayer[] players;
    static int keyQueueHead;
    static int keyMask;
    static final int[] roundTitles;
    static final byte[][] comboTable;
    static final int[] comboMessages;
    static final short[] betLimits;
    static final short[][] payTable;
    static final int[] cardX;
    static final int[] cardY;
    static final int[] rankX;
    static final int[] rankY;
    static final int[] suitX;
    static final int[] suitY;

    /**
     * hands[0] owns the highlighted board. Seats that are eliminated or folded are not drawn.
     */
    static final void drawHandCards(HandResult[] hands) {
        byte ownerSeat = hands[0].seat;
        PokerPlayer owner = players[ownerSeat];
        boolean unmatched = true;

        int slot;
        for (slot = 0; slot < 5; ++slot) {
            // highlight the board cards that are part of the owner's best hand
            for (int card = 0; card < 5; ++card) {
                if (owner.bestRanks[card] == boardRanks[slot] && owner.bestSuits[card] == boardSuits[slot]) {
                    // Arrow frame 0 marks a board card that is part of the owner's best hand, and
                    // frame 1 marks one that is not. Slots are 15 px apart.
                    arrowSprite.draw(0, 45 + 15 * slot, 27, 0);
                    unmatched = false;
                    break;
                }
            }

            if (unmatched) {
                arrowSprite.draw(1, 45 + 15 * slot, 27, 0);
            }

            drawCard(boardSuits[slot], 52 + 15 * slot, 39, boardRanks[slot], 52 + 15 * slot, 30);
            unmatched = true;
        }

        for (slot = 0; slot < 5; ++slot) {
            if (!players[hands[slot].seat].eliminated && !players[hands[slot].seat].folded) {
                PokerPlayer player = players[hands[slot].seat];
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
                        if (player.bestRanks[card] == player.holeRanks[0] && player.bestSuits[card] == player.holeSuits[0]) {
                            unmatched = false;
                            break;
                        }
                    }

                    if (unmatched) {
                        if (hands[slot].seat == currentPlayer) {
                            drawPanel(51, 108, 13, 20, 8160900, 0);
                        } else {
                            arrowSprite.draw(1, frameX, frameY, 0);
                        }
                    } else if (hands[slot].seat == currentPlayer) {
                        drawPanel(51, 108, 13, 20, 13949652, 0);
                    } else {
                        arrowSprite.draw(0, frameX, frameY, 0);
                    }

                    drawCard(player.holeSuits[0], suitLeft, suitTop, player.holeRanks[0], rankLeft, rankTop);
                    unmatched = true;

                    for (int card = 0; card < 5; ++card) {
                        if (player.bestRanks[card] == player.holeRanks[1] && player.bestSuits[card] == player.holeSuits[1]) {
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
                            arrowSprite.draw(1, frameX, frameY, 0);
                        }
                    } else if (hands[slot].seat == currentPlayer) {
                        drawPanel(64, 108, 27, 20, 13949652, 0);
                    } else {
                        arrowSprite.draw(0, frameX, frameY, 0);
                    }

                    drawCard(player.holeSuits[1], suitLeft, suitTop, player.holeRanks[1], rankLeft, rankTop);
                } else {
                    if (hands[slot].seat == currentPlayer) {
                        drawPanel(51, 108, 13, 20, 8160900, 0);
                    } else {
                        arrowSprite.draw(1, frameX, frameY, 0);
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
                        arrowSprite.draw(1, secondFrameX, secondFrameY, 0);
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

        // When the search lands back on currentPlayer, dealer is cleared.
        if (activePlayer2 == currentPlayer) {
            dealer = 0;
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
        PokerPlayer player;
        for (int i = 0; i < 5; ++i) {
            if (players[i].aiControlled) {
                player = players[i];
                // A seat is skipped only in stage 1 when it is both folded and eliminated. Every
                // other AI seat re-analyses against currentPlayer's hole cards.
                if (roundStage != 1 || !players[i].folded || !players[i].eliminated) {
                    PokerPlayer human;
                    player.analyzeHand((human = players[currentPlayer]).holeRanks, human.holeSuits);
                }
            }
        }

    }

    static final void drawScrollingText(String text, int amount) {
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
            new StringBuffer().append(shifted).append("K").toString();
        }
    }

    static final void updateTimers() {
        if (!gameOver2) {
            // Action types 2, 4 and 5 share sound 8, type 1 plays sound 9, and type 3 and all
            // others are silent. No sound plays once gameOver2 is set.
            if (actionType == 2 || actionType == 5 || actionType == 4) {
                playSound2(8);
            } else if (actionType != 3) {
                if (actionType == 1) {
                    playSound2(9);
                }
            }
        }

        // Stamped on every call, even when no sound plays.
        lastActionTime = System.currentTimeMillis();
    }

    static final boolean announceCombo(int seat) {
        PokerPlayer player;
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
                if (!players[seat].rebuyOffered && challenger == -1 && seat != currentPlayer) {
                    challenger = seat;
                    challengeOffered = true;
                    playSound2(3);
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
                int limit;
                if (difficulty == 2) {
                    limit = betLimits[currentProfile.tableLevel];
                } else {
                    limit = 500;
                }

                // If the bank still covers the limit (500, or the table's bet limit on difficulty
                // 2), play can go on: screen 6 follows and bustCount grows. Otherwise screen 11 is
                // shown.
                if (players[currentPlayer].bank >= limit) {
                    setScreen(6);
                    gameOver = true;
                    if (players[currentPlayer].eliminated) {
                        ++players[currentPlayer].bustCount;
                    }

                    playSound2(3);
                    return;
                }

                setScreen(11);
            } else {
                // Win path: table chips move into the bank and are kept as lastWinnings. The
                // method does not return here, so the checks below still run.
                resetSelection();
                playSound2(0);
                ++players[currentPlayer].wins;
                PokerPlayer winner = players[currentPlayer];
                winner.bank += players[currentPlayer].chips;
                players[currentPlayer].lastWinnings = players[currentPlayer].chips;
                players[currentPlayer].chips = 0;
                setScreen(5);
            }
        } else if (bustedCount == 3 && difficulty != 2) {
            lastKey = 0;
        }

        if (challengeOffered) {
            challengeTime = System.currentTimeMillis();
            setStage(15);
        } else {
            if (networkMode == 1) {
                int humanFolded = 0;
                if (dealing && players[currentPlayer].folded) {
                    humanFolded = 1;
                }

                // In network mode the round restarts at once unless currentPlayer folded during
                // dealing.
                if (humanFolded == 0) {
                    clearRound();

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
                            lastSelection = 0;
                            showMessage(getString(0, 133), true, false);
                            setStage(8);

                            for (int seat = 0; seat < 4; ++seat) {
                                if (!players[seat].eliminated) {
                                    // roll is normally 0..999. With roll <= threshold, a threshold
                                    // of 600 passes 601 of 1000 values and 300 passes 301.
                                    // Math.abs(Integer.MIN_VALUE) stays negative, so that one draw
                                    // gives a negative roll, which always passes. Seats whose roll
                                    // fails keep their earlier aiReady value.
                                    int roll = Math.abs(random.nextInt()) % 1000;
                                    PokerPlayer opponent = players[seat];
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
                            clearRound();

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
        // dealMissingCards runs at most once per call, however many seats are ready.
        for (int seat = 0; seat < 4; ++seat) {
            if (aiReady[seat]) {
                dealMissingCards();
                break;
            }
        }

        // Any key ends the round early and flags forceEnd before going back to stage 2.
        if (keyMask != 0) {
            clearRound();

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
            maxBet = payTable[currentProfile.tableLevel][1] * blindLevel;
            ante = payTable[currentProfile.tableLevel][0] * blindLevel;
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

            lastSelection = 0;
            showMessage(message, false, false);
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
                    players[seat].currentBet = 0;
                    players[seat].totalBet = 0;
                    players[seat].raiseCount = 0;
                    ++activeCount;
                }
            }

            tableBet = ante;
            roundTimer = 0L;
            prepareDeck();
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
            turnCount = 0;
            needsRedraw = true;
            // difficulty3 is read here before the reset to 1 below, so it must already be at least
            // 1 on entry.
            bodyText.setText(getString(0, roundTitles[difficulty3 - 1]));
            slideOffset = -Sprite.width;
            playSound2(10);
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
        // In network mode actionBonus only survives the first stage.
        if (networkMode == 1) {
            networkUpdate();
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
        // stage). In addition, the title must have slid fully off to 128 + Sprite.width, unless at
        // most one seat can still act.
        if ((!arrowSprite.busy || gameOver2 || difficulty3 == 1)
                && (difficulty3 == 1 || activeCount <= 1 || gameOver2 || slideOffset >= 128 + Sprite.width)) {
            for (int seat = 0; seat < 5; ++seat) {
                playerActed[seat] = false;
            }

            if (difficulty3 != 1) {
                players[currentPlayer].evaluateHand();
                players[currentPlayer].updateBestHand();
            } else {
                players[currentPlayer].evaluateStage((short) difficulty3);
                players[currentPlayer].handStrength = PokerPlayer.fixedToInt(PokerPlayer.fixedMul(players[currentPlayer].winOdds, 102400));
            }

            if (difficulty3 == 1) {
                boolean hasCombo = announceCombo(currentPlayer);
                if (hasCombo) {
                    bodyText.setText(statusText);
                    slideOffset = -Sprite.width;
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

        if ((!arrowSprite.busy || gameOver2 || difficulty3 == 1)
                && (difficulty3 == 1 || activeCount <= 1 || gameOver2 || slideOffset >= 128 + Sprite.width)) {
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
                bodyText.setText(getString(0, roundTitles[difficulty3 - 1]));
                slideOffset = -Sprite.width;
                setStage(3);
                if (roundStage == 1) {
                    difficulty3 = 2;
                    if (!gameOver2) {
                        arrowSprite.drawAt(0, 45, 27);
                    }
                } else if (roundStage == 2) {
                    difficulty3 = 3;
                    if (!gameOver2) {
                        arrowSprite.drawAt(1, 45, 27);
                    }
                } else if (roundStage == 3) {
                    difficulty3 = 4;
                    if (!gameOver2) {
                        arrowSprite.drawAt(2, 45, 27);
                    }
                } else {
                    actionType = 0;
                    turnCount = 0;
                    moveCount = 0;
                    attackedThisTurn = true;
                    setStage(5);
                }
            }
        }

        if (!gameOver2) {
            if (activeCount <= 1) {
                slideOffset = 64;
            } else {
                // After showingResult is set, the title keeps sliding out by 12 per frame until it
                // passes 128 + Sprite.width.
                if (showingResult) {
                    bodyText.setText(getString(0, roundTitles[difficulty3 - 1]));
                    if (slideOffset <= 128 + Sprite.width) {
                        slideOffset += 12;
                    }

                    return;
                }

                // On slide-in the title moves 12 per frame until it reaches 64, then snaps to
                // exactly 64. From -40 it takes nine steps (68, clamped to 64).
                if (slideOffset >= 64) {
                    slideOffset = 64;
                    setCursor(5);
                    showingResult = true;
                    return;
                }

                if (slideOffset < 64) {
                    slideOffset += 12;
                }
            }

        }
    }

}
