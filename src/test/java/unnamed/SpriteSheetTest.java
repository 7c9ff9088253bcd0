package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * SpriteSheet's frame cutting (every screen draws through it): the frame size comes from the
 * image and the grid, frames are numbered row by row, drawing one frame shows just that cell
 * (the placeholders' 1 px lighter border lands on the cell's edges) and keeps the caller's clip;
 * a missing image draws nothing.
 */
@RunWith(GameRunner.class)
public class SpriteSheetTest {
    @Test
    public void drawsOneCutFrame() throws Exception {
        GameRunner.game();
        SpriteSheet heads = new SpriteSheet();
        heads.load("/replyhead.png", 19, 1, 0);
        assertEquals(32, heads.getFrameWidth(0));
        assertEquals(32, heads.getFrameHeight(0));
        assertEquals(19, heads.getFrameCount());
        assertCell(heads, 18, 32, 32, 0x966E3C, 0xD2AA78);
        SpriteSheet menu = new SpriteSheet();
        menu.load("/menuText.png", 1, 9, 0);
        assertCell(menu, 8, 96, 16, 0x465A82, 0x8296BE);
        SpriteSheet missing = new SpriteSheet();
        missing.load("/none.png", 2, 2, 0);
        missing.drawFrame(Image.createImage(8, 8).getGraphics(), 3, 0, 0);
    }

    /** Draws the frame at (4, 4) on black and checks its border, fill and what lies around it. */
    private static void assertCell(SpriteSheet sheet, int frame, int w, int h, int fill, int border) {
        Image img = Image.createImage(w + 8, h + 8);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w + 8, h + 8);
        sheet.drawFrame(g, frame, 4, 4);
        assertEquals("caller's clip kept", w + 8, g.getClipWidth());
        int[][] expect = {{4, 4, border}, {w + 3, h + 3, border}, {5, 5, fill}, {w + 2, h + 2, fill},
            {3, 4, 0}, {4, 3, 0}, {w + 4, h + 3, 0}, {w + 3, h + 4, 0}};
        int[] px = new int[1];
        for (int i = 0; i < expect.length; i++) {
            img.getRGB(px, 0, 1, expect[i][0], expect[i][1], 1, 1);
            assertEquals("pixel " + expect[i][0] + "," + expect[i][1], expect[i][2], px[0] & 0xFFFFFF);
        }
    }
}
