package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Main menu entry 3 buys purchase 1; the hand-reading test asks five questions and scores them. */
@RunWith(GameRunner.class)
public class HandReadingTest {
    /** Moves the palette cursor to tile t with up/down and left/right, and marks it. */
    private static void mark(TestScreen test, int t) throws Exception {
        // Rows of 9, the honours' row of 7: reach its column first, as down steps over the gap.
        if (t > 27) {
            // Tile 34: the cursor first goes to column 6 of its current row, and then down reaches
            // index 33 without landing in the gap.
            column(test, t - 1);
        }
        // Only down is pressed, wrapping, until the rows match.
        while (test.cursor / 9 != (t - 1) / 9) {
            GameRunner.press(6);
        }
        column(test, t - 1);
        GameRunner.press(8);
    }

    private static void column(TestScreen test, int c) throws Exception {
        while (test.cursor % 9 != c % 9) {
            // Action 5 steps right and 2 steps left.
            GameRunner.press(test.cursor % 9 < c % 9 ? 5 : 2);
        }
    }

    /** Marks the waits of the question on screen, and with extra the first tile that is not one. */
    private static void answer(TestScreen test, boolean extra) throws Exception {
        // Size 36: if all 34 tiles were waits, the scan below would stop at 35 and still be in
        // range.
        boolean[] waits = new boolean[36];
        for (int i = 0; i < test.hand.waitCount; i++) {
            waits[test.hand.waitList[i]] = true;
            mark(test, test.hand.waitList[i]);
        }
        int t = 1;
        while (waits[t]) {
            t++;
        }
        if (extra) {
            mark(test, t);
        }
    }

    /** The texts the scene draws (the rest of its drawing is dropped). */
    private static Vector texts(Widget scene) {
        final Vector texts = new Vector();
        scene.paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                texts.addElement(s);
            }

            public void setColor(int rgb) {
            }

            public void fillRect(int x, int y, int w, int h) {
            }

            public void drawRect(int x, int y, int w, int h) {
            }

            public void drawLine(int x, int y, int x2, int y2) {
            }

            public void drawImage(javax.microedition.lcdui.Image i, int x, int y, int anchor) {
            }
        });
        return texts;
    }

    @Test
    public void fiveQuestionsScored() throws Exception {
        MainCanvas game = GameRunner.activate();
        FreeMatchTest.mainMenuEntry(game, 3);
        FreeMatchTest.buy(game);
        GameRunner.waitFor(game.testMenuScreen);
        GameRunner.press(1);
        // Waits up to 30 ticks for the menu to reach selectedIndex 2 after the up press.
        for (int i = 0; i < 30 && ((Byte) GameRunner.get(game.testMenuScreen, "selectedIndex")).byteValue() != 2; i++) {
            GameRunner.ticks(1);
        }
        GameRunner.press(8);
        TestScreen test = game.testScreen;
        GameRunner.waitFor(test);
        assertEquals("初级", 0, test.difficulty);

        Field ticks = TestScreen.class.getDeclaredField("ticks");
        ticks.setAccessible(true);
        // The running count of right answers. Questions 2, 3 and 4 are wrong: an extra mark, a
        // timeout, and no marks at all.
        int[] expected = {1, 1, 1, 1, 2};
        for (int q = 0; q < 5; q++) {
            assertEquals(q, test.question);
            assertEquals(0, test.phase);
            assertTrue(test.hand.waitCount > 0);
            // Starts at 1200, and the margin allows for the few ticks that pass before this check.
            assertTrue("40 s a question", ticks.getInt(test) > 1190);
            if (q == 0 || q == 4) {
                answer(test, false);
            } else if (q == 1) {
                answer(test, true);
            } else if (q == 2) {
                // The right marks, but the 40 s run out: wrong.
                answer(test, false);
                for (int i = 0; i < 30 && test.phase == 0; i++) {
                    // Cuts the clock to at most 3 ticks, so the timeout comes within a few ticks
                    // instead of 40 s.
                    ticks.setInt(test, Math.min(ticks.getInt(test), 3));
                    GameRunner.ticks(1);
                }
                assertTrue(texts(test).contains("超时！"));
            }
            // Question 3 was already judged by the timeout. The others submit with the left soft
            // key, question 4 with nothing marked.
            if (test.phase == 0) {
                GameRunner.press(-6);
            }
            assertEquals(1, test.phase);
            assertEquals("question " + (q + 1), expected[q], test.right);
            GameRunner.press(8);
        }
        assertEquals(2, test.phase);
        assertTrue(texts(test).contains("成绩 2/5"));
        GameRunner.press(8);
        GameRunner.waitFor(game.testMenuScreen);
        GameRunner.press(8);
        GameRunner.waitFor(test);
        assertEquals("a new group", 0, test.question);
    }
}
