import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The phone tests share one table: the raise refusals are tried at the first turn of the first
// hand, which the quick-game test then plays out.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickGameTest {

    @Test
    public void computerPlayersOnlyTakeLegalActions() throws Throwable {
        Phone.run(QuickGameTest.class, "decisions");
    }

    public static void decisions() throws Exception {
        Phone.paintWhile(10, Image.createImage(128, 128).getGraphics()); // loads the /4 tables
        Random r = new Random(7);
        // Slot 2 is skipped, as when the game deals: 0 and 1 are hole cards, 3-7 the board.
        int[] slots = { 0, 1, 3, 4, 5, 6, 7 };
        for (int i = 0; i < 3000; i++) {
            PlayerSeat s = new PlayerSeat("", 0, true);
            int c = r.nextInt(7);
            s.playStyle = GameCanvas.tacticTable[c][r.nextInt(GameCanvas.tacticCounts[c])];
            int stage = 1 + r.nextInt(4);
            // A new dealtCards for each trial, so no card stays marked from the one before.
            GameCanvas.dealtCards = new short[4];
            // Two cards before the flop, then 5, 6 or 7 cards for stages 2, 3 and 4.
            for (int k = 0; k < (stage == 1 ? 2 : stage + 3); k++) {
                s.setCard(GameCanvas.dealCard(), slots[k]);
            }
            s.evaluateStage((short) stage);
            // chips is at least 1, so the seat is never broke.
            s.chips = 1 + r.nextInt(1000);
            s.roundStake = r.nextInt(100);
            GameCanvas.betToMatch = r.nextInt(300);
            // callOnly is only set when a check is not allowed.
            boolean canCheck = r.nextBoolean(), callOnly = !canCheck && r.nextBoolean();
            int toCall = 10 + r.nextInt(200);
            int a = s.decideAction(30 + r.nextInt(1000), 0, toCall, canCheck, callOnly, (short) r.nextInt(6),
                (short) stage, r.nextBoolean(), r.nextInt(5), false);
            // With a check open, only a check or the opening bet or raise is allowed. Otherwise
            // fold, call, or a raise unless callOnly.
            assertTrue(canCheck ? a == 3 || a == (stage == 1 ? 5 : 2) : a == 1 || a == 4 || a == 5 && !callOnly);
            if (a == 2 || a == 5) {
                // A bet or raise fits the chips and is at least toCall unless it is all in.
                assertTrue(s.bet <= s.chips && (s.bet >= toCall || s.bet == s.chips));
            }
        }
    }

    @Test
    public void distributeWinningsPaysSidePotsAndSplits() {
        // seat 3 is all in for 100 with the best hand: 100 from each; seat 0 takes the rest
        assertArrayEquals(new int[] { 400, 0, 0, 320, 0 }, pay(new int[] { 300, 20, 0, 100, 300 }, new int[] { 4, -1, -1, 5, 3 }));
        // seats 0 and 1 hold equal hands: they share the 200 that seat 2 lost
        assertArrayEquals(new int[] { 300, 300, 0, 0, 0 }, pay(new int[] { 200, 200, 200, 0, 0 }, new int[] { 5, 5, 3, -1, -1 }));
        // seat 0 (all in for 50) ties seat 1: they share the first 50 of seat 2's stake, seat 1 takes the rest
        assertArrayEquals(new int[] { 75, 175, 0, 0, 0 }, pay(new int[] { 50, 100, 100, 0, 0 }, new int[] { 5, 5, 3, -1, -1 }));
    }

    // Stakes and hand categories by seat (-1 folded), the hands sorted best first as findWinners
    // leaves them. Returns the chips paid to each seat.
    static int[] pay(int[] stakes, int[] categories) {
        GameCanvas.initGame();
        PokerHand[] hands = GameCanvas.pokerHands;
        for (int i = 0; i < 5; i++) {
            GameCanvas.players[i] = new PlayerSeat("", 0, true);
            GameCanvas.players[i].handStake = stakes[i];
            // The pot is the sum of the stakes, so it must be exactly emptied.
            GameCanvas.pot += stakes[i];
            hands[i].seat = (byte) i;
            hands[i].category = (byte) categories[i];
            hands[i].kickers = new int[5];
        }
        // Sorted by category alone, best first. The kickers are all zero, so equal categories tie.
        java.util.Arrays.sort(hands, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return ((PokerHand) b).category - ((PokerHand) a).category;
            }
        });
        GameCanvas.distributeWinnings();
        assertEquals(0, GameCanvas.pot);
        int[] chips = new int[5];
        for (int i = 0; i < 5; i++) {
            chips[i] = GameCanvas.players[i].chips;
        }
        return chips;
    }

    @Test
    public void handRankingsFlushStraightAndTheWheel() {
        String board = " 3s 4d 5c 9s Ks";
        // Each card is a rank character then a suit character.
        PokerHand wheel = hand("Ah 2d" + board), six = hand("6h 2c" + board), flush = hand("Qs 7s" + board);
        assertEquals(5, wheel.category);
        // The wheel is named by its five, rank 3, not by its ace.
        assertEquals(3, wheel.kickers[0]);
        // A six-high straight beats the wheel.
        assertSame(six, GameCanvas.pickStrongerHand(wheel, six));
        assertSame(flush, GameCanvas.pickStrongerHand(six, flush));
        // null when neither hand is stronger.
        assertNull(GameCanvas.pickStrongerHand(wheel, hand("Ad 2h" + board)));
        // a wheel in one suit is a straight flush, a sixth card of the suit or not
        assertEquals(9, hand("Ad 2d 3d 4d 5d Td 9c").category);
        // the flush 7 5 4 3 2 is named by its 7
        assertEquals(5, hand("7h 5h 2h 3h 4h 9c Kd").kickers[0]);
        // one pair, equal but for the fifth card: the higher fifth card ranks first
        assertEquals(-1, GameCanvas.compareRankVectors(hand("Ah 6c Kh Kd 9c 2s 3d").kickers, hand("Ad 5c Kh Kd 9c 2s 3d").kickers, 2));
        // the best five are cards the seat holds: the straight flush in its suit, the pair of a
        // second trips in two of its own suits (c 0, d 1, h 2, s 3)
        hand("Kh Kd Ah Qh Jh Th 3c");
        // All five cards are hearts, suit 2.
        assertArrayEquals(new short[] { 2, 2, 2, 2, 2 }, last.bestSuits);
        hand("9c 9s Kc Kh Ks 9h 2d");
        assertArrayEquals(new short[] { 0, 3, 2, 3, 2 }, last.bestSuits);
    }

    static PlayerSeat last;

    // Deals the cards (hole cards first) to a seat (kept in last) as the game does and evaluates its hand.
    static PokerHand hand(String cards) {
        PlayerSeat p = last = new PlayerSeat("", 0, true);
        String[] c = cards.split(" ");
        int[] slots = { 0, 1, 3, 4, 5, 6, 7 };
        for (int i = 0; i < c.length; i++) {
            // Example: "Kh" is 11 | 2 << 4 = 43.
            p.setCard("23456789TJQKA".indexOf(c[i].charAt(0)) | "cdhs".indexOf(c[i].charAt(1)) << 4, slots[i]);
        }
        PokerHand h = new PokerHand();
        h.category = (byte) GameCanvas.evaluateBestHand(p.handCards, p.bestRanks, p.bestSuits, p.handCounts);
        h.kickers = p.bestRanks;
        return h;
    }

    @Test
    public void humanRaiseUnderTheMinimumOrOverTheChipsIsRefused() throws Throwable {
        Phone.run(QuickGameTest.class, "refusals");
    }

    public static void refusals() throws Exception {
        Graphics g = table();
        // Up to 1000 frames until it is the player's turn to act.
        for (int i = 0; i < 1000 && !humanTurn(); i++) {
            tick(g);
        }
        PlayerSeat me = GameCanvas.players[4];
        int pot = GameCanvas.pot;
        key(-1, g); // up to raise
        key(-5, g);
        tick(g); // the amount menu
        key(Canvas.KEY_STAR, g); // to type the amount: 1, then select
        key(Canvas.KEY_NUM1, g);
        key(-5, g);
        // A raise of 1 is refused with message 142, which carries 20.
        assertEquals(GameCanvas.formatMessage(GameCanvas.getString(0, 142), "20", "", "", "", ""), GameCanvas.currentMessage);
        // A refused raise moves nothing: chips and pot stay as they were.
        assertEquals(500, me.chips);
        assertEquals(pot, GameCanvas.pot);
        assertEquals(20, GameCanvas.betToMatch);
        assertTrue(GameCanvas.actingSeat == 4 && GameCanvas.phase == 2);
        // The refusal message must be over before keys count again.
        while (GameCanvas.refusalPending) {
            tick(g);
        }
        for (int i = 0; i < 4; i++) {
            // 9999 is more than the player's 500 chips.
            key(Canvas.KEY_NUM9, g); // 9999
        }
        key(-5, g);
        assertEquals(GameCanvas.getString(0, 141), GameCanvas.currentMessage);
        assertEquals(500, me.chips);
        assertEquals(pot, GameCanvas.pot);
        while (GameCanvas.refusalPending) {
            tick(g);
        }
        key(-6, g); // back to the betting menu
        assertEquals(1, GameCanvas.phase);
    }

    @Test
    public void quickGameHandPaysThePotToTheBestHandAndDealsTheNext() throws Throwable {
        Phone.run(QuickGameTest.class, "hand");
    }

    public static void hand() throws Exception {
        Graphics g = table();
        PlayerSeat[] p = GameCanvas.players;
        int hands = p[4].handsPlayed;
        boolean paid = false;
        // Runs until one pot has been paid and the next hand's pot has begun.
        for (int i = 0; i < 5000 && !(paid && GameCanvas.pot > 0); i++) {
            int[] chips = new int[5], stakes = new int[5];
            for (int s = 0; s < 5; s++) {
                chips[s] = p[s].chips;
                stakes[s] = p[s].handStake;
            }
            int pot = GameCanvas.pot;
            // When a call costs more than half its chips, the player moves down until the cursor
            // is at 2.
            if (humanTurn() && GameCanvas.cursorPos != 2 && (GameCanvas.betToMatch - p[4].roundStake) * 2 > p[4].chips) {
                Phone.press(-2); // too dear: down to fold
            } else if (humanTurn() || paid) {
                Phone.press(-5); // check, call or fold; after the showdown, on to the next hand
            }
            tick(g);
            int sum = GameCanvas.pot;
            for (int s = 0; s < 5; s++) {
                sum += p[s].chips;
            }
            // Chips are never made or lost: 5 seats of 500 make 2500.
            assertEquals(2500, sum);
            if (pot > 0 && GameCanvas.pot == 0) {
                paid = true;
                int best = GameCanvas.pokerHands[0].seat, due = 0;
                for (int s = 0; s < 5; s++) {
                    // The best seat is owed, from each seat, at most its own stake.
                    due += Math.min(stakes[s], stakes[best]);
                    PokerHand h = GameCanvas.pokerHands[s];
                    assertTrue(GameCanvas.pickStrongerHand(GameCanvas.pokerHands[0], h) != h);
                }
                // A split pot shares the amount, so the exact check holds only when one seat takes
                // it.
                if (!GameCanvas.splitPot) {
                    assertEquals(due, p[best].chips - chips[best]);
                }
            }
        }
        assertTrue(paid);
        assertEquals(hands + 1, p[4].handsPlayed);
        // The next hand's blinds are already in the pot.
        assertEquals(30, GameCanvas.pot);
    }

    // From wherever the phone is, through the main menu's quick game to the table.
    static Graphics table() throws Exception {
        Graphics g = Image.createImage(128, 128).getGraphics();
        // State 3 means the table from an earlier test in this class is still in play.
        if (Phone.state() != 3) {
            Phone.toMenu(g);
            GameCanvas.soundEnabled = false;
            // A fixed seed, so the deals are the same on every run.
            GameCanvas.random = new Random(1);
            Phone.choose(0, g);
            Phone.paintWhile(15, g);
            Phone.paintWhile(12, g);
            assertEquals(3, Phone.state());
            tick(g);
        }
        return g;
    }

    static boolean humanTurn() {
        return GameCanvas.currentScreen == 2 && GameCanvas.currentStage == 4 && GameCanvas.actingSeat == 4
            && GameCanvas.phase == 1 && !GameCanvas.menuSetupPending;
    }

    static void key(int code, Graphics g) throws Exception {
        Phone.press(code);
        tick(g);
    }

    // One frame of the play screen; the one-second pauses after a computer player's action and a
    // broke player's remark are skipped.
    static void tick(Graphics g) throws Exception {
        GameCanvas.lastActionTime = GameCanvas.lastStamp = 0;
        Phone.canvas().paint(g);
    }
}
