// Stand-in for the framework's BHistoryDatabase: the histories of the station, kept in memory.
// A history is created from a configuration, can be reconfigured (its records are kept) and
// takes appended records.
package javax.baja.history.db;

import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BIHistory;
import javax.baja.history.BIHistoryRecordSet;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Database of histories.
 */
public class BHistoryDatabase
  extends BComponent
{
  public BHistoryDatabase() {}

  public synchronized boolean exists(BHistoryId id)
  {
    return histories.containsKey(id);
  }

  /** Creates the history of the config's id; IllegalStateException if it exists. */
  public synchronized void createHistory(BHistoryConfig config)
  {
    BHistoryId id = config.getId();
    if (!id.isValid()) throw new IllegalArgumentException("Invalid history id: " + id);
    if (histories.containsKey(id)) throw new IllegalStateException("History exists: " + id);
    histories.put(id, new History((BHistoryConfig)config.newCopy()));
  }

  /** Replaces the configuration of an existing history; its records are kept. */
  public synchronized void reconfigureHistory(BHistoryConfig config)
  {
    History h = histories.get(config.getId());
    if (h == null) throw new IllegalStateException("No history: " + config.getId());
    h.config = (BHistoryConfig)config.newCopy();
  }

  /** The history of that id, or null. */
  public synchronized BIHistory getHistory(BHistoryId id)
  {
    return histories.get(id);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryDatabase.class);

  /** One history: its configuration and records. */
  private static final class History
    implements BIHistory
  {
    History(BHistoryConfig config) { this.config = config; }

    public synchronized BAbsTime getLastTimestamp()
    {
      return records.isEmpty() ? BAbsTime.DEFAULT : records.get(records.size() - 1).getTimestamp();
    }

    public synchronized void append(BIHistoryRecordSet set)
    {
      records.add(set instanceof BValue ? (BIHistoryRecordSet)((BValue)set).newCopy() : set);
    }

    public synchronized BHistoryConfig getConfig() { return config; }

    public synchronized BIHistoryRecordSet[] getRecords()
    {
      return records.toArray(new BIHistoryRecordSet[records.size()]);
    }

    private volatile BHistoryConfig config;
    private final ArrayList<BIHistoryRecordSet> records = new ArrayList<BIHistoryRecordSet>();
  }

  private final HashMap<BHistoryId, History> histories = new HashMap<BHistoryId, History>();
}
