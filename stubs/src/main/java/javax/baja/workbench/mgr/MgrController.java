// Stand-in for the framework's MgrController: the commands of a manager view and what they do.
// New creates a component of the model's first new type in the loaded component; Discover turns
// learn mode on; Add creates components from the learn table's selected discovered objects
// (MgrLearn.newComponents); Cancel cancels the learn job; Learn Mode and All Descendants are
// toggles. Edit and New Folder open dialogs the stand-in does not have, so they do nothing.
// updateCommands() enables the commands from the selections and the learn job.
package javax.baja.workbench.mgr;

import javax.baja.job.BJob;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;

/**
 * Controller of a manager view.
 */
public class MgrController
{
  public MgrController(BAbstractManager manager)
  {
    this.manager = manager;
    newCommand = new MgrCommand(manager, LEX, "mgr.new")
    {
      public CommandArtifact doInvoke() throws Exception { return doNew(null); }
    };
    newFolder = new MgrCommand(manager, LEX, "mgr.newFolder");
    edit = new MgrCommand(manager, LEX, "mgr.edit");
    discover = new MgrCommand(manager, LEX, "mgr.discover")
    {
      public CommandArtifact doInvoke() throws Exception { return doDiscover(null); }
    };
    cancel = new MgrCommand(manager, LEX, "mgr.cancel")
    {
      public CommandArtifact doInvoke() throws Exception
      {
        BJob job = manager.getLearn() == null ? null : manager.getLearn().getJob();
        if (job != null) job.invoke(BJob.cancel, null, null);
        return null;
      }
    };
    add = new MgrCommand(manager, LEX, "mgr.add")
    {
      public CommandArtifact doInvoke() throws Exception
      {
        MgrLearn learn = manager.getLearn();
        if (learn != null) learn.newComponents(learn.getTable().getSelectedObjects());
        return null;
      }
    };
    learnMode = new MgrToggleCommand(manager, LEX, "mgr.learnMode")
    {
      public void setSelected(boolean selected)
      {
        super.setSelected(selected);
        updateCommands();
      }
    };
    allDescendants = new MgrToggleCommand(manager, LEX, "mgr.allDescendants");
  }

  public BAbstractManager getManager() { return manager; }

////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////

  /** The commands of the view. */
  protected IMgrCommand[] makeCommands()
  {
    if (manager.getLearn() == null) return new IMgrCommand[] { newCommand, newFolder, edit, allDescendants };
    return new IMgrCommand[] { newCommand, newFolder, edit, allDescendants, learnMode, discover, cancel, add };
  }

  /** Stand-in internal: the commands of the view (made once by makeCommands). */
  public synchronized IMgrCommand[] getCommands()
  {
    if (commands == null) commands = makeCommands();
    return commands;
  }

  /** Enables the commands from the current selections and learn job. */
  public void updateCommands()
  {
    MgrModel model = manager.getModel();
    if (model == null) return;
    edit.setEnabled(!model.getTable().getSelection().isEmpty());
    MgrLearn learn = manager.getLearn();
    if (learn == null) return;
    BJob job = learn.getJob();
    boolean active = job != null && !job.getJobState().isComplete();
    discover.setEnabled(!active);
    cancel.setEnabled(active);
    add.setEnabled(learn.getTable().getSelectedObject() != null);
  }

  /** The components selected in the model's table. */
  public BComponent[] getSelectedComponents() { return manager.getModel().getTable().getSelection().getComponents(); }

  /** Creates a component of the model's first new type in the loaded component. */
  public CommandArtifact doNew(Context cx)
    throws Exception
  {
    MgrModel model = manager.getModel();
    MgrTypeInfo[] types = model.getNewTypes();
    if (types.length == 0) return null;
    BComponent c = model.newInstance(types[0]);
    model.getTarget().add(SlotPath.escape(types[0].getDisplayName()) + "?", c);
    return null;
  }

  /** Starts a discovery: learn mode is turned on. */
  public CommandArtifact doDiscover(Context cx)
    throws Exception
  {
    learnMode.setSelected(true);
    return null;
  }

  /** A cell of the table was double clicked (the edit dialog is not available here). */
  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int column) {}

  public final MgrCommand newCommand;
  public final MgrCommand newFolder;
  public final MgrCommand edit;
  public final MgrCommand discover;
  public final MgrCommand cancel;
  public final MgrCommand add;
  public final MgrToggleCommand learnMode;
  public final MgrToggleCommand allDescendants;

  private static final Lexicon LEX = Lexicon.make(MgrController.class);

  private final BAbstractManager manager;
  private IMgrCommand[] commands;

////////////////////////////////////////////////////////////////
// Command types
////////////////////////////////////////////////////////////////

  /**
   * A command of a manager view.
   */
  public interface IMgrCommand
  {
  }

  /**
   * Plain manager command.
   */
  public static class MgrCommand
    extends Command
    implements IMgrCommand
  {
    public MgrCommand(BWidget owner, Lexicon lex, String key) { super(owner, lex, key); }
  }

  /**
   * Manager command that is on or off.
   */
  public static class MgrToggleCommand
    extends ToggleCommand
    implements IMgrCommand
  {
    public MgrToggleCommand(BWidget owner, Lexicon lex, String key) { super(owner, lex, key); }
  }
}
