// Stand-in for the framework's BStatusString: a string with a status.
package javax.baja.status;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * String value with status.
 */
public class BStatusString extends BStatusValue
{
  public static final Property value = newProperty(0, "", null);

  public BStatusString() {}

  public BStatusString(String v, BStatus s)
  {
    setString(value, v, null);
    setStatus(s);
  }

  public String getValue() { return getString(value); }

  public Object getValueObject() { return getValue(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusString.class);
}
