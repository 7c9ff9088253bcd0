/*
 * Title menu with nine entries shown as a three-row carousel, plus a news panel reached from the
 * last entry. menuIndex drives everything: 0..8 is the highlighted entry, 10 asks the per-tick
 * onShow to load a news item, and 11 shows it. onShow first lets the game board's billing flow run
 * and consumes its result, paint defers to the billing overlay, and onKey routes keys to any
 * blocking message, the news view, billing, the sound menu or the menu, in that order. update
 * loads the images and reset drops them, so update must run before paint.
 */
package unnamed;

import Engine.Midlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class DataStore extends Widget
{
    public DataStore() {
        this.downloadUrl = null;
        this.newsImage = null;
        this.panelWidth = 0;
        this.panelHeight = 0;
        this.panelX = 0;
        this.panelY = 0;
        this.downloadLabel = null;
    }

    public final void onHide() {
    }

    public final void update() {
        // Also resets the shared sound cursor to 0 and reapplies the current volume for it.
        Messages.init();
        this.background = MainCanvas.loadImage("/menuback.png");
        (this.menuText = new SpriteSheet()).load("/menuText.png", 1, 9, 0);
        (this.menuTextSelected = new SpriteSheet()).load("/menuTextSel.png", 1, 9, 0);
        // The menu opens with entry 1 highlighted.
        this.menuIndex = 1;
        this.newsPanel = new WrappedTextView();
        GameScreen.cursorIndex = 0;
        super.canvas.gameBoard.adjustVolume(GameScreen.m_Volume, GameScreen.cursorIndex);
    }

    public final void reset() {
        this.background = null;
        this.menuText = null;
        this.menuTextSelected = null;
    }

    public final void paint(final Graphics graphics) {
        // While billing paints its own screen, nothing else is drawn.
        if (super.canvas.gameBoard.paintBilling(graphics)) {
            return;
        }
        graphics.setColor(GameScreen.palette[0]);
        graphics.fillRect(0, 0, 240, 320);
        if (this.menuIndex == 11) {
            graphics.setClip(0, 0, 240, 320);
            if (this.newsImage != null) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Since 320 - (320 - panelY) is panelY, the image is centred in the strip above
                // the text panel; with panelY 214 and a 100-pixel image, y is 57.
                graphics.drawImage(this.newsImage, (240 - this.newsImage.getWidth()) / 2, (320 - (320 - this.panelY) - this.newsImage.getHeight()) / 2, 20);
            }
            else {
                graphics.setColor(GameScreen.palette[0]);
                // Without an image, a box two pixels taller than the panel frames the news text.
                graphics.fillRect(0, this.panelY - 2, 239, this.panelHeight + 2);
                graphics.setColor(16777215);
                graphics.drawRect(0, this.panelY - 2, 239, this.panelHeight + 2);
            }
            try {
                this.newsPanel.paint(graphics);
                graphics.setClip(0, 0, 240, 320);
                // The left soft-key frame and label appear only when the item has a download link;
                // the right one always appears.
                if (this.downloadLabel != null) {
                    GameScreen.drawFrame(graphics, 0, 297, 40, 23, new int[] { GameScreen.palette[1], GameScreen.palette[0], GameScreen.palette[7] });
                }
                GameScreen.drawFrame(graphics, 200, 297, 40, 23, new int[] { GameScreen.palette[1], GameScreen.palette[0], GameScreen.palette[7] });
                graphics.setColor(GameScreen.palette[1]);
                if (this.downloadLabel != null) {
                    graphics.drawString(this.downloadLabel, 2, 299, 20);
                }
                graphics.drawString("退出", 202, 299, 20);
            }
            catch (Exception ex) {}
            return;
        }
        graphics.drawImage(this.background, 0, 0, 20);
        // Random offset that makes the two arrows jitter a little on each repaint.
        final byte b = (byte)(Math.abs(MainCanvas.random.nextInt()) % 3);
        GameScreen.menuPointer.drawFrame(graphics, 0, (240 - GameScreen.menuPointer.getFrameWidth(0)) / 2, 220 - GameScreen.menuPointer.getFrameHeight(0) + b - 4);
        GameScreen.menuPointer.drawFrame(graphics, 1, (240 - GameScreen.menuPointer.getFrameWidth(0)) / 2, 220 + 3 * (this.menuText.getFrameHeight(0) + 9) - b);
        // Row 0 shows the previous entry, row 1 the highlighted one from the selected sheet over
        // pointImage, row 2 the next; with menuIndex 0 the rows show frames 8, 0 and 1, each row h
        // + 9 pixels below the last.
        for (int i = 0; i < 3; ++i) {
            if (i == 1) {
                graphics.drawImage(GameScreen.pointImage, (240 - GameScreen.pointImage.getWidth()) / 2, 220 + 1 * (this.menuText.getFrameHeight(0) + 9 - (this.menuTextSelected.getFrameHeight(0) - this.menuText.getFrameHeight(0)) / 2) + this.menuTextSelected.getFrameHeight(0) - GameScreen.pointImage.getHeight(), 20);
                this.menuTextSelected.drawFrame(graphics, this.menuIndex % 9, (240 - this.menuTextSelected.getFrameWidth(0)) / 2, 220 + 1 * (this.menuText.getFrameHeight(0) + 4));
            }
            else {
                this.menuText.drawFrame(graphics, (this.menuIndex - 1 + i + 9) % 9, (240 - this.menuText.getFrameWidth(0)) / 2, 220 + i * (this.menuText.getFrameHeight(0) + 9));
            }
        }
        // The sound menu and the message layer are drawn over the carousel.
        if (GameScreen.m_SoundMenu) {
            GameScreen.drawSoundMenu(graphics);
        }
        if (!super.canvas.gameBoard.soundEnabled) {
            Messages.paint(graphics, super.canvas.gameBoard);
        }
    }

    public final void onShow() {
        if (super.canvas.gameBoard.updateBilling()) {
            return;
        }
        // A billing result is consumed once: 1 records the start note for billingId, 0 is dropped,
        // and both go back to -1.
        if (super.canvas.gameBoard.billingResult == 1) {
            super.canvas.gameBoard.markStartNote((byte)super.canvas.gameBoard.billingId);
            super.canvas.gameBoard.billingResult = -1;
        }
        else if (super.canvas.gameBoard.billingResult == 0) {
            super.canvas.gameBoard.billingResult = -1;
        }
        switch (this.menuIndex) {
            case 10: {
                try {
                    // The /news resource is a count byte followed by that many triples of UTF
                    // strings: text, download URL and image name, stored flat in newsItems; any
                    // read error exits the application.
                    final InputStream inputStream = this.getClass().getResourceAsStream("/news");
                    final DataInputStream dataInputStream;
                    final byte byte1 = (dataInputStream = new DataInputStream(inputStream)).readByte();
                    this.newsItems = new Vector();
                    for (byte b = 0; b < byte1; ++b) {
                        this.newsItems.addElement(dataInputStream.readUTF());
                        this.newsItems.addElement(dataInputStream.readUTF());
                        this.newsItems.addElement(dataInputStream.readUTF());
                    }
                    dataInputStream.close();
                }
                catch (Exception ex) {
                    Midlet.exitApp();
                }
                int color = GameScreen.palette[1];
                this.newsPanel = new WrappedTextView();
                this.panelWidth = 238;
                this.panelHeight = 76;
                this.panelX = 2;
                // 320 - 76 - 2 - 18 - 10 gives 214, leaving room under the panel for the soft-key
                // bar at y 297.
                this.panelY = 320 - this.panelHeight - 2 - 18 - 10;
                // Picks one item index in 0..count-1; with 4 items an index of 2 reads elements 6,
                // 7 and 8.
                final int abs = Math.abs(MainCanvas.random.nextInt() % (this.newsItems.size() / 3));
                try {
                    final String s;
                    // An item with an image name gets its image and white text; an empty name
                    // clears the image and uses palette colour 5.
                    if ((s = (String)this.newsItems.elementAt(abs * 3 + 2)).length() > 0) {
                        this.newsImage = Image.createImage(new StringBuffer().append("/").append(s).toString());
                        color = 16777215;
                    }
                    else {
                        this.newsImage = null;
                        color = GameScreen.palette[5];
                    }
                }
                catch (Exception ex2) {}
                this.downloadUrl = (String)this.newsItems.elementAt(abs * 3 + 1);
                if (this.downloadUrl != null) {
                    this.downloadLabel = "下载";
                }
                else {
                    this.downloadLabel = null;
                }
                // An empty URL also hides the download option, so downloadLabel is non-null only
                // for a non-empty link.
                if (this.downloadUrl.length() <= 0) {
                    this.downloadLabel = null;
                }
                final String s2 = (String)this.newsItems.elementAt(abs * 3);
                this.newsPanel.setText(s2, this.panelX, this.panelY, this.panelWidth, this.panelHeight, 1, color, 20, true);
                // Moving to 11 makes the load run once per visit.
                this.menuIndex = 11;
                break;
            }
        }
    }

    public final void onKey(final int n) {
        final int gameAction = super.canvas.getGameAction(n);
        // Any key while a blocking message is up only closes it.
        if (Messages.isBlocking()) {
            Messages.close();
            return;
        }
        // In the news view -7 exits, -6 or 8 opens the link and then exits, and 1 or 6 scroll the
        // text; billing and the sound menu are not consulted here.
        if (this.menuIndex == 11) {
            switch (gameAction) {
                case -7: {
                    Midlet.exitApp();
                    return;
                }
                case -6:
                case 8: {
                    if (this.downloadLabel != null) {
                        try {
                            ((MIDlet)Midlet.instance).platformRequest(this.downloadUrl);
                        }
                        catch (Exception ex) {}
                        Midlet.exitApp();
                        return;
                    }
                    break;
                }
                case 1:
                case 6: {
                    this.newsPanel.onKey(gameAction);
                    return;
                }
            }
            return;
        }
        if (super.canvas.gameBoard.handleBillingKey(gameAction)) {
            return;
        }
        // While the sound menu is open it takes every key, and it closes when its handler returns
        // true.
        if (GameScreen.m_SoundMenu) {
            if (super.canvas.gameBoard.handleSoundKey(gameAction, GameScreen.cursorIndex)) {
                GameScreen.m_SoundMenu = false;
            }
            return;
        }
        switch (gameAction) {
            case -6:
            case 8: {
                switch (this.menuIndex) {
                    case 4: {
                        GameScreen.m_SoundMenu = true;
                        return;
                    }
                    // Entries 0 and 1 both mark every task done and clear pending state first.
                    // Only entry 1 loads a saved game, and only entry 0 resets the town map's
                    // selected place (mainMenuScreen.selectedItem).
                    case 0: {
                        // Entries 0 and 1 set the same flags before leaving the menu.
                        for (int i = 0; i < GameScreen.taskDone.length; ++i) {
                            GameScreen.taskDone[i] = true;
                        }
                        for (int j = 0; j < GameScreen.m_TaskIn.length; ++j) {
                            GameScreen.m_TaskIn[j] = true;
                        }
                        super.canvas.gameBoard.clearPending();
                        super.canvas.showScene(super.canvas.mainMenuScreen);
                        super.canvas.mainMenuScreen.selectedItem = 0;
                        return;
                    }
                    case 1: {
                        for (int k = 0; k < GameScreen.taskDone.length; ++k) {
                            GameScreen.taskDone[k] = true;
                        }
                        for (int l = 0; l < GameScreen.m_TaskIn.length; ++l) {
                            GameScreen.m_TaskIn[l] = true;
                        }
                        super.canvas.gameBoard.clearPending();
                        System.out.println("++++++++++++++++++++++");
                        super.canvas.gameBoard.loadGame();
                        super.canvas.showScene(super.canvas.mainMenuScreen);
                        return;
                    }
                    case 2: {
                        // Entries 2 and 3 need soundEnabled, else they show the message list
                        // parsed from "63"; if the start note for their id is already set they
                        // open at once, otherwise billing starts with that id and onShow records
                        // the note when it returns 1.
                        if (!super.canvas.gameBoard.soundEnabled) {
                            Messages.showDialog(super.canvas.gameBoard.parseIntList("63"), 120, 160, 200, 150, null);
                            return;
                        }
                        if (super.canvas.gameBoard.readStartNote((byte)2)) {
                            // Entry 2 starts from round 0 with game number 1, both intimacy values
                            // at 10000 and vs mode off.
                            super.canvas.matchSetupScreen.setRound(0);
                            super.canvas.gameBoard.setGameNumber((byte)1);
                            super.canvas.gameBoard.setIntimacy((byte)0, 10000);
                            super.canvas.gameBoard.setIntimacy((byte)1, 10000);
                            super.canvas.matchSetupScreen.setVsMode(false);
                            super.canvas.showScene(super.canvas.characterSelectScreen);
                            return;
                        }
                        super.canvas.gameBoard.startBilling(2);
                        return;
                    }
                    case 3: {
                        if (!super.canvas.gameBoard.soundEnabled) {
                            Messages.showDialog(super.canvas.gameBoard.parseIntList("63"), 120, 160, 200, 150, null);
                            return;
                        }
                        if (super.canvas.gameBoard.readStartNote((byte)1)) {
                            super.canvas.showScene(super.canvas.testMenuScreen);
                            return;
                        }
                        super.canvas.gameBoard.startBilling(1);
                        return;
                    }
                    case 5: {
                        // Entry 5 opens the WAPURL property; the exit check sits in finally, so a
                        // WAPEXIT property exits even when the request fails.
                        try {
                            System.out.println("GS_QQPOINT");
                            final String property = Midlet.getProperty("WAPURL");
                            ((MIDlet)Midlet.instance).platformRequest(property);
                        }
                        catch (Exception ex2) {}
                        finally {
                            if (Midlet.getProperty("WAPEXIT") != null) {
                                Midlet.exitApp();
                            }
                        }
                        return;
                    }
                    case 6: {
                        super.canvas.showPopup(true);
                        return;
                    }
                    case 7: {
                        super.canvas.showPopup(false);
                        return;
                    }
                    case 8: {
                        // Entry 8 leaves the menu for the news view on the next onShow tick.
                        this.menuIndex = 10;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            // Up and down wrap between 0 and 8; after the increment the code falls into an empty
            // default.
            case 1: {
                if (this.menuIndex == 0) {
                    this.menuIndex = 8;
                    return;
                }
                --this.menuIndex;
                return;
            }
            case 6: {
                if (this.menuIndex == 8) {
                    this.menuIndex = 0;
                    return;
                }
                ++this.menuIndex;
            }
            default: {}
        }
    }

    private Image background;
    private SpriteSheet menuTextSelected;
    private SpriteSheet menuText;
    /**
     * 0..8 for menu entries, 10 for a pending news load, 11 for the news view.
     */
    private byte menuIndex;
    /**
     * Flat list of (text, URL, image name) triples read from /news.
     */
    private Vector newsItems;
    private WrappedTextView newsPanel;
    /**
     * Link opened by the news view's download key.
     */
    private String downloadUrl;
    private Image newsImage;
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    /**
     * Top of the news text panel; the image is centred above it.
     */
    private int panelY;
    /**
     * Non-null only when the shown item has a non-empty URL; it gates the download key.
     */
    private String downloadLabel;
}
