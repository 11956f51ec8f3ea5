/*
 * Wraps an Image as a Drawable that is drawn with a fixed anchor, so the anchor offsets it reports
 * match where drawImage places the image.
 */
package zensatec.image;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zensatec.resource.Drawable;

public final class ImageSprite implements Drawable {

  public final void setImage (Image image) {
    this.image = image;
  }

  public final Image getImage() {
    return image;
  }

  public final void draw (Graphics g, int x, int y) {
    g.drawImage(image, x, y, anchor);
  }

  /**
   * Both size getters read the image, so setImage must be called first.
   */
  public final int getWidth() {
    return image.getWidth();
  }

  public final int getHeight() {
    return image.getHeight();
  }

  /**
   * Maps the anchor to a pixel offset from the left edge. With the default LEFT|TOP anchor, no
   * case matches and the offset stays 0.
   */
  public final int getAnchorX() {
    int ax = 0;
    switch (anchor) {
      case Graphics.HCENTER: {
        ax = getWidth() / 2;
        break;
      }
      case Graphics.RIGHT: {
        ax = getWidth();
      }
    }
    return ax;
  }

  public final int getAnchorY() {
    int ay = 0;
    switch (anchor) {
      case Graphics.VCENTER: {
        ay = getHeight() / 2;
        break;
      }
      case Graphics.BOTTOM: {
        ay = getHeight();
      }
    }
    return ay;
  }

  private Image image;
  private int anchor = Graphics.LEFT | Graphics.TOP;
}
