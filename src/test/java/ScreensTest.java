/*
 * Drives the game's screens from JUnit: each test hands a static scenario name to Phone.run, and
 * each scenario begins with menu(), which installs a proxy host that answers two JAD properties
 * and records platform requests and destruction in static fields, then reaches the main menu. Key
 * presses and paints go through small helpers that share the static Screen g, whose drawString
 * calls fill text so shown() can search what one paint drew. Scenarios then set GameCanvas
 * statics, press keys and assert on Phone.state() and the game's fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class ScreensTest {

    @Test
    public void settingsShowAndKeepTheTogglesAndResetTheProfile() throws Throwable {
        Phone.run(ScreensTest.class, "settings");
    }

    @Test
    public void helpPagesEndAtBothSides() throws Throwable {
        Phone.run(ScreensTest.class, "help");
    }

    @Test
    public void creditsPageThroughAndShowTheVersion() throws Throwable {
        Phone.run(ScreensTest.class, "credits");
    }

    @Test
    public void exitEndsTheGameWithOrWithoutTheLink() throws Throwable {
        Phone.run(ScreensTest.class, "exit");
    }

    @Test
    public void hidingPausesAndTheInGameMenuOpensItsScreens() throws Throwable {
        Phone.run(ScreensTest.class, "pause");
    }

    @Test
    public void soundIsSilentWhenOffAndSafeWhenItCannotPlay() throws Throwable {
        Phone.run(ScreensTest.class, "sound");
    }

    @Test
    public void theMinuteRunsOutOnlyOnThePlayScreen() throws Throwable {
        Phone.run(ScreensTest.class, "limit");
    }

    /**
     * Set by the proxy host when the game asks the platform to open a URL; exit() clears it first,
     * so a run with no request leaves it null.
     */
    static String asked;
    /**
     * Set when the game calls notifyDestroyed through the host; limit() resets it before starting
     * the game loop.
     */
    static boolean destroyed;
    /**
     * Shared buffer fed by Screen.drawString, one line per string; shown() empties it before each
     * paint.
     */
    static StringBuffer text = new StringBuffer();
    /**
     * The Screen that menu() creates and that every helper paints on.
     */
    static Graphics g;

    // A screen that keeps the text drawn on it and drops the rest.
    static class Screen extends Graphics {
        /**
         * Each string ends with a newline, so searching for a newline, then s, then a newline
         * matches a whole drawn line, as help() does.
         */
        public void drawString(String s, int x, int y, int a) { text.append(s).append('\n'); }
        public void drawImage(Image i, int x, int y, int a) { }
        public void drawRegion(Image i, int a, int b, int c, int d, int e, int x, int y, int f) { }
        public void drawRGB(int[] p, int o, int s, int x, int y, int w, int h, boolean a) { }
        public void drawLine(int a, int b, int c, int d) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawRoundRect(int x, int y, int w, int h, int a, int b) { }
        public void fillRoundRect(int x, int y, int w, int h, int a, int b) { }
        public void setClip(int x, int y, int w, int h) { }
        public void setColor(int c) { }
        public void setFont(Font f) { }
    }

    // The phone's MIDlet, and a host that gives the JAD's properties and records requests.
    static void menu() throws Exception {
        // The MIDlet instance is made once and reused by later scenarios in the same run.
        if (CMIDlet.instance == null) {
            CMIDlet.instance = new CMIDlet();
        }
        // The host the phone's MIDlet classes talk to is the one of the system class loader.
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        // Both classes come from the system loader, and MIDletBridge's static getter and setter
        // are then reached by reflection on them.
        Class bridge = sys.loadClass("org.microemu.MIDletBridge"), host = sys.loadClass("org.microemu.MicroEmulator");
        final Object real = bridge.getMethod("getMicroEmulator", new Class[0]).invoke(null, new Object[0]);
        // A proxy already in place means an earlier scenario installed it; wrapping again would
        // chain proxies, so only the first call replaces the emulator.
        if (!Proxy.isProxyClass(real.getClass())) {
            bridge.getMethod("setMicroEmulator", new Class[] { host }).invoke(null, new Object[] {
                    Proxy.newProxyInstance(sys, new Class[] { host }, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                    String n = m.getName();
                    // Returning false means no URL is opened, and the requested string is kept for
                    // exit() to check.
                    if (n.equals("platformRequest")) { asked = (String) a[0]; return Boolean.FALSE; }
                    if (n.equals("notifyDestroyed")) { destroyed = true; return null; }
                    // Only these two property keys are answered here; every other call, other
                    // properties included, goes to the real emulator.
                    if (n.equals("getAppProperty") && a[0].equals("MIDlet-Version")) return "4.5.6";
                    if (n.equals("getAppProperty") && a[0].equals("URL-MHMP")) return "http://more.example/";
                    return m.invoke(real, a);
                }
            }) });
        }
        // A fresh Screen each time, which Phone.toMenu then uses to bring the game to its main
        // menu.
        g = new Screen();
        Phone.toMenu(g);
    }

    static void choose(int row) {
        Phone.choose(row, g);
    }

    /**
     * Every key press is followed by one paint, so the canvas draws the state the key led to.
     */
    static void key(int code) {
        Phone.press(code);
        paint();
    }

    static void paint() {
        Phone.canvas().paint(g);
    }

    /**
     * Clearing the buffer first means the result holds only the strings drawn in this single
     * paint.
     */
    static String shown() {
        text.setLength(0);
        paint();
        return text.toString();
    }

    // A quick game up to the player's table.
    static void play() throws Exception {
        // Money is set to 1000 before row 0 of the main menu is chosen.
        GameCanvas.currentProfile.money = 1000;
        choose(0);
        Phone.paintWhile(15, g);
        // Paints at most 100 more frames until state 3 with screen 2 is reached; the asserts below
        // fail the test if the cap runs out first.
        for (int i = 0; i < 100 && (Phone.state() != 3 || GameCanvas.currentScreen != 2); i++) {
            paint();
        }
        assertEquals(3, Phone.state());
        assertEquals(2, GameCanvas.currentScreen);
    }

    public static void settings() throws Exception {
        menu();
        // Known starting values, sound on and hand meter off, give each toggle below a definite
        // expected result.
        GameCanvas.soundEnabled = true;
        GameCanvas.showHandMeter = false;
        choose(2);
        assertEquals(50, Phone.state());
        // Marker for an on value: table 0 id 203 between arrows; it vanishes once sound turns off
        // and returns when the hand meter turns on.
        String on = "<" + GameCanvas.getString(0, 203) + " >";
        assertTrue(shown().indexOf(on) >= 0);
        key(-4);
        assertFalse(GameCanvas.soundEnabled);
        assertTrue(shown().indexOf(on) < 0);
        // press(-2) is sent without a paint; the key(-4) after it toggles showHandMeter, as the
        // assert shows.
        Phone.press(-2);
        key(-4);
        assertTrue(GameCanvas.showHandMeter);
        assertTrue(shown().indexOf(on) >= 0);
        // Values other than the defaults, so the reset below can be seen to take money to 500 and
        // level to 0.
        GameCanvas.currentProfile.money = 42;
        GameCanvas.currentProfile.level = 5;
        Phone.press(-2);
        // From state 50 this key leads to 58; then -3 and -5 lead to 16, where the profile has
        // been reset, and -5 returns to 50.
        key(-5);
        assertEquals(58, Phone.state());
        key(-3);
        key(-5);
        assertEquals(16, Phone.state());
        assertEquals(500, GameCanvas.currentProfile.money);
        assertEquals(0, GameCanvas.currentProfile.level);
        key(-5);
        assertEquals(50, Phone.state());
        key(-7);
        assertEquals(2, Phone.state());
        // The live values are overwritten so loadSettings can be seen to restore the stored ones:
        // sound off, meter on, money 500.
        GameCanvas.soundEnabled = true;
        GameCanvas.showHandMeter = false;
        GameCanvas.currentProfile.money = 7;
        GameCanvas.loadSettings();
        assertFalse(GameCanvas.soundEnabled);
        assertTrue(GameCanvas.showHandMeter);
        assertEquals(500, GameCanvas.currentProfile.money);
        // Sound is turned back on so later scenarios sharing these statics start with it enabled.
        GameCanvas.soundEnabled = true;
    }

    public static void help() throws Exception {
        menu();
        choose(3);
        assertEquals(55, Phone.state());
        // Twenty-one presses end on helpPage 26 while staying in state 55; one more press leaves
        // for state 2.
        for (int i = 0; i < 21; i++) {
            key(-4);
        }
        assertEquals(55, Phone.state());
        assertEquals(26, GameCanvas.helpPage);
        // The last page shows string 244 of table 0 as a line of its own.
        assertTrue(shown().indexOf("\n" + GameCanvas.getString(0, 244) + "\n") >= 0);
        key(-4);
        assertEquals(2, Phone.state());
        choose(3);
        paint();
        // After help is reopened, key(-3) on its first page returns to state 2, the other end.
        key(-3);
        assertEquals(2, Phone.state());
    }

    public static void credits() throws Exception {
        menu();
        choose(4);
        assertEquals(52, Phone.state());
        // The credits show table 1 id 8 followed by the MIDlet-Version value the proxy returns, on
        // one line.
        assertTrue(shown().indexOf(GameCanvas.getString(1, 8) + "4.5.6\n") >= 0);
        // Seven presses reach creditsPage 7 still in state 52; the eighth returns to state 2.
        for (int i = 0; i < 7; i++) {
            key(-5);
        }
        assertEquals(52, Phone.state());
        assertEquals(7, GameCanvas.creditsPage);
        key(-5);
        assertEquals(2, Phone.state());
    }

    public static void exit() throws Exception {
        menu();
        asked = null;
        choose(5);
        assertEquals(53, Phone.state());
        // key(-3) then key(-5) ends in state 6 with no platform request; the second run presses
        // only -5 and asks for the URL-MHMP value.
        key(-3);
        key(-5);
        assertEquals(6, Phone.state());
        assertNull(asked);
        // menu() runs again because the first exit left the game in state 6.
        menu();
        choose(5);
        key(-5);
        assertEquals(6, Phone.state());
        assertEquals("http://more.example/", asked);
    }

    public static void pause() throws Exception {
        menu();
        play();
        // Hiding the canvas during play moves it to state 60.
        Phone.canvas().hideNotify();
        assertEquals(60, Phone.state());
        Phone.press(-2);
        // After showNotify, key(-5) brings the game back to state 3.
        Phone.canvas().showNotify();
        key(-5);
        assertEquals(3, Phone.state());
        // Writing i into the last element of the live pauseMenu array picks which entry key(-5)
        // opens; to lists the state expected for each of the six.
        short[] menu = GameCanvas.pauseMenu;
        int[] to = { 3, 57, 56, 61, 59, 62 };
        for (int i = 0; i < 6; i++) {
            Phone.setState(60);
            menu[menu.length - 1] = (short) i;
            key(-5);
            assertEquals(to[i], Phone.state());
            paint();
            // Entries 1 to 3 open screens that key(-7) closes back to state 60.
            if (i > 0 && i < 4) {
                key(-7);
                assertEquals(60, Phone.state());
            }
        }
        Phone.setState(60);
        menu[menu.length - 1] = 4;
        key(-5);
        // Expected money after quitting is the current money plus chips, read before confirming.
        int refunded = GameCanvas.currentProfile.money + GameCanvas.currentProfile.chips;
        key(-3);
        key(-5);
        assertEquals(11, Phone.state());
        assertEquals(refunded, GameCanvas.currentProfile.money);
    }

    public static void sound() throws Exception {
        menu();
        // clock and the sound index are reset so the index playSound stores can be checked.
        GameCanvas.clock = 0;
        GameCanvas.currentSoundIndex = -1;
        Player before = GameCanvas.musicPlayer;
        GameCanvas.soundEnabled = false;
        // With sound off, the player and the index are left untouched.
        GameCanvas.playSound(2);
        assertSame(before, GameCanvas.musicPlayer);
        assertEquals(-1, GameCanvas.currentSoundIndex);
        GameCanvas.soundEnabled = true;
        // With sound on, the index becomes 2 and a new Player replaces the earlier one.
        GameCanvas.playSound(2);
        assertEquals(2, GameCanvas.currentSoundIndex);
        assertNotNull(GameCanvas.musicPlayer);
        assertNotSame(before, GameCanvas.musicPlayer);
    }

    public static void limit() throws Exception {
        menu();
        play();
        GameCanvas.matchTimeLeft = 300;
        Phone.setState(60);
        destroyed = false;
        // The canvas is run as a Runnable on its own thread, so its loop advances without paint
        // calls.
        Thread loop = new Thread(Phone.canvas());
        loop.start();
        // Half a second in state 60 leaves matchTimeLeft at 300, so time does not run in that
        // state.
        Thread.sleep(500);
        assertEquals(300, GameCanvas.matchTimeLeft);
        Phone.setState(3);
        // Back in state 3, polling every 20 ms for at most 100 rounds, the time must run out and
        // open state 62 with confirmMenu[2] set to 193.
        for (int i = 0; i < 100 && Phone.state() != 62; i++) {
            Thread.sleep(20);
        }
        assertEquals(62, Phone.state());
        assertEquals(193, GameCanvas.confirmMenu[2]);
        // State 6 lets the loop end; join waits up to two seconds, and the host must have seen
        // notifyDestroyed.
        Phone.setState(6);
        loop.join(2000);
        assertTrue(destroyed);
    }
}
