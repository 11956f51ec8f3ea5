package zensatec.gui;

import zensatec.framework.GameView;
import zensatec.util.BitmapFont;
import zensatec.util.StringUtil;
import javax.microedition.lcdui.Graphics;

/**<p>Core widget for rendering (multiline text), extending
 * Widget. In addition to read-only text, a few predefined layouts
 * can be used to specify whether the text should be wrapped to the
 * widget width or kept on a single line. The widget supports
 * alignment and multiple lines.</p>
 *
 */
public class TextBlock extends Widget{
	private String text;
	private String[] lines;
	private BitmapFont font;
	private int lineSpacing;
	private int verticalAlign, horizontalAlign;
	private int layoutMode = 0;		
	private int topOffset, leftOffset;
	
	public TextBlock() {
		// Default text block, single line, width fitted to the text.
		this("", BitmapFont.get("def"), 0);
	}
	
	/**Create a new multiline TextBlock
	 * @param text	Text to display
	 * @param font Bitmap font for rendering
	 * @param layoutMode 0: single line, width fitted to the text;
	 *   1: wrapped to the width; 2: wrapped, height fitted to the text;
	 *   3: single line without any fitting.
	 */
	public TextBlock(String text, BitmapFont font, int layoutMode) {
		// Font must be set before setText, because relayout measures with it.
		this.font = font;
		this.lineSpacing = 2;
		this.layoutMode = layoutMode;
		this.setText(text);
		this.setAlign(0, 3);
	}

	
	public final void paint(Graphics g) {
		if (visible) {
			
			paintFrame(g);
			GameView.pushClip();
			g.clipRect(this.innerX, this.innerY, this.innerWidth, this.innerHeight);
			
			int textHeight = font.getHeight();
			
			// A negative topOffset scrolls the text upward; centred and bottom alignment below
			// ignore it.
			int y = this.innerY + topOffset;
			
			if (verticalAlign == 4) {
				int totalHeight = getTextHeight();
				y = this.innerY + ((this.innerHeight - totalHeight) >> 1);
			}
			else if (verticalAlign == 5) {
				int totalHeight = getTextHeight();
				y = this.innerBottom - totalHeight;
			}
			
			
			
			for (int i = 0; i < lines.length; i ++) {
				// Lines only move downward, so once one starts below the inner bottom the rest can
				// be skipped.
				if (y > this.innerBottom) break;
				
				// Skip lines above the visible area
				if (y + textHeight > this.innerY) {
					final String line = lines[i];
					int x = this.innerX + leftOffset;
					// For centre and right alignment, x is the anchor point, and drawString aligns
					// the text around it.
					if (horizontalAlign == 1) x = innerX + (this.innerWidth / 2);
					else if (horizontalAlign == 2) x = this.innerRight;
					
					font.drawString(g, line, x, y, horizontalAlign,3);
				}
				// Skipped lines still advance y, so later lines keep their positions.
				y += textHeight + lineSpacing;
			}
			
			GameView.popClip();
		}
	}
	
	/* IMPORTANT SIZE CALCULATION NOTES
	 * All methods that deal with actual sizes and their
	 * consequences must be intercepted to adjust the widget
	 * size properly.
	 */
	
	private void fitWidth () {
		// Calls super.setSize directly to bypass this class's layout-mode switch, which would
		// ignore the call in mode 0 or relayout again.
		super.setSize(getMaxLineWidth() + marginLeft + marginRight, height);
	}
	
	private void fitHeight () {
		int newHeight = getTextHeight() + marginTop + marginBottom;
		super.setSize(width, newHeight);
	}
	
	protected final void onMarginChanged () {
		// Margins change the inner width, so wrapped lines and fitted sizes must be recomputed.
		relayout();
	}
	
	/**Resize according to the layout mode; mode 0 ignores the call.
	 */
	public final void setSize(int width, int height) {
		switch (layoutMode) {
			
			case 2 		: 
				// In mode 2 the height follows the text, so a requested height is dropped.
				height = this.height; 
				break;
			case 1 		: 
				break;
			case 3 		: 
				// Mode 3 resizes without relayout, as its single line needs no wrapping.
				super.setSize(width, height);
				return;
			default:
				return;
		}
		

		super.setSize(width, height);
		relayout();
	}
	
	/**Set offset to scroll the text up-wards or down-wards
	 * @param topOffset
	 */
	public final void setTopOffset (int topOffset) {
		this.topOffset = topOffset;
	}
	
	private void relayout() {
		
		if (layoutMode == 2 || layoutMode == 1) {
			// Do the layout
			lines = StringUtil.wrap(text, this.innerWidth, font);
			
			// Mode 1 keeps its given height; only mode 2 fits the height to the text.
			if (layoutMode != 2) return;
		}
		else {
			// Single line mode.
			lines = new String[]{ text };
			if (layoutMode != 0) return;
			
			// Only mode 0 fits the width to the widest line; mode 3 keeps its size as set.
			fitWidth();
		}
		
		fitHeight();
	}
	
	/**Set the text to display. Performance may be an issue here. 
	 * @param text
	 */
	public final void setText (String text) {
		this.text = text;
		relayout();		
	}
	
	public final void setFont(BitmapFont font) {
		if (font != this.font) {
			this.font = font;
			relayout();
		}
	}
	
	/**Define the alignment of the TextBlock
	 * @param horizontalFlags 1 for centered, 2 for right,
	 *   anything else for left.
	 * @param verticalFlags 4 for centered, 5 for bottom,
	 *   anything else for top.
	 * 
	 */
	public final void setAlign(int horizontalFlags, int verticalFlags) {
		verticalAlign = verticalFlags;
		horizontalAlign = horizontalFlags;
	}
	
	/**Set the layout mode that will be used by this TextBlock*/
	public final void setLayoutMode (int mode) {
		layoutMode = mode;
		relayout();
	}
	
	/**@return Total height [px] of the text*/
	public final int getTextHeight () {
		// E.g. font height 10, three lines, spacing 2 gives 30 + 4 = 34 px; there is no spacing
		// after the last line.
		return font.getHeight() * lines.length + lineSpacing * (lines.length - 1);
	}
	
	/**@return Get the width of the widest string for this multiline TextBlock. */
	public final int getMaxLineWidth () {
		int maxWidth = 0;
		for (int i = 0; i < this.lines.length; i++) {
			String line = lines[i];
			int lineWidth = font.getStringWidth(line);
			if (lineWidth > maxWidth) maxWidth = lineWidth;
		}
		
		return maxWidth;
	}
	
	public String toString () {
		return null;
	}
}
