// Stand-in for the framework's DeviceState: the saved state of a device manager view.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.MgrState;

/**
 * Saved state of a device manager.
 */
public class DeviceState
  extends MgrState
{
  public DeviceState() {}
}
