// Stand-in for the framework's BSimpleJob: a job whose work is one run(Context) call.
package javax.baja.job;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Job implemented by run(Context).
 */
public abstract class BSimpleJob extends BJob
{
  public BSimpleJob() {}

  /** The job's work, on the job's own thread. */
  public abstract void run(Context cx) throws Exception;

  protected void doRun(Context cx) throws Exception { run(cx); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimpleJob.class);
}
