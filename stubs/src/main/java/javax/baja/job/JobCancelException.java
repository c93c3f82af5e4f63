// Stand-in for the framework's JobCancelException: thrown out of a job's run() to end it as
// canceled.
package javax.baja.job;

/**
 * Ends a job as canceled.
 */
public class JobCancelException extends RuntimeException
{
  public JobCancelException() { super("Job canceled"); }
}
