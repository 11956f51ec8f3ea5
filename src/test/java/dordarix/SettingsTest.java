/*
 * Toggles music from the main menu, writes two cleared chapters straight into the record, leaves
 * with ESCI and restarts the MIDlet, then checks that the new MIDlet read both back. The music()
 * helper joins the toggle's label, SoundManager's enabled flag and the two record bytes. Each
 * assertion therefore covers the menu, the sound state and the saved data at once.
 */
package dordarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import zensatec.framework.Carousel;
import zensatec.framework.CarouselItem;
import zensatec.framework.GameManager;
import zensatec.sound.SoundManager;
import zensatec.util.RecordStoreUtil;

/**
 * MUSICA toggles and saves the setting, ESCI ends the MIDlet, and the next start
 * reads the setting and the unlocked chapters back from the record store.
 */
public class SettingsTest {

    @Test
    public void musicIsSavedAndExitAndRestartReadItBack() throws Exception {
        Host.start();
        Host.toMainMenu();
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        // After music is turned off the record reads 0,1: byte 1 is 1 for off and 0 for on.
        assertEquals("MUSICA OFF|false|0,1", Host.run(SettingsTest.class, "music"));
        // The right soft key acts on the focused MUSICA item, just as FIRE does.
        Host.key(Host.SOFT_RIGHT);
        assertEquals("MUSICA ON|true|0,0", Host.run(SettingsTest.class, "music"));
        Host.key(Host.FIRE);
        assertEquals("MUSICA OFF|false|0,1", Host.run(SettingsTest.class, "music"));
        // two chapters cleared, as a finished level would save it
        Host.run(SettingsTest.class, "unlockTwo");
        // Three DOWN presses from MUSICA, index 1, reach index 4, ESCI.
        for (int i = 0; i < 3; i++) {
            Host.key(Host.DOWN);
        }
        Host.key(Host.FIRE);
        Thread.sleep(300);
        // After ESCI the bridge no longer reports a DordaRix MIDlet.
        assertFalse(Host.midlet().getClass().getName().equals("dordarix.DordaRix"));

        Host.restart();
        Host.toMainMenu();
        Host.run(SettingsTest.class, "checkReadBack");
    }

    /** The toggle's label, whether the sound manager plays, and the saved record. */
    public static String music() throws Exception {
        final Carousel menu = GameManager.getInstance().getDialog();
        final CarouselItem toggle = (CarouselItem) ((Object[]) Host.field(menu, "children"))[1];
        final byte[] record = RecordStoreUtil.readBytes("dordarix");
        return Host.field(toggle, "text") + "|" + Host.field(SoundManager.getInstance(), "enabled")
                + "|" + record[0] + "," + record[1];
    }

    public static void unlockTwo() {
        // Both bytes are overwritten, and the music byte stays 1, music off, as the toggle left
        // it.
        RecordStoreUtil.writeBytes(new byte[] { 2, 1 }, "dordarix");
    }

    public static void checkReadBack() throws Exception {
        assertArrayEquals(new byte[] { 2, 1 }, RecordStoreUtil.readBytes("dordarix"));
        assertEquals(Boolean.FALSE, Host.field(Host.midlet(), "musicOn"));
        assertEquals(Boolean.FALSE, Host.field(SoundManager.getInstance(), "enabled"));
        final Object[] menus = (Object[]) Host.field(Host.midlet(), "menus");
        final Object toggle = ((Object[]) Host.field(menus[0], "children"))[1];
        assertEquals("MUSICA OFF", Host.field(toggle, "text"));
        final Object[] chapters = (Object[]) Host.field(menus[2], "children");
        // Two cleared chapters list three chapters, and the third, LA FABBRICA, carries id 9.
        assertEquals(3, chapters.length);
        assertEquals("LA FABBRICA", Host.field(chapters[2], "text"));
        assertEquals(9, ((CarouselItem) chapters[2]).id);
    }
}
