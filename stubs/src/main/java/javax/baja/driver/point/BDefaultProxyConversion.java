// Stand-in for the framework's BDefaultProxyConversion: the point value is the device value.
package javax.baja.driver.point;

import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Identity conversion.
 */
public class BDefaultProxyConversion
  extends BProxyConversion
{
  public static final BDefaultProxyConversion DEFAULT = new BDefaultProxyConversion();

  public BDefaultProxyConversion() {}

  public BStatusValue toPointValue(BStatusValue deviceValue)
  {
    return (BStatusValue)deviceValue.newCopy();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDefaultProxyConversion.class);
}
