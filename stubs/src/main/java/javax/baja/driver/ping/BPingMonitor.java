// Stand-in for the framework's BPingMonitor: the ping settings of a network (held as a property
// of it). While the station runs, it calls pingNow() every pingFrequency, which pings the
// network (its doPing()) and then each of its enabled devices through their postPing().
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
// Ping (stand-in internal, run by the station)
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
      network.doPing();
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
}
