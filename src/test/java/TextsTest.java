/*
 * Checks that each puzzle shows its own rules and win text, read through private fields, and
 * traces how wrapTextForDisplay splits and windows lines.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class TextsTest
{
    /** Text that shows only as glyphs: a private field of the running puzzle. */
    private static String[] shown(final String name) throws Exception {
        final Field field = Resources.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String[]) field.get(GameCanvas.resources);
    }

    private static String joined(final String[] lines) {
        final StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    @Test
    public void eachPuzzleShowsItsOwnRulesInItsPanel() throws Exception {
        Phone.start();
        final String[] words = { "互换", "圆环", "马步", "起点" };
        for (int mode = 0; mode < 4; ++mode) {
            Phone.open(mode);
            final String[] rules = shown("lines");
            assertTrue("mode " + mode, joined(rules).indexOf(words[mode]) >= 0);
            // Mode 3's rules may take three lines, the others four.
            assertTrue("mode " + mode + " fits its panel", rules.length <= (mode == 3 ? 3 : 4));
            assertTrue(joined(shown("popupText")).startsWith("恭喜"));
            Phone.leave();
        }
    }

    @Test
    public void wrapTextForDisplayBreaksAtTheWidthAndAtNewlines() {
        // 36 / 12 gives three characters a line, so five characters split 3 and 2.
        assertArrayEquals(new String[] { "一二三", "四五" }, MenuScreen.wrapTextForDisplay("一二三四五", 36, 320, (byte) 0, 12, 18));
        // The trailing newline ends line two and leaves an empty last line.
        assertArrayEquals(new String[] { "一", "二三四", "" }, MenuScreen.wrapTextForDisplay("一\n二三四\n", 36, 320, (byte) 0, 12, 18));
        final String[] window = MenuScreen.wrapTextForDisplay("一二三四五六七", 12, 36, (byte) 2, 12, 18);
        assertEquals("from line 2, two lines of 18 px in 36", 2, window.length);
        assertArrayEquals(new String[] { "三", "四" }, window);
    }
}
