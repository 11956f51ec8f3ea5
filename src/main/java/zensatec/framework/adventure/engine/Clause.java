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
  /**
   * The target must be set before evaluation. GameLoader always sets it before adding operands.
   */
  protected final boolean evaluate() {
    return target.test(operator, operands);
  }
  protected final void setOperator(int operator) {
    this.operator = operator;
  }
  protected final void setTarget(String name1, String name2) {
    target = new Operand(name1, name2);
  }
  protected final void addAttributeOperand(String name1, String name2) {
    operands.add(new Operand(name1, name2));
  }
  protected final void addConstantOperand(String value) {
    operands.add(new Operand(value));
  }
}
