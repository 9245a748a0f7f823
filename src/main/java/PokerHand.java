// An evaluated hand and the seat that owns it. findWinners fills one for each seat and sorts them
// with pickStrongerHand, best first.
public final class PokerHand {
    // The seat (0-4) holding the hand, -1 when unset.
    public byte seat;
    // The hand category, 1 (high card) to 9 (straight flush), -1 for a seat out of the hand.
    public byte category;
    // The five ranks in evaluateBestHand's layout: the seat's own bestRanks.
    public int[] kickers;
}
