// Stand-in for the framework's BRelTime: a duration in milliseconds.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/**
 * Relative time (duration).
 */
public final class BRelTime extends BSimple implements BIDataValue
{
  public static final BRelTime DEFAULT = new BRelTime(0L);
  public static final BRelTime SECOND = new BRelTime(1000L);
  public static final BRelTime MINUTE = new BRelTime(60000L);

  public static BRelTime make(long millis) { return millis == 0L ? DEFAULT : new BRelTime(millis); }

  public static BRelTime makeSeconds(int s) { return make(s * 1000L); }

  public static BRelTime makeMinutes(int m) { return make(m * 60000L); }

  public static BRelTime makeHours(int h) { return make(h * 3600000L); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public int getSeconds() { return (int)(millis / 1000L); }

  /** Milliseconds as text. */
  public String encodeToString() { return String.valueOf(millis); }

  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }

  public String toString(Context cx) { return millis % 1000L == 0 ? (millis / 1000L) + "s" : millis + "ms"; }

  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime)o).millis == millis; }

  public int hashCode() { return Long.hashCode(millis); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelTime.class);

  private final long millis;
}
