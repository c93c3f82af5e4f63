/*
 * A baud-rate enum whose ordinals are the bit rates themselves, so make(9600) returns baud9600.
 * getMbusCommsBaudRate turns the selected rate into a one-byte code from 184 to 191, and 300 baud
 * is the default.
 */
package com.tridium.mbus.enums;

import javax.baja.serial.BBaudRate;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BMbusBaudRate extends BBaudRate
{

  /**
   * Ordinals are literal rates, not positions, so make(int) with a rate not listed here, such as
   * 14400, has no entry in the range.
   */
  public static final int BAUD_300 = 300;
  public static final int BAUD_600 = 600;
  public static final int BAUD_1200 = 1200;
  public static final int BAUD_2400 = 2400;
  public static final int BAUD_4800 = 4800;
  public static final int BAUD_9600 = 9600;
  public static final int BAUD_19200 = 19200;
  public static final int BAUD_38400 = 38400;

  public static final BMbusBaudRate baud300 = new BMbusBaudRate(BAUD_300);
  public static final BMbusBaudRate baud600 = new BMbusBaudRate(BAUD_600);
  public static final BMbusBaudRate baud1200 = new BMbusBaudRate(BAUD_1200);
  public static final BMbusBaudRate baud2400 = new BMbusBaudRate(BAUD_2400);
  public static final BMbusBaudRate baud4800 = new BMbusBaudRate(BAUD_4800);
  public static final BMbusBaudRate baud9600 = new BMbusBaudRate(BAUD_9600);
  public static final BMbusBaudRate baud19200 = new BMbusBaudRate(BAUD_19200);
  public static final BMbusBaudRate baud38400 = new BMbusBaudRate(BAUD_38400);

  public static final Type TYPE;
  public static final BMbusBaudRate DEFAULT;

  public final Type getType() { return TYPE; }

  public static final BMbusBaudRate make(int ordinal)
  {
    // baud300 only serves as a way to reach the shared range; the lookup is by rate value.
    return (BMbusBaudRate)baud300.getRange().get(ordinal, false);
  }

  public static final BMbusBaudRate make(String tag)
  {
    return (BMbusBaudRate)baud300.getRange().get(tag);
  }

  private BMbusBaudRate(int ordinal) { super(ordinal); }

  // Maps the baud rate to its M-Bus comms baud rate code (184..191)
  public final int getMbusCommsBaudRate()
  {
    // Each doubling of the rate adds one to the code. 9600 is five doublings above 300, so it maps
    // to 184 + 5 = 189, and 38400, seven doublings up, gives the top code 191.
    if (equals(BMbusBaudRate.baud300))
    {
      return 184;
    }
    else if (equals(BMbusBaudRate.baud600))
    {
      return 185;
    }
    else if (equals(BMbusBaudRate.baud1200))
    {
      return 186;
    }
    else if (equals(BMbusBaudRate.baud2400))
    {
      return 187;
    }
    else if (equals(BMbusBaudRate.baud4800))
    {
      return 188;
    }
    else if (equals(BMbusBaudRate.baud9600))
    {
      return 189;
    }
    else if (equals(BMbusBaudRate.baud19200))
    {
      return 190;
    }
    else if (equals(BMbusBaudRate.baud38400))
    {
      return 191;
    }
    else
    {
      // default
      return 184;
    }
  }


  static { TYPE = Sys.loadType(BMbusBaudRate.class); }

  static
  {
    // The same rate whose code, 184, is also what the fallback branch of getMbusCommsBaudRate
    // returns.
    DEFAULT = baud300;
  }}
