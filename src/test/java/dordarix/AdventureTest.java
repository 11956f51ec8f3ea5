/*
 * Plays whole chapters through the emulator. Each script is read from the classpath line by line,
 * and every line becomes key presses, a pause, or a check against the state string that state()
 * builds inside the game's class loader. Each test first writes a save record with a given number
 * of cleared chapters and restarts. It then goes through the cover and main menu into a chapter.
 * Finally it reads the first byte of the saved record to see whether finishing unlocked anything.
 */
package dordarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

import zensatec.framework.GameManager;
import zensatec.framework.adventure.AdventureScreen;
import zensatec.framework.adventure.InventoryPanel;
import zensatec.framework.adventure.engine.Game;
import zensatec.framework.adventure.engine.Item;
import zensatec.gui.Cursor;
import zensatec.gui.Widget;
import zensatec.util.RecordStoreUtil;

/**
 * Each adventure played to its end with the keys a player uses, as the scripts in
 * src/test/resources/scripts tell (R, L, U, D n: n presses, each moving the pointer once; fire, star, soft: FIRE, '*', the left
 * soft key; wait ms; expect S: S stands in what the screen shows, see state(); unframed counts
 * the inventory icons drawn without their frame).
 */
public class AdventureTest {

    @Test
    public void casaIsFinishedAndUnlocksTheNextChapter() throws Exception {
        // Starting from no cleared chapters, the final check shows that finishing casa wrote 1.
        Host.startWithChapters(0);
        Host.toMainMenu();
        Host.playChapter(1);
        play("casa");
        assertEquals(new Integer(1), Host.run(AdventureTest.class, "savedChapters"));
    }

    @Test
    public void fabbricaAndVillaAreFinishedAndReplayingUnlocksNothing() throws Exception {
        // With 5 chapters already cleared, finishing chapters 3 and 5 must leave the count at 5,
        // so replaying neither raises nor lowers it.
        Host.startWithChapters(5);
        Host.toMainMenu();
        Host.playChapter(3);
        play("fabbrica");
        // In a level the right soft key opens the pause menu, and two DOWN presses move the focus
        // from CONTINUA to MENU PRINCIPALE.
        Host.key(Host.SOFT_RIGHT);
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE); // pause menu: MENU PRINCIPALE
        assertTrue(Host.isTrue(Host.class, "onMainMenu"));
        Host.playChapter(5);
        play("villa");
        assertEquals(new Integer(5), Host.run(AdventureTest.class, "savedChapters"));
    }

    private static void play(String script) throws Exception {
        final BufferedReader in = new BufferedReader(new InputStreamReader(
                AdventureTest.class.getResourceAsStream("/scripts/" + script + ".txt"), "UTF-8"));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // A split limit of 2 keeps everything after the first space in w[1], so an expect line
            // may contain spaces. A blank line leaves w[0] empty, which no branch takes.
            final String[] w = line.trim().split(" ", 2);
            if (w[0].equals("fire") || w[0].equals("star") || w[0].equals("soft")) {
                Host.key(w[0].equals("fire") ? Host.FIRE : w[0].equals("star") ? Host.STAR : Host.SOFT_LEFT);
                // The 250 ms pause gives the game time to act on the key before the next script
                // line runs.
                Thread.sleep(250);
            } else if (w[0].equals("wait")) {
                Thread.sleep(Integer.parseInt(w[1]));
            } else if (w[0].equals("expect")) {
                final String state = (String) Host.run(AdventureTest.class, "state");
                // The expected text only has to occur somewhere in state(), so a script names just
                // the pairs it cares about. On failure the message carries the whole state.
                assertTrue(script + ": " + w[1] + " in " + state, state.indexOf(w[1]) >= 0);
            } else if (w[0].length() == 1) {
                // Any other one-letter word is a direction, and its index in RLUD picks the key
                // code. For example, "D 3" gives index 3, which is DOWN, pressed three times. A
                // letter outside RLUD gives index -1 and an exception.
                final int code = new int[] { Host.RIGHT, Host.LEFT, Host.UP, Host.DOWN }["RLUD".indexOf(w[0])];
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    // Each press is released 5 ms later, before the next one, so every step counts
                    // as a separate press rather than a held key.
                    Host.press(code);
                    Host.release(code);
                    Thread.sleep(5);
                }
                Thread.sleep(150);
            }
        }
    }

    public static Integer savedChapters() {
        // Runs in the MIDlet loader through Host.run. Byte 0 of the dordarix record is the count
        // of cleared chapters, as Host.saveChapters writes it.
        return new Integer(RecordStoreUtil.readBytes("dordarix")[0]);
    }

    /** What the screen shows, as name=value pairs. */
    public static String state() throws Exception {
        // Runs in the MIDlet loader through Host.run and reads private fields by name with
        // Host.field, so renaming any of them breaks this method.
        final GameManager m = GameManager.getInstance();
        final Object screen = m.getScreen();
        final StringBuffer b = new StringBuffer("screen=" + screen.getClass().getName() + " level="
                + Host.field(Host.midlet(), "currentLevel") + " soft=" + m.getSoftKeyLabel(0) + "/"
                + m.getSoftKeyLabel(1));
        // Outside an adventure screen, only the screen class, the level and the soft key labels
        // are reported.
        if (!(screen instanceof AdventureScreen)) {
            return b.toString();
        }
        final Game game = Game.getInstance();
        final Cursor c = Cursor.getInstance();
        final Widget scene = (Widget) Host.field(screen, "sceneContainer");
        final Widget content = (Widget) Host.field(scene, "content");
        final Widget dialog = (Widget) Host.field(screen, "dialog");
        final Widget bubble = (Widget) Host.field(screen, "speechBubble");
        final InventoryPanel inventory = (InventoryPanel) Host.field(screen, "inventory");
        final Object panel = Host.field(screen, "currentPanel");
        Item under = null;
        // under names the item beneath the pointer. In the inventory the panel looks it up by
        // cursor position; in the scene the child widget at that view position carries it. On any
        // other panel it stays null.
        if (panel == inventory) {
            under = inventory.getItemAt(c.getX(), c.getY());
            int unframed = 0;
            final Object[] icons = (Object[]) Host.field(inventory.getViewPort().getContent(), "children");
            for (int i = 0; i < icons.length; i++) {
                // An icon counts as unframed when its border field is null.
                unframed += Host.field(icons[i], "border") == null ? 1 : 0;
            }
            b.append(" unframed=" + unframed);
        } else if (panel == scene) {
            final Widget w = ((zensatec.gui.ViewPort) scene).childAtView(c.getX(), c.getY());
            under = w == null ? null : ((zensatec.framework.adventure.InventoryItemView) w).getEntity();
        }
        final Object portrait = Host.field(dialog, "portrait");
        final Object walk = Host.field(Host.field(screen, "cutsceneAnim"), "animation");
        // scroll is the negated content offset, so content moved to x = -40 shows scroll=40,0.
        b.append(" loc=" + game.getCurrentLocation().getName() + " cursor=" + c.getX() + "," + c.getY()
                + " scroll=" + -content.getX() + "," + -content.getY() + " sel=" + game.getSelectedItemName()
                + " cut=" + Host.field(screen, "cutscenePlaying") + " under=" + (under == null ? null : under.getName()) + " "
                + " walk=" + (walk == null ? null : ((zensatec.animation.Animation) walk).getName())
                + " portrait=" + (portrait == null ? null
                        : ((zensatec.animation.Animation) Host.field(portrait, "animation")).getName())
                + " bubble=" + bubble.isVisible() + ":" + Host.field(bubble, "text")
                + " text=" + (dialog.isVisible() ? Host.field(Host.field(Host.field(dialog, "tb"), "text"), "text") : null));
        return b.toString();
    }
}
