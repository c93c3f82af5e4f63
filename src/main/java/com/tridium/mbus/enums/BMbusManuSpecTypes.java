package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
A data type for manufacturer specific values
 */
public final class BMbusManuSpecTypes extends BFrozenEnum
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  /**
   * Slot for the {@code integerType} enum constant
   */
  public static final int INTEGER_TYPE = 0;

  /**
   * Slot for the {@code realType} enum constant
   */
  public static final int REAL_TYPE = 1;

  /**
   * Slot for the {@code bCDType} enum constant
   */
  public static final int B_CDTYPE = 2;

  /**
   * Slot for the {@code hexadecimalType} enum constant
   */
  public static final int HEXADECIMAL_TYPE = 3;

  /**
   * Slot for the {@code stringType} enum constant
   */
  public static final int STRING_TYPE = 4;

  /**
   * Slot for the {@code bit0Boolean} enum constant
   */
  public static final int BIT_0BOOLEAN = 5;

  /**
   * Slot for the {@code bit1Boolean} enum constant
   */
  public static final int BIT_1BOOLEAN = 6;

  /**
   * Slot for the {@code bit2Boolean} enum constant
   */
  public static final int BIT_2BOOLEAN = 7;

  /**
   * Slot for the {@code bit3Boolean} enum constant
   */
  public static final int BIT_3BOOLEAN = 8;

  /**
   * Slot for the {@code bit4Boolean} enum constant
   */
  public static final int BIT_4BOOLEAN = 9;

  /**
   * Slot for the {@code bit5Boolean} enum constant
   */
  public static final int BIT_5BOOLEAN = 10;

  /**
   * Slot for the {@code bit6Boolean} enum constant
   */
  public static final int BIT_6BOOLEAN = 11;

  /**
   * Slot for the {@code bit7Boolean} enum constant
   */
  public static final int BIT_7BOOLEAN = 12;

  /**
   * Slot for the {@code none} enum constant
   */
  public static final int NONE = 13;

  /**
   * Static constants for the enum values. Ordinal values should be declared monotonically without skipping integers.
   */
  public static final BMbusManuSpecTypes integerType = new BMbusManuSpecTypes(INTEGER_TYPE);
  /**
   * Ordinals 0 to 13 follow declaration order with no gaps. Inserting or reordering a constant
   * renumbers everything after it, and make(int) follows the new numbering.
   */
  public static final BMbusManuSpecTypes realType = new BMbusManuSpecTypes(REAL_TYPE);
  public static final BMbusManuSpecTypes bCDType = new BMbusManuSpecTypes(B_CDTYPE);
  public static final BMbusManuSpecTypes hexadecimalType = new BMbusManuSpecTypes(HEXADECIMAL_TYPE);
  public static final BMbusManuSpecTypes stringType = new BMbusManuSpecTypes(STRING_TYPE);
  /**
   * bit0Boolean through bit7Boolean take ordinals 5 to 12, so bit n sits at ordinal n + 5. For
   * example, bit3Boolean is 5 + 3 = 8.
   */
  public static final BMbusManuSpecTypes bit0Boolean = new BMbusManuSpecTypes(BIT_0BOOLEAN);
  public static final BMbusManuSpecTypes bit1Boolean = new BMbusManuSpecTypes(BIT_1BOOLEAN);
  public static final BMbusManuSpecTypes bit2Boolean = new BMbusManuSpecTypes(BIT_2BOOLEAN);
  public static final BMbusManuSpecTypes bit3Boolean = new BMbusManuSpecTypes(BIT_3BOOLEAN);
  public static final BMbusManuSpecTypes bit4Boolean = new BMbusManuSpecTypes(BIT_4BOOLEAN);
  public static final BMbusManuSpecTypes bit5Boolean = new BMbusManuSpecTypes(BIT_5BOOLEAN);
  public static final BMbusManuSpecTypes bit6Boolean = new BMbusManuSpecTypes(BIT_6BOOLEAN);
  public static final BMbusManuSpecTypes bit7Boolean = new BMbusManuSpecTypes(BIT_7BOOLEAN);
  /**
   * none holds the last ordinal, 13. Adding a value after it keeps every existing ordinal
   * unchanged.
   */
  public static final BMbusManuSpecTypes none = new BMbusManuSpecTypes(NONE);

  /**
   * Factory method for creating an enum value.
   *
   * @param ordinal The ordinal corresponding to the enum value. If the ordinal specified does
   *                not map to a value, then a exception is thrown. For an alternative use
   *                {@link #getRange() integerType.getRange()}.
   *                    {@link javax.baja.sys.BEnumRange#get(int, boolean) get(int, false)}.
   */
  public static final BMbusManuSpecTypes make(int ordinal) {
    // Ordinals outside 0 to 13, such as 14 or -1, have no constant.
    return (BMbusManuSpecTypes) integerType.getRange().get(ordinal, false);
  }

  /**
   * Factory method for creating an enum value.
   *
   * @param tag The name of enum value for which to retrieve the value of.
   */
  public static final BMbusManuSpecTypes make(String tag) {
    return (BMbusManuSpecTypes) integerType.getRange().get(tag);
  }


/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final BMbusManuSpecTypes DEFAULT = integerType;

  /**
   * Private constructor.
   */
  private BMbusManuSpecTypes(int ordinal)
  {
    // The constructor is private, so the fourteen constants above are the only instances this
    // class creates.
    super(ordinal);
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  /**
   * Get the static {@code Type} instance for this enum.
   */
  public final Type getType() { return TYPE; }


  /**
   * {@code Type} instance for BMbusManuSpecTypes.
   */
  public final static Type TYPE = Sys.loadType(BMbusManuSpecTypes.class);

//@formatter:on
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
