// Stand-in for the framework's BHalign: horizontal alignment of widgets in a pane; only held.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Horizontal alignment.
 */
public final class BHalign
  extends BFrozenEnum
{
  public static final int LEFT = 0;

  public static final BHalign left = new BHalign(LEFT);

  private BHalign(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHalign.class);
}
