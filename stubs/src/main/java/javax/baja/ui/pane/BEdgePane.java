// Stand-in for the framework's BEdgePane: widgets at the top, right, bottom, left and center
// (child slots of those names).
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Pane with widgets on its edges and in its center.
 */
public class BEdgePane
  extends BPane
{
  public BEdgePane() {}

  /** Edge widgets in the order top, right, bottom, left, then the center; null = none. */
  public BEdgePane(BWidget top, BWidget right, BWidget bottom, BWidget left, BWidget center)
  {
    setTop(top);
    setWidget("right", right);
    setBottom(bottom);
    setWidget("left", left);
    setCenter(center);
  }

  public void setTop(BWidget top) { setWidget("top", top); }

  public void setBottom(BWidget bottom) { setWidget("bottom", bottom); }

  public void setCenter(BWidget center) { setWidget("center", center); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdgePane.class);
}
