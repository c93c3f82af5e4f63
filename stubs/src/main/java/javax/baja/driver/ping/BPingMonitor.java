// Stand-in for the framework's BPingMonitor: the ping settings of a network (held as a property
// of it). While the station runs, its monitor thread calls pingNow() every pingFrequency, which
// pings the network and then each of its enabled devices through their postPing().
package javax.baja.driver.ping;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Periodic ping of a network and its devices.
 */
public class BPingMonitor
  extends BStruct
{
  /** Time between two pings. */
  public static final Property pingFrequency = newProperty(0, BRelTime.makeMinutes(5), null);

  public BRelTime getPingFrequency() { return (BRelTime)get(pingFrequency); }
  public void setPingFrequency(BRelTime v) { set(pingFrequency, v, null); }

  public BPingMonitor() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPingMonitor.class);

////////////////////////////////////////////////////////////////
// Monitor (stand-in internal, run by the station)
////////////////////////////////////////////////////////////////

  /**
   * Pings the network holding this monitor, unless it is disabled or not running, then each
   * running, enabled device of it. Runs on the calling thread.
   */
  public void pingNow()
  {
    if (!(getParent() instanceof BDeviceNetwork)) return;
    BDeviceNetwork network = (BDeviceNetwork)getParent();
    if (!network.isRunning() || network.isDisabled()) return;
    try
    {
      network.postPing();
    }
    catch (Throwable t)
    {
      network.getLog().error("Ping of network failed", t);
    }
    BDevice[] devices = network.getDevices();
    for (int i = 0; i < devices.length; i++)
    {
      if (!devices[i].isRunning() || !devices[i].getEnabled()) continue;
      try
      {
        devices[i].postPing();
      }
      catch (Throwable t)
      {
        network.getLog().error("Ping of " + devices[i].getName() + " failed", t);
      }
    }
  }

  /** Starts the monitor thread: pingNow() after every pingFrequency. */
  public synchronized void startMonitor()
  {
    if (thread != null) return;
    thread = new Thread(this::runMonitor, "PingMonitor");
    thread.setDaemon(true);
    thread.start();
  }

  /** Ends the monitor thread (waits a little for a ping in progress). */
  public void stopMonitor()
  {
    Thread t;
    synchronized (this)
    {
      t = thread;
      thread = null;
      notifyAll();
    }
    if (t != null && t != Thread.currentThread())
    {
      try { t.join(2000); }
      catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
  }

  private void runMonitor()
  {
    while (true)
    {
      synchronized (this)
      {
        try
        {
          if (thread == Thread.currentThread()) wait(Math.max(1L, getPingFrequency().getMillis()));
        }
        catch (InterruptedException e)
        {
          return;
        }
        if (thread != Thread.currentThread()) return;
      }
      pingNow();
    }
  }

  private Thread thread;
}
