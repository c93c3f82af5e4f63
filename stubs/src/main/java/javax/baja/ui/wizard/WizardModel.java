// Stand-in for the framework's WizardModel: the steps of a wizard. The wizard calls init() when
// it opens and next()/finish() for its buttons (the stand-in's wizard never goes back); the model
// shows each step with update(content, buttons) (button mask 1 = back, 2 = next, 4 = finish).
package javax.baja.ui.wizard;

import javax.baja.ui.BWidget;

/**
 * Model of a wizard's steps.
 */
public abstract class WizardModel
{
  public WizardModel() {}

  public abstract String getTitle();

  /** Called when the wizard opens. */
  public abstract void init();

  /** Called for the next button. */
  public abstract void next();

  /** Called for the back button. */
  public abstract void back();

  /** Called for the finish button; true closes the wizard. */
  public abstract boolean finish();

  /** The wizard showing this model (null before it opens). */
  public BWizard getWizard() { return wizard; }

  /** Shows content as the current step with the given buttons enabled. */
  public void update(BWidget content, int buttons)
  {
    if (wizard != null) wizard.update(content, buttons);
  }

  volatile BWizard wizard;
}
