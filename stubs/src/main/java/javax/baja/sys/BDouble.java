// Stand-in for the framework's BDouble: double simple.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/**
 * Double value.
 */
public final class BDouble extends BSimple implements BIDataValue
{
  public static final BDouble DEFAULT = new BDouble(0d);

  public static BDouble make(double v) { return new BDouble(v); }

  private BDouble(double v) { this.value = v; }

  public double getDouble() { return value; }

  /**
   * Writes Java's Infinity and NaN forms, unlike Niagara, which writes +inf, -inf and nan.
   */
  public String encodeToString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return make(Double.parseDouble(s.trim())); }

  public boolean equals(Object o) { return o instanceof BDouble && Double.compare(((BDouble)o).value, value) == 0; }

  public int hashCode() { return Double.hashCode(value); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDouble.class);

  private final double value;
}
