package zensatec.framework.adventure;

import zensatec.framework.adventure.engine.Item;
import zensatec.framework.adventure.engine.Location;
import zensatec.gui.BorderFrame;
import zensatec.gui.Container;
import zensatec.gui.Cursor;
import zensatec.gui.ImageWidget;
import zensatec.gui.ViewPort;
import zensatec.gui.Widget;
import zensatec.image.RegionSheet;
import zensatec.image.RegionSprite;
import zensatec.resource.Drawable;
import zensatec.resource.ResourceManager;
import zensatec.util.ObjectList;

/**
 * The Inventory screen is an horizontal icon list containing the collected items.
 * It is meant to be shown on the screen top, above the adventure view port.
 *     
 * @see zensatec.framework.adventure.InventoryItemView
 */
public final class InventoryPanel
        extends Container
{
    /** The icon list */
    private Container itemList;

    /** The navigation buttons */
    private ImageWidget [] buttons;
    
    /** The scrolling container */
    private ViewPort viewPort;

    /** The inventory location */
    private Location inventory;

    /**
     * Creates a new inventory screen.
     * 
     * @param w     the screen width
     * @param h     the height of the item list
     */
    public InventoryPanel(int w, int h)
    {
        // Load the list backgroud borders
        BorderFrame bf = new BorderFrame();
        // Only slot 5 of the eight border pieces is set; the frame receives null for the other
        // seven.
        Drawable [] bp = new Drawable[8];
        RegionSheet rs = (RegionSheet) ResourceManager.get(2, "gui_bnk");
        bp[5] = rs.getRegion("cont_5");
        bf.setPieces(bp);
        bf.setSolidFill(0x000000); // black
        
        // Load the navigation buttons
        rs = (RegionSheet) ResourceManager.get(2, "gui_bnk");
        RegionSprite left = rs.getRegion("inv_left");
        RegionSprite right = rs.getRegion("inv_right");
        buttons = new ImageWidget[] { new ImageWidget(left), new ImageWidget(right) };
        // The left button width sets both horizontal margins below, so both buttons are assumed to
        // be the same width.
        int bs = buttons[0].getWidth();
        
        // Define the inner container
        viewPort = new ViewPort();
        viewPort.setBorder(bf);
        // The left and right margins keep the icons clear of the arrow buttons. For example, a 12
        // px button gives 16 px margins.
        viewPort.setMargins(bs + 4, 5, bs + 4, 5);
        itemList = new Container();
        viewPort.setContent(itemList);

        // Setup the screen interface
        addChild(viewPort);
        addChild(buttons[0]);
        addChild(buttons[1]);

        // Resize the screen interface
        // The panel is taller than h by twice the top margin, so the list keeps h pixels inside.
        // For example, h = 40 with 5 px margins gives a 50 px panel.
        setSize(w, h + viewPort.getMarginTop() * 2);
        viewPort.setSize(w, getHeight());
        // This is only the initial size; refresh() later widens the list to fit the icons.
        itemList.setSize(viewPort.getInnerWidth(), viewPort.getInnerHeight());
        // The arrows sit against the left and right inner edges, at mid height.
        buttons[0].alignTo(marginLeft + 2, marginTop + innerHeight / 2, 0, 4);
        buttons[1].alignTo(marginLeft + innerWidth - 2, marginTop + innerHeight / 2, 2, 4);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Accessors                                                                                //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** @return The view port scrolling the item list */
    public final ViewPort getViewPort() {
        return viewPort;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Engine interaction                                                                       //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the inventory object.
     * 
     * @param e         the game entity keeping track of the collected items
     */
    public final void setInventory(Location e)
    {
        inventory = e;
        refresh();
    }

    /**
     * Sets the cursor bounds to the item list area.
     * 
     * @param e         the cursor to restrict
     */
    public final void applyClip(Cursor e)
    {
        // Cursor bounds are in screen coordinates: this panel's inner origin plus the view port's
        // inner offset.
        e.setBounds(innerX + viewPort.getInnerX(), innerY + viewPort.getInnerY(),
                    viewPort.getInnerWidth(), viewPort.getInnerHeight());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Item list                                                                                //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Turns the specified navigation arrow on and off.
     * 
     * @param id        the arrow index (0 for left, 1 for right)
     * @param b         <code>true</code> to show the arrow graphics
     */
    public final void setButtonEnabled(int id, boolean b) {
        // id must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
        buttons[id].setVisible(b);
    }

    /** Updates the list graphics. */
    public final void refresh()
    {
        // Reset the arrow buttons
        setButtonEnabled(0, false);
        // Both arrows start hidden; the caller re-enables them from the view port scroll state.
        setButtonEnabled(1, false);

        // Append all items
        int x = viewPort.getMarginLeft();
        // Icons are centered on the list's vertical midline. The gap between icons is half the
        // left margin: a 16 px margin gives 8 px.
        int y = itemList.getHeight() / 2;
        int s = x / 2;
        // setInventory() must have run first, because inventory is dereferenced without a null
        // check.
        ObjectList items = inventory.getItems();
        itemList.clearChildren();
        // Reverse iteration places the last list entry leftmost.
        for (int i = items.size() - 1; i >= 0; --i)
        {
            // Create an icon widget for the item
            Item item = (Item) items.get(i);
            InventoryItemView w = new InventoryItemView(item);
            w.loadIcon();
            
            // Append the item
            itemList.addChild(w);
            w.alignTo(x, y, 0, 4);
            
            // Calculate the next marker
            x += w.getWidth() + s;
        }
        
        // Resize the list graphics
        itemList.setSize(x, viewPort.getInnerHeight());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Misc                                                                                     //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Resets the scroll position of the list. */
    public final void resetScroll() {
        viewPort.scrollTo(0, 0);
    }

    /**
     * Finds the item that is contained within the give view position.
     * 
     * @param x     the horizontal screen coordinate
     * @param y     the vertical screen coordinate
     * 
     * @return      the object under the cursor
     */
    public final Item getItemAt(int x, int y)
    {
        Item e = null;
        Widget w;
        // Screen coordinates are made panel-relative by subtracting this panel's position. Every
        // list child is an InventoryItemView, so the cast holds. The result is null when no icon
        // lies under the point.
        if ((w = viewPort.childAtView(x - this.x, y - this.y)) != null) {
            e = ((InventoryItemView) w).getEntity();
        }
        return e;
    }
}
