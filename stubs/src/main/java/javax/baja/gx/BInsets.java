// Stand-in for the framework's BInsets: the four margins (top, right, bottom, left) around a
// widget; only held.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Margins, in the order top, right, bottom, left.
 */
public final class BInsets
  extends BSimple
{
  public static BInsets make(double top, double right, double bottom, double left)
  {
    return new BInsets(top, right, bottom, left);
  }

  private BInsets(double top, double right, double bottom, double left)
  {
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.left = left;
  }

  public String encodeToString() { return top + " " + right + " " + bottom + " " + left; }

  public BObject decodeFromString(String s)
  {
    String[] p = s.trim().split(" ");
    return make(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInsets.class);

  private final double top;
  private final double right;
  private final double bottom;
  private final double left;
}
