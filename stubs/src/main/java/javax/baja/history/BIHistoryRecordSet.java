// Stand-in for the framework's BIHistoryRecordSet: records appended to a history. The trend
// records are single records and sets of themselves.
package javax.baja.history;

import javax.baja.sys.BAbsTime;

/**
 * Set of history records.
 */
public interface BIHistoryRecordSet
{
  /** Timestamp of the (last) record of the set (stand-in internal). */
  BAbsTime getTimestamp();
}
