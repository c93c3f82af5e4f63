// Stand-in for the framework's BDeviceNetwork: the root of a driver's devices. It holds the
// network's status and fault cause, the ping/upload/download actions, the network log, and runs
// the licence check: whenever the network starts, frameworkStarting() calls getLicenseFeature();
// a refusal puts the network in fatal fault (status fault, fault cause = the refusal's message),
// which keeps its comms closed.
package javax.baja.driver;

import java.util.ArrayList;

import javax.baja.license.Feature;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Root component of a driver network.
 */
public abstract class BDeviceNetwork
  extends BComponent
{
  /** Status of the network: fault (fatal fault), down (ping failed), disabled. */
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);

  /** Why the network is faulted or down; empty when it is not. */
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  /** Checks the network's health (see doPing). */
  public static final Action ping = newAction(0, null);

  /** Uploads configuration from the network (nothing to transfer here). */
  public static final Action upload = newAction(Flags.HIDDEN, null);

  /** Downloads configuration to the network (nothing to transfer here). */
  public static final Action download = newAction(Flags.HIDDEN, null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  public void ping() { invoke(ping, null, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceNetwork.class);

////////////////////////////////////////////////////////////////
// Network
////////////////////////////////////////////////////////////////

  /** Type of the devices of this network. */
  public abstract Type getDeviceType();

  /** Type of the device folders of this network. */
  public abstract Type getDeviceFolderType();

  /** The licence this network needs; null when none. Throws when it is not licensed. */
  public Feature getLicenseFeature() { return null; }

  /** The network itself. */
  public BDeviceNetwork getNetwork() { return this; }

  /** The log named after the network (its slot name, or its type name while it has none). */
  public Log getLog()
  {
    String name = getName();
    return Log.getLog(name != null ? name : getType().getTypeName());
  }

  /** True after the licence check refused the network. */
  public boolean isFatalFault() { return fatalFault; }

  public boolean isDisabled() { return getStatus().isDisabled(); }

  public boolean isDown() { return getStatus().isDown(); }

  /** The devices of this network, also those inside device folders. */
  public BDevice[] getDevices()
  {
    ArrayList<BDevice> list = new ArrayList<BDevice>();
    collectDevices(this, list);
    return list.toArray(new BDevice[list.size()]);
  }

  static void collectDevices(BComponent parent, ArrayList<BDevice> list)
  {
    BComponent[] kids = parent.getChildren(BComponent.class);
    for (int i = 0; i < kids.length; i++)
    {
      if (kids[i] instanceof BDevice) list.add((BDevice)kids[i]);
      else if (kids[i] instanceof BDeviceFolder) collectDevices(kids[i], list);
    }
  }

////////////////////////////////////////////////////////////////
// Ping
////////////////////////////////////////////////////////////////

  /** Checks the network and reports with pingOk()/pingFail(); the ping action runs it. */
  public abstract void doPing();

  /** Clears the down status (and, unless fatally faulted, the fault cause). */
  public void pingOk()
  {
    if (!fatalFault && getFaultCause().length() > 0) setFaultCause("");
    if (getStatus().isDown()) setStatus(BStatus.make(getStatus(), BStatus.DOWN, false));
  }

  /** Marks the network down; the cause becomes the fault cause unless fatally faulted. */
  public void pingFail(String cause)
  {
    if (!fatalFault) setFaultCause(cause == null ? "" : cause);
    if (!getStatus().isDown()) setStatus(BStatus.make(getStatus(), BStatus.DOWN, true));
  }

  public void doUpload() {}

  public void doDownload() {}

////////////////////////////////////////////////////////////////
// Licence check (stand-in lifecycle hook)
////////////////////////////////////////////////////////////////

  /** Checks the licence before started(); a refusal is a fatal fault. */
  protected void frameworkStarting()
    throws Exception
  {
    super.frameworkStarting();
    try
    {
      getLicenseFeature();
      if (fatalFault)
      {
        fatalFault = false;
        setFaultCause("");
        setStatus(BStatus.make(getStatus(), BStatus.FAULT, false));
      }
    }
    catch (Exception e)
    {
      fatalFault = true;
      String cause = e.getMessage() != null ? e.getMessage() : e.toString();
      setFaultCause(cause);
      setStatus(BStatus.make(getStatus(), BStatus.FAULT, true));
      getLog().error(getName() + ": " + cause);
    }
  }

  private volatile boolean fatalFault;
}
