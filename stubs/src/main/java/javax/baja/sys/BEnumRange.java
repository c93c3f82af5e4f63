// Stand-in for the framework's BEnumRange: the ordinals and tags of a frozen enum class, built by
// reflecting the class's static constants (tag = field name; the first field wins for aliases
// such as DEFAULT).
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Range of an enum.
 */
public final class BEnumRange extends BSimple
{
  static BEnumRange of(Class<?> cls)
  {
    BEnumRange r = RANGES.get(cls);
    if (r != null) return r;
    r = new BEnumRange();
    boolean complete = true;
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !cls.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        BFrozenEnum e = (BFrozenEnum)f.get(null);
        if (e == null) { complete = false; continue; }
        if (r.byOrdinal.containsKey(e.getOrdinal())) continue;
        r.byOrdinal.put(e.getOrdinal(), e);
        r.byTag.put(f.getName(), e);
      }
      catch (IllegalAccessException ex)
      {
        complete = false;
      }
    }
    if (complete) RANGES.put(cls, r);
    return r;
  }

  private BEnumRange() {}

  /** The value of an ordinal; IllegalArgumentException when there is none. */
  public BEnum get(int ordinal, boolean unused)
  {
    BEnum e = byOrdinal.get(ordinal);
    if (e == null) throw new IllegalArgumentException("Invalid ordinal: " + ordinal);
    return e;
  }

  /** The value of a tag; IllegalArgumentException when there is none. */
  public BEnum get(String tag)
  {
    BEnum e = byTag.get(tag);
    if (e == null) throw new IllegalArgumentException("Invalid tag: " + tag);
    return e;
  }

  /** The ordinals in declaration order. */
  public int[] getOrdinals()
  {
    int[] o = new int[byOrdinal.size()];
    int i = 0;
    for (Integer k : byOrdinal.keySet()) o[i++] = k;
    return o;
  }

  boolean isTag(String s) { return byTag.containsKey(s); }

  String tagOf(BFrozenEnum e)
  {
    for (java.util.Map.Entry<String, BEnum> x : byTag.entrySet())
      if (x.getValue() == e) return x.getKey();
    return String.valueOf(e.getOrdinal());
  }

  /** "tag=ordinal,..." */
  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder();
    for (java.util.Map.Entry<String, BEnum> x : byTag.entrySet())
    {
      if (sb.length() > 0) sb.append(',');
      sb.append(x.getKey()).append('=').append(x.getValue().getOrdinal());
    }
    return sb.toString();
  }

  public BObject decodeFromString(String s) { throw new UnsupportedOperationException("BEnumRange decode"); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumRange.class);

  private final LinkedHashMap<Integer, BEnum> byOrdinal = new LinkedHashMap<>();
  private final LinkedHashMap<String, BEnum> byTag = new LinkedHashMap<>();
  private static final ConcurrentHashMap<Class<?>, BEnumRange> RANGES = new ConcurrentHashMap<>();
}
