/*
 * Start-up sequence that shows each bundled logo for a fixed number of ticks and then asks whether
 * to turn sound on. update loads the logos and per-logo tick counts, onShow advances the timer on
 * each tick, onKey records the sound choice, and paint draws either the current logo or the
 * prompt. Once a choice is made and no dialog is open, the next onShow sets the shop state to 1
 * and switches to the dataStore screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine extends Widget
{
    public GameEngine() {
        this.choiceMade = false;
        this.promptVisible = false;
        this.logoCount = 0;
        this.logoTimer = 0;
        this.logoFrameTicks = new int[GameEngine.logoDurations.length];
    }

    public final void update() {
        try {
            for (int i = 0; i < GameEngine.logoDurations.length; ++i) {
                // Durations are scaled by 30/10, so 15 becomes 45 ticks.
                this.logoFrameTicks[i] = 30 * GameEngine.logoDurations[i] / 10;
            }
            this.logoIndex = 0;
            this.logos = new Image[GameEngine.logoDurations.length];
            for (int j = 0; j < GameEngine.logoDurations.length; ++j) {
                this.logos[j] = null;
                try {
                    // Images are stored at logoCount, which grows only on a successful load, so a
                    // missing logo file is skipped and the later ones move down.
                    this.logos[this.logoCount] = Image.createImage(new StringBuffer().append("/logo").append(j + 1).append(".png").toString());
                    if (this.logos[this.logoCount] != null) {
                        ++this.logoCount;
                    }
                }
                catch (Exception ex) {}
            }
            final boolean promptVisible = false;
            this.choiceMade = promptVisible;
            this.promptVisible = promptVisible;
            this.logoTimer = 0;
        }
        catch (Exception ex2) {}
    }

    public final void onShow() {
        try {
            Messages.update();
            // Switching waits until a message dialog opened by the chosen setting has closed.
            if (this.choiceMade && !Messages.dialogOpen) {
                this.choiceMade = false;
                super.canvas.gameBoard.shopState = 1;
                super.canvas.showScene(super.canvas.dataStore);
            }
            ++this.logoTimer;
            // Once the last loaded logo's time is up, logoIndex reaches logoCount and the prompt shows.
            if (this.logoIndex < GameEngine.logoDurations.length && this.logoTimer >= this.logoFrameTicks[this.logoIndex]) {
                ++this.logoIndex;
                this.logoTimer = 0;
                if (this.logoIndex >= this.logoCount) {
                    this.promptVisible = true;
                }
            }
        }
        catch (Exception ex) {}
    }

    public final void reset() {
        this.logos = null;
    }

    public final void onKey(final int n) {
        switch (super.canvas.getGameAction(n)) {
            case -7: {
                // Choices count only when the prompt was already visible: -7 stores volume 0 with
                // setting 0, -6 volume 9 with setting 1, and both back the volume up.
                if (this.promptVisible) {
                    GameScreen.m_Volume = 0;
                    super.canvas.gameBoard.saveSetting(true, super.canvas, 0);
                    super.canvas.gameBoard.backupVolume();
                    this.choiceMade = true;
                    break;
                }
                break;
            }
            case -6: {
                if (this.promptVisible) {
                    GameScreen.m_Volume = 9;
                    super.canvas.gameBoard.saveSetting(true, super.canvas, 1);
                    super.canvas.gameBoard.backupVolume();
                    this.choiceMade = true;
                    break;
                }
                break;
            }
        }
        // Any key shows the prompt at once, so a key press skips the remaining logos.
        this.promptVisible = true;
    }

    public final void paint(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 240, 320);
        // The prompt replaces the logo on a black screen, with the two choice labels in the bottom
        // corners.
        if (this.promptVisible) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(255, 255, 255);
            graphics.drawString("是否开启声音？", (240 - MainCanvas.smallFont.stringWidth("是否开启声音？")) / 2, 151, 20);
            graphics.drawString("开启", 0, 302, 20);
            graphics.drawString("关闭", 240 - MainCanvas.smallFont.stringWidth("关闭"), 302, 20);
            return;
        }
        if (this.logoIndex < this.logoCount) {
            // Anchor 3 centres the logo on the screen's midpoint at (120, 160).
            graphics.drawImage(this.logos[this.logoIndex], 120, 160, 3);
        }
    }

    /**
     * Display time of each logo, in tenths of the tick rate used in update.
     */
    private static int[] logoDurations;
    private boolean choiceMade;
    private boolean promptVisible;
    private Image[] logos;
    private byte logoIndex;
    /**
     * Number of logos that loaded, so only logos[0..logoCount-1] are drawn.
     */
    private int logoCount;
    private int logoTimer;
    private int[] logoFrameTicks;

    static {
        GameEngine.logoDurations = new int[] { 15, 15, 15, 15 };
    }
}
