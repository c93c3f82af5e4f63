// Stand-in for the framework's JobLogItem: one entry of a job log (kind id, message).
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
  }

  public String getMessage() { return message; }

  /** Kind of entry (stand-in internal). */
  public int getId() { return id; }

  public String toString() { return message; }

  private final int id;
  private final String message;
}
