package zensatec.framework.adventure.engine;

import zensatec.animation.AnimationPlayer;
import zensatec.resource.ResourceManager;
import zensatec.util.HashResourceMap;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Conversation Phase.
 */
public final class Phase extends Element {
  private Hashtable options = new Hashtable();
  private String property;
  private String key;
  private String imageName;
  private AnimationPlayer animation;

  /**
   * Constructs the given Phase.
   * @parameter name the Phase name
   */
  protected Phase(String name) {
    super(name);
    kind = 10;
  }

  /**
   * Options are keyed by name, so a repeated option name replaces the earlier one.
   */
  protected final Hashtable getChildren() {
    return options;
  }

  protected final void setProperty(String property) {
    this.property = property;
  }

  protected final void setKey(String key) {
    this.key = key;
  }

  protected final void setImageName(String imageName) {
    this.imageName = imageName;
  }

  /**
   * Returns the Phase text.
   * @return the text
   */
  public final String getText() {
    // property names a string table resource and key is the entry in it. Both must be set before
    // text is requested.
    HashResourceMap map = (HashResourceMap)ResourceManager.get(0, property);
    return map.get(key);
  }

  /**
   * Returns the Phase image name.
   * @return the image name
   */
  public final String getImageName() {
    return imageName;
  }

  /**
   * Executes the first Option.
   */
  public final void activateFirstOption() {
    // "First" means first in Hashtable enumeration order, which need not be load order. A Phase
    // with no Options does nothing.
    Enumeration children = options.elements();
    Option option;
    if(children.hasMoreElements()) {
      option = (Option)children.nextElement();
      if(option != null) {
        option.applyEffects();
      }
    }
  }

  public final void stop() {
    if(animation != null) {
      animation.dispose();
    }
  }
}
