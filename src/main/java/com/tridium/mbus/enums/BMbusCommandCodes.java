/*
 * A frozen enum of value encodings in three numbered groups. A low group runs from 0 to 14 with an
 * MBUS_ prefix, a second group from 0x10 to 0x20 covers integers, reals, BCD and a string, and a
 * third group from 0x21 to 0x24 holds compound and date/time codes. The int constants are the
 * ordinals, so make(int) takes the code itself and make(String) takes a tag; both look up the
 * range shared by the instances. none (0) is the default.
 */
package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BMbusCommandCodes extends BFrozenEnum
{
  /**
   * Ordinal 0 means no encoding and is also the DEFAULT instance.
   */
  public static final int NONE = 0;
  public static final int MBUS_INTEGER_8BIT = 1;
  public static final int MBUS_INTEGER_16BIT = 2;
  public static final int MBUS_INTEGER_24BIT = 3;
  public static final int MBUS_INTEGER_32BIT = 4;
  public static final int MBUS_REAL_32BIT = 5;
  public static final int MBUS_INTEGER_48BIT = 6;
  /**
   * Ordinals 8 and 13 are skipped, so neither value has an instance.
   */
  public static final int MBUS_INTEGER_64BIT = 7;
  public static final int MBUS_BCD_2DIGIT = 9;
  public static final int MBUS_BCD_4DIGIT = 10;
  public static final int MBUS_BCD_6DIGIT = 11;
  public static final int MBUS_BCD_8DIGIT = 12;
  public static final int MBUS_BCD_12DIGIT = 14;

  /**
   * The low nibble of this group matches the MBUS_ group only in part. 0x12 to 0x15 and 0x19 to
   * 0x1E line up with 2 to 5 and 9 to 14, but 0x10, 0x16, 0x17 and 0x18 do not, so one code cannot
   * be derived from the other by adding 0x10.
   */
  public static final int INTEGER_8BIT = 0x10;
  public static final int INTEGER_16BIT = 0x12;
  public static final int INTEGER_24BIT = 0x13;
  public static final int INTEGER_32BIT = 0x14;
  public static final int REAL_32BIT = 0x15;
  public static final int REAL_64BIT = 0x16;
  public static final int INTEGER_48BIT = 0x17;
  public static final int INTEGER_64BIT = 0x18;
  public static final int BCD_2DIGIT = 0x19;
  public static final int BCD_4DIGIT = 0x1A;
  public static final int BCD_6DIGIT = 0x1B;
  public static final int BCD_8DIGIT = 0x1C;
  /**
   * 0x1D is skipped between 8-digit and 12-digit BCD, and 0x11 between the 8-bit and 16-bit
   * integers, so neither value has an instance.
   */
  public static final int BCD_12DIGIT = 0x1E;
  public static final int STRING = 0x20;

  /**
   * This group continues straight on from STRING and runs from 0x21 to 0x24 without gaps.
   */
  public static final int CP_16UNITS_AND_INFO = 0x21;
  public static final int CP_16DATE = 0x22;
  public static final int CP_32DATE = 0x23;
  public static final int TIME_OF_DAY = 0x24;

  /**
   * There is one instance for each int constant above, declared in ascending ordinal order, 32 in
   * all.
   */
  public static final BMbusCommandCodes none = new BMbusCommandCodes(NONE);
  public static final BMbusCommandCodes mbus_integer8bit = new BMbusCommandCodes(MBUS_INTEGER_8BIT);
  public static final BMbusCommandCodes mbus_integer16bit = new BMbusCommandCodes(MBUS_INTEGER_16BIT);
  public static final BMbusCommandCodes mbus_integer24bit = new BMbusCommandCodes(MBUS_INTEGER_24BIT);
  public static final BMbusCommandCodes mbus_integer32bit = new BMbusCommandCodes(MBUS_INTEGER_32BIT);
  public static final BMbusCommandCodes mbus_real32bit = new BMbusCommandCodes(MBUS_REAL_32BIT);
  public static final BMbusCommandCodes mbus_integer48bit = new BMbusCommandCodes(MBUS_INTEGER_48BIT);
  public static final BMbusCommandCodes mbus_integer64bit = new BMbusCommandCodes(MBUS_INTEGER_64BIT);
  public static final BMbusCommandCodes mbus_bcd_2digit = new BMbusCommandCodes(MBUS_BCD_2DIGIT);
  public static final BMbusCommandCodes mbus_bcd_4digit = new BMbusCommandCodes(MBUS_BCD_4DIGIT);
  public static final BMbusCommandCodes mbus_bcd_6digit = new BMbusCommandCodes(MBUS_BCD_6DIGIT);
  public static final BMbusCommandCodes mbus_bcd_8digit = new BMbusCommandCodes(MBUS_BCD_8DIGIT);
  public static final BMbusCommandCodes mbus_bcd_12digit = new BMbusCommandCodes(MBUS_BCD_12DIGIT);
  public static final BMbusCommandCodes integer8bit = new BMbusCommandCodes(INTEGER_8BIT);
  public static final BMbusCommandCodes integer16bit = new BMbusCommandCodes(INTEGER_16BIT);
  public static final BMbusCommandCodes integer24bit = new BMbusCommandCodes(INTEGER_24BIT);
  public static final BMbusCommandCodes integer32bit = new BMbusCommandCodes(INTEGER_32BIT);
  public static final BMbusCommandCodes real32bit = new BMbusCommandCodes(REAL_32BIT);
  public static final BMbusCommandCodes real64bit = new BMbusCommandCodes(REAL_64BIT);
  public static final BMbusCommandCodes integer48bit = new BMbusCommandCodes(INTEGER_48BIT);
  public static final BMbusCommandCodes integer64bit = new BMbusCommandCodes(INTEGER_64BIT);
  public static final BMbusCommandCodes bcd_2digit = new BMbusCommandCodes(BCD_2DIGIT);
  public static final BMbusCommandCodes bcd_4digit = new BMbusCommandCodes(BCD_4DIGIT);
  public static final BMbusCommandCodes bcd_6digit = new BMbusCommandCodes(BCD_6DIGIT);
  public static final BMbusCommandCodes bcd_8digit = new BMbusCommandCodes(BCD_8DIGIT);
  public static final BMbusCommandCodes bcd_12digit = new BMbusCommandCodes(BCD_12DIGIT);
  public static final BMbusCommandCodes string = new BMbusCommandCodes(STRING);
  public static final BMbusCommandCodes cp_16units_and_info = new BMbusCommandCodes(CP_16UNITS_AND_INFO);
  public static final BMbusCommandCodes cp_16date = new BMbusCommandCodes(CP_16DATE);
  public static final BMbusCommandCodes cp_32date = new BMbusCommandCodes(CP_32DATE);
  public static final BMbusCommandCodes timeOfDay = new BMbusCommandCodes(TIME_OF_DAY);

  public static final Type TYPE;
  public static final BMbusCommandCodes DEFAULT;

  public final Type getType() { return TYPE; }

  public static final BMbusCommandCodes make(int ordinal)
  {
    // Lookup is by code value, so make(0x15) returns real32bit while make(5) returns
    // mbus_real32bit.
    return (BMbusCommandCodes)none.getRange().get(ordinal, false);
  }

  public static final BMbusCommandCodes make(String tag)
  {
    return (BMbusCommandCodes)none.getRange().get(tag);
  }

  private BMbusCommandCodes(int ordinal) { super(ordinal); }

  static { TYPE = Sys.loadType(BMbusCommandCodes.class); }

  static
  {
    // Ordinal 0, the same instance that make(0) returns.
    DEFAULT = none;
  }}
