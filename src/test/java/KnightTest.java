/*
 * Checks the knight puzzle, mode 2, by cell colour: fire off a target is ignored, and a full tour
 * wins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KnightTest extends PuzzleTest
{
    private static final int KNIGHT = 0xF0F0F0;
    private static final int TARGET = 0x50C850;
    private static final int VISITED = 0x606060;

    public KnightTest() {
        super(2);
    }

    private static int cell(final int row, final int column) {
        // Samples 12 px across and 8 px down into a 24 px cell, on a grid from (84, 80).
        return Phone.pixel(84 + column * 24 + 12, 80 + row * 24 + 8);
    }

    @Test
    public void fireOnAnUnmarkedCellDoesNothing() {
        assertEquals(TARGET, cell(1, 2));
        Phone.play("R*", 3);
        assertEquals(KNIGHT, cell(0, 0));
        assertEquals(TARGET, cell(1, 2));
        assertEquals(TARGET, cell(2, 1));
        // The cursor goes from (0, 1) down to (2, 1), a target, so this fire moves the knight.
        Phone.play("DD*", 3);
        assertEquals("the knight has left", VISITED, cell(0, 0));
    }

    @Test
    public void aTourFromTheTopLeftWins() {
        // Each segment is a knight step; from (0, 0), these ten and the next line's one visit
        // twelve distinct cells in rows 0 to 3 and columns 0 to 2.
        Phone.play("DDR*UUR*DLL*DDR*UUR*DLL*UUR*DDR*DLL*UUR*", 3);
        assertFalse(GameCanvas.resources.solved);
        Phone.play("DDR*", 3);
        assertTrue(GameCanvas.resources.solved);
        assertEquals(TileRowTest.POPUP, Phone.pixel(45, 45));
    }
}
