package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start with sound off, and the trial until the game is activated: New game resets the tasks and opens the town map,
 * whose first visit plays the tutorial (task 27, then the tutorial match on the table); a later
 * visit asks for purchase 0, whose send fails without an SMS network, and unpaid returns to the
 * main menu with the game still a trial.
 */
@RunWith(GameRunner.class)
public class TrialTest {
    @Test
    public void mapIsATrialUntilPurchase0() throws Exception {
        // Starting with the right soft key turns sound off and saves {0, 0}.
        MainCanvas game = GameRunner.start(-7);
        GameScreen board = game.gameBoard;
        assertArrayEquals("sound off saved", new byte[] {0, 0}, SoundSettingsTest.setting());
        // One step up, then fire, picks New game.
        GameRunner.press(1);
        GameRunner.press(8);
        GameRunner.waitFor(game.mainMenuScreen);
        for (int i = 0; i < 5; i++) {
            // Right after New game, taskDone reads true for tasks 0 to 4, which is what the
            // message calls pending.
            assertTrue("New game sets every task pending", GameScreen.taskDone[i]);
        }
        assertTrue(GameScreen.m_TaskIn[6]);
        assertFalse(board.soundEnabled);
        assertEquals("first visit: the tutorial script", 27, board.getTaskIndex());
        assertEquals(Messages.texts[280], Messages.currentText());
        assertEquals(1, board.readStartNoteByte((byte) 0));
        // At most 30 pages of the tutorial script, which then leads onto the table.
        for (int i = 0; i < 30 && Messages.isBlocking(); i++) {
            GameRunner.press(8);
        }
        GameRunner.waitFor(game.matchSetupScreen);
        assertEquals("the tutorial match", 7, game.matchSetupScreen.room);
        assertEquals(Messages.texts[504], Messages.currentText());

        // Fire, leave the tutorial match, then fire back onto the map.
        GameRunner.press(8);
        GameRunner.quit(game);
        GameRunner.press(8);
        GameRunner.waitFor(game.mainMenuScreen);
        assertEquals("a later visit asks for purchase 0", 0, board.billingId);
        assertTrue(((Boolean) GameRunner.get(board, "sky")).booleanValue());
        Object pay = GameRunner.get(board, "m_DrawFunction");
        // The purchase screen's text panel appears within 60 ticks.
        for (int i = 0; i < 60 && GameRunner.get(pay, "tipPanel") == null; i++) {
            GameRunner.ticks(1);
        }
        String text = screen(pay);
        assertTrue(text, text.startsWith("正版激活 需要发送2条短信"));
        // Two messages at 2元 each make 4元.
        assertTrue(text, text.indexOf("信息费2元/条") > 0 && text.indexOf("共4元") > 0);
        // The left soft key sends. With no SMS network in this test the send fails.
        GameRunner.press(-6);
        for (int i = 0; i < 60 && !((Boolean) GameRunner.get(pay, "sendFailed")).booleanValue(); i++) {
            GameRunner.ticks(1);
        }
        assertEquals("发送失败……\n请返回后重试。", screen(pay));
        GameRunner.press(-7);
        GameRunner.waitFor(game.dataStore);
        // billingResult is -1 once the player returns unpaid.
        assertEquals(-1, board.billingResult);
        assertFalse("unpaid: still a trial", board.soundEnabled);
        assertFalse(board.readStartNote((byte) 0));
    }

    /** The text the purchase screen shows. */
    private static String screen(Object pay) throws Exception {
        return (String) GameRunner.get(GameRunner.get(pay, "tipPanel"), "text");
    }
}
