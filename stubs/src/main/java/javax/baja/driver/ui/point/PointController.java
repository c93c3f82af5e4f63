// Stand-in for the framework's PointController: the controller of a point manager (the manager
// commands of MgrController).
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.MgrController;

/**
 * Controller of a point manager.
 */
public class PointController
  extends MgrController
{
  public PointController(BPointManager manager) { super(manager); }
}
