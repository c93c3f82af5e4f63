// Stand-in for the framework's BWbFieldEditor: edits one value. loadValue() shows a value
// (doLoadValue) and clears the modified flag; the user's edits call setModified (an action,
// also reached by links), which fires pluginModified; saveValue() returns the edited value
// (doSaveValue) when the editor was modified, else the value as it was. makeFor() gives the
// plain editor used for any value: it holds the value and saves it back unchanged unless another
// one is loaded into it. Nothing is drawn.
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.BWbEditor;

/**
 * Editor of a single value.
 */
public class BWbFieldEditor
  extends BWbEditor
{
  /** Marks the editor modified (the user changed its value). */
  public static final Action setModified = newAction(0, null);

  public void setModified() { invoke(setModified, null, null); }

  public void doSetModified()
  {
    modified = true;
    fire(pluginModified, null, null);
  }

  public BWbFieldEditor() {}

  /** An editor for the value, loaded with it. */
  public static BWbFieldEditor makeFor(BObject value)
  {
    BWbFieldEditor editor = new BWbFieldEditor();
    editor.loadValue(value);
    return editor;
  }

////////////////////////////////////////////////////////////////
// Load and save
////////////////////////////////////////////////////////////////

  public void loadValue(BObject value) { loadValue(value, null); }

  public void loadValue(BObject value, Context cx)
  {
    this.value = value;
    try
    {
      doLoadValue(value, cx);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot load " + value, e);
    }
    modified = false;
  }

  /** The edited value. */
  public BObject saveValue()
    throws Exception
  {
    return saveValue(value, null);
  }

  /** Saves the edits into value (or a new value) and returns it; unmodified returns value. */
  public BObject saveValue(BObject value, Context cx)
    throws Exception
  {
    if (!modified) return value;
    BObject saved = doSaveValue(value, cx);
    this.value = saved;
    modified = false;
    return saved;
  }

  /** Shows the value in the editor's widgets. */
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
  }

  /** The value made from the editor's widgets; the plain editor returns the value it holds. */
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    return this.value;
  }

////////////////////////////////////////////////////////////////
// Read only
////////////////////////////////////////////////////////////////

  public boolean isReadonly() { return readonly; }

  public void setReadonly(boolean readonly)
  {
    this.readonly = readonly;
    doSetReadonly(readonly);
  }

  protected void doSetReadonly(boolean readonly) {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbFieldEditor.class);

  private volatile BObject value;
  private volatile boolean modified;
  private volatile boolean readonly;
}
