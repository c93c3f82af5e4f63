// Stand-in for the framework's serial BSerialParity: the parity of a serial port, kept in
// BSerialHelper (a pseudo-terminal ignores it); none is the helper's default.
package javax.baja.serial;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Parity of a serial port.
 */
public final class BSerialParity
  extends BFrozenEnum
{
  public static final BSerialParity none = new BSerialParity(0);
  public static final BSerialParity even = new BSerialParity(2);

  private BSerialParity(int ordinal)
  {
    super(ordinal);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSerialParity.class);
}
