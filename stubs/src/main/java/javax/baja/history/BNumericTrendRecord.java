// Stand-in for the framework's BNumericTrendRecord: one timestamped numeric value with status.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDouble;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Numeric history record.
 */
public class BNumericTrendRecord
  extends BStruct
  implements BIHistoryRecordSet
{
  /**
   * Timestamp, value and status are the only properties defined, on a plain BStruct; the
   * framework's numeric trend records also carry trend flags.
   */
  public static final Property timestamp = newProperty(0, BAbsTime.DEFAULT, null);
  public static final Property value = newProperty(0, BDouble.make(0d), null);
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BNumericTrendRecord() {}

  /** Sets the record's fields; returns this record. */
  public BNumericTrendRecord set(BAbsTime ts, double v, BStatus s)
  {
    set(timestamp, ts, null);
    set(value, BDouble.make(v), null);
    set(status, s, null);
    return this;
  }

  public BAbsTime getTimestamp() { return (BAbsTime)get(timestamp); }
  public double getValue() { return ((BDouble)get(value)).getDouble(); }
  public BStatus getStatus() { return (BStatus)get(status); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericTrendRecord.class);
}
