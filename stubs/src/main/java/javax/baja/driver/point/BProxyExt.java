// Stand-in for the framework's BProxyExt: the extension of a control point that links it to a
// value in a device. The driver reports reads with readOk/readFail/readReset and writes with
// writeOk/writeFail; these update readValue/writeValue, faultCause and the parent point's out
// value and status. When started, readValue and writeValue take the value type of the point's
// out (numeric, boolean, enum or string). Device, network and device extension are found by
// walking up from the parent point through point folders.
package javax.baja.driver.point;

import javax.baja.control.BControlPoint;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Proxy extension of a control point.
 */
public abstract class BProxyExt
  extends BComponent
{
  /** Last value read from the device (device units). */
  public static final Property readValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d, BStatus.ok), null);

  /** Last value written to the device. */
  public static final Property writeValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0d, BStatus.ok), null);

  /** A disabled proxy extension is neither polled nor written. */
  public static final Property enabled = newProperty(0, true, null);

  /** Why the last read or write failed; empty when it did not. */
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  /** Conversion from read value to point value. */
  public static final Property conversion = newProperty(0, BDefaultProxyConversion.DEFAULT, null);

  /** Facets of the value in the device. */
  public static final Property deviceFacets = newProperty(0, BFacets.DEFAULT, null);

  /** Name of the tuning policy the point uses. */
  public static final Property tuningPolicyName = newProperty(0, "defaultPolicy", null);

  public BStatusValue getReadValue() { return (BStatusValue)get(readValue); }
  public BStatusValue getWriteValue() { return (BStatusValue)get(writeValue); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public String getFaultCause() { return getString(faultCause); }
  public BProxyConversion getConversion() { return (BProxyConversion)get(conversion); }
  public void setDeviceFacets(BFacets v) { set(deviceFacets, v, null); }

  public BProxyExt() {}

  /** Access mode of this extension. */
  public abstract BReadWriteMode getMode();

  /** Type of the point device extension this proxy extension lives under. */
  public abstract Type getDeviceExtType();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProxyExt.class);

////////////////////////////////////////////////////////////////
// Navigation
////////////////////////////////////////////////////////////////

  /** The control point holding this extension, or null. */
  public BControlPoint getParentPoint()
  {
    BComplex p = getParent();
    return p instanceof BControlPoint ? (BControlPoint)p : null;
  }

  /** The point device extension above the parent point, or null. */
  public BPointDeviceExt getDeviceExt()
  {
    BComplex c = getParent();
    while (c != null && !(c instanceof BPointDeviceExt)) c = c.getParent();
    return (BPointDeviceExt)c;
  }

  /** The device above the parent point, or null. */
  public BDevice getDevice()
  {
    BPointDeviceExt ext = getDeviceExt();
    return ext == null ? null : ext.getDevice();
  }

  /** The network above the parent point, or null. */
  public BDeviceNetwork getNetwork()
  {
    BDevice d = getDevice();
    return d == null ? null : d.getNetwork();
  }

////////////////////////////////////////////////////////////////
// Read and write results
////////////////////////////////////////////////////////////////

  /** A value was read: it becomes readValue, and through the conversion the point's out. */
  public void readOk(BStatusValue v)
  {
    if (v != getReadValue()) set(readValue, v.newCopy(), null);
    else set(readValue, v, null);
    if (getFaultCause().length() > 0) setString(faultCause, "", null);
    BControlPoint point = getParentPoint();
    if (point != null) point.updateOut(getConversion().toPointValue(v));
  }

  /** A read failed: the cause becomes faultCause, read value and point out get fault status. */
  public void readFail(String cause)
  {
    setString(faultCause, cause == null ? "" : cause, null);
    BStatusValue old = getReadValue();
    old.setStatus(BStatus.make(old.getStatus(), BStatus.FAULT, true));
    BControlPoint point = getParentPoint();
    if (point != null) point.updateOutStatus(BStatus.FAULT, true);
  }

  /** The read state is reset: no fault, the last read value is kept without fault or stale. */
  public void readReset()
  {
    if (getFaultCause().length() > 0) setString(faultCause, "", null);
    BStatusValue old = getReadValue();
    old.setStatus(BStatus.make(old.getStatus(), BStatus.FAULT | BStatus.STALE, false));
    BControlPoint point = getParentPoint();
    if (point != null) point.updateOutStatus(BStatus.FAULT | BStatus.STALE, false);
  }

  /** A value was written: it becomes writeValue; the point's out loses its fault status. */
  public void writeOk(BStatusValue v)
  {
    if (v != getWriteValue()) set(writeValue, v.newCopy(), null);
    if (getFaultCause().length() > 0) setString(faultCause, "", null);
    BControlPoint point = getParentPoint();
    if (point != null) point.updateOutStatus(BStatus.FAULT, false);
  }

  /** A write failed: the cause becomes faultCause and the point's out gets fault status. */
  public void writeFail(String cause)
  {
    setString(faultCause, cause == null ? "" : cause, null);
    BControlPoint point = getParentPoint();
    if (point != null) point.updateOutStatus(BStatus.FAULT, true);
  }

////////////////////////////////////////////////////////////////
// Stand-in internals
////////////////////////////////////////////////////////////////

  /**
   * A value the parent (writable) point writes (stand-in internal). This base has no device to
   * send it to; basic drivers send it (BBasicProxyExt).
   */
  public void write(BStatusValue v)
  {
  }

  /** Before started(): readValue and writeValue take the value type of the point's out. */
  protected void frameworkStarting()
    throws Exception
  {
    super.frameworkStarting();
    BControlPoint point = getParentPoint();
    if (point == null) return;
    Class<?> outClass = point.getOutStatusValue().getClass();
    if (getReadValue().getClass() != outClass) set(readValue, point.getOutStatusValue().newCopy(), null);
    if (getWriteValue().getClass() != outClass) set(writeValue, point.getOutStatusValue().newCopy(), null);
  }
}
