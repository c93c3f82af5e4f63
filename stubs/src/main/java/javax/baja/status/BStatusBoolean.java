// Stand-in for the framework's BStatusBoolean: a boolean with a status.
package javax.baja.status;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Boolean value with status.
 */
public class BStatusBoolean extends BStatusValue
{
  public static final Property value = newProperty(0, false, null);

  public BStatusBoolean() {}

  public BStatusBoolean(boolean v, BStatus s)
  {
    setBoolean(value, v, null);
    setStatus(s);
  }

  public boolean getValue() { return getBoolean(value); }

  public Object getValueObject() { return getValue(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusBoolean.class);
}
