import javax.microedition.midlet.MIDlet;

// Test helper: starts MicroEmulator's headless host once, with this empty MIDlet, so that the
// game's Canvas, Image and RecordStore calls find the phone they run on.
public class Phone extends MIDlet {

    private static GameCanvas canvas;

    static synchronized GameCanvas canvas() {
        if (canvas == null) {
            // Only the JUnit-loaded copy starts the host. Inside the phone's loader it already
            // runs.
            if (Phone.class.getClassLoader() == ClassLoader.getSystemClassLoader()) {
                String path = where(GameCanvas.class) + java.io.File.pathSeparator + where(Phone.class);
                // Record stores are kept in memory, so nothing is read from a previous run.
                org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclasspath", path, "Phone" });
            }
            canvas = new GameCanvas();
        }
        return canvas;
    }

    private static String where(Class c) {
        return c.getProtectionDomain().getCodeSource().getLocation().getPath();
    }

    // Runs the public static test.method() in the phone: loaded by MicroEmulator's MIDlet class
    // loader, which serves the game its packs as in the emulator. Failures come back as thrown.
    static void run(Class test, String method) throws Throwable {
        canvas();
        // The current MIDlet is this Phone, so its loader is the phone's.
        ClassLoader phone = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        try {
            // Loaded by name through the phone's loader, so the test's GameCanvas is the one the
            // phone runs.
            phone.loadClass(test.getName()).getDeclaredMethod(method, new Class[0]).invoke(null, new Object[0]);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The test's own exception or assertion error reaches JUnit, not the reflection
            // wrapper.
            throw e.getCause();
        }
    }

    // The screen the game is on (GameCanvas.appState, private to the game).
    static int state() throws Exception {
        return screen().getInt(null);
    }

    static void setState(int state) throws Exception {
        screen().setInt(null, state);
    }

    private static java.lang.reflect.Field screen() throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("appState");
        // appState is private, so reflection must be allowed to reach it.
        f.setAccessible(true);
        return f;
    }

    // Paints frames until the game leaves the given screen, as the game loop does.
    static void paintWhile(int state, javax.microedition.lcdui.Graphics g) throws Exception {
        // At most 100 frames of 50 ms, about five seconds.
        for (int i = 0; i < 100 && state() == state; i++) {
            canvas().paint(g);
            Thread.sleep(50);
        }
    }

    // From wherever the game is (the start-up the first time), back to the main menu.
    static void toMenu(javax.microedition.lcdui.Graphics g) throws Exception {
        paintWhile(10, g);
        // 11 is set directly, and a single frame must then lead to 2.
        setState(11);
        canvas().paint(g);
        org.junit.Assert.assertEquals(2, state());
    }

    // Picks a main-menu row: 0 quick game, 1 career, 2 settings, 3 help, 4 credits, 5 exit.
    static void choose(int row, javax.microedition.lcdui.Graphics g) {
        // The last entry of mainMenu holds the selected row. Enter then picks it.
        GameCanvas.mainMenu[GameCanvas.mainMenu.length - 1] = (short) row;
        press(-5);
        canvas().paint(g);
    }

    // Delivers one key as the phone does: pressed, then released.
    static void press(int keyCode) {
        canvas().keyPressed(keyCode);
        canvas().keyReleased(keyCode);
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
