// Stand-in for the framework's MgrEditRow: a row being edited before it is applied, e.g. a new
// component made from a discovered object. It holds the target component, the cells set per
// column and the default name; apply (stand-in internal) saves every cell through its column.
package javax.baja.workbench.mgr;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/**
 * Row of edited values for one component.
 */
public class MgrEditRow
{
  /** Stand-in internal: a row editing target. */
  public MgrEditRow(BComponent target)
  {
    this.target = target;
  }

  /** The component the row edits. */
  public BComponent getTarget() { return target; }

  /** Sets the value of a column. */
  public void setCell(MgrColumn column, BValue value) { cells.put(column, value); }

  /** Stand-in internal: the value set for a column, or null. */
  public BValue getCell(MgrColumn column) { return cells.get(column); }

  /** Name proposed for a new component. */
  public void setDefaultName(String name) { defaultName = name; }

  /** Stand-in internal: the proposed name, or null. */
  public String getDefaultName() { return defaultName; }

  /** Stand-in internal: saves every cell into the target through its column. */
  public void apply(Context cx)
  {
    for (Map.Entry<MgrColumn, BValue> e : cells.entrySet())
      e.getKey().save(this, e.getValue(), cx);
  }

  private final BComponent target;
  private final LinkedHashMap<MgrColumn, BValue> cells = new LinkedHashMap<>();
  private String defaultName;
}
