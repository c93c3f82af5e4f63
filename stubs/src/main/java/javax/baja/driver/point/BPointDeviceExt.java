// Stand-in for the framework's BPointDeviceExt: the extension of a device holding its control
// points (directly or in point folders). It names the device, folder and proxy extension types
// and finds its device and network by walking up.
package javax.baja.driver.point;

import java.util.ArrayList;

import javax.baja.control.BControlPoint;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Device extension holding the points of a device.
 */
public abstract class BPointDeviceExt
  extends BComponent
{
  public BPointDeviceExt() {}

  /** Type of device this extension belongs to. */
  public abstract Type getDeviceType();

  /** Type of the point folders under this extension. */
  public abstract Type getPointFolderType();

  /** Type of the proxy extensions of the points under this extension. */
  public abstract Type getProxyExtType();

  /** The device above this extension, or null. */
  public BDevice getDevice()
  {
    BComplex c = getParent();
    while (c != null && !(c instanceof BDevice)) c = c.getParent();
    return (BDevice)c;
  }

  /** The network of the device, or null. */
  public BDeviceNetwork getNetwork()
  {
    BDevice d = getDevice();
    return d == null ? null : d.getNetwork();
  }

  /** The control points under this extension, also those inside point folders. */
  public BControlPoint[] getPoints()
  {
    ArrayList<BControlPoint> list = new ArrayList<BControlPoint>();
    collectPoints(this, list);
    return list.toArray(new BControlPoint[list.size()]);
  }

  private static void collectPoints(BComponent parent, ArrayList<BControlPoint> list)
  {
    BComponent[] kids = parent.getChildren(BComponent.class);
    for (int i = 0; i < kids.length; i++)
    {
      if (kids[i] instanceof BControlPoint) list.add((BControlPoint)kids[i]);
      else if (kids[i] instanceof BPointFolder) collectPoints(kids[i], list);
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointDeviceExt.class);
}
