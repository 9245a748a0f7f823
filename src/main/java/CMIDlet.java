import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: the phone creates this MIDlet, which shows the game's canvas.
public final class CMIDlet extends MIDlet {

    /**
     * Set both by the constructor and by startApp.
     */
    public static CMIDlet instance;

    public CMIDlet() {
        instance = this;
    }

    private GameCanvas canvas;

    // Called again when the phone resumes the MIDlet: the canvas and its thread are made once.
    protected final void startApp() {
        instance = this;
        if (canvas == null) {
            canvas = new GameCanvas();
            canvas.showCanvas();
        } else {
            // A resume puts the kept canvas back on the display rather than making a new one.
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected final void pauseApp() {
    }

    // GameCanvas.run calls this when its loop ends.
    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
