// Stand-in for the framework's ComponentReorderCommand: lets the user put a component's children
// in a new order in a dialog. Here the dialog is answered by BDialog's responder, and with no
// user to drag the entries the children keep their order.
package javax.baja.workbench.commands;

import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;

/**
 * Reorders the children of a component.
 */
public class ComponentReorderCommand
  extends Command
{
  public ComponentReorderCommand(BWidget owner, BComponent component)
  {
    super(owner, "Reorder");
    this.component = component;
  }

  public CommandArtifact doInvoke()
    throws Exception
  {
    BDialog.open(getOwner(), getLabel(), component, BDialog.OK_CANCEL);
    return null;
  }

  private final BComponent component;
}
