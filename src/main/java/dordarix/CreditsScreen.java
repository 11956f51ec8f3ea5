/*
 * Shows a looping background animation centered on the screen and, in two of its four states, a
 * text panel on top of it. The host picks the state through showCover, showBack, showInfo or
 * showEndCredits, and each of these loads the animation for that state. onTick then does one of
 * two things: for info text it passes held UP/DOWN keys to the panel, and for the end credits it
 * scrolls the panel upward and wraps it around. FIRE is the only key reported back to the host.
 */
package dordarix;

import zensatec.animation.AnimationPlayer;
import zensatec.framework.GameManager;
import zensatec.framework.GameView;
import zensatec.framework.Widget;
import zensatec.gui.TextScroller;
import zensatec.resource.ResourceManager;
import zensatec.util.BitmapFont;
import zensatec.util.Callback;
import zensatec.util.HashResourceMap;
import zensatec.util.Log;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Credits and info screen with animation and scrolling text.
 */
public final class CreditsScreen extends Widget {

    /** Animation state. */
    private int state = -1;

    /** Text display widget. */
    private TextScroller textPanel;

    /** Animation player. */
    private AnimationPlayer animation;

    /** Vertical scroll position. */
    private int scrollY;

    /** Animation names indexed by state. */
    private static final String[] animationNames = { "cover", "back", "back",
            "end" };

    /**
     * Creates credits screen.
     */
    public CreditsScreen(Callback host) {
        super(host);
        animation = new AnimationPlayer();
        // The panel uses the "fw" font, so that font must already be loaded under that name when
        // this constructor runs.
        textPanel = new TextScroller(2, BitmapFont.get("fw"));
        textPanel.setMargins(10, 10, 10, 10);
    }

    public final void onStart() {
        // Sizes the panel to x by y so that info text fills the widget; showEndCredits later
        // replaces this height.
        textPanel.setSize(x, y);
    }

    /**
     * Shows cover animation.
     */
    public final void showCover() {
        setState(0);
    }

    /**
     * Shows scrolling end credits.
     */
    public final void showEndCredits() {
        setState(3);
        // Starting at y puts the text at the far end of the scroll; onTick counts down from here.
        scrollY = y;
        final HashResourceMap data = (HashResourceMap) ResourceManager.get(
                0, "info");
        textPanel.setText(data.get("theend"));
        // The height is twice the text height, and onTick wraps once scrollY drops below minus
        // this height. Example: with y 200 and text height 150, the panel is 300 tall; it scrolls
        // from 200 to -301 in 501 ticks, then restarts at 200.
        textPanel.setSize(x, textPanel.getTextHeight() * 2);
        textPanel.setPosition(0, scrollY);
    }

    /**
     * Shows info text for given section.
     */
    public final void showInfo(String key) {
        setState(2);
        scrollY = 0;
        final HashResourceMap data = (HashResourceMap) ResourceManager.get(
                0, "info");
        final String text = data.get(key);
        textPanel.setMode(1);
        textPanel.setText(text);
        // Every call resets the text to the top and to full size, so any scroll offset left from
        // earlier text is dropped.
        textPanel.setSize(x, y);
        textPanel.setPosition(0, 0);
    }

    /**
     * Shows back animation.
     */
    public final void showBack() {
        setState(1);
    }

    /**
     * Loads animation for state.
     */
    private void setState(int state) {
        // The previous animation is freed before the next one is loaded, so only one is held at a
        // time.
        animation.dispose();
        this.state = state;
        // state indexes animationNames: 0 cover, 1 back, 2 info, 3 end.
        animation.load(animationNames[state]);
        animation.play(-1);
    }

    public final boolean handleKey(int keyCode) {
        boolean handled = false;
        // Only FIRE is reported, as category 0 with the key code as payload; any other key returns
        // false so the caller can deal with it.
        if (keyCode == Canvas.FIRE) {
            host.handle(this, 0, new Integer(keyCode));
            handled = true;
        }
        return handled;
    }

    public final void onTick(int delta) {
        animation.advance(delta);
        if (state == 2) {
            // Polls held keys on every tick rather than reacting to key events, so holding a key
            // keeps scrolling; UP wins if both keys are down.
            if (GameManager.isKeyDown(Canvas.UP)) {
                textPanel.handleKey(Canvas.UP);
            } else if (GameManager.isKeyDown(Canvas.DOWN)) {
                textPanel.handleKey(Canvas.DOWN);
            }
        } else if (state == 3) {
            // Moves one unit per tick whatever delta is, so the scroll speed follows the tick
            // rate.
            scrollY--;
            if (scrollY < -textPanel.getHeight()) {
                scrollY = y;
            }
            textPanel.setPosition(0, scrollY);
        }
    }

    public final void render(Graphics g) {
        try {
            // Centers on the full screen size taken from GameView, not on the widget's own extent.
            animation.draw(
                    g,
                    (GameView.screenWidth() - animation.getWidth()) / 2,
                    (GameView.screenHeight() - animation.getHeight()) / 2);
            if (state == 3 || state == 2) {
                textPanel.paint(g);
            }
        } catch (Throwable t) {
            Log.error("CreditsScreen.render " + t);
        }
    }

    public final void release() {
        // Only the animation is freed; the text panel is kept and reused by the next show call.
        animation.dispose();
    }
}
