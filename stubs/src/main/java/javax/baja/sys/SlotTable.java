// Stand-in internal helper: builds the frozen slot tables of complex classes by reflecting their
// static Property/Action/Topic fields (slot name = field name), superclass slots first.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Frozen slot tables per class.
 */
final class SlotTable
{
  private SlotTable() {}

  /** Names every static slot field declared by cls. Returns false if one is still null. */
  static boolean nameFields(Class<?> cls) { return scan(cls, null); }

  /** The frozen slots of cls in declaration order, superclass slots first. */
  static Slot[] frozenSlots(Class<?> cls)
  {
    Slot[] cached = cache.get(cls);
    if (cached != null) return cached;
    ArrayList<Slot> list = new ArrayList<>();
    boolean complete = collect(cls, list);
    Slot[] result = list.toArray(new Slot[0]);
    if (complete) cache.put(cls, result);
    return result;
  }

  private static boolean collect(Class<?> cls, ArrayList<Slot> list)
  {
    if (cls == null || !BComplex.class.isAssignableFrom(cls)) return true;
    boolean complete = collect(cls.getSuperclass(), list);
    return scan(cls, list) && complete;
  }

  /**
   * Names the static slot fields declared by cls and adds their slots to out (when not null).
   * Returns false if a field is still null (its class is still initializing).
   */
  private static boolean scan(Class<?> cls, ArrayList<Slot> out)
  {
    boolean complete = true;
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Slot s = (Slot)f.get(null);
        if (s == null) complete = false;
        else if (s.declaringClass == cls)
        {
          if (s.name == null) s.name = f.getName();
          if (out != null && !out.contains(s)) out.add(s);
        }
      }
      catch (IllegalAccessException | RuntimeException e)
      {
        complete = false;
      }
    }
    return complete;
  }

  private static final ConcurrentHashMap<Class<?>, Slot[]> cache = new ConcurrentHashMap<>();
}
