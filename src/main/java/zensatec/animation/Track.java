/*
 * Describes one element's span in an animation: the frames where it is active and its keyframed
 * positions. isActive tests the half-open range that begins at startFrame. locate finds the last
 * keyframe at or before a frame and either holds its position or moves linearly toward the next
 * keyframe when interpolation is set. Keyframes sit in an array indexed by frame relative to the
 * start, one slot per active frame.
 */
package zensatec.animation;

import zensatec.animation.wrapper.Element;
import zensatec.math.Point;

/**
 * Traccia di un livello: un elemento attivo per un intervallo di frame, posizionato dai suoi
 * keyframe
 */
public final class Track {
    /** Elemento mostrato dalla traccia (null per un tipo sconosciuto) */
    private final Element element;

    /** Primo frame in cui la traccia e' attiva */
    private final int startFrame;

    /** Numero di frame in cui la traccia e' attiva */
    private final int frameCount;

    /** Keyframe indicizzati dal frame relativo all'inizio della traccia (null dove non ce ne sono) */
    private final Keyframe[] keyframes;

    /**
     * @param element
     *            l'elemento della traccia
     * @param startFrame
     *            primo frame
     * @param frameCount
     *            durata in frame
     */
    public Track(final Element element, final int startFrame, final int frameCount) {
        this.element = element;
        this.startFrame = startFrame;
        this.frameCount = frameCount;
        // setKeyframe indices must be below frameCount, since there is one slot per active frame.
        keyframes = new Keyframe[frameCount];
    }

    /**
     * Imposta un keyframe
     * 
     * @param keyframe
     *            il keyframe
     * @param index
     *            frame relativo all'inizio della traccia
     */
    public final void setKeyframe(final Keyframe keyframe, final int index) {
        keyframes[index] = keyframe;
    }

    final Element getElement() {
        return element;
    }

    final int getStartFrame() {
        return startFrame;
    }

    /**
     * @param frame
     *            frame dell'animazione
     * @return true se la traccia e' attiva nel frame indicato
     */
    final boolean isActive(final int frame) {
        // Example: start 5 and count 3 make the track active in frames 5, 6 and 7.
        return frame >= startFrame && frame < startFrame + frameCount;
    }

    /**
     * Calcola la posizione dell'elemento in un frame
     * 
     * @param frame
     *            frame dell'animazione
     * @param out
     *            punto in cui scrivere la posizione
     */
    final void locate(final int frame, final Point out) {
        final int rel = frame - startFrame;
        // Last keyframe at or before the frame.
        int i = rel < keyframes.length ? rel : keyframes.length - 1;
        // Frames past the track's end are clamped to its last slot, so the final position is held.
        while (i >= 0 && keyframes[i] == null) {
            i--;
        }
        if (i < 0) {
            // Before the first keyframe the first one is held; with no keyframe at all the
            // element stays at the origin.
            for (i = 0; i < keyframes.length; i++) {
                if (keyframes[i] != null) {
                    out.set(keyframes[i].position);
                    return;
                }
            }
            out.x = 0;
            out.y = 0;
            return;
        }
        final Keyframe from = keyframes[i];
        out.set(from.position);
        // When rel equals i, the frame is the keyframe itself, so no interpolation is needed.
        if (from.interpolation != 0 && i < rel) {
            // Moves linearly towards the next keyframe, if there is one.
            for (int j = i + 1; j < keyframes.length; j++) {
                final Keyframe to = keyframes[j];
                if (to != null) {
                    // Example: keyframes at 0 with x 0 and at 4 with x 40, at relative frame 2,
                    // give 0 + 40 * 2 / 4 = 20. Integer division truncates toward zero. With no
                    // later keyframe, the position is held.
                    out.x += ((to.position.x - from.position.x) * (rel - i)) / (j - i);
                    out.y += ((to.position.y - from.position.y) * (rel - i)) / (j - i);
                    return;
                }
            }
        }
    }
}
