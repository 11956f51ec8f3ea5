/*
 * Hands the display to the GameView from getInstance whenever the platform starts or resumes the
 * MIDlet; subclasses supply initialize() and end the MIDlet through exit().
 */
package zensatec.framework;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet base del gioco: mostra il GameView, il cui primo tick chiama initialize().
 */
public abstract class GameMidlet extends MIDlet {

    protected void startApp() {
        Display.getDisplay(this).setCurrent(GameView.getInstance(this));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    // Caricamento di dati e menu, eseguito dal GameView al primo tick.
    protected abstract void initialize();

    // Termina la MIDlet.
    public final void exit() {
        // Subclass cleanup runs before the platform is told that the MIDlet has ended.
        destroyApp(true);
        notifyDestroyed();
    }
}
