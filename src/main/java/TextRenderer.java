/*
 * Thin wrappers over Graphics drawing calls, plus one shared random source.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
    private static final Random random = new Random();

    /** Draws a region of the image turned by a Sprite transform. */
    public static void drawImageRegion(final Graphics g, final Image img, final int sx, final int sy, final int w, final int h, final int x, final int y, final int transform, final int anchor) {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    public static void drawImageFlags(final Graphics g, final Image img, final int x, final int y, final int anchor, final int transform) {
        // The source region spans the whole image, so the transform applies to all of it.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    public static void drawText(final Graphics g, final String s, final int x, final int y, final int anchor) {
        g.drawString(s, x, y, anchor);
    }

    public static int nextRandom() {
        // The unsigned shift clears the sign bit, so results lie in 0 to 2147483647; nextInt
        // returning -1 gives 2147483647.
        return random.nextInt() >>> 1;
    }
}
