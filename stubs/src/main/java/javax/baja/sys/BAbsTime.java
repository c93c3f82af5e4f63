// Stand-in for the framework's BAbsTime: a point in time (epoch milliseconds) with its fields
// in the local time zone.
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Absolute time.
 */
public final class BAbsTime extends BSimple
{
  public static final BAbsTime DEFAULT = new BAbsTime(0L);

  public static BAbsTime now() { return new BAbsTime(System.currentTimeMillis()); }

  public static BAbsTime make(long millis) { return new BAbsTime(millis); }

  public static BAbsTime make(int year, BMonth month, int day) { return make(year, month, day, 0, 0, 0, 0); }

  public static BAbsTime make(int year, BMonth month, int day, int hour, int min)
  {
    return make(year, month, day, hour, min, 0, 0);
  }

  public static BAbsTime make(int year, BMonth month, int day, int hour, int min, int sec, int millis)
  {
    LocalDateTime ldt = LocalDateTime.of(year, month.getOrdinal() + 1, day, hour, min, sec, millis * 1000000);
    return new BAbsTime(ldt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }

  private BAbsTime(long millis)
  {
    this.millis = millis;
    // Fields always come from the JVM's default zone, whereas the framework's BAbsTime carries its
    // own time zone with each instance.
    this.time = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault());
  }

  public long getMillis() { return millis; }
  public int getYear() { return time.getYear(); }
  public BMonth getMonth() { return BMonth.make(time.getMonthValue() - 1); }
  public int getDay() { return time.getDayOfMonth(); }
  public int getHour() { return time.getHour(); }
  public int getMinute() { return time.getMinute(); }
  public int getSecond() { return time.getSecond(); }
  public int getMillisecond() { return time.getNano() / 1000000; }

  /** ISO text with offset, e.g. 2024-01-05T10:00:00.000+01:00. */
  public String encodeToString() { return time.toOffsetDateTime().format(FORMAT); }

  public BObject decodeFromString(String s)
  {
    return new BAbsTime(OffsetDateTime.parse(s.trim(), FORMAT).toInstant().toEpochMilli());
  }

  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }

  public int hashCode() { return Long.hashCode(millis); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

  private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
  private final long millis;
  private final ZonedDateTime time;
}
