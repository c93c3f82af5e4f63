// Stand-in for the framework's BPollScheduler: the component of a network that polls its
// points. While the station runs it calls pollDue() (stand-in internal) again and again;
// pollNow() runs one poll cycle on the calling thread.
package javax.baja.driver.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Poll scheduler of a network.
 */
public abstract class BPollScheduler
  extends BComponent
{
  /** Polls what is due, on the calling thread (stand-in internal). */
  public abstract void pollDue();

  /** Polls everything due or not, once, on the calling thread (stand-in internal). */
  public abstract void pollNow();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPollScheduler.class);
}
