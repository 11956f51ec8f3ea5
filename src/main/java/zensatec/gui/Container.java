package zensatec.gui;

import zensatec.framework.GameView;
import zensatec.util.ObjectList;
import javax.microedition.lcdui.Graphics;

public class Container extends Widget {
	/**
	 * Static, so a single lock is shared by every container.
	 */
	private static final byte[] lock = new byte[0];
	
	/** The list of all children added to this container.*/
	private ObjectList childList;
	
	/** Array for fast, more efficient storage and rendering.
	 * Note that updating/rebuilding this array should always be done
	 * synchronously.*/
	protected Widget[] children;
	
	protected int layoutGravity = 1;
	protected int layoutAlign = 4;
	protected boolean dirty;				
	protected int layoutMode = 0;		
	
	public Container () {
		childList = new ObjectList();
		children = new Widget[0];
	}
	
	/** Pass the key to all children.
	 * @param keyCode key input code
	 * @return result of the last child
	 */
	public boolean handleKey(int keyCode) {
		boolean res = false;

		for (int i = 0; i < children.length; i++) {
			// Every child receives the key, even after an earlier one consumed it; only the last
			// child's result is returned.
			res = children[i].handleKey(keyCode);
		}
		
		return res;
	}
	
	public void advanceAnimation(int dt) {
		super.advanceAnimation(dt);
		
		for (int i = 0; i < children.length; i ++) {
			children[i].advanceAnimation(dt);
		}
	}

	public void paint (Graphics g) {
		if (visible) {
			if (dirty) {
				// Layout is deferred to painting, after any size, margin or child change has
				// marked the container dirty.
				layoutChildren();
				dirty = false;
			}
			
			paintFrame(g);
			
			
			
			// If available, do paint the component									
			GameView.pushClip();
			g.clipRect(this.innerX, this.innerY, this.innerWidth, this.innerHeight);
			// Children are positioned relative to the inner top-left corner, so the origin moves
			// there while they paint.
			g.translate(this.innerX, this.innerY);
			try {
				paintChildren (g);
			}
			catch (Throwable ex) {
				// Errors while painting children are ignored
			}
			finally {
				g.translate(-this.innerX, -this.innerY);
				GameView.popClip();
			}
		}				
	}	
	/**Paint all visible children of this container. Normally, there is no need for this method
	 * to be invoked explicitly, <code>paint()</code> call this automatically.
	 * Children outside the current clip are skipped.
	 */
	protected void paintChildren(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		Widget child;
		
		for (int i = 0; i < children.length; i++) {
			// Bounds are compared inclusively in the translated space, so a child that only
			// touches the clip edge still paints.
			if ((child = children[i]).visible &&
					(child).right >= clipX &&
					(child).x <= clipX + clipWidth &&
					(child).bottom >= clipY &&
					(child).y <= clipY + clipHeight)
				{
					child.paint(g);
				}
		}
	}	
	
	/**Add children elements to the actual render hierarchy*/
	protected final void rebuildChildren () {
		synchronized(lock) {
			// The new array is filled completely before being assigned, so the field never refers
			// to a partly filled array.
			Widget[] _children = new Widget[childList.size()];
			childList.copyTo(_children);
			this.children = _children;
		}
		// Forces a layout pass on the next paint.
		dirty = true;
	}
	
	 
	
	/**Specific behavior of a Container - Childs will be arranged either in vertical or horizontal rows
	 * on top of each other.
	 */
	protected void layoutChildren () {
		
		// Mode 2 stacks children in a column anchored by gravity, and mode 1 places them in a row
		// anchored by align; other modes leave children where they are.
		if (layoutMode == 2) {
			int layoutPos = 0;
			
			if (layoutGravity == 1) {
				layoutPos = this.innerWidth >> 1;
			}
			else if (layoutGravity == 2) {
				layoutPos = this.innerWidth;
			}
			
			layoutVertical(children, layoutPos, layoutGravity, 0, this.innerHeight);
		}
		else if (layoutMode == 1) {
			int layoutPos = 0;
			
			if (layoutAlign == 4) {
				layoutPos = this.innerHeight >> 1;
			}
			else if (layoutAlign == 5) {
				layoutPos = this.innerHeight;
			}
			layoutHorizontal(children, layoutPos, layoutAlign, 0, this.innerWidth);
		}
	}
	
	protected void onSizeChanged () {
		// Both Widget hooks just call updateLayout, so the subclass layout hook still runs here.
		super.onMarginChanged();
		dirty = true;
	}
	
	protected final void onMarginChanged () {
		super.onMarginChanged();
		dirty = true;		
	}
	
	/**Add a new child to this Container.
	 */
	public final void addChild(Widget c) {
			
		synchronized (lock) {
			childList.add(c);
		}
		rebuildChildren();
	}
	
	public final void clearChildren () {
		synchronized (lock) {
			childList.clear();
		}
		rebuildChildren();
	}
	
	/**Find the topmost visible child that contains the given coordinates
	 * @param x
	 * @param y
	 * @return Widget, whose bounding box contains the coordinates or null if nothing was found.
	 */
	public final Widget childAt(int x, int y) {
		Widget child;
		// Searches from the last child, which paints on top, so the topmost match wins.
		for (int i = children.length - 1;i >= 0; i--) {
			if ((child = children[i]).visible &&
					child.contains(x, y)) 
			{
				return child;
			}	
		}
		return null;
	}

	
	// Layout helpers
	/**Layout elements in row fashion (side by side).
	 * @param children
	 * @param y Position of children in container
	 * @param align Vertical alignment
	 * @param x Pixels from the left of the container to start layouting children
	 * @param space Remaining width
	 */
	public static void layoutHorizontal(Widget[] children, int y, int align, int x, int space) {
		distribute(children, x, y, space, 2, align);
	}
	
	/**Layout elements in column fashion (one above each other).
	 * @param children 
	 * @param x Position of children in container
	 * @param align Horizontal alignment
	 * @param y Pixels from top of the container to start layouting children
	 * @param space Remaining height
	 */
	public static void layoutVertical (Widget[] children, int x, int align, int y, int space) {
		distribute(children, x, y, space, 1, align);
	}
	
	/**Helper method for calling the layout<x> methods.
	 */
	private static void distribute(Widget[] children, int startX, int startY, int totalSpace, int orientation, int flags) {
		if (orientation == 0) return;
		
		int totalChildExtent = 0;
		
		// Calculate total extended length in direction
		int len = children.length;
		for (int i = 0; i < len; i++) {
			// Orientation 1 stacks by height, 2 by width.
			totalChildExtent += orientation == 1 ? children[i].height : children[i].width;
		}
		
		// Divide remaining space by the number of gaps between children
		int space = (totalSpace - totalChildExtent) / (len == 1 ? 1 : len - 1);
		Widget child;
		
		int horizontalAlign = 0;
		int verticalAlign = 3;
		
		if (orientation == 1) {
			horizontalAlign = flags;
		}
		else  {
			// The alignment flag applies only across the stacking direction; along it, children
			// are placed by their left or top edge.
			verticalAlign = flags;
		}
		
		int x = startX;
		int y = startY;
		
		
		for (int i = 0; i < len; i++) {
			child = children[i];
			child.alignTo(x, y, horizontalAlign, verticalAlign);
			
			if (orientation == 1) {
				y += (child.height + space);
			}
			else {
				x += (child.width + space);
			}
		}	
	}
}
