/*
 * Paints a list of widgets in insertion order and moves the shared Cursor with the direction keys.
 * There are two input paths. A key event reaches handleKey. Held keys are polled from GameManager
 * on every tick, with at most one vertical and one horizontal step per tick. Both paths go through
 * movePointer, which acts only when the screen is active and the current panel shows the pointer,
 * and which reports each move to onUpdate. Each tick also advances the animation of every
 * component.
 */
package zensatec.framework;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import zensatec.gui.Cursor;
import zensatec.util.Callback;
import zensatec.util.ObjectList;

/**
 * Schermata base con una lista di componenti grafici e il puntatore condiviso.
 * <br/><br/>
 * I tasti direzionali muovono il puntatore entro i limiti del pannello corrente; ogni spostamento
 * viene notificato a onUpdate().
 */
public abstract class GameScreen extends Widget {

    // Dimensioni con cui la schermata e' stata creata.
    protected int screenWidth;
    protected int screenHeight;

    // Il puntatore.
    protected Cursor cursor;

    // Componenti disegnati nell'ordine di inserimento.
    private ObjectList components = new ObjectList();

    private zensatec.gui.Widget currentPanel;
    private boolean showPointer;
    private boolean active;
    private int scrollStep = 1;

    public GameScreen(Callback host) {
        super(host);
        screenWidth = x;
        screenHeight = y;
        cursor = Cursor.getInstance();
    }

    protected final void addComponent(zensatec.gui.Widget w) {
        components.add(w);
    }

    /** Con showPointer il puntatore e' visibile e limitato al pannello. */
    protected final void setCurrentPanel(zensatec.gui.Widget panel, boolean showPointer) {
        currentPanel = panel;
        this.showPointer = showPointer;
        // With showPointer false the cursor is not handed to the panel at all, and movePointer
        // then ignores the direction keys.
        if (showPointer) {
            panel.applyClip(cursor);
        }
    }

    protected final zensatec.gui.Widget getCurrentPanel() {
        return currentPanel;
    }

    // Una schermata inattiva non muove ne' mostra il puntatore.
    protected final void setActive(boolean active) {
        this.active = active;
    }

    protected final void setScrollStep(int step) {
        scrollStep = step;
    }

    // Chiamato dopo ogni spostamento del puntatore.
    protected void onUpdate(int previousX, int x, int y) {
    }

    // Sposta il puntatore secondo il tasto direzionale; false per gli altri tasti.
    private boolean movePointer(int keyCode) {
        // Returning false reports the key as not handled, both to handleKey's caller and to
        // onTick, which ignores it.
        if (!active || !showPointer) {
            return false;
        }
        // Only the horizontal position from before the move is kept for onUpdate; the vertical one
        // is not passed on.
        final int previousX = cursor.getX();
        switch (keyCode) {
        case Canvas.UP:
            // Each move is scrollStep long. The default is 1, so after setScrollStep(4) a single
            // UP moves the pointer 4 up.
            cursor.moveVertical(-scrollStep);
            break;
        case Canvas.DOWN:
            cursor.moveVertical(scrollStep);
            break;
        case Canvas.LEFT:
            cursor.moveHorizontal(-scrollStep);
            break;
        case Canvas.RIGHT:
            cursor.moveHorizontal(scrollStep);
            break;
        default:
            return false;
        }
        onUpdate(previousX, cursor.getX(), cursor.getY());
        return true;
    }

    public boolean handleKey(int keyCode) {
        return movePointer(keyCode);
    }

    public void onTick(int ms) {
        // Held keys are polled every tick. UP wins over DOWN and LEFT wins over RIGHT, but one
        // vertical and one horizontal key move together, giving a diagonal step per tick.
        if (GameManager.isKeyDown(Canvas.UP)) {
            movePointer(Canvas.UP);
        } else if (GameManager.isKeyDown(Canvas.DOWN)) {
            movePointer(Canvas.DOWN);
        }
        if (GameManager.isKeyDown(Canvas.LEFT)) {
            movePointer(Canvas.LEFT);
        } else if (GameManager.isKeyDown(Canvas.RIGHT)) {
            movePointer(Canvas.RIGHT);
        }
        // Animations advance on every tick, even while the screen is inactive or a component is
        // hidden.
        for (int i = 0; i < components.size(); i++) {
            ((zensatec.gui.Widget) components.get(i)).advanceAnimation(ms);
        }
    }

    public void render(Graphics g) {
        for (int i = 0; i < components.size(); i++) {
            final zensatec.gui.Widget w = (zensatec.gui.Widget) components.get(i);
            // Hidden components are skipped here but still animated in onTick.
            if (w.isVisible()) {
                w.paint(g);
            }
        }
        // The pointer is painted after all components, so it lies above them, and only under the
        // same condition that lets it move.
        if (active && showPointer) {
            cursor.paint(g);
        }
    }
}
