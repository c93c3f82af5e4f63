// Stand-in for the framework's BStringPoint: a read-only control point with a string out value.
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * String control point.
 */
public class BStringPoint
  extends BControlPoint
{
  /** Value and status of the point. */
  public static final Property out = newProperty(0, new BStatusString("", BStatus.ok), null);

  public BStringPoint() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringPoint.class);
}
