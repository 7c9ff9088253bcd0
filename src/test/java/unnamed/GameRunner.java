package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

import Engine.Midlet;

/**
 * Runs a test class against Engine.Midlet started in MicroEmulator without a window: a 240x320
 * device, record stores in memory. The test class is loaded by the emulator's MIDlet class loader,
 * so it sees the game's classes and state as the emulator runs them. One game per test class; the
 * build gives each test class its own JVM.
 */
public final class GameRunner extends BlockJUnit4ClassRunner {
    /** The canvas's timer period in ms: one game tick. */
    static final int TICK = 33;

    public GameRunner(Class test) throws Exception {
        super(load(test));
    }

    private static Class load(Class test) throws Exception {
        // Starts the emulator in this JVM before the test class exists, so the class can be loaded
        // by the running MIDlet's loader.
        Headless.main(new String[] {"--quiet", "--resizableDevice", "240", "320", "Engine.Midlet"});
        MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // What the test uses from outside the game must be the same classes the runner and emulator use.
        Class[] shared = {Test.class, MIDletBridge.class, MIDletAccess.class, DisplayAccess.class,
            ImplFactory.class, ConnectorDelegate.class, ConnectorAdapter.class};
        for (int i = 0; i < shared.length; i++) {
            loader.disableClassPreporcessing(shared[i]);
        }
        return loader.loadClass(test.getName());
    }

    /** Runs the tests, then ends the game as the phone would (destroyApp). */
    public void run(RunNotifier notifier) {
        super.run(notifier);
        try {
            // A failure while ending the game is ignored, so it does not fail tests that have
            // already run.
            MIDletBridge.getMIDletAccess().destroyApp(true);
        } catch (Exception e) {
        }
    }

    /** The game's canvas, once its scenes are built. */
    static MainCanvas game() throws Exception {
        // After 300 ticks (about 10 s) it returns whatever is there, which may be null.
        for (int i = 0; i < 300 && (Midlet.currentScreen == null || MainCanvas.getCurrentScene(Midlet.currentScreen) == null); i++) {
            ticks(1);
        }
        return Midlet.currentScreen;
    }

    /** A key skips the logos, a soft key answers the sound prompt (-6 on, -7 off): the main menu. */
    static MainCanvas start(int sound) throws Exception {
        MainCanvas game = game();
        waitFor(game.engine);
        press(8);
        press(sound);
        waitFor(game.dataStore);
        return game;
    }

    /** Waits (10 s at most) until the scene is current, loaded and taking keys. */
    static void waitFor(Widget scene) throws Exception {
        MainCanvas c = game();
        for (int i = 0; i < 300; i++) {
            if (MainCanvas.getCurrentScene(c) == scene && !MainCanvas.isSwitching(c) && ((Integer) get(c, "idleTicks")).intValue() == 20) {
                return;
            }
            ticks(1);
        }
        throw new AssertionError("not shown: " + scene + ", current: " + MainCanvas.getCurrentScene(c));
    }

    /**
     * Presses and releases the phone's key for a game action (1, 2, 5, 6, 8) or soft key (-6, -7),
     * and returns once the canvas has handled both.
     */
    static void press(int action) throws Exception {
        // Soft keys are passed through as raw codes. Game actions are mapped to the device's key
        // code.
        int code = action < 0 ? action : ((Canvas) game()).getKeyCode(action);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        final boolean[] done = {false};
        // The runnable is queued on the event thread behind both key events, so once it has run
        // both have been handled.
        Display.getDisplay(Midlet.instance).callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        // This loop has no limit: if the event thread stalls, the test waits here.
        while (!done[0]) {
            ticks(1);
        }
    }

    /** The texts sent by SMS while this test's own network delivers them. */
    static final java.util.Vector sent = new java.util.Vector();

    /** The test's own SMS network: from now on every "sms://" send is delivered (and recorded). */
    static void deliverSms() {
        // Registered for the "sms" scheme. Each payload is recorded together with the address it
        // was opened on.
        ImplFactory.registerGCF("sms", new ConnectorAdapter() {
            public Connection open(final String name, int mode, boolean timeouts) {
                return new MessageConnection() {
                    public Message newMessage(String type) {
                        return new TextMessage() {
                            public void setPayloadText(String text) {
                                sent.addElement(name + " " + text);
                            }
                        };
                    }

                    // Sending does nothing, because the text was already recorded when it was set.
                    public void send(Message m) {
                    }

                    public void close() {
                    }
                };
            }
        });
    }

    /**
     * From the start to the town map with the game activated, as a player does it: sound off,
     * Continue, the tutorial's talk, out of the tutorial match by the in-game menu's quit, Continue
     * again, and purchase 0 sent over the test's own SMS network.
     */
    static MainCanvas activate() throws Exception {
        MainCanvas game = start(-7);
        press(8);
        waitFor(game.mainMenuScreen);
        // Fire dismisses each message the tutorial shows until the match screen is current, for
        // 300 ticks at most.
        for (int i = 0; i < 300 && MainCanvas.getCurrentScene(game) != game.matchSetupScreen; i++) {
            if (Messages.isBlocking()) {
                press(8);
            }
            ticks(1);
        }
        waitFor(game.matchSetupScreen);
        while (Messages.isBlocking()) {
            press(8);
        }
        quit(game);
        // Registered before paying, so the purchase's SMS goes through the recording network.
        deliverSms();
        press(8);
        waitFor(game.mainMenuScreen);
        pay(game);
        return game;
    }

    /** To the main menu by the in-game menu's last entry, quit. */
    static void quit(MainCanvas game) throws Exception {
        press(-6);
        press(2);
        press(8);
        waitFor(game.dataStore);
    }

    /**
     * Sends the purchase on screen with the left soft key whenever it waits for one, until it has
     * ended and the scene has taken its result.
     */
    static void pay(MainCanvas game) throws Exception {
        Object screen = get(game.gameBoard, "m_DrawFunction");
        // Presses only while the tip panel is up and no send is pending, so the purchase is not
        // sent twice.
        for (int i = 0; i < 300 && ((Boolean) get(game.gameBoard, "sky")).booleanValue(); i++) {
            if (get(screen, "tipPanel") != null && !((Boolean) get(screen, "sendPending")).booleanValue()) {
                press(-6);
            }
            ticks(2);
        }
        // Then waits up to 30 ticks for billingResult to return to -1.
        for (int i = 0; i < 30 && game.gameBoard.billingResult != -1; i++) {
            ticks(1);
        }
    }

    /** A folder target/name whose files the game finds as its own resources, as if its jar held them. */
    static File resources(String name) throws Exception {
        File dir = new File("target", name);
        dir.mkdirs();
        ClassLoader loader = GameRunner.class.getClassLoader();
        // Called by reflection, since addURL is not on ClassLoader. getMethod finds it only if the
        // loader's class makes it public.
        loader.getClass().getMethod("addURL", URL.class).invoke(loader, dir.toURI().toURL());
        return dir;
    }

    static void ticks(int n) throws InterruptedException {
        // Sleeps in real time. The canvas runs on its own timer, so n ticks are about n * 33 ms
        // and not a count of frames.
        Thread.sleep(n * TICK);
    }

    /** Reads a field of the object's class, private ones too. */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
