package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Help text panel. Both texts are loaded from {@code help.bin}; one of them
 * is laid out through {@link WrappedTextView}.
 */
public final class HelpPanel {
    Image helpIcon;
    /** When true, the title text is rendered; otherwise the body is rendered. */
    private boolean primary;
    public boolean closed;
    WrappedTextView textRenderer;
    int iconHeight;
    int iconWidth;
    private String helpTitle;
    private String helpBody;

    public HelpPanel(MainCanvas canvas, boolean keepIcon) {
        this.primary = keepIcon;
        this.closed = false;

        try {
            this.textRenderer = new WrappedTextView();
            this.helpIcon = MainCanvas.loadImage("/c.png");
            this.iconHeight = this.helpIcon.getHeight();
            this.iconWidth = this.helpIcon.getWidth();
        } catch (Exception e) {
            // If the icon fails to load, these sizes still let the text area be laid out below.
            this.iconHeight = 20;
            this.iconWidth = 40;
        }

        // A missing or short help.bin leaves the title or body null, and that null is passed to
        // setText.
        try {
            InputStream stream = getClass().getResourceAsStream("/help.bin");
            DataInputStream in = new DataInputStream(stream);
            this.helpTitle = in.readUTF();
            this.helpBody = in.readUTF();
            in.close();
        } catch (Exception e) {
        }

        // The text sits below the icon area: the height is 316 minus the icon height, e.g. 296 px
        // with the 20 px fallback.
        if (this.primary) {
            this.textRenderer.setText(this.helpTitle, 2, 2, 238, 316 - this.iconHeight, 1, 16777215, 6, true);
        } else {
            this.textRenderer.setText(this.helpBody, 2, 2, 238, 316 - this.iconHeight, 1, 16777215, 6, true);
        }
    }
}
