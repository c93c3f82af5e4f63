// Stand-in for the framework's BNumericPoint: a read-only control point with a numeric out value.
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Numeric control point.
 */
public class BNumericPoint
  extends BControlPoint
{
  /** Value and status of the point. */
  public static final Property out = newProperty(0, new BStatusNumeric(0d, BStatus.ok), null);

  public BNumericPoint() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericPoint.class);
}
