/*
 * Walks from the main menu to the news page, finds which item of the /news resource it shows, and
 * checks that the left soft key hands that item's link to the phone and then ends the game. The
 * URL listener from MoreGamesTest is registered before any key is pressed, so a request made
 * during the walk is also caught.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import Engine.Midlet;

/** Main menu entry 8 shows a news item of /news; its download key opens the link and exits. */
@RunWith(GameRunner.class)
public class NewsTest {
    @Test
    public void newsItemDownloadsAndExits() throws Exception {
        MainCanvas game = GameRunner.start(-6);
        Vector urls = MoreGamesTest.platformRequests();
        GameRunner.press(1);
        GameRunner.press(1);
        GameRunner.press(8);
        // Polls for at most 100 ticks until the menu entry reads 11, the news page.
        for (int i = 0; i < 100 && MainMenuTest.entry(game) != 11; i++) {
            GameRunner.ticks(1);
        }
        assertEquals("the news page shows", 11, MainMenuTest.entry(game));
        String text = (String) GameRunner.get(GameRunner.get(game.dataStore, "newsPanel"), "text");
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/news"));
        String url = null;
        // /news begins with a count byte, then holds three UTF strings per item (text, link, image
        // name), and the shown item is found by its text.
        for (int n = in.readByte(); n > 0; n--) {
            String t = in.readUTF(), u = in.readUTF(), image = in.readUTF();
            if (t.equals(text)) {
                url = u;
                // An empty image name means no picture should be loaded; any other name means one
                // should.
                assertEquals("the item's picture", image.length() > 0, GameRunner.get(game.dataStore, "newsImage") != null);
            }
        }
        assertNotNull("the text of a /news item: " + text, url);
        assertEquals("下载", GameRunner.get(game.dataStore, "downloadLabel"));

        // The left soft key asks the phone to open the link, then the game exits.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-6);
        MoreGamesTest.waitFor(urls);
        // The exit shows as Midlet.instance turning null, polled for at most 100 ticks.
        for (int i = 0; i < 100 && Midlet.instance != null; i++) {
            GameRunner.ticks(1);
        }
        assertEquals("[" + url + "]", urls.toString());
        assertNull("the game exited", Midlet.instance);
    }
}
