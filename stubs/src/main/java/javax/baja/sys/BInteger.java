// Stand-in for the framework's BInteger: int simple.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/**
 * Integer value.
 */
public final class BInteger extends BSimple implements BIDataValue
{
  public static final BInteger DEFAULT = new BInteger(0);

  public static BInteger make(int v) { return v == 0 ? DEFAULT : new BInteger(v); }

  private BInteger(int v) { this.value = v; }

  public int getInt() { return value; }

  public double getDouble() { return value; }

  public String encodeToString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return make(Integer.parseInt(s.trim())); }

  public boolean equals(Object o) { return o instanceof BInteger && ((BInteger)o).value == value; }

  public int hashCode() { return value; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInteger.class);

  private final int value;
}
