package zensatec.framework.adventure;

import dordarix.GameConstants;
import zensatec.animation.AnimationPlayer;
import zensatec.animation.EventListener;
import zensatec.framework.GameManager;
import zensatec.framework.GameScreen;
import zensatec.framework.adventure.engine.Game;
import zensatec.framework.adventure.engine.Item;
import zensatec.framework.adventure.engine.Location;
import zensatec.framework.adventure.engine.Phase;
import zensatec.framework.adventure.engine.ScriptCommand;
import zensatec.gui.BorderFrame;
import zensatec.gui.Container;
import zensatec.gui.ImageWidget;
import zensatec.gui.TextBlock;
import zensatec.gui.ViewPort;
import zensatec.gui.Widget;
import zensatec.image.RegionSheet;
import zensatec.image.RegionSprite;
import zensatec.math.MathUtil;
import zensatec.math.Rectangle;
import zensatec.resource.Drawable;
import zensatec.resource.ResourceManager;
import zensatec.util.Callback;
import zensatec.util.HashResourceMap;
import zensatec.util.ObjectList;
import zensatec.util.ResourceCache;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen playing an adventure game. It shows the scrollable background of the current location
 * with its visible items, the inventory list, a hint bubble describing the item under the cursor
 * and a dialog box for the script messages. The screen reacts to the events sent by the adventure
 * engine; while a cutscene is playing, those events are queued and handled when it ends.
 * 
 * @see zensatec.framework.adventure.InventoryPanel
 * @see zensatec.framework.adventure.InventoryItemView
 * @see zensatec.framework.adventure.DialogBox
 * @see zensatec.framework.adventure.engine.Location
 * @see zensatec.framework.adventure.engine.Item
 */
public final class AdventureScreen
        extends GameScreen
        implements GameConstants, EventListener
{
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Attributes                                                                               //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** The current location background container */
    private ViewPort sceneContainer;

    /** The inventory screen */
    private InventoryPanel inventory;

    /** The description bubble */
    private TextBlock speechBubble;

    /** The dialog box */
    private DialogBox dialog;

    /** The navigation arrows */
    private ImageWidget [] arrows;

    /** The portrait animation of the default action messages */
    private AnimationPlayer defaultPortrait;

    /** The portrait animation of the script dialogs */
    private AnimationPlayer dialogPortrait;

    /** The dialog phase shown in the dialog box (can be <code>null</code>) */
    private Phase pendingAction;

    /** The current location-depending data source */
    private Location location;

    /** The cutscene animation (can be <code>null</code>) */
    private AnimationPlayer cutsceneAnim;

    /** The horizontal cutscene offset (relative to the scene scroll position) */
    private int cutsceneOffsetX;

    /** The vertical cutscene offset (relative to the scene scroll position) */
    private int cutsceneOffsetY;

    /** The horizontal cursor position before hiding */
    private int savedX;

    /** The vertical cursor position before hiding */
    private int savedY;

    /** <code>true</code> when a cutscene is playing */
    private boolean cutscenePlaying;

    /** When a cutscene is on, the events will be queued and handled later */
    private ObjectList eventQueue;

    /** The name of the adventure resource */
    private String sceneName;

    /** The arrow visibility saved while painting */
    private boolean[] arrowStates = new boolean[4];

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Construction                                                                             //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new adventure screen.
     * 
     * @param h         the screen handler
     * @param s         the name of the adventure resource to load
     */
    public AdventureScreen(Callback h, String s)
    {
        super(h);
        // Only the resource name is stored here; loading happens in onStart().
        sceneName = s;
    }

    /** Defines the main graphic components available for this screen. */
    public final void onStart()
    {
        // Load the adventure
        Game descriptor;
        descriptor = (Game) ResourceManager.get(4, sceneName);
        descriptor.setListener(this);
        
        // Create the scene view port
        sceneContainer = new ViewPort();
        sceneContainer.setFocused(true);
        sceneContainer.setSize(screenWidth, screenHeight);
        // The scene fills the screen, centered on it.
        sceneContainer.alignTo(screenWidth / 2, screenHeight / 2, 1, 4);
        addComponent(sceneContainer);

        // Create the inventory screen
        inventory = new InventoryPanel(screenWidth, screenHeight / 8);
        inventory.setFocused(true);
        inventory.setVisible(false);
        inventory.alignTo(screenWidth / 2, 0, 1, 3);

        // Create the speech bubble
        BorderFrame bl = new BorderFrame();
        bl.setColors(0x000000, 0xFFFFFF, false, true);
        bl.setSolidFill(0xFFFFFF); // white
        speechBubble = new TextBlock();
        speechBubble.setMargins(5, 5, 5, 5);
        speechBubble.setAlign(0, 4);
        speechBubble.setBorder(bl);
        speechBubble.setVisible(false);

        // Load the hand pointer
        RegionSheet rs = (RegionSheet) ResourceManager.get(2, "gui_bnk");
        RegionSprite hand = rs.getRegion("hand");
        // The hand becomes the cursor's pointer image.
        cursor.setPointerImage(hand);
        setScrollStep(2);

        // Load the navigation arrows
        RegionSprite up = rs.getRegion("up");
        RegionSprite down = rs.getRegion("down");
        RegionSprite left = rs.getRegion("left");
        RegionSprite right = rs.getRegion("right");
        arrows = new ImageWidget[] { new ImageWidget(up), new ImageWidget(down), new ImageWidget(left), new ImageWidget(right) };

        // Load two general phase animations
        defaultPortrait = new AnimationPlayer();
        // defaultPortrait serves the built-in messages, while dialogPortrait is loaded for each
        // dialog phase.
        defaultPortrait.load("conv_piernitro");
        dialogPortrait = new AnimationPlayer();

        // Load the cutscene animation
        cutsceneAnim = new AnimationPlayer();
        // The listener lets the end of the cutscene animation reach endCutscene() through
        // onEvent().
        cutsceneAnim.setListener(this);
        
        // Create the dialog box (call setText() and setVisible() to show it)
        dialog = new DialogBox(3 * screenWidth / 4, 2 * screenHeight / 3);
        dialog.alignTo(screenWidth / 2, screenHeight / 2, 1, 4);
        dialog.setVisible(false);

        // Add the navigation buttons
        {
            int x0 = sceneContainer.getInnerX();
            int y0 = sceneContainer.getInnerY();
            int w0 = sceneContainer.getInnerWidth();
            int h0 = sceneContainer.getInnerHeight();
            
            for (int i = 0; i < arrows.length; ++i)
            {
                ImageWidget icon = arrows[i];
                // All arrows start hidden, and syncArrows() only ever toggles the left and right
                // ones.
                icon.setVisible(false);
                addComponent(icon);
                switch (i)
                {
                    case 0: // up
                        icon.alignTo(x0 + w0 / 2, 0, 1, 3);
                        break;
                    case 1: // down
                        icon.alignTo(x0 + w0 / 2, h0, 1, 5);
                        break;
                    case 2: // left
                        icon.alignTo(x0, y0 + h0 / 2, 0, 4);
                        break;
                    case 3: // right
                        icon.alignTo(x0 + w0, y0 + h0 / 2, 2, 4);
                        break;
                }
            }
        }
        
        // Load the remaining widgets
        addComponent(inventory);
        addComponent(speechBubble);
        addComponent(dialog);
        setActive(true);
        setCurrentPanel(sceneContainer, true);
        
        // Show the current location
        cursor.centerOnBounds();
        setLocation(Game.getInstance().getCurrentLocation());
        // The queue must exist before the player events run below, since they may start a cutscene
        // and queue further events.
        eventQueue = new ObjectList();

        // Run the player events
        Item e = Game.getInstance().findItem("Player");
        // The game must define an item named "Player", because the findItem() result is
        // dereferenced without a check.
        e.triggerEvents();
    }

    /** @return The loading progress, which is the current game stage */
    public final int getLoadProgress()
    {
        int progress = 0;
        Game game;
        // Stage 0 is reported when no game instance exists.
        if ((game = Game.getInstance()) != null) {
            progress = game.getStage();
        }
        return progress;
    }

    /**
     * Creates the generic graphic items for the specified location.
     * 
     * @param e         the location to show
     */
    private void setLocation(Location e)
    {
        // Reset the cursor position
        cursor.centerOnBounds();

        // Acquite the current location background
        location = e;
        // The background image sets the size of the scene content. Item positions and cutscene
        // offsets are scaled by it as well.
        Drawable d = e.createImage();

        // Create the background container
        BorderFrame bl = new BorderFrame();
        bl.setImageFill(d);
        Container cr = new Container();
        cr.setSize(d.getWidth(), d.getHeight());
        cr.setBorder(bl);
        sceneContainer.setContent(cr);
        // The view starts centered on the background. For example, a 480 px wide image in a 240 px
        // view scrolls by 120.
        sceneContainer.scrollTo((cr.getWidth() - sceneContainer.getInnerWidth()) / 2,
                                (cr.getHeight() - sceneContainer.getInnerHeight()) / 2);

        // Update the item layout, the search arrows and the mouse hints
        refreshItems();
        syncArrows();
        updateHint();
    }

    /**
     * Translates the events sent by the adventure engine to the UI layer.
     * While a cutscene is playing, the events are queued and handled when it ends.
     * 
     * @param c         the event descriptor
     */
    public final void handleEvent(ScriptCommand c)
    {
        // Collect the pending garbage to make room for screen operations
        System.gc();
 
        // Temporarily queue the event if a cutscene is playing
        int id = c.getOpcode();
        // During a cutscene, events are deferred to endCutscene(), and a further cutscene request
        // is discarded rather than queued. Deferred events also skip the refresh at the end until
        // they are replayed.
        if (cutscenePlaying)
        {
            // Cutscene events are dropped while another cutscene is playing
            if (id != 3) {
                eventQueue.add(c);
            }
            return;
        }

        // Decode the message arguments
        Object o = c.getResult();
        switch (id)
        {
            // Show a dialog phase
            case 2:
            {
                Phase d = (Phase) o;
                pendingAction = d;
                String s = d.getText();
                String anim = d.getImageName();
                // A missing image name, or the literal string "null", falls back to the default
                // portrait.
                if (anim == null || anim.equals("null")) {
                    anim = "conv_piernitro";
                }

                // Use the flame variant when the "scossa" attribute is set
                String scossa = Game.getInstance().getPlayerAttribute("scossa");
                // The attribute value is dereferenced, so the game must return a non-null string
                // for it. The "conv_junior" portrait never gets the suffix.
                if (scossa.equals("true") && !anim.equals("conv_junior")) {
                    anim += "_flame";
                }

                // Show the dialog with the portrait animation
                dialogPortrait.load(anim);
                showSpeech(s, dialogPortrait);
                break;
            }

            // Run a cutscene
            case 3:
            {
                // Load the cutscene
                Object [] args = (Object []) o;
                if (cutsceneAnim == null) {
                    cutsceneAnim = new AnimationPlayer();
                }
                // args[0] is the animation name. args[1] and args[2] must be decimal integer strings,
                // or parseInt throws NumberFormatException.
                cutsceneAnim.load((String) args[0]);
                cutsceneAnim.setListener(this);
                
                // Translate the position bias
                Drawable background = location.createImage();
                // The offsets are scaled by the background size through MathUtil.roundShift, the
                // same conversion used for item positions.
                cutsceneOffsetX = MathUtil.roundShift(Integer.parseInt((String) args[1]) * background.getWidth());
                cutsceneOffsetY = MathUtil.roundShift(Integer.parseInt((String) args[2]) * background.getHeight());

                // Start the cutscene
                startCutscene();
                break;
            }

            // Hand control back to the host
            case 4:
            {
                // Control returns to the host with code 0 and no argument.
                host.handle(this, 0, null);
                break;
            }

            // Switch the target location
            case 1:
            {
                // Load the new location data if it changed
                Location e = Game.getInstance().getCurrentLocation();
                // Nothing is reloaded when the location object is unchanged. Otherwise the game
                // state is updated and unused cached resources are evicted before the new
                // background is created.
                if (e != location)
                {
                    Game.getInstance().stopAll();
                    ResourceCache.evictUnused();
                    setLocation(e);
                }
                break;
            }

            // Handle the player attribute changes
            case 0:
            {
                // Find the target object
                Object [] args = (Object []) o;
                // args[0] names the object, args[1] the attribute and args[2] its value. Objects other
                // than "Player" are ignored here, but still trigger the refresh below.
                if (args[0].equals("Player"))
                {
                    if (args[1].equals("intro_end"))
                    {
                        // Enable the inventory soft key
                        GameManager.getInstance().setSoftKeyLabel("ZAINO", GameManager.LEFT);
                    }
                    else if (args[1].equals("x"))
                    {
                        // Move the scene horizontally
                        Drawable background = location.createImage();
                        // This uses the same scaling as the cutscene offsets, and args[2] must be a
                        // decimal integer string.
                        int sx = MathUtil.roundShift(Integer.parseInt((String) args[2]) * background.getWidth());
                        sceneContainer.scrollTo(sx, -sceneContainer.getContentY());
                        // previousX equals x, so the push delta is zero: only the arrows and the hint
                        // are refreshed, and no edge scrolling happens.
                        onUpdate(cursor.getX(), cursor.getX(), cursor.getY());
                    }
                    else if (args[1].equals("y"))
                    {
                        // Move the scene vertically
                        Drawable background = location.createImage();
                        int sy = MathUtil.roundShift(Integer.parseInt((String) args[2]) * background.getHeight());
                        sceneContainer.scrollTo(-sceneContainer.getContentX(), sy);
                        onUpdate(cursor.getX(), cursor.getX(), cursor.getY());
                    }
                    else if (args[1].equals("scossa"))
                    {
                        // Switch the default portrait to the flame variant
                        defaultPortrait.load("conv_piernitro_flame");
                    }
                }
                break;
            }
        }

        // Update the graphics
        refreshItems();
        speechBubble.setVisible(false);
    }

    /**
     * Handles the cutscene animation events.
     * 
     * @param animationName the animation name
     * @param eventName the event name
     * @param layer     the layer of the event track
     * @param frame     the frame of the event
     */
    public final void onEvent(String animationName, String eventName, int layer, int frame)
    {
        // End the cutscene when its animation is over
        if (eventName.equals("AnimationEnded")) {
            // Only the "AnimationEnded" event matters; the other arguments are ignored.
            endCutscene();
        }
    }

    /** Adjusts the animation parameters for a cutscene playing. */
    private void startCutscene()
    {
        // Turn off the navigation arrows
        for (int i = 0; i < arrows.length; ++i) {
            arrows[i].setVisible(false);
        }
        // The arrows stay hidden and the screen inactive for the whole cutscene; endCutscene()
        // reverses both.
        setActive(false);

        // Start the scene
        cutscenePlaying = true;
        // The flag is already set when play() runs, so any event from here on is queued.
        cutsceneAnim.play(1);
    }

    /** Keeps track of an ended cutscene. Flags the cutscene-is-playing condition as false */
    private void endCutscene()
    {
        // Enable the event processing again
        setActive(true);
        // The flag must be cleared before replaying the queue; otherwise the replayed events would
        // be queued again.
        cutscenePlaying = false;
        cutsceneAnim.dispose();
        
        // Parse all saved events
        for (int i = 0; i < eventQueue.size(); ++i) {
            // Queued events are replayed in arrival order.
            handleEvent((ScriptCommand) eventQueue.get(i));
        }
        eventQueue.clear();

        // Turn on the arrows if necessary
        syncArrows();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Item activation                                                                          //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Resets the items graphics. */
    private void refreshItems()
    {
        // Create all available items in the current location
        Container cr = sceneContainer.getContent();
        // Item widgets are rebuilt from scratch on every call, and only visible items get one.
        cr.clearChildren();
        ObjectList items = location.getItems();
        for (int i = 0; i < items.size(); ++i)
        {
            // Consider only visible objects
            Item it = (Item) items.get(i);
            if (it.isVisible())
            {
                // Calculate the correct screen coordinate
                Drawable d = location.createImage();
                // Item positions are scaled by the background size, the same conversion used for
                // cutscene offsets.
                int x = MathUtil.roundShift(it.getX() * d.getWidth());
                int y = MathUtil.roundShift(it.getY() * d.getHeight());

                // Register the item widget
                cr.addChild(new InventoryItemView(it, false, x, y));
            }
        }
        
        // Update the inventory icons too
        Game game = Game.getInstance();
        // The inventory panel is rebuilt too, so its list matches the game inventory after every
        // refresh.
        inventory.setInventory(game.getInventory());

        // Reset the selected item pointer
        game.setSelectedItem(null);
    }

    /**
     * Shows a message in the dialog box.
     * 
     * @param txt       the message to display
     * @param draw      the portrait drawable
     */
    private void showSpeech(String txt, Drawable draw)
    {
        // Turn off the mouse hint
        speechBubble.setVisible(false);

        // Show the dialog box
        savedX = cursor.getX();
        // The cursor position is saved before the dialog takes over.
        savedY = cursor.getY();
        // The return panel must be captured before setCurrentPanel() replaces it.
        dialog.setReturnPanel(getCurrentPanel());
        setCurrentPanel(dialog, false);
        dialog.setSize(3 * screenWidth / 4, 4 * screenHeight / 5);
        // The portrait is set before the text because setText() resizes the dialog to the text
        // plus the portrait height.
        dialog.setPortrait(draw);
        dialog.setVisible(true);
        dialog.setText(txt);
        // The dialog is centered only after setText(), which sets its final size.
        dialog.alignTo(screenWidth / 2, screenHeight / 2, 1, 4);

        // Ignore key presses for the next 200 ms
        setKeyDelay(200);
    }

    /** Hides the dialog box and restores the previous layout. */
    private void closeDialog()
    {
        // Hide the dialog box
        dialog.setVisible(false);
        // Focus returns to whatever panel was current when the dialog opened.
        setCurrentPanel(dialog.getReturnPanel(), true);
        speechBubble.setVisible(false);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Inventory operations                                                                     //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Opens the inventory screen. */
    private void openInventory()
    {
        // Save the cursor position for future restore
        savedX = cursor.getX();
        savedY = cursor.getY();
        
        // Turn off the dialog box
        dialog.setVisible(false);
        
        // Replace the scene widget with the inventory
        inventory.setVisible(true);
        inventory.resetScroll();
        setCurrentPanel(inventory, true);
        GameManager.getInstance().setSoftKeyLabel("SCENA", GameManager.LEFT);

        // Update the inventory layout
        inventory.refresh();
        cursor.centerOnBounds();
        // The push delta is zero, so only the inventory arrows and the hint are refreshed.
        onUpdate(cursor.getX(), cursor.getX(), cursor.getY());
    }

    /** Hides the inventory screen. */
    private void leaveInventory()
    {
        // Replace the inventory with the scene screen
        inventory.setVisible(false);
        setCurrentPanel(sceneContainer, true);
        // The cursor returns to the saved position; onUpdate() stores the current position just
        // before calling here.
        cursor.moveTo(savedX, savedY);
        updateHint();
        GameManager.getInstance().setSoftKeyLabel("ZAINO", GameManager.LEFT);
    }

    /** @return The game object lying under the mouse cursor */
    private Item getEntityUnderCursor()
    {
        Item item = null;
        Widget w;
        // Scene children are all InventoryItemView widgets created by refreshItems(), so the cast
        // holds. The cursor position is passed without conversion, unlike in
        // InventoryPanel.getItemAt().
        if ((w = sceneContainer.childAtView(cursor.getX(), cursor.getY())) != null) {
            item = ((InventoryItemView) w).getEntity();
        }
        return item;
    }

    /**
     * Shows the description of the item under the cursor if one is available,
     * otherwise hides the speech bubble.
     */
    private void updateHint()
    {
        // Find the selected item
        Item e = (getCurrentPanel() == inventory) ? inventory.getItemAt(cursor.getX(), cursor.getY()) : getEntityUnderCursor();
        
        // Show the selected item hint
        String s = null;
        // The bubble is hidden for an empty spot and for an item without a description.
        if (e != null) {
            s = e.getDescription();
        }
        if (s != null)
        {
            showHint(s);
        }
        else
        {
            speechBubble.setVisible(false);
        }
    }

    /**
     * Displays the specified text in the speech bubble.
     * 
     * @param s     the text to display
     */
    private void showHint(String s)
    {
        // If an item is selected, report the combine action
        if (Game.getInstance().getSelectedItemName() != null) {
            // While an item is selected, the hint names the combine action.
            s = "USA CON: " + s;
        }
        speechBubble.setLayoutMode(0);
        speechBubble.setText(s);
        // The text is first measured in layout mode 0. If that is wider than the screen, mode 2
        // with the screen width is used instead.
        if (speechBubble.getWidth() > screenWidth)
        {
            speechBubble.setLayoutMode(2);
            speechBubble.setWidth(screenWidth);
        }

        // Calculate the correct horizontal speech position
        int sw = speechBubble.getWidth();
        int sh = speechBubble.getHeight();
        // The bubble starts at the cursor's horizontal center and is pushed left to stay on
        // screen. For example, on a 240 px screen a 100 px bubble at 180 moves to 140.
        int sx = cursor.getDrawX() + cursor.getWidth() / 2;
        if (sx + sw > screenWidth) {
            sx = screenWidth - sw;
        }

        // Calculate the correct vertical speech position
        int cy = cursor.getDrawY();
        int ch = cursor.getHeight();
        // The bubble goes 2 px above the cursor, or 2 px below it when there is no room above.
        int sy = cy - sh - 2;
        if (sy < 0)
        {
            sy = (cy < sh + 2) ? cy + ch + 2 : 0;
        }
        // Finally, it is clamped to the bottom edge of the screen.
        if (sy + sh > screenHeight) {
            sy = screenHeight - speechBubble.getHeight();
        }

        // Show the speech bubble on the top of the object
        speechBubble.setPosition(sx, sy);
        speechBubble.setVisible(true);
    }

    /**
     * Performs the action resulting from using the selected item on the picked one,
     * or from using the picked item alone.
     * 
     * @param e         the game object that was picked
     * @param retrySwapped <code>true</code> to retry with the roles of the two objects swapped
     * 
     * @return          <code>true</code> if the object was picked or its events were triggered
     */
    private boolean interact(Item e, boolean retrySwapped)
    {
        // Load the default inventory strings
        boolean result = false;
        Game game = Game.getInstance();
        HashResourceMap hr = (HashResourceMap) ResourceManager.get(0, "adv_sys");

        // Find the default action for the picked game object
        String selectedName = game.getSelectedItemName();
        // Using the selected item on itself only shows the auto-use message.
        if (selectedName != null && selectedName.equals(e.getName()))
        {
            // The target object is the same of the selected object
            showSpeech(hr.get("default_auto_use"), defaultPortrait);
        }
        else
        {
            Item selected = null;
            if (selectedName != null) {
                selected = game.findItem(selectedName);
            }
            // An item is picked up only when no other item is selected and its "pickable"
            // attribute is "true"; the result is then true.
            if (selected == null && "true".equals(e.getAttributeValue("pickable")))
            {
                // Move the pickable object into the inventory
                e.moveTo(game.getInventory());
                showSpeech(hr.get("default_pick"), defaultPortrait);
                result = true;
                refreshItems();
            }
            else if (!(result = e.triggerEvents()))
            {
                // If e fired no events, retrySwapped allows one retry with the roles swapped. The
                // recursive call passes false, so the swap never repeats.
                if (retrySwapped)
                {
                    // Select the target and use it on the previously selected item
                    game.setSelectedItem(e);
                    interact(selected, false);
                }
                else
                {
                    String s = null;
                    // With no selection, the item's own default description takes precedence over
                    // the generic one.
                    if (selectedName == null)
                    {
                        // Show an appropriate object default use
                        s = e.getDefaultUseDescription();
                        if (s == null) {
                            s = hr.get("default_use");
                        }
                    }
                    else
                    {
                        // The objects cannot be combined together
                        s = hr.get("default_use_with");
                    }

                    // Display the default message
                    showSpeech(s, defaultPortrait);
                }
            }
        }
        
        // Disable the pointer graphic layer and the selected object pointer
        cursor.setShadowImage(null);
        // Every path, including the swapped retry, ends with no selection and no pointer icon.
        game.setSelectedItem(null);
        return result;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Navigation                                                                               //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Performs a cursor dislocation inside the current screen once the position is updated.
     * Moving the cursor against the side borders scrolls the current container. 
     * 
     * @param previousX the 'previous' horizontal coordinate
     * @param x         the 'next' horizontal coordinate
     * @param y         the vertical coordinate
     * 
     * @see zensatec.gui.Cursor
     * @see zensatec.gui.ViewPort
     */
    protected final void onUpdate(int previousX, int x, int y)
    {
        // Get the push delta
        int dx = x - previousX;

        // Get the window position on the scroller
        Rectangle bounds = cursor.getBounds();

        // Get the container to scroll
        boolean inventoryActive = getCurrentPanel() == inventory;
        // Edge scrolling applies to the inventory list when it is the current panel, and otherwise
        // to the scene.
        ViewPort w = sceneContainer;
        if (inventoryActive) {
            w = inventory.getViewPort();
        }

        // Leave the inventory when the cursor reaches the bottom border
        if (inventoryActive && y >= bounds.y + bounds.height - 5)
        {
            // The current position is saved so that leaveInventory() puts the cursor back where it
            // left the inventory.
            savedX = cursor.getX();
            savedY = cursor.getY();
            leaveInventory();
            return;
        }

        // Find out if there's the need to scroll the canvas or not
        int margins = (bounds.width / 10);
        // Scrolling starts within a tenth of the width from either side, and only while moving
        // toward that side; a 240 px area gives 24 px. After a successful scroll, the cursor is
        // held at that margin.
        if (x < bounds.x + margins && dx < 0)
        {
            // Try to scroll to the left
            if (w.scrollBy(dx, 0)) {
                cursor.setX(bounds.x + margins);
            }
        }
        else if (x > bounds.x + bounds.width - margins && dx > 0)
        {
            // Try to scroll to the right
            if (w.scrollBy(dx, 0)) {
                cursor.setX(bounds.x + bounds.width - margins);
            }
        }

        // Turn on the arrow graphics
        if (inventoryActive) {
            // In the horizontal inventory list, these flags drive the left and right buttons.
            inventory.setButtonEnabled(0, w.canScrollLeft());
            inventory.setButtonEnabled(1, w.canScrollRight());
        } else {
            syncArrows();
        }

        // Update the mouse pointer
        updateHint();
    }

    /** Sets on or off the arrow avatars. */
    private void syncArrows()
    {
        arrows[2].setVisible(sceneContainer.canScrollLeft());
        arrows[3].setVisible(sceneContainer.canScrollRight());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // User interaction                                                                         //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Reacts upon receiving an input message. The select key uses or combines the item under
     * the cursor or closes the dialog; the inventory keys open or close the inventory.
     * 
     * If the current screen is in "cutscene" status, the method will return immediately without operations.
     * 
     * @param code      the message code
	 * 
	 * @return          <code>true</code> if the key was handled here
     */
    public final boolean handleKey(int code)
    {
        // Block the input during a cutscene
        if (cutscenePlaying) {
            return false;
        }
        
        // Let the base screen move the cursor unless the dialog is open
        boolean handled = false;
        Widget panel = getCurrentPanel();
        // While the dialog is open, the base screen does not get the key, so the cursor stays put.
        if (panel != dialog) {
            super.handleKey(code);
        }

        // Check if the location is loaded
        if (location == null) {
            // Before a location is loaded, only the base cursor handling runs.
            return false;
        }

        switch (code)
        {
            // Select key : execute the "use" or "combine" action
            case Canvas.FIRE:
            {
                if (panel == inventory)
                {
                    // Retrieve the object under the cursor
                    Item e;
                    // The first select on an icon picks it and shows its icon on the cursor; the
                    // next select on an icon combines the two.
                    if ((e = inventory.getItemAt(cursor.getX(), cursor.getY())) != null)
                    {
                        Game game = Game.getInstance();
                        if (game.getSelectedItemName() == null)
                        {
                            // Pre-select the current icon
                            game.setSelectedItem(e);
                            cursor.setShadowImage(e.getIcon());
                        }
                        else
                        {
                            // Use the selected object on the current item
                            interact(e, true);
                        }
                    }
                }
                else if (panel == sceneContainer)
                {
                    // Get the current highlighted object
                    Item e;
                    if ((e = getEntityUnderCursor()) != null) {
                        interact(e, false);
                    }
                }
                else if (panel == dialog && dialog.isScrolledToEnd())
                {
                    // Close the dialog box and execute the associated action
                    closeDialog();
                    // The phase shown last continues with its first option once its dialog is
                    // closed; a later message closes without it.
                    Phase p = pendingAction;
                    pendingAction = null;
                    if (p != null) {
                        p.activateFirstOption();
                    }
                }
                // Select is reported as handled in every panel, even when nothing happens, such as
                // on a dialog not yet scrolled to the end.
                handled = true;
                break;
            }
            
            // Inventory keys
            case -998:
            case Canvas.KEY_STAR:
            {
                // Both inventory keys toggle the inventory. They are ignored while the dialog is
                // open, but still reported as handled.
                if (getCurrentPanel() == inventory)
                {
                    // Exit the inventory screen
                    leaveInventory();
                }
                else if (getCurrentPanel() != dialog)
                {
                    // Load the inventory screen and reset the cursor
                    openInventory();
                    cursor.centerOnBounds();
                }
                handled = true;
                break;
            }
        }
        return handled;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Runtime state preservation                                                               //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Releases the animation resources. */
    public final void release()
    {
        cursor.setShadowImage(null);
        dialogPortrait.dispose();
        defaultPortrait.dispose();
        cutsceneAnim.dispose();
        Game.getInstance().stopAll();
        AnimationPlayer.disposeAll();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Graphic system                                                                           //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Paints the screen, hiding the navigation arrows during cutscenes and dialogs. */
    public final void render(Graphics g)
    {
        // Temporarily hide the navigation arrows
        if (cutscenePlaying || getCurrentPanel() == dialog) {
            for (int i = 0; i < arrows.length; ++i)
            {
                // Visibility is saved and restored around painting, so hiding the arrows affects
                // only this frame.
                arrowStates[i] = arrows[i].isVisible();
                arrows[i].setVisible(false);
            }
        }
        super.render(g);
        // The cutscene is drawn after the widgets, at the scene's inner origin plus the content
        // values and the event offset.
        if (cutscenePlaying)
        {
            // Draw the cutscene relative to the scene scroll position
            cutsceneAnim.draw(g, sceneContainer.getInnerX() + sceneContainer.getContentX() + cutsceneOffsetX,
                        sceneContainer.getInnerY() + sceneContainer.getContentY() + cutsceneOffsetY);
        }
        if (cutscenePlaying || getCurrentPanel() == dialog)
        {
            for (int i = 0; i < arrows.length; ++i) {
                arrows[i].setVisible(arrowStates[i]);
            }
        }
    }

    /**
     * Updates the animations of this screen. While the dialog box is open,
     * held keys scroll its text.
     * 
     * @param t          the number of milliseconds that passed
     * 
     * @see zensatec.animation.AnimationPlayer
     */
    public final void onTick(int t)
    {
        // Update the cutscene
        if (cutscenePlaying)
        {
            // During a cutscene, only the base tick and the cutscene animation run.
            super.onTick(t);
            cutsceneAnim.advance(t);
            return;
        }
        
        // Scroll the dialog text while a key is held
        if (getCurrentPanel() == dialog)
        {
            // Held keys are forwarded on every tick, so the text keeps scrolling while they stay
            // down; DialogBox.handleKey() also refreshes its arrows.
            if (GameManager.isKeyDown(Canvas.UP)) {
                dialog.handleKey(Canvas.UP);
            } else if (GameManager.isKeyDown(Canvas.DOWN)) {
                dialog.handleKey(Canvas.DOWN);
            }

            // Update the dialog animations
            super.onTick(t);
            // The dialog portrait receives the elapsed time through advanceAnimation().
            dialog.advanceAnimation(t);
        }
        else
        {
            super.onTick(t);
        }
    }
}
