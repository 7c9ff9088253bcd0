package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Effect's play rules as the town map and the task scripts use them: /mainEffect with repeat -1
 * keeps cycling its sequence (drawn centred on the point), and the task effect /effect played
 * once reaches its last frame on the last draw and holds it (GameScreen then ends the step).
 */
@RunWith(GameRunner.class)
public class EffectTest {
    @Test
    public void loopsOrPlaysOnce() throws Exception {
        GameRunner.game();
        Image img = Image.createImage(120, 120);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 120, 120);
        Effect map = new Effect();
        map.load("/mainEffect", false);
        map.setSequence(2);
        map.setRepeat(-1);
        int[] frames = new int[5];
        for (int i = 0; i < frames.length; i++) {
            map.draw(g, 60, 60);
            frames[i] = map.getFrame();
        }
        assertEquals("[0, 1, 0, 1, 0]", java.util.Arrays.toString(frames));
        assertEquals("40x40 cell centred on (60, 60): border", 0x78B482, rgb(img, 40, 40));
        assertEquals("fill", 0x3C7846, rgb(img, 41, 41));
        assertEquals("outside", 0, rgb(img, 39, 39));

        Effect task = new Effect();
        task.load("/effect", false);
        task.setSequence(0);
        task.setRepeat(1);
        int last = task.getFrameCount(0) - 1;
        assertEquals(23, last);
        for (int i = 0; i < last; i++) {
            task.draw(g, 60, 60);
        }
        assertEquals(last - 1, task.getFrame());
        for (int i = 0; i < 10; i++) {
            task.draw(g, 60, 60);
            assertEquals("holds its last frame", last, task.getFrame());
        }
    }

    private static int rgb(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xFFFFFF;
    }
}
