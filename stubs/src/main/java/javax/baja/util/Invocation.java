// Stand-in for the framework's Invocation: one action call on a component. run() calls the
// component's do-method directly (not post()), e.g. on a worker thread.
package javax.baja.util;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/**
 * Runnable action invocation.
 */
public class Invocation implements Runnable, IFuture
{
  public Invocation(BComponent target, Action action, BValue arg, Context cx)
  {
    this.target = target;
    this.action = action;
    this.arg = arg;
    this.cx = cx;
  }

  /** Calls the do-method of the action and keeps its result. */
  public void run()
  {
    result = target.invokeDoMethod(action, arg, cx);
  }

  /** Result of run() (stand-in internal). */
  public BValue getResult() { return result; }

  private final BComponent target;
  private final Action action;
  private final BValue arg;
  private final Context cx;
  private volatile BValue result;
}
