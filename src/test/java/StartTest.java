/*
 * Checks start-up on the 240 x 320 device: the menu with its selection bar, the loaded images, and
 * a puzzle's backdrop and rules.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void showsTheMenuThenAPuzzleWithItsPicturesAndRules() throws Exception {
        Phone.start();
        assertEquals(240, GameCanvas.screenWidth);
        assertEquals(320, GameCanvas.screenHeight);
        Phone.frames(1);
        assertEquals(GameCanvas.MENU, GameCanvas.scene);
        // x 60, y 104 lies on the bar drawn behind the first title; the second title's row shows
        // the panel fill.
        assertEquals("the first title's bar", 0x362E2B, Phone.pixel(60, 104));
        assertEquals("the second title, unselected", 0x7E6B5A, Phone.pixel(60, 134));
        Phone.tap(Phone.DOWN);
        // After one tap down the bar moves to the second title, 30 px lower.
        assertEquals(0x362E2B, Phone.pixel(60, 134));
        assertTrue(Resources.ready);
        final int[] drawn = { 1, 2, 3, 4, 6, 7, 8, 10, 11, 12, 13, 15, 16, 18, 21, 22, 24, 25, 31 };
        for (int i = 0; i < drawn.length; ++i) {
            assertNotNull("image " + drawn[i], Resources.images[drawn[i]]);
        }
        Phone.open(0);
        assertEquals(GameCanvas.PUZZLE, GameCanvas.scene);
        assertEquals("the tile row's backdrop", 0x284028, Phone.pixel(5, 5));
        boolean text = false;
        // Any white pixel along y 215 counts as rule text.
        for (int x = 22; x < 214; ++x) {
            text |= Phone.pixel(x, 215) == 0xFFFFFF;
        }
        assertTrue("the rules' first line", text);
    }
}
