package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 15: while a scene loads, 读取中... with a hint chosen from texts 480-489. */
@RunWith(GameRunner.class)
public class LoadingTest {
    @Test
    public void loadingShowsHint() throws Exception {
        MainCanvas2 game = MainMenuTest.openMenu();
        int hint = ((Integer) GameRunner.get(game, "randomIndex")).intValue();
        assertTrue("hint id " + hint, hint >= 480 && hint <= 489);
        assertTrue(Messages.texts[hint].startsWith("提示"));
        assertEquals(Messages.texts[hint], GameRunner.get(GameScreen.m_CachedText, "text"));
    }
}
