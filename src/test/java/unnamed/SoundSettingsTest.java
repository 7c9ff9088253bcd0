/*
 * Drives the sound menu and checks it against record 1 of the "setting" record store, two bytes: a
 * sound-on flag and the volume. The bar moves with key 2 (down one) and key 5 (up one), and the
 * player's volume follows at ten times the bar. A confirm writes the record, the right soft key
 * drops the change, and reaching 0 writes {0, 0} at once.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Main menu entry 4, the volume bar moves with left/right and is saved on confirm. */
@RunWith(GameRunner.class)
public class SoundSettingsTest {
    /**
     * Passing false opens the store without creating it, so this throws if nothing was ever saved;
     * StartTest and TrialTest reuse it.
     */
    static byte[] setting() throws Exception {
        RecordStore store = RecordStore.openRecordStore("setting", false);
        byte[] b = store.getRecord(1);
        store.closeRecordStore();
        return b;
    }

    private static void press(int action, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            GameRunner.press(action);
        }
    }

    @Test
    public void volumeBarSavedOnConfirm() throws Exception {
        MainCanvas c = GameRunner.start(-6);
        press(6, 3);
        GameRunner.press(8);
        assertTrue(GameScreen.m_SoundMenu);
        // From the default 9, three steps down and one up give 7.
        press(2, 3);
        GameRunner.press(5);
        assertEquals(7, GameScreen.m_Volume);
        // The player's volume is the bar times ten: 7 gives 70.
        assertEquals(70, ((Integer) GameRunner.get(c.soundPlayer, "volume")).intValue());
        // Still the {1, 9} saved at start-up.
        assertArrayEquals("not saved before confirm", new byte[] {1, 9}, setting());
        GameRunner.press(-6);
        assertFalse(GameScreen.m_SoundMenu);
        assertArrayEquals(new byte[] {1, 7}, setting());

        // The right soft key cancels: back to the confirmed volume, nothing saved.
        GameRunner.press(8);
        press(2, 2);
        GameRunner.press(-7);
        assertFalse(GameScreen.m_SoundMenu);
        assertEquals(7, GameScreen.m_Volume);
        assertArrayEquals(new byte[] {1, 7}, setting());

        // Down to 0 silences the music and saves "off" at once; right turns it on again.
        GameRunner.press(8);
        // Seven steps down from 7 reach 0.
        press(2, 7);
        assertTrue(c.soundPlayer.isMuted());
        assertNull(GameRunner.get(c.soundPlayer, "player"));
        assertArrayEquals(new byte[] {0, 0}, setting());
        // One step up from 0 gives volume 1, which only the fire key below saves as {1, 1}.
        GameRunner.press(5);
        assertFalse(c.soundPlayer.isMuted());
        assertNotNull("the menu music /mid0.mid plays again", GameRunner.get(c.soundPlayer, "player"));
        GameRunner.press(8);
        assertArrayEquals(new byte[] {1, 1}, setting());
    }
}
