/*
 * A frozen enum of four value functions (instantaneous, maximum, minimum and error state) with
 * ordinals 0 to 3 taken from the int constants. make(int) and make(String) look up the range
 * shared by the instances, and instantaneous is the default.
 */
package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BMbusFunction extends BFrozenEnum
{

  public static final int INSTANTANEOUS = 0;
  public static final int MAXIMUM = 1;
  public static final int MINIMUM = 2;
  public static final int ERROR_STATE = 3;

  public static final BMbusFunction instantaneous = new BMbusFunction(INSTANTANEOUS);
  public static final BMbusFunction maximum = new BMbusFunction(MAXIMUM);
  public static final BMbusFunction minimum = new BMbusFunction(MINIMUM);
  public static final BMbusFunction errorState = new BMbusFunction(ERROR_STATE);

  public static final Type TYPE;
  public static final BMbusFunction DEFAULT;

  public final Type getType() { return TYPE; }

  public static final BMbusFunction make(int ordinal)
  {
    // Ordinals outside 0 to 3 have no matching instance in the range.
    return (BMbusFunction)instantaneous.getRange().get(ordinal, false);
  }

  public static final BMbusFunction make(String tag)
  {
    return (BMbusFunction)instantaneous.getRange().get(tag);
  }

  private BMbusFunction(int ordinal) { super(ordinal); }


  static { TYPE = Sys.loadType(BMbusFunction.class); }

  static
  {
    DEFAULT = instantaneous;
  }}
