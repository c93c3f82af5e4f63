// Stand-in for the framework's MgrModel: the data of a manager view. Its rows are the children of
// the loaded component whose type is one of getIncludeTypes() (with "all descendants" on, also
// their descendants); getNewTypes() are the kinds the New command creates through newInstance().
package javax.baja.workbench.mgr;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Model of a manager view.
 */
public abstract class MgrModel
{
  public MgrModel(BAbstractManager manager)
  {
    this.manager = manager;
    this.table = new BMgrTable(this);
  }

  /** Stand-in internal: the manager. */
  public BAbstractManager getManager() { return manager; }

  protected abstract MgrColumn[] makeColumns();

  /** Types of the children shown as rows. */
  public Type[] getIncludeTypes() { return new Type[] { BComponent.TYPE }; }

  /** Kinds of component the New command creates. */
  public MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[0]; }

  /** A new component of that kind. */
  public BComponent newInstance(MgrTypeInfo type)
    throws Exception
  {
    return type.newInstance();
  }

  /** The widget showing the model: its table. */
  public BWidget makePane() { return table; }

  public BMgrTable getTable() { return table; }

  /** Stand-in internal: the loaded component the rows are taken from. */
  public BComponent getTarget() { return target; }

  /** Stand-in internal: the current rows. */
  public BComponent[] getRows()
  {
    ArrayList<BComponent> rows = new ArrayList<>();
    if (target != null) collect(target, rows);
    return rows.toArray(new BComponent[0]);
  }

  private void collect(BComponent parent, ArrayList<BComponent> rows)
  {
    boolean all = manager.getController() != null && manager.getController().allDescendants.isSelected();
    for (BComponent c : parent.getChildren(BComponent.class))
    {
      if (!included(c)) continue;
      rows.add(c);
      if (all) collect(c, rows);
    }
  }

  private boolean included(BComponent c)
  {
    for (Type t : getIncludeTypes())
      if (c.getType().is(t)) return true;
    return false;
  }

  void load(BComponent target) { this.target = target; }

  private final BAbstractManager manager;
  private final BMgrTable table;
  private volatile BComponent target;
}
