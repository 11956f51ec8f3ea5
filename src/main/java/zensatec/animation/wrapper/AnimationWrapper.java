/*
 * Plays a nested animation inside a track, deriving its time from the parent's time and the two
 * frame rates and wrapping it so it repeats.
 */
package zensatec.animation.wrapper;

import zensatec.animation.Animation;
import zensatec.resource.Resource;

import javax.microedition.lcdui.Graphics;

/**
 * Animazione annidata: scorre sul tempo dell'animazione che la contiene, alla propria frequenza
 * e ripetendosi all'infinito
 */
public final class AnimationWrapper extends Element {
    /** L'animazione annidata (null se non e' stata caricata) */
    private final Animation nested;

    /**
     * @param animation
     *            l'animazione annidata
     */
    public AnimationWrapper(final Resource animation) {
        nested = (animation instanceof Animation) ? (Animation) animation : null;
    }

    public final int getWidth() {
        return nested != null ? nested.width : 0;
    }

    public final int getHeight() {
        return nested != null ? nested.height : 0;
    }

    public final void draw(final Graphics g, final int x, final int y, final int time, final boolean flipH, final boolean flipV) {
        final Animation parent = getAnimation();
        // Nothing is drawn until setAnimation has supplied the parent. The checks also avoid
        // dividing by a non-positive parent rate and wrapping by a zero length.
        if (nested == null || parent == null || parent.frameRate <= 0 || nested.frameCount <= 0) {
            return;
        }
        // Parent time in thousandths of a parent frame, converted to thousandths of a nested
        // frame: time / parentRate is in milliseconds.
        final long length = nested.frameCount * 1000L;
        // Long arithmetic keeps time times frame rate from overflowing. Example: parent 10 fps,
        // nested 20 fps with 8 frames, and parent time 5500 give 11000, which wraps to 3000,
        // nested frame 3.
        long t = ((long) time * nested.frameRate) / parent.frameRate;
        t %= length;
        // Java's remainder keeps the sign of the dividend, so negative times are shifted back into
        // range.
        if (t < 0) {
            t += length;
        }
        nested.paint(g, x, y, (int) t, flipH, flipV);
    }
}
