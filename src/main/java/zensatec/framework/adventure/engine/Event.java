/*
 * Pairs a set of named conditions with an ordered list of effects. allConditionsMet requires every
 * Condition to be satisfied, and applyEffects then runs the effects as ScriptCommands in the order
 * they were added.
 */
package zensatec.framework.adventure.engine;

import zensatec.util.ObjectList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An Item Event.
 */
public final class Event extends Element {
  private Hashtable conditions = new Hashtable();
  private ObjectList effects = new ObjectList();

  protected final void addChild(Element child, int arraySequence) {
    // Sequence 1 appends an effect in load order. Any other sequence stores a Condition by name,
    // so a repeated name replaces the earlier one.
    if(arraySequence == 1) {
      effects.add(child);
    }
    else
    {
      conditions.put(child.getName(), child);
    }
  }

  protected final Element getChild(String name, int arraySequence) {
    if(arraySequence == 1) {
      Element effect;
      for(int loop = 0; loop < effects.size(); loop++) {
        effect = (Element)effects.get(loop);
        if(effect.getName().equals(name)) {
          return effect;
        }
      }
    }
    else
    {
      return (Element)conditions.get(name);
    }
    return null;
  }

  protected Event(String name) {
    super(name);
    kind = 6;
  }

  protected final boolean allConditionsMet() {
    // With no conditions the loop never runs, so the event counts as met.
    boolean result = true;
    Condition condition;
    Enumeration keys = conditions.keys();
    while(keys.hasMoreElements()) {
      condition = (Condition)conditions.get(keys.nextElement());
      if(!condition.isSatisfied()) {
        result = false;
        break;
      }
    }
    return result;
  }
  
  protected final void applyEffects() {
    for(int loop = 0; loop < effects.size(); loop++) {
      ScriptCommand command = (ScriptCommand)effects.get(loop);
      command.execute();
    }
  }
}
