// Stand-in for the framework's BIHistory: a history of the history database, its records in
// the order appended. getConfig()/getRecords() are stand-in internals for reading it back.
package javax.baja.history;

import javax.baja.sys.BAbsTime;

/**
 * A history.
 */
public interface BIHistory
{
  /** Timestamp of the last record; the zero time when there is none. */
  BAbsTime getLastTimestamp();

  /** Appends the records. */
  void append(BIHistoryRecordSet records);

  /** Configuration of the history (stand-in internal). */
  BHistoryConfig getConfig();

  /** The records appended so far, oldest first (stand-in internal). */
  BIHistoryRecordSet[] getRecords();
}
