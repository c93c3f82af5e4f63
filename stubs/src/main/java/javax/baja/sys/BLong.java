// Stand-in for the framework's BLong: long simple.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/**
 * Long value.
 */
public final class BLong extends BSimple implements BIDataValue
{
  public static final BLong DEFAULT = new BLong(0L);

  public static BLong make(long v) { return v == 0L ? DEFAULT : new BLong(v); }

  private BLong(long v) { this.value = v; }

  public long getLong() { return value; }

  public String encodeToString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }

  public boolean equals(Object o) { return o instanceof BLong && ((BLong)o).value == value; }

  public int hashCode() { return Long.hashCode(value); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLong.class);

  private final long value;
}
