/*
 * Shows one named region of a RegionSheet as a track element, forwarding size, anchor and mirrored
 * drawing to the region.
 */
package zensatec.animation.wrapper;

import zensatec.image.RegionSheet;
import zensatec.image.RegionSprite;
import zensatec.resource.Resource;

import javax.microedition.lcdui.Graphics;

/**
 * Regione di un RegionSheet
 */
public final class ImageRegionWrapper extends Element {
    /** La regione (null se il foglio o il nome non esistono) */
    private final RegionSprite region;

    /**
     * @param sheet
     *            il RegionSheet
     * @param regionName
     *            nome della regione
     */
    public ImageRegionWrapper(final Resource sheet, final String regionName) {
        // The region is looked up once, here. A resource that is not a RegionSheet leaves it null,
        // and the element then reports zero size and draws nothing.
        region = (sheet instanceof RegionSheet) ? ((RegionSheet) sheet).getRegion(regionName) : null;
    }

    public final int getWidth() {
        return region != null ? region.getWidth() : 0;
    }

    public final int getHeight() {
        return region != null ? region.getHeight() : 0;
    }

    public final int getAnchorX() {
        return region != null ? region.getAnchorX() : 0;
    }

    public final int getAnchorY() {
        return region != null ? region.getAnchorY() : 0;
    }

    public final void draw(final Graphics g, final int x, final int y, final int time, final boolean flipH, final boolean flipV) {
        if (region != null) {
            // The flags are passed on, so the region itself is mirrored and not only its position.
            // time is ignored.
            region.drawFlipped(g, x, y, flipH, flipV);
        }
    }
}
