// Stand-in for the framework's Array: a growable list whose trim() returns an array of the
// element class given at construction (runtime type T[]).
package javax.baja.util;

import java.util.Arrays;

/**
 * Typed growable array.
 */
public class Array<T>
{
  public Array(Class<T> elementType)
  {
    this.elementType = elementType;
    this.items = newArray(8);
  }

  public void add(T item)
  {
    if (size == items.length) items = Arrays.copyOf(items, size * 2);
    items[size++] = item;
  }

  public void addAll(T[] all)
  {
    for (T t : all) add(t);
  }

  /** Removes the first element equal to o; true if one was removed. */
  public boolean remove(Object o)
  {
    for (int i = 0; i < size; i++)
    {
      if (o == null ? items[i] == null : o.equals(items[i]))
      {
        System.arraycopy(items, i + 1, items, i, size - i - 1);
        items[--size] = null;
        return true;
      }
    }
    return false;
  }

  public int size() { return size; }

  /** The backing array (may be longer than size()). */
  public T[] array() { return items; }

  /** A copy of the elements, exactly size() long, of runtime type T[]. */
  public T[] trim()
  {
    T[] a = newArray(size);
    System.arraycopy(items, 0, a, 0, size);
    return a;
  }

  @SuppressWarnings("unchecked")
  private T[] newArray(int n) { return (T[])java.lang.reflect.Array.newInstance(elementType, n); }

  private final Class<T> elementType;
  private T[] items;
  private int size;
}
