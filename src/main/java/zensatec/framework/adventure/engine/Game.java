package zensatec.framework.adventure.engine;

import zensatec.framework.adventure.AdventureScreen;
import zensatec.resource.Drawable;
import zensatec.resource.Resource;
import zensatec.animation.AnimationPlayer;
import zensatec.image.RegionSheet;
import zensatec.resource.ResourceManager;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An Adventure Game.
 */
public final class Game implements Resource {
  private Hashtable modules = new Hashtable();
  private Hashtable locations = new Hashtable();
  private Hashtable items = new Hashtable();
  private Hashtable groups = new Hashtable();
  private Hashtable conversations = new Hashtable();
  /**
   * The array index is the Element kind: 0 modules, 1 locations, 2 items, 3 groups, 4
   * conversations. Other kinds have no table.
   */
  private Hashtable[] tables = { modules, locations, items, groups, conversations };

  /**
   * GameLoader sets this to 50 while groups and items load, 80 for locations, 90 for modules and
   * conversations, and 100 when loading is complete.
   */
  protected int stage;
  private static Game instance;
  private AdventureScreen listener;

  protected Game() {
    // Every new Game replaces the shared instance. getInstance therefore returns the most recently
    // built Game, even one whose load failed.
    instance = this;
  }

  /**
   * Returns the single instance of Game.
   * @return an instance of Game
   */
  public static Game getInstance() {
    return instance;
  }

  /**
   * Returns the stage of a loading or incomplete Game.
   * @return the stage
   */
  public final int getStage() {
    return stage;
  }

  /**
   * An element whose kind has no table is dropped. An element with a name already in its table
   * replaces the earlier one.
   */
  protected final void register(Element element) {
    Hashtable table;
    if((table = getTable(element.getKind())) != null) {
      table.put(element.getName(), element);
    }
  }

  protected final Element find(int kind, String name) {
    Element element = null;
    Hashtable table;
    if((table = getTable(kind)) != null) {
      element = (Element)table.get(name);
    }
    return element;
  }

  /**
   * Kinds outside 0 to 4 give null rather than an exception. Callers must check for null.
   */
  protected final Hashtable getTable(int kind) {
    Hashtable table = null;
    try {
      table = tables[kind];
    }
    catch(ArrayIndexOutOfBoundsException exception) {}
    return table;
  }

  /**
   * Type 2 takes the region regionName from a RegionSheet. Type 1 needs a non-null player, which
   * is loaded and started again on every call. Any other type is a plain image named imageName.
   */
  protected static Drawable createResource(int imageType, String imageName, String regionName, AnimationPlayer animation) {
    // 2: region of a sprite sheet, 1: animation, otherwise a plain image
    if(imageType == 2) {
      RegionSheet sheet = (RegionSheet)ResourceManager.get(2, imageName);
      return sheet.getRegion(regionName);
    }
    else
    if(imageType == 1) {
      animation.load(imageName);
      animation.play(-1);
      return animation;
    }
    return (Drawable)ResourceManager.get(1, imageName);
  }

  protected final void handleEvent(ScriptCommand command) {
    if(listener != null) {
      listener.handleEvent(command);
    }
  }

  /**
   * Sets the AdventureScreen that responds to fired Events.
   * @parameter listener the AdventureScreen
   */
  public final void setListener(AdventureScreen listener) {
    this.listener = listener;
  }

  /**
   * Returns the Player's Location.
   * @return the current Location
   */
  public final Location getCurrentLocation() {
    // The Player stores its Location by name, so the name must match a registered Location.
    Item player = (Item)find(2, "Player");
    String name = player.getAttributeValue("currentLocation");
    return (Location)find(1, name);
  }

  /**
   * Returns the Inventory Location.
   * @return the Inventory
   */
  public final Location getInventory() {
    return (Location)find(1, "Inventory");
  }

  /**
   * Selects the Item.
   * @parameter item the Item to select
   */
  public final void setSelectedItem(Item item) {
    Item player = (Item)find(2, "Player");
    Attribute attribute = player.getAttribute("selectedItem");
    // Null clears the selection. The selection is stored on the Player as the Item name.
    attribute.setValue(item == null ? null : item.getName());
  }

  /**
   * Returns the name of the selected Item.
   * @return the selected Item's name, or null
   */
  public final String getSelectedItemName() {
    Item player = (Item)find(2, "Player");
    return player.getAttributeValue("selectedItem");
  }

  /**
   * Returns the Item having the given name.
   * @parameter name the Item name
   * @return the Item
   */
  public final Item findItem(String name) {
    return (Item)find(2, name);
  }

  /**
   * Returns a String value for the given Player Attribute.
   * @parameter attribute the Attribute name
   * @return the String value
   */
  public final String getPlayerAttribute(String attribute) {
    Item player = (Item)find(2, "Player");
    return player.getAttributeValue(attribute);
  }

  /**
   * Calls stop on every registered Element in every table.
   */
  public final void stopAll() {
    for(int loop = 0; loop < tables.length; loop++) {
      stopTable(loop);
    }
  }

  private void stopTable(int index) {
    Hashtable table = null;
    if((table = tables[index]) != null) {
      Enumeration elements = table.elements();
      Element element;
      while(elements.hasMoreElements()) {
        element = (Element)elements.nextElement();
        element.stop();
      }
    }
  }
}
