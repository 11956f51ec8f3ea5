package zensatec.framework;

import zensatec.util.Callback;
import javax.microedition.lcdui.Graphics;

/**
 * Base astratta dei componenti grafici del gioco.
 */
public abstract class Widget
{

    // Coordinate assolute del widget.
    protected int x;
    protected int y;

    // Proprietario/callback che riceve eventi dal widget.
    protected Callback host;

    // Avanzamento del caricamento (0-100), mostrato dal GameManager.
    protected int loadProgress;

    // Evita che onStart() venga chiamato piu' di una volta.
    private boolean started;

    // Crea il widget con la posizione iniziale fornita dal GameManager.
    public Widget(Callback host)
    {
        this.host = host;
        // Until setPosition is called, the widget sits at the point given by the manager's width
        // and height.
        this.x = GameManager.getInstance().getWidth();
        this.y = GameManager.getInstance().getHeight();
    }


    public int getLoadProgress()
    {
        return this.loadProgress;
    }

    // Assegna la posizione assoluta del widget nello spazio dello schermo.
    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    } // setPosition


    /**
     * onStart runs only on the first call; later calls do nothing.
     */
    public final void start()
    {
        if (!this.started)
        {
            this.started = true;
            this.onStart();
        } // if
    } // start

    /**
     * Makes the manager ignore key presses for the given milliseconds.
     */
    protected static void setKeyDelay(int ms)
    {
        GameManager.getInstance().setKeyDelay(ms);
    } // setKeyDelay

    // Hook eseguito una sola volta da start().
    public abstract void onStart();

    // Gestisce un singolo keycode e restituisce true se il widget ha consumato l'input.
    public abstract boolean handleKey(int keyCode);

    // Aggiorna stato, animazioni o input passivo del componente.
    public abstract void onTick(int ticks);

    // Disegna il componente nelle coordinate correnti.
    public abstract void render(Graphics g);

    // Rilascia le risorse della schermata.
    public abstract void release();
}
