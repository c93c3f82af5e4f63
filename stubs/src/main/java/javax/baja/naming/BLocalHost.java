// Stand-in for the framework's BLocalHost: the local host as a base for resolving ords; absolute
// ords resolved against it start at the station.
package javax.baja.naming;

import javax.baja.sys.BObject;

/**
 * The local host.
 */
public final class BLocalHost extends BObject
{
  public static final BLocalHost INSTANCE = new BLocalHost();

  private BLocalHost() {}
}
