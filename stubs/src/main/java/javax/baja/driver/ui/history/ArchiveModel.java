// Stand-in for the framework's ArchiveModel: the model of a history archive manager, with the
// name column and the history id column (idCol).
package javax.baja.driver.ui.history;

import javax.baja.driver.history.BHistoryImport;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;

/**
 * Model of a history archive manager.
 */
public abstract class ArchiveModel
  extends MgrModel
{
  public ArchiveModel(BAbstractManager manager) { super(manager); }

  protected MgrColumn[] makeColumns() { return new MgrColumn[] { new MgrColumn.Name(), idCol }; }

  /** The history id column. */
  public MgrColumn idCol = new MgrColumn.Prop(BHistoryImport.historyId, 1);
}
