// Stand-in for the framework's DeviceController: the controller of a device manager (the
// manager commands of MgrController).
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.MgrController;

/**
 * Controller of a device manager.
 */
public class DeviceController
  extends MgrController
{
  public DeviceController(BDeviceManager manager) { super(manager); }
}
