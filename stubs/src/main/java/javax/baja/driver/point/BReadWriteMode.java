// Stand-in for the framework's BReadWriteMode: how a proxy extension accesses its value.
package javax.baja.driver.point;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Access mode of a proxy extension.
 */
public final class BReadWriteMode
  extends BFrozenEnum
{
  public static final int READ_WRITE = 1;

  public static final BReadWriteMode readWrite = new BReadWriteMode(READ_WRITE);

  private BReadWriteMode(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BReadWriteMode.class);
}
