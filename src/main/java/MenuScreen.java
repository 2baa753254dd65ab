import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The puzzle menu, and the backdrops, key labels, frames and text wrapping that the puzzles draw
 * with.
 */
public final class MenuScreen
{
    /** The puzzles' titles, in the order of their modes 0 to 3. */
    private static final String[] TITLES = { "跳棋换位", "三环转盘", "骑士巡游", "一笔画" };
    /** The backdrop ids that drawScreen is asked for. */
    private static final byte[] SCREEN_IDS = { 20, 21, 23, 24 };
    public final Image cursorImage;
    public final Image borderImage;
    public final Image bannerImage;
    public final Image barFgImage;
    public final Image bgImage;
    public final int[] bgPixels;
    private final Image[] screens;
    private byte selected;

    public MenuScreen() {
        this.cursorImage = GameCanvas.loadImage("/img/cursorImage.png");
        this.borderImage = GameCanvas.loadImage("/img/borderImage.png");
        this.bannerImage = GameCanvas.loadImage("/img/bannerImage.png");
        this.barFgImage = GameCanvas.loadImage("/img/barFgImage.png");
        this.bgImage = GameCanvas.loadImage("/img/bgImage.png");
        this.bgPixels = new int[100];
        for (int i = 0; i < this.bgPixels.length; ++i) {
            this.bgPixels[i] = 0xB0102040;
        }
        this.screens = new Image[25];
        for (int i = 0; i < SCREEN_IDS.length; ++i) {
            this.screens[SCREEN_IDS[i]] = GameCanvas.loadImage("/img/screen" + SCREEN_IDS[i] + ".png");
        }
    }

    /**
     * Breaks the text into lines of at most width / charWidth characters, and at each '\n'.
     * Returns the lines from line first on, at most height / lineHeight of them.
     */
    public static String[] wrapTextForDisplay(final String text, final int width, final int height, final byte first, final int charWidth, final int lineHeight) {
        final int perLine = width / charWidth;
        final Vector all = new Vector();
        final StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            if (c == '\n' || line.length() == perLine) {
                all.addElement(line.toString());
                line.setLength(0);
            }
            if (c != '\n') {
                line.append(c);
            }
        }
        all.addElement(line.toString());
        final int count = Math.max(0, Math.min(all.size() - first, height / lineHeight));
        final String[] lines = new String[count];
        for (int i = 0; i < count; ++i) {
            lines[i] = (String) all.elementAt(first + i);
        }
        return lines;
    }

    /** The backdrop picture id, centred on the w x h screen. */
    public void drawScreen(final Graphics g, final int w, final int h, final byte id) {
        g.drawImage(this.screens[id], w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** The leave key's label, over the right soft key. */
    public void paintIntro(final Graphics g) {
        g.setColor(0xFFFFFF);
        TextRenderer.drawText(g, "返回", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /** The restart key's label, over the left soft key, when restart is true. */
    public void paintPage(final Graphics g, final boolean restart) {
        if (restart) {
            g.setColor(0xFFFFFF);
            TextRenderer.drawText(g, "重来", 4, GameCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /** Image a tiled along the rectangle's edges, image b at its four corners. */
    public static void drawFrame(final Graphics g, final Image a, final Image b, final int x, final int y, final int w, final int h) {
        for (int i = x; i < x + w; i += a.getWidth()) {
            g.drawImage(a, i, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(a, i, y + h, Graphics.BOTTOM | Graphics.LEFT);
        }
        for (int j = y; j < y + h; j += a.getHeight()) {
            g.drawImage(a, x, j, Graphics.TOP | Graphics.LEFT);
            g.drawImage(a, x + w, j, Graphics.TOP | Graphics.RIGHT);
        }
        g.drawImage(b, x, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(b, x + w, y, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(b, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(b, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void drawFilledFrame(final Graphics g, final Image a, final Image b, final int x, final int y, final int w, final int h, final int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
        drawFrame(g, a, b, x, y, w, h);
    }

    /** Up and down move the selection, fire starts the selected puzzle. */
    public void update() {
        if (GameCanvas.isKeyHeld(4096) || GameCanvas.isKeyHeld(4)) {
            if (this.selected > 0) {
                --this.selected;
            }
        }
        else if (GameCanvas.isKeyHeld(8192) || GameCanvas.isKeyHeld(256)) {
            if (this.selected < TITLES.length - 1) {
                ++this.selected;
            }
        }
        else if (GameCanvas.isFirePressed()) {
            GameCanvas.startPuzzle(this.selected);
        }
        GameCanvas.refresh();
    }

    /** The four titles in a panel, the selected one on a bar. */
    public void paint(final Graphics g) {
        final int w = GameCanvas.screenWidth;
        g.setClip(0, 0, w, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, w, GameCanvas.screenHeight);
        drawFilledFrame(g, this.borderImage, this.bannerImage, 40, 88, w - 80, 144, 8285018);
        for (int i = 0; i < TITLES.length; ++i) {
            final int y = 104 + i * 30;
            if (i == this.selected) {
                g.setColor(3550763);
                g.fillRect(52, y - 3, w - 104, 24);
                g.setColor(0xFFFF00);
            }
            else {
                g.setColor(0xFFFFFF);
            }
            TextRenderer.drawText(g, TITLES[i], w >> 1, y, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
