/*
 * Every test goes through these static helpers. start() boots or finds the MIDlet, and the key
 * helpers feed the emulator's display with fixed sleeps so the game loop sees each press and
 * release. run() and the boolean queries let the test thread poll the game's state, with await()
 * giving up after a timeout. The two static fields, midlet and unlocked, matter only in the MIDlet
 * loader's copy of this class, where run() and unlocked(int) set them by reflection before calling
 * into it.
 */
package dordarix;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs the game in MicroEmulator's headless device, as the program joins it, and reaches into it.
 * <p>
 * {@link #start()} starts {@code dordarix.DordaRix} once per JVM through the emulator's MIDlet
 * class loader (the only loader under which the game finds its resources on Java 17). Code that
 * touches the game's classes runs in that loader through {@link #run(Class, String)}: the named
 * static method of a test class is invoked on the copy of that class which the MIDlet loader
 * loads, so it uses the running game's classes directly. Keys go in through the emulator's
 * display, as a phone delivers them: -5 FIRE, -1 up, -2 down, -3 left, -4 right, -6 and -7 the
 * soft keys, 42 '*'. Keys are sent from the test's side only: the MIDlet loader has its own copy
 * of the emulator's bridge.
 */
public final class Host {

    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

    /** In the MIDlet loader's copy of this class: the running MIDlet, set by run. */
    private static Object midlet;

    private Host() {
    }

    /** Starts the MIDlet if this JVM has none, and waits for its first screen. */
    public static synchronized void start() throws Exception {
        // Only the first call boots the emulator; later calls reuse the running MIDlet and only
        // wait for it to be ready.
        if (MIDletBridge.getMIDletAccess() == null) {
            // The property is set before the emulator starts, so AWT runs without a window.
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] { "--rms", "memory",
                    "--resizableDevice", "240", "320", "dordarix.DordaRix" });
        }
        // Polls up to 200 times, 50 ms apart, about 10 s in all. It stops once a MIDlet runs, it
        // is dordarix.DordaRix and its menus exist. The class-name check makes a restart wait
        // until the new game has replaced whatever ran before.
        for (int i = 0; i < 200; i++) {
            if (MIDletBridge.getMIDletAccess() != null
                    && midlet().getClass().getName().equals("dordarix.DordaRix")
                    && isTrue(Host.class, "initialized")) {
                return;
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("the game did not start");
    }

    /** Starts the MIDlet anew, in a new MIDlet class loader, as a second start (after ESCI). */
    public static void restart() throws Exception {
        // Common's instance is reached by reflection with access checks turned off.
        // initMIDlet(true) then loads the MIDlet anew, and start() waits for its menus.
        final Method common = org.microemu.app.Common.class.getDeclaredMethod("getInstance");
        common.setAccessible(true);
        ((org.microemu.app.Common) common.invoke(null)).initMIDlet(true);
        start();
    }

    /** Starts the game with the record of a player who has cleared that many chapters. */
    public static void startWithChapters(int unlocked) throws Exception {
        // start() comes first so that a MIDlet loader exists to write the record from. The restart
        // then makes a fresh MIDlet that reads the record, as SettingsTest checks.
        start();
        unlocked(unlocked);
        run(Host.class, "saveChapters");
        restart();
    }

    /** In the MIDlet loader's copy: the chapters saveChapters writes. */
    private static int unlocked;

    /**
     * The value goes into the loader's copy of Host, because saveChapters runs there and reads
     * that copy's static field, not the test's.
     */
    private static void unlocked(int n) throws Exception {
        final Field f = midlet().getClass().getClassLoader().loadClass(Host.class.getName())
                .getDeclaredField("unlocked");
        f.setAccessible(true);
        f.setInt(null, n);
    }

    /** In the MIDlet loader: saves the record of unlocked chapters, music on. */
    public static void saveChapters() {
        // Byte 1 is the music setting. SettingsTest reads 1 for music off and 0 for on.
        zensatec.util.RecordStoreUtil.writeBytes(new byte[] { (byte) unlocked, 0 }, "dordarix");
    }

    /** From the start: skips the logos, then FIRE on the cover opens the main menu. */
    public static void toMainMenu() throws Exception {
        // Up to 20 FIRE presses, each 600 ms plus the 200 ms that key() takes, get past the logo
        // screens until the cover shows.
        for (int i = 0; i < 20 && !isTrue(Host.class, "onCover"); i++) {
            Thread.sleep(600);
            key(FIRE);
        }
        // The loop can end without the cover, so there is one more wait of up to 3 s before giving
        // up.
        if (!await(Host.class, "onCover", 3000)) {
            throw new IllegalStateException("no cover");
        }
        // the cover ignores keys for 600 ms, set just after it shows
        Thread.sleep(700);
        key(FIRE);
        if (!await(Host.class, "onMainMenu", 2000)) {
            throw new IllegalStateException("no main menu");
        }
    }

    /** From the main menu: GIOCA, then the chapter, and waits until the level has loaded. */
    public static void playChapter(int chapter) throws Exception {
        // FIRE picks GIOCA, the first item of the main menu. Then chapter - 1 DOWN presses reach
        // the chapter, for example 2 presses for chapter 3, counting from the first entry of the
        // chapter list.
        key(FIRE);
        for (int i = 1; i < chapter; i++) {
            key(DOWN);
        }
        key(FIRE);
        // Level loading is polled for up to 10 s.
        if (!await(Host.class, "inLevel", 10000)) {
            throw new IllegalStateException("level " + chapter + " did not load");
        }
    }

    /** In the MIDlet loader: a level screen runs, its loading done. */
    public static boolean inLevel() throws Exception {
        // Loading is over once GameManager holds no loadingScreen and the right soft key reads
        // MENU. The pause menu shows OK there instead.
        final zensatec.framework.GameManager m = zensatec.framework.GameManager.getInstance();
        return field(m, "loadingScreen") == null && "MENU".equals(m.getSoftKeyLabel(
                zensatec.framework.GameManager.RIGHT));
    }

    /** In the MIDlet loader: the cover shows and takes keys. */
    public static boolean onCover() throws Exception {
        final zensatec.framework.GameManager m = zensatec.framework.GameManager.getInstance();
        // The cover counts only while no dialog is open, because the main menu opens as a dialog
        // over the same CreditsScreen.
        return m.getScreen() instanceof CreditsScreen && m.getDialog() == null;
    }

    /** In the MIDlet loader: the main menu is the open dialog. */
    public static boolean onMainMenu() throws Exception {
        // This is an identity check against menus[0]. The other tests read menus[1] as the pause
        // menu and menus[2] as the chapter list.
        return zensatec.framework.GameManager.getInstance().getDialog()
                == ((Object[]) field(midlet(), "menus"))[0];
    }

    /** In the MIDlet loader: the game has built its menus. */
    public static boolean initialized() throws Exception {
        // menus is non-null once the game has built its menus, which GameMidlet leaves to
        // initialize().
        return field(midlet(), "menus") != null;
    }

    /** The running MIDlet, an object of the MIDlet class loader. */
    public static Object midlet() {
        // In the test's copy the field stays null, so the bridge's current MIDlet is used. In the
        // loader's copy run() has set it before each call.
        return midlet != null ? midlet : MIDletBridge.getMIDletAccess().midlet;
    }

    /** Runs the static method of the MIDlet loader's copy of the class, and returns its result. */
    public static Object run(Class c, String method) throws Exception {
        final ClassLoader loader = midlet().getClass().getClassLoader();
        final Field running = loader.loadClass(Host.class.getName()).getDeclaredField("midlet");
        running.setAccessible(true);
        // The loader's copy of Host gets the current MIDlet before each call, so code running
        // there can use Host.midlet() and Host.field on the same game.
        running.set(null, midlet());
        // Loading c again by name through the MIDlet loader gives a class distinct from c, with
        // its own static state and the game's classes.
        final Class inHost = loader.loadClass(c.getName());
        try {
            // Only public static methods without parameters are found, which is why the tests'
            // helpers are public.
            return inHost.getMethod(method, new Class[0]).invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
            // The reflective wrapper is dropped, so a failed assertion in the loader fails the
            // test with its own message, since AssertionError goes out through the Error cast.
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw (Error) cause;
        }
    }

    public static boolean isTrue(Class c, String method) throws Exception {
        // Anything but Boolean.TRUE counts as false, including null from a void method.
        return Boolean.TRUE.equals(run(c, method));
    }

    /** Waits up to ms for the static boolean method to answer true; returns its last answer. */
    public static boolean await(Class c, String method, long ms) throws Exception {
        // Checks before sleeping, so a condition that is already true returns at once. False comes
        // only from a failed check made after the deadline.
        final long end = System.currentTimeMillis() + ms;
        while (!isTrue(c, method)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    public static void press(int code) {
        display().keyPressed(code);
    }

    public static void release(int code) {
        display().keyReleased(code);
    }

    /** A press and a release, each followed by two game ticks. */
    public static void key(int code) throws InterruptedException {
        press(code);
        Thread.sleep(100);
        release(code);
        Thread.sleep(100);
    }

    /** Holds the key for ms. */
    public static void hold(int code, long ms) throws InterruptedException {
        // The key stays down for ms, so a game that polls held keys moves on every tick in
        // between, which MenuTest's scrolling relies on.
        press(code);
        Thread.sleep(ms);
        release(code);
        Thread.sleep(100);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Reads a field, private or not, of the object or of one of its superclasses. */
    public static Object field(Object o, String name) throws Exception {
        // Walks up from the runtime class, so when a subclass hides a superclass field of the same
        // name, the subclass's field is read.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                final Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // looks in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
