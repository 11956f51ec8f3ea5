/*
 * Stores a conversation option's effect commands by name through the inherited child table.
 * applyEffects runs every stored ScriptCommand in Hashtable enumeration order rather than load
 * order.
 */
package zensatec.framework.adventure.engine;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Conversation Option.
 */
public final class Option extends Element {
  private Hashtable effects = new Hashtable();
  protected Option(String name) {
    super(name);
    kind = 11;
  }

  protected final Hashtable getChildren() {
    return effects;
  }

  public final void applyEffects() {
    ScriptCommand command;
    Enumeration keys = effects.keys();
    while(keys.hasMoreElements()) {
      command = (ScriptCommand)effects.get(keys.nextElement());
      command.execute();
    }
  }
}
