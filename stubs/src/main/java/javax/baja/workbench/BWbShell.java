// Stand-in for the framework's BWbShell: the Workbench window. It holds the active ord (what the
// user is looking at); hyperlink() navigates, i.e. makes the ord the active one. Widgets placed
// under the shell find it with getWbShell().
package javax.baja.workbench;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdTarget;
import javax.baja.sys.BComplex;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Workbench window.
 */
public class BWbShell
  extends BWidget
{
  public BWbShell() {}

  /** The shell holding the widget, or null. */
  public static BWbShell getWbShell(BWidget widget)
  {
    BComplex c = widget;
    while (c != null && !(c instanceof BWbShell)) c = c.getParent();
    return (BWbShell)c;
  }

  /** The ord the user is looking at. */
  public BOrd getActiveOrd() { return activeOrd; }

  /** The active ord resolved. */
  public BOrdTarget getActiveOrdTarget() { return activeOrd.resolve(null); }

  /** Navigates to the ord. */
  public void hyperlink(BOrd ord) { activeOrd = ord; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbShell.class);

  private volatile BOrd activeOrd = BOrd.NULL;
}
