package zensatec.framework.adventure.engine;

/**
 * An Attribute.
 */
public final class Attribute extends Element {
  /**
   * Operators 6 and 7 are checked before the type and compare as strings for every type. For
   * operators 0 to 5, the type "Integer" makes Operand compare values as numbers. All other types
   * compare as strings, and then only with operators 0 and 1.
   */
  protected String type;
  protected Values value;

  /**
   * Constructs an Attribute.
   * @parameter name the Attribute name
   */
  protected Attribute(String name) {
    super(name);
    kind = 5;
  }

  protected final void setValues(Values values) {
    if(value == null) {
      value = new Values(values);
    }
    else
    {
      value.copyFrom(values);
    }
  }

  /**
   * Sets the Attribute value.
   * @parameter newValue the new Attribute value
   */
  protected final void setValue(String newValue) {
    // Replaces part 0 only. Any further parts keep their values.
    value.setValue(0, newValue);
  }
}
