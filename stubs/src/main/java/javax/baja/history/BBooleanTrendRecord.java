// Stand-in for the framework's BBooleanTrendRecord: one timestamped boolean value with status.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Boolean history record.
 */
public class BBooleanTrendRecord
  extends BStruct
  implements BIHistoryRecordSet
{
  /**
   * Timestamp, value and status are the only properties here, and the class extends BStruct
   * directly; the framework's trend records also carry trend flags.
   */
  public static final Property timestamp = newProperty(0, BAbsTime.DEFAULT, null);
  public static final Property value = newProperty(0, false, null);
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BBooleanTrendRecord() {}

  /** Sets the record's fields; returns this record. */
  public BBooleanTrendRecord set(BAbsTime ts, boolean v, BStatus s)
  {
    set(timestamp, ts, null);
    setBoolean(value, v, null);
    set(status, s, null);
    return this;
  }

  public BAbsTime getTimestamp() { return (BAbsTime)get(timestamp); }
  public boolean getValue() { return getBoolean(value); }
  public BStatus getStatus() { return (BStatus)get(status); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBooleanTrendRecord.class);
}
