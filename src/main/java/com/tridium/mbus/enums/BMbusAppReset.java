/*
 * A frozen enum of application-reset choices whose ordinals are the byte values in the int
 * constants, not the positions 0, 1, 2. make(int) takes that byte value and make(String) takes a
 * tag, and both look up the range shared by the instances. all (0x00) is the default.
 */
package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BMbusAppReset extends BFrozenEnum
{

  /**
   * Every value has a low nibble of zero and steps up by 0x10, so the choice sits in the upper
   * nibble. 0x70 is skipped between LOAD_MANAGEMENT and INSTALLATION_AND_STARTUP, so there is no
   * instance for it.
   */
  public static final int ALL = 0x00;
  public static final int USER_DATA = 0x10;
  public static final int SIMPLE_BILLING = 0x20;
  public static final int ENHANCED_BILLING = 0x30;
  public static final int MULTI_TARIFF_BILLING = 0x40;
  public static final int INSTANTANEOUS_VALUES = 0x50;
  public static final int LOAD_MANAGEMENT = 0x60;
  public static final int INSTALLATION_AND_STARTUP = 0x80;
  public static final int TESTING = 0x90;
  public static final int CALIBRATION = 0xA0;
  public static final int MANUFACTURING = 0xB0;
  public static final int DEVELOPMENT = 0xC0;
  public static final int SELFTEST = 0xD0;

  public static final BMbusAppReset all = new BMbusAppReset(ALL);
  public static final BMbusAppReset userData = new BMbusAppReset(USER_DATA);
  public static final BMbusAppReset simpleBilling = new BMbusAppReset(SIMPLE_BILLING);
  public static final BMbusAppReset enhancedBilling = new BMbusAppReset(ENHANCED_BILLING);
  public static final BMbusAppReset multiTariffBilling = new BMbusAppReset(MULTI_TARIFF_BILLING);
  public static final BMbusAppReset instantaneousValues = new BMbusAppReset(INSTANTANEOUS_VALUES);
  public static final BMbusAppReset loadManagement = new BMbusAppReset(LOAD_MANAGEMENT);
  public static final BMbusAppReset installationAndStartup = new BMbusAppReset(INSTALLATION_AND_STARTUP);
  public static final BMbusAppReset testing = new BMbusAppReset(TESTING);
  public static final BMbusAppReset calibration = new BMbusAppReset(CALIBRATION);
  public static final BMbusAppReset manufacturing = new BMbusAppReset(MANUFACTURING);
  public static final BMbusAppReset development = new BMbusAppReset(DEVELOPMENT);
  public static final BMbusAppReset selftest = new BMbusAppReset(SELFTEST);

  public static final Type TYPE;
  public static final BMbusAppReset DEFAULT;

  public final Type getType() { return TYPE; }

  public static final BMbusAppReset make(int ordinal)
  {
    // The argument is the raw code, so make(0x50), which is make(80), returns instantaneousValues
    // and not the sixth declared instance.
    return (BMbusAppReset)all.getRange().get(ordinal, false);
  }

  public static final BMbusAppReset make(String tag)
  {
    return (BMbusAppReset)all.getRange().get(tag);
  }

  private BMbusAppReset(int ordinal) { super(ordinal); }


  static { TYPE = Sys.loadType(BMbusAppReset.class); }

  static
  {
    // Ordinal 0x00, the same instance that make(0) returns.
    DEFAULT = all;
  }}
