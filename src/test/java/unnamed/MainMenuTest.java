/*
 * Drives the main menu with GameRunner key presses and reads the selected row from the data
 * store's menuIndex. The test checks wrapping at both ends, and that rows 2 and 3 show text 63
 * while the scene stays the same.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The main menu's nine entries wrap with up/down; fire or the left soft key selects, and
 * entries 2 and 3 stay shut until the game is activated.
 */
@RunWith(GameRunner.class)
public class MainMenuTest {
    static int entry(MainCanvas game) throws Exception {
        return ((Byte) GameRunner.get(game.dataStore, "menuIndex")).intValue();
    }

    @Test
    public void entriesWrapAndSelect() throws Exception {
        MainCanvas game = GameRunner.start(-6);
        // The menu opens on index 1, so the two presses of up pass index 0 and wrap to 8.
        assertEquals(1, entry(game));
        GameRunner.press(1);
        GameRunner.press(1);
        assertEquals("up from the first entry wraps to the ninth", 8, entry(game));
        GameRunner.press(6);
        assertEquals("down from the ninth wraps to the first", 0, entry(game));
        GameRunner.press(6);
        GameRunner.press(6);
        // Two presses of down from 0 reach index 2.
        GameRunner.press(8);
        assertEquals("fire on entry 2: shut until activated", Messages.texts[63], Messages.currentText());
        GameRunner.press(8);
        assertFalse("a key closes the notice", Messages.isBlocking());
        GameRunner.press(6);
        GameRunner.press(-6);
        assertEquals("the left soft key on entry 3", Messages.texts[63], Messages.currentText());
        // The notice leaves the main menu as the current scene.
        assertEquals(game.dataStore, MainCanvas.getCurrentScene(game));
    }
}
