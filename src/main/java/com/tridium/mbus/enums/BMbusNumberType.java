package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Six values with ordinals 0 to 5 in declaration order. notKnown, ordinal 0, is the DEFAULT.
 */
public final class BMbusNumberType extends BFrozenEnum
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  /**
   * Slot for the {@code notKnown} enum constant
   */
  public static final int NOT_KNOWN = 0;

  /**
   * Slot for the {@code numericIp} enum constant
   */
  public static final int NUMERIC_IP = 1;

  /**
   * Slot for the {@code booleanIp} enum constant
   */
  public static final int BOOLEAN_IP = 2;

  /**
   * Slot for the {@code enumIp} enum constant
   */
  public static final int ENUM_IP = 3;

  /**
   * Slot for the {@code stringIp} enum constant
   */
  public static final int STRING_IP = 4;

  /**
   * Slot for the {@code dateIp} enum constant
   */
  public static final int DATE_IP = 5;

  /**
   * Static constants for the enum values. Ordinal values should be declared monotonically without skipping integers.
   */
  public static final BMbusNumberType notKnown = new BMbusNumberType(NOT_KNOWN);
  /**
   * Ordinals must stay contiguous from 0. Inserting a constant renumbers every later one, and
   * make(int) follows the new numbering.
   */
  public static final BMbusNumberType numericIp = new BMbusNumberType(NUMERIC_IP);
  public static final BMbusNumberType booleanIp = new BMbusNumberType(BOOLEAN_IP);
  public static final BMbusNumberType enumIp = new BMbusNumberType(ENUM_IP);
  public static final BMbusNumberType stringIp = new BMbusNumberType(STRING_IP);
  public static final BMbusNumberType dateIp = new BMbusNumberType(DATE_IP);

  /**
   * Factory method for creating an enum value.
   *
   * @param ordinal The ordinal corresponding to the enum value. If the ordinal specified does
   *                not map to a value, then a exception is thrown. For an alternative use
   *                {@link #getRange() notKnown.getRange}.
   *                    {@link javax.baja.sys.BEnumRange#get(int, boolean) get(int, false)}.
   */
  public static final BMbusNumberType make(int ordinal) {
    // Only 0 through 5 resolve. 6 or a negative value has no constant.
    return (BMbusNumberType) notKnown.getRange().get(ordinal, false);
  }

  /**
   * Factory method for creating an enum value.
   *
   * @param tag The name of enum value for which to retrieve the value of.
   */
  public static final BMbusNumberType make(String tag) {
    return (BMbusNumberType) notKnown.getRange().get(tag);
  }


/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final BMbusNumberType DEFAULT = notKnown;

  /**
   * Private constructor.
   */
  private BMbusNumberType(int ordinal)
  {
    // The constructor is private, so the six constants above are the only instances this class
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
   * {@code Type} instance for BMbusNumberType.
   */
  public final static Type TYPE = Sys.loadType(BMbusNumberType.class);

//@formatter:on
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
