/*
 * Covers a rectangle with repeated copies of a drawable, starting at its top-left and clipped to
 * its bounds.
 */
package zensatec.image;

import javax.microedition.lcdui.Graphics;

import zensatec.framework.GameView;
import zensatec.resource.Drawable;

public final class Tiler {

  public static final void fillTiled (Graphics g, Drawable image, int stepW, int stepH, int x, int y, int w, int h) {
    // clipRect only narrows the clip, so it is wrapped in pushClip and popClip. stepW and stepH
    // must be positive.
    GameView.pushClip();
    g.clipRect(x, y, w, h);
      {
        for (int dy = 0; dy < h; dy += stepH) {
          for (int dx = 0; dx < w; dx += stepW) {
            image.draw(g, x + dx, y + dy);
          }
        }
      }
    GameView.popClip();
  }

}
