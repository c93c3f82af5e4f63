// Stand-in for the framework's basicdriver BBasicProxyExt: a proxy extension polled in groups by
// the network's poll scheduler (getPollGroupCode/getPollGroupType/getPollFrequency) and written
// through doWrite(), which runs on the network's write worker when the parent point writes.
package com.tridium.basicdriver.point;

import com.tridium.basicdriver.BBasicNetwork;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Proxy extension of a basic driver.
 */
public abstract class BBasicProxyExt
  extends BProxyExt
{
  public BBasicProxyExt() {}

  /** Proxy extensions with equal codes are polled together. */
  public abstract Object getPollGroupCode();

  /** Type of the poll group (a BBasicPollGroup) for this extension's code. */
  public abstract Type getPollGroupType();

  /** Which of the scheduler's rates applies. */
  public abstract BPollFrequency getPollFrequency();

  /** Writes the value to the device; reports with writeOk/writeFail. */
  public abstract void doWrite(BStatusValue value);

  /** Queues doWrite(v) on the network's write worker while enabled (stand-in internal). */
  public void write(final BStatusValue v)
  {
    if (!getEnabled()) return;
    BDeviceNetwork network = getNetwork();
    if (network instanceof BBasicNetwork)
    {
      ((BBasicNetwork)network).getWriteWorker().post(new Runnable()
      {
        public void run() { doWrite(v); }
      });
    }
    else doWrite(v);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBasicProxyExt.class);
}
