/*
 * Plays the activated game through GameRunner key presses. It checks the town map and GameScreen
 * state, message texts, the money digits painted and RecordStore records. activatedMap follows one
 * ordered path: activation and the first talk, choosing places and locks, and the in-game menu's
 * save, purchase, sound, help and quit, then Continue. The close helper is also used by
 * FreeMatchTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Purchase 0 paid over the test's own SMS network activates the game; the activated town
 * map: its places, money, story tasks, locked places and in-game menu; and Continue loading
 * the game saved from that menu.
 */
@RunWith(GameRunner.class)
public class MapTest {
    @Test
    public void activatedMap() throws Exception {
        MainCanvas game = GameRunner.activate();
        GameScreen board = game.gameBoard;
        MainMenuScreen map = game.mainMenuScreen;
        assertEquals("both messages of purchase 0 sent", "[sms://10660000 MJ0, sms://10660000 MJ0]", GameRunner.sent.toString());
        assertTrue(board.readStartNote((byte) 0));
        // Byte 2 of record 1 in rssave is read as the activation flag.
        assertEquals("activation is saved", 1, RecordStore.openRecordStore("rssave", false).getRecord(1)[2]);
        assertEquals("story task 0 starts", 0, board.getTaskIndex());
        assertEquals(Messages.texts[250], Messages.currentText());
        close();
        assertEquals("money shown: 3000", 4, digitsShown(map));
        // Sets a debt directly to check the painted sign, then restores 3000 so that the later
        // money checks hold.
        board.playerData.amount = -3000;
        assertEquals("a debt shows its minus sign before the digits", 5, digitsShown(map));
        board.playerData.amount = 3000;

        // From place 0, left wraps to index 6 of the seven places; right then returns to 0, and
        // fire tries it.
        GameRunner.press(2);
        assertEquals("seven places, wrapping", 6, map.selectedItem);
        GameRunner.press(5);
        GameRunner.press(8);
        assertEquals("after task 0 only the hall (place 3) opens", Messages.texts[32], Messages.currentText());
        close();
        // Three presses of right from 0 reach place 3, the hall.
        for (int i = 0; i < 3; i++) {
            GameRunner.press(5);
        }
        GameRunner.press(8);
        assertEquals("story task 17: the hall's first visit", Messages.texts[269], Messages.currentText());
        GameRunner.waitFor(game.roomScreen);
        close();
        // Leaving the room keeps the map's selection on 3, so two presses of right reach place 5.
        GameRunner.press(-7);
        GameRunner.waitFor(map);
        GameRunner.press(5);
        GameRunner.press(5);
        GameRunner.press(8);
        assertEquals("place 5 is locked while slot 0 is empty", Messages.texts[433], Messages.currentText());
        close();

        GameRunner.press(-6);
        assertTrue(board.isMenuActive());
        GameRunner.press(8);
        assertFalse("continue closes the menu", board.isMenuActive());
        // Entry 2 saves; the record is read only after m_BlinkCounter reaches 30 or 60 ticks pass.
        menu(2);
        for (int i = 0; i < 60 && ((Integer) GameRunner.get(board, "m_BlinkCounter")).intValue() < 30; i++) {
            GameRunner.ticks(1);
        }
        // The save record starts with the money as an int.
        DataInputStream save = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("save", false).getRecord(1)));
        assertEquals("saved money", 3000, save.readInt());
        GameRunner.press(-7);
        // Entry 1 buys coins: 3000 plus 50000 gives 53000, which paints five digits.
        menu(1);
        GameRunner.pay(game);
        assertEquals("coins bought: users[0].step x 10000", 53000, board.playerData.amount);
        assertEquals(Messages.texts[97], Messages.currentText());
        close();
        assertEquals(5, digitsShown(map));
        menu(3);
        assertTrue("sound settings", GameScreen.m_SoundMenu);
        GameRunner.press(-7);
        // After -7 closes the sound settings, one press of down leads to help, and the press after
        // closing help leads to quit and the main menu.
        GameRunner.press(6);
        GameRunner.press(8);
        assertNotNull("help", GameRunner.get(game, "popup"));
        HelpTest.close(game);
        GameRunner.press(6);
        GameRunner.press(8);
        GameRunner.waitFor(game.dataStore);

        // Fire on the main menu is Continue, which loads the save written above, replacing the
        // bought 53000 with the saved 3000.
        GameRunner.press(8);
        GameRunner.waitFor(map);
        assertEquals("Continue loads the saved money", 3000, board.playerData.amount);
        assertFalse("and the saved task state: task 0 done", GameScreen.taskDone[0]);
    }

    /** Opens the in-game menu and selects entry n. */
    private static void menu(int n) throws Exception {
        GameRunner.press(-6);
        for (int i = 0; i < n; i++) {
            GameRunner.press(6);
        }
        GameRunner.press(8);
    }

    /** From the activated map's first talk into the opponent hall (place 3), its talk closed. */
    static void openHall(MainCanvas game) throws Exception {
        close();
        for (int i = 0; i < 3; i++) {
            GameRunner.press(5);
        }
        GameRunner.press(8);
        GameRunner.waitFor(game.roomScreen);
        close();
    }

    /** Pages through the message box until it closes and its task ends. */
    static void close() throws Exception {
        // Presses fire at most 20 times to page through the box, then five ticks let the task that
        // showed it end.
        for (int i = 0; i < 20 && Messages.isBlocking(); i++) {
            GameRunner.press(8);
        }
        assertFalse(Messages.isBlocking());
        GameRunner.ticks(5);
        assertFalse(GameRunner.game().gameBoard.isTaskRunning());
    }

    /** How many digits the scene shows in the money panel at the top left (DigitStrip, number0). */
    static int digitsShown(Widget scene) throws Exception {
        Image img = Image.createImage(240, 320);
        scene.paint(img.getGraphics());
        int[] row = new int[120];
        // Samples the row y = 16 from x = 20 to 139, across the money panel.
        img.getRGB(row, 0, 120, 20, 16, 120, 1);
        int runs = 0;
        for (int x = 0; x < row.length; x++) {
            // Each run of 0xE6E6E6 pixels starting at a left edge counts once, so 3000 gives 4
            // runs and a minus sign adds one.
            if ((row[x] & 0xFFFFFF) == 0xE6E6E6 && (x == 0 || (row[x - 1] & 0xFFFFFF) != 0xE6E6E6)) {
                runs++;
            }
        }
        return runs;
    }
}
