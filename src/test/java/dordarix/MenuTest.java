/*
 * Boots the game once for the whole class and drives the main menu with keys, then checks the
 * result from inside the MIDlet loader through the public static helpers below. Every test must
 * end back on the main menu, because the next one starts from there. Each test also relies on the
 * menu opening with its first item focused. shownText tells which info text the credits screen
 * shows by comparing it with the help and credits entries of the info resource.
 */
package dordarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import zensatec.framework.Carousel;
import zensatec.framework.CarouselItem;
import zensatec.framework.GameManager;
import zensatec.gui.TextBlock;
import zensatec.util.HashResourceMap;
import zensatec.resource.ResourceManager;

/** The main menu's focus and keys, help and credits, the chapter menu. */
public class MenuTest {

    @BeforeClass
    public static void boot() throws Exception {
        Host.start();
        Host.toMainMenu();
    }

    @Test
    public void focusMovesWithinTheMenuAndOkActsOnIt() throws Exception {
        // UP on the first item leaves the focus at 0, and six DOWN presses stop at the last item,
        // 4, so the focus does not wrap around.
        Host.key(Host.UP);
        assertEquals(0, Host.run(MenuTest.class, "focused"));
        for (int i = 0; i < 6; i++) {
            Host.key(Host.DOWN);
        }
        assertEquals(4, Host.run(MenuTest.class, "focused"));
        Host.key(Host.UP);
        // Two UP presses from 4 give 2.
        Host.key(Host.UP);
        assertEquals(2, Host.run(MenuTest.class, "focused"));
        // the OK soft key acts on the focused item, AIUTO
        Host.key(Host.SOFT_RIGHT);
        assertEquals("help", Host.run(MenuTest.class, "shownText"));
        Host.key(Host.SOFT_LEFT);
        assertTrue(Host.isTrue(Host.class, "onMainMenu"));
    }

    @Test
    public void helpAndCreditsScrollAndGoBack() throws Exception {
        // Three DOWN presses from the first item reach index 3, the credits entry, and FIRE opens
        // it.
        for (int i = 0; i < 3; i++) {
            Host.key(Host.DOWN);
        }
        Host.key(Host.FIRE);
        assertEquals("credits", Host.run(MenuTest.class, "shownText"));
        Host.run(MenuTest.class, "checkInfoKeys");
        // topOffset falls as the text scrolls down. Holding DOWN for half a second must move it by
        // more than 10, and holding UP for two seconds must bring it back exactly to the start, so
        // scrolling up stops at the top.
        final int top = ((Integer) Host.run(MenuTest.class, "textTop")).intValue();
        Host.hold(Host.DOWN, 500);
        final int scrolled = ((Integer) Host.run(MenuTest.class, "textTop")).intValue();
        assertTrue(scrolled < top - 10);
        Host.hold(Host.UP, 2000);
        assertEquals(top, ((Integer) Host.run(MenuTest.class, "textTop")).intValue());
        Host.key(Host.SOFT_LEFT);
        assertTrue(Host.isTrue(Host.class, "onMainMenu"));
        // the menu opens on its first item again
        Host.key(Host.DOWN);
        // Reaching help with two DOWN presses shows the focus was 0 again, not the 3 that credits
        // left.
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals("help", Host.run(MenuTest.class, "shownText"));
        Host.key(Host.SOFT_LEFT);
        assertTrue(Host.isTrue(Host.class, "onMainMenu"));
    }

    @Test
    public void playListsTheUnlockedChaptersAndGoesBack() throws Exception {
        // Six UP presses put the focus on GIOCA, whatever an earlier test left.
        for (int i = 0; i < 6; i++) {
            Host.key(Host.UP);
        }
        Host.key(Host.FIRE);
        Host.run(MenuTest.class, "checkChapterMenu");
        Host.key(Host.SOFT_LEFT);
        assertTrue(Host.isTrue(Host.class, "onMainMenu"));
    }

    public static Integer focused() throws Exception {
        // Index of the focused item in the open dialog.
        return (Integer) Host.field(GameManager.getInstance().getDialog(), "selected");
    }

    /** The key of info whose text the credits screen shows, with no menu over it. */
    public static String shownText() throws Exception {
        final Object screen = GameManager.getInstance().getScreen();
        // No dialog may be open while a text shows.
        assertNull(GameManager.getInstance().getDialog());
        assertEquals(new Integer(2), Host.field(screen, "state"));
        final Object text = Host.field(Host.field(screen, "textPanel"), "text");
        final HashResourceMap info = (HashResourceMap) ResourceManager.get(0, "info");
        final String shown = (String) Host.field(text, "text");
        // The raw text is returned when it matches neither entry, so a failing assertion prints
        // it.
        return shown.equals(info.get("help")) ? "help" : shown.equals(info.get("credits")) ? "credits" : shown;
    }

    public static void checkInfoKeys() throws Exception {
        final GameManager m = GameManager.getInstance();
        assertEquals("INDIETRO", m.getSoftKeyLabel(GameManager.LEFT));
        // On text pages the right soft key is disabled and only INDIETRO on the left acts.
        assertFalse(((boolean[]) Host.field(m, "softKeyEnabled"))[GameManager.RIGHT]);
    }

    public static Integer textTop() throws Exception {
        final TextBlock text = (TextBlock) Host.field(
                Host.field(GameManager.getInstance().getScreen(), "textPanel"), "text");
        return (Integer) Host.field(text, "topOffset");
    }

    public static void checkChapterMenu() throws Exception {
        final GameManager m = GameManager.getInstance();
        final Carousel chapters = (Carousel) ((Object[]) Host.field(Host.midlet(), "menus"))[2];
        assertSame(chapters, m.getDialog());
        assertEquals("INDIETRO", m.getSoftKeyLabel(GameManager.LEFT));
        assertEquals("OK", m.getSoftKeyLabel(GameManager.RIGHT));
        final Object[] entries = (Object[]) Host.field(chapters, "children");
        // Exactly one entry expects a record with no cleared chapters; SettingsTest shows two
        // cleared chapters giving three entries.
        assertEquals(1, entries.length);
        assertEquals(7, ((CarouselItem) entries[0]).id);
    }
}
