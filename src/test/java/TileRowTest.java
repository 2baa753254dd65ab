/*
 * Checks the tile row puzzle, mode 0, from the painted row: the winning sequence, a fire that
 * cannot move, and restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TileRowTest extends PuzzleTest
{
    /** Cursor moves and fires that swap the two groups in fifteen moves. */
    static final String WIN = "L*R*RRR*L*LLLL*LLL*R*RRRR*RRRR*R*LLL*LLLL*L*RRR*R*";
    /** The popup's backing, inside its box. */
    static final int POPUP = 0x102040;

    public TileRowTest() {
        super(0);
    }

    /** The seven places of the row as painted: 1 and 2 the tile kinds, 0 the blank. */
    static String row() {
        final StringBuffer row = new StringBuffer();
        for (int i = 0; i < 7; ++i) {
            // Samples the middle of each 24 px place along y 140, from x 36.
            final int rgb = Phone.pixel(36 + i * 24 + 12, 140);
            row.append(rgb == 0xE03C3C ? '1' : rgb == 0x8C3CC8 ? '2' : '0');
        }
        return row.toString();
    }

    @Test
    public void swappingTheGroupsWinsAndWaitsForTheLeaveKey() {
        assertEquals("1110222", row());
        Phone.play(WIN, 3);
        assertEquals("2220111", row());
        assertTrue(GameCanvas.resources.solved);
        // On a first run the popup stays and the scene does not change until the leave key.
        Phone.frames(20);
        assertEquals(POPUP, Phone.pixel(45, 45));
        assertEquals(GameCanvas.PUZZLE, GameCanvas.scene);
        Phone.leave();
        assertEquals("the menu, left from the puzzle", 24, GameCanvas.scene);
    }

    @Test
    public void fireOnATileThatCannotMoveChangesNothing() {
        // The cursor starts on the blank, place 3, so LLL reaches place 0, three places from the
        // blank, and its tile stays.
        Phone.play("LLL*", 3);
        assertEquals("1110222", row());
        Phone.play("RR*", 3);
        // RR goes to place 2, beside the blank, so that tile moves in.
        assertEquals("the next fire moves again", "1101222", row());
    }

    @Test
    public void restartPutsTheRowBack() {
        Phone.play("R*", 3);
        assertEquals("1112022", row());
        Phone.tap(Phone.RESTART);
        assertEquals("1110222", row());
    }
}
