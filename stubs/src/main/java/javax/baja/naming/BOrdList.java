// Stand-in for the framework's BOrdList: an immutable list of ords (encoded one per line).
package javax.baja.naming;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * List of ords.
 */
public final class BOrdList extends BSimple
{
  public static final BOrdList NULL = new BOrdList(new BOrd[0]);
  public static final BOrdList DEFAULT = NULL;

  public static BOrdList make(BOrd[] ords) { return new BOrdList(ords.clone()); }

  private BOrdList(BOrd[] ords) { this.ords = ords; }

  public int size() { return ords.length; }

  public BOrd get(int i) { return ords[i]; }

  public BOrd[] toArray() { return ords.clone(); }

  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < ords.length; i++)
    {
      if (i > 0) sb.append('\n');
      sb.append(ords[i]);
    }
    return sb.toString();
  }

  public BObject decodeFromString(String s)
  {
    if (s.isEmpty()) return NULL;
    String[] parts = s.split("\n");
    BOrd[] o = new BOrd[parts.length];
    for (int i = 0; i < o.length; i++) o[i] = BOrd.make(parts[i]);
    return new BOrdList(o);
  }

  public boolean equals(Object o) { return o instanceof BOrdList && o.toString().equals(toString()); }

  public int hashCode() { return toString().hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdList.class);

  private final BOrd[] ords;
}
