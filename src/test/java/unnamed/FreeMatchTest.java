package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 7: main menu entry 2 buys purchase 2, then the free match: two players, a table, play. */
@RunWith(GameRunner.class)
public class FreeMatchTest {
    /** After the activated town map's talk, to the main menu by the in-game menu's quit; fire on entry n. */
    static void mainMenuEntry(MainCanvas2 game, int n) throws Exception {
        MapTest.close();
        GameRunner.quit(game);
        for (int i = 1; i < n; i++) {
            GameRunner.press(6);
        }
        GameRunner.press(8);
    }

    /** Sends the purchase on screen with the left soft key until the main menu has it paid; fire again. */
    static void buy(MainCanvas2 game) throws Exception {
        assertTrue("the purchase screen", ((Boolean) GameRunner.get(game.gameBoard, "sky")).booleanValue());
        GameRunner.pay(game);
        assertEquals(game.dataStore, MainCanvas.getCurrentScene((MainCanvas) game));
        GameRunner.press(8);
    }

    @Test
    public void freeMatchAfterPurchase2() throws Exception {
        MainCanvas2 game = GameRunner.activate();
        mainMenuEntry(game, 2);
        buy(game);
        GameRunner.waitFor(game.aboutScreen);
        GameRunner.press(8);
        GameRunner.press(2);
        GameRunner.press(8);
        GameRunner.press(5);
        GameRunner.press(8);
        GameRunner.waitFor(game.shopScreen);
        MatchSetupScreen table = game.shopScreen;
        assertFalse("free mode", table.vsMode);
        assertEquals(0, table.me);
        assertEquals(1, table.opp);
        assertEquals(1, table.background);
        assertEquals(500, game.gameBoard.getScore((byte) 0));
        assertEquals(500, game.gameBoard.getScore((byte) 1));

        // Play the hand out (discard the drawn tile, pass every offer); leaving returns to the choice.
        for (int i = 0; i < 3000 && table.phase != MatchSetupScreen.RESULT; i++) {
            if (Messages.isBlocking()) {
                GameRunner.press(8);
            } else if (table.phase == MatchSetupScreen.HUMAN) {
                GameRunner.press(8);
            } else if (table.phase == MatchSetupScreen.ASK) {
                GameRunner.press(-7);
            } else {
                GameRunner.ticks(1);
            }
        }
        assertEquals(MatchSetupScreen.RESULT, table.phase);
        for (int i = 0; i < 10 && Messages.isBlocking(); i++) {
            GameRunner.press(8);
        }
        GameRunner.press(-7);
        GameRunner.waitFor(game.aboutScreen);
    }
}
