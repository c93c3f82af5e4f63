// Stand-in for the framework's Clock: millisecond ticks and one-shot action timers (a daemon
// timer invokes the action on the component after the delay).
package javax.baja.sys;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Time source and timers.
 */
public final class Clock
{
  private Clock() {}

  /** Monotonic milliseconds. */
  public static long ticks() { return System.nanoTime() / 1000000L; }

  /** Invokes action on c once after delay. */
  public static Ticket schedule(final BComponent c, BRelTime delay, final Action action, final BValue arg)
  {
    Ticket t = new Ticket(c, action, arg);
    TIMER.schedule(t.task, Math.max(0L, delay.getMillis()));
    return t;
  }

  /** A scheduled timer. */
  public static final class Ticket
  {
    Ticket(final BComponent c, final Action action, final BValue arg)
    {
      task = new TimerTask()
      {
        public void run()
        {
          try
          {
            c.invoke(action, arg, null);
          }
          catch (Throwable e)
          {
            javax.baja.log.Log.getLog("sys.clock").error("Timer action " + action + " failed", e);
          }
        }
      };
    }

    final TimerTask task;
  }

  private static final Timer TIMER = new Timer("Clock", true);
}
