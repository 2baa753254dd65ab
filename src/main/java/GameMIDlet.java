/*
 * Shows the game canvas and runs its frame thread while the application is active, stopping it on
 * pause or destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
    private GameCanvas canvas;

    protected void startApp() {
        // A resume reuses the canvas built on the first start.
        if (this.canvas == null) {
            this.canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.start();
    }

    protected void pauseApp() {
        this.canvas.stop();
    }

    protected void destroyApp(final boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.stop();
        }
    }
}
