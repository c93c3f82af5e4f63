// Stand-in for the framework's BPollScheduler: the component of a network that polls its
// points. The station starts and stops the polling (stand-in internal startPolling/stopPolling);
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
  /** Starts the poll thread (stand-in internal). */
  public abstract void startPolling();

  /** Ends the poll thread (stand-in internal). */
  public abstract void stopPolling();

  /** Polls everything due or not, once, on the calling thread (stand-in internal). */
  public abstract void pollNow();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPollScheduler.class);
}
