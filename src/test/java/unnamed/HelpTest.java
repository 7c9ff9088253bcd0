package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Main menu entries 6 and 7 show the two texts of /help.bin; up/down scroll; the right soft key closes. */
@RunWith(GameRunner.class)
public class HelpTest {
    private static WrappedTextView shown(MainCanvas game) throws Exception {
        HelpPanel popup = (HelpPanel) GameRunner.get(game, "popup");
        return popup == null ? null : popup.textRenderer;
    }

    private static int line(WrappedTextView view) throws Exception {
        return ((Integer) GameRunner.get(view, "firstLine")).intValue();
    }

    /** Closes the popup with the right soft key; the canvas drops it on its next tick. */
    static void close(MainCanvas game) throws Exception {
        GameRunner.press(-7);
        // Waits up to 30 ticks for the popup to be dropped.
        for (int i = 0; i < 30 && shown(game) != null; i++) {
            GameRunner.ticks(1);
        }
        assertNull(shown(game));
    }

    @Test
    public void helpAndAboutPopups() throws Exception {
        MainCanvas game = GameRunner.start(-6);
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/help.bin"));
        String help = in.readUTF(), about = in.readUTF();
        for (int i = 0; i < 5; i++) {
            // Five downs from entry 1 reach entry 6, the help text.
            GameRunner.press(6);
        }
        GameRunner.press(8);
        WrappedTextView view = shown(game);
        assertEquals(help, GameRunner.get(view, "text"));
        // Each line the text wraps at is full: the character after it would not fit.
        int[] bounds = (int[]) GameRunner.get(view, "lineBounds");
        // The view's field height is the limit that line widths are compared against.
        int wrap = ((Integer) GameRunner.get(view, "height")).intValue();
        for (int i = 0; i + 3 < bounds.length; i += 2) {
            // Starts with the character at the line's end, the one that did not fit.
            int width = Widget.charWidth(help.charAt(bounds[i + 1]));
            for (int c = bounds[i]; c < bounds[i + 1]; c++) {
                width += Widget.charWidth(help.charAt(c));
            }
            assertTrue("line " + i / 2 + " full", help.charAt(bounds[i + 1]) == '\n' || width > wrap);
        }
        // The help text is longer than the popup: down scrolls one line, up scrolls back. The menu does not move.
        GameRunner.press(6);
        assertEquals(1, line(view));
        GameRunner.press(1);
        assertEquals(0, line(view));
        // Scrolling the popup must leave the menu on entry 6.
        assertEquals(6, MainMenuTest.entry(game));
        close(game);

        // Down moves to entry 7, and the left soft key opens it.
        GameRunner.press(6);
        GameRunner.press(-6);
        assertEquals(about, GameRunner.get(shown(game), "text"));
        close(game);
        GameRunner.press(6);
        // Down reaching entry 8 shows the menu has keys back once the popup is closed.
        assertEquals("the menu takes keys again", 8, MainMenuTest.entry(game));
    }
}
