/*
 * Plays one level from a record with one chapter cleared and checks the pause menu. Keys are sent
 * from the test thread, and the helpers, run in the MIDlet loader, inspect GameManager's dialog,
 * the soft keys and the level screen's elapsedTime. A frozen clock shows the pause, and a changed
 * clock after CONTINUA shows the level ticking again. The test also hides and shows the GameView
 * by reflection to check that the game loop thread is replaced rather than left running beside a
 * new one.
 */
package dordarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zensatec.framework.GameManager;
import zensatec.framework.GameView;

/** MENU in a level opens the pause menu: CONTINUA, MUSICA, MENU PRINCIPALE. */
public class PauseTest {

    @Test
    public void menuPausesTheLevelContinuesTogglesMusicAndLeaves() throws Exception {
        // One cleared chapter makes chapter 2 playable, and the 300 ms wait lets the level tick
        // before MENU is pressed.
        Host.startWithChapters(1);
        Host.toMainMenu();
        Host.playChapter(2);
        Thread.sleep(300);
        Host.key(Host.SOFT_RIGHT);
        Host.run(PauseTest.class, "checkPaused");
        final Object time = Host.run(PauseTest.class, "levelTime");
        Thread.sleep(300);
        // Equal values 300 ms apart, about six ticks at the 50 ms pace that key() assumes, show
        // that the level's clock stopped.
        assertEquals(time, Host.run(PauseTest.class, "levelTime"));

        Host.key(Host.FIRE); // CONTINUA
        assertEquals("MENU", Host.run(PauseTest.class, "levelKeys"));
        Thread.sleep(300);
        assertFalse(time.equals(Host.run(PauseTest.class, "levelTime")));
        Host.run(PauseTest.class, "hideAndShow");

        Host.key(Host.SOFT_RIGHT);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE); // MUSICA
        // The label turning to MUSICA OFF shows music was on, as saveChapters writes it.
        assertEquals("MUSICA OFF", Host.run(PauseTest.class, "musicLabel"));
        // The focus stays on MUSICA after the toggle, so one more DOWN reaches MENU PRINCIPALE.
        Host.key(Host.DOWN);
        Host.key(Host.FIRE); // MENU PRINCIPALE
        assertTrue(Host.isTrue(Host.class, "onMainMenu"));
        // The main menu opens over the CreditsScreen, the same screen the cover uses.
        assertEquals("dordarix.CreditsScreen", Host.run(PauseTest.class, "screen"));
    }

    public static void checkPaused() throws Exception {
        final GameManager m = GameManager.getInstance();
        assertSame(((Object[]) Host.field(Host.midlet(), "menus"))[1], m.getDialog());
        assertEquals("OK", m.getSoftKeyLabel(GameManager.RIGHT));
        // In the pause menu the left soft key is disabled, leaving OK on the right.
        assertFalse(((boolean[]) Host.field(m, "softKeyEnabled"))[GameManager.LEFT]);
    }

    /** The skate level's own clock, which only its ticks move. */
    public static Object levelTime() throws Exception {
        return Host.field(GameManager.getInstance().getScreen(), "elapsedTime");
    }

    /** The canvas hidden and at once shown again, as by a call: the old game loop ends. */
    public static void hideAndShow() throws Exception {
        final java.lang.reflect.Field instance = GameView.class.getDeclaredField("instance");
        instance.setAccessible(true);
        final GameView view = (GameView) instance.get(null);
        // The loop thread is taken before hiding, so it can be checked once a new one has started.
        final Thread loop = (Thread) Host.field(view, "thread");
        final java.lang.reflect.Method hide = GameView.class.getDeclaredMethod("hideNotify", new Class[0]);
        final java.lang.reflect.Method show = GameView.class.getDeclaredMethod("showNotify", new Class[0]);
        hide.setAccessible(true);
        show.setAccessible(true);
        hide.invoke(view, new Object[0]);
        show.invoke(view, new Object[0]);
        // The 300 ms gives the old loop time to notice the hide and end.
        Thread.sleep(300);
        assertFalse("the old game loop runs on", loop.isAlive());
        assertTrue(((Thread) Host.field(view, "thread")).isAlive());
    }

    public static String levelKeys() throws Exception {
        final GameManager m = GameManager.getInstance();
        assertNull(m.getDialog());
        // Back in the level, the left soft key is enabled again.
        assertTrue(((boolean[]) Host.field(m, "softKeyEnabled"))[GameManager.LEFT]);
        return m.getSoftKeyLabel(GameManager.RIGHT);
    }

    public static Object musicLabel() throws Exception {
        final Object pause = GameManager.getInstance().getDialog();
        // children[1] is the MUSICA item.
        return Host.field(((Object[]) Host.field(pause, "children"))[1], "text");
    }

    public static String screen() {
        return GameManager.getInstance().getScreen().getClass().getName();
    }
}
