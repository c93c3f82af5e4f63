// Stand-in for the framework's basicdriver BBasicDevice: a device of a basic network.
package com.tridium.basicdriver;

import javax.baja.driver.BDevice;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Device of a basic network.
 */
public abstract class BBasicDevice
  extends BDevice
{
  public BBasicDevice() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBasicDevice.class);
}
