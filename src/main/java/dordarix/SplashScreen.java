package dordarix;

import zensatec.framework.Widget;
import zensatec.resource.Drawable;
import zensatec.util.Callback;

import javax.microedition.lcdui.Graphics;

/**
 * Splash screen showing logo animation sequence.
 */
public final class SplashScreen extends Widget {

    /** Screen background color. */
    private int backgroundColor;

    /** Display duration per logo. */
    private int duration;

    /** Logos to show. */
    private Drawable[] logos;

    /** Current logo index. */
    private int logoIndex;

    /** Elapsed display time. */
    private int elapsed;

    /** True when done. */
    private boolean finished;

    /** True after minimum display time. */
    private boolean ready;

    /**
     * Creates a splash screen.
     */
    public SplashScreen(Drawable[] logos, int backgroundColor, int duration,
            Callback host) {
        super(host);
        this.logos = logos;
        this.backgroundColor = backgroundColor;
        this.duration = duration;
    }

    public final void onStart() {
    }

    public final boolean handleKey(int keyCode) {
        boolean handled = false;
        if (!finished && ready) {
            nextLogo();
            handled = true;
        }
        return handled;
    }

    public final void onTick(int delta) {
        if (!finished) {
            elapsed += delta;
            // Keys can skip a logo only after a quarter of its time. For example, with 2000 it is
            // after more than 500.
            ready = elapsed > duration / 4;
            if (elapsed >= duration) {
                nextLogo();
            }
        }
    }

    /**
     * Advances to next logo or finishes.
     */
    private void nextLogo() {
        elapsed = 0;
        logoIndex++;
        // The index stays on the last logo so render still has one to draw. finished stops any
        // further callback to the host.
        if (logoIndex == logos.length) {
            logoIndex = logos.length - 1;
            host.handle(this, 0, null);
            finished = true;
        }
    }

    public final void render(Graphics g) {
        g.setColor(backgroundColor);
        // x and y are used here as the width and height of the area, and the logo is centred
        // within it.
        g.fillRect(0, 0, x, y);
        final Drawable logo = logos[logoIndex];
        logo.draw(g, (x - logo.getWidth()) / 2, (y - logo.getHeight()) / 2);
    }

    public final void release() {
    }
}
