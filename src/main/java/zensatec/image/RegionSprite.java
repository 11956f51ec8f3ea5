/*
 * Draws one rectangular region of a RegionSheet image, with a stored offset acting as its anchor
 * and with optional mirroring. The stored flips and the per-call flips are combined, then mapped
 * to a MIDP Sprite transform.
 */
package zensatec.image;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import zensatec.resource.Drawable;

public final class RegionSprite implements Drawable {

  public RegionSprite (RegionSheet sheet) {
    this.sheet = sheet;
  }

  public final String getName() {
    return name;
  }

  public final int getWidth() {
    return regionWidth;
  }

  public final int getHeight() {
    return regionHeight;
  }

  public final int getAnchorX() {
    return offsetX;
  }

  public final int getAnchorY() {
    return offsetY;
  }

  public final void setRegion (int x, int y, int w, int h) {
    regionX = x;
    regionY = y;
    regionWidth = w;
    regionHeight = h;
  }

  public final void setFlip (boolean flipHorizontal, boolean flipVertical) {
    flipX = flipHorizontal;
    flipY = flipVertical;
  }

  /**
   * The offset is subtracted from the draw position, so the (x, y) passed to draw marks this point
   * of the region.
   */
  public final void setOffset (int x, int y) {
    offsetX = x;
    offsetY = y;
  }

  public final void setName (String n) {
    name = n;
  }

  public final void draw (Graphics g, int x, int y) {
    drawFlipped(g, x, y, false, false);
  }

  public final void drawFlipped (Graphics g, int x, int y, boolean flipHorizontal, boolean flipVertical) {
    int ox = offsetX;
    int oy = offsetY;
    int transform = Sprite.TRANS_NONE;

    // drawRegion throws IllegalArgumentException when the region falls outside the sheet image;
    // the exception is caught, so such a sprite simply draws nothing.
    try {
      // XOR lets a per-call flip cancel a stored one. Flipping both ways equals a 180 degree
      // rotation, and a vertical flip alone is a mirror combined with that rotation.
      boolean fxFlip = flipHorizontal ^ flipX;
      boolean fyFlip = flipVertical ^ flipY;
      if (fxFlip && fyFlip) {
        transform = Sprite.TRANS_ROT180;
      }
      else
      if (fxFlip) {
        transform = Sprite.TRANS_MIRROR;
      }
      else
      if (fyFlip) {
        transform = Sprite.TRANS_MIRROR_ROT180;
      }
      g.drawRegion(sheet.getImage(), regionX, regionY, regionWidth, regionHeight, transform, x - ox, y - oy, Graphics.LEFT | Graphics.TOP);
    }
    catch (IllegalArgumentException e) {}
  }

  private String name;
  private RegionSheet sheet;
  private int regionX = 0;
  private int regionY = 0;
  private int regionWidth = 0;
  private int regionHeight = 0;
  private int offsetX = 0;
  private int offsetY = 0;
  private boolean flipX = false;
  private boolean flipY = false;

}
