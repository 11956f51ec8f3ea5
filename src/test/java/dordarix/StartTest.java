/*
 * Boots the game once and walks its opening through Host: the splash screen's logos, where FIRE
 * only skips a logo once the screen's ready flag is set, then the cover, a CreditsScreen in state
 * 0 with its animation loaded, its music playing and no left soft key, then FIRE to the main menu
 * dialog with the soft keys shown. The test method only sends keys and waits, while the public
 * static methods, called by name through Host.run, Host.isTrue and Host.await, read the screen,
 * manager, midlet and sound fields.
 */
package dordarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import zensatec.framework.GameManager;
import zensatec.sound.SoundManager;

/** The logos in turn, the cover with its music, FIRE to the main menu. */
public class StartTest {

    /**
     * Runs once before the test, which relies on the host having just started so the first screen
     * is still the splash.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Host.start();
    }

    @Test
    public void logosThenCoverWithMusicThenMainMenu() throws Exception {
        assertTrue(Host.isTrue(StartTest.class, "onSplash"));
        // logoIndex counts from 0, the first logo.
        assertEquals(new Integer(0), Host.run(StartTest.class, "logo"));
        // a key before a quarter of the logo's time does not skip it
        Host.key(Host.FIRE);
        // Read right after the early key, an unchanged index shows that FIRE was ignored.
        assertEquals(new Integer(0), Host.run(StartTest.class, "logo"));
        // a quarter of the logo's game time, however slowly the loop starts
        assertTrue(Host.await(StartTest.class, "ready", 3000));
        // Once ready is true the same key moves on to logo 1.
        Host.key(Host.FIRE);
        assertEquals(new Integer(1), Host.run(StartTest.class, "logo"));
        // the last logo runs out by itself and the cover follows
        assertTrue(Host.await(StartTest.class, "onCover", 5000));
        Host.run(StartTest.class, "checkCover");
        // The pause lets the cover's key delay, which onCover saw begin, run before FIRE is sent.
        Thread.sleep(700);
        Host.key(Host.FIRE);
        Host.run(StartTest.class, "checkMainMenu");
    }

    public static boolean onSplash() {
        return GameManager.getInstance().getScreen() instanceof SplashScreen;
    }

    public static boolean ready() throws Exception {
        return ((Boolean) Host.field(GameManager.getInstance().getScreen(), "ready")).booleanValue();
    }

    public static Integer logo() throws Exception {
        return (Integer) Host.field(GameManager.getInstance().getScreen(), "logoIndex");
    }

    /** The cover shows, and its key delay, set last, has begun. */
    public static boolean onCover() throws Exception {
        // Testing the delay as well as the screen class keeps the wait going until the cover's
        // setup has finished, so checkCover sees it whole.
        return GameManager.getInstance().getScreen() instanceof CreditsScreen
                && ((Integer) Host.field(GameManager.getInstance(), "delay")).intValue() > 0;
    }

    public static void checkCover() throws Exception {
        final Object screen = GameManager.getInstance().getScreen();
        // State 0 is the cover, while the end credits in ShooterTest expect state 3 on the same
        // screen class.
        assertEquals(new Integer(0), Host.field(screen, "state"));
        // A loaded animation reports a positive width, and a disposed one reports 0, as
        // AnimationPlayerTest shows.
        assertTrue(((zensatec.animation.AnimationPlayer) Host.field(screen, "animation")).getWidth() > 0);
        final SoundManager sound = SoundManager.getInstance();
        // The midlet's musicId must be a valid index, and SoundManager must be playing it with a
        // player allocated in that slot.
        final int music = ((Integer) Host.field(Host.midlet(), "musicId")).intValue();
        assertTrue(music >= 0);
        assertEquals(new Integer(music), Host.field(sound, "currentIndex"));
        assertNotNull(((Object[]) Host.field(sound, "players"))[music]);
        assertNull(GameManager.getInstance().getSoftKeyLabel(GameManager.LEFT));
    }

    public static void checkMainMenu() throws Exception {
        final GameManager manager = GameManager.getInstance();
        final Object[] menus = (Object[]) Host.field(Host.midlet(), "menus");
        // menus[0] is the main menu, and it must be the very object the manager shows as its
        // dialog.
        assertSame(menus[0], manager.getDialog());
        assertEquals("OK", manager.getSoftKeyLabel(GameManager.RIGHT));
        assertTrue(((Boolean) Host.field(manager, "showSoftKeys")).booleanValue());
        // With the soft key bar shown, the game area is the 320-pixel screen height less the bar;
        // for example, a 20-pixel bar leaves 300.
        assertEquals(320 - manager.getSoftKeyBarHeight(), manager.getHeight());
    }
}
