import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    static byte[]    byteBufferB;
    public static long clock = 0;
    static Image     cardImage;
    public static int currentPlayer;
    public static Graphics graphics;
    static int     animBase;
    public static int     difficulty;
    static String  statusText;
    static int     stage;
    static boolean gameOver;
    static int     columns;
    static int     activePlayer2;
    static int     moveCount;
    static int     actionType;
    static int     roundPhase;
    static int[]   unitOrder;
    static int     challenger;
    /**
     * Holds the millisecond time of the last turn change. 0 makes the next advanceTimer call act
     * immediately.
     */
    static long    lastStamp;
    static boolean needsRedraw;
    public static int     menuOffsetX;
    public static short   flushSuit;
    public static int     coinCount;
    public static int     highestRank;
    public static int     pairRank;
    public static short   combinedMask;
    static byte  currentSeat;
    static byte  bettingSeat;
    static byte  defaultPlayer;
    static int   pot;
    static int   actionValue;
    static int   actionBonus;
    static int   maxBet;
    static int   ante;
    /**
     * This is indexed by seat. advanceTimer reads seats 0 to 4.
     */
    static PlayerSeat[] players;

    // Once a second, hands the turn to the next seat still in the hand; when none is left the stage moves on.
    static final void advanceTimer() {
        // This acts at most once a second. Setting lastStamp to 0 after a full pass makes the next
        // call act at once.
        if (System.currentTimeMillis() - lastStamp >= 1000L) {
            // The seat that held the turn is marked timedOut, and the test below never picks a
            // timed-out seat again.
            if (challenger != -1) {
                players[challenger].timedOut = true;
            }
            // The scan runs forward only, up to seat 4, and skips currentPlayer. It never wraps,
            // and players needs at least five entries.
            int index = challenger + 1;
            while (index < 5) {
                if (players[index].inHand && !players[index].timedOut && index != currentPlayer) {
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

    static final void evaluateSeat(int skip) {
        PlayerSeat seat = players[activePlayer2];
        // This local copy shadows the static pot.
        int pot = GameCanvas.pot;
        int scoreBest = bestScore();
        // During roundPhase 5, moveCount grows before the decision, so the ordinal passed on
        // already counts this move.
        if (roundPhase == 5) {
            moveCount++;
        }
        int callValue;
        // callValue is actionValue, less ante for bettingSeat or less maxBet for defaultPlayer,
        // plus actionBonus. With actionValue 40 and maxBet 10, defaultPlayer gets 30 and an
        // ordinary seat gets 40.
        if (skip == 1) {
            if (activePlayer2 == bettingSeat) {
                callValue = actionValue - ante;
            } else if (activePlayer2 == defaultPlayer) {
                callValue = actionValue - maxBet;
            } else {
                callValue = actionValue;
            }
            callValue += actionBonus;
            boolean isEasy = columns == 2;
            boolean isNormal = columns == 4 || columns == 16;
            boolean isHard = activePlayer2 == currentSeat;
            int ordinal = moveCount;
            actionType = seat.decideAction(pot, scoreBest, callValue, isEasy, isNormal, 
                            (short)roundPhase, (short)stage, isHard, ordinal, false);
        } else {
            boolean isNormal;
            // A zero actionValue falls back to maxBet at stage 2 and to twice maxBet otherwise, so
            // maxBet 10 gives 10 or 20. actionBonus is added only when columns is 3.
            if ((callValue = actionValue) == 0) {
                if (stage == 2) {
                    callValue = maxBet;
                } else {
                    callValue = maxBet * 2;
                }
            }
            if (columns == 3) {
                callValue += actionBonus;
            }
            // columns 1 counts as isEasy only on this path.
            boolean isEasy = columns == 2 || columns == 1;
            if (columns == 4 || columns == 16) {
                isNormal = true;
            } else {
                isNormal = false;
            }
            boolean isHard = activePlayer2 == currentSeat;
            int n3 = moveCount;
            actionType = seat.decideAction(pot, scoreBest, callValue, isEasy, isNormal, 
                            (short)roundPhase, (short)stage, isHard, n3, false);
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
    static final Card pickStrongerHand(Card kspokerCardData1, Card kspokerCardData2) {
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
    static final short decodeFrame(short[] kspokerCardData, int[] card_ranks, short[] card_suits, byte[] s) {
        // kspokerCardData holds one 13-bit rank mask per suit, 0 to 3. card_ranks and card_suits
        // need five slots each and are filled in the layout that pickStrongerHand and
        // compareRankVectors read.
        int isEnd;
        int n = 9;
        short c = -1;
        int maxpoint = 0;
        byte _x = 0;
        // Bit r is set when rank r is held in at least two suits. This mask drives the pair,
        // two-pair and full-house steps. Rank 5 held in suits 0 and 2 sets bit 5; rank 5 held in
        // one suit alone does not.
        isEnd = kspokerCardData[1] & kspokerCardData[0] | kspokerCardData[1] & kspokerCardData[3] | kspokerCardData[1] & kspokerCardData[2] | kspokerCardData[0] & kspokerCardData[3] | kspokerCardData[0] & kspokerCardData[2] | kspokerCardData[3] & kspokerCardData[2];
        // maxpoint is -1 when no rank repeats, which lets the pair steps below fall straight
        // through to the next lower category.
        maxpoint = GameCanvas.highestSetBit(isEnd);
        // The straight and flush checks leave their results in these shared fields. Clearing them
        // first keeps values from an earlier hand out of this one. Because results pass through
        // static fields, two evaluations must not run interleaved.
        menuOffsetX = 0;
        coinCount = 0;
        highestRank = 0;
        // The fall-through chain is 9, 8, 7, 3, 2, 1. That is six steps, and the high-card step
        // always sets c, so six passes always reach a result.
        while (_x < 6) {
            int n2;
            switch (n) {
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
                    if (maxpoint == -1) {
                        n = 1;
                        break;
                    }
                    if ((c = GameCanvas.tryOnePair(kspokerCardData, card_ranks, card_suits, maxpoint)) == -1) {
                        n = 1;
                    }
                    break;
                }
                case 3: {
                    if (maxpoint == -1) {
                        n = 2;
                        break;
                    }
                    if ((c = GameCanvas.tryTwoPair(kspokerCardData, card_ranks, card_suits, isEnd, maxpoint)) == -1) {
                        n = 2;
                    }
                    break;
                }
                case 8: {
                    if (maxpoint == -1) {
                        n = 7;
                        break;
                    }
                    if ((c = GameCanvas.tryFourOfAKind(kspokerCardData, card_ranks, card_suits)) == -1) {
                        n = 7;
                    }
                    break;
                }
                case 7: {
                    if ((c = decodeFrameAt(kspokerCardData, card_ranks, card_suits, isEnd)) == -1) {
                        n = 3;
                    }
                    break;
                }
                case 9: {
                    // A straight flush returns here. For a flush or straight, flushSuit, coinCount
                    // and menuOffsetX are left set for the fill-in below.
                    if ((c = GameCanvas.classifyPartialHand(kspokerCardData, card_ranks, card_suits, s)) == 9) break;
                    if (c == 6) {
                        card_ranks[0] = highestRank = coinCount;
                        card_suits[0] = flushSuit;
                        // The top flush rank is removed from the suit mask, and the next four
                        // highest ranks of that suit fill slots 1 to 4. A suit of six or seven
                        // cards therefore still yields its best five. For example, ranks 12, 9, 7,
                        // 4, 2, 1 give 12, 9, 7, 4, 2.
                        int n3 = kspokerCardData[flushSuit] & ~(1 << coinCount);
                        n2 = 1;
                        while (n2 < 5) {
                            card_ranks[n2] = GameCanvas.highestSetBit(n3);
                            card_suits[n2] = flushSuit;
                            n3 &= ~(1 << card_ranks[n2]);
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
                    n = 8;
                }
            }
            if (c != -1) {
                return c;
            }
            ++_x;
        }
        return -1;
    }

    // Compares two rank vectors of the given category: -1 if the first is higher, 1 if lower, 0 if equal.
    static final short compareRankVectors(int[] kspokerCardData1, int[] kspokerCardData2, int n) {
        int n2 = 0;
        // Index choices follow the same decodeFrame layout, so slots that repeat slot 0 are not
        // read.
        switch (n) {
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
                if (kspokerCardData1[4] < kspokerCardData2[4]) {
                    return -1;
                }
                if (kspokerCardData1[4] > kspokerCardData2[4]) {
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
    static final short classifyPartialHand(short[] kspokerCardData, int[] card_ranks, short[] card_suits, byte[] s) {
        boolean is_flush = false;
        boolean is_oak = false;
        is_oak = GameCanvas.hasStraight(kspokerCardData);
        is_flush = GameCanvas.findFlushSuit(kspokerCardData, s);
        if (is_oak && is_flush) {
            // A straight flush can top out no higher than the best straight over all suits, so the
            // search starts at menuOffsetX and walks down. hasStraight must already have run,
            // because it sets both combinedMask and menuOffsetX.
            int iout2 = combinedMask & kspokerCardData[flushSuit];
            int n = menuOffsetX;
            while (n >= 3) {
                int total;
                // A five-rank window ends at n, and 31 means all five ranks are set. For example,
                // n = 9 tests ranks 5 to 9. At n = 3 the shift count is -1, which Java treats as
                // 31, so that pass never matches. The ace-low case is handled after the loop.
                if ((total = iout2 >> n - 4 & 0x1F) == 31) {
                    highestRank = n;
                    int i = 0;
                    while (i < 5) {
                        card_ranks[i] = highestRank - i;
                        card_suits[i] = GameCanvas.suitOfRank(kspokerCardData, card_ranks[i]);
                        ++i;
                    }
                    return 9;
                }
                --n;
            }
            // ace-low straight flush: ranks 0..3 plus the ace
            if (iout2 == 4111) {
                highestRank = 3;
                card_ranks[0] = 3;
                card_suits[0] = GameCanvas.suitOfRank(kspokerCardData, card_ranks[0]);
                card_ranks[1] = 2;
                card_suits[1] = GameCanvas.suitOfRank(kspokerCardData, card_ranks[1]);
                card_ranks[2] = 1;
                card_suits[2] = GameCanvas.suitOfRank(kspokerCardData, card_ranks[2]);
                card_ranks[3] = 0;
                card_suits[3] = GameCanvas.suitOfRank(kspokerCardData, card_ranks[3]);
                card_ranks[4] = 12;
                card_suits[4] = GameCanvas.suitOfRank(kspokerCardData, card_ranks[4]);
                return 9;
            }
            // When both a straight and a flush are present but no straight flush, the flush is
            // reported.
            if (is_flush) {
                return 6;
            }
            if (is_oak) {
                return 5;
            }
            return 0;
        }
        if (is_flush) {
            return 6;
        }
        if (is_oak) {
            return 5;
        }
        // -1 makes decodeFrame try four of a kind next.
        return -1;
    }

    static final short tryFourOfAKind(short[] kspokerCardData, int[] card_ranks, short[] card_suits) {
        // ANDing all four suits keeps only the ranks held in every suit.
        int n = kspokerCardData[0] & kspokerCardData[1] & kspokerCardData[2] & kspokerCardData[3];
        if (n != 0) {
            int pointJoker = GameCanvas.highestSetBit(n);
            card_ranks[0] = pointJoker;
            card_ranks[1] = pointJoker;
            card_ranks[2] = pointJoker;
            card_ranks[3] = pointJoker;
            card_suits[0] = 0;
            card_suits[1] = 1;
            card_suits[2] = 2;
            card_suits[3] = 3;
            int n2 = kspokerCardData[0] | kspokerCardData[1] | kspokerCardData[2] | kspokerCardData[3];
            // The kicker is the highest other rank in any suit.
            card_ranks[4] = GameCanvas.highestSetBit(n2 & ~(1 << pointJoker));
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
            int n3 = GameCanvas.highestSetBit(pairmask);
            // The kicker is the highest rank in any suit other than the two pair ranks.
            pairmask = GameCanvas.highestSetBit((kspokerCardData[1] | kspokerCardData[0] | kspokerCardData[3] | kspokerCardData[2]) & ~(1 << n2) & ~(1 << n3));
            card_ranks[0] = n2;
            card_ranks[1] = n2;
            card_ranks[2] = n3;
            card_ranks[3] = n3;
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
            if ((kspokerCardData[1] & 1 << n3) == 0 && (kspokerCardData[0] & 1 << n3) == 0) {
                card_suits[2] = 3;
                card_suits[3] = 2;
            } else if ((kspokerCardData[1] & 1 << n3) == 0 && (kspokerCardData[3] & 1 << n3) == 0) {
                card_suits[2] = 0;
                card_suits[3] = 2;
            } else if ((kspokerCardData[1] & 1 << n3) == 0 && (kspokerCardData[2] & 1 << n3) == 0) {
                card_suits[2] = 0;
                card_suits[3] = 3;
            } else if ((kspokerCardData[0] & 1 << n3) == 0 && (kspokerCardData[3] & 1 << n3) == 0) {
                card_suits[2] = 1;
                card_suits[3] = 2;
            } else if ((kspokerCardData[0] & 1 << n3) == 0 && (kspokerCardData[2] & 1 << n3) == 0) {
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

    static final short tryOnePair(short[] kspokerCardData, int[] card_ranks, short[] card_suits, int pointJoker) {
        int n = pointJoker;
        if (pointJoker != -1) {
            // Each kicker is the highest rank left after removing the pair and the kickers already
            // taken. For example, a pair of 9s with ranks 12, 7, 5, 2 gives 12, 7, 5.
            int n2 = GameCanvas.highestSetBit((kspokerCardData[1] | kspokerCardData[0] | kspokerCardData[3] | kspokerCardData[2]) & ~(1 << n));
            int n3 = GameCanvas.highestSetBit((kspokerCardData[1] | kspokerCardData[0] | kspokerCardData[3] | kspokerCardData[2]) & ~(1 << n) & ~(1 << n2));
            int n4 = GameCanvas.highestSetBit((kspokerCardData[1] | kspokerCardData[0] | kspokerCardData[3] | kspokerCardData[2]) & ~(1 << n) & ~(1 << n2) & ~(1 << n3));
            card_ranks[0] = n;
            card_ranks[1] = n;
            card_ranks[2] = n2;
            card_ranks[3] = n3;
            card_ranks[4] = n4;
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
            card_suits[2] = GameCanvas.suitOfRank(kspokerCardData, n2);
            card_suits[3] = GameCanvas.suitOfRank(kspokerCardData, n3);
            card_suits[4] = GameCanvas.suitOfRank(kspokerCardData, n4);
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
                int pointA = GameCanvas.highestSetBit(pairmask);
                card_ranks[0] = pairRank;
                card_ranks[1] = pairRank;
                card_ranks[2] = pairRank;
                card_ranks[3] = pointA;
                card_ranks[4] = pointA;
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
                if ((kspokerCardData[1] & 1 << pointA) == 0 && (kspokerCardData[0] & 1 << pointA) == 0) {
                    card_suits[3] = 3;
                    card_suits[4] = 2;
                } else if ((kspokerCardData[1] & 1 << pointA) == 0 && (kspokerCardData[3] & 1 << pointA) == 0) {
                    card_suits[3] = 0;
                    card_suits[4] = 2;
                } else if ((kspokerCardData[1] & 1 << pointA) == 0 && (kspokerCardData[2] & 1 << pointA) == 0) {
                    card_suits[3] = 0;
                    card_suits[4] = 3;
                } else if ((kspokerCardData[0] & 1 << pointA) == 0 && (kspokerCardData[3] & 1 << pointA) == 0) {
                    card_suits[3] = 1;
                    card_suits[4] = 2;
                } else if ((kspokerCardData[0] & 1 << pointA) == 0 && (kspokerCardData[2] & 1 << pointA) == 0) {
                    card_suits[3] = 1;
                    card_suits[4] = 3;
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
            int n2 = (kspokerCardData[0] | kspokerCardData[1] | kspokerCardData[2] | kspokerCardData[3]) & ~(1 << pairRank);
            card_ranks[3] = GameCanvas.highestSetBit(n2);
            card_ranks[4] = GameCanvas.highestSetBit(n2 & ~(1 << card_ranks[3]));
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
    static final boolean findFlushSuit(short[] kspokerCardData, byte[] s) {
        int n = 0;
        while (n < 4) {
            // s holds a card count per suit. The first suit, in order 0 to 3, with five or more
            // cards is taken, and its top rank is left in coinCount for decodeFrame.
            if (s[n] >= 5) {
                flushSuit = (short)n;
                int n2 = 13;
                while (n2 > 5) {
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
        int n = kspokerCardData[1] & kspokerCardData[0] & kspokerCardData[3] | kspokerCardData[1] & kspokerCardData[3] & kspokerCardData[2] | kspokerCardData[1] & kspokerCardData[0] & kspokerCardData[2] | kspokerCardData[0] & kspokerCardData[3] & kspokerCardData[2];
        if (n != 0) {
            pairRank = GameCanvas.highestSetBit(n);
            return true;
        }
        return false;
    }

}
