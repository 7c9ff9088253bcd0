package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Shared state of the SMS purchase screen, and its access to resources and the SMS network.
 */
final class AppConfig {
    /**
     * Comment for class AppConfig: It is shared by every screen, so width, height and font must be
     * set before any screen reads them.
     */
    static Font font;
    static int width;
    static int height;
    static MIDlet midlet;
    static String leftLabel;
    static String rightLabel;
    static byte[] buffer;
    private static boolean done;

    static void markDone(boolean finished) {
        done = finished;
    }

    /**
     * Rows of the table resource "/" + name (UTF-8, a row per line, fields split on ','), each
     * row a String[]; null when the resource is missing.
     */
    static Object lookup(String name) {
        try {
            // A missing resource makes getResourceAsStream return null, and the read then throws;
            // the catch turns that into a null result.
            InputStream in = midlet.getClass().getResourceAsStream("/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read;
            while ((read = in.read()) != -1) {
                // Carriage returns (13) are dropped so that CRLF and LF files give the same rows.
                if (read != 13) {
                    out.write(read);
                }
            }
            in.close();
            String[] lines = split(new String(out.toByteArray(), "UTF-8"), '\n');
            Vector rows = new Vector();
            for (int i = 0; i < lines.length; ++i) {
                // Blank lines, including the one after a final newline, produce no row.
                if (lines[i].length() > 0) {
                    rows.addElement(split(lines[i], ','));
                }
            }
            Object[] table = new Object[rows.size()];
            rows.copyInto(table);
            return table;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empty fields are kept: "a,,b" gives three parts, "a," gives "a" and "", and "" gives one
     * empty part.
     */
    private static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) != -1) {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Sends one text message through the phone's SMS network (JSR-120); false when the send
     * fails.
     */
    static boolean sendSms(String text, String number) {
        try {
            // The connection is addressed by number alone, so the message goes to that number's
            // default SMS port.
            MessageConnection c = (MessageConnection) Connector.open("sms://" + number);
            TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
            m.setPayloadText(text);
            c.send(m);
            c.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
