// Stand-in for the framework's BStatusNumeric: a double with a status.
package javax.baja.status;

import javax.baja.sys.BDouble;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Numeric value with status.
 */
public class BStatusNumeric extends BStatusValue
{
  public static final Property value = newProperty(0, BDouble.make(0d), null);

  public BStatusNumeric() {}

  public BStatusNumeric(double v, BStatus s)
  {
    set(value, BDouble.make(v), null);
    setStatus(s);
  }

  public double getValue() { return ((BDouble)get(value)).getDouble(); }

  public double getNumeric() { return getValue(); }

  public Object getValueObject() { return getValue(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusNumeric.class);
}
