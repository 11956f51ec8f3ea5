/*
 * Keeps one shared pointer position inside rectangular bounds and draws it, either as a drawable
 * with an optional shadow offset toward the lower right, or as a small two-tone crosshair. The
 * movement methods return whether the step stayed inside the bounds: moveTo rejects points outside
 * them, while the step methods clamp to the edge. The stored position is the pointer's anchor
 * point, and getDrawX and getDrawY turn it into the image's top-left.
 */
package zensatec.gui;

import javax.microedition.lcdui.Graphics;

import zensatec.math.Rectangle;
import zensatec.resource.Drawable;

public final class Cursor {

  /**
   * Creates the instance on the first call, so every caller shares the same position, images and
   * bounds.
   */
  public static Cursor getInstance() {
    if (instance == null) {
      instance = new Cursor();
    }
    return instance;
  }

  public final void setPointerImage (Drawable pointer) {
    pointerImage = pointer;
  }

  public final int getX() {
    return cursorX;
  }

  public final int getY() {
    return cursorY;
  }

  /**
   * Subtracts the image anchor to give where the image's top-left lands; without a pointer image
   * it equals getX.
   */
  public final int getDrawX() {
    int x = cursorX;
    if (pointerImage != null) {
      x -= pointerImage.getAnchorX();
    }
    return x;
  }

  public final int getDrawY() {
    int y = cursorY;
    if (pointerImage != null) {
      y -= pointerImage.getAnchorY();
    }
    return y;
  }

  public final int getWidth() {
    // Without a pointer image a 10 px box is assumed, and a shadow image adds its full width.
    int w = pointerImage != null ? pointerImage.getWidth() : 10;
    if (shadowImage != null) {
      w += shadowImage.getWidth();
    }
    return w;
  }

  public final int getHeight() {
    int h = pointerImage != null ? pointerImage.getHeight() : 10;
    if (shadowImage != null) {
      h += shadowImage.getHeight();
    }
    return h;
  }

  public final Rectangle getBounds() {
    return bounds;
  }

  /**
   * Leaves the position unchanged and returns false when bounds does not contain the point.
   */
  public final boolean moveTo (int x, int y) {
    boolean success;
    if (bounds.contains(x, y)) {
      cursorX = x;
      cursorY = y;
      success = true;
    }
    else {
      success = false;
    }
    return success;
  }

  public final void setX (int x) {
    moveTo(x, cursorY);
  }

  public final void setBounds (int x, int y, int w, int h) {
    bounds.setBounds(x, y, w, h);
  }

  public final void setShadowImage (Drawable shadow) {
    shadowImage = shadow;
  }

  public final void centerOnBounds() {
    cursorX = bounds.x + bounds.width / 2;
    cursorY = bounds.y + bounds.height / 2;
  }

  /**
   * Returns false when the move is clamped or when dx is 0. Example: bounds x 0 and width 100,
   * cursorX 95, dx 10 gives 105, which is clamped to 100 and returns false.
   */
  public final boolean moveHorizontal (int dx) {
    boolean success = false;
    cursorX += dx;
    if (dx < 0) {
      int minX = bounds.x;
      if (cursorX < minX) {
        cursorX = minX;
      }
      else success = true;
    }
    else
    if (dx > 0) {
      int maxX = bounds.x + bounds.width;
      if (cursorX > maxX) {
        cursorX = maxX;
      }
      else success = true;
    }
    return success;
  }

  /**
   * Applies the same clamping and return rule as moveHorizontal on the vertical axis.
   */
  public final boolean moveVertical (int dy) {
    boolean success = false;
    cursorY += dy;
    if (dy < 0) {
      int minY = bounds.y;
      if (cursorY < minY) {
        cursorY = minY;
      }
      else success = true;
    }
    else
    if (dy > 0) {
      int maxY = bounds.y + bounds.height;
      if (cursorY > maxY) {
        cursorY = maxY;
      }
      else success = true;
    }
    return success;
  }

  public final void paint (Graphics g) {
    // These default shadow offsets apply only when there is no pointer image.
    int dx = 10;
    int dy = 10;

    if (pointerImage != null) {
      // dx is the horizontal shadow offset and dy the vertical one. Example: height 30 and
      // anchorY 3 give 27, so the shadow sits 18 px down.
      dy = pointerImage.getHeight() - pointerImage.getAnchorY();
      dx = pointerImage.getWidth() - pointerImage.getAnchorX();
      dx = 2 * dx / 3; // two thirds of the way
      dy = 2 * dy / 3; // two thirds of the way
    }

    // The shadow is drawn first so the pointer covers it.
    if (shadowImage != null) {
      shadowImage.draw(g, cursorX + dx, cursorY + dy);
    }

    if (pointerImage != null) {
      pointerImage.draw(g, cursorX, cursorY);
    }
    else {
      g.setColor(0x00000000); // Black
      // Black arms shifted 1 px up and left under the white ones give a crosshair that shows on
      // both light and dark backgrounds.
      int arm = 5;
      g.drawLine(cursorX - arm - 1, cursorY - 1, cursorX + arm - 1, cursorY - 1);
      g.drawLine(cursorX - 1, cursorY - arm - 1, cursorX - 1, cursorY + arm - 1);

      g.setColor(0x00ffffff); // White
      g.drawLine(cursorX - arm, cursorY, cursorX + arm, cursorY);
      g.drawLine(cursorX, cursorY - arm, cursorX, cursorY + arm);
    }
  }

  private Cursor() {
    // These bounds apply until setBounds replaces them.
    bounds = new Rectangle(0, 0, 100, 100);
  }

  private int cursorX;
  private int cursorY;

  private Drawable shadowImage;
  private Drawable pointerImage;

  private Rectangle bounds;

  private static Cursor instance = null;

}
