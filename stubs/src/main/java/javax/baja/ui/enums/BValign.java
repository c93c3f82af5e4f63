// Stand-in for the framework's BValign: vertical alignment of widgets in a pane; only held.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Vertical alignment.
 */
public final class BValign
  extends BFrozenEnum
{
  public static final int CENTER = 0;

  public static final BValign center = new BValign(CENTER);

  private BValign(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BValign.class);
}
