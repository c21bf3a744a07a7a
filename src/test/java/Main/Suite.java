package Main;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts Main.syMid the way its host does: MicroEmulator in this JVM, headless, loading the suite
 * from target/classes through its own MIDlet class loader, with a file record store under a fresh
 * home folder. The suite's classes live in that loader, so the game's state is read by name.
 * Keys go in through the display, as the emulator's keyboard sends them.
 */
public final class Suite {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static File home;
    private final ClassLoader loader;

    private Suite(ClassLoader loader) {
        this.loader = loader;
    }

    /** Starts the suite on a phone of w x h with an empty record store. */
    public static Suite start(int w, int h) throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("symid-home").toFile();
            System.setProperty("user.home", home.getPath());
        }
        delete(new File(home, ".microemulator"));
        return restart(w, h);
    }

    /**
     * Closes the running suite, as the phone ends it, and starts it again on the same record
     * store. The game loop never ends by itself, so the closed suite's thread is stopped.
     */
    @SuppressWarnings("deprecation")
    public static Suite restart(int w, int h) throws Exception {
        if (MIDletBridge.getCurrentMIDlet() != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
            MIDletBridge.notifyDestroyed();
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("MIDletThread-")) {
                t.stop();
                t.join(2000);
            }
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        Common common = new Common(context);
        List<String> args = new ArrayList<>();
        for (String a : new String[]{"--quiet", "--rms", "file", "--resizableDevice", "" + w, "" + h,
                "--appclasspath", new File("target/classes").getAbsolutePath(), "Main.syMid"}) {
            args.add(a);
        }
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
        Suite suite = new Suite(MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        suite.await("the game screen", () -> suite.game() != null);
        return suite;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    // ------------------------------------------------------------------ the game's state

    public Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name.contains(".") ? name : "Main." + name, true, loader);
    }

    /** A static field, by class and name: get("GameUtil", "state"). */
    public Object get(String cls, String name) throws Exception {
        return field(type(cls), name).get(null);
    }

    public int num(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    public void set(String cls, String name, Object value) throws Exception {
        field(type(cls), name).set(null, value);
    }

    /** A field of an object. */
    public Object of(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    public int numOf(Object o, String name) throws Exception {
        return ((Number) of(o, name)).intValue();
    }

    public void setOf(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    public Object call(Object o, String name, Object... args) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object game() {
        try {
            return get("syMid", "game");
        } catch (Exception e) {
            return null;
        }
    }

    /** A copy of the actors in play (GameUtil.objects), taken while the game may change them. */
    public List<Object> objects() throws Exception {
        return new ArrayList<Object>((Vector<?>) get("GameUtil", "objects"));
    }

    public Object menu() throws Exception {
        return of(game(), "scene");
    }

    /** GameUtil.state: below 0 the menus draw. */
    public int state() throws Exception {
        return num("GameUtil", "state");
    }

    /** MenuScreen.screenState. */
    public int screen() throws Exception {
        return num("MenuScreen", "screenState");
    }

    public Object current() {
        return display().getCurrent();
    }

    // ------------------------------------------------------------------ input

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public void press(int key) {
        display().keyPressed(key);
    }

    /** A release after the key ended the MIDlet goes nowhere. */
    public void release(int key) {
        if (MIDletBridge.getMIDletAccess() != null && display() != null) {
            display().keyReleased(key);
        }
    }

    /** Presses and releases a key, then lets a few frames pass. */
    public void key(int key) throws InterruptedException {
        press(key);
        release(key);
        frames(3);
    }

    /** Chooses a command of the screen shown by its label, as a soft key under it does. */
    public void command(String label) throws Exception {
        Displayable shown = display().getCurrent();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(shown)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, shown);
                frames(3);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Puts a finger down; it stays until lift. */
    public void touch(int x, int y) {
        display().pointerPressed(x, y);
    }

    /** Lifts the finger and lets a frame pass. */
    public void lift(int x, int y) throws InterruptedException {
        display().pointerReleased(x, y);
        frames(1);
    }

    public void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        frames(3);
    }

    /** The game draws a frame about every 80 ms. */
    public static void frames(int n) throws InterruptedException {
        Thread.sleep(80L * n);
    }

    public void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the main menu with its rows on screen. */
    public void awaitMainMenu() throws Exception {
        await("the main menu", () -> state() < 0 && screen() == -4);
        frames(2);
    }
}
