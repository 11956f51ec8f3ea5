/*
 * Plays the skate levels through Host: level 2 with one chapter cleared and level 4 with three.
 * Each run waits for the intro message, closes it with FIRE and then uses bots. steerIntoObstacles
 * holds up or down towards the next obstacle's lane to lose energy, and jumpToTheEnd taps FIRE
 * whenever obstacleClose sees an obstacle near in the skater's lane, until a message shows. state
 * reads the game's state and the skater's position, foot offset, energy, airborne flag, posY,
 * distance and the newest obstacle's x into an array indexed by the constants, while message maps
 * the dialog text back to its m_messages key. adventure reports the scene that follows a win
 * together with the first byte of the "dordarix" record.
 */
package dordarix.minigames.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import dordarix.Host;
import zensatec.framework.GameManager;
import zensatec.framework.adventure.AdventureScreen;
import zensatec.framework.adventure.DialogBox;
import zensatec.resource.ResourceManager;
import zensatec.util.HashResourceMap;
import zensatec.util.ObjectList;
import zensatec.util.RecordStoreUtil;

/**
 * The skate levels 2 and 4 as a player meets them: the intro and its message, jump, lanes,
 * brake and accelerate, obstacles that cost energy, game over and replay, the win that unlocks
 * and starts the next level.
 */
public class SkateTest {

    /** Indices of {@link #look()}. */
    private static final int STATE = 0, X = 1, FOOT = 2, ENERGY = 3, AIRBORNE = 4, POS_Y = 5,
            DISTANCE = 6, LAST_OBSTACLE_X = 7;

    @Test
    public void level2IntroControlsHitAndWinStartLevel3() throws Exception {
        Host.startWithChapters(1);
        Host.toMainMenu();
        Host.playChapter(2);
        Host.run(SkateTest.class, "checkStreet");
        // the controls wait for the intro
        Host.key(Host.FIRE);
        // FIRE before the intro must not make the skater airborne.
        assertEquals(0, look()[AIRBORNE]);
        closeIntro("skate_intro_1");
        Host.run(SkateTest.class, "checkBuilding");

        // posY on the ground is the reference for the jump, and a smaller y is higher.
        final int ground = look()[POS_Y];
        Host.key(Host.FIRE);
        int[] s = look();
        assertEquals(1, s[AIRBORNE]);
        Thread.sleep(200);
        assertTrue(look()[POS_Y] < ground);
        // After 1500 ms more the jump is over, and the skater is back at the ground y.
        Thread.sleep(1500);
        s = look();
        assertEquals(0, s[AIRBORNE]);
        assertEquals(ground, s[POS_Y]);
        // FOOT is footY - midY, so a negative value means the foot is above the middle, in the
        // upper lane, and DOWN turns it positive.
        assertTrue(s[FOOT] < 0);
        Host.hold(Host.DOWN, 600);
        assertTrue(look()[FOOT] > 0);
        Host.hold(Host.UP, 600);
        assertTrue(look()[FOOT] < 0);
        final int x = look()[X];
        Host.hold(Host.LEFT, 500);
        // Holding RIGHT for twice as long must bring the skater back past the start by more than
        // 15.
        assertTrue(look()[X] < x - 15);
        Host.hold(Host.RIGHT, 1000);
        assertTrue(look()[X] > x + 15);

        // obstacles scroll by; steering into one costs 10 energy once
        s = look();
        Thread.sleep(200);
        // The newest obstacle's x falls by more than 10 in 200 ms, which shows that obstacles
        // scroll left.
        assertTrue(look()[LAST_OBSTACLE_X] < s[LAST_OBSTACLE_X] - 10);
        final int energy = s[ENERGY];
        // A mark 10 below the current energy stops the bot at the first hit.
        steerIntoObstacles(energy - 10);
        Thread.sleep(500);
        // Still reading energy - 10 after 500 ms off the keys shows that the hit was taken only
        // once, and powerShown also checks the meter against it.
        assertEquals(energy - 10, ((Integer) Host.run(SkateTest.class, "powerShown")).intValue());

        jumpToTheEnd();
        assertEquals("skate_win", Host.run(SkateTest.class, "message"));
        // State 2 follows a win, while closeIntro sees 1 during play.
        assertEquals(2, look()[STATE]);
        Host.key(Host.FIRE);
        assertTrue(Host.await(Host.class, "inLevel", 10000));
        // The win leads to the "fabbrica" adventure scene, with the record's first byte at 2.
        assertEquals("fabbrica|2", Host.run(SkateTest.class, "adventure"));
    }

    @Test
    public void level4GameOverReplaysThenWinStartsLevel5() throws Exception {
        Host.startWithChapters(3);
        Host.toMainMenu();
        Host.playChapter(4);
        // Kept so that the replay can be shown to build a new game object.
        final Object game = Host.run(SkateTest.class, "game");
        closeIntro("skate_intro_2");
        // A mark of 0 runs the energy out, which must end in game over.
        steerIntoObstacles(0);
        assertEquals("skate_game_over", Host.run(SkateTest.class, "message"));
        assertEquals(0, ((Integer) Host.run(SkateTest.class, "powerShown")).intValue());
        Thread.sleep(300);
        Host.key(Host.FIRE);
        assertTrue(Host.await(Host.class, "inLevel", 10000));
        // The replay is a new SkateGame instance, which plays its intro again.
        assertNotSame(game, Host.run(SkateTest.class, "game"));
        closeIntro("skate_intro_2");
        jumpToTheEnd();
        assertEquals("skate_win", Host.run(SkateTest.class, "message"));
        Host.key(Host.FIRE);
        assertTrue(Host.await(Host.class, "inLevel", 10000));
        // Winning level 4 leads to "villa", with the record's first byte at 4.
        assertEquals("villa|4", Host.run(SkateTest.class, "adventure"));
    }

    private static int[] look() throws Exception {
        return (int[]) Host.run(SkateTest.class, "state");
    }

    /** A second after the start the intro plays and shows its message, which FIRE closes. */
    private static void closeIntro(String message) throws Exception {
        assertTrue(Host.await(SkateTest.class, "messageShown", 5000));
        assertEquals(message, Host.run(SkateTest.class, "message"));
        // An unchanged distance over 300 ms shows that the run stands still while the message is
        // up.
        final int distance = look()[DISTANCE];
        Thread.sleep(300);
        assertEquals(distance, look()[DISTANCE]);
        Host.key(Host.FIRE);
        // After FIRE no message shows, and the game's state is 1, playing.
        assertNull(Host.run(SkateTest.class, "message"));
        assertEquals(1, look()[STATE]);
    }

    /** A bot that holds up or down to meet the next obstacle, until energy falls to the mark. */
    private static void steerIntoObstacles(int mark) throws Exception {
        int held = 0;
        // At most 600 rounds of 50 ms, about 30 s, and the loop stops as soon as energy is at or
        // below the mark.
        for (int i = 0; i < 600 && look()[ENERGY] > mark; i++) {
            final int lane = ((Integer) Host.run(SkateTest.class, "laneOfNextObstacle")).intValue();
            if (lane != held) {
                if (held != 0) {
                    Host.release(held);
                }
                Host.press(lane);
                held = lane;
            }
            Thread.sleep(50);
        }
        Host.release(held);
        // Fails when the rounds run out before the energy reaches the mark.
        assertTrue(look()[ENERGY] <= mark);
    }

    /** A bot that jumps over each obstacle in the skater's lane, until a message shows. */
    private static void jumpToTheEnd() throws Exception {
        // Capped at 3000 rounds of at least 20 ms each, with FIRE tapped for 40 ms whenever an
        // obstacle is close.
        for (int i = 0; i < 3000 && !Host.isTrue(SkateTest.class, "messageShown"); i++) {
            if (Host.isTrue(SkateTest.class, "obstacleClose")) {
                Host.press(Host.FIRE);
                Thread.sleep(40);
                Host.release(Host.FIRE);
            }
            Thread.sleep(20);
        }
        Thread.sleep(300);
    }

    public static Object game() {
        return GameManager.getInstance().getScreen();
    }

    private static SkateGame skate() {
        return (SkateGame) GameManager.getInstance().getScreen();
    }

    private static Skater skater() throws Exception {
        return (Skater) Host.field(skate(), "skater");
    }

    private static ObjectList obstacles() throws Exception {
        return (ObjectList) Host.field(skate(), "obstacles");
    }

    /** The street of level 2 before the intro: sky and road drawn, no message, no controls. */
    public static void checkStreet() throws Exception {
        final SkateGame game = skate();
        // loadProgress 100 means loading is done, and introStarted must still be false.
        assertEquals(new Integer(100), Host.field(game, "loadProgress"));
        assertEquals(Boolean.FALSE, Host.field(game, "introStarted"));
        final GameManager m = GameManager.getInstance();
        // Renders the game into an image of the manager's size and samples the top-left pixel for
        // the sky and the bottom-left one for the road; masking drops the alpha byte.
        final Image image = Image.createImage(m.getWidth(), m.getHeight());
        game.render(image.getGraphics());
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        assertEquals(0x0099FF, rgb[0] & 0xFFFFFF);
        image.getRGB(rgb, 0, 1, 0, m.getHeight() - 1, 1, 1);
        assertEquals(0x333333, rgb[0] & 0xFFFFFF);
    }

    /** The newest building has the door column and colour its record gives. */
    public static void checkBuilding() throws Exception {
        final ObjectList buildings = (ObjectList) Host.field(skate(), "buildings");
        final BuildingData data = (BuildingData) Host.field(skate(), "buildingData");
        // buildingIndex stands one past the record used for the newest building, hence the - 1.
        final int record = ((Integer) Host.field(skate(), "buildingIndex")).intValue() - 1;
        final Object building = buildings.get(buildings.size() - 1);
        assertEquals(new Integer(data.getDoorColumn(record)), Host.field(building, "doorColumn"));
        assertEquals(new Integer(data.getColor(record)), Host.field(building, "colorIndex"));
    }

    public static int[] state() throws Exception {
        final Skater skater = skater();
        final ObjectList obstacles = obstacles();
        // LAST_OBSTACLE_X is -1000 when there are no obstacles.
        return new int[] { ((Integer) Host.field(skate(), "state")).intValue(), skater.getX(),
                skater.getFootY() - skater.getMidY(), skater.getEnergy(), skater.isAirborne() ? 1 : 0,
                ((Integer) Host.field(skater, "posY")).intValue(), skater.getDistance(),
                obstacles.size() == 0 ? -1000 : ((Obstacle) obstacles.get(obstacles.size() - 1)).getX() };
    }

    /** The skater's energy, which the power meter's bar shows. */
    public static Integer powerShown() throws Exception {
        final PowerMeter meter = (PowerMeter) Host.field(skate(), "powerMeter");
        final int energy = skater().getEnergy();
        // The fill must be energy percent of the bar: an 80-pixel bar at energy 90 gives 72.
        assertEquals(Host.field(meter, "fillWidth"),
                new Integer(((Integer) Host.field(meter, "barWidth")).intValue() * energy / 100));
        return new Integer(energy);
    }

    /** Up or down, towards the lane of the nearest obstacle not yet passed; 0 if none. */
    public static Integer laneOfNextObstacle() throws Exception {
        final Skater skater = skater();
        final ObjectList obstacles = obstacles();
        for (int i = 0; i < obstacles.size(); i++) {
            final Obstacle o = (Obstacle) obstacles.get(i);
            // Takes the first obstacle in list order whose right edge is still beyond the skater's
            // x plus its hit inset.
            if (o.getX() + o.getWidth() > skater.getX() + skater.getHitInset()) {
                // An obstacle whose bottom is above the skater's middle lies in the upper lane, so
                // the answer is UP.
                return new Integer(o.getBottom() < skater.getMidY() ? Host.UP : Host.DOWN);
            }
        }
        return new Integer(0);
    }

    /** On the ground, with an obstacle of its lane a few ticks before the skater meets it. */
    public static boolean obstacleClose() throws Exception {
        final Skater skater = skater();
        final ObjectList obstacles = obstacles();
        for (int i = 0; i < obstacles.size(); i++) {
            final Obstacle o = (Obstacle) obstacles.get(i);
            // The gap from the skater's front edge, less the inset, to the obstacle: obstacle x
            // 150, skater x 100, width 40 and inset 4 give 14, within the 24 that triggers a jump.
            final int gap = o.getX() - skater.getX() - skater.getSpriteWidth() + skater.getHitInset();
            if (!skater.isAirborne() && gap > 0 && gap <= 24
                    && o.getBottom() < skater.getMidY() == skater.getFootY() < skater.getMidY()) {
                return true;
            }
        }
        return false;
    }

    public static boolean messageShown() throws Exception {
        return ((DialogBox) Host.field(skate(), "dialog")).isVisible();
    }

    /** The key in m_messages of the message shown, or null. */
    public static String message() throws Exception {
        if (!messageShown()) {
            return null;
        }
        final Object text = Host.field(Host.field(Host.field(skate(), "dialog"), "tb"), "text");
        final HashResourceMap messages = (HashResourceMap) ResourceManager.get(0, "m_messages");
        final String[] keys = { "skate_intro_1", "skate_intro_2", "skate_game_over", "skate_win" };
        for (int i = 0; i < keys.length; i++) {
            if (messages.get(keys[i]).equals(Host.field(text, "text"))) {
                return keys[i];
            }
        }
        // "?" means a message shows but matches none of the four keys.
        return "?";
    }

    /** The adventure level running and the chapters the record has cleared. */
    public static String adventure() throws Exception {
        final Object screen = GameManager.getInstance().getScreen();
        assertTrue(screen instanceof AdventureScreen);
        return Host.field(screen, "sceneName") + "|" + RecordStoreUtil.readBytes("dordarix")[0];
    }
}
