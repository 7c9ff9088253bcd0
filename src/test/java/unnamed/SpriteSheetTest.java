package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * SpriteSheet's frame cutting (every screen draws through it), on a 3 x 2 sheet the test paints
 * itself, cell k in its own colour: frames are 4 x 3 (the image over the grid) and numbered row by
 * row, frame 5 is drawn with its top-left corner at the point and no other cell shows, and the
 * caller's clip is kept.
 */
@RunWith(GameRunner.class)
public class SpriteSheetTest {
    @Test
    public void drawsOneCutFrame() throws Exception {
        BufferedImage png = new BufferedImage(12, 6, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 72; i++) {
            // Pixel i is at x = i % 12, y = i / 12. i / 36 equals y / 3, so cell k = x / 4 + 3 *
            // (y / 3) gets colour 0x102030 * (k + 1). No cell is black and no two cells match.
            // Frame 5 (column 2, row 1) is 0x102030 * 6 = 0x60C120.
            png.setRGB(i % 12, i / 12, 0x102030 * (i % 12 / 4 + i / 36 * 3 + 1));
        }
        ImageIO.write(png, "png", new File(GameRunner.resources("sheet"), "sheet.png"));
        SpriteSheet sheet = new SpriteSheet();
        sheet.load("/sheet.png", 3, 2, 0);

        // Drawn at (2, 3), frame 5 covers x 2..5 and y 3..5. The rest of the black 12 x 9 image
        // shows any cell painted outside it.
        Image img = Image.createImage(12, 9);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 12, 9);
        sheet.drawFrame(g, 5, 2, 3);
        // The full width of 12 means the clip was restored after the frame was cut.
        assertEquals("caller's clip kept", 12, g.getClipWidth());
        int[] px = new int[12 * 9];
        img.getRGB(px, 0, 12, 0, 0, 12, 9);
        for (int i = 0; i < px.length; i++) {
            int x = i % 12, y = i / 12;
            assertEquals("pixel " + x + "," + y, x >= 2 && x < 6 && y >= 3 && y < 6 ? 0x102030 * 6 : 0, px[i] & 0xFFFFFF);
        }
    }
}
