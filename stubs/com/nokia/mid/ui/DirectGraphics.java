// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry
// serves: ARGB 4444 pixels and the horizontal flip, drawn through MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 8192;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    // Only format 4444 is drawn: each short is ARGB with 4 bits a channel.
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format) {
        if (format != TYPE_USHORT_4444_ARGB || width <= 0 || height <= 0) {
            return;
        }
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col] & 0xFFFF;
                int a = transparency ? (p >> 12) & 15 : 15;
                int argb = (a * 17) << 24 | ((p >> 8) & 15) * 17 << 16 | ((p >> 4) & 15) * 17 << 8 | (p & 15) * 17;
                rgb[row * width + (manipulation == FLIP_HORIZONTAL ? width - 1 - col : col)] = argb;
            }
        }
        g.drawRGB(rgb, 0, width, x, y, width, height, transparency);
    }

    // Manipulation 8192 mirrors the image left to right; 0 draws it as it is.
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        // Only exactly FLIP_HORIZONTAL mirrors here; Nokia's API also takes vertical flips,
        // rotations and their combinations.
        int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
