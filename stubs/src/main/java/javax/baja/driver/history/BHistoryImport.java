// Stand-in for the framework's BHistoryImport: a descriptor that imports a device's records
// into the local history historyId. The execute action goes through postExecute() (default: run
// now) to doExecute(); the driver reports with executeInProgress/executeOk/executeFail, which
// set lastAttempt, lastSuccess, status and faultCause. makeLocalConfig() gives the configuration
// of the local history.
package javax.baja.driver.history;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;

/**
 * History import descriptor.
 */
public abstract class BHistoryImport
  extends BComponent
{
  /** Id of the local history the records go to. */
  public static final Property historyId = newProperty(0, BHistoryId.NULL, null);

  /** ok, or fault after a failed execute. */
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);

  /** Why the last execute failed; empty when it did not. */
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  /** Start of the last execute. */
  public static final Property lastAttempt = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.DEFAULT, null);

  /** End of the last successful execute. */
  public static final Property lastSuccess = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.DEFAULT, null);

  /** Imports the records now. */
  public static final Action execute = newAction(0, null);

  public BHistoryId getHistoryId() { return (BHistoryId)get(historyId); }
  public void setHistoryId(BHistoryId v) { set(historyId, v, null); }

  public void execute() { invoke(execute, null, null); }

  public BHistoryImport() {}

  /** Imports the records. */
  public abstract void doExecute();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryImport.class);

////////////////////////////////////////////////////////////////
// Execute
////////////////////////////////////////////////////////////////

  /** The execute action goes to postExecute(). */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    if (action == execute) return postExecute(action, arg, cx);
    return super.post(action, arg, cx);
  }

  /** Runs doExecute() on the calling thread. */
  protected IFuture postExecute(Action action, BValue arg, Context cx)
  {
    return super.post(action, arg, cx);
  }

  public void executeInProgress()
  {
    set(lastAttempt, BAbsTime.now(), null);
  }

  public void executeOk()
  {
    if (getString(faultCause).length() > 0) setString(faultCause, "", null);
    set(status, BStatus.ok, null);
    set(lastSuccess, BAbsTime.now(), null);
  }

  public void executeFail(String cause)
  {
    setString(faultCause, cause == null ? "" : cause, null);
    set(status, BStatus.fault, null);
  }

  public void executeFail(Throwable t)
  {
    executeFail(t.getMessage() != null ? t.getMessage() : t.toString());
  }

  /** The configuration of the local history for the device's config: that config itself. */
  public BHistoryConfig makeLocalConfig(BHistoryConfig config)
  {
    return config;
  }

////////////////////////////////////////////////////////////////
// Navigation
////////////////////////////////////////////////////////////////

  /** The device above this descriptor, or null. */
  public BDevice getDevice()
  {
    BComplex c = getParent();
    while (c != null && !(c instanceof BDevice)) c = c.getParent();
    return (BDevice)c;
  }

  /** The network of the device, or null. */
  public BDeviceNetwork getNetwork()
  {
    BDevice d = getDevice();
    return d == null ? null : d.getNetwork();
  }
}
