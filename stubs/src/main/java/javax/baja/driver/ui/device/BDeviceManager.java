// Stand-in for the framework's BDeviceManager: the manager view of a device network (or device
// folder) whose rows are its devices and device folders.
package javax.baja.driver.ui.device;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;

/**
 * Device manager view.
 */
public abstract class BDeviceManager
  extends BAbstractManager
{
  public BDeviceManager() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceManager.class);
}
