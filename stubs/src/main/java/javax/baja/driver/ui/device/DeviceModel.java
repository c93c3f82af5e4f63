// Stand-in for the framework's DeviceModel: the model of a device manager; its rows are the
// devices and device folders, and New creates the network's device type.
package javax.baja.driver.ui.device;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceFolder;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * Model of a device manager.
 */
public abstract class DeviceModel
  extends MgrModel
{
  public DeviceModel(BDeviceManager manager) { super(manager); }

  public Type[] getIncludeTypes() { return new Type[] { BDevice.TYPE, BDeviceFolder.TYPE }; }

  /** The network's device type. */
  public MgrTypeInfo[] getNewTypes()
  {
    BComponent target = getTarget();
    BDeviceNetwork network = target instanceof BDeviceFolder ? ((BDeviceFolder)target).getNetwork() : (BDeviceNetwork)target;
    return MgrTypeInfo.makeArray(network.getDeviceType());
  }
}
