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


  static { TYPE = Sys.loadType(BMbusVifCodes.class); }

  static
  {
    DEFAULT = none;
  }}
