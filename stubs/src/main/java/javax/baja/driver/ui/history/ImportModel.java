// Stand-in for the framework's ImportModel: the model of a history import manager; its rows are
// the history import descriptors.
package javax.baja.driver.ui.history;

import javax.baja.driver.history.BHistoryImport;
import javax.baja.sys.Type;

/**
 * Model of a history import manager.
 */
public class ImportModel
  extends ArchiveModel
{
  public ImportModel(BHistoryImportManager manager) { super(manager); }

  public Type[] getIncludeTypes() { return new Type[] { BHistoryImport.TYPE }; }
}
