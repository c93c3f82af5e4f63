package com.tridium.mbus;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BMbusNetwork represents a serial MBUS network.
 */
public final class BMbusNetwork extends BAbstractMbusNetwork
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.mbus.BMbusNetwork(329961404)1.0$ @*/

  //region Type

  @Override
  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMbusNetwork.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  protected final String getLicenseConnectTypeName()
  { 
    // Connection type name used for licensing. The TCP/IP network returns "tcpip" here.
    return "serial";
  }

}
