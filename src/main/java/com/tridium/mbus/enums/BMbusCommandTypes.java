package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Ordinals 0..4 are contiguous. none, ordinal 0, is both DEFAULT and the receiver for range
 * lookups in make.
 */
public final class BMbusCommandTypes extends BFrozenEnum
{
  public static final int NONE = 0;
  public static final int COMMAND = 1;
  public static final int CURRENT_DATE = 2;
  public static final int CURRENT_DATE_AND_TIME = 3;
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
    return (BMbusCommandTypes)none.getRange().get(ordinal, false);
  }

  public static final BMbusCommandTypes make(String tag)
  {
    return (BMbusCommandTypes)none.getRange().get(tag);
  }

  private BMbusCommandTypes(int ordinal) { super(ordinal); }


  /**
   * Passing false returns the element class of the named array type. A missing class is rethrown
   * as an unchecked NoClassDefFoundError.
   */
  static Class classForName(String typeName, boolean isArrayType) {
    try {
      Class c = Class.forName(typeName);
      if (!isArrayType) c = c.getComponentType();
      return c;
    } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
  static Class typeClass;
  static { TYPE = Sys.loadType(typeClass != null ? typeClass : (typeClass = classForName("[Lcom.tridium.mbus.enums.BMbusCommandTypes;", false))); }

  static
  {
    DEFAULT = none;

  }}
