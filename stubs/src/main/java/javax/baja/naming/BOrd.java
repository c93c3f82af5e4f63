// Stand-in for the framework's BOrd: an object resolution descriptor, a "|"-separated list of
// "scheme:body" queries resolved left to right: "local:" and "station:" (the station), "h:<n>"
// (component by handle), "slot:/a/b" (absolute slot path) or "slot:a/b" (relative; a last
// element naming a property gives its value), "bql:select ..." (see Bql).
package javax.baja.naming;

import java.util.ArrayList;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.NoSuchSlotException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Ord: names an object.
 */
public final class BOrd extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;

  public static BOrd make(String s)
  {
    s = s == null ? "" : s.trim();
    return s.isEmpty() || s.equals("null") ? NULL : new BOrd(s);
  }

  /** base followed by child. */
  public static BOrd make(BOrd base, String child)
  {
    if (base == null || base.isNull()) return make(child);
    return make(base.ord + "|" + child);
  }

  public static BOrd make(BOrd base, BOrd child) { return make(base, child.ord); }

  private BOrd(String ord) { this.ord = ord; }

  public boolean isNull() { return this == NULL || ord.equals("null"); }

  /** Drops the queries an absolute query ("h:", "slot:/", "station:") makes meaningless. */
  public BOrd normalize()
  {
    ArrayList<String> out = new ArrayList<>();
    for (String q : queries())
    {
      String scheme = scheme(q);
      String body = body(q);
      if (scheme.equals("station") || scheme.equals("local")) out.clear();
      else if (scheme.equals("h") || (scheme.equals("slot") && body.startsWith("/")))
        out.removeIf(x -> !scheme(x).equals("station") && !scheme(x).equals("local"));
      out.add(q);
    }
    return make(String.join("|", out));
  }

  /** Resolves without base (absolute ords). */
  public BObject get() { return get(null); }

  /** Resolves against base; throws when the ord does not resolve. */
  public BObject get(BObject base) { return resolve(base).get(); }

  /** Resolves against base to a target (stand-in internal). */
  public BOrdTarget resolve(BObject base)
  {
    if (isNull()) throw new IllegalArgumentException("null ord");
    BObject cur = base;
    BComponent comp = base instanceof BComponent ? (BComponent)base : null;
    for (String q : queries())
    {
      String scheme = scheme(q);
      String body = body(q);
      switch (scheme)
      {
        case "local":
        case "station":
          cur = station(cur);
          break;
        case "h":
          cur = BComponent.lookupHandle(body);
          if (cur == null) throw new NoSuchSlotException("No component with handle " + body);
          break;
        case "slot":
          cur = slot(cur, body);
          break;
        case "bql":
          if (!(cur instanceof BComponent)) throw new IllegalArgumentException("bql needs a component base: " + this);
          cur = Bql.query((BComponent)cur, body);
          break;
        // Only the local, station, h, slot and bql schemes resolve in this stub, and any other
        // scheme throws IllegalArgumentException; the framework also resolves other registered
        // schemes, such as file and module ords.
        default:
          throw new IllegalArgumentException("Unsupported ord scheme '" + scheme + "' in " + this);
      }
      if (cur instanceof BComponent) comp = (BComponent)cur;
    }
    return new BOrdTarget(cur, comp);
  }

  private static BObject station(BObject cur)
  {
    BComponent st = Sys.getStation();
    if (st != null) return st;
    if (cur instanceof BComplex) return root((BComplex)cur);
    throw new NoSuchSlotException("No station");
  }

  private static BComplex root(BComplex c)
  {
    while (c.getParent() != null) c = c.getParent();
    return c;
  }

  /** Walks a slot path; absolute paths start at the base's root, else at the station. */
  private BObject slot(BObject cur, String body)
  {
    if (!body.startsWith("/")) return walk(cur, body);
    ArrayList<BObject> starts = new ArrayList<>();
    if (cur instanceof BComplex) starts.add(root((BComplex)cur));
    if (Sys.getStation() != null && !starts.contains(Sys.getStation())) starts.add(Sys.getStation());
    RuntimeException failure = new NoSuchSlotException("Cannot resolve " + this);
    for (BObject start : starts)
    {
      try { return walk(start, body.substring(1)); }
      catch (RuntimeException e) { failure = e; }
    }
    throw failure;
  }

  private BObject walk(BObject cur, String path)
  {
    for (String name : path.split("/"))
    {
      if (name.isEmpty()) continue;
      if (!(cur instanceof BComplex)) throw new NoSuchSlotException(name + " in " + this);
      BValue v = ((BComplex)cur).get(name);
      if (v == null) throw new NoSuchSlotException(name + " in " + this);
      cur = v;
    }
    return cur;
  }

  private ArrayList<String> queries()
  {
    ArrayList<String> list = new ArrayList<>();
    int depth = 0;
    int start = 0;
    for (int i = 0; i < ord.length(); i++)
    {
      char c = ord.charAt(i);
      if (c == '\'') depth ^= 1;
      else if (c == '|' && depth == 0)
      {
        list.add(ord.substring(start, i).trim());
        start = i + 1;
      }
    }
    list.add(ord.substring(start).trim());
    list.removeIf(String::isEmpty);
    return list;
  }

  private static String scheme(String q)
  {
    int c = q.indexOf(':');
    return c < 0 ? q : q.substring(0, c).trim();
  }

  private static String body(String q)
  {
    int c = q.indexOf(':');
    return c < 0 ? "" : q.substring(c + 1).trim();
  }

  public String encodeToString() { return ord; }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).ord.equals(ord); }

  public int hashCode() { return ord.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrd.class);

  private final String ord;
}
