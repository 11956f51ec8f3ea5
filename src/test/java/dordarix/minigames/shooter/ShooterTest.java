/*
 * Plays shooter level 6 end to end through Host. It starts with five chapters cleared, opens
 * chapter 6, checks the HUD and the crosshair and lane keys, then lets a bot throw until one
 * runner is down, then throws blindly until the caps run out, replays and wins, which leads to the
 * end credits and back to the main menu. state packs the scene's caps, targets, fire lock,
 * crosshair x and lane into an int array indexed by the constants, so the test reads the scene
 * only through look and the other public static methods, called by name. The bot in shoot keeps at
 * most one lane key and one side key held, and changes them only when the wanted key changes.
 */
package dordarix.minigames.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dordarix.CreditsScreen;
import dordarix.Host;
import zensatec.framework.GameManager;
import zensatec.framework.GameView;
import zensatec.framework.adventure.DialogBox;
import zensatec.resource.ResourceManager;
import zensatec.util.HashResourceMap;
import zensatec.util.ObjectList;

/**
 * The shooter level 6: HUD, crosshair and lanes, throws locked by the bottle, runners that
 * fall when hit; out of caps replays the level; every target down shows the end credits, and FIRE
 * then returns to the main menu.
 */
public class ShooterTest {

    /** Indices of {@link #state()}. */
    private static final int CAPS = 0, TARGETS = 1, LOCKED = 2, AIM_X = 3, LANE = 4;

    @Test
    public void throwsHitsOutOfCapsReplayThenWinShowsCreditsAndMenu() throws Exception {
        Host.startWithChapters(5);
        Host.toMainMenu();
        Host.playChapter(6);
        // The short wait lets the time bar start running down, which checkHud needs, since it
        // asserts that the fill is below the full width.
        Thread.sleep(300);
        Host.run(ShooterTest.class, "checkHud");
        int[] s = look();
        Host.hold(Host.LEFT, 300);
        // Holding LEFT for 300 ms must move the crosshair by more than 10 pixels.
        assertTrue(look()[AIM_X] < s[AIM_X] - 10);
        s = look();
        Host.hold(Host.RIGHT, 300);
        assertTrue(look()[AIM_X] > s[AIM_X] + 10);
        Host.hold(Host.UP, 100);
        // UP aims at the upper lane (-1) and DOWN at the lower (1), which is also where checkHud
        // expects the level to start.
        assertEquals(-1, look()[LANE]);
        Host.hold(Host.DOWN, 100);
        assertEquals(1, look()[LANE]);

        // a throw costs a cap and locks the next one until the bottle has flown
        Host.key(Host.FIRE);
        s = look();
        // The level starts with 25 caps, so one throw leaves 24.
        assertEquals(24, s[CAPS]);
        assertEquals(1, s[LOCKED]);
        Host.key(Host.FIRE);
        // The second FIRE comes while the throw is locked, so it costs nothing.
        assertEquals(24, look()[CAPS]);
        Thread.sleep(400);
        // After 400 ms the bottle's flight is over and the lock has cleared.
        assertEquals(0, look()[LOCKED]);

        // Aimed throws stop once 19 targets remain, that is, once one runner is down.
        shoot(true, 19);
        Host.run(ShooterTest.class, "checkFallen");
        // Blind throws with a mark of 0 stop at the first message shown, expected to be the
        // out-of-caps one.
        shoot(false, 0);
        assertEquals("shooter_plugs_over", Host.run(ShooterTest.class, "message"));
        // Kept so that the replay can be shown to build a new scene object.
        final Object scene = Host.run(ShooterTest.class, "screen");
        Thread.sleep(300);
        Host.key(Host.FIRE);
        assertTrue(Host.await(Host.class, "inLevel", 10000));
        assertNotSame(scene, Host.run(ShooterTest.class, "screen"));
        // The replayed level restores the full 25 caps.
        assertEquals(25, look()[CAPS]);

        shoot(true, 0);
        assertEquals("shooter_win", Host.run(ShooterTest.class, "message"));
        assertEquals(0, look()[TARGETS]);
        Thread.sleep(300);
        Host.key(Host.FIRE);
        // top is the credit text's scrollY when the credits first show.
        final int top = ((Integer) Host.run(ShooterTest.class, "endCredits")).intValue();
        // FIRE waits for the 2 s delay, while the text scrolls up
        Host.key(Host.FIRE);
        // A smaller scrollY shows the text moving, and endCredits asserts again that the credits
        // screen is still up.
        assertTrue(((Integer) Host.run(ShooterTest.class, "endCredits")).intValue() < top);
        // Added to the time already spent, 1800 ms outlasts the 2-second delay, so this FIRE is
        // accepted.
        Thread.sleep(1800);
        Host.key(Host.FIRE);
        assertTrue(Host.isTrue(Host.class, "onMainMenu"));
        assertTrue(Host.isTrue(ShooterTest.class, "softKeysBack"));
    }

    private static int[] look() throws Exception {
        return (int[]) Host.run(ShooterTest.class, "state");
    }

    /**
     * A bot that throws until a message shows or the targets fall to the mark: aiming at the
     * runners, or at whatever is in front.
     */
    private static void shoot(boolean aim, int targets) throws Exception {
        // The loop is capped at 3000 rounds, and it also stops when the targets reach the mark or
        // a message shows; lane and side hold the keys currently down.
        int lane = 0, side = 0;
        for (int i = 0; i < 3000 && look()[TARGETS] > targets
                && !Host.isTrue(ShooterTest.class, "messageShown"); i++) {
            final int[] keys = aim ? (int[]) Host.run(ShooterTest.class, "aimAtRunner")
                    : new int[] { 0, 0, 1 - look()[LOCKED] };
            lane = hold(lane, keys[0]);
            side = hold(side, keys[1]);
            if (keys[2] == 1) {
                Host.press(Host.FIRE);
                Thread.sleep(60);
                Host.release(Host.FIRE);
            }
            Thread.sleep(25);
        }
        // Releasing both held keys leaves no key stuck down for what follows.
        hold(lane, 0);
        hold(side, 0);
    }

    /**
     * Returns the key now held, with 0 meaning none; the same key is left down untouched, and a
     * different one replaces it. For example, held LEFT and key RIGHT releases LEFT, presses RIGHT
     * and returns RIGHT.
     */
    private static int hold(int held, int key) {
        if (held != key) {
            if (held != 0) {
                Host.release(held);
            }
            if (key != 0) {
                Host.press(key);
            }
        }
        return key;
    }

    /**
     * Returned as a plain Object so the test can compare scenes across a replay by identity.
     */
    public static Object screen() {
        return GameManager.getInstance().getScreen();
    }

    private static ShooterScene scene() {
        return (ShooterScene) GameManager.getInstance().getScreen();
    }

    private static int get(Object o, String field) throws Exception {
        return ((Integer) Host.field(o, field)).intValue();
    }

    /** Caps, targets, throw locked, crosshair x, lane aimed at (-1 upper, 1 lower). */
    public static int[] state() throws Exception {
        final ShooterScene scene = scene();
        final Player2 p = (Player2) Host.field(scene, "player");
        // Boolean.TRUE.equals makes a null fireLocked read as 0.
        return new int[] { get(scene, "plugs"), get(scene, "targetsLeft"),
                Boolean.TRUE.equals(Host.field(scene, "fireLocked")) ? 1 : 0, p.getAimX(),
                p.getBottleY() == p.getLaneUpper() ? -1 : p.getBottleY() == p.getLaneLower() ? 1 : 0 };
    }

    /** 25 caps, 20 targets and a full time bar that runs down. */
    public static void checkHud() throws Exception {
        final Hud hud = (Hud) Host.field(scene(), "hud");
        assertEquals("25", Host.field(hud, "label1"));
        assertEquals("20", Host.field(hud, "label2"));
        final int time = get(scene(), "timeLeft");
        // The time bar spans 50000 ms, and some time has already passed since the level started.
        assertTrue(time > 45000 && time < 50000);
        // The fill is proportional to the time left, within 2 pixels: a 200-pixel bar with 47500
        // ms left gives 190.
        assertEquals(get(hud, "barWidth") * time / 50000, get(hud, "fillWidth"), 2);
        assertTrue(get(hud, "fillWidth") < get(hud, "barWidth"));
        assertEquals(1, state()[LANE]);
    }

    /** The runner just hit lies still, and the HUD counts the caps left and one target less. */
    public static void checkFallen() throws Exception {
        final ShooterScene scene = scene();
        assertEquals("19", Host.field(Host.field(scene, "hud"), "label2"));
        assertEquals(String.valueOf(state()[CAPS]), Host.field(Host.field(scene, "hud"), "label1"));
        // Takes the first hit runner, looking at the upper lane before the lower.
        final Runner hit = fallen(scene);
        final int x = hit.getX();
        Thread.sleep(100);
        // The same x after 100 ms shows that the hit runner no longer moves.
        assertEquals(x, hit.getX());
        assertTrue(hit.isHit());
    }

    private static Runner fallen(ShooterScene scene) throws Exception {
        for (int l = 0; l < 2; l++) {
            final ObjectList runners = (ObjectList) Host.field(scene, l == 0 ? "upperRunners" : "lowerRunners");
            for (int i = 0; i < runners.size(); i++) {
                if (((Runner) runners.get(i)).isHit()) {
                    return (Runner) runners.get(i);
                }
            }
        }
        // Reached only when no runner in either lane is hit.
        throw new AssertionError("no fallen runner");
    }

    /**
     * The keys of a bot aiming at the runner nearest to the crosshair: the lane key to hold, the
     * side key to hold, and whether to throw now.
     */
    public static int[] aimAtRunner() throws Exception {
        final ShooterScene scene = scene();
        final Player2 p = (Player2) Host.field(scene, "player");
        Runner best = null;
        int bestLane = 0, bestDistance = Integer.MAX_VALUE;
        for (int l = 0; l < 2; l++) {
            final ObjectList runners = (ObjectList) Host.field(scene, l == 0 ? "upperRunners" : "lowerRunners");
            for (int i = 0; i < runners.size(); i++) {
                final Runner r = (Runner) runners.get(i);
                // Scores each runner by the horizontal gap between its predicted centre and the
                // crosshair, plus 40 when it is not in the lane aimed at (l * 2 - 1 maps 0 to -1
                // and 1 to 1). A runner 30 px off in the other lane scores 70 and loses to one 50
                // px off in the current lane.
                final int d = Math.abs(centre(r) - p.getAimX()) + (state()[LANE] == l * 2 - 1 ? 0 : 40);
                // Runners already hit, or with x outside (-20, screenWidth - 20), are skipped.
                if (!r.isHit() && r.getX() > -20 && r.getX() < GameView.screenWidth() - 20 && d < bestDistance) {
                    best = r;
                    bestLane = l * 2 - 1;
                    bestDistance = d;
                }
            }
        }
        if (best == null) {
            // All zeros: no lane key, no side key and no throw.
            return new int[3];
        }
        final int dx = centre(best) - p.getAimX();
        // The lane key always points at the best lane, the side key is held only beyond 8 px, and
        // a throw needs the right lane, a gap under 12 px and no lock. So a gap of 10 both steers
        // right and throws.
        return new int[] { bestLane < 0 ? Host.UP : Host.DOWN, dx > 8 ? Host.RIGHT : dx < -8 ? Host.LEFT : 0,
                state()[LANE] == bestLane && Math.abs(dx) < 12 && state()[LOCKED] == 0 ? 1 : 0 };
    }

    /** Where the runner's middle will be two ticks on. */
    private static int centre(Runner r) {
        // For example, x 100 and width 20 moving right gives 120.
        return r.getX() + r.getWidth() / 2 + (r.isMovingRight() ? 10 : -10);
    }

    public static boolean messageShown() throws Exception {
        return ((DialogBox) Host.field(scene(), "message")).isVisible();
    }

    /** The key in m_messages of the message shown. */
    public static String message() throws Exception {
        // Follows the dialog's tb.text.text chain to the string it displays.
        final Object text = Host.field(Host.field(Host.field(scene(), "message"), "tb"), "text");
        final HashResourceMap messages = (HashResourceMap) ResourceManager.get(0, "m_messages");
        final String[] keys = { "shooter_time_over", "shooter_win", "shooter_plugs_over" };
        for (int i = 0; i < keys.length; i++) {
            // Returns null when no message shows or when the text matches none of the three keys.
            if (messageShown() && messages.get(keys[i]).equals(Host.field(text, "text"))) {
                return keys[i];
            }
        }
        return null;
    }

    /** The end credits full screen, with no soft keys; returns the top of the scrolling text. */
    public static Integer endCredits() throws Exception {
        final GameManager m = GameManager.getInstance();
        final Object credits = m.getScreen();
        assertTrue(credits instanceof CreditsScreen);
        // State 3 is the end credits, while the cover in StartTest is state 0.
        assertEquals(new Integer(3), Host.field(credits, "state"));
        assertEquals(Boolean.FALSE, Host.field(m, "showSoftKeys"));
        // With the soft keys hidden, the game area takes the full screen height.
        assertEquals(GameView.screenHeight(), m.getHeight());
        final HashResourceMap info = (HashResourceMap) ResourceManager.get(0, "info");
        final Object text = Host.field(Host.field(credits, "textPanel"), "text");
        // The scrolling text must be the "theend" entry of the info resource.
        assertEquals(info.get("theend"), Host.field(text, "text"));
        return (Integer) Host.field(credits, "scrollY");
    }

    public static boolean softKeysBack() throws Exception {
        final GameManager m = GameManager.getInstance();
        // The soft keys count as back only when they are flagged as shown and the game area has
        // shrunk below the screen height.
        return Boolean.TRUE.equals(Host.field(m, "showSoftKeys")) && m.getHeight() < GameView.screenHeight();
    }
}
