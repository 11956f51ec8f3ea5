/*
 * Supplies one side of a clause comparison: either a constant string, or a reference to an item
 * attribute that is looked up lazily through the Game. test applies an operator number to this
 * operand, acting as the clause target, against a list of other operands. valueEquals compares the
 * first value part of each operand as strings.
 */
package zensatec.framework.adventure.engine;

import zensatec.util.ObjectList;

/**
 * An Operator operand.
 */
public final class Operand {
  private boolean resolved;
  private Object value;
  private String itemName;
  private String attributeName;
  private Attribute attribute;

  public Operand(String value) {
    this.value = value;
    resolved = true;
  }

  public Operand(String itemName, String attributeName) {
    this.itemName = itemName;
    this.attributeName = attributeName;
    resolved = false;
  }

  /**
   * The attribute is looked up on first use rather than at load time. The Values object itself is
   * kept, and setValue and setValues write into that same object, so later tests see the
   * attribute's current value.
   */
  private void resolve() {
    if(!resolved) {
      Game game = Game.getInstance();
      Item item = (Item)game.find(2, itemName);
      attribute = (Attribute)item.getChild(attributeName, 0);
      value = attribute.value;
      resolved = true;
    }
  }

  private String asString() {
    resolve();
    String result;
    if(value instanceof String) {
      result = (String)value;
    }
    else
    {
      // Only the first part of a multi-part value takes part in comparisons.
      result = ((Values)value).getValue(0);
    }
    return result;
  }

  protected final boolean test(int operator, ObjectList operands) {
    resolve();
    // 7: equals any operand, 6: equals none
    if(operator == 7) {
      for(int loop = 0; loop < operands.size(); loop++) {
        if(valueEquals((Operand)operands.get(loop))) {
          return true;
        }
      }
    }
    else
    if(operator == 6) {
      for(int loop = 0; loop < operands.size(); loop++) {
        if(valueEquals((Operand)operands.get(loop))) {
          return false;
        }
      }
      return true;
    }
    else
    {
      String type = attribute.type;
      Operand other = (Operand)operands.get(0);
      if(type.equals("Integer")) {
        // A multi-part integer attribute never compares, so a value of "3#4" returns false for
        // every operator from 0 to 5.
        if(((Values)value).size() > 1) {
          return false;
        }
        int number = Integer.parseInt(asString());
        int otherNumber = Integer.parseInt(other.asString());
        // Operators 2 to 5 mean <=, <, >= and >. For example, a value of 3 against a constant of 5
        // is true for operators 2 and 3 and false for 4 and 5.
        switch(operator) {
          case 0 :
            if(number == otherNumber) {
              return true;
            }
            break;
          case 1 :
            if(number != otherNumber) {
              return true;
            }
            break;
          case 2 :
            if(number <= otherNumber) {
              return true;
            }
            break;
          case 4 :
            if(number >= otherNumber) {
              return true;
            }
            break;
          case 5 :
            if(number > otherNumber) {
              return true;
            }
            break;
          case 3 :
            if(number < otherNumber) {
              return true;
            }
            break;
        }
      }
      else
      {
        switch(operator) {
          case 0 :
            if(valueEquals(other)) {
              return true;
            }
            break;
          case 1 :
            if(!valueEquals(other)) {
              return true;
            }
            break;
        }
      }
    }
    return false;
  }
  
  private boolean valueEquals(Operand other) {
    String text;
    // When this value is null, the result is true only if no other operand object is given.
    // Another operand whose value is also null still compares as unequal.
    if((text = asString()) == null) {
      if(other == null) {
        return true;
      }
      return false;
    }
    if(other == null) {
      return false;
    }
    String otherText = other.asString();
    if(text != null && otherText != null && text.equals(otherText)) {
      return true;
    }
    return false;
  }
}
