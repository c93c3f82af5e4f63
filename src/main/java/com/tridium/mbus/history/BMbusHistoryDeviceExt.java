package com.tridium.mbus.history;

import javax.baja.driver.history.BHistoryDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BMbusHistoryDeviceExt defines the Device Extension that is added under a
 * BMbusDevice Component when Histories are added to a device.
 * Histories of type BMbusHistoryImport are added under this extension.
 */
public final class BMbusHistoryDeviceExt
                        extends BHistoryDeviceExt
{
  /**
   * Extension that holds the M-Bus history imports; getImportDescriptorType ties every import
   * descriptor created under it to BMbusHistoryImport.
   */
  public final Type getType() { return TYPE; }
  public static final Type TYPE;
  static { TYPE = Sys.loadType(BMbusHistoryDeviceExt.class); }
  
  /**
   * Return the type of the history import descriptors created for
   * this device, which is BMbusHistoryImport#TYPE.
   */
  public Type getImportDescriptorType(){ return BMbusHistoryImport.TYPE; }

}
