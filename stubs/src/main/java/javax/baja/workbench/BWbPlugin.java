// Stand-in for the framework's BWbPlugin: the base of Workbench views and editors; a pane with
// one content widget (child slot "content") that fires pluginModified when the user modifies it.
package javax.baja.workbench;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BPane;

/**
 * Workbench view or editor.
 */
public class BWbPlugin
  extends BPane
{
  /** Fired when the user has modified the plugin's value. */
  public static final Topic pluginModified = newTopic(0, null);

  public BWbPlugin() {}

  public void setContent(BWidget content) { setWidget("content", content); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbPlugin.class);
}
