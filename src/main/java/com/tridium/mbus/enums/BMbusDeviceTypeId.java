/*
 * A frozen enum of device or medium identifiers whose ordinals are the one-byte values in the int
 * constants. They run from 0x00 to 0x19 without gaps and then jump to 0xFF. make(int) takes that
 * byte value and make(String) takes a tag, and both look up the range shared by the instances.
 * other (0x00) is the default.
 */
package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BMbusDeviceTypeId extends BFrozenEnum
{
  public static final int OTHER = 0x00;
  public static final int OIL = 0x01;
  public static final int ELECTRICITY = 0x02;
  public static final int GAS = 0x03;
  public static final int HEAT = 0x04;
  public static final int STEAM = 0x05;
  public static final int WARM_WATER = 0x06;
  public static final int WATER = 0x07;
  public static final int HEAT_COST_ALLOCATOR = 0x08;
  public static final int COMPRESSED_AIR = 0x09;
  public static final int COOLING_LOAD_METER_OUTLET = 0x0A;
  public static final int COOLING_LOAD_METER_INLET = 0x0B;
  public static final int HEAT_INLET_VOLUME = 0x0C;
  public static final int HEAT_OR_COOLING_LOAD_METER = 0x0D;
  public static final int BUS_OR_SYSTEM = 0x0E;
  public static final int UNKNOWN_MEDIUM = 0x0F;
  /**
   * Five consecutive reserved entries fill 0x10 to 0x14, so the gap-free run continues up to
   * HOT_WATER at 0x15.
   */
  public static final int RESERVED_1 = 0x10;
  public static final int RESERVED_2 = 0x11;
  public static final int RESERVED_3 = 0x12;
  public static final int RESERVED_4 = 0x13;
  public static final int RESERVED_5 = 0x14;
  public static final int HOT_WATER = 0x15;
  public static final int COLD_WATER = 0x16;
  public static final int DUAL_WATER = 0x17;
  public static final int PRESSURE = 0x18;
  public static final int ATOD_CONVERTOR = 0x19;
  /**
   * This is the only value above 0x19. Codes 0x1A to 0xFE have no instance, so make(int) with any
   * of them finds no entry in the range.
   */
  public static final int RESERVED = 0xFF;

  /**
   * There is one instance per int constant, declared in the same order, 27 in all.
   */
  public static final BMbusDeviceTypeId other = new BMbusDeviceTypeId(OTHER);
  public static final BMbusDeviceTypeId oil = new BMbusDeviceTypeId(OIL);
  public static final BMbusDeviceTypeId electricity = new BMbusDeviceTypeId(ELECTRICITY);
  public static final BMbusDeviceTypeId gas = new BMbusDeviceTypeId(GAS);
  public static final BMbusDeviceTypeId heat = new BMbusDeviceTypeId(HEAT);
  public static final BMbusDeviceTypeId steam = new BMbusDeviceTypeId(STEAM);
  public static final BMbusDeviceTypeId warmWater = new BMbusDeviceTypeId(WARM_WATER);
  public static final BMbusDeviceTypeId water = new BMbusDeviceTypeId(WATER);
  public static final BMbusDeviceTypeId heatCostAllocator = new BMbusDeviceTypeId(HEAT_COST_ALLOCATOR);
  public static final BMbusDeviceTypeId compressedAir = new BMbusDeviceTypeId(COMPRESSED_AIR);
  public static final BMbusDeviceTypeId coolingLoadMeterOutlet = new BMbusDeviceTypeId(COOLING_LOAD_METER_OUTLET);
  public static final BMbusDeviceTypeId coolingLoadMeterInlet = new BMbusDeviceTypeId(COOLING_LOAD_METER_INLET);
  public static final BMbusDeviceTypeId heatInletVolume = new BMbusDeviceTypeId(HEAT_INLET_VOLUME);
  public static final BMbusDeviceTypeId heatOrCoolingLoadMeter = new BMbusDeviceTypeId(HEAT_OR_COOLING_LOAD_METER);
  public static final BMbusDeviceTypeId busOrSystem = new BMbusDeviceTypeId(BUS_OR_SYSTEM);
  public static final BMbusDeviceTypeId unknownMedium = new BMbusDeviceTypeId(UNKNOWN_MEDIUM);
  public static final BMbusDeviceTypeId reserved1 = new BMbusDeviceTypeId(RESERVED_1);
  public static final BMbusDeviceTypeId reserved2 = new BMbusDeviceTypeId(RESERVED_2);
  public static final BMbusDeviceTypeId reserved3 = new BMbusDeviceTypeId(RESERVED_3);
  public static final BMbusDeviceTypeId reserved4 = new BMbusDeviceTypeId(RESERVED_4);
  public static final BMbusDeviceTypeId reserved5 = new BMbusDeviceTypeId(RESERVED_5);
  public static final BMbusDeviceTypeId hotWater = new BMbusDeviceTypeId(HOT_WATER);
  public static final BMbusDeviceTypeId coldWater = new BMbusDeviceTypeId(COLD_WATER);
  public static final BMbusDeviceTypeId dualWater = new BMbusDeviceTypeId(DUAL_WATER);
  public static final BMbusDeviceTypeId pressure = new BMbusDeviceTypeId(PRESSURE);
  public static final BMbusDeviceTypeId atodConvertor = new BMbusDeviceTypeId(ATOD_CONVERTOR);
  /**
   * Unlike reserved1 to reserved5, this instance sits at 0xFF, apart from the gap-free block.
   */
  public static final BMbusDeviceTypeId reserved = new BMbusDeviceTypeId(RESERVED);

  public static final Type TYPE;
  public static final BMbusDeviceTypeId DEFAULT;

  public final Type getType() { return TYPE; }

  public static final BMbusDeviceTypeId make(int ordinal)
  {
    // The argument is the raw code; for example, make(0x16) returns coldWater.
    return (BMbusDeviceTypeId)other.getRange().get(ordinal, false);
  }

  public static final BMbusDeviceTypeId make(String tag)
  {
    // This matches by tag, not by ordinal, so it also cannot reach a code outside the 27
    // instances.
    return (BMbusDeviceTypeId)other.getRange().get(tag);
  }

  /**
   * The constructor is private, so the 27 instances above are the only ones this class creates.
   */
  private BMbusDeviceTypeId(int ordinal) { super(ordinal); }


  static { TYPE = Sys.loadType(BMbusDeviceTypeId.class); }

  static
  {
    // Ordinal 0x00, the same instance that make(0) returns.
    DEFAULT = other;

  }}
