// Stand-in for the framework's JobLogItem: one entry of a job log (kind id, message, time).
package javax.baja.job;

/**
 * Job log entry.
 */
public class JobLogItem
{
  public static final int MESSAGE = 0;
  public static final int SUCCESS = 1;
  public static final int FAILED = 2;

  public JobLogItem(int id, String message)
  {
    this.id = id;
    this.message = message;
    this.timestamp = System.currentTimeMillis();
  }

  public String getMessage() { return message; }

  /** Kind of entry (stand-in internal). */
  public int getId() { return id; }

  /** Creation time in epoch milliseconds (stand-in internal). */
  public long getTimestamp() { return timestamp; }

  public String toString() { return message; }

  private final int id;
  private final String message;
  private final long timestamp;
}
