// Stand-in for the framework's BDimension: the physical dimension of a unit as exponents of the
// base quantities, encoded like "(m2)(kg)(s-2)".
package javax.baja.units;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Dimension of a unit.
 */
public final class BDimension extends BSimple
{
  public static final BDimension DEFAULT = new BDimension(new TreeMap<>());

  private BDimension(TreeMap<String, Integer> exponents) { this.exponents = exponents; }

  /** Parses "(base exponent)..." such as "(m2)(kg)(s-2)"; "null" or "" is dimensionless. */
  public BObject decodeFromString(String s)
  {
    TreeMap<String, Integer> m = new TreeMap<>();
    Matcher mt = PART.matcher(s.trim());
    int end = 0;
    while (mt.find())
    {
      if (mt.start() != end) throw new UnitException("Invalid dimension: " + s);
      m.put(mt.group(1), mt.group(2).isEmpty() ? 1 : Integer.parseInt(mt.group(2)));
      end = mt.end();
    }
    if (end != s.trim().length() && !s.trim().equals("null")) throw new UnitException("Invalid dimension: " + s);
    return new BDimension(m);
  }

  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Integer> e : exponents.entrySet())
      sb.append('(').append(e.getKey()).append(e.getValue() == 1 ? "" : String.valueOf(e.getValue())).append(')');
    return sb.toString();
  }

  public boolean equals(Object o) { return o instanceof BDimension && ((BDimension)o).exponents.equals(exponents); }

  public int hashCode() { return exponents.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDimension.class);

  private static final Pattern PART = Pattern.compile("\\(([a-zA-Z]+)(-?\\d*)\\)");
  private final TreeMap<String, Integer> exponents;
}
