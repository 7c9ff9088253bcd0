package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game's text table and the one dialog box all screens share. A box shows one page per text
 * id (or per line given), wrapped by a WrappedTextView inside a border. A locked box is not
 * closed by handleKey, and a large box only scrolls; the caller closes both.
 */
public final class Messages {
    public static String[] texts;
    public static int page;
    public static boolean pageEnd;
    public static boolean dialogOpen;
    private static boolean locked;
    private static boolean largeMode;
    private static boolean large;
    private static boolean closed;
    private static int[] ids;
    private static String[] lines;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static final WrappedTextView view = new WrappedTextView();

    /**
     * Loads /text.txt once: UTF-8, one text per line, the line index is the text id.
     */
    public static void init() {
        if (texts == null) {
            texts = readLines("/text.txt");
        }
    }

    /**
     * The lines of a UTF-8 resource without their line ends, or null if it cannot be read.
     */
    static String[] readLines(final String path) {
        try {
            final InputStream in = Messages.class.getResourceAsStream(path);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[512];
            int n;
            // A read of 0 bytes also ends the loop, just as end of stream (-1) does.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            final String s = new String(out.toByteArray(), "UTF-8");
            final Vector v = new Vector();
            int start = 0;
            for (int i = 0; i <= s.length(); ++i) {
                if (i == s.length() || s.charAt(i) == '\n') {
                    // A CR before each LF is dropped, so CRLF text gives the same lines. A final
                    // newline adds one empty last line.
                    v.addElement(s.substring(start, i > start && s.charAt(i - 1) == '\r' ? i - 1 : i));
                    start = i + 1;
                }
            }
            final String[] result = new String[v.size()];
            v.copyInto(result);
            return result;
        }
        catch (Exception ex) {
            return null;
        }
    }

    public static void update() {
    }

    /**
     * Opens a w x h box centred on (cx, cy). Its pages are texts[ids[k]], or lines when ids is
     * null.
     */
    public static void showDialog(final int[] ids, final int cx, final int cy, final int w, final int h, final String[] lines) {
        Messages.ids = ids;
        Messages.lines = lines;
        boxX = cx - w / 2;
        boxY = cy - h / 2;
        boxWidth = w;
        boxHeight = h;
        // large is taken when the box opens, so setLargeMode changes only boxes opened later.
        large = largeMode;
        page = 0;
        closed = false;
        dialogOpen = true;
        layout();
    }

    private static void layout() {
        pageEnd = false;
        // The text sits 9 in from the sides and 5 from the top and bottom.
        view.setText(currentText(), boxX + 9, boxY + 5, boxWidth - 18, boxHeight - 10, 2, GameScreen.palette[1], 6, large);
    }

    private static int lastPage() {
        // ids takes precedence over lines when both are given.
        return (ids != null ? ids.length : lines.length) - 1;
    }

    /**
     * The text on screen, or null when no box is open.
     */
    public static String currentText() {
        if (!dialogOpen) {
            return null;
        }
        return ids != null ? texts[ids[page]] : lines[page];
    }

    /**
     * This sets only the lock, not dialogOpen. A locked box stays until close is called.
     */
    public static void setOpen(final boolean b) {
        locked = b;
    }

    public static boolean isLocked() {
        return locked;
    }

    /**
     * Makes the boxes shown from now on scrollable.
     */
    public static void setLargeMode(final boolean b) {
        largeMode = b;
    }

    /**
     * Any key turns the page; on the last page it closes the box unless it is locked. A large
     * box only scrolls with up and down.
     */
    public static void handleKey(final int action) {
        if (!dialogOpen) {
            return;
        }
        // A large box never turns pages or closes here, so its caller must close it.
        if (large) {
            view.onKey(action);
        } else if (page < lastPage()) {
            ++page;
            layout();
        } else if (!locked) {
            close();
        }
    }

    public static void scroll(final int action) {
        view.onKey(action);
    }

    /**
     * Removes the box. It does not unlock.
     */
    public static void close() {
        // closed is set only when a box was really up, so isClosed reports nothing for a close
        // with no box.
        if (dialogOpen) {
            closed = true;
        }
        dialogOpen = false;
        pageEnd = false;
    }

    /**
     * True when no box is on screen.
     */
    public static boolean isOpen() {
        return !dialogOpen;
    }

    /**
     * Screens check this before their own key handling and send keys to handleKey while it is
     * true.
     */
    public static boolean isBlocking() {
        return dialogOpen;
    }

    /**
     * True once after a box closes.
     */
    public static boolean isClosed() {
        final boolean b = closed;
        closed = false;
        return b;
    }

    /**
     * True once the last page has been shown.
     */
    public static boolean isComplete() {
        return pageEnd;
    }

    public static void paint(final Graphics g, final GameScreen board) {
        if (!dialogOpen) {
            return;
        }
        // The clip is reset to the full 240 x 320 screen, so a clip the screen left behind cannot
        // cut the box.
        g.setClip(0, 0, 240, 320);
        GameScreen.drawBorder(g, boxX, boxY, boxWidth, boxHeight, GameScreen.frameColors);
        view.paint(g);
        // pageEnd is set only by painting and is cleared by every layout, so isComplete turns true
        // once the last page has actually been drawn.
        pageEnd = page >= lastPage();
    }

    public static void paintInfo(final Graphics g, final GameScreen board) {
        paint(g, board);
    }

    /**
     * While a locked box is up, draws soft-key label frames left and right on the bottom bar.
     */
    public static void paintFrame(final Graphics g, final SpriteSheet sheet, final byte left, final byte right) {
        if (!dialogOpen || !locked) {
            return;
        }
        GameScreen.drawBorder(g, 0, 320 - (sheet.getFrameHeight(0) + 4), 240, sheet.getFrameHeight(0) + 8, GameScreen.frameColors);
        sheet.drawFrame(g, left, 4, 320 - sheet.getFrameHeight(0));
        sheet.drawFrame(g, right, 240 - sheet.getFrameWidth(0) - 4, 320 - sheet.getFrameHeight(0));
    }
}
