/*
 * Checks the sliding path puzzle, mode 3, through the painted grid and the private level field:
 * level progress and its reset on leaving, the step-by-step unwinding on restart, and the win
 * after the sixth level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class PathTest extends PuzzleTest
{
    /** Per level: the arrows to the start cell, fire, then the directions of the slides. */
    private static final String[] LEVELS = { "*RDLURDLUR", "DDDDRRR*LURDLURDR", "RRRRD*ULDRULURD", "R*LDRURULDL", "DR*ULDRURDRDLULDL", "DDR*DLURDRDLURD" };
    private static final String OPEN = ".........................";

    public PathTest() {
        super(3);
    }

    /** Each key, then frames enough for a slide to end. */
    private static void play(final String keys) {
        for (int i = 0; i < keys.length(); ++i) {
            // Zero frames follow a fire here, since the five frames after every key already cover
            // it.
            Phone.play(keys.substring(i, i + 1), 0);
            Phone.frames(5);
        }
    }

    /** The 5x5 grid as painted: '.' free, '#' blocked, 'S' the start, 'o' passed. */
    private static String grid() {
        final StringBuffer grid = new StringBuffer();
        for (int cell = 0; cell < 25; ++cell) {
            // Samples 1 px in from each 24 px cell's left edge and 19 px down, on a grid from (60,
            // 60).
            final int rgb = Phone.pixel(60 + cell % 5 * 24 + 1, 60 + cell / 5 * 24 + 19);
            grid.append(rgb == 0xC8B48C ? '.' : rgb == 0x8C6E46 ? '#' : rgb == 0x50C850 ? 'S' : rgb == 0x50A0F0 ? 'o' : '?');
        }
        return grid.toString();
    }

    /** The level, which shows only as the counter's glyphs. */
    private static int level() throws Exception {
        final Field level = Resources.class.getDeclaredField("level");
        level.setAccessible(true);
        return level.getByte(GameCanvas.resources);
    }

    @Test
    public void finishingALevelLoadsTheNextAndLeavingResetsIt() throws Exception {
        assertEquals(0, level());
        play(LEVELS[0]);
        assertEquals(1, level());
        // Level 1 blocks cells 8 and 24, that is row 1 column 3 and row 4 column 4.
        assertEquals("........#...............#", grid());
        Phone.leave();
        Phone.open(3);
        assertEquals(0, level());
        assertEquals(OPEN, grid());
    }

    @Test
    public void restartUnwindsThePathBackToTheChoiceOfAStart() {
        // No arrows, so the start is cell 0; the right slide fills row 0 and the down slide column
        // 4.
        play("*RD");
        assertEquals("Soooo....o....o....o....o", grid());
        Phone.tap(Phone.RESTART);
        // With the tap's own frame that makes five frames; the next five take the rest of row 0,
        // start included.
        Phone.frames(4);
        assertEquals("the last four cells first", "Soooo....................", grid());
        Phone.frames(5);
        assertEquals(OPEN, grid());
        // x 72 is column 0's middle and y 50 lies above the grid.
        assertEquals("the start cursor", 0xFFFFFF, Phone.pixel(72, 50));
        play("*");
        assertEquals("S........................", grid());
    }

    @Test
    public void finishingTheSixthLevelWins() throws Exception {
        for (int i = 0; i < LEVELS.length - 1; ++i) {
            play(LEVELS[i]);
        }
        // Five finished levels leave the field at 5, so the next level is the sixth and last.
        assertEquals(5, level());
        assertFalse(GameCanvas.resources.solved);
        play(LEVELS[5]);
        assertTrue(GameCanvas.resources.solved);
        assertEquals(6, level());
        assertEquals(TileRowTest.POPUP, Phone.pixel(45, 45));
    }
}
