// Stand-in for the framework's BGridPane: child widgets in a grid of columns; the layout
// settings are only held.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

/**
 * Pane laying out its children in a grid.
 */
public class BGridPane
  extends BPane
{
  public BGridPane() {}

  public void setColumnCount(int columnCount) { this.columnCount = columnCount; }

  public void setColumnGap(double columnGap) { this.columnGap = columnGap; }

  public void setRowGap(double rowGap) { this.rowGap = rowGap; }

  public void setHalign(BHalign halign) { this.halign = halign; }

  public void setValign(BValign valign) { this.valign = valign; }

  public void setColumnAlign(BHalign columnAlign) { this.columnAlign = columnAlign; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGridPane.class);

  private int columnCount = 2;
  private double columnGap;
  private double rowGap;
  private BHalign halign;
  private BValign valign;
  private BHalign columnAlign;
}
