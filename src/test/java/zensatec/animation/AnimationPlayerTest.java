/*
 * Boots the host once and runs each scenario as a static method by name through Host.run, so every
 * AnimationPlayer call happens inside those methods. Each scenario loads a test animation, plays
 * it a set number of times and steps time by hand with advance in milliseconds. at renders the
 * player into a 64x32 image and reports where a colour's pixels start and end, and Log records
 * listener events as "event/layer/frame " so assertions compare exact strings.
 */
package zensatec.animation;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import dordarix.Host;

/**
 * AnimationPlayer on the test animations animation/t_*.bxm, read by AnimationLoader. All run at
 * 10 fps (100 ms a frame) and are 64 pixels wide (scale 1 on the 240-pixel screen); their
 * rectangles are 8x8.
 */
public class AnimationPlayerTest {

    /**
     * Colours are matched with alpha masked off, and ANY matches any pixel that is not white.
     */
    private static final int RED = 0xFF0000, BLUE = 0x0000FF, ANY = -1;

    @BeforeClass
    public static void boot() throws Exception {
        Host.start();
    }

    @Test
    public void framesFollowTheRateAndKeyframes() throws Exception {
        Host.run(AnimationPlayerTest.class, "frames");
    }

    @Test
    public void eventsAndEndReachTheListener() throws Exception {
        Host.run(AnimationPlayerTest.class, "events");
    }

    @Test
    public void jumpsLoopTheirCountAndPlaysEndAfterTheirLoops() throws Exception {
        Host.run(AnimationPlayerTest.class, "jumps");
    }

    @Test
    public void disposedPlayersDrawNothing() throws Exception {
        Host.run(AnimationPlayerTest.class, "disposed");
    }

    /** t_move: red from (0,0) at frame 0 moving to (32,16) at 4, held there, (0,16) at 8-9. */
    public static void frames() {
        final AnimationPlayer p = new AnimationPlayer();
        p.load("t_move");
        // The argument is the number of passes: 1 plays once, 2 twice, and -1 forever, as jumps
        // shows.
        p.play(1);
        // A zero step shows frame 0 before any time passes.
        p.advance(0);
        assertEquals("0,0-7,7", at(p, RED));
        // 250 ms is 2.5 frames, which stands on frame 2, half of the way to (32,16), so the 8x8
        // rectangle sits at (16,8).
        p.advance(250); // frame 2: halfway, interpolated
        assertEquals("16,8-23,15", at(p, RED));
        // frame 5: held on keyframe 4 (interpolation 0); blue starts here and holds its first
        // keyframe (its frame 1) before reaching it
        p.advance(300);
        // 550 ms in all puts the player on frame 5.
        assertEquals("32,16-39,23", at(p, RED));
        assertEquals("48,0-55,7", at(p, BLUE));
        p.advance(200); // frame 7: blue's two frames are over
        assertEquals("32,16-39,23", at(p, RED));
        assertEquals("-", at(p, BLUE));
        // 850 ms in all.
        p.advance(100); // frame 8: jumps to its last keyframe
        assertEquals("0,16-7,23", at(p, RED));
        p.setFlip(true, true); // mirrored inside the 64x32 box
        // Flipping both axes maps (0,16)-(7,23) to 64 - 8 = 56 and 32 - 8 - 16 = 8.
        assertEquals("56,8-63,15", at(p, RED));
        p.advance(100); // frame 9: red's track (9 frames) is over
        assertEquals("-", at(p, ANY));
    }

    /** t_events: uno (layer 0) at frame 0, due (layer 0) and tre (layer 1) at frame 3, 6 frames. */
    public static void events() {
        final AnimationPlayer p = new AnimationPlayer();
        final Log log = new Log();
        p.load("t_events");
        p.setListener(log);
        p.play(1);
        p.advance(0);
        // At 299 ms the player is still on frame 2, and frame 3's events arrive at 300.
        p.advance(299);
        assertEquals("uno/0/0 ", log.take());
        p.advance(1);
        assertEquals("due/0/3 tre/1/3 ", log.take());
        p.advance(299);
        assertEquals("", log.take());
        p.advance(1);
        // The end arrives at 600 ms, on frame 5, with layer -1.
        assertEquals("AnimationEnded/-1/5 ", log.take());
        // Once ended, further time sends nothing.
        p.advance(5000);
        assertEquals("", log.take());
        // one long step still reaches every frame in turn
        p.play(1);
        p.advance(60000);
        assertEquals("uno/0/0 due/0/3 tre/1/3 AnimationEnded/-1/5 ", log.take());
    }

    /**
     * t_jump: 6 frames, red at x = 8 * frame; giro at frame 1; at frame 3 the jump goes back 2
     * frames twice a pass, then goes on, so a pass lasts 10 frames.
     */
    public static void jumps() {
        final AnimationPlayer p = new AnimationPlayer();
        final Log log = new Log();
        p.load("t_jump");
        p.setListener(log);
        p.play(2);
        // 350 ms covers frames 0 to 3, then the jump back to 1, so giro fires twice.
        p.advance(350); // frames 0 1 2 3, back to 1
        assertEquals("giro giro ", names(log));
        assertEquals("8,0-15,7", at(p, RED));
        p.advance(600); // 2 3, back to 1, 2 3 go on, 4 5
        assertEquals("giro ", names(log));
        assertEquals("40,0-47,7", at(p, RED));
        // 1000 ms is ten frames, one full pass, so the second pass starts at frame 0.
        p.advance(50); // the second pass starts, and its jumps count again
        assertEquals("", names(log));
        assertEquals("0,0-7,7", at(p, RED));
        // The second pass fires giro three times and stops on frame 5, x 40, just before its end
        // at 2000 ms.
        p.advance(999);
        assertEquals("giro giro giro ", names(log));
        assertEquals("40,0-47,7", at(p, RED));
        p.advance(1);
        assertEquals("AnimationEnded/-1/5 ", log.take());
        p.advance(3000); // stays on the last frame
        assertEquals("", log.take());
        assertEquals("40,0-47,7", at(p, RED));
        // played forever, it never ends: 30 passes in 30 s
        p.play(-1);
        p.advance(30000);
        final String all = names(log);
        // Each "giro " is 5 characters, and 30 passes of 3 names each make 90, or 450 characters.
        assertEquals(90 * 5, all.length());
        assertEquals(-1, all.indexOf("AnimationEnded"));
    }

    public static void disposed() {
        final AnimationPlayer p = new AnimationPlayer();
        final AnimationPlayer q = new AnimationPlayer();
        final Log log = new Log();
        p.load("t_move");
        p.setListener(log);
        p.play(1);
        p.advance(250);
        assertEquals(64, p.getWidth());
        p.dispose();
        assertEquals("-", at(p, ANY));
        assertEquals(0, p.getWidth());
        // A disposed player that is played again sends no events.
        p.play(1);
        p.advance(5000);
        assertEquals("", log.take());
        assertEquals("-", at(p, ANY));
        // loaded again it stands on frame 0; disposeAll frees it and every other player
        p.load("t_move");
        q.load("t_jump");
        assertEquals("0,0-7,7", at(p, RED));
        AnimationPlayer.disposeAll();
        assertEquals("-", at(p, ANY));
        assertEquals("-", at(q, ANY));
        // a name with no file gives a player that draws and sends nothing
        q.load("t_nessuna");
        q.setListener(log);
        q.play(1);
        q.advance(5000);
        assertEquals("-", at(q, ANY));
        assertEquals("", log.take());
    }

    /** Draws the player at (0,0) on white: "x,y-x2,y2" spans the first and last pixel of rgb. */
    private static String at(final AnimationPlayer p, final int rgb) {
        final Image image = Image.createImage(64, 32);
        p.draw(image.getGraphics(), 0, 0);
        final int[] px = new int[64 * 32];
        image.getRGB(px, 0, 64, 0, 0, 64, 32);
        int first = -1, last = -1;
        for (int i = 0; i < px.length; i++) {
            final int c = px[i] & 0xFFFFFF;
            if (rgb == ANY ? c != 0xFFFFFF : c == rgb) {
                last = i;
                first = first < 0 ? i : first;
            }
        }
        // The pixel index maps to x = i % 64 and y = i / 64, so in row-major order the first and
        // last hits of a rectangle are its top-left and bottom-right; i 1040 gives 16,16.
        return first < 0 ? "-" : first % 64 + "," + first / 64 + "-" + last % 64 + "," + last / 64;
    }

    /** The event names logged since the last take. */
    private static String names(final Log log) {
        // The pattern strips "/layer/frame" and leaves "name ".
        return log.take().replaceAll("/[-0-9]+/[0-9]+", "");
    }

    static final class Log implements EventListener {
        private final StringBuffer text = new StringBuffer();

        public void onEvent(final String animation, final String event, final int layer, final int frame) {
            text.append(event).append('/').append(layer).append('/').append(frame).append(' ');
        }

        String take() {
            final String s = text.toString();
            // Clearing the buffer lets each assertion see only the events since the last take.
            text.setLength(0);
            return s;
        }
    }
}
