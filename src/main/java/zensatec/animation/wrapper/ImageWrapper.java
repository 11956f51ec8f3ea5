/*
 * Shows a whole Drawable resource as a track element, forwarding its size and anchor so Animation
 * can place it and mirror its position.
 */
package zensatec.animation.wrapper;

import zensatec.resource.Drawable;
import zensatec.resource.Resource;

import javax.microedition.lcdui.Graphics;

/**
 * Immagine intera. ImageSprite non sa specchiarsi: con i flag attivi viene specchiata solo la
 * posizione, l'immagine resta dritta.
 */
public final class ImageWrapper extends Element {
    /** L'immagine (null se non e' stata caricata) */
    private final Drawable image;

    /**
     * @param image
     *            la risorsa immagine
     */
    public ImageWrapper(final Resource image) {
        // A resource that is not a Drawable leaves the element empty: zero size and no drawing.
        this.image = (image instanceof Drawable) ? (Drawable) image : null;
    }

    public final int getWidth() {
        return image != null ? image.getWidth() : 0;
    }

    public final int getHeight() {
        return image != null ? image.getHeight() : 0;
    }

    public final int getAnchorX() {
        return image != null ? image.getAnchorX() : 0;
    }

    public final int getAnchorY() {
        return image != null ? image.getAnchorY() : 0;
    }

    public final void draw(final Graphics g, final int x, final int y, final int time, final boolean flipH, final boolean flipV) {
        if (image != null) {
            // Drawn at the anchor point computed by Animation; time and the flip flags are not
            // used.
            image.draw(g, x, y);
        }
    }
}
