// Stand-in for the framework's BFacets: an immutable map of named values describing a slot
// (units, precision, min/max, field editor...). It also serves as a Context.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.data.BIDataValue;
import javax.baja.units.BUnit;

/**
 * Named slot metadata.
 */
public final class BFacets extends BSimple implements Context
{
  public static final String FIELD_EDITOR = "fieldEditor";
  public static final String MIN = "min";
  public static final String MAX = "max";
  public static final String SHOW_MILLISECONDS = "showMilliseconds";
  public static final String UNITS = "units";
  public static final String PRECISION = "precision";

  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  public static final BFacets DEFAULT = NULL;

  public static BFacets make(String key, String value) { return make(key, (BObject)BString.make(value)); }

  public static BFacets make(String key, BObject value) { return make(new String[] { key }, new BObject[] { value }); }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2)
  {
    return make(new String[] { k1, k2 }, new BObject[] { v1, v2 });
  }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2, String k3, BObject v3)
  {
    return make(new String[] { k1, k2, k3 }, new BObject[] { v1, v2, v3 });
  }

  public static BFacets make(String[] keys, BIDataValue[] values)
  {
    BObject[] v = new BObject[values.length];
    for (int i = 0; i < v.length; i++) v[i] = (BObject)values[i];
    return make(keys, v);
  }

  private static BFacets make(String[] keys, BObject[] values)
  {
    LinkedHashMap<String, BObject> m = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) if (values[i] != null) m.put(keys[i], values[i]);
    return new BFacets(m);
  }

  /** Facets with units and precision (decimal places). */
  public static BFacets makeNumeric(BUnit units, int precision)
  {
    return make(UNITS, units, PRECISION, BInteger.make(precision));
  }

  private BFacets(LinkedHashMap<String, BObject> map) { this.map = map; }

  public BObject getFacet(String name) { return map.get(name); }

  /** "key=typeSpec:value,..." (values are shown with their type spec). */
  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
    {
      if (sb.length() > 0) sb.append(',');
      sb.append(e.getKey()).append('=').append(e.getValue().getType()).append(':').append(e.getValue());
    }
    return sb.toString();
  }

  /**
   * Decoding throws UnsupportedOperationException in this stub, so BSimple.decode() fails for
   * facets too, unlike the framework's BFacets, which parses its encoded text back into facets.
   */
  public BObject decodeFromString(String s) { throw new UnsupportedOperationException("BFacets decode"); }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).map.equals(map); }

  public int hashCode() { return map.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFacets.class);

  private final LinkedHashMap<String, BObject> map;
}
