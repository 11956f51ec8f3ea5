package zensatec.framework.adventure.engine;

import zensatec.util.StringUtil;

/**
 * A set of Strings.
 */
public final class Values {
  private String[] values;

  /**
   * Constructs a Values object from the given Values.
   * @parameter source the original Values
   */
  public Values(Values source) {
    // The array is sized to the source, so copyFrom fills it exactly.
    values = new String[source.size()];
    copyFrom(source);
  }

  /**
   * Constructs a (one or more-part) String value.
   * @parameter string the String value
   */
  public Values(String string) {
    // Parts are split on '#'. A part spelled exactly "null" becomes null, and the others are
    // trimmed, with blank parts becoming null.
    values = StringUtil.split(string, '#');
    for(int loop = 0; loop < values.length; loop++) {
      if(values[loop].equals("null")) {
        values[loop] = null;
      }
      else
      {
        values[loop] = StringUtil.trimToNull(values[loop]);
      }
    }
  }

  /**
   * Copies the given values into this Values.
   * @parameter source the original
   */
  public final void copyFrom(Values source) {
    // Copies as many parts as the source holds. A longer source overruns this array, and a shorter
    // one leaves the remaining parts unchanged.
    int size = source.size();
    for(int loop = 0; loop < size; loop++) {
      values[loop] = source.getValue(loop);
    }
  }
  
  /**
   * Returns a String part of a Values object.
   * @parameter index the String number
   * @return the String
   */
  public final String getValue(int index) {
    return values[index];
  }

  /**
   * Sets a String part of a Values object.
   * @parameter index the String number
   * @parameter value the new String
   */
  public final void setValue(int index, String value) {
    values[index] = value;
  }
  
  /**
   * Returns the number of String parts.
   * @return the number of parts
   */
  public final int size() {
    return values.length;
  }
}
