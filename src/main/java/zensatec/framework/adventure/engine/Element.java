package zensatec.framework.adventure.engine;

import java.util.Hashtable;

/**
 * A model Adventure Element.
 */
public abstract class Element {
  protected String name;
  /**
   * Set by each subclass constructor. Game uses it to choose the table the element is registered
   * in.
   */
  protected int kind;

  /**
   * Constructs an Element having the given name.
   * @parameter name the Element name
   */
  Element(String name) {
    this.name = name;
  }

  /**
   * By default children are kept by name in the subclass table, so a repeated name replaces the
   * earlier child. Without a table the child is dropped, and the second argument is ignored.
   */
  protected void addChild(Element child, int arraySequence) {
    Hashtable table;
    if((table = getChildren()) != null) {
      table.put(child.getName(), child);
    }
  }

  protected Element getChild(String name, int arraySequence) {
    Element child = null;
    Hashtable table;
    if((table = getChildren()) != null) {
      child = (Element)table.get(name);
    }
    return child;
  }

  protected Hashtable getChildren() {
    return null;
  }

  /**
   * Stops the Element's animation, if any.
   */
  public void stop() {}

  /**
   * Returns the Element name.
   * @return the name
   */
  public final String getName() {
    return name;
  }

  public final int getKind() {
    return kind;
  }
}
