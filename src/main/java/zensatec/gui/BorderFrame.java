/*
 * Paints a rectangular frame with an optional fill, either from solid colors with optional rounded
 * corners and a drop shadow, or from eight drawable pieces laid around the edge. The setters
 * choose the frame kind, the fill kind and the insets; setPieces derives the insets from the piece
 * sizes, and the colored frame reads the insets as corner arcs. paint draws the fill first and the
 * border over it, either straight to the target or through a cached image that most setters
 * discard. advanceAnimation forwards elapsed time to an animated fill image.
 */
package zensatec.gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zensatec.animation.AnimationPlayer;
import zensatec.image.Tiler;
import zensatec.resource.Drawable;

public final class BorderFrame {

  public final int getLeft() {
    return left;
  }

  public final int getRight() {
    return right;
  }

  public final int getTop() {
    return top;
  }

  public final int getBottom() {
    return bottom;
  }

  /**
   * For either color, -1 means nothing is drawn. With rounded set, paintBorder uses the smaller of
   * the left and right insets and the smaller of the top and bottom insets as the arc sizes, so
   * the current insets shape the corners.
   */
  public final void setColors (int border, int fill, boolean rounded, boolean shadowed) {
    frameType = FRAME_TYPE_COLORS;
    borderColor = border;
    fillColor = fill;
    this.rounded = rounded;
    shadow = shadowed;
    cachedImage = null;
  }

  /**
   * The array is read at indices 0 to 7, so it needs at least eight entries; any of them may be
   * null.
   */
  public final void setPieces (Drawable[] pieces) {
    frameType = FRAME_TYPE_PIECES;
    this.pieces = pieces;
    Drawable piece;

    // Each inset takes the size of the first non-null piece on that side, corners before the edge
    // piece. Example: NW null and SW 6 px wide give left 6; with NW, SW and W all null, left is 0.
    piece = pieces[PIECE_NW] != null ? pieces[PIECE_NW] : pieces[PIECE_SW];
    piece = piece != null ? piece : pieces[PIECE_W];
    left = piece != null ? piece.getWidth() : 0;

    piece = pieces[PIECE_NE] != null ? pieces[PIECE_NE] : pieces[PIECE_SE];
    piece = piece != null ? piece : pieces[PIECE_E];
    right = piece != null ? piece.getWidth() : 0;

    piece = pieces[PIECE_NW] != null ? pieces[PIECE_NW] : pieces[PIECE_NE];
    piece = piece != null ? piece : pieces[PIECE_N];
    top = piece != null ? piece.getHeight() : 0;

    piece = pieces[PIECE_SW] != null ? pieces[PIECE_SW] : pieces[PIECE_SE];
    piece = piece != null ? piece : pieces[PIECE_S];
    bottom = piece != null ? piece.getHeight() : 0;

    cachedImage = null;
  }

  public final void setSolidFill (int color) {
    fillType = FILL_TYPE_SOLID;
    solidColor = color;
    cachedImage = null;
  }

  public final void setImageFill (Drawable image) {
    fillType = FILL_TYPE_IMAGE;
    fillImage = image;
    cachedImage = null;
  }

  /**
   * Overwrites any insets that setPieces derived, so when both are used this call must come after
   * setPieces.
   */
  public final void setInsets (int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  protected final void clearCache() {
    cachedImage = null;
  }

  /**
   * Nothing is drawn while both the frame kind and the fill kind are unset. In buffered mode the
   * first call renders into a w by h image and later calls reuse it, so a new size only shows once
   * a setter or clearCache drops the cache.
   */
  public final void paint (Graphics g, int x, int y, int w, int h) {
    if (frameType != FRAME_TYPE_NONE || fillType != FILL_TYPE_NONE) {
      if (buffered) {
        if (cachedImage == null) {
          cachedImage = Image.createImage(w, h);
          Graphics imgG = cachedImage.getGraphics();
          paintFill(imgG, x, y, w, h);
          paintBorder(imgG, x, y, w, h);
        }
        g.drawImage(cachedImage, x, y, Graphics.LEFT | Graphics.TOP);
      }
      else {
        paintFill(g, x, y, w, h);
        paintBorder(g, x, y, w, h);
      }
    }
  }

  private void paintBorder (Graphics g, int x, int y, int w, int h) {
    switch (frameType) {
      case FRAME_TYPE_NONE:
        break;
      case FRAME_TYPE_PIECES: {
        int outerLeft = x;
        int outerRight = x + w;
        int outerTop = y;
        int outerBottom = y + h;
        // Inner edges sit inside the outer rectangle by the insets; corner pieces fill the inset
        // corners and edge pieces are tiled along innerW or innerH. Example: x 0, w 100, left 8,
        // right 8 give innerLeft 8, innerRight 92 and innerW 84.
        int innerLeft = outerLeft + left;
        int innerRight = outerRight - right;
        int innerTop = outerTop + top;
        int innerBottom = outerBottom - bottom;
        int innerW = innerRight - innerLeft;
        int innerH = innerBottom - innerTop;

        // Each corner piece is drawn at the top-left of its inset corner cell; Tiler clips the
        // edge tiles, so a partial last tile is cut off at the corner.
        if (pieces[PIECE_NW] != null) {
          pieces[PIECE_NW].draw(g, outerLeft, outerTop);
        }
        if (pieces[PIECE_N] != null) {
          Tiler.fillTiled(g, pieces[PIECE_N], pieces[PIECE_N].getWidth(), top, innerLeft, outerTop, innerW, top);
        }
        if (pieces[PIECE_NE] != null) {
          pieces[PIECE_NE].draw(g, innerRight, outerTop);
        }
        if (pieces[PIECE_W] != null) {
          Tiler.fillTiled(g, pieces[PIECE_W], left, pieces[PIECE_W].getHeight(), outerLeft, innerTop, left, innerH);
        }
        if (pieces[PIECE_E] != null) {
          Tiler.fillTiled(g, pieces[PIECE_E], right, pieces[PIECE_E].getHeight(), innerRight, innerTop, right, innerH);
        }
        if (pieces[PIECE_SW] != null) {
          pieces[PIECE_SW].draw(g, outerLeft, innerBottom);
        }
        if (pieces[PIECE_S] != null) {
          Tiler.fillTiled(g, pieces[PIECE_S], pieces[PIECE_S].getWidth(), bottom, innerLeft, innerBottom, innerW, bottom);
        }
        if (pieces[PIECE_SE] != null) {
          pieces[PIECE_SE].draw(g, innerRight, innerBottom);
        }
        break;
      }
      case FRAME_TYPE_COLORS: {
        int arcW = 0;
        int arcH = 0;
        if (rounded) {
          arcW = Math.min(left, right);
          arcH = Math.min(top, bottom);
        }

        int offsetX = 0;
        int offsetY = 0;

        // The shadow is the same shape shifted 2 px right and down. The face is then shrunk by 2
        // px, so the face and the shadow together still span w by h.
        if (shadow) {
          offsetX = 2;
          offsetY = 2;
          g.setColor(0x00000000); // Black
          g.fillRoundRect(x + offsetX, y + offsetY, w - offsetX, h - offsetY, arcW, arcH);
        }

        if (fillColor != -1) {
          g.setColor(fillColor);
          g.fillRoundRect(x, y, w - offsetX, h - offsetY, arcW, arcH);
        }

        // The outline is drawn after the fill so that it stays visible on top of it.
        if (borderColor != -1) {
          g.setColor(borderColor);
          g.drawRoundRect(x, y, w - offsetX, h - offsetY, arcW, arcH);
        }
      }
    }
  }

  /**
   * Fills only the area inside the insets; paint calls this before paintBorder, so the border
   * covers the fill's edges.
   */
  private void paintFill (Graphics g, int x, int y, int w, int h) {
    int innerLeft = x + left;
    int innerRight = x + w - right;
    int innerTop = y + top;
    int innerBottom = y + h - bottom;
    int innerW = innerRight - innerLeft;
    int innerH = innerBottom - innerTop;

    switch (fillType) {
      case FILL_TYPE_NONE:
        break;
      case FILL_TYPE_SOLID:
        // Rounded frames get no solid inner fill. The shadow offset trims 2 px off the right and
        // bottom to match the shrunken colored face.
        if (solidColor != -1 && !rounded) {
          int offsetX = 0;
          int offsetY = 0;

          if (shadow) {
            offsetX = 2;
            offsetY = 2;
          }

          g.setColor(solidColor);
          g.fillRect(innerLeft, innerTop, innerW - offsetX, innerH - offsetY);
        }
        break;
      case FILL_TYPE_IMAGE:
        // Tiles the image at its own size across the whole inner area.
        Tiler.fillTiled(g, fillImage, fillImage.getWidth(), fillImage.getHeight(), innerLeft, innerTop, innerW, innerH);
    }
  }

  /**
   * Only a fill image that is an AnimationPlayer is advanced, and dt is passed through unchanged.
   */
  public final void advanceAnimation (int dt) {
    if (fillImage instanceof AnimationPlayer) {
      ((AnimationPlayer) fillImage).advance(dt);
    }
  }

  private int left;
  private int right;
  private int top;
  private int bottom;
  private int frameType = FRAME_TYPE_NONE;
  private int fillType = FILL_TYPE_NONE;
  private boolean rounded = false;
  private boolean shadow = false;
  // -1 means no color
  private int fillColor = -1;
  private int borderColor = 0;

  private Drawable[] pieces;

  private int solidColor = -1;
  private Drawable fillImage;

  /**
   * Holds the rendered frame that paint reuses in buffered mode; setColors, setPieces,
   * setSolidFill, setImageFill and clearCache set it to null to force a new render.
   */
  private Image cachedImage;
  private boolean buffered;

  private static final int FRAME_TYPE_NONE = 0;
  private static final int FRAME_TYPE_COLORS = 1;
  private static final int FRAME_TYPE_PIECES = 2;

  private static final int FILL_TYPE_NONE = 0;
  private static final int FILL_TYPE_SOLID = 1;
  private static final int FILL_TYPE_IMAGE = 2;

  /**
   * Indices into pieces, running clockwise from the top-left corner.
   */
  private static final int PIECE_NW = 0;
  private static final int PIECE_N = 1;
  private static final int PIECE_NE = 2;
  private static final int PIECE_E = 3;
  private static final int PIECE_SE = 4;
  private static final int PIECE_S = 5;
  private static final int PIECE_SW = 6;
  private static final int PIECE_W = 7;

}
