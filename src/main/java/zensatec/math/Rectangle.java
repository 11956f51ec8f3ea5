package zensatec.math;

/**
 * Implementazione semplificata di Rectangle di J2SDK
 */
public final class Rectangle {
    /**
     * L'ascissa della posizione dell'angolo superiore sinistro dello
     * rettangolo.
     */
    public int x;

    /**
     * L'ordinata della posizione dell'angolo superiore sinistro dello
     * rettangolo.
     */
    public int y;

    /**
     * La largezza dello rettangolo.
     */
    public int width;

    /**
     * L'altezza dello rettangolo.
     */
    public int height;

    /**
     * Costruisce uno Rectangle vuoto.
     */
    public Rectangle() {
    }

    /**
     * Costruisce uno Rectangle dai parametri specificati.
     *
     * @param x la X dell'angolo superiore sinistro
     * @param y la Y dell'angolo superiore sinistro
     * @param width il width dello rettangolo
     * @param height l'altezza dello rettangolo
     */
    public Rectangle(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Imposta uno Rectangle dai parametri specificati.
     *
     * @param x la X dell'angolo superiore sinistro
     * @param y la Y dell'angolo superiore sinistro
     * @param width il width dello rettangolo
     * @param height l'altezza dello rettangolo
     */
    public final void setBounds(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Restituisce se un punto e' contenuto nell'area dello rettangolo.
     *
     * @param x coordinata X del punto
     * @param y coordinata Y del punto
     * @return true se contenuto
     */
    public final boolean contains(final int x, final int y) {
        // The test is inclusive on every side, so a point on the right or bottom edge counts as
        // inside.
        return Rectangle.contains(this.x, this.y, width, height, x, y);
    }

    /**
     * Restituisce se un punto e' contenuto nell'area dello rettangolo.
     *
     * @param x coordinata X dell'angolo superiore sinistro del rettangolo
     * @param y coordinata Y dell'angolo superiore sinistro del rettangolo
     * @param width larghezza del rettangolo
     * @param height altezza del rettangolo
     * @param px coordinata X del punto
     * @param py coordinata Y del punto
     * @return true se contenuto
     */
    public static boolean contains(final int x, final int y, final int width, final int height, final int px, final int py) {
        // If either dimension is negative, the OR has its sign bit set, so one comparison rejects
        // both cases. A zero-sized rectangle still contains its own corner.
        if ((width | height) < 0) {
            return false;
        }
        if ((px < x) || (py < y)) {
            return false;
        }
        final int right = x + width;
        final int bottom = y + height;
        // The right >= x and bottom >= y guards skip the edge test when x + width overflows int,
        // so such a rectangle has no right or bottom limit. With x=10 and width=5, px=15 is inside
        // and px=16 is not.
        if (((right >= x) && (right < px)) || ((bottom >= y) && (bottom < py))) {
            return false;
        }
        return true;
    }

    /**
     * Determina se due oggetti sono uguali.
     * @param obj l'oggetto confrontato
     * @return true se uguali, false altrimenti
     */
    public final boolean equals(final Object obj) {
        if (obj instanceof Rectangle) {
            final Rectangle r = (Rectangle) obj;
            return (x == r.x) && (y == r.y) && (width == r.width) && (height == r.height);
        }
        // A non-Rectangle argument always yields false here.
        return super.equals(obj);
    }

    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName());
        sb.append("[x=").append(x).append(",y=").append(y).append(",width=").append(width).append(",height=").append(height).append(
                "]");
        return sb.toString();
    }
}
