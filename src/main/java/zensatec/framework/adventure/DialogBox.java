package zensatec.framework.adventure;

import zensatec.animation.AnimationPlayer;
import zensatec.gui.BorderFrame;
import zensatec.gui.Container;
import zensatec.gui.ImageWidget;
import zensatec.gui.TextScroller;
import zensatec.gui.Widget;
import zensatec.image.RegionSheet;
import zensatec.image.RegionSprite;
import zensatec.resource.Drawable;
import zensatec.resource.ResourceManager;
import zensatec.util.BitmapFont;
import zensatec.util.Callback;

import javax.microedition.lcdui.Graphics;

/**
 * Adventures games use a simple dialog box interface for displaying game
 * conversations and messages. The dialog box hosts between its borders :
 * <ul>
 *   <li>a scrolling text body</li>
 *   <li>an optional portrait drawable below the text</li>
 * </ul>
 * 
 * If the text has a bigger size than the dialog body, the navigation arrows on the top and bottom
 * show in which directions the text can be scrolled.
 * 
 * @see zensatec.framework.adventure.AdventureScreen
 */
public final class DialogBox
        extends Container
        implements Callback
{
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Attributes                                                                               //
    //////////////////////////////////////////////////////////////////////////////////////////////

	/** The panel to restore when the dialog is closed */
	private Widget returnPanel;

    /** The dialog body */
    private TextScroller tb;
    
	/** The navigation buttons */
	private ImageWidget [] buttons;

    /** The portrait drawn below the text (can be <code>null</code>) */
    private Drawable portrait;

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Construction                                                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new dialog box with the specified size.
     * 
     * @param w         the width of the dialog panel
     * @param h         the height of the dialog panel
     */
    public DialogBox(int w, int h)
    {
        // Load the border
        BorderFrame bf = new BorderFrame();
        bf.setColors(0x000000, 0xFFFFFF, false, true);
        bf.setSolidFill(0xFFFFFF);
        bf.setInsets(10, 10, 10, 10);
        
        // Load the navigation buttons
        RegionSheet rs = (RegionSheet) ResourceManager.get(2, "gui_bnk");
        RegionSprite up = rs.getRegion("dlg_up");
        RegionSprite down = rs.getRegion("dlg_down");
        buttons = new ImageWidget[] { new ImageWidget(up), new ImageWidget(down) };
        // The up button height sets the text margins below, so both buttons are assumed to share
        // it.
        int bs = buttons[0].getHeight();

        // Enclose the text panel between buttons
        tb = new TextScroller(2, BitmapFont.get("def"));
        // The top and bottom margins keep the text clear of the up and down arrows pinned on the
        // text box edges.
        tb.setMargins(5, bs + 2, 5, bs + 4);
        tb.setBorder(bf);
        setFocused(false);

        // Setup the screen layout
        addChild(tb);
        addChild(buttons[0]);
        addChild(buttons[1]);

        // Resize the screen interface
        setSize(w, h);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // I/O                                                                                      //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the portrait drawn below the dialog text.
     * 
     * @param e     the portrait drawable (can be <code>null</code>)
     */
    public final void setPortrait(Drawable e)
    {
        // The portrait height only counts on the next size change. setText() resizes the box, so
        // assign the portrait before the text.
        portrait = e;
        
        // Start the animation
        if (e instanceof AnimationPlayer) {
            ((AnimationPlayer) portrait).play(-1);
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Screen overrides                                                                         //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Updates the layout manager and graphics for the current dialog size. */
    protected final void onSizeChanged()
    {
        // Define the text container area
        int h = height - (portrait != null ? portrait.getHeight() : 0);
        // The portrait sits below the text, so the text box gets what is left. For example, a 200
        // px panel with a 64 px portrait leaves 136 px. Without a portrait, the text takes the
        // full height.
        tb.setSize(width, h);
        
        // Align the navigation buttons on the text box borders
        buttons[0].alignTo(width / 2, tb.getY() + 1, 1, 3);
        // Both arrows are horizontally centered and pinned just inside the top and bottom edges of
        // the text box.
        buttons[1].alignTo(width / 2, tb.getBottom() - 3, 1, 5);
    }

    /**
     * Defines the panel to restore when the dialog is closed.
     *
     * @param w        the previously active panel
     */
    protected final void setReturnPanel(Widget w) {
        returnPanel = w;
    }

    /** @return The panel to restore when the dialog is closed */
    public final Widget getReturnPanel() {
        return returnPanel;
    }
    
	//////////////////////////////////////////////////////////////////////////////////////////////
	// Body                                                                                     //
	//////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Defines the text content of the dialog box.
     * 
     * @param s     the string to display inside
     */
	public final void setText(String s)
	{
        // Setup the text scrolling container and reset the size
	    tb.setText(s);
	    // Text shorter than the area shrinks the box to the text height. Longer text keeps the
	    // height and scrolls.
	    if (tb.getInnerHeight() > tb.getTextHeight()) {
	        tb.setInnerSize(tb.getInnerWidth(), tb.getTextHeight());
	    }
        // The whole dialog is resized to the text box plus the portrait, so short messages give a
        // short dialog.
        setSize(tb.getWidth(), tb.getHeight() + (portrait != null ? portrait.getHeight() : 0));

		// Refresh the navigation buttons status
		buttons[0].setVisible(tb.canScrollUp());
		// Arrow visibility must be recomputed after every text change, since the new text may or
		// may not overflow.
		buttons[1].setVisible(tb.canScrollDown());
	}

    /**
     * Translates a key event an the dialog layout.
     * 
	 * @param code      the key identifier
	 * 
	 * @return          <code>true</code> if the event was captured
     */
    public final boolean handleKey(int code)
	{
        // Propagate the command to the parent layout (i.e. text scrolling)
		boolean r = super.handleKey(code);

		// Refresh the navigation buttons status
		buttons[0].setVisible(tb.canScrollUp());
		// The arrows are refreshed after every key, whether or not the scroller consumed it. The
		// result is passed through unchanged.
		buttons[1].setVisible(tb.canScrollDown());
		
		return r;
	}

	/** @return      <code>true</code> if the dialog body is fully scrolled */
	public final boolean isScrolledToEnd() {
		// This is also true when the text fits without scrolling, so a short message can be closed
		// on the first select.
		return !tb.canScrollDown();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Graphics                                                                                 //
	//////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @param g     the graphic context to paint on
	 */
	public final void paint(Graphics g)
	{
	    // Add the dialog background
	    super.paint(g);
	    
	    // Draw the character
	    if (portrait != null) {
	        // The portrait is centered horizontally and starts 2 px above the text box bottom.
	        portrait.draw(g, x + (width - portrait.getWidth()) / 2, y + tb.getBottom() - 2);
	    }
	}

    /**
     * Translates the game timer to the drawable portrait.
     * 
     * @param t     the elapsed milliseconds
     */
    public final void advanceAnimation(int t)
    {
        // An animated portrait is advanced after the base class call.
        super.advanceAnimation(t);
        
        // Update the character
        if (portrait != null && portrait instanceof AnimationPlayer) {
            ((AnimationPlayer) portrait).advance(t);
        }
    }
}
