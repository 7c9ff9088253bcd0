package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Fire on a place of the activated map opens its room: 小芳's tea house (place 0, kind 2).
 * Its menu turns with up/down; the talk costs coins and raises her favour, the gift shop sells
 * gifts for coins that raise it more, and the challenge takes the fee and opens the table against
 * her.
 */
@RunWith(GameRunner.class)
public class RoomTest {
    @Test
    public void teaHouse() throws Exception {
        MainCanvas game = GameRunner.activate();
        GameScreen board = game.gameBoard;
        RoomScreen room = game.roomScreen;
        // Out of the hall and back: task 0's hint (only the hall opens) holds for one visit.
        MapTest.openHall(game);
        GameRunner.press(-7);
        GameRunner.waitFor(game.mainMenuScreen);
        // Three steps left from place 3 reach place 0, the tea house.
        for (int i = 0; i < 3; i++) {
            GameRunner.press(2);
        }
        GameRunner.press(8);
        assertEquals("the tea house's first visit: story task 19", Messages.texts[271], Messages.currentText());
        GameRunner.waitFor(room);
        assertEquals("then her own task 7", Messages.texts[259], Messages.currentText());
        // Fire closes her task's box.
        GameRunner.press(8);
        for (int i = 0; i < 10 && board.isTaskRunning(); i++) {
            GameRunner.ticks(1);
        }
        assertFalse("the task ends with its box: the room's menu comes in and takes keys", board.isTaskRunning());
        int money = board.playerData.amount;
        // users[2] is 小芳, and maxValue is her favour, starting at 10.
        ValueParser her = board.users[2];
        assertEquals(10, her.maxValue);

        // From the asserts below: one step up reaches talk (item 3), six steps down from there
        // reach gifts (item 0), and two steps up reach the challenge (item 2). The menu wraps
        // round.
        turn(1);
        GameRunner.press(8);
        assertEquals("talk (item 3): her line first", Messages.texts[447], Messages.currentText());
        // Two ticks so her line has been read before the next fire goes on.
        GameRunner.ticks(2);
        GameRunner.press(8);
        // The money is counted down over several ticks, so money() polls.
        money("then tea for 300 coins", money - 300);
        assertEquals("raises her favour by 5", 15, her.maxValue);

        turn(6);
        GameRunner.press(8);
        assertTrue("gifts (item 0): the shop", board.isShopOpen());
        // One step down in the shop, then fire, picks the small gift. The next fire confirms text
        // 80.
        GameRunner.press(6);
        GameRunner.press(8);
        assertEquals(Messages.texts[80], Messages.currentText());
        GameRunner.press(8);
        // 300 for tea plus 500 for the gift gives 800.
        money("a small gift for 500 coins", money - 800);
        assertEquals("raises her favour by 10", 25, her.maxValue);
        assertFalse(board.isShopOpen());

        turn(1);
        turn(1);
        GameRunner.press(8);
        assertEquals("the challenge (item 2): her line", Messages.texts[446], Messages.currentText());
        GameRunner.ticks(2); // read, then fire again
        GameRunner.press(8);
        GameRunner.waitFor(game.matchSetupScreen);
        // The fee is 200: 300 + 500 + 200 = 1000.
        assertEquals("the match fee", money - 1000, board.playerData.amount);
        assertEquals(0, game.matchSetupScreen.room);
        assertEquals("against her", 2, game.matchSetupScreen.opp);
        assertEquals(Messages.texts[508], Messages.currentText());
    }

    /** A character's list of lines comes round in turn however often it is picked from. */
    @Test
    public void pickedLinesCycle() throws Exception {
        GameRunner.game();
        ValueParser user = new ValueParser();
        for (int i = 0; i < 200; i++) {
            // The list "1,2,3" gives 1, 2, 3, 1, ... 200 calls go round it many times.
            assertEquals(i % 3 + 1, user.pickValue("1,2,3", (byte) 1, true));
        }
    }

    /** Waits (1 s at most) for the money to reach the amount. */
    private static void money(String what, int amount) throws Exception {
        Wallet wallet = GameRunner.game().gameBoard.playerData;
        // 30 ticks is about 1 s.
        for (int i = 0; i < 30 && wallet.amount != amount; i++) {
            GameRunner.ticks(1);
        }
        assertEquals(what, amount, wallet.amount);
    }

    /** Turns the room's menu one step (1 up, 6 down) and waits for it to stop. */
    private static void turn(int key) throws Exception {
        GameRunner.press(key);
        RoomScreen room = GameRunner.game().roomScreen;
        // moveDirection returns to 0 once the menu has stopped turning.
        for (int i = 0; i < 30 && ((Byte) GameRunner.get(room, "moveDirection")).byteValue() != 0; i++) {
            GameRunner.ticks(1);
        }
    }
}
