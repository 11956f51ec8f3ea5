package zensatec.math;

/**
 * Implementazione di un punto 2D
 */
public final class Point {
    /**
     * Ascissa del punto
     */
    public int x;

    /**
     * Ordinata del punto
     */
    public int y;

    /**
     * Copia le coordinate di un altro punto
     * 
     * @param p
     *            il punto di riferimento
     */
    public final void set(final Point p) {
        // Only the values are copied, so later changes to p do not move this point.
        x = p.x;
        y = p.y;
    }
}
