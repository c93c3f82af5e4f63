// Stand-in for the framework's DeviceExtsColumn: the column showing a device's extensions (its
// point and history extensions, as found on the device given as example).
package javax.baja.driver.ui.device;

import java.util.ArrayList;

import javax.baja.driver.BDevice;
import javax.baja.driver.history.BHistoryDeviceExt;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.workbench.mgr.MgrColumn;

/**
 * Column of device extensions.
 */
public class DeviceExtsColumn
  extends MgrColumn
{
  public DeviceExtsColumn(BDevice device)
  {
    super("exts", 0);
    ArrayList<Property> list = new ArrayList<>();
    SlotCursor c = device.getProperties();
    while (c.next())
      if (c.get() instanceof BPointDeviceExt || c.get() instanceof BHistoryDeviceExt) list.add((Property)c.slot());
    exts = list.toArray(new Property[0]);
  }

  /** The row's extensions. */
  public Object get(Object row)
  {
    ArrayList<BComponent> list = new ArrayList<>();
    for (Property p : exts)
    {
      BValue v = ((BComplex)row).get(p.getName());
      if (v instanceof BComponent) list.add((BComponent)v);
    }
    return list.toArray(new BComponent[0]);
  }

  private final Property[] exts;
}
