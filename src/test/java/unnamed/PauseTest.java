package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/** Pausing the app shows 免费分享 and stops the music; after the resume a key goes back to the game. */
@RunWith(GameRunner.class)
public class PauseTest {
    @Test
    public void pauseSilencesAndKeyResumes() throws Exception {
        MainCanvas game = GameRunner.start(-6);
        assertNotNull("menu music", GameRunner.get(game.soundPlayer, "player"));
        // What MicroEmulator's window does when it is minimised and restored.
        MIDletBridge.getMIDletAccess().pauseApp();
        // Phase 3 is the 免费分享 screen. Pausing also releases the player.
        assertEquals("the 免费分享 screen", 3, MainCanvas.getPhase(game));
        assertNull("music stopped", GameRunner.get(game.soundPlayer, "player"));
        MIDletBridge.getMIDletAccess().startApp();
        GameRunner.ticks(3);
        // Resuming alone does not leave phase 3; only a key does.
        assertEquals(3, MainCanvas.getPhase(game));
        GameRunner.press(6);
        // The resuming key is consumed: the entry stays at 1 and the phase turns to 4.
        assertEquals("the key only resumes", 1, MainMenuTest.entry(game));
        assertEquals(4, MainCanvas.getPhase(game));
        assertNotNull("music again", GameRunner.get(game.soundPlayer, "player"));
        GameRunner.press(6);
        assertEquals(2, MainMenuTest.entry(game));
    }
}
