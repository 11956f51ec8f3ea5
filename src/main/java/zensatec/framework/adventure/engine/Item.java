package zensatec.framework.adventure.engine;

import zensatec.animation.AnimationPlayer;
import zensatec.resource.Drawable;
import zensatec.util.HashResourceMap;
import zensatec.util.ObjectList;
import zensatec.resource.ResourceManager;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An Item.
 */
public final class Item extends Element {
  private Hashtable attributes = new Hashtable();
  private ObjectList events = new ObjectList();
  private AnimationPlayer animation;

  /**
   * Constructs the given Item.
   * @parameter name the Item name
   */
  protected Item(String name) {
    super(name);
    kind = 2;
  }

  /**
   * Sequence 1 appends to the ordered event list. Any other sequence stores the child by name in
   * the attribute table, so a repeated name replaces the earlier attribute.
   */
  protected final void addChild(Element child, int arraySequence) {
    if(arraySequence == 1) {
      events.add(child);
    }
    else
    {
      attributes.put(child.getName(), child);
    }
  }

  /**
   * Events are searched in load order and the first one with the name wins. Any other sequence is
   * a direct name lookup. Returns null when nothing matches.
   */
  protected final Element getChild(String name, int arraySequence) {
    if(arraySequence == 1) {
      Event event;
      for(int loop = 0; loop < events.size(); loop++) {
        event = (Event)events.get(loop);
        if(event.getName().equals(name)) {
          return event;
        }
      }
    }
    else
    {
      return (Element)attributes.get(name);
    }
    return null;
  }

  protected final Attribute getAttribute(String name) {
    return (Attribute)getChild(name, 0);
  }

  /**
   * Moves the Item to the given Location.
   * @parameter location the Location
   */
  public final void moveTo(Location location) {
    // Does nothing when an Item of this name is already at the target. The Player is never kept in
    // a Location list; its place is only the Location name in its currentLocation attribute.
    if(location.findItem(name) == null) {
      if(name.equals("Player")) {
        Attribute currentLocation = getAttribute("currentLocation");
        currentLocation.setValue(location.getName());
      }
      else
      {
        // Take the item out of its current location.
        Hashtable locations = Game.getInstance().getTable(1);
        Enumeration keys = locations.keys();
        // The loop stops at the first Location that held this Item, so only that one copy is
        // removed. The Item is added to the target even when no Location held it.
        while(keys.hasMoreElements()
           && !((Location)locations.get(keys.nextElement())).removeItem(this));
        location.addItem(this);
      }
    }
  }

  /**
   * Value parts are 0 the image type, 1 the image name and 2 the region name (used only for type
   * 2). Part 0 must parse as an integer, even when the name is missing and null is returned. For
   * type 1 one AnimationPlayer is created and then reused on later calls.
   */
  private Drawable createResource(Attribute attribute) {
    int imageType = Integer.parseInt(attribute.value.getValue(0));
    String imageName = attribute.value.getValue(1);
    if(imageName == null) {
      return null;
    }
    String regionName = null;
    // 2: region of a sprite sheet, 1: animation
    if(imageType == 2) {
      regionName = attribute.value.getValue(2);
    }
    else
    if(imageType == 1) {
      if(animation == null) {
        animation = new AnimationPlayer();
      }
    }
    return Game.createResource(imageType, imageName, regionName, animation);
  }

  /**
   * Returns the Item image.
   * @return the image
   */
  public final Drawable getImage() {
    return createResource(getAttribute("image"));
  }

  /**
   * Returns a String value for the given Attribute.
   * @parameter name the Attribute name
   * @return the String value
   */
  public final String getAttributeValue(String name) {
    Attribute attribute = (Attribute)getChild(name, 0);
    if(attribute != null) {
      return attribute.value.getValue(0);
    }
    return null;
  }

  /**
   * Returns the Item icon.
   * @return the icon
   */
  public final Drawable getIcon() {
    return createResource(getAttribute("icon"));
  }

  /**
   * Returns the Item X coordinate.
   * @return the X coordinate
   */
  public final int getX() {
    // Throws NumberFormatException when "x" is missing or not an integer. getY behaves the same
    // for "y".
    return Integer.parseInt(getAttributeValue("x"));
  }

  /**
   * Returns the Item Y coordinate.
   * @return the Y coordinate
   */
  public final int getY() {
    return Integer.parseInt(getAttributeValue("y"));
  }

  /**
   * Returns the Item use description.
   * @return the use description
   */
  public final String getDefaultUseDescription() {
    // Part 0 names a string table resource and part 1 is the key looked up in it. Returns null
    // when the attribute or the table name is absent.
    Attribute message = getAttribute("default_use_description");
    if(message == null) {
      return null;
    }
    Values values = message.value;
    String tableName = values.getValue(0);
    if(tableName != null) {
      HashResourceMap map = (HashResourceMap)ResourceManager.get(0, tableName);
      return map.get(values.getValue(1));
    }
    return null;
  }

  /**
   * Returns the Item description.
   * @return the description
   */
  public final String getDescription() {
    Attribute message = getAttribute("description");
    if(message == null) {
      return null;
    }
    Values values = message.value;
    String tableName = values.getValue(0);
    if(tableName != null) {
      HashResourceMap map = (HashResourceMap)ResourceManager.get(0, tableName);
      return map.get(values.getValue(1));
    }
    return null;
  }

  /**
   * Returns true if the Item is visible to the Player.
   * @return true or false
   */
  public final boolean isVisible() {
    // The "visible" attribute must exist. Any value other than exactly "true" means hidden.
    return getAttributeValue("visible").equals("true");
  }

  /**
   * Executes the first Event whose Conditions are met.
   * @return true or false
   */
  public final boolean triggerEvents() {
    // Events are tried in load order, and only the first whose Conditions all hold applies its
    // effects. Returns whether any Event fired.
    boolean result = false;
    Event event;
    for(int loop = 0; loop < events.size(); loop++) {
      event = (Event)events.get(loop);
      if(event.allConditionsMet()) {
        result = true;
        event.applyEffects();
        break;
      }
    }
    return result;
  }

  public final void stop() {
    if(animation != null) {
      animation.dispose();
    }
  }
}
