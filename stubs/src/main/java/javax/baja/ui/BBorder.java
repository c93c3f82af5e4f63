// Stand-in for the framework's BBorder: the style of a pane's border; only held.
package javax.baja.ui;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Border style.
 */
public final class BBorder
  extends BSimple
{
  public static final BBorder groove = new BBorder("groove");

  private BBorder(String style) { this.style = style; }

  public String encodeToString() { return style; }

  public BObject decodeFromString(String s) { return s.equals(groove.style) ? groove : new BBorder(s); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBorder.class);

  private final String style;
}
