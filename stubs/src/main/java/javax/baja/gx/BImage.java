// Stand-in for the framework's BImage: an image named by its ord ("module://icons/...") or made
// from an icon, optionally in its disabled (greyed) form. Nothing is loaded or drawn.
package javax.baja.gx;

import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Image.
 */
public final class BImage
  extends BSimple
{
  public static BImage make(String ord) { return new BImage(ord, false); }

  public static BImage make(BIcon icon) { return new BImage(String.valueOf(icon), false); }

  private BImage(String source, boolean disabled)
  {
    this.source = source;
    this.disabled = disabled;
  }

  /** The same image greyed out. */
  public BImage getDisabledImage() { return disabled ? this : new BImage(source, true); }

  public String encodeToString() { return disabled ? DISABLED + source : source; }

  public BObject decodeFromString(String s)
  {
    return s.startsWith(DISABLED) ? new BImage(s.substring(DISABLED.length()), true) : new BImage(s, false);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BImage.class);

  private static final String DISABLED = "disabled:";

  private final String source;
  private final boolean disabled;
}
