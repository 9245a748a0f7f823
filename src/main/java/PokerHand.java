// An evaluated hand and the seat that owns it.
public final class PokerHand {
    public byte seat;
    public byte category;
    public int[] kickers;
}
