/*
 * Holds one test inside a Condition: a target item attribute, an operator number and a list of
 * operands. Each operand is either another item attribute or a constant string, and evaluate
 * passes them all to the target Operand's test.
 */
package zensatec.framework.adventure.engine;

import zensatec.util.ObjectList;

/**
 * An Item Condition Clause.
 */
public final class Clause extends Element {
  private ObjectList operands = new ObjectList();
  private Operand target;
  private int operator;
  protected Clause(String name) {
    super(name);
    kind = 9;
  }
  protected final boolean evaluate() {
    return target.test(operator, operands);
  }
  protected final void setOperator(int operator) {
    this.operator = operator;
  }
  protected final void setTarget(String itemName, String attributeName) {
    target = new Operand(itemName, attributeName);
  }
  protected final void addAttributeOperand(String itemName, String attributeName) {
    operands.add(new Operand(itemName, attributeName));
  }
  protected final void addConstantOperand(String value) {
    operands.add(new Operand(value));
  }
}
