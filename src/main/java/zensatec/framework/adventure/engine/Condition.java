/*
 * Stores clauses by name and is satisfied when at least one clause evaluates true, so its clauses
 * act as alternatives. A Condition with no clauses is never satisfied.
 */
package zensatec.framework.adventure.engine;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An Item Condition.
 */
public final class Condition extends Element {
  private Hashtable clauses = new Hashtable();
  protected Condition(String name) {
    super(name);
    kind = 8;
  }
  protected final Hashtable getChildren() { return clauses; }
  protected final boolean isSatisfied() {
    Enumeration keys = clauses.keys();
    Clause clause;
    while(keys.hasMoreElements()) {
      clause = (Clause)clauses.get(keys.nextElement());
      // The loop stops at the first clause that holds.
      if(clause.evaluate()) {
        return true;
      }
    }
    return false;
  }
}
