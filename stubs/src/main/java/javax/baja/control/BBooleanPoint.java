// Stand-in for the framework's BBooleanPoint: a read-only control point with a boolean out value.
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Boolean control point.
 */
public class BBooleanPoint
  extends BControlPoint
{
  /** Value and status of the point. */
  public static final Property out = newProperty(0, new BStatusBoolean(false, BStatus.ok), null);

  public BBooleanPoint() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBooleanPoint.class);
}
