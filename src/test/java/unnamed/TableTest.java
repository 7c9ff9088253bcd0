package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The hall's challenge (place 3, opponent 7 张三, after purchase 0) opens the table; a hand
 * is played with the keys until someone wins. The result shows the yaku, the fan is their sum,
 * and the money moves by the fan times the opponent's stake; the right soft key then leaves for
 * the hall.
 */
@RunWith(GameRunner.class)
public class TableTest {
    @Test
    public void handMovesMoneyByFan() throws Exception {
        MainCanvas game = GameRunner.activate();
        GameScreen board = game.gameBoard;
        MatchSetupScreen table = game.matchSetupScreen;
        MapTest.openHall(game);
        // Two fires on the hall's menu open the challenge.
        GameRunner.press(8);
        GameRunner.press(8);
        GameRunner.waitFor(table);
        // 3000 minus the hall's fee of 100 leaves 2900.
        assertEquals("the hall's fee", 2900, board.playerData.amount);
        assertEquals(7, table.opp);
        assertEquals(Messages.texts[528], Messages.currentText());
        // With no multiplier and no discount, the money changes by exactly the points (652).
        assertEquals("no gain multiplier (slot 3)", 0, board.playerData.getSlot((byte) 3));
        assertFalse("no discount on losses", GameScreen.m_DiscountMode);

        int before = board.playerData.amount;
        play(table);
        HandAnalyzer won = table.hand[table.winner];
        int fan = 0, yaku = 0;
        // Each of the 42 yakuFlags holds that yaku's fan, and a non-zero flag means the yaku
        // counts.
        for (int i = 0; i < 42; i++) {
            fan += won.yakuFlags[i];
            yaku += won.yakuFlags[i] != 0 ? 1 : 0;
        }
        assertEquals("fan = the sum of the yaku", fan, table.fan);
        assertEquals("points = fan x the opponent's stake", fan * board.users[7].moneyLow, table.points);
        // Winner 0 is the player.
        assertEquals(table.winner == 0 ? table.points : -table.points, board.playerData.amount - before);
        GameRunner.press(8);
        // The result box shows at most 6 lines.
        assertEquals("the result lists the yaku (winning tile " + won.handTiles[13] + ")", Math.min(yaku, 6), linesShown(table));
        GameRunner.press(-7);
        GameRunner.waitFor(game.roomScreen);
    }

    /** The computer going for 连七对 keeps the pairs it holds and lists only the tile outside them. */
    @Test
    public void setRuleListsTheStrayTile() throws Exception {
        GameRunner.game();
        HandAnalyzer ai = new HandAnalyzer();
        ai.setRuleType((short) 9);
        ai.prepareTargets((short) 0, true, (byte) 0, (byte) 0);
        // The 13 tiles are the target's pairs, and tile 28 is the only tile outside them, so it is
        // the one tile expected in outputTiles.
        System.arraycopy(ai.pairTiles, 0, ai.handTiles, 0, 13);
        ai.handTiles[13] = 28;
        assertTrue(ai.analyzeWaits(ai.handTiles, 0, 13, true));
        ai.computeNeededTiles(14, true);
        assertEquals(1, ai.outCount);
        assertEquals(28, ai.outputTiles[0]);
    }

    /**
     * Plays with the keys until a hand is won: the player goes for seven pairs (the computer seldom
     * completes a hand), takes a win and passes on claims; a draw game goes on to the next hand.
     */
    static void play(MatchSetupScreen table) throws Exception {
        // At most 3000 steps. The loop stops at END or at a result with a winner. A drawn hand
        // (winner < 0) is a result too, and fire moves on from it.
        for (int i = 0; i < 3000 && table.phase != MatchSetupScreen.END && !(table.phase == MatchSetupScreen.RESULT && table.winner >= 0); i++) {
            int phase = table.phase;
            if (Messages.isBlocking() || phase == MatchSetupScreen.RESULT) {
                GameRunner.press(8);
            } else if (phase == MatchSetupScreen.HUMAN) {
                // The cursor only moves left here, so it must start at or to the right of slot d.
                // j bounds the steps to 14.
                for (int d = discard(table), j = 0; j < 14 && table.cursor > d; j++) {
                    GameRunner.press(2);
                }
                GameRunner.press(8);
            } else if (phase == MatchSetupScreen.ASK) {
                // The player takes a win when one is offered and passes on every other claim with
                // the right soft key.
                GameRunner.press(table.options[0] == MatchSetupScreen.WIN ? 8 : -7);
            } else {
                GameRunner.ticks(1);
            }
        }
        assertEquals("a hand is won", MatchSetupScreen.RESULT, table.phase);
    }

    /**
     * A kong claimed from the computer's discard is open: with pongs of 1条 and 9筒 concealed, a
     * kong on a discarded 5万 and a win on the draw after it count no concealed-pong yaku.
     */
    @Test
    public void claimedKongIsOpen() throws Exception {
        MatchSetupScreen table = new MatchSetupScreen();
        table.canvas = GameRunner.game();
        table.setLines(new int[4]);
        call(table, "startRound", new Class[0]);
        HandAnalyzer h = table.hand[0];
        // The hand is 2 3, 5 5 5, three 10s, three 27s and a pair of 28s. The computer's discarded
        // 5 makes the kong, and the draw after it (wall[next] = 4) completes 2 3 4 for the win.
        short[] tiles = {2, 3, 5, 5, 5, 10, 10, 10, 27, 27, 27, 28, 28};
        System.arraycopy(tiles, 0, h.handTiles, 0, 13);
        table.hand[1].handTiles[13] = 5;
        table.wall[table.next] = 4;
        call(table, "discard", new Class[] {int.class, int.class}, 1, 13);
        assertEquals(MatchSetupScreen.KONG, table.options[1]);
        call(table, "choose", new Class[] {int.class}, MatchSetupScreen.KONG);
        assertFalse(h.allMeldsConcealed());
        assertEquals(MatchSetupScreen.WIN, table.options[0]);
        call(table, "choose", new Class[] {int.class}, MatchSetupScreen.WIN);
        Messages.close();
        assertEquals("四暗刻", 0, h.yakuFlags[12]);
        assertEquals("三暗刻", 0, h.yakuFlags[18]);
    }

    private static void call(Object o, String name, Class[] types, Object... args) throws Exception {
        // Reaches the table's private methods. Boxed ints match the int parameters.
        java.lang.reflect.Method m = o.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(o, args);
    }

    /**
     * The slot to discard for seven pairs: keep the seven tiles that pair up soonest, counting the
     * player's own next draws (every second tile from wall[next + 1]).
     */
    private static int discard(MatchSetupScreen table) {
        short[] h = table.hand[0].handTiles;
        // Indexed by tile kind 1..34; slot 0 is never counted. when[k] is 0 for a pair already
        // held. Otherwise it is the number of the player's own draws until the second copy
        // arrives, or 99 if the 136-tile wall never brings it.
        int[] n = new int[35], when = new int[35];
        for (int i = 0; i < 14; i++) {
            n[h[i]]++;
        }
        for (int k = 1; k < 35; k++) {
            when[k] = n[k] >= 2 ? 0 : 99;
            for (int need = 2 - n[k], d = 1, p = table.next + 1; need > 0 && p < 136; d++, p += 2) {
                if (table.wall[p] == k && --need == 0) {
                    when[k] = d;
                }
            }
        }
        boolean[] keep = new boolean[35];
        // Keeps the seven kinds that pair soonest. On a tie the lower kind wins, and best == 0
        // only marks "none chosen yet".
        for (int m = 0; m < 7; m++) {
            int best = 0;
            for (int k = 1; k < 35; k++) {
                if (!keep[k] && (best == 0 || when[k] < when[best])) {
                    best = k;
                }
            }
            keep[best] = true;
        }
        // Discards from slot 13 down the first tile whose kind is not kept or that is held three
        // or more times. Slot 0 is the fallback.
        for (int i = 13; i > 0; i--) {
            if (!keep[h[i]] || n[h[i]] > 2) {
                return i;
            }
        }
        return 0;
    }

    /** How many lines of text the result box shows where the yaku are listed (x 20.., y 92 + 18k). */
    private static int linesShown(Widget scene) {
        Image img = Image.createImage(240, 320);
        scene.paint(img.getGraphics());
        int lines = 0;
        for (int k = 0; k < 6; k++) {
            int[] px = new int[80 * 16];
            // Box k is 80 x 16 at x 20, y 92 + 18k, so k = 5 starts at y 182. Any pixel with a
            // channel at 0x80 or above counts as text.
            img.getRGB(px, 0, 80, 20, 92 + 18 * k, 80, 16);
            boolean text = false;
            for (int i = 0; i < px.length; i++) {
                text |= (px[i] & 0x808080) != 0;
            }
            lines += text ? 1 : 0;
        }
        return lines;
    }
}
