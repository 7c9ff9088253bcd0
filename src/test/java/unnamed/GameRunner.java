package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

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
        Headless.main(new String[] {"--quiet", "--resizableDevice", "240", "320", "Engine.Midlet"});
        MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // What the test uses from outside the game must be the same classes the runner and emulator use.
        Class[] shared = {Test.class, MIDletBridge.class, MIDletAccess.class, DisplayAccess.class};
        for (int i = 0; i < shared.length; i++) {
            loader.disableClassPreporcessing(shared[i]);
        }
        return loader.loadClass(test.getName());
    }

    /** Runs the tests, then ends the game as the phone would (destroyApp). */
    public void run(RunNotifier notifier) {
        super.run(notifier);
        try {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        } catch (Exception e) {
        }
    }

    /** The game's canvas, once its scenes are built. */
    static MainCanvas2 game() throws Exception {
        for (int i = 0; i < 300 && (Midlet.currentScreen == null || MainCanvas.getCurrentScene(Midlet.currentScreen) == null); i++) {
            ticks(1);
        }
        return Midlet.currentScreen;
    }

    /** Waits (10 s at most) until the scene is current, loaded and taking keys. */
    static void waitFor(Widget scene) throws Exception {
        MainCanvas c = (MainCanvas) game();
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
        int code = action < 0 ? action : ((Canvas) game()).getKeyCode(action);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        final boolean[] done = {false};
        Display.getDisplay(Midlet.instance).callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        while (!done[0]) {
            ticks(1);
        }
    }

    static void ticks(int n) throws InterruptedException {
        Thread.sleep(n * TICK);
    }

    /** Reads a field of the object's class, private ones too. */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
