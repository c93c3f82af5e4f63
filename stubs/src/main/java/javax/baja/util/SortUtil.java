// Stand-in for the framework's SortUtil: sorts keys and reorders values the same way.
package javax.baja.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorting helpers.
 */
public final class SortUtil
{
  private SortUtil() {}

  /** Sorts keys with c and applies the same order to values (which may be keys itself). */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static void sort(Object[] keys, Object[] values, Comparator c)
  {
    Integer[] idx = new Integer[keys.length];
    for (int i = 0; i < idx.length; i++) idx[i] = i;
    final Object[] k = keys.clone();
    Arrays.sort(idx, (a, b) -> c.compare(k[a], k[b]));
    Object[] v = values.clone();
    for (int i = 0; i < idx.length; i++)
    {
      keys[i] = k[idx[i]];
      values[i] = v[idx[i]];
    }
  }
}
