// Stand-in for the framework's BInternetAddress: a "host[:port]" network address.
package javax.baja.net;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Host and optional port.
 */
public final class BInternetAddress extends BSimple
{
  /** Parses "host:port" or "host" (port -1). */
  public BInternetAddress(String s)
  {
    s = s.trim();
    int c = s.lastIndexOf(':');
    if (c > 0 && s.indexOf(':') == c)
    {
      host = s.substring(0, c);
      port = Integer.parseInt(s.substring(c + 1).trim());
    }
    else
    {
      host = s;
      port = -1;
    }
  }

  /** The host (its text is the host name or address). */
  public Object getHost() { return host; }

  /** The host name or address. */
  public String getAddress() { return host; }

  /** The port, or -1 when none was given. */
  public int getPort() { return port; }

  public String encodeToString() { return port < 0 ? host : host + ":" + port; }

  public BObject decodeFromString(String s) { return new BInternetAddress(s); }

  public boolean equals(Object o) { return o instanceof BInternetAddress && o.toString().equals(toString()); }

  public int hashCode() { return toString().hashCode(); }

  public static final BInternetAddress DEFAULT = new BInternetAddress("127.0.0.1");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInternetAddress.class);

  private final String host;
  private final int port;
}
