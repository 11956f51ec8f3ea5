package zensatec.framework.adventure.engine;

import java.util.Hashtable;

/**
 * A Conversation.
 */
public final class Conversation extends Element {
  private Hashtable phases = new Hashtable();
  /**
   * Constructs the given Element.
   * @parameter name the Element name
   */
  protected Conversation(String name) {
    super(name);
    kind = 4;
  }

  /**
   * Phases are keyed by name, so a repeated phase name replaces the earlier one.
   */
  protected final Hashtable getChildren() {
    return phases;
  }
}
