// Stand-in for the framework's BUnit: a unit of measure (name, symbol, dimension, scale, offset).
// The framework's unit database is absent: getUnit() knows the units made so far by make().
package javax.baja.units;

import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Unit of measure.
 */
public final class BUnit extends BSimple
{
  /** The unit of that name; UnitException when unknown. */
  public static BUnit getUnit(String name)
  {
    BUnit u = UNITS.get(name);
    if (u == null) throw new UnitException("Unknown unit: " + name);
    return u;
  }

  /** Makes (and registers) a unit. */
  public static BUnit make(String name, String symbol, BDimension dimension, double scale, double offset)
  {
    BUnit u = new BUnit(name, symbol, dimension, scale, offset);
    BUnit prev = UNITS.putIfAbsent(name, u);
    return prev != null && prev.equals(u) ? prev : u;
  }

  private BUnit(String name, String symbol, BDimension dimension, double scale, double offset)
  {
    this.name = name;
    this.symbol = symbol;
    this.dimension = dimension;
    this.scale = scale;
    this.offset = offset;
  }

  /** "name;symbol;dimension;scale;offset". */
  public String encodeToString() { return name + ";" + symbol + ";" + dimension + ";" + scale + ";" + offset; }

  public BObject decodeFromString(String s)
  {
    String[] p = s.split(";", -1);
    if (p.length == 1) return getUnit(s);
    return make(p[0], p[1], (BDimension)BDimension.DEFAULT.decodeFromString(p[2]), Double.parseDouble(p[3]), Double.parseDouble(p[4]));
  }

  public boolean equals(Object o)
  {
    return o instanceof BUnit && ((BUnit)o).encodeToString().equals(encodeToString());
  }

  public int hashCode() { return name.hashCode(); }

  public static final BUnit NULL = new BUnit("null", "", BDimension.DEFAULT, 1d, 0d);
  public static final BUnit DEFAULT = NULL;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUnit.class);

  private static final ConcurrentHashMap<String, BUnit> UNITS = new ConcurrentHashMap<>();
  private final String name;
  private final String symbol;
  private final BDimension dimension;
  private final double scale;
  private final double offset;
}
