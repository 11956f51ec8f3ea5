package zensatec.resource;

import javax.microedition.lcdui.Graphics;

/**
 * Interfaccia per le risorse disegnabili
 */
public interface Drawable extends Resource {
    /**
     * Restituisce la larghezza
     * 
     * @return width
     */
    public int getWidth();

    /**
     * Restituisce l'altezza
     * 
     * @return height
     */
    public int getHeight();

    /**
     * Ritorna il punto di ancoraggio orizzontale
     * 
     * @return Ancoraggio
     */
    public int getAnchorX();

    /**
     * Ritorna il punto di ancoraggio verticale
     * 
     * @return Ancoraggio
     */
    public int getAnchorY();

    /**
     * Disegna la risorsa sul contesto grafico indicato
     * 
     * @param g
     *            il contesto grafico
     * @param x
     *            X del punto di inserimento
     * @param y
     *            Y del punto di inserimento
     */
    public void draw(final Graphics g, final int x, final int y);
}
