// Stand-in for the framework's BStatusValue: a value with a status (point values).
package javax.baja.status;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Value with status.
 */
public abstract class BStatusValue extends BStruct implements BIStatus
{
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus)get(status); }

  public void setStatus(BStatus s) { set(status, s, null); }

  /** Sets the status to those status bits. */
  public void setStatus(int bits) { setStatus(BStatus.make(bits)); }

  /** The value (stand-in internal). */
  public abstract Object getValueObject();

  public String toString()
  {
    BStatus s = getStatus();
    return s.isOk() ? String.valueOf(getValueObject()) : getValueObject() + " " + s.flagsToString(null);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusValue.class);
}
