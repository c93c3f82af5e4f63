package com.tridium.mbus.utils;

import javax.baja.nre.util.TextUtil;

/**
 * Text helpers for hex digits and separated lists.
 */
public final class MbusTextUtil
{
  /** Only static helpers; no instances are created. */
  private MbusTextUtil() {}

  /**
   * Returns the value of one hex digit: '0'-'9' give 0-9, 'A'-'F' and 'a'-'f' give 10-15. A char
   * below 16 is taken as a nibble value already and returned as it is, since callers that split a
   * byte into nibbles pass (char)(b & 0x0F). Any other char throws NumberFormatException.
   */
  public static final int hexCharToInt(char c)
  {
    if (c < 16) return c;
    int value = Character.digit(c, 16);
    if (value < 0)
      throw new NumberFormatException("Invalid hex digit '" + c + "'");
    return value;
  }

  /**
   * Returns value in upper case hex, zero-padded on the left to at least digits characters. For
   * example (0xA, 1) gives "A" and (0x3C, 4) gives "003C". A value needing more digits is not cut.
   */
  public static final String intToHexString(int value, int digits)
  {
    StringBuffer buf = new StringBuffer(Integer.toHexString(value).toUpperCase());
    while (buf.length() < digits) buf.insert(0, '0');
    return buf.toString();
  }

  /**
   * Splits s at every separator and trims each part, as the framework's TextUtil does. Empty parts
   * are kept, so "a| b||" gives "a", "b", "" and "", and a string without separator gives one part.
   */
  public static final String[] splitAndTrim(String s, char separator)
  {
    return TextUtil.splitAndTrim(s, separator);
  }
}
