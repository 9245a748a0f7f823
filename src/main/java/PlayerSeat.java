// A seat at the table, and the player's profile (skeleton).
public final class PlayerSeat {
    public static int[] chunk1Table, chunk2Table, chunk3Table, chunk4Table, chunk5Table, chunk6Table, chunk7Table,
        chunk8Table, chunk9Table, chunk10Table, chunk11Table, chunk12Table, chunk13Table, chunk14Table,
        chunk15Table, chunk16Table, chunk17Table;
    public int chips, bet, startBet, potRemainder, handStrength, winOdds, nameId, characterId, playStyle,
        digitCount, typedValue, raiseCount, joinTime, money, level, roundsPlayed, handsPlayed, handsWon,
        wins, totalGames, totalHands, totalShowdowns, countA, countB, countC, draws, losses, winCount,
        loseCount, streak, attacks, bustCount, lastWinnings, totalWinnings, bestStreak, roundsLeft,
        penalty, timesPlayed, bonus, maxChips, wager, dealerScore, lastRoll, seatIndex;
    public boolean eliminated, folded, isTurn, sittingOut, inHand, cautious, firstVisit;
    public int[] holeRanks = new int[2];
    public short[] holeSuits = new short[2];
    public int[] cardIndices = new int[5];
    public short[] bestSuits = new short[5];
    public byte handRank;
    public short[] handCards = new short[4];
    public byte[] handKickers = new byte[4];
    public String displayName;
    public boolean[] unlocked = new boolean[7];
    public boolean[] assigned = new boolean[7];
    public int[] showdownCounts = new int[5];

    public PlayerSeat(String name, int role, boolean ai) {
        displayName = name;
        isTurn = ai;
    }

    static int fixedMul(int a, int b) { return 0; }
    static int fixedToInt(int a) { return 0; }
    final void placeBet(int amount) { }
    final int collectBet() { return 0; }
    final int addToPot(int amount) { return 0; }
    final void setCard(int card, int slot) { }
    final void resetHand() { }
    final void evaluateStage(short stage) { }
    final void evaluateHand() { }
    final void updateBestHand() { }
    final void analyzeHand(int[] ranks, short[] suits) { }
    final int decideAction(int pot, int bestScore, int toCall, boolean a, boolean b, short lastAction, short stage,
                           boolean isButtonSeat, int moveNo, boolean c) { return 1; }
}
