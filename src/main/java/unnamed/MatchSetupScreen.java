/*
 * Runs one two-seat mahjong match as a state machine on phase. onShow advances the timed steps: it
 * draws for whoever's turn it is and makes the computer discard after a delay. onKey moves the
 * player's cursor, answers claim prompts and leaves or continues after a result. Each seat's
 * HandAnalyzer holds its tiles, with slot 13 holding the drawn or claimed tile until a discard.
 * The shared wall, next index, rivers and phase fields are changed by draw, discard, react, choose
 * and win in turn. Results move coins into the player's data in a story match, or move the two
 * scores in a free match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 麻将对局：玩家（座位 0）对电脑（座位 1）。发牌、摸牌、吃碰杠、和牌判定和计番都交给 HandAnalyzer。
 */
public final class MatchSetupScreen extends Widget {
    /**
     * onShow acts only in DRAW and AI_DISCARD, and onKey only in HUMAN, ASK, RESULT and END; paint
     * tests phase >= RESULT, so RESULT and END must stay the two highest values.
     */
    static final byte DRAW = 0, AI_DISCARD = 1, HUMAN = 2, ASK = 3, RESULT = 4, END = 5;
    /**
     * Option ids in ASK, in the order they are offered; CHI + k is the chow starting at
     * adjacentTileTable[k].
     */
    static final byte WIN = 0, PONG = 1, KONG = 2, PASS = 3, CHI = 4;
    /**
     * Indexed directly by an option id, so the three 吃 characters cover CHI, CHI + 1 and CHI + 2;
     * react offers at most three chows, because low only runs from d - 2 to d.
     */
    static final String OPTIONS = "胡碰杠过吃吃吃";
    /**
     * Indexed like yakuFlags; win and paint both loop over 42 entries, so the two must keep the
     * same length.
     */
    static final String[] YAKU = {"天和", "人和", "地和", "大四喜", "小四喜", "大三元", "国士无双", "清老头", "红孔雀", "连七对",
        "绿一色", "四连刻", "四暗刻", "东北新干线", "字一色", "清一色", "小三元", "混一色", "三暗刻", "三连刻", "纯全带", "双立直",
        "三色同刻", "混老头", "二杯口", "混全带", "一气通贯", "七对子", "对对和", "三色同顺", "平和", "断幺九", "一杯口", "海底捞月",
        "河底捞鱼", "岭上开花", "立直", "一发", "门清自摸", "宝牌", "役牌", "无役"};
    byte mode, background;
    int room, me, opp, round;
    boolean vsMode;
    int[] lines;
    public final HandAnalyzer[] hand = new HandAnalyzer[2];
    /**
     * Four copies of each tile kind 1..34 after startRound; next is the index of the next tile to
     * draw.
     */
    short[] wall = new short[136];
    int next;
    short dora;
    /**
     * Discards per seat, 40 slots each; riverLen drops by one when the last discard is claimed,
     * which takes it off the table.
     */
    short[][] river = new short[2][40];
    int[] riverLen = new int[2];
    /**
     * cursor indexes hand[0].handTiles in HUMAN, option indexes options in ASK, and winner is -1
     * after a draw game.
     */
    byte phase, dealer, turn, cursor, option, optionCount, winner;
    /**
     * Room for WIN, PONG, KONG, three chows and PASS.
     */
    byte[] options = new byte[7];
    boolean selfDraw;
    int delay, fan, points;
    /**
     * The two hand indexes that findChowTiles fills, so that paint can raise the tiles of the chow
     * being offered.
     */
    short[] out = new short[2];
    Image back;

    public MatchSetupScreen() {
        for (int s = 0; s < 2; s++) {
            hand[s] = new HandAnalyzer();
            hand[s].swapMin = 2;
            hand[s].swapMax = 5;
        }
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void setVsMode(boolean vsMode) {
        this.vsMode = vsMode;
    }

    public final void setRoom(int room) {
        this.room = room;
    }

    public final void setPlayer(int me, int opp) {
        this.me = me;
        this.opp = opp;
    }

    public final void setBackground(byte background) {
        this.background = background;
    }

    /**
     * Text ids of the opponent's lines: match start, opponent wins, player wins, match end.
     */
    public final void setLines(int[] lines) {
        this.lines = lines;
    }

    public final void setRound(int round) {
        this.round = round;
    }

    public final void update() {
        // Must run after the setters, because startRound reads round and room and say(0) reads
        // lines.
        back = MainCanvas.loadImage("/menuback" + background + ".png");
        GameScreen.cursorIndex = 0;
        canvas.gameBoard.adjustVolume(GameScreen.m_Volume, GameScreen.cursorIndex);
        startRound();
        say(0);
    }

    /**
     * Leaving the table ends the match: the next one starts at round 0 without the slot-0 perk.
     */
    public final void reset() {
        back = null;
        round = mode = 0;
        room = 0;
    }

    private void say(int line) {
        Messages.showDialog(new int[] {lines[line]}, 120, 160, 200, 150, null);
    }

    /**
     * Shuffles the wall, deals 13 tiles to each seat and gives both hands targets, which the
     * computer plays toward and which computeNeededTiles needs on either seat.
     */
    private void startRound() {
        // i / 4 + 1 gives kinds 1..34, four of each; i = 135 gives 34.
        for (int i = 0; i < 136; i++) {
            wall[i] = (short) (i / 4 + 1);
        }
        // Fisher-Yates shuffle; nextInt() % (i + 1) lies in -i..i, so Math.abs keeps j within
        // 0..i.
        for (int i = 135; i > 0; i--) {
            int j = Math.abs(MainCanvas.random.nextInt() % (i + 1));
            short t = wall[i];
            wall[i] = wall[j];
            wall[j] = t;
        }
        dora = wall[135];
        next = 0;
        // The dealer alternates: seat 0 deals even rounds and seat 1 deals odd ones.
        dealer = (byte) (round % 2);
        for (int s = 0; s < 2; s++) {
            HandAnalyzer h = hand[s];
            h.clearHand();
            h.seatWind = (byte) s;
            // Seat 0 takes wall[0..12] and seat 1 takes wall[13..25], so next is 26 when play
            // starts.
            for (int i = 0; i < 13; i++) {
                h.handTiles[i] = wall[next++];
            }
            h.tileCount = 13;
            h.sortHand();
            h.setRuleType((short) -1);
            h.prepareTargets((short) 0, round == 0, (byte) round, (byte) (room == 7 ? 0 : -1));
            if (!h.hasSetRule) {
                h.resolveTargets();
            }
            h.computeNeededTiles(13, true);
            riverLen[s] = 0;
        }
        turn = dealer;
        phase = DRAW;
    }

    /**
     * Counts copies of tile among the concealed slots only: the first meldCount * 3 slots hold
     * melds. An end of 13 leaves out slot 13 and an end of 14 includes it; with one meld and end
     * 14 the scan covers slots 3..13.
     */
    private static int count(HandAnalyzer h, int tile, int end) {
        int n = 0;
        for (int i = h.meldCount * 3; i < end; i++) {
            if (h.handTiles[i] == tile) {
                n++;
            }
        }
        return n;
    }

    /**
     * True when a pong meld (kind 2) of this tile can be upgraded, or when four concealed copies,
     * slot 13 included, exist while fewer than four melds are down.
     */
    private static boolean canKong(HandAnalyzer h, int tile) {
        for (int m = 0; m < h.meldCount; m++) {
            if (h.meldKinds[m] == 2 && h.meldTiles[m] == tile) {
                return true;
            }
        }
        return h.meldCount < 4 && count(h, tile, 14) == 4;
    }

    /**
     * Seat s draws into slot 13. The computer first swaps one tile it still needs into the draw
     * while its cheat count lasts. Both seats have had 30 turns: draw game.
     */
    private void draw(int s) {
        HandAnalyzer h = hand[s];
        // turnCount grows once per discard, so 30 discards by the seat about to draw end the
        // round; paint shows the remaining count as 60 minus both.
        if (h.turnCount >= 30) {
            winner = -1;
            fan = points = 0;
            phase = RESULT;
            return;
        }
        // Only the computer swaps. It tries its outputTiles in order and moves the first one found
        // into wall[next], spending one swapTargetTileCount; the break limits this to one swap per
        // draw.
        for (int k = 0; s == 1 && h.swapTargetTileCount > 0 && k < h.outCount; k++) {
            int j = h.indexOfTile(h.outputTiles[k], wall, next, 122 - next);
            if (j >= 0) {
                wall[j] = wall[next];
                wall[next] = h.outputTiles[k];
                h.swapTargetTileCount--;
                break;
            }
        }
        short t = wall[next++];
        turn = (byte) s;
        h.handTiles[13] = t;
        h.tileCount = 14;
        h.lastDrawTile = t;
        h.justDrewFromWall = false;
        // A nonzero pattern means the 14 tiles already form a winning hand.
        boolean win = h.matchConcealedPattern(s) != 0;
        if (s == 1) {
            if (win) {
                win(1, true);
            } else if (canKong(h, t)) {
                // The computer always takes a possible kong and draws a replacement at once
                // through recursion.
                h.tryKong(t);
                draw(1);
            } else {
                phase = AI_DISCARD;
                // The discard happens in onShow after 10 idle frames, so the player can follow it.
                delay = 10;
            }
            return;
        }
        optionCount = 0;
        if (win) {
            options[optionCount++] = WIN;
        }
        if (canKong(h, t)) {
            options[optionCount++] = KONG;
        }
        // Tells choose that WIN is a self-draw and that PASS keeps the drawn tile for a discard.
        selfDraw = true;
        ask();
    }

    /**
     * With nothing to offer the player simply discards, starting with the cursor on the drawn slot
     * 13. Otherwise PASS is appended last and the first option is highlighted.
     */
    private void ask() {
        if (optionCount == 0) {
            phase = HUMAN;
            cursor = 13;
            return;
        }
        options[optionCount++] = PASS;
        option = 0;
        phase = ASK;
    }

    private void discard(int s, int index) {
        HandAnalyzer h = hand[s];
        short d = h.handTiles[index];
        // Removing the tile and sorting returns the hand to 13 ordered tiles before targets are
        // recomputed for the next turn.
        h.shiftTiles(index, true);
        h.tileCount = 13;
        h.sortHand();
        h.turnCount++;
        h.wasCalled = false;
        river[s][riverLen[s]++] = d;
        h.computeNeededTiles(13, true);
        // Every discard is offered to the other seat before anyone draws again.
        react(1 - s, d);
    }

    /**
     * Seat o may claim discard d, which stands in its slot 13 meanwhile. The computer wins or
     * pongs a tile its targets miss; the player is offered what the tile allows.
     */
    private void react(int o, short d) {
        // The discard sits in slot 13 so the win test sees 14 tiles; pass clears the slot if the
        // tile is not taken.
        HandAnalyzer h = hand[o];
        h.handTiles[13] = d;
        h.tileCount = 14;
        boolean win = h.matchConcealedPattern(o) != 0;
        // Copies already held, leaving out the discard in slot 13.
        int held = count(h, d, 13);
        if (o == 1) {
            if (win) {
                win(1, false);
            } else if (held >= 2 && h.meldCount < 4 && h.indexOfTile(d, h.outputTiles, 0, h.outCount) >= 0) {
                h.applyKindTiles(d, 2);
                h.addMeld(2, d);
                // Removes the player's discard, just added to the river, now that it is in a meld.
                riverLen[0]--;
                turn = 1;
                phase = AI_DISCARD;
                delay = 10;
            } else {
                pass(1);
            }
            return;
        }
        optionCount = 0;
        if (win) {
            options[optionCount++] = WIN;
        }
        // A pong needs two copies in hand and a kong needs three; both need room for a fourth
        // meld.
        if (held >= 2 && h.meldCount < 4) {
            options[optionCount++] = PONG;
            if (held == 3) {
                options[optionCount++] = KONG;
            }
        }
        // Honours (28 and up) never form chows. low runs from d - 2 to d, and low - base <= 6
        // keeps the run inside the suit. For d = 5 in the suit starting at 1, the runs tried are
        // 3-4-5, 4-5-6 and 5-6-7, each needing its other two tiles in hand; n counts only the runs
        // found, and adjacentTileTable[n] records each run's lowest tile.
        int base = HandAnalyzer.getSuitBase(d);
        for (int low = d - 2, n = 0; low <= d && base < 28 && h.meldCount < 4; low++) {
            if (low >= base && low - base <= 6 && (low == d || count(h, low, 13) > 0) && (low + 1 == d || count(h, low + 1, 13) > 0)
                    && (low + 2 == d || count(h, low + 2, 13) > 0)) {
                options[optionCount++] = (byte) (CHI + n);
                h.adjacentTileTable[n++] = low;
            }
        }
        if (optionCount == 0) {
            // Nothing to claim, so the player draws next.
            pass(0);
            return;
        }
        selfDraw = false;
        ask();
    }

    /**
     * Clears slot 13 with -1, which paint skips, and gives seat o the next draw.
     */
    private void pass(int o) {
        hand[o].handTiles[13] = -1;
        hand[o].tileCount = 13;
        turn = (byte) o;
        phase = DRAW;
    }

    /**
     * The player took the discard into a meld and now discards.
     */
    private void claimed() {
        hand[0].sortHand();
        // Removes the computer's claimed discard from its river.
        riverLen[1]--;
        turn = 0;
        phase = HUMAN;
        cursor = 13;
    }

    private void choose(int id) {
        HandAnalyzer h = hand[0];
        short t = h.handTiles[13];
        switch (id) {
            case WIN:
                win(0, selfDraw);
                break;
            case PONG:
                h.applyKindTiles(t, 2);
                h.addMeld(2, t);
                claimed();
                break;
            case KONG:
                h.tryKong(t);
                if (!selfDraw) {
                    // A kong made from a discard is marked with meld kind 3 and takes the tile off
                    // the computer's river; either kind then draws a replacement.
                    h.meldKinds[h.meldCount - 1] = 3;
                    riverLen[1]--;
                }
                draw(0);
                break;
            case PASS:
                // Passing on a self-draw leaves the player to discard; passing on a discard hands
                // the draw to the player.
                if (selfDraw) {
                    phase = HUMAN;
                    cursor = 13;
                } else {
                    pass(0);
                }
                break;
            default:
                // CHI + k picks the run whose lowest tile react stored at adjacentTileTable[k].
                h.addChow(h.adjacentTileTable[id - CHI]);
                claimed();
                break;
        }
    }

    /**
     * Scores the winner's 14 tiles and moves fan times the unit: the opponent's stake in a story
     * match, 10 points in a free match.
     */
    private void win(int w, boolean tsumo) {
        HandAnalyzer h = hand[w];
        GameScreen b = canvas.gameBoard;
        // Win method 4 marks a self-draw and 0 a discard; evaluateWin gets the winner's seat for a
        // self-draw and the discarder's seat otherwise.
        h.setWinMethod((byte) (tsumo ? 4 : 0));
        h.evaluateWin((byte) (tsumo ? w : 1 - w), dealer, dora);
        fan = 0;
        // fan is the sum of all yaku values: flags of 1 and 2 give 3 fan, which is 30 points in a
        // free match.
        for (int i = 0; i < 42; i++) {
            fan += h.yakuFlags[i];
        }
        if (vsMode) {
            // The unit is the opponent's moneyLow, or 100 when it is not positive; 3 fan against
            // moneyLow 0 moves 300 coins.
            points = fan * (b.users[opp].moneyLow > 0 ? b.users[opp].moneyLow : 100);
            b.playerData.addAmount(w == 0 ? points : -points);
        } else {
            points = fan * 10;
            b.setIntimacy((byte) w, b.getScore((byte) w) + points);
            b.setIntimacy((byte) (1 - w), b.getScore((byte) (1 - w)) - points);
        }
        winner = (byte) w;
        phase = RESULT;
        say(w == 1 ? 1 : 2);
    }

    /**
     * Free match: a side has no points left. Story: the player is in debt, or the opponent's
     * number of hands (gameNumber, 0 for no limit) is played.
     */
    private boolean over() {
        GameScreen b = canvas.gameBoard;
        if (!vsMode) {
            return b.getScore((byte) 0) <= 0 || b.getScore((byte) 1) <= 0;
        }
        // && binds tighter than ||: debt ends the match alone, while the hand limit applies only
        // when it is positive; a limit of 3 ends the match after round 2.
        return b.playerData.amount < 0 || b.getGameNumber() > 0 && round + 1 >= b.getGameNumber();
    }

    private void leave() {
        // A free match returns to character select; a story match returns to the main menu from
        // room 7 and to the room screen otherwise.
        canvas.showScene(!vsMode ? (Widget) canvas.characterSelectScreen : room == 7 ? (Widget) canvas.mainMenuScreen : canvas.roomScreen);
    }

    public final void onShow() {
        GameScreen b = canvas.gameBoard;
        if (b.updateBilling()) {
            return;
        }
        // A finished purchase with billing id 3 adds step * 10000 coins and shows a notice;
        // billingResult is then reset to -1, so each result is handled once.
        if (b.billingResult == 1 && b.billingId == 3) {
            b.markStartNote((byte) 3);
            b.playerData.setAmount(b.playerData.amount + b.users[0].step * 10000);
            Messages.showDialog(b.parseIntList("97"), 120, 160, 200, 150, null);
        }
        b.billingResult = -1;
        // An open menu, a dialog and the delay each hold the game in place, in that order, before
        // any phase step.
        if (b.isMenuActive()) {
            b.updateMenu();
            return;
        }
        if (Messages.isBlocking()) {
            return;
        }
        if (delay > 0) {
            delay--;
            return;
        }
        if (phase == DRAW) {
            draw(turn);
        } else if (phase == AI_DISCARD) {
            // Targets are recomputed for all 14 tiles before chooseDiscard picks the slot to
            // discard.
            hand[1].computeNeededTiles(14, true);
            discard(1, hand[1].chooseDiscard());
        }
    }

    public final void onKey(int keyCode) {
        GameScreen b = canvas.gameBoard;
        int k = canvas.getGameAction(keyCode);
        if (b.handleBillingKey(k)) {
            return;
        }
        if (Messages.isBlocking()) {
            Messages.handleKey(k);
            return;
        }
        if (b.handleKey(keyCode)) {
            return;
        }
        // -6 opens the menu from any phase.
        if (k == -6) {
            b.setMenuOpen(true);
            return;
        }
        switch (phase) {
            case HUMAN:
                // The cursor cannot go below meldCount * 3, so melded tiles can't be discarded;
                // slot 13 is the rightmost choice. LEFT, RIGHT and FIRE are the Canvas game
                // actions 2, 5 and 8.
                if (k == 2 && cursor > hand[0].meldCount * 3) {
                    cursor--;
                } else if (k == 5 && cursor < 13) {
                    cursor++;
                } else if (k == 8) {
                    discard(0, cursor);
                }
                break;
            case ASK:
                if (k == 2 && option > 0) {
                    option--;
                } else if (k == 5 && option < optionCount - 1) {
                    option++;
                } else if (k == 8 || k == -7) {
                    // FIRE takes the highlighted option, while -7 always passes.
                    choose(k == 8 ? options[option] : PASS);
                }
                break;
            case RESULT:
                // FIRE starts the next round unless over() ends the match, which moves to END with
                // the closing line.
                if (k == 8 && !over()) {
                    round++;
                    startRound();
                } else if (k == 8) {
                    phase = END;
                    say(3);
                } else if (k == -7) {
                    leave();
                }
                break;
            case END:
                if (k == 8 || k == -7) {
                    leave();
                }
                break;
        }
    }

    /**
     * A white bordered tile labelled with its rank over 万/条/筒 (the suit only when h is at least
     * 28), or with its honour.
     */
    static void drawTile(Graphics g, int tile, int x, int y, int w, int h) {
        g.setColor(0xffffff);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        g.drawRect(x, y, w - 1, h - 1);
        // Honours 28..34 are labelled by their offset into the seven characters.
        if (tile >= 28) {
            g.drawString("东南西北中发白".substring(tile - 28, tile - 27), x + w / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        int suit = HandAnalyzer.getSuitBase(tile) / 9;
        g.setColor(suit == 0 ? 0xc00000 : suit == 1 ? 0x008000 : 0x0000c0);
        g.drawString(String.valueOf(tile - suit * 9), x + w / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
        if (h >= 28) {
            g.drawString("万条筒".substring(suit, suit + 1), x + w / 2, y + h - 1, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public final void paint(Graphics g) {
        GameScreen b = canvas.gameBoard;
        if (b.paintBilling(g)) {
            return;
        }
        // The layout assumes a 240 x 320 screen.
        g.setColor(GameScreen.palette[5]);
        g.fillRect(0, 0, 240, 320);
        if (back != null) {
            g.drawImage(back, 0, 0, 20);
        }
        GameScreen.replyHeadFrame.drawFrame(g, opp, 0, 0);
        GameScreen.replyHeadFrame.drawFrame(g, me, 0, 272 - GameScreen.replyHeadFrame.getFrameHeight(me));
        HandAnalyzer h = hand[1];
        // The computer's melds are drawn face up and its concealed tiles as blank bordered slots;
        // slots holding -1 are skipped.
        for (int i = 0; i < 14; i++) {
            if (i < h.meldCount * 3) {
                drawTile(g, h.handTiles[i], 56 + i * 13, 2, 13, 18);
            } else if (h.handTiles[i] > 0) {
                GameScreen.drawBorder(g, 56 + i * 13, 2, 13, 18, GameScreen.frameColors);
            }
        }
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < riverLen[s]; i++) {
                // Each river wraps every 15 tiles, with rows 18 pixels apart: the player's starts
                // at y 150 and the computer's at y 44.
                drawTile(g, river[s][i], 15 + i % 15 * 14, (s == 0 ? 150 : 44) + i / 15 * 18, 14, 18);
            }
        }
        g.setColor(GameScreen.palette[1]);
        g.drawString("宝牌", 15, 124, 20);
        drawTile(g, dora, 53, 122, 14, 18);
        g.setColor(GameScreen.palette[1]);
        g.drawString("第" + (round + 1) + "局 余" + (60 - hand[0].turnCount - hand[1].turnCount), 75, 124, 20);
        g.drawString(vsMode ? "金币 " + b.playerData.amount : "玩家 " + b.getScore((byte) 0) + "  电脑 " + b.getScore((byte) 1), 238, 254, Graphics.TOP | Graphics.RIGHT);
        h = hand[0];
        // A nonzero mode shows the player's waiting tiles from the right edge leftward.
        if (mode > 0) {
            for (int i = 0; i < h.waitCount; i++) {
                drawTile(g, h.waitList[i], 224 - i * 14, 210, 14, 18);
            }
        }
        boolean chow = phase == ASK && options[option] >= CHI;
        if (chow) {
            h.findChowTiles(options[option] - CHI, out);
        }
        for (int i = 0; i < 14; i++) {
            if (h.handTiles[i] > 0) {
                // The cursor tile rises during a discard, and during a chow prompt the two hand
                // tiles of the run and the claimed slot 13 rise.
                boolean up = phase == HUMAN && i == cursor || chow && (i == out[0] || i == out[1] || i == 13);
                drawTile(g, h.handTiles[i], Tables.rectsA[0] + i * Tables.heightsA[0], Tables.rectsA[1] + (up ? Tables.offsetsB[1] : 0),
                        Tables.heightsA[0], Tables.heightsA[1]);
            }
        }
        if (h.meldCount > 0) {
            g.setColor(GameScreen.palette[6]);
            // A vertical line divides the player's melds from the concealed tiles.
            g.drawLine(h.meldCount * 3 * Tables.heightsA[0], 268, h.meldCount * 3 * Tables.heightsA[0], 304);
        }
        if (phase == ASK) {
            // The option bar is centred on x 120 with 30 pixels per option.
            GameScreen.drawBorder(g, 120 - optionCount * 15, 226, optionCount * 30, 26, GameScreen.frameColors);
            for (int i = 0; i < optionCount; i++) {
                g.setColor(GameScreen.palette[i == option ? 6 : 1]);
                g.drawString(OPTIONS.substring(options[i], options[i] + 1), 120 - optionCount * 15 + i * 30 + 15, 231, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (phase >= RESULT) {
            GameScreen.drawBorder(g, 10, 40, 220, 200, GameScreen.frameColors);
            g.setColor(GameScreen.palette[1]);
            g.drawString(phase == END ? "对局结束" : winner < 0 ? "流局" : (winner == 0 ? "玩家" : "电脑") + "和牌", 120, 48, Graphics.TOP | Graphics.HCENTER);
            if (winner >= 0) {
                h = hand[winner];
                for (int i = 0; i < 14; i++) {
                    drawTile(g, h.handTiles[i], 22 + i * 14, 68, 14, 18);
                }
                g.setColor(GameScreen.palette[1]);
                int y = 92;
                for (int i = 0; i < 42; i++) {
                    if (h.yakuFlags[i] != 0) {
                        // Entries run down from y 92 in steps of 18; once y reaches 196 they move
                        // to a second column at x 120, 104 pixels higher, so the seventh entry (y
                        // 200) lands at y 96.
                        g.drawString(YAKU[i] + " " + h.yakuFlags[i], 20 + (y >= 196 ? 100 : 0), y >= 196 ? y - 104 : y, 20);
                        y += 18;
                    }
                }
                g.drawString(fan + "番 " + (winner == 0 ? "+" : "-") + points, 120, 216, Graphics.TOP | Graphics.HCENTER);
            }
        }
        GameScreen.systemMenuFrame.drawFrame(g, 0, 5, 320 - GameScreen.systemMenuFrame.getFrameHeight(0));
        g.setColor(GameScreen.palette[1]);
        // The right soft key reads 过 (pass) in a prompt and 离开 (leave) on a result, matching what
        // -7 does there.
        if (phase == ASK || phase >= RESULT) {
            g.drawString(phase >= RESULT ? "离开" : "过", 235, 319, Graphics.BOTTOM | Graphics.RIGHT);
        }
        Messages.paint(g, b);
        if (b.isMenuActive()) {
            b.paintMenu(g);
        }
    }
}
