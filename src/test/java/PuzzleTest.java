import org.junit.After;
import org.junit.Before;

/** Each test opens its puzzle from the menu and leaves it at the end. */
abstract class PuzzleTest
{
    private final int mode;

    PuzzleTest(final int mode) {
        this.mode = mode;
    }

    @Before
    public void open() throws Exception {
        Phone.start();
        Phone.open(this.mode);
    }

    @After
    public void leave() {
        Phone.leave();
    }
}
