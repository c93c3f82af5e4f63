// Stand-in for the framework's BStatus: the status of a point or device as bit flags
// (disabled, fault, down, stale); ok is no bit set.
package javax.baja.status;

import javax.baja.gx.BColor;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Status bits.
 */
public final class BStatus extends BSimple
{
  public static final int DISABLED = 0x01;
  public static final int FAULT = 0x02;
  public static final int DOWN = 0x04;
  public static final int STALE = 0x08;

  public static final BStatus ok = new BStatus(0);
  public static final BStatus fault = new BStatus(FAULT);
  public static final BStatus DEFAULT = ok;

  /** Status of those bits. */
  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }

  /** s with one bit set or cleared. */
  public static BStatus make(BStatus s, int bit, boolean set)
  {
    return make(set ? s.bits | bit : s.bits & ~bit);
  }

  private BStatus(int bits) { this.bits = bits; }

  public boolean isOk() { return bits == 0; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }
  public boolean isStale() { return (bits & STALE) != 0; }

  /** "ok" or the set flags as "{disabled,fault,...}". */
  public String flagsToString(Context cx)
  {
    if (bits == 0) return "ok";
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < NAMES.length; i++)
    {
      if ((bits & (1 << i)) == 0) continue;
      if (sb.length() > 1) sb.append(',');
      sb.append(NAMES[i]);
    }
    return sb.append('}').toString();
  }

  /** Background for display: a colour per most important flag, def when ok. */
  public BColor getBackgroundColor(BColor def)
  {
    if (isDisabled()) return BColor.make(0xD3D3D3);
    if (isFault()) return BColor.make(0xFFA500);
    if (isDown()) return BColor.make(0xFFFF00);
    if (isStale()) return BColor.make(0xF0E68C);
    return def;
  }

  /** Foreground for display: def, or black on coloured backgrounds. */
  public BColor getForegroundColor(BColor def)
  {
    return getBackgroundColor(null) == null ? def : BColor.black;
  }

  public String encodeToString() { return Integer.toHexString(bits); }

  public BObject decodeFromString(String s) { return make(Integer.parseInt(s.trim(), 16)); }

  public String toString(Context cx) { return flagsToString(cx); }

  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }

  public int hashCode() { return bits; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);

  private static final String[] NAMES = { "disabled", "fault", "down", "stale" };
  private final int bits;
}
