// Stand-in for the framework's BColor: an RGB colour value that turns into a solid brush. The
// Workbench stand-in draws nothing, so a colour is only held; black is one instance (== black).
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Colour.
 */
public final class BColor
  extends BSimple
{
  public static final BColor black = new BColor(0x000000);

  /** Colour of that RGB value (stand-in internal, used by decoding). */
  public static BColor make(int rgb)
  {
    return (rgb & 0xFFFFFF) == 0 ? black : new BColor(rgb & 0xFFFFFF);
  }

  private BColor(int rgb) { this.rgb = rgb; }

  /** A solid brush of this colour. */
  public BBrush toBrush() { return new BBrush(this); }

  public String encodeToString() { return String.format("#%06x", rgb); }

  public BObject decodeFromString(String s) { return make(Integer.parseInt(s.substring(1), 16)); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BColor.class);

  private final int rgb;
}
