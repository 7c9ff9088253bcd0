package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import Engine.Midlet;

/** Main menu entry 5 opens WAPURL with platformRequest; WAPEXIT is unset, so the game stays. */
@RunWith(GameRunner.class)
public class MoreGamesTest {
    /**
     * The URLs the game hands to the phone from now on. Headless MicroEmulator answers a
     * platformRequest with an info message "... handle the following URL: <url>" on a thread of its
     * own; this listens for those messages.
     */
    static Vector platformRequests() throws Exception {
        final Vector urls = new Vector();
        // The listener interface is loaded through the emulator's class loader. A copy loaded by
        // the test's loader would be a different type, so addListener would not accept the proxy.
        ClassLoader emulator = MIDletBridge.class.getClassLoader();
        Class listener = emulator.loadClass("org.microemu.app.ui.MessageListener");
        Object proxy = Proxy.newProxyInstance(emulator, new Class[] {listener}, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] args) {
                // The text is argument 2 of showMessage. Calls to other methods are ignored.
                String text = m.getName().equals("showMessage") ? (String) args[2] : "";
                if (text.indexOf("following URL: ") >= 0) {
                    // 15 is the length of "following URL: ", so the URL itself is what gets kept.
                    urls.addElement(text.substring(text.indexOf("following URL: ") + 15));
                }
                return null;
            }
        });
        emulator.loadClass("org.microemu.app.ui.Message").getMethod("addListener", new Class[] {listener}).invoke(null, new Object[] {proxy});
        return urls;
    }

    static void waitFor(Vector urls) throws Exception {
        // Requests arrive on the emulator's own thread. This gives up quietly after 100 ticks and
        // leaves the failure to the caller's assertion.
        for (int i = 0; i < 100 && urls.isEmpty(); i++) {
            GameRunner.ticks(1);
        }
    }

    @Test
    public void moreGamesOpensWapUrl() throws Exception {
        MainCanvas game = GameRunner.start(-6);
        Vector urls = platformRequests();
        // Four steps down from entry 1 reach entry 5.
        for (int i = 0; i < 4; i++) {
            GameRunner.press(6);
        }
        GameRunner.press(8);
        waitFor(urls);
        assertEquals("[http://localhost/]", urls.toString());
        assertSame(game, Midlet.currentScreen);
        // The game kept running, so the next key moves the menu on to entry 6.
        GameRunner.press(6);
        assertEquals("the menu still takes keys", 6, MainMenuTest.entry(game));
        assertNull(Midlet.getProperty("WAPEXIT"));
    }

    /** A property file's last line is read whole when no newline follows it. */
    @Test
    public void propertiesReadToTheEnd() throws Exception {
        // The file goes into the test's resources and is read back as "/props". Its last line, "B:
        // xyz", has no newline after it, and the space after the colon is not part of the value.
        FileOutputStream out = new FileOutputStream(new File(GameRunner.resources("props"), "props"));
        out.write("WAPURL: http://localhost/\nB: xyz".getBytes("UTF-8"));
        out.close();
        Hashtable table = Midlet.loadProperties("/props");
        assertEquals("http://localhost/", table.get("WAPURL"));
        assertEquals("xyz", table.get("B"));
    }
}
