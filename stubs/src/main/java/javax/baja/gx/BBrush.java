// Stand-in for the framework's BBrush: the paint used to fill or stroke; here a solid colour that
// is only held (nothing is drawn).
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Brush.
 */
public final class BBrush
  extends BSimple
{
  BBrush(BColor color) { this.color = color; }

  public String encodeToString() { return color.encodeToString(); }

  public BObject decodeFromString(String s) { return new BBrush((BColor)color.decodeFromString(s)); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBrush.class);

  private final BColor color;
}
