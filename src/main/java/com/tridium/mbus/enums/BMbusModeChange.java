package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
Define the state variable ModeChange values
 */
public final class BMbusModeChange extends BFrozenEnum
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  /**
   * Slot for the {@code capable} enum constant
   */
  public static final int CAPABLE = 0;

  /**
   * Slot for the {@code incapable} enum constant
   */
  public static final int INCAPABLE = 1;

  /**
   * Static constants for the enum values. Ordinal values should be declared monotonically without skipping integers.
   */
  public static final BMbusModeChange capable = new BMbusModeChange(CAPABLE);
  /**
   * capable is 0 and incapable is 1. DEFAULT below points at capable, the 0 ordinal.
   */
  public static final BMbusModeChange incapable = new BMbusModeChange(INCAPABLE);

  /**
   * Factory method for creating an enum value.
   *
   * @param ordinal The ordinal corresponding to the enum value. If the ordinal specified does
   *                not map to a value, then a exception is thrown. For an alternative use
   *                {@link #getRange() capable.getRange}.
   *                    {@link javax.baja.sys.BEnumRange#get(int, boolean) get(int, false)}.
   */
  public static final BMbusModeChange make(int ordinal) {
    // Only 0 and 1 resolve. Any other ordinal has no constant.
    return (BMbusModeChange) capable.getRange().get(ordinal, false);
  }

  /**
   * Factory method for creating an enum value.
   *
   * @param tag The name of enum value for which to retrieve the value of.
   */
  public static final BMbusModeChange make(String tag) {
    return (BMbusModeChange) capable.getRange().get(tag);
  }


/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final BMbusModeChange DEFAULT = capable;

  /**
   * Private constructor.
   */
  private BMbusModeChange(int ordinal)
  {
    // The constructor is private, so capable and incapable are the only instances this class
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
   * {@code Type} instance for BMbusModeChange.
   */
  public final static Type TYPE = Sys.loadType(BMbusModeChange.class);

//@formatter:on
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
