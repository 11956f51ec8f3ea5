package zensatec.gui;

import zensatec.framework.GameView;
import javax.microedition.lcdui.Graphics;

/**A viewport can be though as small window (or viewport in a 3d program)
 * through which we may look at a certain area of GUI. In this case it serves to
 * show only a part of a Container that is the scrolling content.
 * A scrolling areas can only show one component/container but that
 * component may have any other dimension that is either smaller or
 * bigger than the visible area set with <code>setSize()</code>.
 */
public final class ViewPort extends Widget{
	private Container content;
	
	/**Set the container that is the current content of the viewport*/
	public final void setContent(Container c) {
		content = c;
	}
	
	
	/**@return the current content container, or null if none was set.
	 */
	public final Container getContent () {
		
		return content;
	}
	
	/**@return x-position of the content, or 0 if there is none*/
	public final int getContentX () {
		if (content != null) {
			// Returns the content's x-position; 0 is returned when no content is set.
			return content.getX();
		}
		else return 0;
	}
	
	/**@return y-position of the content, or 0 if there is none*/
	public final int getContentY () {
		if (content != null) {
			return content.getY();
		}
		else return 0;
	}
	
	public final boolean canScrollLeft () {
		if (content.x < 0) return true;
		else return false;
	}
	
	public final boolean canScrollRight () {
		if (content.right > this.innerWidth) return true;
		else return false;		
	}
	
	/**Scroll the view to the given position. The method will ensure, that the
	 * results are clamped.
	 * @param x Position for horizontal scroll
	 * @param y Position for vertical scroll
	 * @return true if scrolling succeeded, otherwise false
	 */
	public final boolean scrollTo(int x, int y) {		
		boolean res = true;
		
		if (content != null) {
			// The content is placed at (-x, -y), so x and y are a scroll position from the content
			// origin. Valid range is 0 to content.width - innerWidth; content narrower than the view
			// is pinned at 0.
			if (x < 0 || (content.width < this.innerWidth)) {
				x = 0;
				res = false;
			}
			else if (x > (content.width - this.innerWidth)) {
				// E.g. content width 300, innerWidth 100 and x 250 clamp to 200, and the call
				// returns false.
				x = content.width - this.innerWidth;
				res = false;
			}
			
			if (y < 0 || (content.height < this.innerHeight)) {
				y = 0;
				res = false;
			}
			else if (y > (content.height - this.innerHeight)) {
				y = content.height - this.innerHeight;
				res = false;
			}
			
			// Returns false if either axis had to be clamped, even though the content still moved.
			content.setPosition(-x, -y);
		}
		
		return res;	
	}
	
	/**Scroll the viewport by a step
	 * @param dx horizontal step
	 * @param dy vertical step
	 * @return true if the content position changed, otherwise false
	 */
	public final boolean scrollBy (int dx, int dy) {
		if (content != null) {
			int oldX = content.x;
			int oldY = content.y;
			
			// Success is judged only by comparing the content position before and after.
			scrollTo(-(oldX - dx), -(oldY - dy));
			
			// Was the scroll operation successful?
			if (oldX != content.x || oldY != content.y) return true;
			else return false;
		}
		return false;
	}
	
	/**Get the Widget at given coordinates, relative to the top-left of the visible
	 * viewport (this is <em>not</em> the coordinate relative to the
	 * container).
	 * @param x
	 * @param y
	 * @return Widget child of the internal container or null, if either the
	 *   given coordinates are out of range or the container isn't set.
	 */
	private Widget childAt (int x, int y) {
		if (content == null) return null;
		// Removes the scroll offset so the coordinates are in the content's own space.
		return content.childAt(x - content.x, y - content.y);
	}
	
	/**Helper function to extract the x- and y-coordinates from
	 * an absolute coordinate on-screen.
	 * @param x Absolute on-screen x-coordinate.
	 * @param y Absolute on-screen y-coordinate.
	 * @return Widget at given coordinate
	 */
	public final Widget childAtView (int x, int y) {
		// Content is painted translated to the inner top-left corner, so that origin is subtracted
		// first.
		return childAt(x - this.innerX, y - this.innerY);
	}
	
	
	public final void applyClip(Cursor c) {
		c.setBounds(innerX, innerY, innerWidth, innerHeight);
	}
	
	public final void advanceAnimation(int dt) {
		super.advanceAnimation(dt);
		// The border animates first, then the elapsed time is passed down into the content.
		if (content != null) content.advanceAnimation(dt);
	}
	
	public final void paint (Graphics g) {
		if (visible) {
			paintFrame(g);
			
			if (content == null) return;
			
			// Saved before clipRect, because clipRect only narrows the clip; popClip in finally
			// restores it.
			GameView.pushClip();
			g.clipRect(this.innerX, this.innerY, this.innerWidth, this.innerHeight);
			g.translate(this.innerX, this.innerY);
			try {
				content.paint(g);
			}
			catch (Throwable ex) {
				// Errors from the content are swallowed; the finally block still undoes the
				// translation and clip.
				return;
			}
			finally {
				g.translate(-this.innerX, -this.innerY);
				GameView.popClip();
			}
		}
	}
}
