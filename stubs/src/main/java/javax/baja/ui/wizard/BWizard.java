// Stand-in for the framework's BWizard: runs a WizardModel headlessly. open() initialises the
// model and then hands the open wizard to the stand-in's driver (stand-in internal setDriver),
// which plays the user: it reads the current step (getContent()) and presses next/finish; a
// button that the model has not enabled does nothing. When the driver returns (or with no
// driver installed) the wizard is closed, finished or not.
package javax.baja.ui.wizard;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Wizard window.
 */
public class BWizard
  extends BWidget
{
  private static final int NEXT = 2;
  private static final int FINISH = 4;

  /** Stand-in internal: plays the user of an open wizard. */
  public interface Driver
  {
    void drive(BWizard wizard) throws Exception;
  }

  /** Stand-in internal: installs the driver of the wizards opened from now on (null = none). */
  public static void setDriver(Driver d) { driver = d; }

  /** Opens a wizard for the model and returns when it is closed. */
  public static void open(BWidget owner, WizardModel model)
  {
    BWizard wizard = new BWizard(model);
    model.wizard = wizard;
    model.init();
    Driver d = driver;
    if (d == null) return;
    try
    {
      d.drive(wizard);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  private BWizard(WizardModel model) { this.model = model; }

  /** Stand-in internal: the widget of the current step. */
  public BWidget getContent() { return (BWidget)get("content"); }

  /** Stand-in internal: presses next; false when it is not enabled. */
  public boolean next()
  {
    if ((buttons & NEXT) == 0) return false;
    model.next();
    return true;
  }

  /** Stand-in internal: presses finish; true when the model accepted it (the wizard closes). */
  public boolean finish()
  {
    return (buttons & FINISH) != 0 && model.finish();
  }

  void update(BWidget content, int buttons)
  {
    setWidget("content", content);
    this.buttons = buttons;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWizard.class);

  private static volatile Driver driver;

  private final WizardModel model;
  private volatile int buttons;
}
