/*
 * Holds the shared, already scaled data of one layered animation and draws a single instant of it.
 * paint turns a time in thousandths of a frame into a frame index. It then walks the layers from
 * bottom to top, and each layer's tracks in order. Every active track gives its keyframed
 * position, and the track's element draws itself there, mirrored when requested. The layer array
 * is sized once by the constructor and filled by addLayer.
 */
package zensatec.animation;

import zensatec.animation.wrapper.Element;
import zensatec.math.Point;
import zensatec.resource.Resource;

import javax.microedition.lcdui.Graphics;

/**
 * Animazione a livelli letta da AnimationLoader. I dati sono condivisi (passano dalla cache delle
 * risorse): lo stato della riproduzione sta in AnimationPlayer.
 */
public final class Animation implements Resource {
    /** Larghezza in pixel, gia' riscalata */
    public int width;

    /** Altezza in pixel, gia' riscalata */
    public int height;

    /** Frame al secondo */
    public int frameRate;

    /** Numero di frame */
    public int frameCount;

    /** Componente r del colore di sfondo (-1 senza sfondo) */
    public int backgroundRed;

    /** Componente g del colore di sfondo (-1 senza sfondo) */
    public int backgroundGreen;

    /** Componente b del colore di sfondo (-1 senza sfondo) */
    public int backgroundBlue;

    /** Nome dell'animazione */
    private String name;

    /** Livelli, dal fondo verso l'alto */
    private final LayerList[] layers;

    /** Numero di livelli aggiunti */
    private int layerCount;

    /** Punto di appoggio per il calcolo delle posizioni */
    private final Point cursor = new Point();

    /**
     * @param layerCount
     *            numero di livelli previsti
     */
    public Animation(final int layerCount) {
        // The array is never grown, so at most layerCount layers can be added.
        layers = new LayerList[layerCount];
    }

    /**
     * @param name
     *            nome dell'animazione
     */
    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * @return il nome dell'animazione
     */
    public final String getName() {
        return name;
    }

    /**
     * Aggiunge un livello sopra quelli gia' presenti
     * 
     * @param layer
     *            il livello
     */
    public final void addLayer(final LayerList layer) {
        // Slots are filled in call order, so the first layer added is painted first, under the
        // others. A call beyond the constructor's count throws ArrayIndexOutOfBoundsException.
        layers[layerCount++] = layer;
    }

    /**
     * These package-private accessors let AnimationPlayer scan tracks for events and jumps. Only
     * indices below getLayerCount hold layers.
     */
    final int getLayerCount() {
        return layerCount;
    }

    final LayerList getLayer(final int index) {
        return layers[index];
    }

    /**
     * Disegna l'animazione in un istante
     * 
     * @param g
     *            il contesto grafico
     * @param x
     *            X dell'angolo superiore sinistro
     * @param y
     *            Y dell'angolo superiore sinistro
     * @param time
     *            istante in millesimi di frame (1000 = frame 1)
     * @param flipH
     *            specchia orizzontalmente
     * @param flipV
     *            specchia verticalmente
     */
    public final void paint(final Graphics g, final int x, final int y, final int time, final boolean flipH, final boolean flipV) {
        // A negative red component means there is no background, so nothing is cleared and
        // whatever is already drawn shows through. Otherwise the three components are packed as
        // 0xRRGGBB; for example 255, 128, 0 gives 0xFF8000.
        if (backgroundRed >= 0) {
            g.setColor(((backgroundRed & 0xFF) << 16) | ((backgroundGreen & 0xFF) << 8) | (backgroundBlue & 0xFF));
            g.fillRect(x, y, width, height);
        }
        // Integer division drops the fraction, so for example time 2500 paints frame 2.
        final int frame = time / 1000;
        for (int l = 0; l < layerCount; l++) {
            final LayerList layer = layers[l];
            final int n = layer.size();
            for (int t = 0; t < n; t++) {
                final Track track = layer.get(t);
                final Element element = track.getElement();
                // Tracks with no element, or outside their frame range, are skipped.
                if (element == null || !track.isActive(frame)) {
                    continue;
                }
                // locate writes into the shared cursor, so its coordinates are copied into ex and
                // ey before any element draws.
                track.locate(frame, cursor);
                // The element's box is mirrored inside the animation's box; (ex, ey) is the point
                // the element is drawn from, its anchor.
                int ex = cursor.x;
                int ey = cursor.y;
                if (flipH) {
                    // Example: animation width 100 and an element at 10 with width 20 and anchor 5
                    // give 100 - 10 - 20 + 10 = 80. The box's left edge, ex - anchorX, moves from
                    // 5 to 75, which is 100 minus its right edge 25.
                    ex = width - ex - element.getWidth() + 2 * element.getAnchorX();
                }
                if (flipV) {
                    ey = height - ey - element.getHeight() + 2 * element.getAnchorY();
                }
                // Track positions are relative to the animation, so x and y offset them. time is
                // passed unchanged so a nested element can derive its own frame from it.
                element.draw(g, x + ex, y + ey, time, flipH, flipV);
            }
        }
    }
}
