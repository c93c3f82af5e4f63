// Stand-in for the framework's BFlowPane: child widgets in a row that wraps, with an alignment
// and gaps that are only held.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BHalign;

/**
 * Pane flowing its children in rows.
 */
public class BFlowPane
  extends BPane
{
  public BFlowPane(BHalign halign) { this(halign, 0, 0); }

  public BFlowPane(BHalign halign, double hgap, double vgap)
  {
    this.halign = halign;
    this.hgap = hgap;
    this.vgap = vgap;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFlowPane.class);

  private final BHalign halign;
  private final double hgap;
  private final double vgap;
}
