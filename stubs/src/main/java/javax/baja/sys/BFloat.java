// Stand-in for the framework's BFloat: float simple.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/**
 * Float value.
 */
public final class BFloat extends BSimple implements BIDataValue
{
  public static final BFloat DEFAULT = new BFloat(0f);

  public static BFloat make(float v) { return new BFloat(v); }

  private BFloat(float v) { this.value = v; }

  public float getFloat() { return value; }

  /**
   * Writes Java's Infinity and NaN forms, unlike Niagara, which writes +inf, -inf and nan.
   */
  public String encodeToString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return make(Float.parseFloat(s.trim())); }

  public boolean equals(Object o) { return o instanceof BFloat && Float.compare(((BFloat)o).value, value) == 0; }

  public int hashCode() { return Float.hashCode(value); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFloat.class);

  private final float value;
}
