// Stand-in for the framework's platform BTcpIpPlatformService: the station service for the
// host's TCP/IP. ping() checks that a host is reachable (InetAddress.isReachable: an ICMP echo
// where allowed, else a TCP probe) and gives the round trip in milliseconds, or -1.
package com.tridium.platform.tcpip;

import java.net.InetAddress;

import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * TCP/IP platform service.
 */
public class BTcpIpPlatformService
  extends BComponent
{
  public BTcpIpPlatformService() {}

  /** Milliseconds of the first of count attempts that reached the host, or -1. */
  public BInteger ping(BPingArgs args)
  {
    try
    {
      InetAddress address = InetAddress.getByName(args.getHost());
      for (int i = 0; i < Math.max(1, args.getCount()); i++)
      {
        long start = System.nanoTime();
        if (address.isReachable(TIMEOUT)) return BInteger.make((int)((System.nanoTime() - start) / 1000000L));
      }
    }
    catch (Exception e)
    {
      // unknown host or no route: not reachable
    }
    return BInteger.make(-1);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTcpIpPlatformService.class);

  private static final int TIMEOUT = 2000;
}
