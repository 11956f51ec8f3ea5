/*
 * Single manager the view drives each frame. It routes key presses, time steps and painting to the
 * current screen and to an optional dialog drawn over it, and paints a soft key bar along the
 * bottom of the screen. While setScreen runs the new screen's start(), the manager is in a loading
 * mode: key presses are dropped, update only advances a looping loading animation, and paint shows
 * that animation with a progress bar. The first update after loading disposes that animation.
 * Content is clipped and translated to the setBounds area, and the bar uses full-screen
 * coordinates.
 */
package zensatec.framework;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import zensatec.animation.AnimationPlayer;
import zensatec.gui.BorderFrame;
import zensatec.util.BitmapFont;
import zensatec.util.Callback;

/**
 * Gestore unico delle schermate, pilotato dal GameView.
 * <br/><br/>
 * Ospita la schermata corrente, un eventuale dialogo (Carousel) sopra di essa, la barra dei soft
 * key sotto l'area dei contenuti e la schermata di caricamento mostrata mentre una nuova
 * schermata esegue start().
 */
public final class GameManager {

    /** Slot del soft key sinistro. */
    public static final int LEFT = 0;
    /** Slot del soft key destro. */
    public static final int RIGHT = 1;

    /**
     * Created by the first getInstance call and never replaced afterwards.
     */
    private static GameManager instance;

    // Tasti tenuti premuti, come li traduce il GameView.
    private static final Hashtable heldKeys = new Hashtable();

    /**
     * Receives soft key presses as handle(this, slot, null).
     */
    private Callback listener;
    private BitmapFont font;
    private BorderFrame border;
    private int borderColor;

    // Area dei contenuti.
    private int x, y, width, height;

    /**
     * Controls both drawing the bar and accepting soft key presses.
     */
    private boolean showSoftKeys;
    private final String[] softKeyLabels = new String[2];
    /**
     * Both slots start enabled, and setSoftKeyLabel enables a slot again.
     */
    private final boolean[] softKeyEnabled = { true, true };

    private Widget screen;
    /**
     * Non-null only while setScreen is inside start(); that alone switches input, update and paint
     * into the loading mode.
     */
    private Widget loadingScreen;
    private Carousel dialog;
    /**
     * When true, the screen gets no onTick while the dialog is open, but the dialog's own
     * animation still advances.
     */
    private boolean dialogPause;

    // Tempo residuo durante il quale le pressioni sono ignorate.
    private int delay;

    // Schermata di caricamento.
    private AnimationPlayer loadingAnimation;
    /**
     * The first update of a loading phase creates loadingAnimation from this name, and the first
     * update after the phase disposes it. The other loading fields are read only by paintLoading.
     */
    private String loadingAnimationName;
    private int loadingColor;
    private int loadingBarColor;
    private String loadingText;
    private BitmapFont loadingFont;

    private GameManager() {
    }

    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    public final void setListener(Callback listener) {
        this.listener = listener;
    }

    public final void setFont(BitmapFont font) {
        this.font = font;
    }

    public final void setBorder(BorderFrame border, int color) {
        this.border = border;
        this.borderColor = color;
    }

    public final void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    // ---- Soft key ----

    /** Un'etichetta null nasconde il soft key; impostarla lo riabilita. */
    public final void setSoftKeyLabel(String label, int slot) {
        softKeyLabels[slot] = label;
        softKeyEnabled[slot] = true;
    }

    public final String getSoftKeyLabel(int slot) {
        return softKeyLabels[slot];
    }

    public final void setSoftKeyEnabled(boolean enabled, int slot) {
        softKeyEnabled[slot] = enabled;
    }

    public final void setShowSoftKeys(boolean show) {
        showSoftKeys = show;
    }

    /** @return l'altezza della barra dei soft key */
    public final int getSoftKeyBarHeight() {
        // font and border must be set before this is called, and before paint while soft keys are
        // shown.
        return font.getHeight() + border.getTop() + border.getBottom();
    }

    // ---- Schermate e dialoghi ----

    /**
     * Avvia la schermata; finche' start() non termina (anche su un altro thread) viene mostrata
     * la schermata di caricamento.
     */
    public final void setScreen(Widget screen) {
        // The new screen becomes current only after start returns, and until then screen still
        // holds the previous one. If start throws, loadingScreen stays set, so keys stay ignored
        // and the loading screen keeps being painted.
        loadingScreen = screen;
        screen.start();
        this.screen = screen;
        loadingScreen = null;
    }

    public final Widget getScreen() {
        return screen;
    }

    public final void showLoading(String animation, int color, int barColor, String text,
            BitmapFont font) {
        // Only stores the settings, which take effect in the next loading phase. An animation
        // already running is not replaced by a new name.
        loadingAnimationName = animation;
        loadingColor = color;
        loadingBarColor = barColor;
        loadingText = text;
        loadingFont = font;
    }

    /** Mostra un carousel al centro dello schermo; con pause la schermata non riceve tick. */
    public final void showDialog(Carousel carousel, boolean pause) {
        // The first item is selected and the layout computed before the dialog becomes visible.
        carousel.select(0);
        carousel.layoutChildren();
        dialog = carousel;
        dialogPause = pause;
    }

    public final void closeDialog() {
        // dialogPause is left as it is; it only matters while a dialog is open.
        dialog = null;
    }

    public final Carousel getDialog() {
        return dialog;
    }

    public final void setKeyDelay(int ms) {
        // update decreases this value. Presses are dropped while it is positive, but releases are
        // still processed.
        delay = ms;
    }

    // ---- Input ----

    public static boolean isKeyDown(int code) {
        // Static, so code can poll held keys without the instance; a single set is shared by all
        // callers.
        return heldKeys.containsKey(new Integer(code));
    }

    public final void resetKeys() {
        heldKeys.clear();
    }

    public final void keyPressed(int code) {
        // A dropped press is not recorded as held either, so isKeyDown stays false for it.
        if (delay > 0 || loadingScreen != null) {
            return;
        }
        heldKeys.put(new Integer(code), Boolean.TRUE);
        // -998 is routed to the LEFT slot and -997 to RIGHT. The callback fires only when the bar
        // is shown and the slot has a label, is enabled and has a listener. The key is still
        // passed on below afterwards.
        if (code == -998 || code == -997) {
            final int slot = code == -998 ? LEFT : RIGHT;
            if (showSoftKeys && softKeyLabels[slot] != null && softKeyEnabled[slot]
                    && listener != null) {
                listener.handle(this, slot, null);
            }
        }
        // The local copy keeps the same dialog for the check and the call. An open dialog takes
        // the key instead of the screen.
        final Carousel d = dialog;
        if (d != null) {
            d.handleKey(code);
        } else if (screen != null) {
            screen.handleKey(code);
        }
    }

    public final void keyReleased(int code) {
        // Always removes the key, even during a delay or loading, so a key released then does not
        // stay held.
        heldKeys.remove(new Integer(code));
    }

    // ---- Tick e disegno ----

    public final void update(int ms) {
        // delay can go below zero, since only whether it is positive is checked.
        if (delay > 0) {
            delay -= ms;
        }
        if (loadingScreen != null) {
            // Created once per loading phase and looped endlessly. With no animation name, only
            // the text and the progress bar are shown.
            if (loadingAnimation == null && loadingAnimationName != null) {
                loadingAnimation = new AnimationPlayer();
                loadingAnimation.load(loadingAnimationName);
                loadingAnimation.play(-1);
            }
            if (loadingAnimation != null) {
                loadingAnimation.advance(ms);
            }
            // While loading, neither the screen nor the dialog is ticked.
            return;
        }
        if (loadingAnimation != null) {
            // Disposing also removes the player from the registry that AnimationPlayer.disposeAll
            // uses.
            loadingAnimation.dispose();
            loadingAnimation = null;
        }
        final Carousel d = dialog;
        // Example: with a dialog shown with pause true, only the dialog animates; with false, both
        // run.
        if (screen != null && (d == null || !dialogPause)) {
            screen.onTick(ms);
        }
        if (d != null) {
            d.advanceAnimation(ms);
        }
    }

    public final void paint(Graphics g) {
        final int sw = GameView.screenWidth();
        final int sh = GameView.screenHeight();
        // Screens draw in local coordinates from 0,0 and cannot paint outside the content area.
        g.setClip(x, y, width, height);
        g.translate(x, y);
        try {
            final Widget loading = loadingScreen;
            if (loading != null) {
                paintLoading(g, loading.getLoadProgress());
            } else if (screen != null) {
                screen.render(g);
                final Carousel d = dialog;
                if (d != null) {
                    // The dialog is aligned on the centre of the content area at every paint, so
                    // it follows changes to the bounds.
                    d.alignTo(width / 2, height / 2, 1, 4);
                    d.paint(g);
                }
            }
        } finally {
            // Undone in finally, so an exception from a screen's render still leaves the origin
            // restored and the clip set to the full screen.
            g.translate(-x, -y);
            g.setClip(0, 0, sw, sh);
        }
        if (showSoftKeys) {
            final int barHeight = getSoftKeyBarHeight();
            // The bar sits at the bottom of the whole screen, in screen coordinates, independently
            // of the content bounds.
            final int barY = sh - barHeight;
            g.setColor(borderColor);
            g.fillRect(0, barY, sw, barHeight);
            border.paint(g, 0, barY, sw, barHeight);
            final int ty = barY + border.getTop();
            if (softKeyLabels[LEFT] != null && softKeyEnabled[LEFT]) {
                // A label is drawn only when it is set and enabled. The left one is placed at the
                // border's left inset, the right one against sw minus the right inset.
                font.drawString(g, softKeyLabels[LEFT], border.getLeft(), ty, 0, 3);
            }
            if (softKeyLabels[RIGHT] != null && softKeyEnabled[RIGHT]) {
                font.drawString(g, softKeyLabels[RIGHT], sw - border.getRight(), ty, 2, 3);
            }
        }
    }

    // Animazione, testo e barra di avanzamento (progress da 0 a 100).
    private void paintLoading(Graphics g, int progress) {
        g.setColor(0);
        // The area is cleared to black first, then the animation is centred using the width and
        // height the player reports.
        g.fillRect(0, 0, width, height);
        if (loadingAnimation != null) {
            loadingAnimation.draw(g, (width - loadingAnimation.getWidth()) / 2,
                    (height - loadingAnimation.getHeight()) / 2);
        }
        final int ty = height / 2;
        // loadingFont is used without a null check, so showLoading must have been called before a
        // loading phase is painted.
        loadingFont.drawString(g, loadingText, width / 2, ty, 1, 5);
        final int bw = width / 2;
        final int bx = (width - bw) / 2;
        final int by = ty + 4;
        g.setColor(loadingBarColor);
        // Example: width 240 gives a 120 px bar at x 60, and progress 50 fills 60 px. The outline
        // is drawn after the fill, in loadingColor, across the full bar width.
        g.fillRect(bx, by, bw * progress / 100, 6);
        g.setColor(loadingColor);
        g.drawRect(bx, by, bw, 6);
    }
}
