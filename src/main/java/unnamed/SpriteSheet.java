package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into cols x rows equal frames, numbered row by row. Frames are drawn with their
 * top-left corner at the given point. A missing image draws nothing and has frames of size 0.
 */
public final class SpriteSheet {
    private Image image;
    private int cols;
    private int count;
    private int width;
    private int height;
    private int current;

    /**
     * The fourth argument is unused.
     */
    public final void load(final String path, final int cols, final int rows, final int unused) {
        this.image = MainCanvas.loadImage(path);
        this.cols = cols;
        this.count = cols * rows;
        if (this.image != null) {
            // Integer division drops the remainder: a 100-pixel-wide image in 3 columns gives
            // frames 33 wide. Without an image, width and height keep their earlier values, which
            // are 0 on a new sheet.
            this.width = this.image.getWidth() / cols;
            this.height = this.image.getHeight() / rows;
        }
    }

    public final int getFrameWidth(final int unused) {
        return this.width;
    }

    public final int getFrameHeight(final int unused) {
        return this.height;
    }

    public final int getFrameCount() {
        return this.count;
    }

    /**
     * Clips to the cell at (x, y) and moves the image so that the frame falls inside it, then
     * restores the caller's clip.
     */
    public final void drawFrame(final Graphics g, final int frame, final int x, final int y) {
        if (this.image == null) {
            return;
        }
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        g.setClip(x, y, this.width, this.height);
        // Frame 5 of 3 columns is column 2, row 1, so the image is shifted left by two frame
        // widths and up by one frame height to put that cell at (x, y). Anchor 20 is TOP | LEFT.
        g.drawImage(this.image, x - frame % this.cols * this.width, y - frame / this.cols * this.height, 20);
        // Restored so the caller's later drawing is not confined to this cell.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws the current frame; advance steps it, wrapping after the last frame.
     */
    public final void draw(final Graphics g, final int x, final int y) {
        this.drawFrame(g, this.current, x, y);
    }

    public final void advance() {
        // A sheet loaded with zero columns or rows has count 0, and this remainder then throws
        // ArithmeticException.
        this.current = (this.current + 1) % this.count;
    }
}
