import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReplayTest
{
    @Test
    public void aSolvedPuzzleClosesByItselfTwelveFramesAfterItsNextWin() throws Exception {
        Phone.start();
        Phone.open(0);
        Phone.play(TileRowTest.WIN, 3);
        Phone.leave();
        Phone.open(0);
        assertFalse(GameCanvas.resources.solved);
        // The winning move lands on the third frame after its fire: the win frame.
        Phone.play(TileRowTest.WIN, 2);
        assertTrue(GameCanvas.resources.solved);
        Phone.tap(Phone.LEAVE);
        Phone.frames(10);
        // The win's frame and eleven more have shown the popup, and the leave key was ignored.
        assertEquals(GameCanvas.PUZZLE, GameCanvas.scene);
        assertEquals(TileRowTest.POPUP, Phone.pixel(45, 45));
        Phone.frames(1);
        assertEquals("the menu, from the twelfth frame after the win", 8, GameCanvas.scene);
    }
}
