package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 2: the main menu's nine entries wrap with up/down; fire or the left soft key selects. */
@RunWith(GameRunner.class)
public class MainMenuTest {
    /** Plays job 1 (sound on) up to the main menu; the menu tests of jobs 9-15 start here. */
    static MainCanvas2 openMenu() throws Exception {
        MainCanvas2 game = GameRunner.game();
        GameRunner.waitFor(game.engine);
        GameRunner.press(8);
        GameRunner.press(-6);
        GameRunner.waitFor(game.dataStore);
        return game;
    }

    static int entry(MainCanvas2 game) throws Exception {
        return ((Byte) GameRunner.get(game.dataStore, "menuIndex")).intValue();
    }

    @Test
    public void entriesWrapAndSelect() throws Exception {
        MainCanvas2 game = openMenu();
        assertEquals(1, entry(game));
        GameRunner.press(1);
        GameRunner.press(1);
        assertEquals("up from the first entry wraps to the ninth", 8, entry(game));
        GameRunner.press(6);
        assertEquals("down from the ninth wraps to the first", 0, entry(game));
        for (int i = 0; i < 4; i++) {
            GameRunner.press(6);
        }
        GameRunner.press(8);
        assertTrue("fire on entry 4 opens the sound settings", GameScreen.m_SoundMenu);
        GameRunner.press(-7);
        GameRunner.press(6);
        GameRunner.press(6);
        GameRunner.press(-6);
        assertNotNull("the left soft key on entry 6 opens help", GameRunner.get(game, "popup"));
        assertEquals(game.dataStore, MainCanvas.getCurrentScene((MainCanvas) game));
    }
}
