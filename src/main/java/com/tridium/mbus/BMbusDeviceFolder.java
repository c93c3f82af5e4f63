package com.tridium.mbus;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BMbusDeviceFolder is a folder used to organize Devices.
 */
public final class BMbusDeviceFolder extends BDeviceFolder
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.mbus.BMbusDeviceFolder(2979906276)1.0$ @*/

  ////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////// 

  @Override
  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMbusDeviceFolder.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public final BAbstractMbusNetwork getMbusNetwork()
  {
    // The cast assumes this folder sits under an MBus network. Any other network type throws
    // ClassCastException.
    return (BAbstractMbusNetwork)(getNetwork());
  }

}
