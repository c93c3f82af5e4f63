// Stand-in for the framework's BStringWritable: a string point that takes written values. The
// set action (as the station invokes it when a value is written) sets out and passes the value
// to the proxy extension, which writes it to the device.
package javax.baja.control;

import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Writable string control point.
 */
public class BStringWritable
  extends BStringPoint
{
  /** Writes a value. */
  public static final Action set = newAction(0, BString.make(""), null);

  public BStringWritable() {}

  public boolean isWritablePoint() { return true; }

  public void doSet(BString v)
  {
    BStatusString value = new BStatusString(v.getString(), BStatus.ok);
    updateOut(value);
    BProxyExt ext = getProxyExt();
    if (ext != null) ext.write(value);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringWritable.class);
}
