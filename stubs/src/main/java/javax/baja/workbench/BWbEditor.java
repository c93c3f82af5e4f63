// Stand-in for the framework's BWbEditor: a Workbench plugin that edits a value.
package javax.baja.workbench;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Editor plugin.
 */
public class BWbEditor
  extends BWbPlugin
{
  public BWbEditor() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbEditor.class);
}
