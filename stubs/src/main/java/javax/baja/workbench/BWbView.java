// Stand-in for the framework's BWbView: a Workbench view of one value. loadValue() (stand-in
// internal: what the Workbench does when the user opens the view on a component) keeps the value
// and calls doLoadValue().
package javax.baja.workbench;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * View plugin.
 */
public class BWbView
  extends BWbPlugin
{
  public BWbView() {}

  /** Stand-in internal: opens the view on a value. */
  public void loadValue(BObject value)
  {
    currentValue = value;
    doLoadValue(value, null);
  }

  /** The value the view shows. */
  public BObject getCurrentValue() { return currentValue; }

  /** The shell showing this view, or null. */
  public BWbShell getWbShell() { return BWbShell.getWbShell(this); }

  /** Shows the loaded value. */
  protected void doLoadValue(BObject value, Context cx) {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbView.class);

  private volatile BObject currentValue;
}
