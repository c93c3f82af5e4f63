// Stand-in for the framework's BOrdTarget: the result of resolving an ord (object and the
// component it belongs to).
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/**
 * Resolved ord.
 */
public class BOrdTarget extends BObject
{
  BOrdTarget(BObject object, BComponent component)
  {
    this.object = object;
    this.component = component;
  }

  /** The resolved component, or the component holding a resolved property value. */
  public BComponent getComponent() { return component; }

  /** The resolved object (stand-in internal). */
  public BObject get() { return object; }

  private final BObject object;
  private final BComponent component;
}
