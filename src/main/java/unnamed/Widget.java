/*
 * Abstract base for screen elements: subclasses supply update, paint and reset, may override the
 * empty onShow, onHide and onKey hooks, and share static charWidth and drawText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    protected byte state;
    public MainCanvas canvas;

    public Widget() {
        this.state = -1;
    }

    /**
     * Spaces, ASCII and U+3000, measure 8 px, any char above U+00FF 18 px, others use smallFont.
     */
    public static final int charWidth(final char c) {
        if (c == ' ' || c == '\u3000') {
            return 8;
        }
        if (c > '\u00ff') {
            return 18;
        }
        return MainCanvas.smallFont.charWidth(c);
    }

    /**
     * Draws characters one by one, 1 px above y, skipping spaces but still advancing by their
     * width.
     */
    public static final void drawText(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        int n4 = 0;
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            if (char1 != ' ' && char1 != '\u3000') {
                graphics.drawChar(char1, n + n4, n2 - 1, 20);
            }
            n4 += charWidth(char1);
        }
    }

    public abstract void update();

    public abstract void paint(final Graphics p0);

    public abstract void reset();

    public void onShow() {
    }

    public void onHide() {
    }

    public void onKey(final int n) {
    }
}
