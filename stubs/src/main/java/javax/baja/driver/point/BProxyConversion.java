// Stand-in for the framework's BProxyConversion: turns the value a proxy extension reads from
// the device into the value of its control point.
package javax.baja.driver.point;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Conversion between device and point values.
 */
public abstract class BProxyConversion
  extends BStruct
{
  /** The point value for a device value (stand-in internal); a new instance. */
  public abstract BStatusValue toPointValue(BStatusValue deviceValue);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProxyConversion.class);
}
