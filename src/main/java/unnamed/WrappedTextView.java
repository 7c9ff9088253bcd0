/*
 * Lays text out into lines of a given pixel width and draws a scrollable window of them in a
 * chosen colour, measuring with Widget.charWidth and drawing with Widget.drawText at a fixed 18 px
 * line height plus a chosen gap. setText computes the lines and, when scrolling is allowed and
 * they overflow, adds a scroll bar and lays out again narrower; onKey moves the first shown line;
 * paint draws from there. setText must run before paint, since paint reads text and lineBounds.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class WrappedTextView {
    private int barWidth = 4;
    private int barHeight;
    private int barPadding = 7;
    private int thumbWidth;
    private int thumbHeight;
    private String text;
    private int x;
    private int y;
    /**
     * Holds the wrap width in pixels; layout compares each line's width with it.
     */
    private int height;
    private int lineMaxWidth;
    private int areaHeight;
    private boolean scrollable;
    private int topOffset;
    private int alignFlags;
    private int lineGap;
    private int firstLine;
    private int lineCount;
    private int visibleLines;
    /**
     * Pairs of start and exclusive end indexes into text, two slots per line.
     */
    private int[] lineBounds;
    private int barBackColor;
    private int barThumbColor;
    private int textColor;

    public WrappedTextView() {
        // Field initializers run before this body, so the thumb sizes derive from the 4 and 7
        // above: 2 by 5 px.
        this.thumbWidth = this.barWidth - 2;
        this.thumbHeight = this.barPadding - 2;
        this.text = null;
        this.scrollable = false;
        this.topOffset = 0;
        this.alignFlags = 0;
        this.visibleLines = 0;
        this.lineBounds = null;
        this.barBackColor = 0xFFFFFF;
        this.barThumbColor = 0xFF0000;
    }

    /**
     * true moves up; down stops once the last line is in view, so 12 lines with 5 visible let
     * firstLine reach 7.
     */
    private void scroll(final boolean b) {
        if (b) {
            if (this.firstLine > 0) {
                --this.firstLine;
            }
        } else if (this.firstLine + this.visibleLines < this.lineCount) {
            ++this.firstLine;
        }
    }

    /**
     * 1 scrolls up and 6 down, the values MIDP's Canvas uses for the UP and DOWN game actions;
     * other keys do nothing.
     */
    public final void onKey(final int n) {
        if (n == 1) {
            this.scroll(true);
        } else if (n == 6) {
            this.scroll(false);
        }
    }

    public final void paint(final Graphics graphics) {
        // The clip covers a fixed 240 by 320 px area.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(this.textColor);
        int n = this.y + this.topOffset;
        // The default left edge is 5 px, not x; flag 0x4 uses x and overrides the centering of
        // 0x1.
        int n2 = 5;
        if ((this.alignFlags & 0x1) != 0x0) {
            n2 = this.x + (this.height - this.lineMaxWidth) / 2;
        }
        if ((this.alignFlags & 0x4) != 0x0) {
            n2 = this.x;
        }
        for (int i = this.firstLine; i < this.firstLine + this.visibleLines && i < this.lineCount; ++i) {
            final String substring = this.text.substring(this.lineBounds[i << 1], this.lineBounds[(i << 1) + 1]);
            int n3 = 0;
            // Measures the line with the same per-character widths drawText advances by, so
            // centering matches what is drawn.
            for (int j = 0; j < substring.length(); ++j) {
                n3 += Widget.charWidth(substring.charAt(j));
            }
            Widget.drawText(graphics, substring, n2 + (((this.alignFlags & 0x1) != 0x0) ? ((this.lineMaxWidth - n3) / 2) : 0), n, 20);
            // Rows are 18 px plus the gap, the same step layout divides by for visibleLines.
            n += 18 + this.lineGap;
        }
        if (this.scrollable) {
            if (this.lineCount > 0) {
                final int x = this.x;
                final int height = this.height;
                final int barWidth = this.barWidth;
                final int n4 = 1;
                // n8 below is x + height - 1; with height narrowed by barWidth in setText, the bar
                // sits at the right of the width setText was given.
                final int n5 = x + height + barWidth - 1;
                final int y = this.y;
                final int areaHeight = this.areaHeight;
                // thumb position and size in percent of the track
                final int n6 = this.firstLine * 100 / this.lineCount + n4;
                final int n7 = this.visibleLines * 100 / this.lineCount;
                final int n8 = n5 - this.barWidth;
                this.barHeight = areaHeight;
                graphics.setClip(0, 0, 240, 320);
                final int color = graphics.getColor();
                graphics.setColor(this.barBackColor);
                graphics.fillRect(n8, y, this.barWidth, areaHeight);
                graphics.setColor(this.barThumbColor);
                SlantDrawer.drawSlantedBars(graphics, n8 + this.barWidth / 2, y + 2, this.thumbWidth, this.thumbHeight, 1);
                SlantDrawer.drawSlantedBars(graphics, n8 + this.barWidth / 2, y + areaHeight - 2, this.thumbWidth, this.thumbHeight, 2);
                final int color2 = graphics.getColor();
                // Worked case: areaHeight 100, padding 7, 20 lines, 5 visible, firstLine 10 gives
                // an 86 px track, a thumb 43 px below the top padding and 21 px long.
                final int max = Math.max(1, (this.barHeight - (this.barPadding << 1)) * n6 / 100);
                final int barHeight = this.barHeight - (this.barPadding << 1);
                final int n9 = y + this.barPadding + max;
                int n10;
                // A thumb that rounds to 0 px is drawn 2 px long; one longer than the track is cut
                // to it.
                if ((n10 = n7 * barHeight / 100) == 0) {
                    n10 = 2;
                } else if (n10 > barHeight) {
                    n10 = barHeight;
                }
                graphics.setColor(0);
                graphics.fillRect(n8 + 1, n9, this.barWidth - 1, n10);
                graphics.setColor(color2);
                graphics.setColor(this.barBackColor);
                graphics.drawRect(n8, y, this.barWidth, areaHeight);
                graphics.setColor(0);
                // Dark lines one pixel inside each padded end mark off the track.
                final int n11 = y + this.barPadding + 1;
                graphics.drawLine(n8, n11, n8 + this.barWidth, n11);
                final int n12 = y + this.barHeight - this.barPadding - 1;
                graphics.drawLine(n8, n12, n8 + this.barWidth, n12);
                graphics.setColor(color);
            }
        }
    }

    /**
     * Arguments are x, y, wrap width, area height, line gap, text colour, alignment flags and
     * whether a bar is allowed; with b false overflowing text gets no bar, yet onKey still scrolls
     * through the rest.
     */
    public final void setText(final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final boolean b) {
        this.scrollable = false;
        this.layout(s, n, n2, n3, n4, n5, n6, n7);
        if (!b || this.visibleLines >= this.lineCount) {
            return;
        }
        // make room for the scroll bar and wrap again
        this.scrollable = true;
        // The narrower layout may add lines; scrollable stays on.
        this.layout(s, n, n2, n3 - this.barWidth, n4, n5, n6, n7);
    }

    private void layout(final String text, final int x, final int y, final int height, final int areaHeight, final int lineGap, final int textColor, final int alignFlags) {
        this.text = text;
        this.textColor = textColor;
        this.x = x;
        this.y = y;
        this.height = height;
        this.lineMaxWidth = 0;
        this.areaHeight = areaHeight;
        this.alignFlags = alignFlags;
        this.lineCount = 0;
        this.firstLine = 0;
        this.lineGap = lineGap;
        // areaHeight 100 with gap 2 gives 100 / 20 = 5 lines.
        this.visibleLines = areaHeight / (lineGap + 18);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        int i = 0;
        int lineWidth = 0;
        int lineStart = 0;
        // Any exception while wrapping ends it silently, keeping the bounds written so far.
        try {
            // each line is written as a start and an end index into the text
            while (i < text.length()) {
                final int charWidth = Widget.charWidth(text.charAt(i));
                final char char1 = text.charAt(i);
                // Both CR and LF end a line.
                int newline = (char1 != '\n' && char1 != '\r') ? 0 : 1;
                int skip = 0;
                // a literal backslash followed by 'n' also breaks the line
                if (i + 1 < text.length() && char1 == '\\' && text.charAt(i + 1) == 'n') {
                    skip = 1;
                    newline = 1;
                }
                // The width is added before the test, so a line may fill the wrap width exactly.
                if ((lineWidth += charWidth) <= this.height && newline == 0) {
                    ++i;
                    continue;
                }
                dataOutputStream.writeInt(lineStart);
                if (newline != 0) {
                    // The end excludes the break character; a following CR or LF of the other kind
                    // is swallowed, so "\r\n" is one break and "\n\n" gives an empty line, and for
                    // a literal backslash-n skip steps past the 'n'.
                    dataOutputStream.writeInt(i);
                    ++i;
                    if (i < text.length()) {
                        final char char2 = text.charAt(i);
                        if (char1 != char2 && (char2 == '\r' || char2 == '\n')) {
                            ++i;
                        }
                    }
                    i += skip;
                } else {
                    // On overflow the line ends before the overflowing character, and the next
                    // line starts with it.
                    lineWidth -= charWidth;
                    dataOutputStream.writeInt(i);
                }
                // Only lines ended by a break or overflow update lineMaxWidth; the final line
                // never does.
                if (lineWidth > this.lineMaxWidth) {
                    this.lineMaxWidth = lineWidth;
                }
                lineWidth = 0;
                lineStart = i;
            }
            // A trailing line is written only if it has width, so a closing newline adds no empty
            // line and empty text gives none.
            if (lineWidth > 0) {
                dataOutputStream.writeInt(lineStart);
                dataOutputStream.writeInt(text.length());
            }
        }
        catch (Exception ex) {}
        // The ints are read back four bytes each; if reading fails lineBounds becomes null and
        // lineCount stays 0.
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        this.lineBounds = new int[byteArray.length / 4];
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(byteArray));
        try {
            for (int j = 0; j < byteArray.length / 4; ++j) {
                this.lineBounds[j] = dataInputStream.readInt();
            }
            this.lineCount = this.lineBounds.length / 2;
        }
        catch (Exception ex2) {
            this.lineBounds = null;
        }
        int visibleLines = this.visibleLines;
        // Flag 0x2 centers only the lines actually present, leaving the field visibleLines
        // unchanged.
        if ((alignFlags & 0x2) != 0x0 && visibleLines > this.lineCount) {
            visibleLines = this.lineCount;
        }
        // The gap after the last row is added back; areaHeight 100, gap 2 and two lines under 0x2
        // give (100 - 40 + 2) / 2 = 31 px.
        this.topOffset = (areaHeight - visibleLines * (18 + lineGap) + lineGap) / 2;
        // A width of 0, as when all text fits one line, falls back to the wrap width, so such text
        // centers within it.
        if (this.lineMaxWidth == 0 || this.lineMaxWidth > this.height) {
            this.lineMaxWidth = this.height;
        }
    }
}
