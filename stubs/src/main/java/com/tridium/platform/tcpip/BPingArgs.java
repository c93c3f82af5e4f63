// Stand-in for the framework's platform BPingArgs: the host to ping and how many attempts.
package com.tridium.platform.tcpip;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Arguments of a ping.
 */
public class BPingArgs
  extends BStruct
{
  public static final Property host = newProperty(0, "", null);
  public static final Property count = newProperty(0, 1, null);

  public BPingArgs() {}

  public BPingArgs(String host, int count)
  {
    setString(BPingArgs.host, host, null);
    setInt(BPingArgs.count, count, null);
  }

  public String getHost() { return getString(host); }
  public int getCount() { return getInt(count); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPingArgs.class);
}
