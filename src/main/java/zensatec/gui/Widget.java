package zensatec.gui;

import zensatec.math.Rectangle;
import zensatec.util.Callback;
import javax.microedition.lcdui.Graphics;

/**Base class for non-thread safe components.<p>
 * Widget is the base class for all UI elements within Zensatec,
 * this class contains the required routines to implement the most basic
 * functionalities of an UI component such as it's positioning, size and
 * margins.
 */
public abstract class Widget implements Callback{
	protected int x, y, right, bottom;
	protected int width, height;
	protected int innerX, innerY, innerRight, innerBottom, innerWidth, innerHeight;
	protected int marginLeft, marginTop, marginRight, marginBottom;
	protected BorderFrame border;
	protected boolean focused;
	protected boolean visible = true;
	
	protected Widget () {
		
	}
	
	/**Process the key input, normally reimplemented by all widgets
	 * that consumes key input.
	 * @param keyCode key input code
	 */
	public boolean handleKey (int keyCode) {
		return false;
	}
	
	/**Go through the entire hierarchy of GUI components with this
	 * method and let every component process an animation step
	 */
	public void advanceAnimation (int dt) {
		// Forwards the elapsed time to the border's animation step; a widget without a border does
		// nothing here.
		if (border != null) {
			border.advanceAnimation(dt);
		}
	}
	
	/**Render this widget.
	 * @param g - on-screen graphics buffer
	 */
	public void paint (Graphics g) {
		// Stub
	}
	
	/* (non-Javadoc)
	 * @see zensatec.util.Callback#handle(java.lang.Object, int, java.lang.Object)
	 */
	@Override
	public void handle (Object source, int action, Object extra) {
		// Stub	
	}
	
	protected void onSizeChanged () {
		updateLayout();
	}
	
	protected void onMarginChanged () {
		updateLayout();
	}

	
	/**Hook for subclasses to arrange their content.*/
	protected void updateLayout() {
		
	}
	

	private void updateBounds () {
		// Inner rectangle is the outer one minus the margins, e.g. x=10, width=50, margins 4 and 6
		// give innerX=14, innerRight=54, innerWidth=40.
		innerX = x + marginLeft;
		innerY = y + marginTop;
		
		innerRight = right - marginRight;
		innerBottom = bottom - marginBottom;
		
		innerWidth = innerRight - innerX;
		innerHeight = innerBottom - innerY;
	}
	
	protected final void paintFrame(Graphics g) {
		if (border != null) {
			border.paint(g, x, y, width, height);
		}
	}
	
	/**Set the Widgets Position by specifying the absolute x and y coordinates.
	 * @param x
	 * @param y
	 */
	public final void setPosition (int x, int y) {
		this.x = x;
		this.y = y;
		// Keeps the current size and only moves the widget; onSizeChanged is not called.
		this.right = x + width;
		this.bottom = y + height;
		
		updateBounds();
	}
	
	/**Set the position of this widget relative to the provided coordinates.
	 * 
	 * @param x
	 * @param y
	 * @param hAnchor 1 for horizontal centering, 2 for right, anything else for left
	 * @param vAnchor 4 for vertical centering, 5 for bottom, anything else for top
	 */
	public final void alignTo(int x, int y, int hAnchor, int vAnchor) {
		switch (hAnchor) {
			// Anchor codes move the given point to the widget's centre or far edge, e.g. x=100,
			// width=40, hAnchor 1 places the left edge at 80.
			case 1 	: x -= width >> 1; break;
			case 2		: x -= width;		 break;
		}
		
		switch (vAnchor) {
			case 4	: y -= height >> 1; break;
			case 5	:  y -= height;		 break;
		}
		
		setPosition (x, y);
	}
	
	/**Set the Width of this Widget
	 * @param width
	 */
	public void setWidth (int width) {
		// Routed through setSize, so a subclass override of setSize also governs setWidth and
		// setHeight.
		setSize(width, this.height);
	}
	
	/**Set the Height of this Widget
	 * @param height
	 */
	public final void setHeight (int height) {
		setSize(this.width, height);
	}
	
	/**Set the Widgets size
	 * @param width
	 * @param height
	 */
	public void setSize (int width, int height) {
		this.width = width;
		this.height = height;
		
		this.right = this.x + this.width;
		this.bottom = this.y + this.height;
		
		// Inner bounds are recomputed before the hook so layout code sees the new inner rectangle.
		updateBounds();
				
		onSizeChanged();
		
		// Update borders on dimension change
		if (border != null) {
			// The border caches its rendering at the old size and must redraw.
			border.clearCache();
		}
	}
	
	/**Set the inner dimensions of a Widget. Compared to
	 * {@link #setSize(int, int)}, the margins are added to the
	 * given size to get the outer size.
	 * @param width
	 * @param height
	 */
	public final void setInnerSize(int width, int height) {
		// Width and height here are the inner content size; the margins are added to get the outer
		// size.
		setSize(width + marginLeft + marginRight, height + marginTop + marginBottom);
	}
	
	/**Set all margin parameters at one go 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public final void setMargins(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	
		// Margins change only the inner rectangle; the outer size stays the same.
		updateBounds();
		
		onMarginChanged();
	}
	
	/**Show or hide this Widget from the render tree
	 * @param visible true to show, false to hide
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**Set the focused state of this widget
	 * @param focused true for having focus
	 */
	public final void setFocused(boolean focused) {
		this.focused = focused;
	}
	
	/**Pass the inner bounds of this widget to the given cursor.
	 * @param c
	 */
	public void applyClip (Cursor c) {
		c.setBounds(innerX, innerY, innerWidth, innerHeight);
	}
	
	/**Set the BorderFrame drawn around this Widget*/
	public final void setBorder (BorderFrame border) {
		this.border = border;
		// Border must not be null, since its cache is cleared straight away.
		border.clearCache();
	}
	
	/**@return x-pos*/
	public final int getX () {
		return x;
	}
	
	/**@return y-pos*/
	public final int getY () {
		return y;
	}
	
	public final int getBottom() {
		return bottom;
	}
	
	/**@return width*/
	public final int getWidth () {
		return width;
	}
	
	/**@return height*/
	public final int getHeight () {
		return height;
	}
	
	/**@return inner x-pos*/
	public final int getInnerX () {
		return innerX;
	}
	
	/**@return inner y-pos*/
	public final int getInnerY () {
		return innerY;
	}
	
	/**@return inner width*/
	public final int getInnerWidth () {
		return innerWidth;
	}
	
	/**@return inner height*/
	public final int getInnerHeight () {
		return innerHeight;
	}

	/** @return left margin */
	public final int getMarginLeft() {
		return marginLeft;
	}
	
	/** @return top margin*/
	public final int getMarginTop() {
		return marginTop;
	}

	/**@return visible status of this Widget*/
	public final boolean isVisible () {
		return visible;
	}
	
	/**@return focused status*/
	public final boolean isFocused () {
		return focused;
	}
	
	/**@return true if the given point is within this widget, otherwise false*/
	public final boolean contains(int px, int py) {
		// Tests the outer rectangle, margins included, in the parent's coordinates.
		return Rectangle.contains(x, y, width, height, px, py);
	}
	
	public String toString () {
		return null;
	}
}
