package zensatec.gui;

import zensatec.util.BitmapFont;

public final class TextScroller extends Container {
	private TextBlock text;
	private Slider scrollbar;
	private int mode = 1;			

	
	/** Create new <code>TextScroller</code> widget, which consists
	 * of a slider and scrolling text container.
	 * @param mode 0 to always show the scroll-bar, 1 to show it only when needed;
	 *   any other value (such as 2) never shows it
	 * @param font
	 */
	public TextScroller(int mode, BitmapFont font) {
		this.mode = mode;
		
		// Slider orientation 1 is driven by up/down keys; value changes come back to this object
		// through handle().
		scrollbar = new Slider(1, this);
		
		text = new TextBlock();
		text.setLayoutMode(2);
		text.setFont(font);
		
		this.focused = false;
		
		this.addChild(text);
		// Added after the text, so the scrollbar paints on top of it and is found first by
		// childAt.
		this.addChild(scrollbar);
	}
	

	public final void setMode (int mode) {
		this.mode = mode;
	}
	
	protected final void updateLayout () {
		// Guards layout requests that arrive before the text block is created in the constructor.
		if (text != null) {
			scrollbar.setHeight(getInnerHeight());
			scrollbar.alignTo(this.innerWidth, 0, 2, 3);
			
			// Runs before the text width is set, so the scrollbar's visibility is already known.
			refresh();
		
			text.setWidth(scrollbar.isVisible() ? this.innerWidth - scrollbar.getWidth() : this.innerWidth);
		}
	}

	public final void handle(Object source, int action, Object extra) {
		if (source == scrollbar) {
			// The slider value is the scroll distance in pixels, used negatively to move the text
			// up.
			text.setTopOffset(-scrollbar.getValue());
		}			
	}
	
	public final void setText (String text) {
		this.text.setText(text);
		refresh();
	}	
	
	private void refresh () {
		int textHeight = text.getTextHeight();
		// Mode 0 always shows the scrollbar; mode 1 shows it only when the text is taller than the
		// inner area.
		boolean showScrollbar = (mode == 0 || (mode == 1 && textHeight > this.innerHeight));
		scrollbar.setVisible(showScrollbar);
		
		text.setWidth(scrollbar.isVisible() ? this.innerWidth - scrollbar.getWidth() : this.innerWidth);
		
		// The range is measured on the text as wrapped beside the scrollbar.
		int maxScroll = text.getTextHeight() - this.innerHeight;
		// When the text fits, the negative maximum is clamped to 0. The position resets to 0 and
		// each key moves the text 2 px.
		scrollbar.setRange(0, maxScroll, 0, 2);
	}
	
	
	
	/**@return true if the text can be scrolled up*/
	public final boolean canScrollUp () {
		if (scrollbar.getValue() > scrollbar.getMin()) return true;
		else return false;
	}
	
	public final boolean canScrollDown() {
		if (scrollbar.getValue() < scrollbar.getMax()) return true;
		else return false;
	}
	
	public final int getTextHeight () {
		return text.getTextHeight();
	}
}
