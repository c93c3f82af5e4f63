package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * VIF codes a written value may carry. The ordinal is the VIF byte put on the wire in front of the
 * value: date (0x6C, type G) and dateAndTime (0x6D, type F); none is 0. DEFAULT is none.
 */
public final class BMbusVifCodes extends BFrozenEnum
{

  public static final int NONE = 0;
  public static final int DATE = 0x6C;
  public static final int DATE_AND_TIME = 0x6D;

  public static final BMbusVifCodes none = new BMbusVifCodes(NONE);
  public static final BMbusVifCodes date = new BMbusVifCodes(DATE);
  public static final BMbusVifCodes dateAndTime = new BMbusVifCodes(DATE_AND_TIME);

  public static final Type TYPE;
  public static final BMbusVifCodes DEFAULT;

  public final Type getType() { return TYPE; }

  private BMbusVifCodes(int ordinal) { super(ordinal); }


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
  static { TYPE = Sys.loadType(typeClass != null ? typeClass : (typeClass = classForName("[Lcom.tridium.mbus.enums.BMbusVifCodes;", false))); }

  static
  {
    DEFAULT = none;
  }}
