/*
 * Drives career mode through the phone host: each JUnit method hands the name of a public static
 * body to Phone.run, which runs it inside the emulator's class loader and rethrows any failure.
 * The bodies paint frames and press keys until GameCanvas.currentScreen or the private appState
 * reaches the value they assert. They share GameCanvas's static state (currentProfile, players,
 * the settings flags), so they set the fields they check before acting. The money checks trace the
 * stake charged when a level starts, a retry after going broke, and a fresh bankroll.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CareerTest {

    @Test
    public void aWonLevelMovesUpAndChargesTheNextStake() throws Throwable {
        Phone.run(CareerTest.class, "levelUp");
    }

    @Test
    public void profileAndSettingsReadBackAsSaved() throws Throwable {
        Phone.run(CareerTest.class, "profileRoundtrip");
    }

    @Test
    public void careerTableReadsBackAsSaved() throws Throwable {
        Phone.run(CareerTest.class, "tableRoundtrip");
    }

    @Test
    public void aRetryAfterGoingBrokeSeatsThePlayerWithTheStakePaid() throws Throwable {
        Phone.run(CareerTest.class, "retry");
    }

    @Test
    public void tooLittleMoneyOffersAFreshBankroll() throws Throwable {
        Phone.run(CareerTest.class, "tooLittleMoney");
    }

    /**
     * A blank 128 by 128 image gives the frames somewhere to draw; toMenu leaves the game on the
     * main menu, appState 2.
     */
    static Graphics menu() throws Exception {
        Graphics g = Image.createImage(128, 128).getGraphics();
        Phone.toMenu(g);
        return g;
    }

    /**
     * Paints up to 2000 frames, 2 ms apart, and fails if the screen is still not current by then.
     */
    static void until(int screen, Graphics g) throws Exception {
        for (int i = 0; i < 2000 && GameCanvas.currentScreen != screen; i++) {
            Phone.canvas().paint(g);
            Thread.sleep(2);
        }
        assertEquals(screen, GameCanvas.currentScreen);
    }

    /**
     * Takes every chip from seats 0-3 and marks them sitting out; the tests call this before
     * waiting for screen 5.
     */
    static void emptySeats() {
        for (int i = 0; i < 4; i++) {
            GameCanvas.players[i].chips = 0;
            GameCanvas.players[i].sittingOut = true;
        }
    }

    // A profile at level 0 with no table saved, then Career from the main menu.
    static PlayerSeat career(int money, boolean firstVisit, Graphics g) {
        PlayerSeat p = GameCanvas.currentProfile;
        p.money = money;
        p.level = 0;
        p.firstVisit = firstVisit;
        GameCanvas.careerTableSaved = false;
        GameCanvas.headsUpDuel = false;
        Phone.choose(1, g);
        return p;
    }

    /**
     * Worked numbers: the 500 becomes 450 by screen 4, the second emptied table leaves level 1,
     * and two frames later the money has dropped by 100 and seat 4 holds exactly those 100 chips.
     */
    public static void levelUp() throws Exception {
        Graphics g = menu();
        PlayerSeat p = career(500, true, g);
        assertEquals(15, Phone.state());
        Phone.paintWhile(15, g);
        until(3, g);
        Phone.press(-6);
        until(4, g);
        assertEquals(450, p.money);
        Phone.press(-6);
        Phone.canvas().paint(g);
        assertEquals(2, GameCanvas.requestedScreen);
        emptySeats();
        until(5, g);
        Phone.press(-5);
        until(7, g);
        Phone.press(-5);
        Phone.canvas().paint(g);
        Phone.canvas().paint(g);
        Phone.canvas().paint(g);
        assertEquals(2, GameCanvas.requestedScreen);
        emptySeats();
        until(5, g);
        Phone.press(-5);
        Phone.canvas().paint(g);
        // before is read once the level is 1 but before the next stake is charged, which the two
        // frames after it do.
        int before = p.money;
        assertEquals(1, p.level);
        Phone.canvas().paint(g);
        Phone.canvas().paint(g);
        assertEquals(before - 100, p.money);
        assertEquals(100, GameCanvas.players[4].chips);
    }

    public static void retry() throws Exception {
        Graphics g = menu();
        PlayerSeat p = career(1000, false, g);
        Phone.paintWhile(15, g);
        until(4, g);
        Phone.press(-6);
        until(2, g);
        // With firstVisit off and 1000 money, the player's seat is emptied and folded, and frames
        // run until the game reaches screen 6.
        p.chips = 0;
        p.folded = true;
        for (int i = 0; i < 3000 && GameCanvas.currentScreen != 6; i++) {
            if (GameCanvas.currentStage == 5) {
                Phone.press(-5); // past the showdown
            }
            // Zeroing both stamps skips the game's timed pauses, so the loop needs only frames,
            // not waiting.
            GameCanvas.lastActionTime = GameCanvas.lastStamp = 0;
            Phone.canvas().paint(g);
        }
        assertEquals(6, GameCanvas.currentScreen);
        Phone.press(-4); // the right-hand choice: the retry
        Phone.canvas().paint(g);
        Phone.press(-5);
        Phone.canvas().paint(g);
        // The retry costs 100: 1000 becomes 900.
        assertEquals(900, p.money);
        // Going back into Career must not charge again: the money stays 900, and within 50 frames
        // the player has chips on the table or in the round and is off screen 6.
        Phone.toMenu(g);
        Phone.choose(1, g);
        Phone.paintWhile(15, g);
        until(2, g);
        for (int i = 0; i < 50; i++) {
            Phone.canvas().paint(g);
        }
        assertEquals(900, p.money);
        assertTrue(GameCanvas.currentScreen != 6 && p.chips + p.roundStake > 0);
    }

    public static void profileRoundtrip() throws Exception {
        menu();
        PlayerSeat p = GameCanvas.currentProfile;
        p.level = 3;
        p.money = 123456;
        p.handsPlayed = 40;
        p.handsWon = 12;
        p.totalGames = 7;
        p.wins = 2;
        p.actionsTaken = 31;
        p.callsMade = 9;
        p.foldsMade = 5;
        p.showdownCounts[4] = 3;
        p.totalWinnings = 70000;
        p.unlocked[2] = true;
        GameCanvas.soundEnabled = false;
        GameCanvas.showHandMeter = true;
        GameCanvas.saveSettings();
        // A fresh PlayerSeat and flipped flags mean the asserted values can only come from
        // loadSettings.
        GameCanvas.currentProfile = p = new PlayerSeat("", 0, false);
        GameCanvas.soundEnabled = true;
        GameCanvas.showHandMeter = false;
        GameCanvas.loadSettings();
        assertEquals(3, p.level);
        assertEquals(123456, p.money);
        assertEquals(40, p.handsPlayed);
        assertEquals(12, p.handsWon);
        assertEquals(7, p.totalGames);
        assertEquals(2, p.wins);
        assertEquals(31, p.actionsTaken);
        assertEquals(9, p.callsMade);
        assertEquals(5, p.foldsMade);
        assertEquals(3, p.showdownCounts[4]);
        assertEquals(70000, p.totalWinnings);
        assertTrue(p.unlocked[2]);
        assertFalse(GameCanvas.soundEnabled);
        assertTrue(GameCanvas.showHandMeter);
        // Sound is switched back on for the tests that run after this one in the same host.
        GameCanvas.soundEnabled = true;
    }

    public static void tableRoundtrip() throws Exception {
        menu();
        // Five new computer seats hold 10, 110, 210, 310 and 410 chips, with seat 2 eliminated;
        // the profile's chips are saved apart from the seats.
        GameCanvas.players = new PlayerSeat[5];
        for (int i = 0; i < 5; i++) {
            GameCanvas.players[i] = new PlayerSeat("", 0, true);
            GameCanvas.players[i].chips = 100 * i + 10;
        }
        GameCanvas.players[2].eliminated = true;
        GameCanvas.currentProfile.chips = 2500;
        GameCanvas.saveTableState();
        GameCanvas.currentProfile.chips = 0;
        // Only seats 0-3 are cleared and checked, and seat 1 is marked eliminated, so loading must
        // also clear that flag.
        for (int i = 0; i < 4; i++) {
            GameCanvas.players[i].chips = 0;
            GameCanvas.players[i].eliminated = i == 1;
        }
        GameCanvas.loadTableState();
        assertEquals(2500, GameCanvas.currentProfile.chips);
        for (int i = 0; i < 4; i++) {
            assertEquals(100 * i + 10, GameCanvas.players[i].chips);
            assertEquals(i == 2, GameCanvas.players[i].eliminated);
        }
    }

    public static void tooLittleMoney() throws Exception {
        Graphics g = menu();
        // With 10 money at level 0, choosing Career leads to appState 101; select there resets the
        // money to 500, the constructor's starting amount, and moves on to appState 15.
        GameCanvas.currentProfile.money = 10;
        GameCanvas.currentProfile.level = 0;
        GameCanvas.careerTableSaved = false;
        Phone.choose(1, g);
        assertEquals(101, Phone.state());
        Phone.press(-5);
        Phone.canvas().paint(g);
        assertEquals(15, Phone.state());
        assertEquals(500, GameCanvas.currentProfile.money);
    }
}
