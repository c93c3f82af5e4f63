// Stand-in for the framework's BMgrTable: the table of a manager's model rows with the user's
// selection. Selecting (stand-in internal select) refreshes the controller's commands, as
// the Workbench does when the selection changes.
package javax.baja.workbench.mgr;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Table of a manager.
 */
public class BMgrTable
  extends BWidget
{
  BMgrTable(MgrModel model) { this.model = model; }

  /** Stand-in internal: the number of rows. */
  public int getRowCount() { return model.getRows().length; }

  /** The component of a row, or null. */
  public BComponent getComponentAt(int row)
  {
    BComponent[] rows = model.getRows();
    return row >= 0 && row < rows.length ? rows[row] : null;
  }

  public TableSelection getSelection() { return selection; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMgrTable.class);

  private final MgrModel model;
  private final TableSelection selection = new TableSelection();

  /**
   * The selected rows (kept as their components).
   */
  public class TableSelection
  {
    public synchronized boolean isEmpty() { return selected.isEmpty(); }

    /** Stand-in internal: adds a row to the selection. */
    public void select(int row)
    {
      BComponent c = getComponentAt(row);
      if (c == null) throw new IndexOutOfBoundsException("Row " + row);
      synchronized (this)
      {
        if (!selected.contains(c)) selected.add(c);
      }
      model.getManager().refreshCommands();
    }

    /** Stand-in internal: the selected components. */
    public synchronized BComponent[] getComponents() { return selected.toArray(new BComponent[0]); }

    private final ArrayList<BComponent> selected = new ArrayList<>();
  }
}
