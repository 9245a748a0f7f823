import javax.microedition.midlet.MIDlet;

// Test helper: starts MicroEmulator's headless host once, with this empty MIDlet, so that the
// game's Canvas, Image and RecordStore calls find the phone they run on.
public class Phone extends MIDlet {

    private static GameCanvas canvas;

    static synchronized GameCanvas canvas() {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] { "--rms", "memory", "Phone" });
            canvas = new GameCanvas();
        }
        return canvas;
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
