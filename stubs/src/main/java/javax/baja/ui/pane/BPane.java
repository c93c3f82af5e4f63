// Stand-in for the framework's BPane: a widget that holds child widgets (its layout is not
// computed: nothing is drawn).
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Widget holding other widgets.
 */
public class BPane
  extends BWidget
{
  public BPane() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPane.class);
}
