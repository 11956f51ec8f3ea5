package zensatec.framework.adventure.engine;

/**
 * Another Game Element.
 */
public final class Group extends Element {
  /**
   * Constructs the given Element.
   * @parameter name the Element name
   */
  protected Group(String name) {
    // Kind 3 registers this Element in Game's group table. A Group keeps no children.
    super(name);
    kind = 3;
  }
}
