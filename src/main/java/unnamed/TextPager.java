/*
 * Wraps a string into lines that fit a given pixel width and draws a window of them, with an
 * optional scroll bar. setText lays the text out and, if it needs more lines than fit, turns the
 * bar on and lays it out again narrower; layout stores each line as a start and end index into the
 * text in lineBounds; paint draws lines from firstLine on; scroll moves firstLine by one. setText
 * must run before paint, since paint reads text and lineBounds. Line height is static, so the last
 * pager constructed sets it for every instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class TextPager {
    private int barWidth;
    private int barHeight;
    private int barPadding;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Font height plus 1, rewritten by every constructor and shared by all instances.
     */
    private static int lineHeight;
    private String text;
    private int x;
    private int y;
    /**
     * Holds the wrap width in pixels, not a vertical size; layout compares each line's width
     * against it.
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
     * Even slots hold line starts and odd slots exclusive ends, so line k is
     * text.substring(lineBounds[2k], lineBounds[2k+1]).
     */
    private int[] lineBounds;
    private int barBackColor;
    private int barThumbColor;

    /**
     * Sets a 4 px wide bar with 7 px end padding, so the thumb sizes come out 2 by 5 px.
     */
    public TextPager(final byte b) {
        this.barWidth = 4;
        this.barPadding = 7;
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
        TextPager.lineHeight = AppConfig.font.getHeight() + 1;
    }

    public TextPager() {
        this.barWidth = 4;
        this.barPadding = 7;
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
        // barWidth and barPadding become 8 only after the thumb sizes were derived, so those stay
        // 2 by 5 px as in the other constructor.
        this.barWidth = 8;
        this.barPadding = 8;
        TextPager.lineHeight = AppConfig.font.getHeight() + 1;
    }

    /**
     * true moves up one line and false down; down stops once the last line is in view, so with 10
     * lines and 4 visible firstLine goes no higher than 6.
     */
    public final void scroll(final boolean b) {
        if (b) {
            if (this.firstLine > 0) {
                --this.firstLine;
            }
        } else if (this.firstLine + this.visibleLines < this.lineCount) {
            ++this.firstLine;
        }
    }

    public final void paint(final Graphics graphics) {
        graphics.setClip(0, 0, AppConfig.width, AppConfig.height);
        int n = this.y + this.topOffset;
        // Without alignment flags text starts 5 px from the left screen edge whatever x is; flag
        // 0x4 uses x and overrides the centering of 0x1.
        int n2 = 5;
        if ((this.alignFlags & 0x1) != 0x0) {
            // Centering shifts the block by half the unused width, then each line is centered
            // again within lineMaxWidth.
            n2 = this.x + (this.height - this.lineMaxWidth) / 2;
        }
        if ((this.alignFlags & 0x4) != 0x0) {
            n2 = this.x;
        }
        for (int i = this.firstLine; i < this.firstLine + this.visibleLines && i < this.lineCount; ++i) {
            final String substring = this.text.substring(this.lineBounds[i << 1], this.lineBounds[(i << 1) + 1]);
            final int stringWidth = AppConfig.font.stringWidth(substring);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawString(substring, n2 + (((this.alignFlags & 0x1) != 0x0) ? ((this.lineMaxWidth - stringWidth) / 2) : 0), n, 20);
            n += TextPager.lineHeight + this.lineGap;
        }
        if (this.scrollable) {
            if (this.lineCount > 0) {
                final int x = this.x;
                final int height = this.height;
                final int barWidth = this.barWidth;
                final int n3 = 1;
                // n7 below works out to x + height - 1; because setText narrowed height by
                // barWidth, the bar sits at the right of the width setText was given, in the strip
                // the narrower layout left free.
                final int n4 = x + height + barWidth - 1;
                final int y = this.y;
                final int areaHeight = this.areaHeight;
                // thumb position and size in percent of the track
                final int n5 = this.firstLine * 100 / this.lineCount + n3;
                final int n6 = this.visibleLines * 100 / this.lineCount;
                final int n7 = n4 - this.barWidth;
                this.barHeight = areaHeight;
                graphics.setClip(0, 0, AppConfig.width, AppConfig.height);
                final int color = graphics.getColor();
                graphics.setColor(this.barBackColor);
                graphics.fillRect(n7, y, this.barWidth, areaHeight);
                graphics.setColor(this.barThumbColor);
                SlantDrawer.drawSlantedBars(graphics, n7 + this.barWidth / 2, y + 2, this.thumbWidth, this.thumbHeight, 1);
                SlantDrawer.drawSlantedBars(graphics, n7 + this.barWidth / 2, y + areaHeight - 2, this.thumbWidth, this.thumbHeight, 2);
                final int color2 = graphics.getColor();
                // Worked case: areaHeight 100, padding 7, 20 lines, 5 visible, firstLine 10 gives
                // an 86 px track; position 51% puts the thumb 43 px below the top padding, and 25%
                // makes it 21 px long.
                final int max = Math.max(1, (this.barHeight - (this.barPadding << 1)) * n5 / 100);
                final int barHeight2 = this.barHeight;
                final int n8 = this.barPadding << 1;
                final int n9 = y + this.barPadding + max;
                int n10;
                // A thumb that rounds to 0 px is drawn 2 px long, and one longer than the track is
                // cut to the track.
                if ((n10 = n6 * (barHeight2 - n8) / 100) == 0) {
                    n10 = 2;
                }
                else if (n10 > this.barHeight - (this.barPadding << 1)) {
                    n10 = this.barHeight - (this.barPadding << 1);
                }
                graphics.setColor(0);
                graphics.fillRect(n7 + 1, n9, this.barWidth - 1, n10);
                graphics.setColor(color2);
                graphics.setColor(this.barBackColor);
                graphics.drawRect(n7, y, this.barWidth, areaHeight);
                graphics.setColor(0);
                // Two dark lines, one pixel inside each padded end, mark off the track.
                graphics.drawLine(n7, y + this.barPadding + 1, n7 + this.barWidth, y + this.barPadding + 1);
                graphics.drawLine(n7, y + this.barHeight - this.barPadding - 1, n7 + this.barWidth, y + this.barHeight - this.barPadding - 1);
                // Restores the colour that was set before the bar was drawn.
                graphics.setColor(color);
            }
        }
    }

    /**
     * Arguments are x, y, wrap width, area height and alignment flags; firstLine is 0 after
     * layout, so the check only asks whether all lines fit, and when they do the bar stays off.
     */
    public final void setText(final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        this.scrollable = false;
        this.layout(s, n, n2, n3, n4, n5);
        if (this.firstLine + this.visibleLines >= this.lineCount) {
            return;
        }
        // make room for the scroll bar and wrap again
        this.scrollable = true;
        // The narrower layout can yield more lines; scrollable stays on either way.
        this.layout(s, n, n2, n3 - this.barWidth, n4, n5);
    }

    private void layout(final String text, final int x, final int y, final int height, final int areaHeight, final int alignFlags) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.height = height;
        this.lineMaxWidth = 0;
        this.areaHeight = areaHeight;
        this.alignFlags = alignFlags;
        this.lineCount = 0;
        this.firstLine = 0;
        this.lineGap = 1;
        // Counts whole lines that fit, each taking lineHeight + 1; a 14 px font (lineHeight 15) in
        // areaHeight 100 gives 6.
        this.visibleLines = areaHeight / (TextPager.lineHeight + 1);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        int i = 0;
        int lineWidth = 0;
        int lineStart = 0;
        // Any exception while wrapping ends it silently, keeping the bounds written so far.
        try {
            // each line is written as a start and an end index into the text
            while (i < text.length()) {
                final int charWidth = AppConfig.font.charWidth(text.charAt(i));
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
                    // The end index excludes the break character; a following CR or LF of the
                    // other kind is swallowed too, so "\r\n" makes one break while "\n\n" makes an
                    // empty line, and for a literal backslash-n skip steps past the 'n'.
                    dataOutputStream.writeInt(i);
                    ++i;
                    if (i < text.length()) {
                        final char char2 = text.charAt(i);
                        if (char1 != char2 && (char2 == '\r' || char2 == '\n')) {
                            ++i;
                        }
                    }
                    i += skip;
                }
                else {
                    // On overflow i steps back one, so the line ends before the character
                    // preceding the overflow and that character opens the next line; with a 20 px
                    // width and 6 px characters, "abcdef" splits as "ab", "cd", "ef".
                    lineWidth -= charWidth;
                    --i;
                    dataOutputStream.writeInt(i);
                }
                // Only lines ended by a break or overflow update lineMaxWidth; the final line,
                // written after the loop, never does.
                if (lineWidth > this.lineMaxWidth) {
                    this.lineMaxWidth = lineWidth;
                }
                lineWidth = 0;
                lineStart = i;
            }
            // A trailing line is written only if it has width, so text ending in a newline adds no
            // empty last line and empty text gives no lines.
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
        // Flag 0x2 centers only the lines actually present; the field visibleLines itself is
        // unchanged.
        if ((alignFlags & 0x2) != 0x0 && visibleLines > this.lineCount) {
            visibleLines = this.lineCount;
        }
        // With areaHeight 100 and lineHeight 15, three lines under flag 0x2 give (100 - 48 + 1) /
        // 2 = 26 px, and six lines give 2 px.
        this.topOffset = (areaHeight - visibleLines * (TextPager.lineHeight + 1) + 1) / 2;
        // A width of 0, as when all text fits on one line, falls back to the full wrap width, so
        // such text centers within that width.
        if (this.lineMaxWidth == 0 || this.lineMaxWidth > this.height) {
            this.lineMaxWidth = this.height;
        }
    }
}
