// Stand-in for the framework's BNumericWritable: a numeric point that takes written values. The
// set action (as the station invokes it when a value is written) sets out and passes the value
// to the proxy extension, which writes it to the device.
package javax.baja.control;

import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Writable numeric control point.
 */
public class BNumericWritable
  extends BNumericPoint
{
  /** Writes a value. */
  public static final Action set = newAction(0, BDouble.make(0d), null);

  public BNumericWritable() {}

  public boolean isWritablePoint() { return true; }

  public void doSet(BDouble v)
  {
    BStatusNumeric value = new BStatusNumeric(v.getDouble(), BStatus.ok);
    updateOut(value);
    BProxyExt ext = getProxyExt();
    if (ext != null) ext.write(value);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericWritable.class);
}
