// Stand-in for the framework's BStatusEnum: an enum value (kept by ordinal here) with a status.
package javax.baja.status;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Enum value with status.
 */
public class BStatusEnum extends BStatusValue
{
  public static final Property value = newProperty(0, 0, null);

  public BStatusEnum() {}

  public Object getValueObject() { return getInt(value); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusEnum.class);
}
