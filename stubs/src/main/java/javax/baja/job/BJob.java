// Stand-in for the framework's BJob: a background task with state, progress and a log.
// submit() places the job as a dynamic child of the station's job service (if there is one),
// sets it running and runs it on its own thread; it returns the job's handle ord. After a normal
// return the stand-in calls success(); a JobCancelException ends it as canceled, any other
// throwable as failed. complete() takes effect once, later calls are ignored.
package javax.baja.job;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Background job.
 */
public class BJob extends BComponent
{
  public static final Property jobState = newProperty(1, BJobState.unknown, null);
  public static final Property progress = newProperty(1, 0, null);
  public static final Action cancel = newAction(0, null);

  public BJob() {}

  public BJobState getJobState() { return (BJobState)get(jobState); }

  public void setJobState(BJobState s) { set(jobState, s, null); }

  public int getProgress() { return getInt(progress); }

  /** Sets the progress (0-100). */
  public void progress(int percent) { setInt(progress, percent, null); }

  /** Notes that the job is still alive; no watchdog ends silent jobs here, so nothing to do. */
  public void heartbeat() {}

  public JobLog log() { return log; }

  /**
   * Places the job under the job service (when a station runs), sets it running and starts it
   * on its own thread. Returns its handle ord.
   */
  public BOrd submit(Context cx)
  {
    synchronized (this)
    {
      if (submitted) throw new IllegalStateException("Job already submitted");
      submitted = true;
    }
    BComponent service = Sys.getService(BJobService.TYPE);
    if (service != null && getParent() == null) service.add(null, this);
    setJobState(BJobState.running);
    Thread t = new Thread(() -> execute(cx), "Job:" + getType().getTypeName() + ":" + getHandle());
    t.setDaemon(true);
    t.start();
    return getHandleOrd();
  }

  private void execute(Context cx)
  {
    try
    {
      doRun(cx);
      success();
    }
    catch (JobCancelException e)
    {
      canceled();
    }
    catch (Throwable t)
    {
      failed(t);
    }
  }

  /** Runs the job's work (BSimpleJob calls run(Context)); stand-in internal. */
  protected void doRun(Context cx) throws Exception {}

  /** Called after run() returned normally: completes as success. */
  public void success() { complete(BJobState.success); }

  /** Completes as canceled. */
  public void canceled()
  {
    if (!done) log.message("Canceled");
    complete(BJobState.canceled);
  }

  /** Completes as failed after logging the cause. */
  private void failed(Throwable t)
  {
    if (done) return;
    LOG.error("Job " + getType() + " failed", t);
    log.failed(String.valueOf(t.getMessage() != null ? t.getMessage() : t));
    complete(BJobState.failed);
  }

  /** Sets the final state; only the first call takes effect. */
  public void complete(BJobState state)
  {
    synchronized (this)
    {
      if (done) return;
      done = true;
    }
    setJobState(state);
  }

  /** The cancel action: a running job becomes canceling; its run() decides how to stop. */
  public void doCancel(Context cx)
  {
    if (!done && getJobState() == BJobState.running) setJobState(BJobState.canceling);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJob.class);

  private static final Log LOG = Log.getLog("job");
  private final JobLog log = new JobLog();
  private volatile boolean submitted;
  private volatile boolean done;
}
