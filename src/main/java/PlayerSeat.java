// A seat at the table, and the player's profile (seat 4 is the profile object): its cards, its
// bets, and the computer players' decisions, driven by the tables chunk1Table to chunk17Table
// (chunks 1-17 of /4, sources in res/4/1.ints to 17.ints). Odds are percents of a win against one
// random hand, kept as fixed point with 1024 for 1.
public final class PlayerSeat {
    public static int[] chunk1Table, chunk2Table, chunk3Table, chunk4Table, chunk5Table, chunk6Table, chunk7Table,
        chunk8Table, chunk9Table, chunk10Table, chunk11Table, chunk12Table, chunk13Table, chunk14Table,
        chunk15Table, chunk16Table, chunk17Table;
    public int chips, bet, roundStake, handStake, handStrength, winOdds, remarkId, characterId, playStyle,
        digitCount, typedValue, raiseCount, joinTime, money, level, roundsPlayed, handsPlayed, handsWon,
        wins, totalGames, actionsTaken, foldsMade, betsMade, reraisesMade, raisesMade, checksMade, callsMade, winCount,
        loseCount, showdownsSeen, showdownsWon, bustCount, lastWinnings, totalWinnings;
    public boolean eliminated, folded, isComputer, sittingOut, inHand, cautious, firstVisit;
    public int[] holeRanks = new int[2];
    public short[] holeSuits = new short[2];
    public int[] bestRanks = new int[5];
    public short[] bestSuits = new short[5];
    public byte handRank;
    public short[] handCards = new short[4];
    public byte[] handCounts = new byte[4];
    public String displayName;
    public boolean[] unlocked = new boolean[7];
    public boolean[] assigned = new boolean[7];
    public int[] showdownCounts = new int[5];
    // The board alone, in the layout of handCards and handCounts, and room for its evaluation.
    private short[] boardCards = new short[4];
    private byte[] boardCounts = new byte[4];
    private static int[] boardRanks = new int[5];
    private static short[] boardSuits = new short[5];

    // role is not used: a computer seat gets its playStyle from GameCanvas.tacticTable.
    public PlayerSeat(String name, int role, boolean ai) {
        displayName = name;
        isComputer = ai;
        money = 500;
        firstVisit = true;
        for (int i = 0; i < 7; i++) {
            // the characters that cost nothing are there from the start
            unlocked[i] = GameCanvas.unlockThresholds[i] == 0;
        }
        resetHand();
    }

    // Multiplies two fixed-point numbers (1024 for 1).
    static final int fixedMul(int a, int b) {
        // The product is taken as a long so it cannot overflow before the shift. For example,
        // fixedMul(512, 102400) is 51200, half of 100.
        return (int) ((long) a * b >> 10);
    }

    static final int fixedToInt(int a) {
        // An arithmetic shift, so it rounds down: fixedToInt(-1) is -1, not 0.
        return a >> 10;
    }

    // Sets the amount to put in now, at most the chips left.
    final void placeBet(int amount) {
        // bet never exceeds chips, so a short stack puts in all it has.
        bet = amount < chips ? amount : chips;
    }

    // Moves bet from the chips into the pot: committed this round (roundStake) and this hand
    // (handStake). Returns the amount moved.
    final int collectBet() {
        int amount = bet;
        chips -= amount;
        roundStake += amount;
        handStake += amount;
        bet = 0;
        return amount;
    }

    // Posts a blind, all the chips if they are fewer. Returns the amount paid.
    final int addToPot(int amount) {
        placeBet(amount);
        return collectBet();
    }

    // card is the rank (0 = two ... 12 = ace) in bits 0-3 and the suit in bits 4-5. Slots 0 and 1
    // are the hole cards, 3 to 7 the board. Rank r of suit s is bit r of handCards[s], and
    // handCounts[s] counts the cards of suit s, as evaluateBestHand reads them.
    final void setCard(int card, int slot) {
        // Example: card 44 (0x2C) is rank 12, an ace, of suit 2.
        int rank = card & 15;
        int suit = card >> 4 & 3;
        if (slot == 0) {
            // a new deal: nothing is kept from the last hand this seat played
            resetHand();
        }
        if (slot < 2) {
            holeRanks[slot] = rank;
            holeSuits[slot] = (short) suit;
        } else {
            // Board cards (slot 2 and up) also go into boardCards, so the board can be evaluated
            // without the hole cards.
            boardCards[suit] |= 1 << rank;
            boardCounts[suit]++;
        }
        // Every card, hole or board, is set here, so handCards holds all the seat's cards.
        handCards[suit] |= 1 << rank;
        handCounts[suit]++;
    }

    final void resetHand() {
        for (int i = 0; i < 4; i++) {
            handCards[i] = boardCards[i] = 0;
            handCounts[i] = boardCounts[i] = 0;
        }
        // -1 marks no hole cards dealt; analyzeHand skips ranks[0] < 0.
        holeRanks[0] = holeRanks[1] = -1;
        holeSuits[0] = holeSuits[1] = -1;
        handRank = -1;
        winOdds = handStrength = 0;
    }

    // Sets winOdds for the betting round stage (1 before the flop, 2-4 after the flop, turn and
    // river).
    final void evaluateStage(short stage) {
        if (stage == 1) {
            // Example: 60 percent gives (60 << 10) / 100 = 614.
            winOdds = (startOdds(holeRanks, holeSuits) << 10) / 100;
        } else {
            evaluateHand();
        }
    }

    // The percent with which two hole cards beat one random hand: chunk1Table, 13 by 13, row the
    // lower rank and column the higher one for suited cards, the other way round otherwise.
    private static final int startOdds(int[] ranks, short[] suits) {
        // Example: a five and a king are low 3 and high 11, giving index 50 suited and 146
        // offsuit. A pair has the same index either way.
        int high = ranks[0] > ranks[1] ? ranks[0] : ranks[1];
        int low = ranks[0] + ranks[1] - high;
        return chunk1Table[suits[0] == suits[1] ? low * 13 + high : high * 13 + low];
    }

    // Finds the best five cards (handRank, bestRanks, bestSuits) and sets winOdds from them.
    final void evaluateHand() {
        handRank = (byte) GameCanvas.evaluateBestHand(handCards, bestRanks, bestSuits, handCounts);
        // The rank part scales by top rank over 12: a best rank of 6 (an eight) adds half of the
        // ace's share, and integer division drops the rest.
        int odds;
        // The hand is the hole cards' only if its category beats what the board makes alone; an
        // equal category counts as the board's.
        if (handRank > GameCanvas.evaluateBestHand(boardCards, boardRanks, boardSuits, boardCounts)) {
            // The hole cards make the hand: chunk2Table is its percent by category at top rank
            // two, chunk3Table what an ace adds.
            odds = chunk2Table[handRank] + chunk3Table[handRank] * bestRanks[0] / 12;
        } else {
            // The board makes the hand, for everyone: chunk4Table is its percent by category
            // with a two as the best hole card, chunk5Table what an ace adds.
            odds = chunk4Table[handRank] + chunk5Table[handRank] * (holeRanks[0] > holeRanks[1] ? holeRanks[0] : holeRanks[1]) / 12;
            // Only 3 or 4 board cards reach the draws below, so cards - 3 indexes entry 0 (flop)
            // or 1 (turn).
            int cards = boardCounts[0] + boardCounts[1] + boardCounts[2] + boardCounts[3];
            if (cards < 5) {
                int all = 0;
                int board = 0;
                for (int i = 0; i < 4; i++) {
                    // chunk6Table: what four cards of a suit add on the flop and on the turn
                    if (handCounts[i] == 4 && boardCounts[i] < 4) {
                        // Exactly four of a suit with a hole card among them: four on the board
                        // alone is everyone's.
                        odds += chunk6Table[cards - 3];
                    }
                    all |= handCards[i];
                    board |= boardCards[i];
                }
                // i runs 0-9 so bits i to i+3 stay within ranks 0-12. An ace counts only high
                // here.
                for (int i = 0; i < 10; i++) {
                    // chunk7Table: what four ranks in a row add on the flop and on the turn
                    if ((all >> i & 15) == 15 && (board >> i & 15) != 15) {
                        odds += chunk7Table[cards - 3];
                        // Added once, however many four-rank runs there are.
                        break;
                    }
                }
            }
        }
        // Capped at 100 percent. For example, 75 becomes 768.
        winOdds = ((odds < 100 ? odds : 100) << 10) / 100;
    }

    // Shows winOdds on the hand meter, as 0 to 100.
    final void updateHandStrength() {
        // 102400 is 100 in fixed point. For example, winOdds 768 gives 76800, then 75.
        handStrength = fixedToInt(fixedMul(winOdds, 102400));
    }

    // Reads the player's hole cards at the start of the next hand. If the player showed them
    // rather than folding, a seat that would have raised with them turns cautious.
    final void analyzeHand(int[] ranks, short[] suits) {
        // Skipped before a hand is dealt (-1 ranks) and when the player folded.
        if (ranks[0] >= 0 && !GameCanvas.players[GameCanvas.humanSeat].folded) {
            cautious = startOdds(ranks, suits) >= chunk9Table[playStyle];
        }
    }

    // Decides a computer seat's turn: 1 fold, 2 bet, 3 check, 4 call or 5 raise, and for 2 and 5
    // the amount to put in now, in bet. pot is the pot, bestScore the biggest stack (not used),
    // toCall the least a bet or raise must put in now, canCheck is set when nothing is to pay (a
    // bet is 2 after the flop, 5 before it), callOnly when a raise is not allowed, lastAction the
    // action of the seat before (0 none), stage 1-4 the betting round, isButtonSeat for the
    // dealer, raises the raises this round so far; the last argument is not used.
    final int decideAction(int pot, int bestScore, int toCall, boolean canCheck, boolean callOnly, short lastAction,
                           short stage, boolean isButtonSeat, int raises, boolean unused) {
        int style = playStyle;
        // nextInt() % n may be negative. roll is made 0-999 by abs, and the stray below runs from
        // -chunk13Table[style] to +chunk13Table[style].
        int roll = Math.abs(GameCanvas.random.nextInt() % 1000);
        // chunk13Table: how far the style's reading of its odds strays, up or down
        int strength = fixedToInt(fixedMul(winOdds, 102400)) + GameCanvas.random.nextInt() % (chunk13Table[style] + 1);
        if (isButtonSeat) {
            // chunk16Table: what acting last is worth, by betting round
            strength += chunk16Table[stage];
        }
        // chunk9Table: the style's percent to bet or raise; chunk14Table: what it adds for each
        // raise already made this round, 100 or more for no raise at all
        int raiseNeed = chunk9Table[style] + chunk14Table[raises < chunk14Table.length ? raises : chunk14Table.length - 1];
        // The chunk14Table index stops at its last entry for any count of raises beyond it.
        if (canCheck) {
            // Bets a strong hand unless slow-playing it (chunk11Table, per thousand), bluffs a
            // weak one now and then (chunk10Table, per thousand), or checks.
            if (strength >= raiseNeed ? roll >= chunk11Table[style] : roll < chunk10Table[style]) {
                // Before the flop the opening action is a raise (5) over the blinds, after it a
                // bet (2).
                return raise(toCall, style, stage == 1 ? 5 : 2);
            }
            return 3;
        }
        int price = GameCanvas.betToMatch - roundStake;
        if (price > chips) {
            price = chips;
        }
        // Past this point price is at least 1 and at most chips, so chips is not 0. price * 4 /
        // chips then runs 0-4, so chunk17Table needs five entries.
        if (price <= 0) {
            return 4;
        }
        // chunk8Table: the style's percent to go on; chunk15Table: what it adds after the action
        // before (0-5), and at 6 when cautious; chunk17Table: what it adds by the quarters of its
        // chips the call costs. The price against the pot sets the least percent too.
        int need = chunk8Table[style] + chunk15Table[lastAction] + (cautious ? chunk15Table[6] : 0) + chunk17Table[price * 4 / chips];
        // The pot odds: 50 to call into a pot of 150 needs 50 * 100 / 200 = 25 percent.
        if (need < price * 100 / (pot + price)) {
            need = price * 100 / (pot + price);
        }
        if (!callOnly && strength >= raiseNeed && strength >= need && roll >= chunk11Table[style]) {
            return raise(toCall, style, 5);
        }
        return strength >= need ? 4 : 1;
    }

    // Sets bet for a bet or raise: the least allowed plus the style's share of it (chunk12Table,
    // percent), all the chips when that would leave less than the least.
    private final int raise(int least, int style, int action) {
        // Example: least 20 and a style share of 50 gives 30.
        bet = least + least * chunk12Table[style] / 100;
        // The bet either leaves at least least chips behind or is all in. For example, with 100
        // chips and least 20, a bet of 90 becomes 100.
        if (bet > chips - least) {
            bet = chips;
        }
        return action;
    }
}
