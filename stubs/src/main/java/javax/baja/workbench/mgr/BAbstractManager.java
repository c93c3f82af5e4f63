// Stand-in for the framework's BAbstractManager: a manager view of a component's children with a
// learn (discovery) side. Loading a component (BWbView.loadValue) builds the model, learn,
// controller and state (makeModel, makeLearn, makeController, makeState), shows the model's pane
// and the controller's commands (its tool bar) and registers for the component's events; loading
// again keeps the view's state (saveForType, then restoreForType). Component events of registered
// components (the loaded one, learn jobs, jobs of job bars) reach handleComponentEvent(), which
// reports a learn job's completion to the learn and refreshes the commands. Nothing is drawn.
package javax.baja.workbench.mgr;

import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbView;

/**
 * Manager view.
 */
public abstract class BAbstractManager
  extends BWbView
{
  public BAbstractManager() {}

  protected abstract MgrModel makeModel();

  protected MgrController makeController() { return new MgrController(this); }

  /** The learn side; null = the view has none. */
  protected MgrLearn makeLearn() { return null; }

  protected MgrState makeState() { return new MgrState(); }

  public MgrModel getModel() { return model; }

  public MgrController getController() { return controller; }

  public MgrLearn getLearn() { return learn; }

  protected void doLoadValue(BObject value, Context cx)
  {
    MgrState state = null;
    if (model != null)
    {
      state = makeState();
      state.saveForType(this);
    }
    subscriber.unsubscribeAll();
    controller = null;
    model = makeModel();
    learn = makeLearn();
    controller = makeController();
    model.load((BComponent)value);
    setContent(model.makePane());
    registerForComponentEvents((BComponent)value);
    if (state != null) state.restoreForType(this);
    controller.getCommands();
    controller.updateCommands();
  }

  /** Reacts to an event of a registered component. */
  public void handleComponentEvent(BComponentEvent event)
  {
    BComponent source = event.getSourceComponent();
    if (learn != null && source instanceof BJob) learn.jobEvent((BJob)source);
    refreshCommands();
  }

  /** Stand-in internal: updates the controller's commands, once there is a controller. */
  void refreshCommands()
  {
    MgrController c = controller;
    if (c != null) c.updateCommands();
  }

  /** Lets a widget follow the view's components (the stand-in's widgets read them directly). */
  public void attach(BWidget widget) {}

  /** The component's events go to handleComponentEvent from now on. */
  public void registerForComponentEvents(BComponent component) { subscriber.subscribe(component); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractManager.class);

  private final Subscriber subscriber = new Subscriber()
  {
    public void event(BComponentEvent event) { handleComponentEvent(event); }
  };

  private volatile MgrModel model;
  private volatile MgrLearn learn;
  private volatile MgrController controller;
}
