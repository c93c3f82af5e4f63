// Stand-in for the framework's BHistoryImportManager: the manager view of a device's history
// extension whose rows are its history import descriptors; its model is the import model the
// subclass makes.
package javax.baja.driver.ui.history;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrModel;

/**
 * History import manager view.
 */
public abstract class BHistoryImportManager
  extends BAbstractManager
{
  public BHistoryImportManager() {}

  protected abstract ImportModel makeImportModel();

  protected MgrModel makeModel() { return makeImportModel(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryImportManager.class);
}
