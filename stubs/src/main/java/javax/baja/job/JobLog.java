// Stand-in for the framework's JobLog: the in-memory log of a job (also traced to the "job" log
// when its trace is on).
package javax.baja.job;

import java.util.ArrayList;

import javax.baja.log.Log;

/**
 * Log of a job.
 */
public class JobLog
{
  public void message(String msg) { add(new JobLogItem(JobLogItem.MESSAGE, msg)); }

  public void success(String msg) { add(new JobLogItem(JobLogItem.SUCCESS, msg)); }

  public void failed(String msg) { add(new JobLogItem(JobLogItem.FAILED, msg)); }

  public void add(JobLogItem item)
  {
    synchronized (items) { items.add(item); }
    if (LOG.isTraceOn()) LOG.trace(item.getId() + " " + item.getMessage());
  }

  /** Snapshot of the entries in order. */
  public JobLogItem[] getItems()
  {
    synchronized (items) { return items.toArray(new JobLogItem[0]); }
  }

  private final ArrayList<JobLogItem> items = new ArrayList<>();
  private static final Log LOG = Log.getLog("job");
}
