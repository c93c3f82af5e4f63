// Stand-in for the framework's MgrColumn: a column of a manager's table. get() gives a row's
// cell (a row is a component of the model, or a discovered object of the learn table); load()
// gives the value of an edit row (its cell if one was set, else the target's); save() writes an
// edit row's value into its target component (Prop and PropPath columns; the others are read
// only); toEditor() makes a field editor for the value.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Column of a manager table.
 */
public abstract class MgrColumn
{
  protected MgrColumn(String name, int flags)
  {
    this.name = name;
    this.flags = flags;
  }

  /** The cell of a row. */
  public abstract Object get(Object row);

  /** The value of an edit row: its cell when set, else the target's. */
  public BValue load(MgrEditRow row)
  {
    BValue cell = row.getCell(this);
    if (cell != null) return cell;
    Object v = get(row.getTarget());
    return v instanceof BValue ? (BValue)v : BString.make(String.valueOf(v));
  }

  /** Writes the value into the row's target (read-only columns write nothing). */
  public void save(MgrEditRow row, BValue value, Context cx) {}

  /** An editor for the column's value in the rows (loaded with the first row's value). */
  public BWbEditor toEditor(MgrEditRow[] rows, int modifiers, BWbEditor existing)
  {
    return BWbFieldEditor.makeFor(load(rows[0]));
  }

  private final String name;
  private final int flags;

////////////////////////////////////////////////////////////////
// Columns
////////////////////////////////////////////////////////////////

  /**
   * The component's name.
   */
  public static class Name
    extends MgrColumn
  {
    public Name() { super("name", 0); }

    public Object get(Object row) { return ((BComplex)row).getName(); }
  }

  /**
   * The type spec of the row.
   */
  public static class Type
    extends MgrColumn
  {
    public Type() { this(0); }

    public Type(int flags) { super("type", flags); }

    public Object get(Object row) { return ((BObject)row).getType().toString(); }
  }

  /**
   * The slot path of the component.
   */
  public static class Path
    extends MgrColumn
  {
    public Path(int flags) { super("path", flags); }

    public Object get(Object row) { return ((BComponent)row).getSlotPath().toString(); }
  }

  /**
   * The row's text (toString).
   */
  public static class ToString
    extends MgrColumn
  {
    public ToString(String name, int flags) { super(name, flags); }

    public Object get(Object row) { return ((BObject)row).toString(null); }
  }

  /**
   * A property of the row (NoSuchSlotException when the row has no such property).
   */
  public static class Prop
    extends MgrColumn
  {
    public Prop(Property prop) { this(prop, 0); }

    public Prop(Property prop, int flags)
    {
      super(prop.getName(), flags);
      this.prop = prop;
    }

    public Object get(Object row) { return ((BComplex)row).get(prop); }

    public void save(MgrEditRow row, BValue value, Context cx) { row.getTarget().set(prop, value, cx); }

    private final Property prop;
  }

  /**
   * A property reached from the row through a path of properties.
   */
  public static class PropPath
    extends MgrColumn
  {
    public PropPath(Property[] path, int flags)
    {
      super(path[path.length - 1].getName(), flags);
      this.path = path.clone();
    }

    public Object get(Object row) { return holder((BComplex)row).get(path[path.length - 1]); }

    public void save(MgrEditRow row, BValue value, Context cx)
    {
      holder(row.getTarget()).set(path[path.length - 1], value, cx);
    }

    /** The complex holding the last property of the path. */
    private BComplex holder(BComplex row)
    {
      BComplex c = row;
      for (int i = 0; i < path.length - 1; i++) c = (BComplex)c.get(path[i]);
      return c;
    }

    private final Property[] path;
  }
}
