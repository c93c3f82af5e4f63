// Stand-in for the framework's BNullWidget: an empty placeholder widget.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Empty widget.
 */
public class BNullWidget
  extends BWidget
{
  public BNullWidget() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNullWidget.class);
}
