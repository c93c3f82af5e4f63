// Stand-in for the framework's MgrState: the part of a manager view's state kept when the view is
// loaded again (here: whether learn mode was on).
package javax.baja.workbench.mgr;

/**
 * Saved state of a manager view.
 */
public class MgrState
{
  public MgrState() {}

  /** Puts the saved state back into the manager. */
  protected void restoreForType(BAbstractManager manager)
  {
    manager.getController().learnMode.setSelected(learnMode);
  }

  /** Saves the manager's state. */
  protected void saveForType(BAbstractManager manager)
  {
    learnMode = manager.getController().learnMode.isSelected();
  }

  private boolean learnMode;
}
