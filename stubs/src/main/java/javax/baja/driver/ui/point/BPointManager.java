// Stand-in for the framework's BPointManager: the manager view of a device's point extension (or
// point folder) whose rows are its control points and point folders.
package javax.baja.driver.ui.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;

/**
 * Point manager view.
 */
public abstract class BPointManager
  extends BAbstractManager
{
  public BPointManager() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointManager.class);
}
