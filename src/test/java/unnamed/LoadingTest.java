package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/**
 * During a scene switch (Continue on the main menu) the phone's screen is black but for
 * 读取中... at the bottom and, in the box above it, a hint chosen from texts 480-489.
 */
@RunWith(GameRunner.class)
public class LoadingTest {
    @Test
    public void loadingShowsHint() throws Exception {
        MainCanvas game = GameRunner.start(-6);
        GameRunner.press(8);
        boolean shown = false;
        // Sampled every tick for up to 60 ticks, since the switch screen is brief.
        for (int i = 0; i < 60 && !shown; i++) {
            Image s = screen();
            // Checks three areas: the top 130 rows black, the strip from y 280 lit (读取中...), and
            // the box from (18, 139) lit (the hint).
            shown = !lit(s, 0, 0, 240, 130) && lit(s, 0, 280, 240, 24) && lit(s, 18, 139, 204, 84);
            GameRunner.ticks(1);
        }
        assertTrue("读取中... and a hint shown", shown);
        int hint = ((Integer) GameRunner.get(game, "randomIndex")).intValue();
        assertTrue("hint id " + hint, hint >= 480 && hint <= 489);
        assertTrue(Messages.texts[hint].startsWith("提示"));
        // The chosen hint must be the text held by the cached text view.
        assertEquals(Messages.texts[hint], GameRunner.get(GameScreen.m_CachedText, "text"));
    }

    /** What the emulator shows: the image its display component paints the canvas on. */
    private static Image screen() throws Exception {
        Object context = GameRunner.get(MIDletBridge.getMicroEmulator(), "emulatorContext");
        return (Image) GameRunner.get(GameRunner.get(context, "displayComponent"), "displayImage");
    }

    /** Whether any pixel of the area is other than black. */
    private static boolean lit(Image img, int x, int y, int w, int h) {
        int[] px = new int[w * h];
        // Offset 0 and scan length w fill px row by row with the area.
        img.getRGB(px, 0, w, x, y, w, h);
        for (int i = 0; i < px.length; i++) {
            // The alpha byte is masked off, so only colour counts.
            if ((px[i] & 0xFFFFFF) != 0) {
                return true;
            }
        }
        return false;
    }
}
