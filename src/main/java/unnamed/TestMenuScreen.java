/*
 * Runs a test-room menu: a four-entry carousel of rooms plus a paginated description of the
 * highlighted room, typed out one character at a time. update loads the images and resets all
 * state, paint draws the screen and also advances the reveal and slide-in, onShow steps the scroll
 * animation and the blink counter, and onKey turns game actions into scroll requests, page turns
 * or a scene switch. onKey sets pendingMove, onShow consumes it once moveOffset reaches a row
 * height, and paint writes pageSize and pageCount, which onKey then reads for paging.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TestMenuScreen extends Widget implements Tables {
    private Image backgroundImage;
    private Image nameImage;
    private Image cloudImage;
    private Image headIcon;
    private SpriteSheet roomText;       // unselected room entry sprites
    private SpriteSheet roomTextSel;    // selected room entry sprites

    /** Number of characters of the current page revealed so far (0..pageSize). */
    private int pageOffset = 0;
    /** Current page index for paginated test text. */
    private int pageIndex = 0;
    /** Total number of pages. */
    private int pageCount = 0;
    /** Number of text characters on the current page. */
    private int pageSize = 0;
    /** Pending carousel movement: 0 = none, 1 = up, 2 = down. */
    private byte pendingMove;
    /** Animation progress for carousel scroll (pixels). */
    private byte moveOffset;
    /** Slide-in offset for the room list. -120 = off-screen left. */
    private byte slideOffset;
    /** Index of the highlighted room entry (0..3). */
    private byte selectedIndex;
    /** Blink counter for page-turn indicators. */
    private byte tickCounter;

    /**
     * Each entry is parsed as an integer and used as an index into Messages.texts; the array
     * position matches selectedIndex, so entry 0 shows text 460.
     */
    private static final String[] roomIds = {"460", "461", "458", "459"};

    @Override
    public final void update() {
        backgroundImage = MainCanvas.loadImage("/menuback3.png");
        nameImage = MainCanvas.loadImage("/testname.png");
        cloudImage = MainCanvas.loadImage("/cloud.png");
        headIcon = MainCanvas.loadImage("/headicon1.png");

        // Room entries — two sprite sets (normal and highlighted)
        roomText = new SpriteSheet();
        roomText.load("/roomText.png", 1, 22, 0);
        roomTextSel = new SpriteSheet();
        roomTextSel.load("/roomTextSel.png", 1, 22, 0);

        pageOffset = 0;
        pageIndex = 0;
        pageCount = 0;
        pageSize = 0;
        slideOffset = -120;
        // The list starts 120 pixels off-screen to the left with entry 3 highlighted; the rotation
        // in paint places entry 3 at row 2 when selectedIndex is 3.
        selectedIndex = 3;
        tickCounter = 0;
        pendingMove = 0;
        moveOffset = 0;
        GameScreen.cursorIndex = 0;
        // The shared cursor is zeroed first so the board receives the stored volume together with
        // cursor 0.
        this.canvas.gameBoard.adjustVolume(GameScreen.m_Volume, GameScreen.cursorIndex);
    }

    @Override
    public final void reset() {
        // Drops the image references; paint dereferences cloudImage and headIcon, so update must
        // run again before the next paint.
        backgroundImage = null;
        nameImage = null;
        cloudImage = null;
        headIcon = null;
        roomText = null;
        roomTextSel = null;
    }

    @Override
    public final void paint(Graphics g) {
        // Background and title
        g.drawImage(backgroundImage, 0, 0, 20);
        g.drawImage(nameImage, 0, 9, 20);

        // Status bar background + icon
        GameScreen.drawBorder(g, 0, 320 - (GameScreen.systemMenuFrame.getFrameHeight(0) + 4), 240, GameScreen.systemMenuFrame.getFrameHeight(0) + 8, GameScreen.frameColors);
        GameScreen.systemMenuFrame.drawFrame(g, 1, 240 - (GameScreen.systemMenuFrame.getFrameWidth(0) + 5), 320 - GameScreen.systemMenuFrame.getFrameHeight(0));

        // Head icon area
        g.drawImage(cloudImage, 0, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 80 - cloudImage.getHeight(), 20);
        GameScreen.drawBorder(g, 0, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 80, 240, 80, GameScreen.frameColors);
        g.drawImage(headIcon, 240 - headIcon.getWidth(), 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 80 - headIcon.getHeight(), 20);

        // Despite its name, this holds a text index rather than a length.
        int roomNameLen = Integer.parseInt(roomIds[selectedIndex]);

        // Description panel, shown once the room list has slid in
        if (slideOffset == 0) {
            g.setColor(GameScreen.palette[1]);

            char[] textChars = Messages.texts[roomNameLen].toCharArray();
            // Recomputed on every paint as 36 characters per page, which is three lines of 12;
            // pagePagePointer keeps the full 36 as the page stride after pageSize is shortened
            // below.
            pageSize = 36;
            int pagePagePointer = pageSize;
            // Integer division gives the index of the last page, so an 80-character text yields
            // pageCount 2 and pages 0, 1 and 2.
            pageCount = textChars.length / pageSize;

            // This is the typewriter reveal: each paint exposes one more character until the page
            // is full.
            if (pageOffset < pageSize) {
                pageOffset++;
            }
            // Shortens the last page: with 80 characters, page 2 starts at 72 and gets pageSize 8.
            if (textChars.length - pageIndex * pagePagePointer < pageSize) {
                pageSize = textChars.length - pageIndex * pagePagePointer;
            }

            // The second bound draws pageOffset + 1 characters from the page start, capped at
            // pageSize.
            for (int i2 = pageIndex * pagePagePointer; i2 < pageSize + pageIndex * pagePagePointer && i2 <= pageOffset + pageIndex * pagePagePointer; i2++) {
                int column = (i2 - pagePagePointer * pageIndex) % 12;
                int line = (i2 - pagePagePointer * pageIndex) / 12;
                g.drawChar(textChars[i2], 9 + 18 * column, 320 - (GameScreen.systemMenuFrame.getFrameHeight(0) + 4) - 80 + 4 + 9 + line * 18, 20);
            }

            // Page-turn indicators (blinking circles)
            if (pageCount != 0) {
                // Dots are added one every 10 ticks, so tickCounter values 0 to 40 give zero to
                // four dots before the counter wraps.
                for (int i2 = 0; i2 < tickCounter / 10; i2++) {
                    g.setColor(GameScreen.palette[1]);
                    g.fillArc(240 - 18 * (3 - i2), 320 - (GameScreen.systemMenuFrame.getFrameHeight(0) + 4) - GameScreen.systemMenuFrame.getFrameHeight(0) + 5, 5, 5, 0, 360);
                }
            }
        }

        // Room carousel — 6 row slots
        for (int row = 0; row < 6; row++) {
            // Frames 18 to 21 rotate with selectedIndex, so row 2 always shows the frame for
            // (selectedIndex + 2) % 4.
            byte textIndex = (byte) (18 + (selectedIndex + row) % 4);

            switch (pendingMove) {
                case 0: // Idle — draw with selection border
                    // While idle, rows 0 and 5 are hidden; they only fill the gap left when a
                    // scroll shifts the other rows.
                    if (row == 0 || row == 5) {
                        break;
                    }
                    // The highlight appears only on row 2, and only after the slide-in has
                    // finished.
                    if (row != 2 || slideOffset != 0) {
                        roomText.drawFrame(g, textIndex, 10 + slideOffset, 30 + (roomText.getFrameHeight(0) + 8) * row + moveOffset);
                        break;
                    }
                    // Selected row — draw highlight point + highlighted text
                    g.drawImage(GameScreen.pointImage, -20, 30 + (roomText.getFrameHeight(0) + 8) * row + moveOffset - 4 + roomTextSel.getFrameHeight(0) - GameScreen.pointImage.getHeight(), 20);
                    roomTextSel.drawFrame(g, textIndex, 10 + slideOffset, 30 + (roomText.getFrameHeight(0) + 8) * row + moveOffset - 4);
                    break;

                // Rows 0 to 4 move down by moveOffset while row 5 stays hidden.
                case 1: // Shift all rows down
                    if (row == 5) {
                        break;
                    }
                    roomText.drawFrame(g, textIndex, 10 + slideOffset, 30 + (roomText.getFrameHeight(0) + 8) * row + moveOffset);
                    break;

                // Rows 1 to 5 move up by moveOffset while row 0 stays hidden.
                case 2: // Shift all rows up
                    if (row == 0) {
                        break;
                    }
                    roomText.drawFrame(g, textIndex, 10 + slideOffset, 30 + (roomText.getFrameHeight(0) + 8) * row - moveOffset);
                    break;
            }
        }

        // Slide the room list in from the left
        if (slideOffset < 0 && !this.canvas.gameBoard.isTaskRunning()) {
            slideOffset += 10;
        } else if (slideOffset > 0) {
            slideOffset -= 10;
        }

        // Drawn last so any message box overlays the menu.
        Messages.paint(g, this.canvas.gameBoard);
    }

    @Override
    public final void onShow() {
        // Carousel scroll animation
        if (pendingMove != 0) {
            // Grows by 5 per call until it reaches the row height plus 3; only then does the
            // selection change, so the index update happens once per scroll.
            if (moveOffset < roomText.getFrameHeight(0) + 3) {
                moveOffset = (byte) (moveOffset + 5);
            } else {
                switch (pendingMove) {
                    case 1: // Previous entry
                        // Selection wraps within 0 to 3 in both directions.
                        if (selectedIndex == 0) {
                            selectedIndex = 3;
                        } else {
                            selectedIndex--;
                        }
                        break;
                    case 2: // Next entry
                        if (selectedIndex == 3) {
                            selectedIndex = 0;
                        } else {
                            selectedIndex++;
                        }
                        break;
                }
                // Clearing both lets onKey accept the next scroll request.
                pendingMove = 0;
                moveOffset = 0;
            }
        }

        // Blink counter for page indicators
        if (tickCounter < 40) {
            tickCounter++;
        } else {
            tickCounter = 0;
        }
    }

    @Override
    public final void onKey(int keyCode) {
        int action = this.canvas.getGameAction(keyCode);

        // The action goes to Messages unless a message is open with no scroll in progress; the
        // menu switch below still runs either way.
        if (!Messages.isOpen() || moveOffset != 0) {
            Messages.handleKey(action);
        }

        switch (action) {
            case -7: // Soft key — leave this screen
                // A blocking message is closed first, so one press closes the box and a second one
                // leaves for the dataStore scene.
                if (Messages.isBlocking()) {
                    Messages.close();
                    return;
                }
                this.canvas.showScene(this.canvas.dataStore);
                return;

            case 1: // Up — scroll carousel up
                if (Messages.isBlocking()) {
                    return;
                }
                // A new scroll is accepted only when none is in progress; paging is reset either
                // way so the new room's text starts at page 0.
                if (moveOffset == 0) {
                    pendingMove = 1;
                    moveOffset = 0;
                }
                resetPaging();
                return;

            case 2: // Left — previous page of text
                if (Messages.isBlocking()) {
                    return;
                }
                // The first press completes the reveal of the current page; only a later press
                // changes the page.
                if (pageOffset < pageSize) {
                    pageOffset = pageSize;
                    return;
                }
                if (pageIndex > 0) {
                    pageIndex--;
                    pageOffset = 0;
                    return;
                }
                return;

            case 5: // Right — next page of text
                if (Messages.isBlocking()) {
                    return;
                }
                if (pageOffset < pageSize) {
                    pageOffset = pageSize;
                    return;
                }
                // pageCount is the last page index, so this allows reaching it.
                if (pageIndex < pageCount) {
                    pageIndex++;
                    pageOffset = 0;
                    return;
                }
                return;

            case 6: // Down — scroll carousel down
                if (Messages.isBlocking()) {
                    return;
                }
                if (moveOffset == 0) {
                    pendingMove = 2;
                    moveOffset = 0;
                }
                resetPaging();
                return;

            case 8: // Fire — select highlighted room
                if (Messages.isBlocking()) {
                    Messages.close();
                    return;
                }
                // Entries 0, 2 and 3 open the test scene with difficulties 2, 0 and 1; entry 1
                // shows a help dialog instead.
                switch (selectedIndex) {
                    case 0:
                        this.canvas.testScreen.difficulty = 2;
                        this.canvas.showScene(this.canvas.testScreen);
                        return;

                    case 1: { // Show the test help text
                        String[] testInfo = new String[1];
                        testInfo[0] = "牌力测试详解：\n根据给出的牌型提示，猜测听牌之后，胡牌内容。\n每5道题为一组，最后统计成绩，给予玩家对牌型掌握能力的基本分析，随测试等级提升，将逐渐增加挑战难度。\n初/高/终级测试每题时限40秒";
                        // Large mode is set only around this show, so only this box scrolls.
                        Messages.setLargeMode(true);
                        Messages.showDialog(null, 120, 160, 222, 302, testInfo);
                        Messages.setLargeMode(false);
                        return;
                    }

                    case 2:
                        this.canvas.testScreen.difficulty = 0;
                        this.canvas.showScene(this.canvas.testScreen);
                        return;

                    case 3:
                        this.canvas.testScreen.difficulty = 1;
                        this.canvas.showScene(this.canvas.testScreen);
                        return;

                    default:
                        return;
                }
        }
    }

    /**
     * Nothing is released on hide; images are freed only by reset.
     */
    @Override public final void onHide() {}

    // ---- Private helpers ----
    private void resetPaging() {
        // All four values are recomputed by the next paint from the newly selected room's text.
        pageOffset = 0;
        pageIndex = 0;
        pageCount = 0;
        pageSize = 0;
    }
}
