package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Options for the Mbus header type.
 *
 */
/*
 Represents as message size: 0, 1, 4, 12 or 12M2 (Mode 2)  bytes
 */

public final class BMbusHeaderTypes extends BFrozenEnum
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  /**
   * Slot for the {@code asMessage} enum constant
   */
  public static final int AS_MESSAGE = 0;

  /**
   * Slot for the {@code zeroLength} enum constant
   */
  public static final int ZERO_LENGTH = 1;

  /**
   * Slot for the {@code byte4} enum constant
   */
  public static final int BYTE_4 = 2;

  /**
   * Slot for the {@code byte12} enum constant
   */
  public static final int BYTE_12 = 3;

  /**
   * Slot for the {@code byte12Mode2} enum constant
   */
  public static final int BYTE_12MODE_2 = 4;

  /**
   * Static constants for the enum values. Ordinal values should be declared monotonically without skipping integers.
   */
  public static final BMbusHeaderTypes asMessage = new BMbusHeaderTypes(AS_MESSAGE);
  /**
   * Ordinals run 0 to 4 in declaration order with no gaps. Inserting or reordering a constant
   * renumbers every later one and changes what make(int) returns for it.
   */
  public static final BMbusHeaderTypes zeroLength = new BMbusHeaderTypes(ZERO_LENGTH);
  public static final BMbusHeaderTypes byte4 = new BMbusHeaderTypes(BYTE_4);
  public static final BMbusHeaderTypes byte12 = new BMbusHeaderTypes(BYTE_12);
  public static final BMbusHeaderTypes byte12Mode2 = new BMbusHeaderTypes(BYTE_12MODE_2);

  /**
   * Factory method for creating an enum value.
   *
   * @param ordinal The ordinal corresponding to the enum value. If the ordinal specified does
   *                not map to a value, then a exception is thrown. For an alternative use
   *                {@link #getRange() asMessage.getRange}.
   *                    {@link javax.baja.sys.BEnumRange#get(int, boolean) get(int, false)}.
   */
  public static final BMbusHeaderTypes make(int ordinal) {
    // Only ordinals 0 through 4 resolve here. A negative value or 5 and above has no constant.
    return (BMbusHeaderTypes) asMessage.getRange().get(ordinal, false);
  }

  /**
   * Factory method for creating an enum value.
   *
   * @param tag The name of enum value for which to retrieve the value of.
   */
  public static final BMbusHeaderTypes make(String tag) {
    return (BMbusHeaderTypes) asMessage.getRange().get(tag);
  }


/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final BMbusHeaderTypes DEFAULT = asMessage;

  /**
   * Private constructor.
   */
  private BMbusHeaderTypes(int ordinal)
  {
    // The constructor is private, so the five constants above are the only instances this class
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
   * {@code Type} instance for BMbusHeaderTypes.
   */
  public final static Type TYPE = Sys.loadType(BMbusHeaderTypes.class);

//@formatter:on
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
