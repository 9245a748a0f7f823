import javax.microedition.lcdui.Graphics;

// Fonts and sprite sheets (skeleton; filled in by the start issue).
public final class TextRenderer {
    public static Graphics graphics;
    public static int textWidth;
    public static int textHeight;
    public static int width;
    public int palette;
    public boolean active;

    public TextRenderer() {
    }

    final void load(byte[] data, int offset, boolean flag) {
    }

    final void configure(int p) {
    }

    final void drawString(String s, int x, int y, int anchor) {
    }

    final void drawText(String s, int x, int y, int anchor) {
    }

    final void measure(String s) {
    }

    final int measureText(String s) {
        return 0;
    }

    final void drawFrame(int frame, int x, int y, int flags) {
    }

    final void drawFrameTransformed(int frame, int x, int y, int transform, int a, int b) {
    }

    final void drawIcon(int anim, int x, int y) {
    }

    final void setPosition(int x, int y) {
    }

    final void advance() {
    }

    final void setText(String s) {
    }
}
