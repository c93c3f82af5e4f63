/*
 * Turns a baud rate written as decimal text into the matching BMbusBaudRate constant, and gives
 * baud300 for any text it does not recognise.
 */
package com.tridium.mbus.utils;

import com.tridium.mbus.enums.BMbusBaudRate;

public final class MbusBaudRateDecoder
{
  /************************************************************************************
   * getBaudRate                                                                      *
   ***********************************************************************************/
  public static final BMbusBaudRate getBaudRate(String stringBaud)
  {
    // Matching is exact, so " 9600" with a space or "9600.0" gives baud300. A null argument throws
    // NullPointerException here.
    if (stringBaud.equals("600"))
    {
      return BMbusBaudRate.baud600;
    }
    else if (stringBaud.equals("1200"))
    {
      return BMbusBaudRate.baud1200;
    }
    else if (stringBaud.equals("2400"))
    {
      return BMbusBaudRate.baud2400;
    }
    else if (stringBaud.equals("4800"))
    {
      return BMbusBaudRate.baud4800;
    }
    else if (stringBaud.equals("9600"))
    {
      return BMbusBaudRate.baud9600;
    }
    else if (stringBaud.equals("19200"))
    {
      return BMbusBaudRate.baud19200;
    }
    else if (stringBaud.equals("38400"))
    {
      return BMbusBaudRate.baud38400;
    }
    else
    {
      return BMbusBaudRate.baud300;
    }
  }
}
