// Stand-in for the framework's BIcon: names an image; nothing is drawn here.
package javax.baja.sys;

/**
 * Icon reference.
 */
public final class BIcon extends BSimple
{
  /** A standard icon by file name. */
  public static BIcon std(String name) { return new BIcon("module://icons/x16/" + name); }

  private BIcon(String uri) { this.uri = uri; }

  public String encodeToString() { return uri; }

  public BObject decodeFromString(String s) { return new BIcon(s); }

  public boolean equals(Object o) { return o instanceof BIcon && ((BIcon)o).uri.equals(uri); }

  public int hashCode() { return uri.hashCode(); }

  public static final BIcon DEFAULT = std("object.png");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIcon.class);

  private final String uri;
}
