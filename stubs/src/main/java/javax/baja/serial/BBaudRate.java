// Stand-in for the framework's serial BBaudRate: a frozen enum whose ordinals are the baud numbers.
// Drivers subclass it with their own constants (the range of a subclass holds only its own);
// baud9600 is here only as the default of BSerialHelper.baudRate.
package javax.baja.serial;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Baud rate of a serial port; the ordinal is the rate.
 */
public class BBaudRate
  extends BFrozenEnum
{
  public static final BBaudRate baud9600 = new BBaudRate(9600);

  protected BBaudRate(int ordinal)
  {
    super(ordinal);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBaudRate.class);
}
