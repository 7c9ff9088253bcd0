/*
 * Runs the hand-reading quiz as a Widget scene. update resets the group, and newQuestion writes a
 * 13-tile hand into the analyzer's handTiles, leaving its waits in waitList and waitCount. onKey
 * moves a cursor over the 34-tile palette and toggles marks, and judge compares the marks with the
 * waits. onShow counts down the timer while asking, and paint draws the hand, palette and marks,
 * then the answer or the final score. phase decides which keys act and what paint shows; question,
 * right and ticks carry across calls until update resets them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hand-reading test: five 13-tile waiting hands, each to be answered within 40 seconds by
 * marking all of its winning tiles among the 34, then the score. State 0 asks, 1 shows the
 * answer, 2 shows the score.
 */
public final class TestScreen extends Widget {
    /** 0 初级 plain hands, 1 高级 random yaku shapes, 2 终级 one suit; set by TestMenuScreen. */
    public int difficulty;
    /**
     * Holds the current question: handTiles are the tiles shown, and waitList with waitCount are
     * what judge checks and paint reveals.
     */
    HandAnalyzer hand;
    private Image back;
    /** Marks by tile 1..34. */
    boolean[] marked = new boolean[35];
    /** Palette position 0..33 of tile cursor + 1, in rows of 9. */
    int cursor;
    int question;
    int right;
    /**
     * Counts down from 1200, one per onShow while asking; paint shows (ticks + 29) / 30 seconds,
     * so 1200 shows 40 and 1 shows 1.
     */
    private int ticks;
    private boolean lastRight;
    /** 0 asking, 1 answer shown, 2 score. */
    byte phase;

    /**
     * Indexed by difficulty, like LEVELS.
     */
    private static final short[] RULES = {41, -1, 15};
    private static final String[] LEVELS = {"初级", "高级", "终级"};

    public final void update() {
        back = MainCanvas.loadImage("/menuback3.png");
        hand = new HandAnalyzer();
        // Resets the group before the first question, so entering the scene again starts at
        // question 0 with no right answers.
        cursor = question = right = 0;
        newQuestion();
        GameScreen.cursorIndex = 0;
        super.canvas.gameBoard.adjustVolume(GameScreen.m_Volume, GameScreen.cursorIndex);
    }

    /**
     * Builds a complete hand from the level's target shape and drops one tile at random. Hands with
     * four of a kind are drawn again, as their waits depend on whether four count as two pairs.
     */
    private void newQuestion() {
        // t aliases the analyzer's own array, so the hand built here is the one that paint and
        // judge read later.
        short[] t = hand.handTiles;
        int[] n = new int[35];
        boolean ok;
        do {
            hand.clearHand();
            hand.setRuleType(RULES[difficulty]);
            hand.prepareTargets((short) 0, true, (byte) 0, (byte) 0);
            int k = 0;
            if (hand.hasSetRule) {
                for (; k < 14; k++) {
                    t[k] = hand.pairTiles[k];
                }
            } else {
                hand.resolveTargets();
                for (int i = 0; i < 5; i++) {
                    // A pattern of kind 5 adds two copies of its start tile, kind 1 adds a run of
                    // three tiles from it, and any other kind adds three copies.
                    for (int j = 0; j < (hand.patternKinds[i] == 5 ? 2 : 3); j++) {
                        t[k++] = (short) (hand.patternKinds[i] == 1 ? hand.patternStart[i] + j : hand.patternStart[i]);
                    }
                }
            }
            // Removes one of the 14 tiles: the slot at a random index from 0 to 13 takes the last
            // tile, then the last slot is cleared; index 13 just drops the last tile.
            t[Math.abs(MainCanvas.random.nextInt() % 14)] = t[13];
            t[13] = -1;
            hand.sortTiles(t, 0, 13);
            for (int i = 0; i < 35; i++) {
                n[i] = 0;
            }
            ok = true;
            for (int i = 0; i < 13; i++) {
                // n counts the copies of each tile, and a fourth copy sends the loop round for a
                // new hand.
                if (++n[t[i]] == 4) {
                    ok = false;
                }
            }
            ok = ok && hand.analyzeWaits(t, 0, 13, true);
            // Four of a kind also counts as two pairs to the analyzer; keep only waits that make sets.
            for (int i = 0; i < hand.waitCount; i++) {
                t[13] = hand.waitList[i];
                // A wait the hand already holds three times would be a fourth copy; the hand is
                // redrawn when matchPattern returns 0 for those 14 tiles.
                if (n[t[13]] == 3 && hand.matchPattern(t, 0, 14, 0, false) == 0) {
                    ok = false;
                }
            }
            // Clears the trial tile so handTiles ends with the 13 tiles that are shown.
            t[13] = -1;
        } while (!ok);
        for (int i = 0; i < 35; i++) {
            marked[i] = false;
        }
        ticks = 1200;
        phase = 0;
    }

    /** Right when the marks are exactly the waits; a timeout is always wrong. */
    private void judge(boolean inTime) {
        int n = 0;
        for (int t = 1; t < 35; t++) {
            if (marked[t]) {
                n++;
            }
        }
        // Equal counts are required, and the loop below then requires every wait to be marked.
        lastRight = inTime && n == hand.waitCount;
        for (int i = 0; i < hand.waitCount; i++) {
            if (!marked[hand.waitList[i]]) {
                lastRight = false;
            }
        }
        if (lastRight) {
            right++;
        }
        phase = 1;
    }

    public final void onShow() {
        // Counts down only while asking; reaching 0 judges as a timeout, which scores wrong
        // whatever is marked.
        if (phase == 0 && --ticks <= 0) {
            judge(false);
        }
    }

    public final void reset() {
        back = null;
    }

    public final void onKey(int key) {
        int k = super.canvas.getGameAction(key);
        // Returns to the test menu in any phase, leaving the current group unfinished.
        if (k == -7) {
            super.canvas.showScene(super.canvas.testMenuScreen);
            return;
        }
        switch (phase) {
            case 0:
                if (k == 2 || k == 5) {
                    // Adding 33 steps back one modulo 34, so left from 0 wraps to 33 and right
                    // from 33 wraps to 0.
                    cursor = (cursor + (k == 2 ? 33 : 1)) % 34;
                } else if (k == 1 || k == 6) {
                    // 4 rows of 9 slots, the last two empty: step over them.
                    do {
                        // Down adds 9 and up adds 27, which is back 9 on the 36-slot grid; for
                        // example, down from 25 gives the empty slot 34, so it goes on to 7.
                        cursor = (cursor + (k == 6 ? 9 : 27)) % 36;
                    } while (cursor > 33);
                } else if (k == 8) {
                    // Palette slots start at 0 while tiles are numbered from 1.
                    marked[cursor + 1] = !marked[cursor + 1];
                } else if (k == -6) {
                    judge(true);
                }
                break;
            case 1:
                if (k == 8 || k == -6) {
                    // question reaches 5 after the last answer, which is why paint caps the shown
                    // number at 5.
                    if (++question < 5) {
                        newQuestion();
                    } else {
                        phase = 2;
                    }
                }
                break;
            case 2:
                if (k == 8 || k == -6) {
                    super.canvas.showScene(super.canvas.testMenuScreen);
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(GameScreen.palette[5]);
        g.fillRect(0, 0, 240, 320);
        if (back != null) {
            g.drawImage(back, 0, 0, 20);
        }
        GameScreen.drawBorder(g, 0, 0, 240, 26, GameScreen.frameColors);
        GameScreen.drawBorder(g, 0, 296, 240, 24, GameScreen.frameColors);
        g.setColor(GameScreen.palette[1]);
        g.drawString(LEVELS[difficulty] + "测试  第" + (question < 5 ? question + 1 : 5) + "/5题", 6, 6, 20);
        g.drawString(phase == 0 ? "剩" + (ticks + 29) / 30 + "秒" : "对" + right + "题", 234, 6, Graphics.TOP | Graphics.RIGHT);
        g.drawString(phase == 0 ? "提交" : "确定", 4, 300, 20);
        g.drawString("返回", 236, 300, Graphics.TOP | Graphics.RIGHT);
        if (phase == 2) {
            GameScreen.drawBorder(g, 20, 110, 200, 80, GameScreen.frameColors);
            g.setColor(GameScreen.palette[1]);
            g.drawString("成绩 " + right + "/5", 120, 126, Graphics.TOP | Graphics.HCENTER);
            // All five right, three or four, one or two, and none each get their own remark.
            g.drawString(right == 5 ? "牌力超群，听牌一眼看穿！" : right >= 3 ? "牌力不错，再接再厉。" : right > 0 ? "还需努力，多看多练。" : "初学乍练，先熟悉牌型吧。", 120, 156, Graphics.TOP | Graphics.HCENTER);
            // The score screen hides the hand and palette.
            return;
        }
        for (int i = 0; i < 13; i++) {
            MatchSetupScreen.drawTile(g, hand.handTiles[i], 10 + i * 17, 34, 17, 28);
        }
        g.setColor(GameScreen.palette[1]);
        g.drawString("听哪些牌？确定键标记", 120, 70, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < 34; i++) {
            // Slot i sits in column i % 9 and row i / 9; slot 27 (tile 28) is at x 12, y 200.
            int x = 12 + i % 9 * 24;
            int y = 92 + i / 9 * 36;
            MatchSetupScreen.drawTile(g, i + 1, x, y, 22, 30);
            if (marked[i + 1]) {
                g.setColor(GameScreen.palette[6]);
                g.fillRect(x, y + 31, 22, 3);
            }
            if (phase == 0 && i == cursor) {
                g.setColor(GameScreen.palette[6]);
                g.drawRect(x - 2, y - 2, 25, 33);
                g.drawRect(x - 1, y - 1, 23, 31);
            }
        }
        if (phase == 1) {
            GameScreen.drawBorder(g, 0, 236, 240, 58, GameScreen.frameColors);
            g.setColor(GameScreen.palette[lastRight ? 9 : 6]);
            // A wrong answer with ticks at 0 means a timeout, since onShow only calls judge(false)
            // when ticks runs out.
            g.drawString(lastRight ? "正确！" : ticks <= 0 ? "超时！" : "错误！", 8, 242, 20);
            g.setColor(GameScreen.palette[1]);
            g.drawString("听牌：", 8, 266, 20);
            for (int i = 0; i < hand.waitCount; i++) {
                MatchSetupScreen.drawTile(g, hand.waitList[i], 56 + i * 14, 258, 14, 30);
            }
        }
    }
}
