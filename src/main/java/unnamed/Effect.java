package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An animation read from a text resource: line 1 is "imagePath,cols,rows" (the frames of a
 * SpriteSheet), every further non-empty line is one sequence of frame indexes separated by commas.
 * A missing or malformed resource leaves the effect inactive with no sequences.
 */
public final class Effect {
    public SpriteSheet frames;
    public int action;
    public int actionCount;
    public boolean active;
    private int[][] sequences;
    private int frame;
    private int next;
    private int repeat = 1;

    /**
     * The second argument is unused.
     */
    public final void load(final String path, final boolean unused) {
        try {
            final String[] lines = Messages.readLines(path);
            // The first comma splits the header. "fx.png,4,2" loads a 4 x 2 sheet from "fx.png". A
            // header with no comma throws, and the effect stays inactive.
            final int comma = lines[0].indexOf(',');
            final int[] size = parse(lines[0].substring(comma + 1));
            final SpriteSheet sheet = new SpriteSheet();
            sheet.load(lines[0].substring(0, comma).trim(), size[0], size[1], 0);
            final Vector seqs = new Vector();
            for (int i = 1; i < lines.length; ++i) {
                if (lines[i].trim().length() > 0) {
                    seqs.addElement(parse(lines[i]));
                }
            }
            // The fields are set only after every line has parsed, so a bad resource leaves the
            // previous state untouched.
            this.sequences = new int[seqs.size()][];
            seqs.copyInto(this.sequences);
            this.frames = sheet;
            this.actionCount = this.sequences.length;
            this.active = true;
        }
        catch (Exception ex) {}
    }

    /**
     * The array is sized by counting commas, so " 3, 4,5" gives {3, 4, 5}. An empty field such as
     * "3,,5" throws NumberFormatException.
     */
    private static int[] parse(final String s) {
        int n = 1;
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == ',') {
                ++n;
            }
        }
        final int[] values = new int[n];
        int start = 0;
        n = 0;
        for (int i = 0; i <= s.length(); ++i) {
            if (i == s.length() || s.charAt(i) == ',') {
                values[n++] = Integer.parseInt(s.substring(start, i).trim());
                start = i + 1;
            }
        }
        return values;
    }

    /**
     * Starts sequence n from its first frame.
     */
    public final void setSequence(final int n) {
        this.action = n;
        this.frame = 0;
        this.next = 0;
    }

    /**
     * -1 loops forever; n plays the sequence n times, then holds its last frame.
     */
    public final void setRepeat(final int n) {
        this.repeat = n;
    }

    /**
     * Draws the current frame centred on (x, y), then steps to the next one.
     */
    public final void draw(final Graphics g, final int x, final int y) {
        // A sequence number at or past actionCount draws nothing.
        if (!this.active || this.action >= this.actionCount) {
            return;
        }
        final int[] seq = this.sequences[this.action];
        // frame is the index drawn by this call, and next is the index the following call will
        // draw.
        this.frame = this.next;
        // Every frame is centred by the size of frame 0, so the sheet's frames are assumed to
        // share one size.
        this.frames.drawFrame(g, seq[this.frame], x - this.frames.getFrameWidth(0) / 2, y - this.frames.getFrameHeight(0) / 2);
        if (this.next < seq.length - 1) {
            ++this.next;
        } else if (this.repeat != 1) {
            if (this.repeat > 1) {
                --this.repeat;
            }
            this.next = 0;
        }
    }

    /**
     * The index, within the current sequence, of the frame drawn last.
     */
    public final int getFrame() {
        return this.frame;
    }

    public final int getFrameCount(final int n) {
        // An out-of-range sequence gives 0 and does not throw.
        return n >= 0 && n < this.actionCount ? this.sequences[n].length : 0;
    }
}
