// Stand-in for the framework's BEnumPoint: a read-only control point with an enum out value.
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Enum control point.
 */
public class BEnumPoint
  extends BControlPoint
{
  /** Value and status of the point. */
  public static final Property out = newProperty(0, new BStatusEnum(), null);

  public BEnumPoint() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumPoint.class);
}
