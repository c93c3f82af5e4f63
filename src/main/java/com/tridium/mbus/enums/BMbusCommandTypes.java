/*
 * A frozen enum of five command kinds, with contiguous ordinals 0 to 4 taken from the int
 * constants. make(int) and make(String) look up the range shared by the instances, and none is the
 * default.
 */
package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BMbusCommandTypes extends BFrozenEnum
{
  public static final int NONE = 0;
  public static final int COMMAND = 1;
  public static final int CURRENT_DATE = 2;
  public static final int CURRENT_DATE_AND_TIME = 3;
  /**
   * This is the highest ordinal, so make(int) with 5 or more, or with a negative value, has no
   * matching instance.
   */
  public static final int COMMAND_WITH_PRESET_DATE_AND_TIME = 4;

  public static final BMbusCommandTypes none = new BMbusCommandTypes(NONE);
  public static final BMbusCommandTypes command = new BMbusCommandTypes(COMMAND);
  public static final BMbusCommandTypes currentDate = new BMbusCommandTypes(CURRENT_DATE);
  public static final BMbusCommandTypes currentDateAndTime = new BMbusCommandTypes(CURRENT_DATE_AND_TIME);
  public static final BMbusCommandTypes commandWithPresetDateAndTime = new BMbusCommandTypes(COMMAND_WITH_PRESET_DATE_AND_TIME);

  public static final Type TYPE;
  public static final BMbusCommandTypes DEFAULT;

  public final Type getType() { return TYPE; }

  public static final BMbusCommandTypes make(int ordinal)
  {
    // none only serves as a way to reach the shared range; it does not restrict the result to the
    // default.
    return (BMbusCommandTypes)none.getRange().get(ordinal, false);
  }

  public static final BMbusCommandTypes make(String tag)
  {
    return (BMbusCommandTypes)none.getRange().get(tag);
  }

  private BMbusCommandTypes(int ordinal) { super(ordinal); }


  static { TYPE = Sys.loadType(BMbusCommandTypes.class); }

  static
  {
    DEFAULT = none;

  }}
