// Stand-in for the framework's ArchiveManagerController: the controller of a history archive
// manager (the manager commands of MgrController).
package javax.baja.driver.ui.history;

import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;

/**
 * Controller of a history archive manager.
 */
public class ArchiveManagerController
  extends MgrController
{
  public ArchiveManagerController(BAbstractManager manager) { super(manager); }
}
