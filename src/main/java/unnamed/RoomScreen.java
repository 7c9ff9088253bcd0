/*
 * Runs one room screen in two modes, chosen by the static headIndex, which holds the selected
 * room's kind. Kind 0 shows a scroll list of opponents in four rows of three. Any other kind shows
 * a character room with a rotating four-option menu, an intimacy bar and a favor-level bar.
 * setSelected picks the room, update loads images and per-room tables and resets animation state,
 * and reset drops the images again. onShow is the per-tick step: it advances slides, scrolls and
 * rotations, and it carries out deferred flags once dialogs and tasks have closed. onKey mostly
 * sets those flags, indexes and directions, or starts dialogs, purchases and scene changes, while
 * paint draws from the same fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reaches shared game state only through canvas.gameBoard and static GameScreen fields.
 * selectedRoom and headIndex are static, so every instance of this screen sees the same selection.
 * Favor levels are stored in playerData slots at index kind - 2. A shortfall of money calls
 * startBilling(3). The outcome of a billing call comes back in billingResult and billingId, which
 * onShow reads once and then resets.
 */
public final class RoomScreen extends Widget {
    
    /**
     * Picked by the selected room's rank in update. Each image and sprite field below is loaded in
     * update and set back to null in reset.
     */
    private Image backgroundImage;
    private Image headIconImage;
    /**
     * Drawn in room mode, clipped to the strip beside the money panel, so only part of the image
     * shows.
     */
    private Image defaultHeadImage;
    /**
     * Shown in the level box when the room's favor slot is 0. At any higher level, a trumpSprite
     * frame takes its place.
     */
    private Image withoutImage;
    private Image cloudImage;
    /**
     * Backs the title panel at the top right in challenge mode. Its width and height also place
     * the row title, the sign and the opponent label drawn over it.
     */
    private Image shadeImage;
    /**
     * Fill image for the intimacy bar. paint clips its width to the displayed intimacy, and its
     * height also sets the length of the favor divider lines.
     */
    private Image shade1Image;
    /**
     * Fill image for the favor-level bar, clipped to the current level's share of 120 pixels.
     */
    private Image shade2Image;
    private Image signImage;
    
    /**
     * Loaded only in challenge mode. It appears in the versus view once the sliding opponent
     * portrait reaches x = 150.
     */
    private Image vsImage;
    /**
     * Drawn in the versus view in place of a replyHeadFrame frame when the chosen opponent number
     * is 16.
     */
    private Image replyHeadImage;
    
    /**
     * Holds one of three variants. intimacy.png is used at favor level 0. At a higher level,
     * intimacy1.png is used when headIndex is 2 and intimacy2.png otherwise. Its height places
     * both bars and sizes the level box.
     */
    private Image intimacyImage;
    
    /**
     * Twenty-two label frames. paint picks the frame for each of the six menu rows through
     * faceFrames.
     */
    private SpriteSheet roomTextSprite;
    
    /**
     * Same frame layout as roomTextSprite. Row 3 uses it as the highlighted label when the menu is
     * at rest.
     */
    private SpriteSheet roomTextSelSprite;
    
    /**
     * Three end-cap frames: 0 for the top, 1 for the middle and 2 for the bottom. Its frame width
     * also sets how far each scroll row is indented per step from the centre row, and how fast
     * rows slide sideways during a scroll.
     */
    private SpriteSheet scrollSprite;
    /**
     * Same three-frame layout as scrollSprite. It is used for rows that are not drawn at full
     * centre size.
     */
    private SpriteSheet scrollExSprite;
    
    /**
     * One title frame per scroll row, indexed by rowIndex from 0 to 3.
     */
    private SpriteSheet scrollTextSprite;
    
    /**
     * One label per opponent, at frame rowIndex * 3 + colIndex. The ten frames cover indexes 0 to
     * 9, because row 3 only ever keeps column 0.
     */
    private SpriteSheet scrollTexSprite;
    
    /**
     * One frame per favor slot. paint draws frame kind - 2 in the level box when that slot is
     * above 0.
     */
    private SpriteSheet trumpSprite;
    /**
     * Four row-label frames. Each scroll row shows frame (rowIndex + row + 1) % 4.
     */
    private SpriteSheet blastTextSprite;
    /**
     * Four-frame selection cursor drawn over the chosen opponent cell. paint advances it once per
     * frame.
     */
    private SpriteSheet moveSprite;
    
    /**
     * Rotation of the four-option menu, kept in 0 to 3. The option run by a key or by a deferred
     * action is (faceIndex + 1) % 4. The text line shown below is (faceIndex + 3) % 4.
     */
    private byte faceIndex;
    /**
     * Scroll row in challenge mode, wrapping from 0 to 3. Rows above the level in playerData slot
     * 2 are locked.
     */
    private byte rowIndex;
    /**
     * Column within a scroll row, from 0 to 2. The opponent number used for users, head frames and
     * match setup is rowIndex * 3 + colIndex + 7; for example, row 2 column 1 gives 14.
     */
    private byte colIndex;
    /**
     * Menu rotation in progress: 0 means idle, 1 comes from the up key and 2 from the down key.
     * While it is non-zero, onShow grows moveOffset and the fire key does not start an option.
     */
    private byte moveDirection;
    /**
     * Vertical pixel offset of the rotating labels. onShow raises it in steps of 5 until it passes
     * the label frame height plus 3, then commits the new faceIndex.
     */
    private byte moveOffset;
    
    /**
     * Horizontal offset of the menu labels. update sets it to -120 in room mode, and paint moves
     * it 10 pixels toward 0 per frame. The highlight and the bottom text wait until it reaches 0.
     */
    private byte slideOffset;
    private byte animTick;
    /**
     * Set to 1 when an option dialog opens and back to 0 when it ends. drawNumber only prints
     * while it is below 2.
     */
    private byte dialogState;
    /**
     * True while an option dialog is in progress. It blocks menu rotation, switches paint to
     * Messages.paintInfo, and lets pendingAction run in onShow.
     */
    private boolean choosing;
    
    /**
     * True while the offer dialog opened at full intimacy and favor level 0 is on screen. While it
     * is true, onKey sends -6 and -7 to that dialog before any other room-mode handling.
     */
    public boolean dialogOpen;
    /**
     * Target intimacy, held between 0 and 100 by setIntimacy. A value of 100 at favor level 0
     * brings up the offer dialog or task 28.
     */
    private int intimacy;
    /**
     * Intimacy value the bar currently shows. paint raises it by 1 per frame until it reaches
     * intimacy, so the bar grows smoothly.
     */
    private int displayedIntimacy;
    
    /**
     * Set after the offer purchase raises the level to 1. onShow then starts task 10 + kind once
     * no task runs and all messages are closed.
     */
    private boolean pendingTalk;
    /**
     * X position of the opponent portrait in the versus view. It starts at the chosen column's
     * cell x and moves 4 pixels per paint toward 150.
     */
    private int cursorX;
    /**
     * Set when an option dialog is done and its effect still has to run. onShow carries it out
     * once the dialog has closed.
     */
    private boolean pendingAction;
    /**
     * Set after the locked-row notice (text 176). When that notice closes, onShow moves the
     * selection back to row 0, column 0.
     */
    private boolean pendingConfirm;
    /**
     * Six comma-separated lists of Messages.texts indexes, read through parseIntList. Entry 0 is
     * used by option 2, and entry 1 by option 3 at level 0. Entry 3 is used by option 3 above
     * level 0, and entry 4 by option 0. Entry 5 is used by the offer dialog and the shop. Entry 2
     * is only printed to the console.
     */
    private String[] dialogKeys;
    /**
     * One key table per selectedRoom value: 0, 1, 2, 4, 5 and 6. update chooses the table and
     * assigns it by reference.
     */
    private static final String[] keysRoom0 = { "446", "447", "448", "449,450,451,452", "453,454,455", "456" };
    private static final String[] keysRoom1 = { "394", "395", "396", "394", "395", "396" };
    private static final String[] keysRoom2 = { "401", "402", "403", "404,405,406,407", "408,409", "410" };
    private static final String[] keysRoom4 = { "413", "414,415,416,417", "418", "414,415,416,417", "419", "420" };
    private static final String[] keysRoom5 = { "423", "424", "425", "426,427,428,429", "430", "431" };
    private static final String[] keysRoom6 = { "434", "435", "436", "437,438,439,440", "441,442", "443" };
    /**
     * Highest favor level for each slot index, kind - 2. update also picks favorMax from this
     * table for each room. When kind 6 reaches its maximum, onShow copies every entry into the
     * matching playerData slot.
     */
    private static final byte[] favorSteps = { 4, 2, 3, 3, 2 };
    /**
     * Entry n is the price for raising the favor level from n to n + 1. Every room table has at
     * least favorMax entries, so an index below favorMax stays in range. For example, room 2 has
     * three entries and a favorMax of 3.
     */
    private int[] favorCosts;
    private static final int[] costsRoom0 = { 2000, 15000, 50000, 0 };
    private static final int[] costsRoom1 = { 0, 0, 0, 0, 0 };
    private static final int[] costsRoom2 = { 500000, 500000, 0 };
    private static final int[] costsRoom4 = { 2000000, 0 };
    private static final int[] costsRoom5 = { 8000, 0 };
    private static final int[] costsRoom6 = { 25000, 250000, 500000 };
    /**
     * Eight roomTextSprite frame numbers. Row r of the menu uses entry (r + faceIndex) % 4 at
     * favor level 0, and the same entry plus 4 above level 0 or when the slot index is valid and
     * non-zero.
     */
    private byte[] faceFrames;
    private static final byte[] faceFramesRoom0 = { 0, 1, 2, 3, 0, 4, 5, 3 };
    private static final byte[] faceFramesRoom1 = { 12, 13, 14, 3, 12, 13, 14, 3 };
    private static final byte[] faceFramesRoom2 = { 0, 6, 2, 3, 0, 7, 10, 3 };
    private static final byte[] faceFramesRoom4 = { 0, 7, 11, 3, 0, 7, 11, 3 };
    private static final byte[] faceFramesRoom5 = { 0, 6, 2, 3, 0, 7, 8, 3 };
    private static final byte[] faceFramesRoom6 = { 0, 6, 2, 3, 0, 7, 9, 3 };
    /**
     * Highest favor level for the selected room. Purchases stop at this level, and the favor bar
     * is divided into favorMax + 1 parts.
     */
    private byte favorMax;
    
    /**
     * Fill colour behind each scroll row, taken from the shared palette when the screen object is
     * created.
     */
    private int highlightColor = GameScreen.palette[13];
    /**
     * Selected button in the versus view: 0 starts the match and 1 goes back to selection. Left
     * and right both toggle it.
     */
    private byte choiceIndex;
    
    /**
     * Typewriter counter for drawNumber. Each call raises it by 1 up to 36, and a page shows
     * pageTimer + 1 characters.
     */
    private int pageTimer = 0;
    
    /**
     * Zero-based page of the bottom text currently shown.
     */
    private int pageIndex = 0;
    
    /**
     * Index of the last page: (length - 1) / 36, as set by drawNumber.
     */
    private int pageCount = 0;
    
    /**
     * Characters on the current page. It is 36, except on a short last page, where it is the
     * remaining count.
     */
    private int charsPerPage = 0;
    
    /**
     * Scroll animation in challenge mode: 0 means at rest, 1 comes from the up key and 2 from the
     * down key.
     */
    private byte scrollDirection = 0;
    
    /**
     * Vertical scroll offset. onShow moves it 5 pixels per tick up to -40 or +40, and keys only
     * start a scroll while it is 0.
     */
    private byte moveY = 0;
    
    /**
     * Horizontal drift during a scroll. It changes by a ninth of nothing but an eighth of the
     * scroll frame width per tick, so rows slide into the indent of their neighbour.
     */
    private byte moveX = 0;
    
    /**
     * True while the full-screen text 244 is shown. While it is set, onKey only answers -6 and -7,
     * and paint draws nothing else in challenge mode.
     */
    private boolean showingMenu;
    
    /**
     * Index into gameBoard.rooms for the current visit. It is static and shared by every instance;
     * setSelected never stores 7.
     */
    private static byte selectedRoom;
    
    /**
     * Static copy of the selected room's kind. The value 0 switches paint, onKey, update and reset
     * to challenge mode.
     */
    private static byte headIndex;
    
    private byte viewMode; // 0=room selection, 1=match dialog

    
    /**
     * Clears the static room choice back to 0, along with the scroll row and column. headIndex is
     * not touched, so update keeps the last kind unless setSelected runs first.
     */
    public final void onHide() {
        selectedRoom = 0;
        colIndex = 0;
        rowIndex = 0;
    }

    
    /**
     * Prepares a visit to the room named by the static selection, so setSelected must run first
     * for headIndex and selectedRoom to agree. It loads images, resets animation and dialog state,
     * and binds the per-room tables. It then starts any pending tasks and opens the shop or task
     * 28.
     */
    public final void update() {
        // Background choice follows the room's rank, and the head icon follows its kind.
        backgroundImage = MainCanvas.loadImage("/menuback" + canvas.gameBoard.rooms[selectedRoom].rank + ".png");
        defaultHeadImage = MainCanvas.loadImage("/headicon0.png");
        headIconImage = MainCanvas.loadImage("/headicon" + canvas.gameBoard.rooms[selectedRoom].kind + ".png");
        withoutImage = MainCanvas.loadImage("/without.png");
        cloudImage = MainCanvas.loadImage("/cloud.png");
        shadeImage = MainCanvas.loadImage("/shade.png");
        signImage = MainCanvas.loadImage("/sign.png");
        shade1Image = MainCanvas.loadImage("/shade1.png");
        shade2Image = MainCanvas.loadImage("/shade2.png");
        replyHeadImage = MainCanvas.loadImage("/replyhead0.png");
        System.out.println("m_HeadIndex = " + headIndex);
        // The intimacy image variant depends on whether the favor slot is above 0, and then on
        // headIndex. onKey repeats this choice when a purchase raises the level from 0 to 1.
        if (canvas.gameBoard.playerData.getSlot((byte)(canvas.gameBoard.rooms[selectedRoom].kind - 2)) != 0) {
            if (headIndex == 2) {
                intimacyImage = MainCanvas.loadImage("/intimacy1.png");
            } else {
                intimacyImage = MainCanvas.loadImage("/intimacy2.png");
            }
        } else {
            intimacyImage = MainCanvas.loadImage("/intimacy.png");
        }

        // Sprites for the room menu and the level box are loaded in both modes. The scroll-list
        // assets below are loaded only when headIndex is 0.
        roomTextSprite = new SpriteSheet();
        roomTextSprite.load("/roomText.png", 1, 22, 0);
        roomTextSelSprite = new SpriteSheet();
        roomTextSelSprite.load("/roomTextSel.png", 1, 22, 0);
        trumpSprite = new SpriteSheet();
        trumpSprite.load("/trump.png", 5, 1, 0);
        // viewMode goes back to the selection list only here and on -7 or the change button, so a
        // new challenge visit always starts in the list.
        if (headIndex == 0) {
            vsImage = MainCanvas.loadImage("/vs.png");
            scrollSprite = new SpriteSheet();
            scrollSprite.load("/scroll.png", 1, 3, 0);
            scrollExSprite = new SpriteSheet();
            scrollExSprite.load("/scrollex.png", 1, 3, 0);
            scrollTextSprite = new SpriteSheet();
            scrollTextSprite.load("/scrollText.png", 1, 4, 0);
            scrollTexSprite = new SpriteSheet();
            scrollTexSprite.load("/scrollTex.png", 1, 10, 0);
            blastTextSprite = new SpriteSheet();
            blastTextSprite.load("/blasttext.png", 1, 4, 0);
            moveSprite = new SpriteSheet();
            moveSprite.load("/move.png", 4, 1, 0);
            viewMode = 0;
        }
        // The bar starts at the current intimacy, so it appears full at once on entry. Only later
        // increases animate.
        displayedIntimacy = intimacy;
        // faceIndex 3 makes option (3 + 1) % 4 = 0 the one run by fire, and text line (3 + 3) % 4
        // = 2 the one shown.
        faceIndex = 3;
        moveDirection = 0;
        moveOffset = 0;
        // Challenge mode resets the scroll. Room mode starts the labels 120 pixels to the left,
        // and they slide in over 12 painted frames of 10 pixels each.
        if (headIndex == 0) {
            slideOffset = 0;
            scrollDirection = 0;
            moveY = 0;
            moveX = 0;
        } else {
            slideOffset = -120;
        }
        animTick = 0;
        // Reset to 1 here; the next drawNumber call sets it to 36.
        charsPerPage = 1;
        dialogState = 0;
        choosing = false;
        // Closing messages and clearing the shown flag lets the offer dialog appear again on this
        // visit.
        Messages.close();
        canvas.gameBoard.setDialogShown(false);
        // Fresh blank arrays are assigned first. A room not listed in the switch, such as 3, keeps
        // them: zero frames, null keys and zero costs. favorMax keeps its value from the previous
        // visit.
        faceFrames = new byte[8];
        dialogKeys = new String[6];
        favorCosts = new int[5];
        // Rooms 0 and 1 share the favorSteps[0] ceiling of 4. Room 2 uses favorSteps[3] = 3, room
        // 4 uses [4] = 2, room 5 uses [1] = 2 and room 6 uses [2] = 3.
        switch (selectedRoom) {
            case 0:
                dialogKeys = keysRoom0;
                faceFrames = faceFramesRoom0;
                favorCosts = costsRoom0;
                favorMax = favorSteps[0];
                break;
            case 1:
                dialogKeys = keysRoom1;
                faceFrames = faceFramesRoom1;
                favorCosts = costsRoom1;
                favorMax = favorSteps[0];
                break;
            case 2:
                dialogKeys = keysRoom2;
                faceFrames = faceFramesRoom2;
                favorCosts = costsRoom2;
                favorMax = favorSteps[3];
                break;
            case 4:
                dialogKeys = keysRoom4;
                faceFrames = faceFramesRoom4;
                favorCosts = costsRoom4;
                favorMax = favorSteps[4];
                break;
            case 5:
                dialogKeys = keysRoom5;
                faceFrames = faceFramesRoom5;
                favorCosts = costsRoom5;
                favorMax = favorSteps[1];
                break;
            case 6:
                dialogKeys = keysRoom6;
                faceFrames = faceFramesRoom6;
                favorCosts = costsRoom6;
                favorMax = favorSteps[2];
                break;
            default:
                break;
        }
        dialogOpen = false;
        pendingTalk = false;
        // m_TaskIn acts as a one-shot flag per kind. The first entry starts task 5 + kind and
        // clears the flag, so later visits skip the task.
        if (GameScreen.m_TaskIn[canvas.gameBoard.rooms[selectedRoom].kind]) {
            canvas.gameBoard.startTask(5 + canvas.gameBoard.rooms[selectedRoom].kind);
            GameScreen.m_TaskIn[canvas.gameBoard.rooms[selectedRoom].kind] = false;
        }
        // Task 24 starts only in challenge mode, when slot 2 has reached favorSteps[2] = 3 and
        // startFlag is 1. onShow later pairs that task with the accept key.
        if ((headIndex == 0) && (canvas.gameBoard.playerData.getSlot((byte) 2) == favorSteps[2]) && (canvas.gameBoard.startFlag == 1)) {
            canvas.gameBoard.startTask(24);
        }
        showingMenu = false;
        // Room 0 at full intimacy and favor level 0 goes straight to task 28; onShow handles its
        // end. Every other case opens the shop without the forced flag, passing the room's offer
        // key list.
        if ((intimacy >= 100) && (canvas.gameBoard.playerData.getSlot((byte)(canvas.gameBoard.rooms[selectedRoom].kind - 2)) == 0) && (selectedRoom == 0)) {
            canvas.gameBoard.startTask(28);
        } else {
            canvas.gameBoard.openShop(false, selectedRoom, dialogKeys[5]);
        }
        pendingConfirm = false;
        // A startFlag of 3 or more is lowered by 2 and starts task 26. For example, 3 becomes 1,
        // and 1 later brings up the text 244 prompt.
        if (canvas.gameBoard.startFlag >= 3) {
            canvas.gameBoard.startFlag -= 2;
            canvas.gameBoard.startTask(26);
        }
        // The shared cursor is reset before the volume is applied with it.
        GameScreen.cursorIndex = 0;
        canvas.gameBoard.adjustVolume(GameScreen.m_Volume, GameScreen.cursorIndex);
    }

    
    /**
     * Drops the references update created, so the garbage collector can free them. The scroll-list
     * assets are cleared only when headIndex is 0, matching update. If headIndex changes between
     * the two calls, those assets stay referenced.
     */
    public final void reset() {
        backgroundImage = null;
        defaultHeadImage = null;
        headIconImage = null;
        withoutImage = null;
        cloudImage = null;
        shadeImage = null;
        signImage = null;
        shade1Image = null;
        shade2Image = null;
        replyHeadImage = null;
        intimacyImage = null;
        roomTextSprite = null;
        roomTextSelSprite = null;
        trumpSprite = null;
        if (headIndex == 0) {
            vsImage = null;
            scrollSprite = null;
            scrollExSprite = null;
            scrollTextSprite = null;
            scrollTexSprite = null;
            blastTextSprite = null;
            moveSprite = null;
        }
        System.gc();
    }

    /**
     * Restarts the typewriter on page 0. charsPerPage stays 0 until the next drawNumber call sets
     * it back to 36.
     */
    private void resetPaging() {
        pageTimer = 0;
        pageIndex = 0;
        pageCount = 0;
        charsPerPage = 0;
    }

    
    /**
     * Draws one frame. A billing screen, a negative balance or an open shop replaces the room
     * drawing entirely. Otherwise the shared chrome is drawn, then the challenge list or the room
     * menu, and then the shared overlays for messages, tasks, menu and notices.
     */
    public final void paint(Graphics graphics) {
        try {
            // While a billing screen is painted, nothing else is drawn this frame.
            if (canvas.gameBoard.paintBilling(graphics)) {
                return;
            }
            Wallet playerData = canvas.gameBoard.playerData;
            // A negative balance shows only the notice that onShow and onKey handle.
            if (playerData.amount < 0) {
                canvas.gameBoard.paintNotice(graphics);
                return;
            }
            // The whole 240 × 320 screen is cleared before anything else, so every layer below is
            // drawn fresh each frame.
            graphics.setColor(GameScreen.palette[0]);
            graphics.fillRect(0, 0, 240, 320);
            // The shop list takes the full screen in place of the room.
            if (canvas.gameBoard.isShopOpen()) {
                canvas.gameBoard.paintShopItems(graphics, selectedRoom);
                return;
            }
            // The bottom frame's height sets the bar position: it sits at 320 minus that height
            // plus 4. The right-hand soft-key frame is drawn only in challenge mode.
            graphics.drawImage(backgroundImage, 0, 0, 20);
            GameScreen.drawBorder(graphics, 0, 320 - (GameScreen.systemMenuFrame.getFrameHeight(0) + 4), 240, GameScreen.systemMenuFrame.getFrameHeight(0) + 8, GameScreen.frameColors);
            GameScreen.systemMenuFrame.drawFrame(graphics, 0, 5, 320 - GameScreen.systemMenuFrame.getFrameHeight(0));
            if (headIndex == 0) {
                GameScreen.systemMenuFrame.drawFrame(graphics, 1, 240 - (GameScreen.systemMenuFrame.getFrameWidth(0) + 5), 320 - GameScreen.systemMenuFrame.getFrameHeight(0));
            }
            // The room head icon sits just above the 80-pixel text box and is hidden while a task
            // runs.
            if ((headIndex != 0) && (!canvas.gameBoard.isTaskRunning())) {
                graphics.drawImage(headIconImage, 240 - headIconImage.getWidth(), 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 80 - headIconImage.getHeight(), 20);
            }
            if (headIndex == 0) {
                // The prompt screen covers everything, draws the cached text 244, and places two
                // labels in the bottom corners. onKey takes -6 and -7 while this flag is set.
                if (showingMenu) {
                    graphics.setColor(GameScreen.palette[0]);
                    graphics.fillRect(0, 0, 240, 320);
                    GameScreen.m_CachedText.paint(graphics);
                    graphics.drawString("确定", 0, 302, 20);
                    graphics.drawString("返回", 204, 302, 20);
                    return;
                }
                switch (viewMode) {
                    case 0: {
                        // Money panel at the top: a 120-pixel box from x = 40, with the amount
                        // right-aligned at x = 140.
                        GameScreen.drawPanel(graphics, GameScreen.menuBgRight, 40, 3, 120, 20, 2, GameScreen.palette[0]);
                        GameScreen.numberImages[0].drawNumber(graphics, 140, 3 + (20 - GameScreen.numberImages[0].itemHeight) / 2, canvas.gameBoard.playerData.amount, true, 1);
                        graphics.drawImage(GameScreen.moneyIconImage, 2, 2, 20);
                        // Row 3 is the selected row, drawn at y = 120. Row r sits at y = 120 - 40
                        // * (r - 3) + moveY and is indented by one scrollSprite frame width per
                        // step from row 3. So at rest, row 2 is at y = 160 and row 4 at y = 80.
                        for (int row = 0; row < 6; row++) {
                            // rows that are off screen during the current scroll are skipped
                            switch (scrollDirection) {
                                case 0:
                                    if (row != 0 && row != 5) {
                                        break;
                                    }
                                    continue;
                                case 1:
                                    if (row == 5) {
                                        continue;
                                    }
                                    break;
                                case 2:
                                    if (row != 0) {
                                        break;
                                    }
                                    continue;
                                default:
                                    break;
                            }
                            // segments stays 0 for row 3, so its caps are skipped here; the
                            // enlarged centre scroll is drawn after the loop.
                            int segments = 0;
                            switch (scrollDirection) {
                                case 0:
                                    if (row != 3) {
                                        // The number of cap segments is the head frame height
                                        // divided by the cap height. For example, a 48-pixel head
                                        // with 12-pixel caps gives four segments, drawn as frames
                                        // 0, 1, 1 and 2.
                                        segments = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0);
                                        graphics.setColor(GameScreen.palette[0]);
                                        graphics.drawRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + moveX - 1, 120 - 40 * (row - 3) + moveY - 1 - scrollSprite.getFrameHeight(0) / 2, GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + 2, scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) + 2 + scrollSprite.getFrameHeight(0));
                                        graphics.setColor(highlightColor);
                                        graphics.fillRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + moveX, 120 - 40 * (row - 3) + moveY - scrollSprite.getFrameHeight(0) / 2, GameScreen.replyHeadFrame.getFrameWidth(0) * 3, scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) + scrollSprite.getFrameHeight(0));
                                        // Row r shows label frame (rowIndex + r + 1) % 4, so row 3
                                        // gets rowIndex % 4, the same frame the centre scroll
                                        // uses. For example, with rowIndex 1, row 2 shows frame 0.
                                        blastTextSprite.drawFrame(graphics, (rowIndex + row + 1) % 4, 40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + moveX - 1 + (GameScreen.replyHeadFrame.getFrameWidth(0) * 3 - blastTextSprite.getFrameWidth(0)) / 2, 120 - 40 * (row - 3) + moveY - 1 + (scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) - blastTextSprite.getFrameHeight(0)) / 2);
                                    }
                                    // The first segment draws the top cap (frame 0), the last the
                                    // bottom cap (frame 2), and any others the middle piece (frame
                                    // 1).
                                    for (int segment = 0; segment < segments; segment++) {
                                        int frame;
                                        if (segment == 0) {
                                            frame = 0;
                                        } else if (segment == segments - 1) {
                                            frame = 2;
                                        } else {
                                            frame = 1;
                                        }
                                        if (row != 3) {
                                            scrollExSprite.drawFrame(graphics, frame, 40 - scrollSprite.getFrameWidth(0) + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + moveX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY);
                                            scrollExSprite.drawFrame(graphics, frame, 40 + GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + moveX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY);
                                        }
                                    }
                                    break;
                                // The up scroll moves all rows downward by moveY. Row 2 ends at y
                                // = 120 and takes the centre once onShow lowers rowIndex.
                                case 1: {
                                    System.out.println("m_Move_Y = " + moveY);
                                    // Rows 3 and higher drift opposite to rows 0 to 2. As moveX
                                    // nears minus one cap width, row 2 moves in to x = 40 and row
                                    // 3 moves out to row 4's indent, so each row lands in its
                                    // neighbour's slot.
                                    int offsetX = moveX;
                                    if (row >= 3) {
                                        offsetX = -moveX;
                                    }
                                    // Each row uses one of three sizes. Large uses scrollSprite
                                    // with head/cap + 2 segments; it applies to row 3 until moveY
                                    // passes -10 and to row 2 once moveY reaches -30. Standard
                                    // uses scrollEx; it applies to other rows and to row 3 from
                                    // -30 on. An intermediate size with one extra segment, shifted
                                    // up half a step, covers rows 2 and 3 in between.
                                    if (row == 3 && moveY > -10 || row == 2 && moveY <= -30) {
                                        int count = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) + 2;
                                        graphics.setColor(GameScreen.palette[0]);
                                        graphics.drawRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1, 120 - 40 * (row - 3) + moveY - 1 - GameScreen.replyHeadFrame.getFrameHeight(0) / count, GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + 2, scrollSprite.getFrameHeight(0) * (count - 2) + 2 + GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2);
                                        graphics.setColor(highlightColor);
                                        graphics.fillRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 - 40 * (row - 3) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count, GameScreen.replyHeadFrame.getFrameWidth(0) * 3, scrollSprite.getFrameHeight(0) * (count - 2) + GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2);
                                        blastTextSprite.drawFrame(graphics, (rowIndex + row + 1) % 4, 40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1 + (GameScreen.replyHeadFrame.getFrameWidth(0) * 3 - blastTextSprite.getFrameWidth(0)) / 2, 120 - 40 * (row - 3) + moveY - 1 + (scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) - blastTextSprite.getFrameHeight(0)) / 2);
                                    } else if (row != 3 && row != 2 || moveY <= -30) {
                                        GameScreen.replyHeadFrame.getFrameHeight(0);
                                        scrollSprite.getFrameHeight(0);
                                        graphics.setColor(GameScreen.palette[0]);
                                        graphics.drawRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1, 120 - 40 * (row - 3) + moveY - 1 - scrollSprite.getFrameHeight(0) / 2, GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + 2, scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) + 2 + scrollSprite.getFrameHeight(0));
                                        graphics.setColor(highlightColor);
                                        graphics.fillRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 - 40 * (row - 3) + moveY - scrollSprite.getFrameHeight(0) / 2, GameScreen.replyHeadFrame.getFrameWidth(0) * 3, scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) + scrollSprite.getFrameHeight(0));
                                        blastTextSprite.drawFrame(graphics, (rowIndex + row + 1) % 4, 40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1 + (GameScreen.replyHeadFrame.getFrameWidth(0) * 3 - blastTextSprite.getFrameWidth(0)) / 2, 120 - 40 * (row - 3) + moveY - 1 + (scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) - blastTextSprite.getFrameHeight(0)) / 2);
                                    } else {
                                        int count = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) + 2;
                                        graphics.setColor(GameScreen.palette[0]);
                                        graphics.drawRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1, 120 - 40 * (row - 3) + moveY - 1 - GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2, GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + 2, scrollSprite.getFrameHeight(0) * (count - 2) + 2 - GameScreen.replyHeadFrame.getFrameHeight(0) / count);
                                        graphics.setColor(highlightColor);
                                        graphics.fillRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 - 40 * (row - 3) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2, GameScreen.replyHeadFrame.getFrameWidth(0) * 3, scrollSprite.getFrameHeight(0) * (count - 2) - GameScreen.replyHeadFrame.getFrameHeight(0) / count);
                                        blastTextSprite.drawFrame(graphics, (rowIndex + row + 1) % 4, 40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1 + (GameScreen.replyHeadFrame.getFrameWidth(0) * 3 - blastTextSprite.getFrameWidth(0)) / 2, 120 - 40 * (row - 3) + moveY - 1 + (scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) - blastTextSprite.getFrameHeight(0)) / 2);
                                    }
                                    // The segment count is chosen again with the same three tests,
                                    // so the caps match the box just drawn for this row.
                                    int count;
                                    if (row == 3 && moveY > -10 || row == 2 && moveY <= -30) {
                                        count = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) + 2;
                                    } else if (row != 3 && row != 2 || moveY <= -30) {
                                        count = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0);
                                    } else {
                                        count = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) + 1;
                                    }
                                    for (int segment = 0; segment < count; segment++) {
                                        int frame;
                                        if (segment == 0) {
                                            frame = 0;
                                        } else if (segment == count - 1) {
                                            frame = 2;
                                        } else {
                                            frame = 1;
                                        }
                                        if (row == 3 && moveY > -10 || row == 2 && moveY <= -30) {
                                            scrollSprite.drawFrame(graphics, frame, 40 - scrollSprite.getFrameWidth(0) + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count);
                                            scrollSprite.drawFrame(graphics, frame, 40 + GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count);
                                        } else if (row != 3 && row != 2 || moveY <= -30) {
                                            scrollExSprite.drawFrame(graphics, frame, 40 - scrollSprite.getFrameWidth(0) + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY);
                                            scrollExSprite.drawFrame(graphics, frame, 40 + GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY);
                                        } else {
                                            scrollExSprite.drawFrame(graphics, frame, 40 - scrollSprite.getFrameWidth(0) + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2);
                                            scrollExSprite.drawFrame(graphics, frame, 40 + GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2);
                                        }
                                    }
                                    break;
                                }
                                // Mirror of the up case. Rows move upward, row 4 takes the centre,
                                // the thresholds are +10 and +30, and only rows above 3 drift
                                // opposite.
                                case 2: {
                                    System.out.println("m_Move_Y = " + moveY);
                                    int offsetX = moveX;
                                    if (row > 3) {
                                        offsetX = -moveX;
                                    }
                                    if (row == 3 && moveY < 10 || row == 4 && moveY > 30) {
                                        int count = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) + 2;
                                        graphics.setColor(GameScreen.palette[0]);
                                        graphics.drawRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1, 120 - 40 * (row - 3) + moveY - 1 - GameScreen.replyHeadFrame.getFrameHeight(0) / count, GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + 2, scrollSprite.getFrameHeight(0) * (count - 2) + 2 + GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2);
                                        graphics.setColor(highlightColor);
                                        graphics.fillRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 - 40 * (row - 3) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count, GameScreen.replyHeadFrame.getFrameWidth(0) * 3, scrollSprite.getFrameHeight(0) * (count - 2) + GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2);
                                        blastTextSprite.drawFrame(graphics, (rowIndex + row + 1) % 4, 40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1 + (GameScreen.replyHeadFrame.getFrameWidth(0) * 3 - blastTextSprite.getFrameWidth(0)) / 2, 120 - 40 * (row - 3) + moveY - 1 + (scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) - blastTextSprite.getFrameHeight(0)) / 2);
                                    } else if (row != 3 && row != 4 || moveY > 30) {
                                        GameScreen.replyHeadFrame.getFrameHeight(0);
                                        scrollSprite.getFrameHeight(0);
                                        graphics.setColor(GameScreen.palette[0]);
                                        graphics.drawRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1, 120 - 40 * (row - 3) + moveY - 1 - scrollSprite.getFrameHeight(0) / 2, GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + 2, scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) + 2 + scrollSprite.getFrameHeight(0));
                                        graphics.setColor(highlightColor);
                                        graphics.fillRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 - 40 * (row - 3) + moveY - scrollSprite.getFrameHeight(0) / 2, GameScreen.replyHeadFrame.getFrameWidth(0) * 3, scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) + scrollSprite.getFrameHeight(0));
                                        blastTextSprite.drawFrame(graphics, (rowIndex + row + 1) % 4, 40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1 + (GameScreen.replyHeadFrame.getFrameWidth(0) * 3 - blastTextSprite.getFrameWidth(0)) / 2, 120 - 40 * (row - 3) + moveY - 1 + (scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) - blastTextSprite.getFrameHeight(0)) / 2);
                                    } else {
                                        int count = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) + 2;
                                        graphics.setColor(GameScreen.palette[0]);
                                        graphics.drawRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1, 120 - 40 * (row - 3) + moveY - 1 - GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2, GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + 2, scrollSprite.getFrameHeight(0) * (count - 2) + 2 - GameScreen.replyHeadFrame.getFrameHeight(0) / count);
                                        graphics.setColor(highlightColor);
                                        graphics.fillRect(40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 - 40 * (row - 3) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2, GameScreen.replyHeadFrame.getFrameWidth(0) * 3, scrollSprite.getFrameHeight(0) * (count - 2) - GameScreen.replyHeadFrame.getFrameHeight(0) / count);
                                        blastTextSprite.drawFrame(graphics, (rowIndex + row + 1) % 4, 40 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX - 1 + (GameScreen.replyHeadFrame.getFrameWidth(0) * 3 - blastTextSprite.getFrameWidth(0)) / 2, 120 - 40 * (row - 3) + moveY - 1 + (scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) - blastTextSprite.getFrameHeight(0)) / 2);
                                    }
                                    int count;
                                    if (row == 3 && moveY < 10 || row == 4 && moveY > 30) {
                                        count = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) + 2;
                                    } else if (row != 3 && row != 4 || moveY > 30) {
                                        count = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0);
                                    } else {
                                        count = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) + 1;
                                    }
                                    for (int segment = 0; segment < count; segment++) {
                                        int frame;
                                        if (segment == 0) {
                                            frame = 0;
                                        } else if (segment == count - 1) {
                                            frame = 2;
                                        } else {
                                            frame = 1;
                                        }
                                        if (row == 3 && moveY < 10 || row == 4 && moveY > 30) {
                                            scrollSprite.drawFrame(graphics, frame, 40 - scrollSprite.getFrameWidth(0) + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count);
                                            scrollSprite.drawFrame(graphics, frame, 40 + GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count);
                                        } else if (row != 3 && row != 4 || moveY > 30) {
                                            scrollExSprite.drawFrame(graphics, frame, 40 - scrollSprite.getFrameWidth(0) + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY);
                                            scrollExSprite.drawFrame(graphics, frame, 40 + GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY);
                                        } else {
                                            scrollExSprite.drawFrame(graphics, frame, 40 - scrollSprite.getFrameWidth(0) + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2);
                                            scrollExSprite.drawFrame(graphics, frame, 40 + GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + scrollSprite.getFrameWidth(0) * Math.abs(row - 3) + offsetX, 120 + scrollSprite.getFrameHeight(0) * segment - 40 * (row - 3) - scrollSprite.getFrameHeight(0) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count / 2);
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        // The enlarged centre scroll is drawn only at rest. During a scroll, rows
                        // 2, 3 and 4 grow and shrink in the loop above.
                        switch (scrollDirection) {
                            case 0: {
                                // The count has two extra segments: for example, 48 / 12 + 2 = 6.
                                // The box is raised by head height / count so the enlarged scroll
                                // stays centred on y = 120.
                                int count = GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) + 2;
                                graphics.setColor(GameScreen.palette[0]);
                                graphics.drawRect(40 + moveX - 1, 120 + moveY - 1 - GameScreen.replyHeadFrame.getFrameHeight(0) / count - 1, GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + 2, scrollSprite.getFrameHeight(0) * (count - 2) + 2);
                                graphics.setColor(highlightColor);
                                graphics.fillRect(40 + moveX, 120 + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count, GameScreen.replyHeadFrame.getFrameWidth(0) * 3, scrollSprite.getFrameHeight(0) * (count - 2));
                                blastTextSprite.drawFrame(graphics, rowIndex % 4, 40 + moveX - 1 + (GameScreen.replyHeadFrame.getFrameWidth(0) * 3 - blastTextSprite.getFrameWidth(0)) / 2, 120 + moveY - 1 + (scrollSprite.getFrameHeight(0) * (GameScreen.replyHeadFrame.getFrameHeight(0) / scrollSprite.getFrameHeight(0) - 2) - blastTextSprite.getFrameHeight(0)) / 2);
                                for (int segment = 0; segment < count; segment++) {
                                    int frame;
                                    if (segment == 0) {
                                        frame = 0;
                                    } else if (segment == count - 1) {
                                        frame = 2;
                                    } else {
                                        frame = 1;
                                    }
                                    scrollSprite.drawFrame(graphics, frame, 40 - scrollSprite.getFrameWidth(0) + moveX, 120 + scrollSprite.getFrameHeight(0) * segment - scrollSprite.getFrameHeight(0) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count);
                                    scrollSprite.drawFrame(graphics, frame, 40 + GameScreen.replyHeadFrame.getFrameWidth(0) * 3 + moveX, 120 + scrollSprite.getFrameHeight(0) * segment - scrollSprite.getFrameHeight(0) + moveY - GameScreen.replyHeadFrame.getFrameHeight(0) / count);
                                }
                                // A random 0 to 2 pixel offset each frame makes the up and down
                                // pointers (frames 0 and 1) shake in opposite directions.
                                byte bounce = (byte) (Math.abs(MainCanvas.random.nextInt()) % 3);
                                GameScreen.menuPointer.drawFrame(graphics, 0, 40 + (GameScreen.replyHeadFrame.getFrameWidth(0) * 3 - GameScreen.menuPointer.getFrameWidth(0)) / 2, 120 - scrollSprite.getFrameHeight(0) - 20 + bounce);
                                GameScreen.menuPointer.drawFrame(graphics, 1, 40 + (GameScreen.replyHeadFrame.getFrameWidth(0) * 3 - GameScreen.menuPointer.getFrameWidth(0)) / 2, 120 - scrollSprite.getFrameHeight(0) + GameScreen.replyHeadFrame.getFrameHeight(0) + 10 - bounce);
                                // A row is unlocked while rowIndex is no higher than the level in
                                // slot 2. For example, level 1 unlocks rows 0 and 1.
                                if (rowIndex <= canvas.gameBoard.playerData.getSlot((byte) 2)) {
                                    // Rows 0 to 2 show three separate cells, with the moving
                                    // cursor over column colIndex. Row 3 shows a single wide frame
                                    // with no cursor, because onKey never changes the column on
                                    // that row.
                                    if (rowIndex != 3) {
                                        graphics.setColor(GameScreen.palette[1]);
                                        graphics.fillRect(40, 115 + moveY - scrollSprite.getFrameHeight(0), (GameScreen.replyHeadFrame.getFrameWidth(0) + 1) * 3, GameScreen.replyHeadFrame.getFrameHeight(0) + 10);
                                        graphics.setColor(GameScreen.palette[14]);
                                        graphics.fillRect(40, 117 + moveY - scrollSprite.getFrameHeight(0), (GameScreen.replyHeadFrame.getFrameWidth(0) + 1) * 3, GameScreen.replyHeadFrame.getFrameHeight(0) + 6);
                                        graphics.setColor(GameScreen.palette[6]);
                                        graphics.drawRect(40, 120 + moveY - scrollSprite.getFrameHeight(0), GameScreen.replyHeadFrame.getFrameWidth(0), GameScreen.replyHeadFrame.getFrameHeight(0));
                                        graphics.drawRect(40 + GameScreen.replyHeadFrame.getFrameWidth(0), 120 + moveY - scrollSprite.getFrameHeight(0), GameScreen.replyHeadFrame.getFrameWidth(0), GameScreen.replyHeadFrame.getFrameHeight(0));
                                        graphics.drawRect(40 + (GameScreen.replyHeadFrame.getFrameWidth(0) << 1), 120 + moveY - scrollSprite.getFrameHeight(0), GameScreen.replyHeadFrame.getFrameWidth(0), GameScreen.replyHeadFrame.getFrameHeight(0));
                                        // The head frames for a row are rowIndex * 3 + 7 to
                                        // rowIndex * 3 + 9. For example, row 1 shows frames 10, 11
                                        // and 12.
                                        GameScreen.replyHeadFrame.drawFrame(graphics, rowIndex * 3 + 7, 40, 120 + moveY - scrollSprite.getFrameHeight(0));
                                        GameScreen.replyHeadFrame.drawFrame(graphics, rowIndex * 3 + 1 + 7, 40 + GameScreen.replyHeadFrame.getFrameWidth(0), 120 + moveY - scrollSprite.getFrameHeight(0));
                                        GameScreen.replyHeadFrame.drawFrame(graphics, rowIndex * 3 + 2 + 7, 40 + (GameScreen.replyHeadFrame.getFrameWidth(0) << 1), 120 + moveY - scrollSprite.getFrameHeight(0));
                                        moveSprite.draw(graphics, 40 + GameScreen.replyHeadFrame.getFrameWidth(0) * colIndex, 120 + moveY - scrollSprite.getFrameHeight(0));
                                        moveSprite.advance();
                                        break;
                                    }
                                    // Row 3 keeps the same backing layers as the other rows but a
                                    // single outline spanning all three heads.
                                    graphics.setColor(GameScreen.palette[1]);
                                    graphics.fillRect(40, 115 + moveY - scrollSprite.getFrameHeight(0), (GameScreen.replyHeadFrame.getFrameWidth(0) + 1) * 3, GameScreen.replyHeadFrame.getFrameHeight(0) + 10);
                                    graphics.setColor(GameScreen.palette[14]);
                                    graphics.fillRect(40, 117 + moveY - scrollSprite.getFrameHeight(0), (GameScreen.replyHeadFrame.getFrameWidth(0) + 1) * 3, GameScreen.replyHeadFrame.getFrameHeight(0) + 6);
                                    graphics.setColor(GameScreen.palette[6]);
                                    graphics.drawRect(40, 120 + moveY - scrollSprite.getFrameHeight(0), GameScreen.replyHeadFrame.getFrameWidth(0) * 3, GameScreen.replyHeadFrame.getFrameHeight(0));
                                    GameScreen.replyHeadFrame.drawFrame(graphics, rowIndex * 3 + 7, 40, 120 + moveY - scrollSprite.getFrameHeight(0));
                                    GameScreen.replyHeadFrame.drawFrame(graphics, rowIndex * 3 + 1 + 7, 40 + GameScreen.replyHeadFrame.getFrameWidth(0), 120 + moveY - scrollSprite.getFrameHeight(0));
                                    GameScreen.replyHeadFrame.drawFrame(graphics, rowIndex * 3 + 2 + 7, 40 + (GameScreen.replyHeadFrame.getFrameWidth(0) << 1), 120 + moveY - scrollSprite.getFrameHeight(0));
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // The top-right panel shows the row title. The sign and the opponent label
                        // are added only for unlocked rows.
                        graphics.drawImage(shadeImage, 240 - shadeImage.getWidth(), GameScreen.moneyIconImage.getHeight() + 5, 20);
                        scrollTextSprite.drawFrame(graphics, rowIndex, 240 - shadeImage.getWidth(), GameScreen.moneyIconImage.getHeight() + 5 + (shadeImage.getHeight() - scrollTextSprite.getFrameHeight(0)) / 2);
                        if (rowIndex <= canvas.gameBoard.playerData.getSlot((byte) 2)) {
                            graphics.drawImage(signImage, 240 - shadeImage.getWidth() + scrollTextSprite.getFrameWidth(0) + 4, GameScreen.moneyIconImage.getHeight() + 5 + (shadeImage.getHeight() - signImage.getHeight()) / 2, 20);
                            scrollTexSprite.drawFrame(graphics, rowIndex * 3 + colIndex, 240 - shadeImage.getWidth() + scrollTextSprite.getFrameWidth(0) + signImage.getWidth() + 8, GameScreen.moneyIconImage.getHeight() + 5 + (shadeImage.getHeight() - scrollTextSprite.getFrameHeight(0)) / 2);
                        }
                        // The cloud image sits directly above the 80-pixel text box, whose border
                        // is drawn over the bottom area.
                        graphics.drawImage(cloudImage, 0, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 80 - cloudImage.getHeight(), 20);
                        GameScreen.drawBorder(graphics, 0, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 80, 240, 80, GameScreen.frameColors);
                        // For a locked row, the bottom box shows fixed text 491 instead.
                        if (rowIndex <= canvas.gameBoard.playerData.getSlot((byte) 2)) {
                            // The text index comes from the opponent's farewell field parsed as an
                            // integer, so that field must hold a number.
                            drawNumber(graphics, Integer.parseInt(canvas.gameBoard.users[rowIndex * 3 + colIndex + 7].farewell));
                            break;
                        }
                        drawNumber(graphics, 491);
                        break;
                    }
                    case 1: {
                        // Versus view: the player portrait is frame 0 in a framed box at x = 40,
                        // and the opponent portrait is framed at cursorX.
                        GameScreen.drawBorder(graphics, 36, 116, GameScreen.replyHeadFrame.getFrameWidth(0) + 8, GameScreen.replyHeadFrame.getFrameHeight(0) + 8, GameScreen.frameColors);
                        GameScreen.replyHeadFrame.drawFrame(graphics, 0, 40, 120);
                        GameScreen.drawBorder(graphics, cursorX - 4, 116, GameScreen.replyHeadFrame.getFrameWidth(0) + 8, GameScreen.replyHeadFrame.getFrameHeight(0) + 8, GameScreen.frameColors);
                        // Opponent number 16 (row 3, column 0) uses replyHeadImage in place of a
                        // frame from replyHeadFrame.
                        if (rowIndex * 3 + colIndex + 7 == 16) {
                            graphics.drawImage(replyHeadImage, cursorX, 120, 20);
                        } else {
                            GameScreen.replyHeadFrame.drawFrame(graphics, rowIndex * 3 + colIndex + 7, cursorX, 120);
                        }
                        graphics.drawImage(shadeImage, 240 - shadeImage.getWidth(), GameScreen.moneyIconImage.getHeight() + 5, 20);
                        scrollTextSprite.drawFrame(graphics, rowIndex, 240 - shadeImage.getWidth(), GameScreen.moneyIconImage.getHeight() + 5 + (shadeImage.getHeight() - scrollTextSprite.getFrameHeight(0)) / 2);
                        graphics.drawImage(signImage, 240 - shadeImage.getWidth() + scrollTextSprite.getFrameWidth(0) + 5, GameScreen.moneyIconImage.getHeight() + 5 + (shadeImage.getHeight() - signImage.getHeight()) / 2, 20);
                        scrollTexSprite.drawFrame(graphics, rowIndex * 3 + colIndex, 240 - shadeImage.getWidth() + scrollTextSprite.getFrameWidth(0) + signImage.getWidth() + 8, GameScreen.moneyIconImage.getHeight() + 5 + (shadeImage.getHeight() - scrollTextSprite.getFrameHeight(0)) / 2);
                        // The money panel is repeated here, because this view draws its own layout
                        // in place of the list.
                        GameScreen.drawPanel(graphics, GameScreen.menuBgRight, 40, 3, 120, 20, 2, GameScreen.palette[0]);
                        GameScreen.numberImages[0].drawNumber(graphics, 140, 3 + (20 - GameScreen.numberImages[0].itemHeight) / 2, canvas.gameBoard.playerData.amount, true, 1);
                        graphics.drawImage(GameScreen.moneyIconImage, 2, 2, 20);
                        graphics.drawImage(cloudImage, 0, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 80 - cloudImage.getHeight(), 20);
                        GameScreen.drawBorder(graphics, 0, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 80, 240, 80, GameScreen.frameColors);
                        drawNumber(graphics, 399);
                        graphics.setColor(GameScreen.palette[1]);
                        // The two button labels share one baseline. The right label is
                        // right-aligned to x = 231 using smallFont's width, and the pointer
                        // jitters 0 to 2 pixels left of the chosen label.
                        graphics.drawString("开始对局", 4 + GameScreen.menuPointer.getFrameWidth(0) + 5, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 18 - 8, 20);
                        graphics.drawString("更换对局", 231 - MainCanvas.smallFont.stringWidth("更换对局"), 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 18 - 8, 20);
                        switch (choiceIndex) {
                            case 0:
                                GameScreen.menuPointer.drawFrame(graphics, 3, 4 + GameScreen.menuPointer.getFrameWidth(0) + 5 - GameScreen.menuPointer.getFrameWidth(0) - Math.abs(MainCanvas.random.nextInt()) % 3, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 18 - 8);
                                break;
                            case 1:
                                GameScreen.menuPointer.drawFrame(graphics, 3, 231 - MainCanvas.smallFont.stringWidth("更换对局") - GameScreen.menuPointer.getFrameWidth(0) - Math.abs(MainCanvas.random.nextInt()) % 3, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 18 - 8);
                                break;
                            default:
                                break;
                        }
                        // The portrait moves 4 pixels per paint, and the versus image appears only
                        // after it is clamped to 150. For example, a start at x = 142 takes 148,
                        // then 152, and then clamps to 150 with the versus image on the third
                        // frame.
                        if (cursorX < 150) {
                            cursorX += 4;
                            break;
                        }
                        cursorX = 150;
                        graphics.drawImage(vsImage, (240 - vsImage.getWidth()) / 2, 120 + (GameScreen.replyHeadFrame.getFrameHeight(0) - vsImage.getHeight()) / 2, 20);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // Room mode draws six label rows spaced by the label height plus 8 from y = 40.
                // Row 3 is the highlighted one.
                for (int row = 0; row < 6; row++) {
                    byte slot;
                    byte frame;
                    // Kinds below 2 give a negative slot index and always use the first four
                    // frames. Otherwise a non-zero level picks the second four.
                    if ((slot = (byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) >= 0) {
                        if (canvas.gameBoard.playerData.getSlot(slot) != 0) {
                            // For example, with faceIndex 3 and a non-zero level, row 0 uses
                            // faceFrames[(0 + 3) % 4 + 4], which is entry 7.
                            frame = faceFrames[(row + faceIndex) % 4 + 4];
                        } else {
                            frame = faceFrames[(row + faceIndex) % 4];
                        }
                    } else {
                        frame = faceFrames[(row + faceIndex) % 4];
                    }
                    // At rest, rows 1 to 4 are drawn. The up rotation shifts rows 0 to 4 down by
                    // moveOffset, and the down rotation shifts rows 1 to 5 up by it.
                    switch (moveDirection) {
                        case 0:
                            if (row != 0 && row != 5) {
                                // The highlight with the point image appears only on row 3 when
                                // the labels have finished sliding in.
                                if (row == 3 && slideOffset == 0) {
                                    graphics.drawImage(GameScreen.pointImage, -20, 40 + (roomTextSprite.getFrameHeight(0) + 8) * row + moveOffset - 4 + roomTextSelSprite.getFrameHeight(0) - GameScreen.pointImage.getHeight(), 20);
                                    roomTextSelSprite.drawFrame(graphics, frame, 10 + slideOffset, 40 + (roomTextSprite.getFrameHeight(0) + 8) * row + moveOffset - 4 - 2);
                                    break;
                                }
                                roomTextSprite.drawFrame(graphics, frame, 10 + slideOffset, 40 + (roomTextSprite.getFrameHeight(0) + 8) * row + moveOffset);
                            }
                            break;
                        case 1:
                            if (row != 5) {
                                roomTextSprite.drawFrame(graphics, frame, 10 + slideOffset, 40 + (roomTextSprite.getFrameHeight(0) + 8) * row + moveOffset);
                            }
                            break;
                        case 2:
                            if (row != 0) {
                                roomTextSprite.drawFrame(graphics, frame, 10 + slideOffset, 40 + (roomTextSprite.getFrameHeight(0) + 8) * row - moveOffset);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The slide-in from -120 pauses while a task runs, then moves 10 pixels per frame
                // until it reaches 0.
                if (slideOffset < 0 && !canvas.gameBoard.isTaskRunning()) {
                    slideOffset += 10;
                } else if (slideOffset > 0) {
                    slideOffset -= 10;
                }
                // The current clip is saved and restored around the head image, so drawing after
                // it is not clipped. The two bar fills below do the same.
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                // The visible window is 120 pixels wide from x = 88. Its height is the money icon
                // plus the intimacy image, less two panel edges.
                graphics.setClip(88, 5 + GameScreen.menuBgRight.getFrameHeight(0), 120, GameScreen.moneyIconImage.getHeight() + intimacyImage.getHeight() - (GameScreen.menuBgRight.getFrameHeight(0) << 1));
                graphics.drawImage(defaultHeadImage, 40, -30, 20);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                // The level box is a square whose side is the money icon height plus the intimacy
                // image height, placed left of the x = 88 panels and shifted by half the intimacy
                // image width.
                int iconSize = GameScreen.moneyIconImage.getHeight() + intimacyImage.getHeight();
                GameScreen.drawPanel(graphics, GameScreen.menuBgRight, 88 - iconSize - intimacyImage.getWidth() / 2, 5, iconSize, iconSize, 2, -2);
                Article room = canvas.gameBoard.rooms[selectedRoom];
                byte roomSlot = (byte) (room.kind - 2);
                // The trump frame is chosen by slot index, so kind 2 shows frame 0.
                if (canvas.gameBoard.playerData.getSlot(roomSlot) != 0) {
                    trumpSprite.drawFrame(graphics, roomSlot, 88 - iconSize + (iconSize - trumpSprite.getFrameWidth(0)) / 2 - intimacyImage.getWidth() / 2, 5 + (iconSize - trumpSprite.getFrameHeight(0)) / 2);
                } else {
                    graphics.drawImage(withoutImage, 88 - iconSize + (iconSize - withoutImage.getWidth()) / 2 - intimacyImage.getWidth() / 2, 5 + (iconSize - withoutImage.getHeight()) / 2, 20);
                }
                // Money panel for room mode, with the amount right-aligned at x = 192.
                GameScreen.drawPanel(graphics, GameScreen.menuBgRight, 88, 5, 120, 20, 2, GameScreen.palette[0]);
                GameScreen.numberImages[0].drawNumber(graphics, 192, 5 + (20 - GameScreen.numberImages[0].itemHeight) / 2, canvas.gameBoard.playerData.amount, true, 1);
                // Track for both bars: 9 pixels tall and 120 wide, starting just under the
                // intimacy image row.
                graphics.setColor(GameScreen.palette[13]);
                graphics.fillRect(88, 30 + intimacyImage.getHeight() - 13 + 2, 120, 9);
                // The intimacy fill is drawn only at favor level 0. Its width is 120 *
                // displayedIntimacy / 100, so 45 gives 54 pixels. Each paint moves the displayed
                // value 1 closer to the target.
                if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) == 0) {
                    int barClipX = graphics.getClipX();
                    int barClipY = graphics.getClipY();
                    int barClipWidth = graphics.getClipWidth();
                    int barClipHeight = graphics.getClipHeight();
                    graphics.setClip(88, 30 + intimacyImage.getHeight() - 13 + 2, 120 * displayedIntimacy / 100, barClipHeight);
                    graphics.drawImage(shade1Image, 88, 30 + intimacyImage.getHeight() - 13 + 2, 20);
                    graphics.setClip(barClipX, barClipY, barClipWidth, barClipHeight);
                    if (displayedIntimacy < intimacy) {
                        displayedIntimacy++;
                    }
                }
                // The favor bar shares the same track. At level 0 its clip width is 0, so only the
                // intimacy fill shows.
                byte level = canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2));
                graphics.setColor(GameScreen.palette[9]);
                // Below favorMax, the fill is clipped to level * 120 / (favorMax + 1), with a
                // divider at 120 * (step + 1) / (favorMax + 1) for each reached step. With
                // favorMax 4 and level 2, the fill is 48 pixels wide and the dividers fall at x
                // offsets 24 and 48.
                if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) < favorMax) {
                    int barClipX = graphics.getClipX();
                    int barClipY = graphics.getClipY();
                    int barClipWidth = graphics.getClipWidth();
                    int barClipHeight = graphics.getClipHeight();
                    graphics.setClip(88, 30 + intimacyImage.getHeight() - 13 + 2, level * 120 / (favorMax + 1), barClipHeight);
                    graphics.drawImage(shade2Image, 88, 30 + intimacyImage.getHeight() - 13 + 2, 20);
                    graphics.setClip(barClipX, barClipY, barClipWidth, barClipHeight);
                    graphics.setColor(GameScreen.palette[0]);
                    for (int step = 0; step < canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)); step++) {
                        graphics.drawLine(88 + 120 * (step + 1) / (favorMax + 1), 30 + intimacyImage.getHeight() - 13 + 2, 88 + 120 * (step + 1) / (favorMax + 1), 30 + intimacyImage.getHeight() - 13 + 2 + shade1Image.getHeight());
                    }
                } else {
                    // At favorMax, the whole fill is drawn, with dividers between the steps but
                    // none after the last.
                    graphics.drawImage(shade2Image, 88, 30 + intimacyImage.getHeight() - 13 + 2, 20);
                    graphics.setColor(GameScreen.palette[0]);
                    for (int step = 0; step < canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) - 1; step++) {
                        graphics.drawLine(88 + 120 * (step + 1) / (favorMax + 1), 30 + intimacyImage.getHeight() - 13 + 2, 88 + 120 * (step + 1) / (favorMax + 1), 30 + intimacyImage.getHeight() - 13 + 2 + shade1Image.getHeight());
                    }
                }
                // The track frame is drawn after the fills so its outline stays on top.
                GameScreen.drawPanel(graphics, GameScreen.menuBgRight, 88, 30 + intimacyImage.getHeight() - 13, 120, 13, 2, -1);
                graphics.drawImage(GameScreen.moneyIconImage, 80 - intimacyImage.getWidth() / 2, 5, 20);
                graphics.drawImage(intimacyImage, 80 - intimacyImage.getWidth() / 2, 30, 20);
                graphics.drawImage(cloudImage, 0, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 80 - cloudImage.getHeight(), 20);
                GameScreen.drawBorder(graphics, 0, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - 80, 240, 80, GameScreen.frameColors);
                // menuState cycles from 0 to 10 in onShow, so the lower-right pointer blinks on
                // for 5 of every 11 ticks.
                if (canvas.gameBoard.menuState < 5) {
                    GameScreen.menuPointer.drawFrame(graphics, 1, 240 - GameScreen.menuPointer.getFrameWidth(0) - 3, 320 - GameScreen.systemMenuFrame.getFrameHeight(0) - GameScreen.menuPointer.getFrameHeight(0) - 3);
                }
                // The bottom text follows line (faceIndex + 3) % 4. It comes from descriptions
                // above level 0 and from names at level 0, and the entry must be a decimal text
                // index.
                if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) != 0) {
                    Article current = canvas.gameBoard.rooms[selectedRoom];
                    byte line = (byte) ((faceIndex + 3) % 4);
                    drawNumber(graphics, Integer.parseInt(current.descriptions[line]));
                } else {
                    Article current = canvas.gameBoard.rooms[selectedRoom];
                    byte line = (byte) ((faceIndex + 3) % 4);
                    drawNumber(graphics, Integer.parseInt(current.names[line]));
                }
            }
            // Shared overlays for both modes. A running task paints last and hides every later
            // layer. Otherwise the option dialog info replaces the board objects while choosing,
            // and the menu and notice layers are drawn on top.
            Messages.paintFrame(graphics, GameScreen.systemMenuFrame, (byte) 7, (byte) 8);
            if (canvas.gameBoard.isTaskRunning()) {
                canvas.gameBoard.paintTask(graphics);
                return;
            }
            if (choosing) {
                Messages.paintInfo(graphics, canvas.gameBoard);
            } else {
                canvas.gameBoard.paintObjects(graphics);
            }
            if (canvas.gameBoard.isMenuActive()) {
                canvas.gameBoard.paintMenu(graphics);
            }
            if (canvas.gameBoard.isNoticeShown()) {
                canvas.gameBoard.paintShop(graphics);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Prints Messages.texts[textIndex] in the bottom box, one page of 36 characters at a time.
     * Each page is three rows of 12 characters on an 18-pixel grid. Characters appear one more per
     * call, as set by pageTimer. Nothing is drawn until the labels have slid in.
     */
    private void drawNumber(Graphics graphics, int textIndex) {
        if (slideOffset == 0 && dialogState < 2) {
            graphics.setColor(GameScreen.palette[1]);
            System.out.println("num = " + textIndex);
            // The text must exist at this index. An empty string gives pageCount 0 and
            // charsPerPage 0, so nothing is drawn.
            char[] chars = Messages.texts[textIndex].toCharArray();
            // charsPerPage is set back to 36 on every call before it is trimmed, so a trimmed
            // value never carries over to another page.
            charsPerPage = 36;
            int pageSize = charsPerPage;
            // pageCount is the index of the last page: a 50-character text gives 49 / 36 = 1,
            // meaning pages 0 and 1.
            pageCount = (chars.length - 1) / charsPerPage;
            // pageTimer is checked against the full 36 before trimming. On a short last page it
            // keeps rising past the remaining count, which only means the whole page is shown.
            if (pageTimer < charsPerPage) {
                ++pageTimer;
            }

            // On the last page, only the rest of the text is shown: for 50 characters, page 1
            // shows 50 - 36 = 14 characters.
            if (chars.length - pageIndex * pageSize < charsPerPage) {
                charsPerPage = chars.length - pageIndex * pageSize;
            }
            // The loop stops at the page end or after pageTimer + 1 characters. Column is index %
            // 12 and row is index / 12 within the page, placed from x = 9 and 13 pixels below the
            // box top.
            for (int index = pageIndex * pageSize; index < charsPerPage + pageIndex * pageSize && index <= pageTimer + pageIndex * pageSize; ++index) {
                graphics.drawChar(chars[index], 9 + 18 * ((index - pageSize * pageIndex) % 12), 320 - (GameScreen.systemMenuFrame.getFrameHeight(0) + 4) - 80 + 4 + 9 + 18 * ((index - pageSize * pageIndex) / 12), 20);
            }
        }
    }

    
    /**
     * Per-tick logic, despite its name. It handles, in order: billing results, the ends of tasks
     * 28 and 26, the menu, the startFlag prompt, and a negative balance. After those come the
     * shop, the scroll and rotation animations, and finally the deferred flags that wait for every
     * task and message to close. Several branches return early and skip the rest of the tick.
     */
    public final void onShow() {
        // While billing is still running, the whole tick is skipped, so no animation or deferred
        // action moves on.
        if (canvas.gameBoard.updateBilling()) {
            return;
        }
        // A result of 1 is a success. Each result is read once and then set to -1, so its effects
        // are not applied again on the next tick.
        if (canvas.gameBoard.billingResult == 1) {
            canvas.gameBoard.markStartNote((byte) canvas.gameBoard.billingId);
            System.out.println("m_Manager.m_global.smsIndex = " + canvas.gameBoard.billingId);
            switch (canvas.gameBoard.billingId) {
                // Id 0 raises the room's favor level by one, starts task 10 + kind and adds 20000.
                case 0: {
                    dialogOpen = false;
                    canvas.gameBoard.startTask(10 + canvas.gameBoard.rooms[selectedRoom].kind);
                    pendingTalk = false;
                    canvas.gameBoard.markStartNote((byte) 0);
                    Wallet wallet = canvas.gameBoard.playerData;
                    byte slot = (byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2);
                    byte level = (byte) (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) + 1);
                    wallet.slots[slot] = level;
                    canvas.gameBoard.playerData.addAmount(20000);
                    break;
                }
                // Id 3 adds users[0].step * 10000 to the balance and ends any option or offer
                // dialog in progress.
                case 3:
                    canvas.gameBoard.playerData.setAmount(canvas.gameBoard.playerData.amount + canvas.gameBoard.users[0].step * 10000);
                    choosing = false;
                    dialogOpen = false;
                    canvas.gameBoard.m_ConfirmPending = false;
                    Messages.showDialog(canvas.gameBoard.parseIntList("97"), 120, 160, 200, 150, null);
                    break;
                // Id 4 shows text 248 in a box sized to its length and turns on discount mode,
                // then saves settings. In discount mode, the cost checks compare the balance with
                // a tenth of each price.
                case 4:
                    Messages.showDialog(canvas.gameBoard.parseIntList("248"), 120, 160, 18 * (Messages.texts[248].length() + 1), 36, null);
                    GameScreen.m_DiscountMode = true;
                    canvas.gameBoard.saveSettings();
                    break;
                // Id 5 sets startFlag to 2, starts task 25 and adds users[16].moneyHigh to the
                // balance.
                case 5:
                    canvas.gameBoard.startFlag = 2;
                    canvas.gameBoard.startTask(25);
                    canvas.gameBoard.playerData.setAmount(canvas.gameBoard.playerData.amount + canvas.gameBoard.users[16].moneyHigh);
                    break;
                // Ids 7 to 11 come from startBilling(7 + kind - 2) on the last favor step, so kind
                // 3 maps to 8. Success raises the level here instead of at purchase time.
                case 7:
                case 8:
                case 9:
                case 10:
                case 11: {
                    Messages.showDialog(canvas.gameBoard.parseIntList("247"), 120, 160, 18 * (Messages.texts[247].length() + 1), 36, null);
                    Wallet wallet = canvas.gameBoard.playerData;
                    byte slot = (byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2);
                    byte level = (byte) (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) + 1);
                    wallet.slots[slot] = level;
                    pendingAction = false;
                    // When kind 6 reaches its ceiling, every slot is set to its favorSteps
                    // maximum, so all rooms become fully levelled at once.
                    if (canvas.gameBoard.rooms[selectedRoom].kind == 6 && canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) == favorMax) {
                        for (byte index = 0; index < favorSteps.length; index++) {
                            Wallet target = canvas.gameBoard.playerData;
                            byte step = favorSteps[index];
                            target.slots[index] = step;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Cleared to -1 after handling, so the same result is not processed again.
            canvas.gameBoard.billingResult = -1;
        } else if (canvas.gameBoard.billingResult == 0) {
            switch (canvas.gameBoard.billingId) {
                case 0:
                    dialogOpen = false;
                    break;
                case 3:
                    choosing = false;
                    pendingAction = false;
                    dialogOpen = false;
                    canvas.gameBoard.m_ConfirmPending = false;
                    break;
                case 5:
                    canvas.gameBoard.startFlag = 0;
                    break;
                default:
                    break;
            }
            canvas.gameBoard.billingResult = -1;
        }

        // When task 28 ends without start note 0, billing 0 starts, and the task index becomes -1
        // so this branch does not repeat. With the note already set, the level rises at once; kind
        // 2 also gets 20000.
        if (!canvas.gameBoard.isTaskRunning() && canvas.gameBoard.getTaskIndex() == 28) {
            if (!canvas.gameBoard.readStartNote((byte) 0)) {
                canvas.gameBoard.startBilling(0);
                canvas.gameBoard.setTaskIndex((byte) -1);
            } else {
                dialogOpen = false;
                canvas.gameBoard.startTask(10 + canvas.gameBoard.rooms[selectedRoom].kind);
                pendingTalk = false;
                Wallet wallet = canvas.gameBoard.playerData;
                byte slot = (byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2);
                byte level = (byte) (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) + 1);
                wallet.slots[slot] = level;
                if (canvas.gameBoard.rooms[selectedRoom].kind == 2) {
                    canvas.gameBoard.playerData.addAmount(20000);
                }
            }
        }

        // The end of task 26 sets the task index to -2, which keeps the startFlag prompt below
        // from opening.
        if (!canvas.gameBoard.isTaskRunning() && canvas.gameBoard.getTaskIndex() == 26) {
            canvas.gameBoard.setTaskIndex((byte) -2);
        }

        // While the menu is active, pending input is cleared and no animation or deferred action
        // advances this tick.
        if (canvas.gameBoard.isMenuActive()) {
            canvas.gameBoard.clearPending();
            return;
        }
        // startFlag 1 outside any task opens the full-screen text 244 prompt. It is laid out at
        // 18, 18 in a 204 × 284 area.
        if (!canvas.gameBoard.isTaskRunning() && !showingMenu && (canvas.gameBoard.startFlag == 1) && (canvas.gameBoard.getTaskIndex() != -2)) {
            GameScreen.m_CachedText.setText(Messages.texts[244], 18, 18, 204, 284, 3, GameScreen.palette[1], 20, false);
            showingMenu = true;
        }

        // Accepting the prompt (onKey sets m_GameState2 to 1) while task 24 is current starts
        // billing 5. The flags are then cleared and saved.
        if (showingMenu && (canvas.gameBoard.m_GameState2 == 1) && (canvas.gameBoard.getTaskIndex() == 24)) {
            canvas.gameBoard.startBilling(5);
            showingMenu = false;
            canvas.gameBoard.m_GameState2 = 0;
            canvas.gameBoard.saveSettings();
        }

        // The first tick with a negative balance only shows the notice. On later ticks, a choice
        // of 1 starts billing 3 and a choice of 2 shows the dataStore scene. The choice is then
        // cleared and the tick ends.
        if (canvas.gameBoard.playerData.amount < 0) {
            if (!canvas.gameBoard.isNoticeVisible()) {
                canvas.gameBoard.setNotice(true);
                return;
            }
            switch (canvas.gameBoard.m_GameState2) {
                case 1:
                    canvas.gameBoard.startBilling(3);
                    canvas.gameBoard.setNotice(false);
                    break;
                case 2:
                    super.canvas.showScene(canvas.dataStore);
                    canvas.gameBoard.setNotice(false);
                    break;
                default:
                    break;
            }
            canvas.gameBoard.m_GameState2 = 0;
            return;
        }
        // With the shop open, only the shop updates, and intimacy is read again from
        // users[kind].maxValue. That picks up any change the shop made.
        canvas.gameBoard.updateMenu();
        if (canvas.gameBoard.isShopOpen()) {
            try {
                canvas.gameBoard.updateShop();
            } catch (Exception ex) {
            }
            setIntimacy(canvas.gameBoard.users[canvas.gameBoard.rooms[selectedRoom].kind].maxValue);
            return;
        }
        // A scroll moves 5 pixels per tick and needs 8 ticks to reach ±40. The sideways drift per
        // tick is the cap width / 8, so a 20-pixel cap gives 2 per tick and 16 in total.
        switch (scrollDirection) {
            case 1:
                if (moveY > -40) {
                    moveY -= 5;
                    moveX -= scrollSprite.getFrameWidth(0) / 8;
                    break;
                }
                // The row changes only in the selection list, wrapping 0 to 3 going up and 3 to 0
                // going down. The column goes back to 0, so the locked single-column row 3 never
                // keeps a column above 0.
                if (viewMode == 0) {
                    if (rowIndex == 0) {
                        rowIndex = 3;
                    } else {
                        --rowIndex;
                    }
                    colIndex = 0;
                }
                scrollDirection = 0;
                moveY = 0;
                moveX = 0;
                break;
            case 2:
                if (moveY < 40) {
                    moveY += 5;
                    moveX += scrollSprite.getFrameWidth(0) / 8;
                    break;
                }
                if (viewMode == 0) {
                    if (rowIndex == 3) {
                        rowIndex = 0;
                    } else {
                        ++rowIndex;
                    }
                    colIndex = 0;
                }
                scrollDirection = 0;
                moveY = 0;
                moveX = 0;
                break;
            default:
                break;
        }

        // The rotation commits once moveOffset passes the label height plus 3. With a 20-pixel
        // label, the offset runs 0, 5, 10, 15, 20 and 25, and the next tick updates faceIndex.
        // moveOffset is a byte, so the label height must stay low enough to keep it under 128.
        if (moveDirection != 0) {
            if (moveOffset < roomTextSprite.getFrameHeight(0) + 3) {
                moveOffset += 5;
            } else {
                // Up lowers faceIndex, wrapping 0 to 3; down raises it, wrapping 3 to 0.
                switch (moveDirection) {
                    case 1:
                        if (faceIndex == 0) {
                            faceIndex = 3;
                            break;
                        }
                        --faceIndex;
                        break;
                    case 2:
                        if (faceIndex == 3) {
                            faceIndex = 0;
                            break;
                        }
                        ++faceIndex;
                        break;
                    default:
                        break;
                }
                moveDirection = 0;
                moveOffset = 0;
            }
        }

        // menuState drives the pointer blink in paint.
        if (canvas.gameBoard.menuState < 10) {
            ++canvas.gameBoard.menuState;
        } else {
            canvas.gameBoard.menuState = 0;
        }

        if (animTick < 40) {
            ++animTick;
        } else {
            animTick = 0;
        }

        // closed is true only when no task runs and the message layer is fully closed. Each
        // deferred flag below acts only at that moment.
        boolean closed;
        if ((closed = !canvas.gameBoard.isTaskRunning() && Messages.isClosed()) && pendingConfirm) {
            pendingConfirm = false;
            colIndex = 0;
            rowIndex = 0;
        }

        // Starts the task promised by the offer purchase exactly once, then clears the flag.
        if (closed && pendingTalk) {
            canvas.gameBoard.startTask(10 + canvas.gameBoard.rooms[selectedRoom].kind);
            pendingTalk = false;
        }

        // Runs option (faceIndex + 1) % 4, chosen in onKey, after its dialog has closed. A
        // shortfall returns before the reset at the end, so choosing and pendingAction stay set.
        if (closed && choosing && pendingAction) {
            switch ((faceIndex + 1) % 4) {
                case 0:
                    // Option 0 does nothing for kind 1 or at favorMax. At level 0 it opens task 28
                    // (room 0 at full intimacy) or the forced shop. Between 0 and favorMax it
                    // sells the next level.
                    if (canvas.gameBoard.rooms[selectedRoom].kind != 1) {
                        if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) == 0) {
                            if (intimacy >= 100 && (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) == 0) && (selectedRoom == 0)) {
                                canvas.gameBoard.startTask(28);
                                break;
                            }
                            canvas.gameBoard.openShop(true, selectedRoom, dialogKeys[5]);
                            break;
                        }
                        if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) < favorMax) {
                            // The price is the next step from favorCosts, indexed by the current
                            // level. The balance is compared against the price divided by 10 when
                            // GameScreen.m_DiscountMode is on.
                            int cost = favorCosts[canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2))];
                            if (GameScreen.m_DiscountMode) {
                                cost /= 10;
                            }
                            if (canvas.gameBoard.playerData.amount >= cost) {
                                canvas.gameBoard.playerData.addAmount(-favorCosts[canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2))]);
                                // The price is charged first. The last step, except for kind 4,
                                // then hands over to billing 7 + kind - 2, and onShow raises the
                                // level when that succeeds. Other steps raise the level here. For
                                // example, with favorMax 3, going from level 1 to 2 happens at
                                // once, while going from 2 to 3 goes through billing.
                                if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) + 1 == favorMax && canvas.gameBoard.rooms[selectedRoom].kind != 4) {
                                    System.out.println("m_Manager.m_global.m_RoomData[m_State].getHeadIndex() = " + canvas.gameBoard.rooms[selectedRoom].kind);
                                    canvas.gameBoard.startBilling(7 + canvas.gameBoard.rooms[selectedRoom].kind - 2);
                                    break;
                                }
                                Wallet wallet = canvas.gameBoard.playerData;
                                byte slot = (byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2);
                                byte level = (byte) (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) + 1);
                                wallet.slots[slot] = level;
                                pendingAction = false;
                                break;
                            }
                            // Too little money starts billing 3 and leaves the option pending.
                            canvas.gameBoard.startBilling(3);
                            return;
                        }
                    }
                    break;
                // Option 1 leaves for the main menu.
                case 1:
                    super.canvas.showScene(canvas.mainMenuScreen);
                    break;
                case 2:
                    // Option 2 sets up a match with the room's own character only for kinds above
                    // 1. The scene switch happens before the fee check, and the fee is the room's
                    // amount, divided by 10 in the check under discount mode.
                    if (headIndex > 1) {
                        if (canvas.gameBoard.playerData.getSlot((byte) 0) != 0) {
                            canvas.matchSetupScreen.setMode((byte) 3);
                        }
                        canvas.matchSetupScreen.setVsMode(true);
                        canvas.matchSetupScreen.setRoom(selectedRoom);
                        canvas.matchSetupScreen.setPlayer(0, canvas.gameBoard.rooms[selectedRoom].kind);
                        canvas.gameBoard.setGameNumber(canvas.gameBoard.users[canvas.gameBoard.rooms[selectedRoom].kind].type);
                        canvas.matchSetupScreen.setBackground(canvas.gameBoard.rooms[selectedRoom].rank);
                        applyMatchLines(canvas.gameBoard.rooms[selectedRoom].kind);
                        super.canvas.showScene(canvas.matchSetupScreen);
                        int fee = canvas.gameBoard.rooms[selectedRoom].amount;
                        if (GameScreen.m_DiscountMode) {
                            fee /= 10;
                        }
                        if (canvas.gameBoard.playerData.amount >= fee) {
                            canvas.gameBoard.playerData.addAmount(-canvas.gameBoard.rooms[selectedRoom].amount);
                            break;
                        }
                        canvas.gameBoard.startBilling(3);
                        return;
                    }
                    break;
                case 3:
                    // Option 3 acts only at favor level 0. It may first show the offer, but once
                    // per visit through the dialog-shown flag. It then spends the room's count to
                    // add the room's status to the character's maxValue.
                    if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) == 0) {
                        if (intimacy >= 100 && (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) == 0) && !canvas.gameBoard.isDialogShown()) {
                            if (selectedRoom == 0) {
                                canvas.gameBoard.startTask(28);
                            } else {
                                canvas.gameBoard.setDialogShown(true);
                                dialogOpen = true;
                                Messages.showDialog(canvas.gameBoard.parseIntList(dialogKeys[5]), 120, 160, 200, 150, null);
                                Messages.setOpen(true);
                            }
                        }
                        int fee = canvas.gameBoard.rooms[selectedRoom].count;
                        if (GameScreen.m_DiscountMode) {
                            fee /= 10;
                        }
                        if (canvas.gameBoard.playerData.amount >= fee) {
                            canvas.gameBoard.playerData.addAmount(-canvas.gameBoard.rooms[selectedRoom].count);
                            // setIntimacy clamps the result. For example, a maxValue of 90 plus a
                            // status of 15 stores 105 but shows 100.
                            byte current = (byte) canvas.gameBoard.users[canvas.gameBoard.rooms[selectedRoom].kind].maxValue;
                            ValueParser user = canvas.gameBoard.users[canvas.gameBoard.rooms[selectedRoom].kind];
                            Article room = canvas.gameBoard.rooms[selectedRoom];
                            user.setMaxValue(current + room.status);
                            setIntimacy(canvas.gameBoard.users[canvas.gameBoard.rooms[selectedRoom].kind].maxValue);
                            break;
                        }
                        canvas.gameBoard.startBilling(3);
                        return;
                    }
                    break;
                default:
                    break;
            }
            // The option is finished: the dialog state and the typewriter pager start over.
            choosing = false;
            dialogState = 0;
            resetPaging();
        }

        // Checked every closed tick: full intimacy, level 0, offer not yet shown this visit, and
        // kind above 1. Room 0 goes to task 28 instead; other rooms open the offer dialog once,
        // which onKey then answers.
        if (closed && intimacy >= 100 && (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) == 0) && !canvas.gameBoard.isDialogShown() && canvas.gameBoard.rooms[selectedRoom].kind > 1) {
            if (selectedRoom == 0) {
                canvas.gameBoard.startTask(28);
                return;
            }
            canvas.gameBoard.setDialogShown(true);
            dialogOpen = true;
            Messages.showDialog(canvas.gameBoard.parseIntList(dialogKeys[5]), 120, 160, 200, 150, null);
            Messages.setOpen(true);
        }
    }

    
    /**
     * Handles one key press. Billing, a blocking text 492, a negative balance, tasks and the
     * prompt get the key first. Then the challenge list or the room menu handles it. All room
     * actions either change state for onShow or run at once.
     */
    public final void onKey(int keyCode) {
        try {
            // The MIDP Canvas game actions used here are UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8;
            // -6 and -7 are compared as raw values.
            int gameAction = super.canvas.getGameAction(keyCode);
            // When the billing screen uses the key, nothing else sees it.
            if (canvas.gameBoard.handleBillingKey(gameAction)) {
                return;
            }
            // The current message is compared by reference with texts[492]. While it blocks, any
            // key closes it and cancels the option and the offer.
            if (Messages.texts[492] == Messages.currentText() && Messages.isBlocking()) {
                Messages.close();
                choosing = false;
                pendingAction = false;
                dialogOpen = false;
                return;
            }

            // With a negative balance, keys only answer the notice.
            if (canvas.gameBoard.playerData.amount < 0) {
                canvas.gameBoard.handleReleaseKey(gameAction);
                return;
            }

            // A running task consumes keys before the room menus.
            if (canvas.gameBoard.handleTaskKey(keyCode)) {
                return;
            }

            // The prompt consumes every key; the two soft keys are the only ones that change
            // anything.
            if (showingMenu) {
                switch (gameAction) {
                    // -7 declines the message and clears startFlag. -6 only sets m_GameState2 to 1,
                    // and onShow acts on it during task 24.
                    case -7:
                        canvas.gameBoard.m_GameState2 = 0;
                        canvas.gameBoard.startFlag = 0;
                        showingMenu = false;
                        canvas.gameBoard.saveSettings();
                        return;
                    case -6:
                        canvas.gameBoard.m_GameState2 = 1;
                        return;
                    default:
                        return;
                }
            }
            // Challenge-list handling ends with a return, so room-mode code below never sees these
            // keys.
            if (RoomScreen.headIndex == 0) {
                // In the list, any key first closes a finished message.
                if (viewMode == 0 && Messages.isComplete()) {
                    Messages.close();
                    return;
                }

                // The board's own key, release and shop handlers get the key first. The switch
                // runs only when none of them consumed it.
                if (!canvas.gameBoard.handleKey(keyCode) && !canvas.gameBoard.handleKeyRelease(keyCode) && !canvas.gameBoard.handleShopKey(keyCode)) {
                    switch (gameAction) {
                        // -7 acts in order: close a blocking message, leave the versus view, or go
                        // back to the main menu.
                        case -7:
                            if (Messages.isBlocking()) {
                                Messages.close();
                                return;
                            }

                            if (viewMode == 1) {
                                viewMode = 0;
                                return;
                            }

                            super.canvas.showScene(canvas.mainMenuScreen);
                            break;
                        case -6:
                            canvas.gameBoard.setMenuOpen(true);
                            return;
                        // A scroll starts only at rest (moveY 0), so a second press during an
                        // animation is ignored.
                        case 1:
                            if (moveY == 0) {
                                scrollDirection = 1;
                                return;
                            }
                            break;
                        // Left moves the column down, wrapping 0 to 2, but not on row 3. In the
                        // versus view, left and right both toggle the two buttons.
                        case 2:
                            if (viewMode == 0) {
                                if (rowIndex != 3) {
                                    if (colIndex == 0) {
                                        colIndex = 2;
                                        return;
                                    }
                                    --colIndex;
                                    return;
                                }
                                break;
                            }
                            if (choiceIndex == 0) {
                                choiceIndex = 1;
                                return;
                            }
                            choiceIndex = 0;
                            return;
                        case 5:
                            if (viewMode == 0) {
                                if (rowIndex != 3) {
                                    if (colIndex == 2) {
                                        colIndex = 0;
                                        return;
                                    }
                                    ++colIndex;
                                    return;
                                }
                                break;
                            }
                            if (choiceIndex == 0) {
                                choiceIndex = 1;
                                return;
                            }
                            choiceIndex = 0;
                            return;
                        case 6:
                            if (moveY == 0) {
                                scrollDirection = 2;
                                return;
                            }
                            break;
                        // Fire is ignored while the list is scrolling.
                        case 8:
                            if (scrollDirection == 0) {
                                switch (viewMode) {
                                    case 0:
                                        // An unlocked row opens the versus view with the portrait
                                        // starting at its cell: x = 40 + head width * column. A
                                        // locked row shows text 176 and moves the selection back
                                        // to row 0 once it closes.
                                        if (rowIndex <= canvas.gameBoard.playerData.getSlot((byte) 2)) {
                                            viewMode = 1;
                                            slideOffset = 0;
                                            choiceIndex = 0;
                                            cursorX = 40 + GameScreen.replyHeadFrame.getFrameWidth(0) * colIndex;
                                            return;
                                        }
                                        Messages.showDialog(canvas.gameBoard.parseIntList("176"), 120, 160, 200, 150, null);
                                        pendingConfirm = true;
                                        return;
                                    case 1:
                                        switch (choiceIndex) {
                                            // Start match: the check uses the opponent's
                                            // moneyHigh, divided by 10 under discount mode. The
                                            // charge taken is the room's amount.
                                            case 0: {
                                                System.out.println("m_Manager.m_global.m_PlayerData.getPlayerMoney() = " + canvas.gameBoard.playerData.amount + "    m_Manager.m_global.m_User[" + (rowIndex * 3 + colIndex + 7) + "].getMahjongMoney() = " + canvas.gameBoard.users[rowIndex * 3 + colIndex + 7].moneyLow);
                                                int fee = canvas.gameBoard.users[rowIndex * 3 + colIndex + 7].moneyHigh;
                                                if (GameScreen.m_DiscountMode) {
                                                    fee /= 10;
                                                }

                                                if (canvas.gameBoard.playerData.amount >= fee) {
                                                    canvas.gameBoard.playerData.addAmount(-canvas.gameBoard.rooms[selectedRoom].amount);
                                                    // The match uses mode 3 once slot 0 is above 0. The
                                                    // game number comes from the opponent's type,
                                                    // background 3 is set, and the lines come from
                                                    // matchLines at the opponent number.
                                                    if (canvas.gameBoard.playerData.getSlot((byte) 0) != 0) {
                                                        canvas.matchSetupScreen.setMode((byte) 3);
                                                    }

                                                    canvas.matchSetupScreen.setVsMode(true);
                                                    canvas.matchSetupScreen.setRoom(selectedRoom);
                                                    canvas.matchSetupScreen.setPlayer(0, rowIndex * 3 + colIndex + 7);
                                                    canvas.gameBoard.setGameNumber(canvas.gameBoard.users[rowIndex * 3 + colIndex + 7].type);
                                                    canvas.matchSetupScreen.setBackground((byte) 3);
                                                    applyMatchLines((byte) (rowIndex * 3 + colIndex + 7));
                                                    System.out.println("m_Index_PK*3+m_Scroll_Index+7 = " + (rowIndex * 3 + colIndex + 7));
                                                    // Choosing opponent 16 while startFlag is 0 sets it
                                                    // to 1. onShow then shows the text 244 prompt on the
                                                    // next tick outside a task.
                                                    if (rowIndex * 3 + colIndex + 7 == 16 && canvas.gameBoard.startFlag == 0) {
                                                        canvas.gameBoard.startFlag = 1;
                                                    }

                                                    super.canvas.showScene(canvas.matchSetupScreen);
                                                    return;
                                                }
                                                // Too little money returns to the list and starts
                                                // billing 3. choosing is set so the billing result
                                                // can clear it.
                                                viewMode = 0;
                                                canvas.gameBoard.startBilling(3);
                                                choosing = true;
                                                return;
                                            }
                                            case 1:
                                                viewMode = 0;
                                                return;
                                            default:
                                                return;
                                        }
                                    default:
                                        break;
                                }
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }

            // Room mode: the board handlers get the key before the offer dialog and the option
            // menu.
            if (canvas.gameBoard.handleKey(keyCode) || canvas.gameBoard.handleKeyRelease(keyCode) || canvas.gameBoard.handleShopKey(keyCode)) {
                return;
            }
            // Answers the offer dialog; any other key is ignored while it is open.
            if (dialogOpen) {
                switch (gameAction) {
                    // Declining marks the offer as shown, so onShow does not reopen it this visit.
                    case -7:
                        canvas.gameBoard.setMenuOpen(false);
                        canvas.gameBoard.setDialogShown(true);
                        dialogOpen = false;
                        Messages.close();
                        Messages.setOpen(false);
                        return;
                    case -6: {
                        // In room 0, without start note 0, at full intimacy and level 0, accepting
                        // goes to billing 0. onShow applies the level when it succeeds.
                        if (selectedRoom == 0 && !canvas.gameBoard.readStartNote((byte) 0) && intimacy >= 100 && (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) == 0)) {
                            canvas.gameBoard.startBilling(0);
                            return;
                        }

                        // The price is favorCosts at the current level, which is 0 whenever this
                        // dialog is open.
                        int cost = favorCosts[canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2))];
                        if (GameScreen.m_DiscountMode) {
                            cost /= 10;
                        }

                        if (canvas.gameBoard.playerData.amount >= cost) {
                            canvas.gameBoard.playerData.addAmount(-favorCosts[canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2))]);
                            Wallet wallet = canvas.gameBoard.playerData;
                            byte slot = (byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2);
                            // Accepting sets the level to 1, then reloads the intimacy image,
                            // because its variant depends on the level being above 0.
                            wallet.slots[slot] = 1;
                            Messages.setOpen(false);
                            if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) != 0) {
                                if (RoomScreen.headIndex == 2) {
                                    intimacyImage = MainCanvas.loadImage("/intimacy1.png");
                                } else {
                                    intimacyImage = MainCanvas.loadImage("/intimacy2.png");
                                }
                            } else {
                                intimacyImage = MainCanvas.loadImage("/intimacy.png");
                            }

                            canvas.gameBoard.setMenuOpen(false);
                            canvas.gameBoard.setDialogShown(true);
                            dialogOpen = false;
                            // The follow-up task waits in pendingTalk until onShow sees the dialog
                            // closed.
                            pendingTalk = true;
                            Messages.close();
                            return;
                        }
                        // Too little money closes the offer and starts billing 3.
                        Messages.close();
                        canvas.gameBoard.startBilling(3);
                        choosing = true;
                        return;
                    }
                    default:
                        return;
                }
            }
            // With no option in progress and no message open, the message layer handles the key on
            // its own.
            if (!choosing && !Messages.isOpen()) {
                Messages.handleKey(gameAction);
                return;
            }
            switch (gameAction) {
                // -7 does nothing while the dialog text is still appearing. Once the text is
                // complete, it closes options 0, 2 and 3 and ends the choice without running it.
                case -7:
                    if (choosing) {
                        if (!Messages.isComplete()) {
                            break;
                        }

                        switch ((faceIndex + 1) % 4) {
                            case 0:
                                Messages.close();
                                Messages.setOpen(false);
                                break;
                            case 2:
                                Messages.close();
                                Messages.setOpen(false);
                                break;
                            case 3:
                                Messages.close();
                                Messages.setOpen(false);
                                break;
                            default:
                                break;
                        }
                    }

                    choosing = false;
                    dialogState = 0;
                    pendingAction = false;
                    return;
                case -6:
                case 8:
                    // Fire starts the option only when idle and not rotating. -6 and a fire during
                    // a choice skip straight to the follow-up checks below.
                    if (!choosing && gameAction == 8 && moveDirection == 0) {
                        switch ((faceIndex + 1) % 4) {
                            case 0:
                                // Option 0 above level 0 shows the level's line from dialogKeys[4]
                                // while below the slot's favorSteps ceiling, and text 235 at the
                                // ceiling. Every path here breaks out, so the level-0 code below
                                // is not reached.
                                if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) != 0) {
                                    choosing = true;
                                    dialogState = 1;
                                    resetPaging();

                                    try {
                                        if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) < favorSteps[canvas.gameBoard.rooms[selectedRoom].kind - 2]) {
                                            Messages.showDialog(canvas.gameBoard.pickNumber(canvas.gameBoard.parseIntList(dialogKeys[4]), 1, canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) - 1), 120, 160, 200, 150, null);
                                            Messages.setOpen(true);
                                            break;
                                        }
                                        Messages.showDialog(canvas.gameBoard.pickNumber(canvas.gameBoard.parseIntList("235"), 1, -1), 120, 160, 200, 150, null);
                                        break;
                                    } catch (Exception ex) {
                                        break;
                                    }
                                }
                                // Option 0 at level 0: kind 1 gets the large text 396. Any other
                                // kind goes to task 28 only in room 0 at full intimacy with task
                                // 28 current; otherwise it opens the forced shop, and the choice
                                // ends at once.
                                choosing = true;
                                dialogState = 1;
                                resetPaging();
                                System.out.println("dialogNumber[2] = " + dialogKeys[2]);
                                System.out.println("m_Manager.m_global.getStringIndex(" + dialogKeys[2] + ") = " + canvas.gameBoard.parseIntList(dialogKeys[2]));
                                System.out.println("m_Manager.m_global.getStringIndex(" + canvas.gameBoard.parseIntList(dialogKeys[2]) + ",1,-1) = " + canvas.gameBoard.pickNumber(canvas.gameBoard.parseIntList(dialogKeys[2]), 1, -1));
                                if (canvas.gameBoard.rooms[selectedRoom].kind == 1) {
                                    Messages.setLargeMode(true);
                                    Messages.showDialog(canvas.gameBoard.parseIntList("396"), 120, 160, 204, 248, null);
                                    Messages.setLargeMode(false);
                                    break;
                                }
                                if (canvas.gameBoard.rooms[selectedRoom].kind != 1) {
                                    if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) == 0) {
                                        if (intimacy >= 100 && (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) == 0) && selectedRoom == 0 && canvas.gameBoard.getTaskIndex() == 28) {
                                            canvas.gameBoard.startTask(28);
                                        } else {
                                            canvas.gameBoard.openShop(true, selectedRoom, dialogKeys[5]);
                                        }
                                    } else if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) < favorMax) {
                                        int cost = favorCosts[canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2))];
                                        if (GameScreen.m_DiscountMode) {
                                            cost /= 10;
                                        }

                                        if (canvas.gameBoard.playerData.amount < cost) {
                                            canvas.gameBoard.startBilling(3);
                                            return;
                                        }

                                        canvas.gameBoard.playerData.addAmount(-favorCosts[canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2))]);
                                        if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) + 1 == favorMax && canvas.gameBoard.rooms[selectedRoom].kind != 4) {
                                            System.out.println("m_Manager.m_global.m_RoomData[m_State].getHeadIndex() = " + canvas.gameBoard.rooms[selectedRoom].kind);
                                            canvas.gameBoard.startBilling(7 + canvas.gameBoard.rooms[selectedRoom].kind - 2);
                                        } else {
                                            Wallet wallet = canvas.gameBoard.playerData;
                                            byte slot = (byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2);
                                            byte level = (byte) (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) + 1);
                                            wallet.slots[slot] = level;
                                            pendingAction = false;
                                        }
                                    }
                                }

                                choosing = false;
                                dialogState = 0;
                                resetPaging();
                                break;
                            // Option 1 leaves for the main menu immediately, with no dialog.
                            case 1:
                                super.canvas.showScene(canvas.mainMenuScreen);
                                break;
                            // Option 2 shows a line from dialogKeys[0], or the large text 394 for
                            // kind 1. Its match runs from onShow after the dialog closes.
                            case 2:
                                choosing = true;
                                dialogState = 1;
                                resetPaging();
                                if (canvas.gameBoard.rooms[selectedRoom].kind == 1) {
                                    Messages.setLargeMode(true);
                                    Messages.showDialog(canvas.gameBoard.parseIntList("394"), 120, 160, 204, 248, null);
                                    Messages.setLargeMode(false);
                                    break;
                                }
                                Messages.showDialog(canvas.gameBoard.pickNumber(canvas.gameBoard.parseIntList(dialogKeys[0]), 1, -1), 120, 160, 200, 150, null);
                                Messages.setOpen(true);
                                break;
                            // Option 3 shows a line from dialogKeys[3] above level 0. At level 0
                            // it uses dialogKeys[1], or the large text 395 for kind 1.
                            case 3:
                                if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) != 0) {
                                    choosing = true;
                                    dialogState = 1;
                                    resetPaging();
                                    Messages.showDialog(canvas.gameBoard.pickNumber(canvas.gameBoard.parseIntList(dialogKeys[3]), 1, -1), 120, 160, 200, 150, null);
                                    break;
                                }
                                choosing = true;
                                dialogState = 1;
                                resetPaging();
                                if (canvas.gameBoard.rooms[selectedRoom].kind == 1) {
                                    Messages.setLargeMode(true);
                                    Messages.showDialog(canvas.gameBoard.parseIntList("395"), 120, 160, 204, 248, null);
                                    Messages.setLargeMode(false);
                                    break;
                                }
                                Messages.showDialog(canvas.gameBoard.pickNumber(canvas.gameBoard.parseIntList(dialogKeys[1]), 1, -1), 120, 160, 200, 150, null);
                                Messages.setOpen(true);
                                break;
                            default:
                                break;
                        }
                    }

                    // Once the dialog text is complete, the option becomes pending when the next
                    // level is still short of the last, or for option 2. With favorMax 3, that
                    // holds at levels 0 and 1.
                    if (choosing) {
                        if (!Messages.isComplete()) {
                            return;
                        }

                        System.out.println("m_Manager.m_global.m_PlayerData.getIntimacy(" + (canvas.gameBoard.rooms[selectedRoom].kind - 2) + ") = " + canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) + "    m_FavorMax = " + favorMax);
                        if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) + 1 < favorMax || (faceIndex + 1) % 4 == 2) {
                            switch ((faceIndex + 1) % 4) {
                                case 0:
                                    Messages.close();
                                    Messages.setOpen(false);
                                    break;
                                case 2:
                                    Messages.close();
                                    Messages.setOpen(false);
                                    break;
                                case 3:
                                    Messages.close();
                                    Messages.setOpen(false);
                                    break;
                                default:
                                    break;
                            }

                            pendingAction = true;
                            return;
                        }

                        // The last step (level + 1 equal to favorMax) also becomes pending, but
                        // only for option 0.
                        if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) + 1 == favorMax && (faceIndex + 1) % 4 == 0) {
                            Messages.close();
                            Messages.setOpen(false);
                            pendingAction = true;
                            return;
                        }
                    }

                    // These checks also run with no choice in progress. A last-step level with
                    // finished text becomes pending, and a level at the ceiling just closes the
                    // text and ends the choice.
                    if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) + 1 == favorMax && Messages.isComplete()) {
                        Messages.close();
                        pendingAction = true;
                        return;
                    }
                    if (canvas.gameBoard.playerData.getSlot((byte) (canvas.gameBoard.rooms[selectedRoom].kind - 2)) == favorMax && Messages.isComplete()) {
                        Messages.close();
                        choosing = false;
                        return;
                    }
                    // -6 with nothing else to do opens the menu.
                    if (gameAction == -6) {
                        canvas.gameBoard.setMenuOpen(true);
                        return;
                    }
                    return;
                // For kind 1, up and down scroll a finished long text instead of rotating the
                // menu.
                case 1:
                    if (canvas.gameBoard.rooms[selectedRoom].kind == 1 && Messages.isComplete()) {
                        Messages.scroll(gameAction);
                        return;
                    }
                    if (choosing) {
                        return;
                    }
                    // A rotation starts only when none is in progress. Paging resets so the new
                    // option's text reveals from its start.
                    if (moveOffset == 0) {
                        moveDirection = 1;
                        moveOffset = 0;
                    }
                    resetPaging();
                    return;
                // The first left or right press shows the rest of the page at once. Later presses
                // change page and restart the reveal, staying between 0 and pageCount.
                case 2:
                    if (pageTimer < charsPerPage) {
                        pageTimer = charsPerPage;
                        return;
                    }
                    if (pageIndex > 0) {
                        --pageIndex;
                        pageTimer = 0;
                        return;
                    }
                    return;
                case 5:
                    if (pageTimer < charsPerPage) {
                        pageTimer = charsPerPage;
                        return;
                    }
                    if (pageIndex < pageCount) {
                        ++pageIndex;
                        pageTimer = 0;
                        return;
                    }
                    return;
                case 6:
                    if (canvas.gameBoard.rooms[selectedRoom].kind == 1 && Messages.isComplete()) {
                        Messages.scroll(gameAction);
                        return;
                    }
                    if (choosing) {
                        return;
                    }
                    if (moveOffset == 0) {
                        moveDirection = 2;
                        moveOffset = 0;
                    }
                    resetPaging();
                    return;
                default:
                    return;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    
    /**
     * Stores the room for the next update, which reads the static fields this sets. For kinds
     * above 0 it also loads intimacy from users[kind].maxValue.
     */
    public final void setSelected(byte room) {
        // Room 7 is ignored and the previous selection stays.
        if (room == 7) {
            return;
        }

        selectedRoom = room;
        headIndex = canvas.gameBoard.rooms[room].kind;
        System.out.println("m_Manager.m_global.m_RoomData[state].getBackIndex() = " + canvas.gameBoard.rooms[room].rank);
        if (headIndex != 0) {
            setIntimacy(canvas.gameBoard.users[canvas.gameBoard.rooms[room].kind].maxValue);
        }
    }

    /**
     * Clamps the stored intimacy to 0 to 100: 130 becomes 100 and -5 becomes 0.
     */
    private void setIntimacy(int value) {
        System.out.println("intimacy = " + value);
        this.intimacy = value;
        if (this.intimacy > 100) {
            this.intimacy = 100;
        }

        if (this.intimacy < 0) {
            this.intimacy = 0;
        }
    }

    /**
     * Only marks a choice as in progress; the flag argument is not used.
     */
    public final void startChoice(boolean flag) {
        choosing = true;
    }

    /**
     * The lines come from the comma list at matchLines[index]. The index is a room kind or an
     * opponent number from 7 to 18.
     */
    private void applyMatchLines(byte index) {
        canvas.matchSetupScreen.setLines(canvas.gameBoard.parseIntList(GameScreen.matchLines[index]));
    }
}
