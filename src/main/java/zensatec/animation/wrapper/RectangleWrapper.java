/*
 * Draws a solid rectangle of fixed size and colour as a track element, at whatever time it is
 * asked.
 */
package zensatec.animation.wrapper;

import javax.microedition.lcdui.Graphics;

/**
 * Rettangolo pieno
 */
public final class RectangleWrapper extends Element {
    private final int width;
    private final int height;

    /** Colore in formato 0xRRGGBB */
    private final int color;

    /**
     * @param width
     *            larghezza in pixel
     * @param height
     *            altezza in pixel
     * @param r
     *            componente rossa
     * @param g
     *            componente verde
     * @param b
     *            componente blu
     */
    public RectangleWrapper(final int width, final int height, final int r, final int g, final int b) {
        this.width = width;
        this.height = height;
        // Each component is masked to 8 bits before packing; for example 18, 52, 86 gives
        // 0x123456.
        color = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void draw(final Graphics g, final int x, final int y, final int time, final boolean flipH, final boolean flipV) {
        // The anchor is 0, so x and y are the top-left corner. A solid rectangle looks the same
        // when mirrored, so flipping only moves its position.
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }
}
