// Stand-in for the framework's station: the root component of the running tree. It holds a
// "Services" folder (jobService, historyService, platformService) and a "Drivers" folder for the
// networks. boot() installs it as Sys's station (mounting the tree), starts the tree, marks the
// station started and runs the ping monitors and poll schedulers of the networks in Drivers, each
// on its own thread (pingNow() every pingFrequency, pollDue() every TICK ms); shutdown() ends
// those threads, stops the tree and removes the station. pingNow()/pollNow() run one ping or poll
// cycle of every network on the calling thread (stand-in internals for tests).
package javax.baja.sys;

import java.util.ArrayList;
import java.util.function.LongSupplier;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.ping.BPingMonitor;
import javax.baja.driver.util.BPollScheduler;
import javax.baja.history.BHistoryService;
import javax.baja.job.BJobService;

import com.tridium.platform.tcpip.BTcpIpPlatformService;

/**
 * The station.
 */
public class BStation
  extends BComponent
{
  public BStation()
  {
    BComponent services = new BComponent();
    services.add("jobService", new BJobService());
    services.add("historyService", new BHistoryService());
    services.add("platformService", new BTcpIpPlatformService());
    add("Services", services);
    add("Drivers", new BComponent());
  }

  /** The drivers folder: add networks here. */
  public BComponent getDrivers() { return (BComponent)get("Drivers"); }

  /** Mounts and starts the tree, then runs ping monitors and poll schedulers. */
  public synchronized void boot()
  {
    Sys.setStation(this);
    startLifecycle();
    Sys.setStationStarted(true);
    for (BPingMonitor m : monitors()) every("PingMonitor", () -> m.getPingFrequency().getMillis(), m::pingNow);
    for (BPollScheduler s : schedulers()) every("PollScheduler", () -> TICK, s::pollDue);
  }

  /** Ends ping monitors and poll schedulers, stops the tree and removes the station. */
  public synchronized void shutdown()
  {
    Thread[] ending;
    synchronized (timers)
    {
      ending = timers.toArray(new Thread[timers.size()]);
      timers.clear();
      timers.notifyAll();
    }
    for (Thread t : ending)
    {
      try { if (t != Thread.currentThread()) t.join(5000); }
      catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
    Sys.setStationStarted(false);
    stopLifecycle();
    if (Sys.getStation() == this) Sys.setStation(null);
  }

  /** One ping cycle of every network (its monitor's pingNow()). */
  public void pingNow()
  {
    for (BPingMonitor m : monitors()) m.pingNow();
  }

  /** One poll of every poll group of every network (its scheduler's pollNow()). */
  public void pollNow()
  {
    for (BPollScheduler s : schedulers()) s.pollNow();
  }

  /** Runs work on a new thread after every period (read each time) until shutdown(). */
  private void every(String name, LongSupplier period, Runnable work)
  {
    Thread t = new Thread(() ->
    {
      while (true)
      {
        synchronized (timers)
        {
          try
          {
            if (timers.contains(Thread.currentThread())) timers.wait(Math.max(1L, period.getAsLong()));
          }
          catch (InterruptedException e)
          {
            return;
          }
          if (!timers.contains(Thread.currentThread())) return;
        }
        work.run();
      }
    }, name);
    t.setDaemon(true);
    synchronized (timers) { timers.add(t); }
    t.start();
  }

  private ArrayList<BPingMonitor> monitors()
  {
    ArrayList<BPingMonitor> list = new ArrayList<BPingMonitor>();
    for (BDeviceNetwork n : getDrivers().getChildren(BDeviceNetwork.class))
      for (BPingMonitor m : n.getChildren(BPingMonitor.class)) list.add(m);
    return list;
  }

  private ArrayList<BPollScheduler> schedulers()
  {
    ArrayList<BPollScheduler> list = new ArrayList<BPollScheduler>();
    for (BDeviceNetwork n : getDrivers().getChildren(BDeviceNetwork.class))
      for (BPollScheduler s : n.getChildren(BPollScheduler.class)) list.add(s);
    return list;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStation.class);

  private static final long TICK = 200L;
  private final ArrayList<Thread> timers = new ArrayList<Thread>();
}
