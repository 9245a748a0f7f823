import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A font (the phone's own Font, in the colours of its palette) or a sprite sheet (a strip of
// equal frames), read from a pack chunk (see res/pack.py).
public final class TextRenderer {
    public static Graphics graphics;
    public static int textWidth;
    public static int textHeight;
    public static int width;
    public int palette;
    public boolean active;
    Font font;
    int[] colours;
    // The sheet per palette; only palette 0 and those built by configure are set.
    Image[] images = new Image[7];
    int frameW;
    // Per animation 4 bytes: first frame, frame count, x offset, copies (one frame width + 1 apart)
    byte[] anims;
    int anim, step, animX, animY, offX, offY;

    public TextRenderer() {
    }

    // Font chunk: 0, size, style, n, n RGB. Sheet chunk: 1, frame width, frame height, frames, n,
    // n RGB, animation count, the animations, then the PNG strip. flag is not used.
    final void load(byte[] data, int offset, boolean flag) {
        // The colour count follows the header: byte 3 for a font, byte 4 for a sheet, since
        // data[offset] is 0 or 1.
        int readPos = offset + 3 + data[offset];
        colours = new int[data[readPos++] & 0xff];
        for (int i = 0; i < colours.length; i++, readPos += 3) {
            // Three bytes make one 0xRRGGBB colour.
            colours[i] = (data[readPos] & 0xff) << 16 | (data[readPos + 1] & 0xff) << 8 | data[readPos + 2] & 0xff;
        }
        if (data[offset] == 0) {
            // Font.getFont takes style before size, while the chunk stores size first.
            font = Font.getFont(Font.FACE_SYSTEM, data[offset + 2], data[offset + 1]);
            return;
        }
        frameW = data[offset + 1] & 0xff;
        anims = new byte[data[readPos] * 4];
        System.arraycopy(data, readPos + 1, anims, 0, anims.length);
        readPos += 1 + anims.length;
        // The PNG runs to the end of data, so the strip must come last in the chunk.
        images[0] = Image.createImage(data, readPos, data.length - readPos);
    }

    // Builds palette p of a sheet: its opaque pixels of colour 0 take colour p.
    final void configure(int p) {
        Image img = images[0];
        int w = img.getWidth();
        int h = img.getHeight();
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            // Only fully opaque pixels of exactly colour 0 change. createRGBImage with alpha kept
            // leaves the transparent ones as they are.
            if (px[i] == (0xff000000 | colours[0])) {
                px[i] = 0xff000000 | colours[p];
            }
        }
        images[p] = Image.createRGBImage(px, w, h, true);
    }

    // One line; anchor bits: 1 centre, 8 right (else left), 32 bottom (else top).
    final void drawString(String s, int x, int y, int anchor) {
        measure(s);
        if ((anchor & 8) != 0) {
            x -= textWidth;
        } else if ((anchor & 1) != 0) {
            x -= textWidth / 2;
        }
        if ((anchor & 32) != 0) {
            y -= textHeight;
        }
        graphics.setFont(font);
        graphics.setColor(colours[palette]);
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Lines broken at '\n' and wrapped to the screen; anchor bit 2 centres the block on y.
    final void drawText(String s, int x, int y, int anchor) {
        Vector v = wrap(s);
        int h = font.getHeight();
        if ((anchor & 2) != 0) {
            // The block is centred on y: for example, 3 lines of 12 pixels move it up by 18.
            y -= v.size() * h / 2;
        }
        for (int i = 0; i < v.size(); i++) {
            // Only the horizontal bits (1, 8) go to each line, so bits 2 and 32 never shift a
            // single line.
            drawString((String) v.elementAt(i), x, y + i * h, anchor & 9);
        }
    }

    final void measure(String s) {
        textWidth = font.stringWidth(s);
        textHeight = font.getHeight();
    }

    // The number of lines drawText needs for s, less one.
    final int countExtraLines(String s) {
        return wrap(s).size() - 1;
    }

    // Breaks s at '\n', and at spaces where a line would be wider than 120 pixels.
    private Vector wrap(String s) {
        Vector v = new Vector();
        int start = 0;
        int space = -1;
        for (int i = 0; i <= s.length(); i++) {
            // The end of s acts as a '\n', so the last line is always added, even when empty.
            char c = i < s.length() ? s.charAt(i) : '\n';
            if (c == ' ' || c == '\n') {
                // A break falls at the last space before the overflow. A line with no space in it
                // stays whole, however wide.
                if (space > start && font.substringWidth(s, start, i - start) > 120) {
                    v.addElement(s.substring(start, space));
                    start = space + 1;
                }
                if (c == '\n') {
                    v.addElement(s.substring(start, i));
                    start = i + 1;
                }
                // A '\n' also sets space, to start - 1, so no break falls back before it.
                space = i;
            }
        }
        return v;
    }

    // flags 8 and 4 flip the frame horizontally (Sprite.TRANS_MIRROR, 2) and vertically (1).
    final void drawFrame(int frame, int x, int y, int flags) {
        // With both flags set, the transform is 3, Sprite.TRANS_ROT180.
        draw(frame, x, y, (flags & 8) / 4 | (flags & 4) / 4, Graphics.TOP | Graphics.LEFT);
    }

    // transform 1 mirrors the frame about x, so that it ends at x.
    final void drawFrameTransformed(int frame, int x, int y, int transform, int a, int b) {
        // a and b are not used. transform 0 or 1 gives Sprite.TRANS_NONE or TRANS_MIRROR.
        draw(frame, x, y, transform * Sprite.TRANS_MIRROR, transform == 1 ? Graphics.TOP | Graphics.RIGHT : Graphics.TOP | Graphics.LEFT);
    }

    private void draw(int frame, int x, int y, int transform, int anchor) {
        // A palette that configure never built falls back to the sheet's palette 0.
        Image img = images[palette] != null ? images[palette] : images[0];
        // Frame n sits at x = n * frameW in the strip and takes its full height.
        graphics.drawRegion(img, frame * frameW, 0, frameW, img.getHeight(), transform, x, y, anchor);
    }

    // Starts animation a at x, y.
    final void startAnimation(int a, int x, int y) {
        anim = a * 4;
        step = 0;
        animX = x;
        animY = y;
        active = true;
    }

    // Moves the running animation by x, y from where it started.
    final void setPosition(int x, int y) {
        offX = x;
        offY = y;
    }

    // Draws the animation's current frame and steps it; it ends after its last frame.
    final void advance() {
        for (int i = 0; i < anims[anim + 3]; i++) {
            drawFrame(anims[anim] + step, animX + offX + anims[anim + 2] + i * (frameW + 1), animY + offY, 0);
        }
        // step counts from 0, so active goes false once the last frame has been drawn.
        active = ++step < anims[anim + 1];
    }

    // Measures s and keeps its width in width.
    final void measureWidth(String s) {
        measure(s);
        width = textWidth;
    }
}
