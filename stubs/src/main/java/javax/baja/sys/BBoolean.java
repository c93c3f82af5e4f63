// Stand-in for the framework's BBoolean: boolean simple with the TRUE/FALSE constants.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/**
 * Boolean value.
 */
public final class BBoolean extends BSimple implements BIDataValue
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;

  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  private BBoolean(boolean b) { this.value = b; }

  public boolean getBoolean() { return value; }

  public String encodeToString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return make(Boolean.parseBoolean(s.trim())); }

  /**
   * Ignores cx and always gives "true" or "false", whereas the framework's BBoolean takes its text
   * from the trueText and falseText facets in the context.
   */
  public String toString(Context cx) { return value ? "true" : "false"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoolean.class);

  private final boolean value;
}
