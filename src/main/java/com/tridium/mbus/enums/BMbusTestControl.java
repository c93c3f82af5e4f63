package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Enumeration for Test Control.
 *
 */
public final class BMbusTestControl extends BFrozenEnum
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  /**
   * Slot for the {@code inactive} enum constant
   */
  public static final int INACTIVE = 0;

  /**
   * Slot for the {@code oneShot} enum constant
   */
  public static final int ONE_SHOT = 1;

  /**
   * Slot for the {@code continuous} enum constant
   */
  public static final int CONTINUOUS = 2;

  /**
   * Static constants for the enum values. Ordinal values should be declared monotonically without skipping integers.
   */
  public static final BMbusTestControl inactive = new BMbusTestControl(INACTIVE);
  /**
   * inactive is 0, oneShot is 1 and continuous is 2, with no gaps. inactive doubles as DEFAULT.
   */
  public static final BMbusTestControl oneShot = new BMbusTestControl(ONE_SHOT);
  public static final BMbusTestControl continuous = new BMbusTestControl(CONTINUOUS);

  /**
   * Factory method for creating an enum value.
   *
   * @param ordinal The ordinal corresponding to the enum value. If the ordinal specified does
   *                not map to a value, then a exception is thrown. For an alternative use
   *                {@link #getRange() inactive.getRange}.
   *                    {@link javax.baja.sys.BEnumRange#get(int, boolean) get(int, false)}.
   */
  public static final BMbusTestControl make(int ordinal) {
    // Only ordinals 0 to 2 resolve. Anything else has no constant.
    return (BMbusTestControl) inactive.getRange().get(ordinal, false);
  }

  /**
   * Factory method for creating an enum value.
   *
   * @param tag The name of enum value for which to retrieve the value of.
   */
  public static final BMbusTestControl make(String tag) {
    return (BMbusTestControl) inactive.getRange().get(tag);
  }


/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final BMbusTestControl DEFAULT = inactive;

  /**
   * Private constructor.
   */
  private BMbusTestControl(int ordinal)
  {
    // The constructor is private, so the three constants above are the only instances this class
    // creates.
    super(ordinal);
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  /**
   * Get the static {@code Type} instance for this enum.
   */
  public final Type getType() { return TYPE; }


  /**
   * {@code Type} instance for BMbusTestControl.
   */
  public final static Type TYPE = Sys.loadType(BMbusTestControl.class);

//@formatter:on
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
