import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas: one thread runs a frame every 90 ms, which updates the current scene
 * and then paints it through repaint and serviceRepaints. The scene is the puzzle menu or a
 * running puzzle.
 */
public class GameCanvas extends Canvas implements Runnable
{
    public static int screenWidth;
    public static int screenHeight;
    public static MenuScreen menu;
    static final byte MENU = 8;
    static final byte PUZZLE = 1;
    private static final int FRAME_MS = 90;
    /** The indices of Resources.images that Resources draws, each loaded from /img/n.png. */
    private static final byte[] IMAGE_INDICES = { 1, 2, 3, 4, 6, 7, 8, 10, 11, 12, 13, 15, 16, 18, 21, 22, 24, 25, 31 };
    private static int keys;
    private static int released;
    static byte scene = MENU;
    private static byte nextScene = MENU;
    static Resources resources;
    private static byte mode;
    private static final boolean[] solvedModes = new boolean[4];
    private final Object frameLock = new Object();
    private volatile Thread thread;

    public GameCanvas() {
        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        Resources.images = new Image[32];
        for (int i = 0; i < IMAGE_INDICES.length; ++i) {
            Resources.images[IMAGE_INDICES[i]] = loadImage("/img/" + IMAGE_INDICES[i] + ".png");
        }
        Resources.ready = true;
        menu = new MenuScreen();
    }

    static Image loadImage(final String name) {
        try {
            return Image.createImage(name);
        } catch (IOException ex) {
            throw new RuntimeException(name);
        }
    }

    /**
     * Bit n is the digit key n, then the game actions UP, DOWN, LEFT, RIGHT and FIRE at bits 12
     * to 16, the left soft key at bit 17 and the right soft key at bit 18.
     */
    private int keyBit(final int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        if (keyCode == -6) {
            return 1 << 17;
        }
        if (keyCode == -7) {
            return 1 << 18;
        }
        switch (this.getGameAction(keyCode)) {
            case UP: {
                return 1 << 12;
            }
            case DOWN: {
                return 1 << 13;
            }
            case LEFT: {
                return 1 << 14;
            }
            case RIGHT: {
                return 1 << 15;
            }
            case FIRE: {
                return 1 << 16;
            }
        }
        return 0;
    }

    protected void keyPressed(final int keyCode) {
        final int bit = this.keyBit(keyCode);
        synchronized (GameCanvas.class) {
            keys |= bit;
            released &= ~bit;
        }
    }

    /** A released key stays set until the end of the next frame, so that a quick tap is seen. */
    protected void keyReleased(final int keyCode) {
        final int bit = this.keyBit(keyCode);
        synchronized (GameCanvas.class) {
            released |= bit;
        }
    }

    public static synchronized boolean isKeyHeld(final int mask) {
        return (keys & mask) != 0;
    }

    public static boolean isFirePressed() {
        return isKeyHeld(1 << 16) || isKeyHeld(1 << 5);
    }

    /** Ends the frame's input: a key that is still held does not act again. */
    public static synchronized void refresh() {
        keys = 0;
    }

    /** The scene from the next frame on. Leaving a solved puzzle makes its next run a replay. */
    public static void setScene(final byte scene) {
        if (resources != null && resources.solved) {
            solvedModes[mode] = true;
        }
        nextScene = scene;
    }

    /** A new run of the puzzle, from the next frame on. */
    static void startPuzzle(final byte puzzle) {
        mode = puzzle;
        resources = new Resources();
        final DataInputStream in = new DataInputStream(GameCanvas.class.getResourceAsStream("/texts.dat"));
        resources.loadData(in);
        try {
            in.close();
        } catch (IOException ex) {
        }
        resources.start(puzzle, solvedModes[puzzle]);
        setScene(PUZZLE);
    }

    void start() {
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /** No frame runs once this returns, but one already under way. */
    void stop() {
        this.thread = null;
    }

    public void run() {
        while (true) {
            final long begin = System.currentTimeMillis();
            synchronized (this.frameLock) {
                if (this.thread != Thread.currentThread()) {
                    return;
                }
                this.frame();
            }
            final long rest = FRAME_MS - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException ex) {
            }
        }
    }

    /** One frame: the scene's update, then its paint; then the keys released meanwhile are cleared. */
    void frame() {
        synchronized (this.frameLock) {
            scene = nextScene;
            if (scene == PUZZLE) {
                resources.update();
            } else {
                menu.update();
            }
            this.repaint();
            this.serviceRepaints();
            synchronized (GameCanvas.class) {
                keys &= ~released;
                released = 0;
            }
        }
    }

    protected void paint(final Graphics g) {
        if (scene == PUZZLE) {
            resources.paint(g);
        } else {
            menu.paint(g);
        }
    }
}
