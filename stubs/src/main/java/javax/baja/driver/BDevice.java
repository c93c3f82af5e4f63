// Stand-in for the framework's BDevice: a device of a driver network. It holds the device's
// status (disabled while not enabled, down after a failed ping), enabled flag and health text,
// the ping/upload/download actions (ping runs the driver's doPing(), as does postPing() for the
// ping monitor; pingOk()/pingFail() record the result) and finds its network by walking up
// through device folders.
package javax.baja.driver;

import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;

/**
 * Device of a driver network.
 */
public abstract class BDevice
  extends BComponent
{
  /** Status of the device: disabled, down (ping failed). */
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);

  /** A disabled device is not pinged or polled. */
  public static final Property enabled = newProperty(0, true, null);

  /** Result of the last ping: "Ok <time>" or "Fail <time>: <cause>". */
  public static final Property health = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  /** Checks the device's health (see doPing). */
  public static final Action ping = newAction(0, null);

  /** Uploads configuration from the device (nothing to transfer here). */
  public static final Action upload = newAction(Flags.HIDDEN, null);

  /** Downloads configuration to the device (nothing to transfer here). */
  public static final Action download = newAction(Flags.HIDDEN, null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  public boolean getEnabled() { return getBoolean(enabled); }

  public void ping() { invoke(ping, null, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDevice.class);

////////////////////////////////////////////////////////////////
// Device
////////////////////////////////////////////////////////////////

  /** Type of the network this device belongs under. */
  public abstract Type getNetworkType();

  /** The network above this device (through device folders), or null. */
  public BDeviceNetwork getNetwork()
  {
    BComplex c = getParent();
    while (c != null && !(c instanceof BDeviceNetwork)) c = c.getParent();
    return (BDeviceNetwork)c;
  }

  /** The enabled flag shows in the disabled status bit. */
  public void changed(Property p, Context cx)
  {
    if (p == enabled && getStatus().isDisabled() == getEnabled())
      setStatus(BStatus.make(getStatus(), BStatus.DISABLED, !getEnabled()));
  }

  /** Applies the enabled flag to the status before started(). */
  protected void frameworkStarting()
    throws Exception
  {
    super.frameworkStarting();
    if (getStatus().isDisabled() == getEnabled())
      setStatus(BStatus.make(getStatus(), BStatus.DISABLED, !getEnabled()));
  }

////////////////////////////////////////////////////////////////
// Ping
////////////////////////////////////////////////////////////////

  /** Runs doPing() on the calling thread (the ping monitor's way in). */
  public IFuture postPing()
  {
    doPing();
    return null;
  }

  /** Checks the device and reports with pingOk()/pingFail(); the ping action runs it. */
  public abstract void doPing();

  /** Clears the down status and records the success in health. */
  public void pingOk()
  {
    setString(health, "Ok " + BAbsTime.now(), null);
    if (getStatus().isDown()) setStatus(BStatus.make(getStatus(), BStatus.DOWN, false));
  }

  /** Marks the device down and records the cause in health. */
  public void pingFail(String cause)
  {
    setString(health, "Fail " + BAbsTime.now() + ": " + cause, null);
    if (!getStatus().isDown()) setStatus(BStatus.make(getStatus(), BStatus.DOWN, true));
  }

  public void doUpload() {}

  public void doDownload() {}
}
