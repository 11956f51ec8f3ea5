package zensatec.framework.adventure;

import zensatec.animation.AnimationPlayer;
import zensatec.framework.adventure.engine.Item;
import zensatec.gui.BorderFrame;
import zensatec.gui.ImageWidget;
import zensatec.resource.Drawable;

/**
 * Image widget showing a game item, either with its inventory icon or
 * with its image inside the current location.
 * 
 * @see zensatec.framework.adventure.engine.Location
 * @see zensatec.framework.adventure.engine.Item
 */
public final class InventoryItemView
        extends ImageWidget
{
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Attributes                                                                               //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** The shared border frame of the item icons */
    private static BorderFrame iconFrame;
    
    /** The game item associated to this icon */
    private Item item;

    /** The item image (can be <code>null</code>) */
    private Drawable drawable;

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Construction                                                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates an icon widget for the specified item entity.
     * 
     * @param e     the associated game object
     */
    public InventoryItemView(Item e) {
        // Inventory icons start at the origin; the panel positions them afterwards with alignTo().
        this(e, true, 0, 0);
    }

    /**
     * Creates a sprite widget for the specified item entity.
     * 
     * @param e         the associated game object
     * @param showIcon <code>true</code> to show the item icon, <code>false</code> to show the item image
     * @param x          the initial x coordinate
     * @param y          the initial y coordinate
     */
    public InventoryItemView(Item e, boolean showIcon, int x, int y)
    {
        // The item must be stored before loading, since both loaders read it.
        item = e;
        setPosition(x, y);
        if (showIcon) {
            loadIcon();
        } else {
            loadImage();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // I/O                                                                                      //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Internally assigns the image associated to the item sprite. */
    private void loadImage()
    {
        // Associate the current animation frame if present
        drawable = item.getImage();
        // A null image leaves the widget without an image, and advanceAnimation() then has nothing to
        // animate.
        if (drawable != null) {
            setImage(drawable);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Graphics                                                                                 //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Assigns the item icon to the widget. */
    public final void loadIcon()
    {
        // Associate the external icon if present
        Drawable d = item.getIcon();
        // Only the scene image is kept in drawable, because icons are set directly; icon views
        // therefore never animate. A null icon leaves the widget without an image or a frame.
        if (d != null) {
            setImage(d);
            
            // Create the shared frame if necessary
            if (iconFrame == null)
            {
                // The frame is built once and kept in the static field for every later instance.
                iconFrame = new BorderFrame();
                iconFrame.setSolidFill(0xFFFFFF); // white
                iconFrame.setColors(0x000000, 0xFFFFFF, false, true);
            }
            setBorder(iconFrame);
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Item rendering                                                                           //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** @return      the game entity associated to this icon */
    public final Item getEntity() {
        return item;
    }

    /**
     * Translates the game timer to the internal item drawable.
     * 
     * @param t     the elapsed milliseconds
     */
    public final void advanceAnimation(int t)
    {
        // Only an animated scene image is advanced.
        super.advanceAnimation(t);

        // Update the object animation
        if (drawable instanceof AnimationPlayer) {
            ((AnimationPlayer) drawable).advance(t);
        }
    }
}
