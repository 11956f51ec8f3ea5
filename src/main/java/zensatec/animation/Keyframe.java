package zensatec.animation;

import zensatec.math.Point;

/**
 * Fotogramma chiave di una traccia
 */
public final class Keyframe {
    /**
     * Flag di interpolazione: diverso da 0 la posizione si muove linearmente fino al keyframe
     * successivo, 0 la posizione resta ferma
     */
    public int interpolation;

    /**
     * Posizione dell'elemento rispetto all'origine dell'animazione, in pixel
     */
    public final Point position = new Point();
}
