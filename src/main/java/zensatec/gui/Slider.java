package zensatec.gui;

import zensatec.resource.Drawable;
import zensatec.util.Callback;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**<p>The <code>Slider</code> widget displays values and an interface for adjusting them.
 * This Widget can display horizontal or vertical sliders of various heights
 * and widths and uses icons instead of default text to tell the user which
 * value it denotes.</p><p>
 * NOTE: Pointer input is not handled.
 * </p>
 */
public final class Slider extends Widget {
	/** Current minimum distance */
	private int min;
	
	/** Current maximum distance */
	private int max;
	
	/**The current chosen number*/
	private int value;
	
	/** Increment amount */
	private int step;
	
	/** Icon used for the slider. */
	private Drawable icon;
	
	/** Icon dimensions */
	private int iconWidth, iconHeight;

	/**Slider position*/
	private int trackX, trackY;	
	
	/** Slider listener */
	private Callback listener;
	
	/** Currently applied orientation */
	private int orientation;
	
	/** Color of the centre track line and the handle's inner part */
	private int colorDark = 0x1B1B1B;
	
	/** Color of the upper/left track line and the handle's mid part */
	private int colorMid = 0x555555;
	private int colorLight = 0xABABAB;
	
	/**Create a new Slider with default settings
	 * @param orientation 2 for a horizontal slider, otherwise vertical
	 * @param listener Slider value change listener
	 */
	public Slider(int orientation, Callback listener) {
		// Range 0..100, step 5, starting value 0, and a 5x5 handle drawn without an icon.
		this(null, 0, 100, 5, 0, orientation, listener);
	}
	
	/**
	 * @param icon
	 * @param min smallest number
	 * @param max greatest number
	 * @param step increment
	 * @param value current value
	 * @param orientation 2 for horizontal, otherwise vertical
	 * @param listener Slider value change listener
	 */
	private Slider(Drawable icon, int min, int max, int step,int value, int orientation, Callback listener) {
		
		/* ====================================
		 * 	Basic values
		 */
		this.min = min;
		this.max = max;
		this.value = value;
		this.step = step;
		
		this.listener = listener;
		
		this.orientation = orientation;
		
		
		if (icon == null) {
			this.iconWidth = 5;
			this.iconHeight = 5;
		}
		else {
			this.icon = icon;
			this.iconWidth = icon.getWidth();
			this.iconHeight = icon.getHeight();
		}		
		
		
		
		if (orientation == 2) {
			// Position the handle slice accordingly
			setMargins(iconWidth >> 1, 0, iconWidth >> 1, 0);
			// The track is five handle lengths long.
			setSize (iconWidth * 5, iconHeight);
		}
		else {
			setMargins(0, iconHeight >> 1, 0, iconHeight >> 1);
			setSize(iconWidth, iconHeight * 5);
		}
	}
	
	public final boolean handleKey(int keyCode) {
		// Orientation 2 uses left/right or 4/6, orientation 1 uses up/down or 2/8; any other
		// orientation consumes no keys.
		if ((orientation == 2 &&
			(keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)) ||
				orientation == 1 && 
				(keyCode == Canvas.UP || keyCode == Canvas.KEY_NUM2))
		{
			decrement();
		}
		else if ((orientation == 2 && 
				(keyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6))
					|| (orientation == 1 && 
					(keyCode == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)))
		{
			// Increase value by step
			increment();
		}
		else {
			return false;
		}
		
		
		
		// True whenever a slider key was recognised, even if the value was already at a limit and
		// did not change.
		return true;
	}
	
	/**
	 * @see zensatec.gui.Widget#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g) {
		if (visible) {
			paintFrame(g);
			
			int startX, endX;
			int startY, endY;
			
			if (orientation == 2) {
				startX = this.innerX;
				endX = this.innerRight;
				startY = endY = this.innerY + (this.innerHeight >> 1);
				// Handle position is proportional to the value, e.g. value 50, range 0..100 and
				// innerWidth 40 put it 20 px right of innerX; an empty range puts it at innerX.
				trackX = this.innerX + (max > min ? (value - min) * this.innerWidth / (max - min) : 0);
				trackY = startY;
			}
			else {
				startY = this.innerY;
				endY = this.innerBottom;
				startX = endX = this.innerX + (this.innerWidth >> 1);
				trackX = startX;
				trackY = this.innerY + (max > min ? (value - min) * this.innerHeight / (max - min) : 0);
			}
			
			// Offset of the two side lines from the centre line
			int dx = orientation == 2 ? 0 : 1;
			int dy = orientation == 2 ? 1 : 0;
			
			// Draw track
			g.setColor(colorLight);
			g.drawLine(startX + dx, startY + dy, endX + dx, endY + dy);
			
			g.setColor(colorMid);
			g.drawLine(startX - dx, startY - dy, endX - dx, endY - dy);
			
			g.setColor(colorDark);
			g.drawLine(startX, startY, endX, endY);
			
			// Draw track handle
			
			final int iconX = trackX - (iconWidth >> 1);
			// Handle is centred on the track point.
			final int iconY = trackY - (iconHeight >> 1);
			
			if (icon != null) icon.draw(g, iconX, iconY);
			else {
				g.setColor(colorLight);
				// Without an icon, the handle is three nested rectangles, each inset by one pixel.
				g.fillRect(iconX, iconY, iconWidth, iconHeight);
				
				g.setColor(colorMid);
				g.fillRect(iconX + 1, iconY + 1, iconWidth - 1, iconHeight - 1);
				
				g.setColor(colorDark);
				g.fillRect(iconX + 1, iconY + 1, iconWidth - 2, iconHeight - 2);
			}		
		}
		
	}

	
	/**Change the minimum, maximum distance, the current value and increment value*/
	public final void setRange(int min, int max, int val, int step) {
		
		// Make sure there are no invalid values
		if (max < 0) max = 0;
		// Negative maximum, minimum and step are raised to 0.
		if (step < 0) step = 0;
		
		if (min < 0) min = 0;
		if (step < 0) step = 0;
		
		// Inverted ranges collapse to the maximum, so min <= max always holds afterwards.
		if (min > max) min = max;
		
		this.min = min;
		this.max = max;
		this.step = step;
		
		// The value is clamped into the new range and may notify the listener.
		setValue (val);
	}
	
	private void setValue (int newVal) {
		int oldVal = value;
		value = newVal < min ? min :
			newVal > max ? max :
				newVal;
				
		
		// Listener gets action 0 only when the clamped value actually changed.
		if (value != oldVal) listener.handle(this, 0, null);
	}
	
	/**@return the current value*/
	public final int getValue() {
		return value;
	}
	
	public final int getMin() {
		return min;
	}
	
	public final int getMax() {
		return max;
	}
	
	private void increment () {
		setValue(value + step);
	}
	
	private void decrement () {
		setValue(value - step);
	}
}
