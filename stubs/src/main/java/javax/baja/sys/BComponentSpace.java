// Stand-in for the framework's BComponentSpace: the space of components. Everything runs in one
// process here, so sync() has nothing to wait for.
package javax.baja.sys;

/**
 * The (local) component space.
 */
public class BComponentSpace extends BObject
{
  static final BComponentSpace INSTANCE = new BComponentSpace();

  private BComponentSpace() {}

  /** Brings a remote view up to date; local here, so nothing to do. */
  public void sync() {}
}
