package zensatec.framework.adventure.engine;

import zensatec.animation.AnimationPlayer;
import zensatec.resource.Drawable;
import zensatec.util.ObjectList;

/**
 * A Location.
 */
public final class Location extends Element {
  private ObjectList items = new ObjectList();
  private int backgroundType;
  private String background;
  private String subimageKey;
  private AnimationPlayer animation;

  /**
   * Constructs a Location using the given name.
   * @parameter name the Location name
   */
  protected Location(String name) {
    super(name);
    kind = 1;
  }

  /**
   * Duplicates are not checked. Returns the Item count after the add.
   */
  protected final int addItem(Item item) {
    items.add(item);
    return items.size();
  }

  protected final void setBackground(String name) {
    background = name;
  }

  protected final void setBackgroundType(int type) {
    backgroundType = type;
  }

  protected final int getBackgroundType() {
    return backgroundType;
  }

  protected final void setSubimageKey(String key) {
    subimageKey = key;
  }

  /**
   * Returns a container of Items located here.
   * @return the Items
   */
  public final ObjectList getItems() {
    return items;
  }

  /**
   * Moves the Item away from here.
   * @parameter item the Item
   * @return true or false
   */
  public final boolean removeItem(Item item) {
    // Removes the Item only when it is present. Returns whether it was present, so Item.moveTo can
    // stop after the Location that held it.
    if(items.indexOf(item) != -1) {
      items.remove(item);
      return true;
    }
    return false;
  }

  /**
   * Returns the Item found here having the given name.
   * @parameter name the Item name
   * @return the Item
   */
  public final Item findItem(String name) {
    // Returns the first Item with the name, in insertion order, or null when there is none.
    Item current;
    for(int loop = 0; loop < items.size(); loop++) {
      current = (Item)items.get(loop);
      if(current.getName().equals(name)) {
        return current;
      }
    }
    return null;
  }

  /**
   * Creates the Location image.
   * @return the image
   */
  public final Drawable createImage() {
    // Background type 2 is a sheet region keyed by subimageKey. Type 1 is an animation whose
    // player is created once and reused. Any other type is a plain image named by background.
    int imageType = getBackgroundType();
    String imageName = background;
    String regionName = subimageKey;
    // 1: animation
    if(imageType == 1) {
      if(animation == null) {
        animation = new AnimationPlayer();
      }
    }
    return Game.createResource(imageType, imageName, regionName, animation);
  }

  public final void stop() {
    if(animation != null) {
      animation.dispose();
    }
  }
}
