// Stand-in for the framework's BLinearConversion: point value = device value * scale + offset
// for numeric values; other values pass unchanged.
package javax.baja.driver.point.conv;

import javax.baja.driver.point.BProxyConversion;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BDouble;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Linear (scale and offset) conversion.
 */
public class BLinearConversion
  extends BProxyConversion
{
  public static final Property scale = newProperty(0, BDouble.make(1d), null);
  public static final Property offset = newProperty(0, BDouble.make(0d), null);

  public static final BLinearConversion DEFAULT = new BLinearConversion();

  public BLinearConversion() {}

  public double getScale() { return ((BDouble)get(scale)).getDouble(); }
  public double getOffset() { return ((BDouble)get(offset)).getDouble(); }

  public BStatusValue toPointValue(BStatusValue deviceValue)
  {
    if (!(deviceValue instanceof BStatusNumeric)) return (BStatusValue)deviceValue.newCopy();
    BStatusNumeric n = (BStatusNumeric)deviceValue;
    return new BStatusNumeric(n.getValue() * getScale() + getOffset(), n.getStatus());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLinearConversion.class);
}
