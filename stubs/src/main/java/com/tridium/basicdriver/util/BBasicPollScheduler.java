// Stand-in for the framework's basicdriver BBasicPollScheduler: polls the points of its network
// while the network's comm is active. Each cycle it takes the enabled, running proxy extensions
// of the network's enabled devices, groups them by getPollGroupCode() into poll groups of their
// getPollGroupType() (kept from cycle to cycle), and calls poll() on each group whose rate
// (fastRate, normalRate or slowRate, chosen by the group's getPollFrequency()) has elapsed since
// its last poll. While the station runs it calls pollDue() every few hundred milliseconds;
// pollNow() polls every group once on the calling thread.
package com.tridium.basicdriver.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.tridium.basicdriver.BBasicNetwork;
import com.tridium.basicdriver.point.BBasicProxyExt;

import javax.baja.control.BControlPoint;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.driver.util.BPollScheduler;
import javax.baja.sys.BComplex;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Poll scheduler of a basic network.
 */
public class BBasicPollScheduler
  extends BPollScheduler
{
  public static final Property fastRate = newProperty(0, BRelTime.makeSeconds(1), null);
  public static final Property normalRate = newProperty(0, BRelTime.makeSeconds(5), null);
  public static final Property slowRate = newProperty(0, BRelTime.makeSeconds(30), null);

  public BRelTime getFastRate() { return (BRelTime)get(fastRate); }
  public void setFastRate(BRelTime v) { set(fastRate, v, null); }
  public BRelTime getNormalRate() { return (BRelTime)get(normalRate); }
  public void setNormalRate(BRelTime v) { set(normalRate, v, null); }
  public BRelTime getSlowRate() { return (BRelTime)get(slowRate); }
  public void setSlowRate(BRelTime v) { set(slowRate, v, null); }

  public BBasicPollScheduler() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBasicPollScheduler.class);

////////////////////////////////////////////////////////////////
// Polling (stand-in internal)
////////////////////////////////////////////////////////////////

  public void pollNow()
  {
    poll(true);
  }

  public void pollDue()
  {
    try
    {
      poll(false);
    }
    catch (Throwable t)
    {
      BDeviceNetwork network = getNetwork();
      if (network != null) network.getLog().error("Poll failed", t);
    }
  }

  /** Polls the groups that are due (all of them when all is set). */
  private void poll(boolean all)
  {
    BDeviceNetwork network = getNetwork();
    if (!(network instanceof BBasicNetwork) || !network.isRunning() || network.isDisabled()) return;
    if (!((BBasicNetwork)network).isCommActive()) return;

    synchronized (pollLock)
    {
      Map<Object, BBasicPollGroup> current = makeGroups(network);
      for (Map.Entry<Object, BBasicPollGroup> e : current.entrySet())
      {
        if (!(e.getValue() instanceof BIBasicPollable)) continue;
        BIBasicPollable pollable = (BIBasicPollable)e.getValue();
        long now = Clock.ticks();
        Long last = lastPolls.get(e.getKey());
        if (!all && last != null && now - last.longValue() < rateOf(pollable.getPollFrequency()).getMillis()) continue;
        lastPolls.put(e.getKey(), Long.valueOf(now));
        pollable.poll();
      }
      lastPolls.keySet().retainAll(current.keySet());
    }
  }

  /** The poll groups of the network's proxy extensions now, by group code. */
  private Map<Object, BBasicPollGroup> makeGroups(BDeviceNetwork network)
  {
    LinkedHashMap<Object, ArrayList<BBasicProxyExt>> byCode = new LinkedHashMap<Object, ArrayList<BBasicProxyExt>>();
    BDevice[] devices = network.getDevices();
    for (int d = 0; d < devices.length; d++)
    {
      if (!devices[d].isRunning() || !devices[d].getEnabled()) continue;
      BPointDeviceExt[] pointExts = devices[d].getChildren(BPointDeviceExt.class);
      for (int x = 0; x < pointExts.length; x++)
      {
        BControlPoint[] points = pointExts[x].getPoints();
        for (int p = 0; p < points.length; p++)
        {
          if (!(points[p].getProxyExt() instanceof BBasicProxyExt)) continue;
          BBasicProxyExt ext = (BBasicProxyExt)points[p].getProxyExt();
          if (!ext.isRunning() || !ext.getEnabled()) continue;
          Object code = ext.getPollGroupCode();
          if (code == null) continue;
          ArrayList<BBasicProxyExt> list = byCode.get(code);
          if (list == null) byCode.put(code, list = new ArrayList<BBasicProxyExt>());
          list.add(ext);
        }
      }
    }

    LinkedHashMap<Object, BBasicPollGroup> current = new LinkedHashMap<Object, BBasicPollGroup>();
    for (Map.Entry<Object, ArrayList<BBasicProxyExt>> e : byCode.entrySet())
    {
      Type type = e.getValue().get(0).getPollGroupType();
      BBasicPollGroup group = groups.get(e.getKey());
      if (group == null || group.getType() != type) group = (BBasicPollGroup)type.getInstance();
      group.setSubscribedProxyExts(e.getValue());
      current.put(e.getKey(), group);
    }
    groups = current;
    return current;
  }

  private BRelTime rateOf(BPollFrequency f)
  {
    if (f == BPollFrequency.fast) return getFastRate();
    if (f == BPollFrequency.slow) return getSlowRate();
    return getNormalRate();
  }

  private BDeviceNetwork getNetwork()
  {
    BComplex c = getParent();
    while (c != null && !(c instanceof BDeviceNetwork)) c = c.getParent();
    return (BDeviceNetwork)c;
  }

  private final Object pollLock = new Object();
  private Map<Object, BBasicPollGroup> groups = new HashMap<Object, BBasicPollGroup>();
  private final Map<Object, Long> lastPolls = new HashMap<Object, Long>();
}
