package zensatec.gui;

import zensatec.resource.Drawable;
import javax.microedition.lcdui.Graphics;

/**<p>ImageWidget is a non-interactive widget used for rendering
 * graphical Drawables within the bounds of this Widget. 
 * The Widget adjusts its size to the image's dimensions when an image is set.
 * A <code>Drawable</code> may be passed at construction time, or later with the
 * {@link #setImage(Drawable)} method. </p>
 */
public class ImageWidget extends Widget {
	private Drawable image;
	private int horizontalAlign = 0;
	private int verticalAlign = 3;
	
	public ImageWidget () {
		
	}
	
	/**Create a new ImageWidget with the <code>image</code> object
	 * assigned as the backdrop.
	 */
	public ImageWidget (Drawable image) {
		setImage(image);
	}
	
	/**Set the Drawable used by this Widget*/
	public final void setImage (Drawable image) {
		this.image = image;
		// Image must not be null. The outer size equals the image size, so any margins shrink the
		// inner area below the image.
		setSize(image.getWidth(), image.getHeight());
	}
	
	public final void paint (Graphics g) {
		if (visible) {
			paintFrame(g);
			if (image != null) {
				int x = this.innerX;
				int y = this.innerY;
				
				// Codes follow Widget.alignTo; the defaults of 0 and 3 draw at the inner top-left
				// corner.
				switch (horizontalAlign) {
					// Right edge of the image lines up with the inner right edge.
					case 2	: x = innerRight - image.getWidth(); 				break;
					case 1	: x += (innerWidth  + image.getWidth())  >> 1; 	break;
				}
				
				switch (verticalAlign) {
					case 4	: y +=  (innerHeight  + image.getHeight()) >> 1; 	break;
					case 5		: y = innerBottom - image.getHeight();				break;
				}
				
				image.draw(g, x, y);
			}
		}
	}
}
