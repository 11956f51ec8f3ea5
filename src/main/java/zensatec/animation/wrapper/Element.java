/*
 * Base of every element a Track can hold, whether it draws or only marks a frame. It carries the
 * event name that AnimationPlayer reads for _event tracks, and the containing Animation that
 * nested animations need for frame-rate conversion. Subclasses override size, anchor and draw. The
 * defaults give an invisible point, which is all that _event and _jump markers use.
 */
package zensatec.animation.wrapper;

import zensatec.animation.Animation;

import javax.microedition.lcdui.Graphics;

/**
 * Elemento di una traccia di animazione. Gli elementi senza grafica (eventi, salti) hanno
 * dimensioni nulle e non disegnano nulla.
 */
public abstract class Element {
    /** Nome dell'oggetto nel file, usato come nome dell'evento */
    private String eventName;

    /** Animazione che contiene l'elemento */
    private Animation animation;

    /**
     * @param eventName
     *            nome dell'evento
     */
    public final void setEventName(final String eventName) {
        this.eventName = eventName;
    }

    /**
     * @return il nome dell'evento
     */
    public final String getEventName() {
        return eventName;
    }

    /**
     * @param animation
     *            l'animazione che contiene l'elemento
     */
    public final void setAnimation(final Animation animation) {
        // An AnimationWrapper draws nothing until this has been set.
        this.animation = animation;
    }

    /**
     * @return l'animazione che contiene l'elemento
     */
    public final Animation getAnimation() {
        return animation;
    }

    /**
     * @return la larghezza
     */
    public int getWidth() {
        // With zero size and anchor, flipping only mirrors the element's position across the
        // animation's width or height.
        return 0;
    }

    /**
     * @return l'altezza
     */
    public int getHeight() {
        return 0;
    }

    /**
     * @return l'ascissa del punto di ancoraggio rispetto all'angolo superiore sinistro
     */
    public int getAnchorX() {
        // Animation.paint combines the anchor with the size to mirror the element's position when
        // flipping.
        return 0;
    }

    /**
     * @return l'ordinata del punto di ancoraggio rispetto all'angolo superiore sinistro
     */
    public int getAnchorY() {
        return 0;
    }

    /**
     * Disegna l'elemento
     * 
     * @param g
     *            il contesto grafico
     * @param x
     *            X del punto di ancoraggio
     * @param y
     *            Y del punto di ancoraggio
     * @param time
     *            istante dell'animazione contenitore, in millesimi di frame
     * @param flipH
     *            specchia orizzontalmente
     * @param flipV
     *            specchia verticalmente
     */
    public void draw(final Graphics g, final int x, final int y, final int time, final boolean flipH, final boolean flipV) {
    }
}
