/*
 * A frozen enum with three addressing choices, whose int constants are also the ordinals.
 * make(int) and make(String) both look up the enum range shared by the instances, and primary is
 * the default.
 */
package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BMbusAddressing extends BFrozenEnum
{

  public static final int PRIMARY = 0;
  public static final int SECONDARY = 1;
  public static final int SECONDARY_EXTENDED = 2;

  public static final BMbusAddressing primary = new BMbusAddressing(PRIMARY);
  public static final BMbusAddressing secondary = new BMbusAddressing(SECONDARY);
  public static final BMbusAddressing secondaryExtended = new BMbusAddressing(SECONDARY_EXTENDED);

  public static final Type TYPE;
  public static final BMbusAddressing DEFAULT;

  public final Type getType() { return TYPE; }

  public static final BMbusAddressing make(int ordinal)
  {
    // primary only serves as a way to reach the shared range; the lookup itself is by ordinal.
    return (BMbusAddressing)primary.getRange().get(ordinal, false);
  }

  public static final BMbusAddressing make(String tag)
  {
    return (BMbusAddressing)primary.getRange().get(tag);
  }

  private BMbusAddressing(int ordinal) { super(ordinal); }


  static { TYPE = Sys.loadType(BMbusAddressing.class); }

  static
  {
    // Ordinal 0, the same instance that make(0) returns.
    DEFAULT = primary;
  }}
