// Stand-in for the framework's BNetworkExt: the base of extensions added under a network.
package javax.baja.driver;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Extension of a driver network.
 */
public class BNetworkExt
  extends BComponent
{
  public BNetworkExt() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNetworkExt.class);
}
