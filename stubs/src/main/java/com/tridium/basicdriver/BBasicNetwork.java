// Stand-in for the framework's basicdriver BBasicNetwork: a network talking over one Comm. The
// comm is built once, on first use, by makeComm() (independent of started()); sendSync() sends
// through it. Two workers run posted work in the background (getWorker for actions, getWriteWorker
// for writes) and postAsync() queues work on a third. A ping finds the network reachable while its
// comm is started. When the network stops, its workers end and a started comm is stopped
// (stand-in lifecycle hook).
package com.tridium.basicdriver;

import com.tridium.basicdriver.comm.Comm;
import com.tridium.basicdriver.message.Message;
import com.tridium.basicdriver.util.BBasicWorker;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;

/**
 * Network of a basic driver.
 */
public abstract class BBasicNetwork
  extends BDeviceNetwork
{
  public BBasicNetwork() {}

  /** Builds the network's comm. */
  protected abstract Comm makeComm();

  /** The comm, built by makeComm() on first use. */
  public Comm getComm()
  {
    synchronized (commLock)
    {
      if (comm == null) comm = makeComm();
      return comm;
    }
  }

  /** True when the comm exists and is started. */
  public boolean isCommActive()
  {
    Comm c = comm;
    return c != null && c.isCommStarted();
  }

  /** Sends the message and waits for its response; null when none came. */
  public Message sendSync(Message msg, BRelTime timeout, int retries)
  {
    return getComm().transmit(msg, timeout, retries);
  }

  /** Reachable while the comm is started, else down (a cause already there is kept). */
  public void doPing()
  {
    if (isCommActive()) pingOk();
    else if (!isDown()) pingFail("Comm not started");
  }

  /** Worker for actions. */
  public BBasicWorker getWorker() { return worker; }

  /** Worker for writes. */
  public BBasicWorker getWriteWorker() { return writeWorker; }

  /** Runs the work in the background; the work itself is the future when it is one. */
  public IFuture postAsync(Runnable work)
  {
    asyncWorker.post(work);
    return work instanceof IFuture ? (IFuture)work : null;
  }

  /** After stopped(): the workers end and a started comm stops. */
  protected void frameworkStopped()
    throws Exception
  {
    super.frameworkStopped();
    worker.stop();
    writeWorker.stop();
    asyncWorker.stop();
    if (isCommActive()) comm.stop();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBasicNetwork.class);

  private final Object commLock = new Object();
  private volatile Comm comm;
  private final BBasicWorker worker = new BBasicWorker();
  private final BBasicWorker writeWorker = new BBasicWorker();
  private final BBasicWorker asyncWorker = new BBasicWorker();
}
