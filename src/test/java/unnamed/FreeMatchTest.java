package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Main menu entry 2 buys purchase 2, then the free match: two players, a table, play; points move by the fan. */
@RunWith(GameRunner.class)
public class FreeMatchTest {
    /** After the activated town map's talk, to the main menu by the in-game menu's quit; fire on entry n. */
    static void mainMenuEntry(MainCanvas game, int n) throws Exception {
        MapTest.close();
        GameRunner.quit(game);
        // Down n - 1 times from the entry the menu opens on.
        for (int i = 1; i < n; i++) {
            GameRunner.press(6);
        }
        GameRunner.press(8);
    }

    /** Sends the purchase on screen with the left soft key until the main menu has it paid; fire again. */
    static void buy(MainCanvas game) throws Exception {
        // The field sky is true while the purchase screen is up.
        assertTrue("the purchase screen", ((Boolean) GameRunner.get(game.gameBoard, "sky")).booleanValue());
        GameRunner.pay(game);
        assertEquals(game.dataStore, MainCanvas.getCurrentScene(game));
        GameRunner.press(8);
    }

    @Test
    public void freeMatchAfterPurchase2() throws Exception {
        MainCanvas game = GameRunner.activate();
        mainMenuEntry(game, 2);
        buy(game);
        GameRunner.waitFor(game.characterSelectScreen);
        // Fire, left, fire, right, fire: these picks give the players 0 and 1 and the background 1
        // asserted below.
        GameRunner.press(8);
        GameRunner.press(2);
        GameRunner.press(8);
        GameRunner.press(5);
        GameRunner.press(8);
        GameRunner.waitFor(game.matchSetupScreen);
        MatchSetupScreen table = game.matchSetupScreen;
        assertFalse("free mode", table.vsMode);
        assertEquals(0, table.me);
        assertEquals(1, table.opp);
        assertEquals(1, table.background);

        TableTest.play(table);
        // Both players start at 500, and the winner gains 10 per fan. A fan of 3 won by player 0
        // gives 530 and 470.
        int moved = (table.winner == 0 ? 10 : -10) * table.fan;
        assertEquals("points move by fan x 10", 500 + moved, game.gameBoard.getScore((byte) 0));
        assertEquals(500 - moved, game.gameBoard.getScore((byte) 1));
        // Capped at 10 presses, so a message that never closes cannot hold the test.
        for (int i = 0; i < 10 && Messages.isBlocking(); i++) {
            GameRunner.press(8);
        }
        GameRunner.press(-7);
        GameRunner.waitFor(game.characterSelectScreen);
    }
}
