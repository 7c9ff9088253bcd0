/*
 * Follows the boot from the logos to the sound prompt with no key pressed, then answers the prompt
 * with the left soft key. That turns sound on and saves {1, 9}: sound on, volume 9.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Logos, then by themselves the sound prompt; the left soft key turns sound on and saves it, the main menu opens. */
@RunWith(GameRunner.class)
public class StartTest {
    @Test
    public void soundOnOpensMainMenu() throws Exception {
        MainCanvas game = GameRunner.game();
        GameRunner.waitFor(game.engine);
        assertEquals("logos /logo1.png../logo4.png", 4, ((Integer) GameRunner.get(game.engine, "logoCount")).intValue());
        assertFalse(((Boolean) GameRunner.get(game.engine, "promptVisible")).booleanValue());
        // Polls for at most 400 ticks for the engine to show the prompt once the last logo is
        // done.
        for (int i = 0; i < 400 && !((Boolean) GameRunner.get(game.engine, "promptVisible")).booleanValue(); i++) {
            GameRunner.ticks(1);
        }
        assertTrue("the prompt after the last logo, with no key", ((Boolean) GameRunner.get(game.engine, "promptVisible")).booleanValue());
        GameRunner.press(-6);
        // The main menu is reached once game.dataStore is the current screen.
        GameRunner.waitFor(game.dataStore);
        assertArrayEquals(new byte[] {1, 9}, SoundSettingsTest.setting());
        assertFalse(game.soundPlayer.isMuted());
    }
}
