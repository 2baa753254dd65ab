/*
 * Checks the rings puzzle, mode 1, from its painted board: one turn moves a ring's six pieces one
 * slot, a fresh deal is never already solved, and a breadth-first search over turns finds a way to
 * fill the triangle, which is then keyed in. The board is read as a 28-character string that turn
 * transforms the same way, so expected and painted boards compare directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RingsTest extends PuzzleTest
{
    /** Each ring's slots in turning order, as board cells row * 7 + column. */
    private static final int[][] RINGS = { { 11, 17, 15, 7, 1, 3 }, { 19, 25, 23, 15, 9, 11 }, { 13, 19, 17, 9, 3, 5 } };
    /**
     * Each triangle cell lies in two of the three rings, e.g. 11 in rings 0 and 1, so turning one
     * ring can move pieces into or out of it.
     */
    private static final int[] TRIANGLE = { 3, 9, 11, 15, 17, 19 };
    /** A pixel of the selector's upper left arrow while it is on the first ring. */
    private static final int SELECTOR_X = 60;
    private static final int SELECTOR_Y = 77;

    public RingsTest() {
        super(1);
    }

    /** The board as painted: 'g' a kind-1 piece, 'c' a kind-2 piece, '.' no piece. */
    private static String pieces() {
        final StringBuffer board = new StringBuffer();
        for (int cell = 0; cell < 28; ++cell) {
            // Seven columns and four rows, sampled every 24 px from (48, 80).
            final int rgb = Phone.pixel(48 + cell % 7 * 24, 80 + cell / 7 * 24);
            board.append(rgb == 0xF0C828 ? 'g' : rgb == 0x3CB4DC ? 'c' : '.');
        }
        return board.toString();
    }

    /** Each piece of the ring one slot on. */
    private static String turn(final String board, final int ring) {
        final char[] turned = board.toCharArray();
        for (int slot = 0; slot < 6; ++slot) {
            // Slot 5 wraps to slot 0: on ring 0 the piece in cell 3 moves to cell 11, and cell
            // 11's to cell 17.
            turned[RINGS[ring][(slot + 1) % 6]] = board.charAt(RINGS[ring][slot]);
        }
        return new String(turned);
    }

    @Test
    public void aTurnMovesItsSixPiecesOneSlotAndCommitsOnTheFifthFrame() {
        final String dealt = pieces();
        assertEquals(12, dealt.replaceAll("\\.", "").length());
        Phone.tap(Phone.FIRE);
        // The tap's frame plus four makes five frames, when the turned pieces show but the
        // selector does not yet.
        Phone.frames(4);
        assertEquals(turn(dealt, 0), pieces());
        assertFalse("no selector while turning", Phone.pixel(SELECTOR_X, SELECTOR_Y) == 0xFF50FF);
        Phone.frames(1);
        assertEquals("the selector is back", 0xFF50FF, Phone.pixel(SELECTOR_X, SELECTOR_Y));
        Phone.tap(Phone.FIRE);
        Phone.frames(5);
        assertEquals(turn(turn(dealt, 0), 0), pieces());
    }

    @Test
    public void aFreshDealIsNeverSolved() {
        for (int i = 0; i < 10000; ++i) {
            GameCanvas.resources.start((byte) 1, false);
            assertFalse(GameCanvas.resources.solved);
        }
    }

    @Test
    public void fillingTheTriangleWins() {
        final Map<String, String> turns = new HashMap<String, String>();
        final ArrayDeque<String> queue = new ArrayDeque<String>();
        final String dealt = pieces();
        turns.put(dealt, "");
        queue.add(dealt);
        String solved = null;
        while (solved == null && !queue.isEmpty()) {
            final String board = queue.poll();
            boolean filled = true;
            for (int i = 0; i < TRIANGLE.length; ++i) {
                filled &= board.charAt(TRIANGLE[i]) == 'g';
            }
            if (filled) {
                solved = board;
            }
            for (int ring = 0; ring < 3; ++ring) {
                final String next = turn(board, ring);
                if (!turns.containsKey(next)) {
                    // The path is a string of ring digits; breadth-first order makes the first
                    // filled board found one with the fewest turns.
                    turns.put(next, turns.get(board) + ring);
                    queue.add(next);
                }
            }
        }
        assertNotNull(solved);
        int ring = 0;
        for (int i = 0; i < turns.get(solved).length(); ++i) {
            final int next = turns.get(solved).charAt(i) - '0';
            // The selector starts on ring 0 and moves one ring per arrow tap.
            for (; ring < next; ++ring) {
                Phone.tap(Phone.RIGHT);
            }
            for (; ring > next; --ring) {
                Phone.tap(Phone.LEFT);
            }
            Phone.tap(Phone.FIRE);
            // Five frames after the tap's own let the turn finish and the selector return.
            Phone.frames(5);
        }
        assertEquals(solved, pieces());
        assertTrue(GameCanvas.resources.solved);
        assertEquals(TileRowTest.POPUP, Phone.pixel(45, 45));
    }
}
