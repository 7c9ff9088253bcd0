package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Effect's play rules as the town map and the task scripts use them: /mainEffect with repeat -1
 * keeps cycling its sequence, and the task effect /effect played once reaches its last frame on
 * the last draw and holds it (GameScreen then ends the step).
 */
@RunWith(GameRunner.class)
public class EffectTest {
    @Test
    public void loopsOrPlaysOnce() throws Exception {
        GameRunner.game();
        // An off-screen 120x120 target. Only the frame counters are checked.
        Graphics g = Image.createImage(120, 120).getGraphics();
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

        Effect task = new Effect();
        task.load("/effect", false);
        task.setSequence(0);
        task.setRepeat(1);
        // Draw n shows frame n - 1. After `last` draws the frame is last - 1, and the next draw
        // reaches the last frame.
        int last = task.getFrameCount(0) - 1;
        for (int i = 0; i < last; i++) {
            task.draw(g, 60, 60);
        }
        assertEquals(last - 1, task.getFrame());
        for (int i = 0; i < 10; i++) {
            task.draw(g, 60, 60);
            // Every later draw must keep the last frame.
            assertEquals("holds its last frame", last, task.getFrame());
        }
    }
}
