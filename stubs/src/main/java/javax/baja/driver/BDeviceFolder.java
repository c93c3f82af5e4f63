// Stand-in for the framework's BDeviceFolder: a folder organising the devices of a network; it
// finds its network by walking up.
package javax.baja.driver;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Folder of devices.
 */
public class BDeviceFolder
  extends BComponent
{
  public BDeviceFolder() {}

  /** The network above this folder, or null. */
  public BDeviceNetwork getNetwork()
  {
    BComplex c = getParent();
    while (c != null && !(c instanceof BDeviceNetwork)) c = c.getParent();
    return (BDeviceNetwork)c;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceFolder.class);
}
