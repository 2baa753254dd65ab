import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** Runs the game headless in MicroEmulator, its frame thread paused, and steps frames by hand. */
final class Phone
{
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int RESTART = -6;
    static final int LEAVE = -7;
    static GameCanvas canvas;

    static void start() throws InterruptedException {
        if (canvas != null) {
            return;
        }
        Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "GameMIDlet" });
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 100 && !(midlet instanceof GameMIDlet && Display.getDisplay(midlet).getCurrent() != null); ++i) {
            Thread.sleep(100);
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        ((GameMIDlet) midlet).pauseApp();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    static void frames(final int n) {
        for (int i = 0; i < n; ++i) {
            canvas.frame();
        }
    }

    /** A quick press and release, then one frame. */
    static void tap(final int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        canvas.frame();
    }

    /** U, D, L and R tap an arrow; '*' taps fire, then runs the given frames. */
    static void play(final String keys, final int framesAfterFire) {
        for (int i = 0; i < keys.length(); ++i) {
            final int at = "UDLR*".indexOf(keys.charAt(i));
            tap(new int[] { UP, DOWN, LEFT, RIGHT, FIRE }[at]);
            if (at == 4) {
                frames(framesAfterFire);
            }
        }
    }

    /** The leave key, then the frame that shows the menu. */
    static void leave() {
        tap(LEAVE);
        frames(1);
    }

    /** Starts puzzle mode from the menu and paints its first frame. */
    static void open(final int mode) {
        play("UUU" + "DDD".substring(0, mode) + "*", 1);
    }

    /** The RGB of the last painted frame at (x, y). */
    static int pixel(final int x, final int y) {
        final int[] rgb = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
