package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The dialog box's rules the task scripts and rooms rest on: a box of text ids (from the text
 * table) shows one page per id, a key turns the page, on the last page a key closes it and
 * isClosed reports that once; the box is complete once its last page has been shown; a locked
 * box stays up until the caller closes it. Run during the logos, where no scene uses the box.
 */
@RunWith(GameRunner.class)
public class MessagesTest {
    @Test
    public void pagesAndCloses() throws Exception {
        MainCanvas game = GameRunner.game();
        Graphics g = Image.createImage(240, 320).getGraphics();
        // The box's state is static, so it is reset before the first box.
        Messages.init();
        // Two ids give two pages.
        Messages.showDialog(new int[] {250, 251}, 120, 160, 200, 150, null);
        assertTrue(Messages.isBlocking());
        assertEquals("游戏已激活，欢迎来到麻将镇！", Messages.currentText());
        assertFalse(Messages.isComplete());
        // Painting marks a page as shown. The box is complete only once its last page has been
        // painted, not when that page is merely reached (176-178).
        Messages.paint(g, game.gameBoard);
        assertFalse(Messages.isComplete());
        Messages.handleKey(8);
        assertEquals("先去麻将馆和高手们切磋一下吧。", Messages.currentText());
        assertFalse("not shown yet", Messages.isComplete());
        Messages.paint(g, game.gameBoard);
        assertTrue(Messages.isComplete());
        assertFalse(Messages.isClosed());
        Messages.handleKey(8);
        assertFalse(Messages.isBlocking());
        assertTrue(Messages.isClosed());
        // isClosed consumes the event, so a second call returns false.
        assertFalse("reported once", Messages.isClosed());

        // Locked: a key on the last page no longer closes the box, and only Messages.close() does.
        // The lock is released at the end because the static state outlives this test.
        Messages.setOpen(true);
        Messages.showDialog(new int[] {252}, 120, 160, 200, 150, null);
        Messages.handleKey(8);
        assertTrue("locked box stays", Messages.isBlocking());
        assertFalse(Messages.isClosed());
        Messages.close();
        assertTrue(Messages.isClosed());
        Messages.setOpen(false);
    }
}
