// Stand-in for the framework's BComplex: a value made of slots. Frozen slots come from the
// class's static Property/Action/Topic fields (SlotTable); complex defaults are copied per
// instance and become children. Every set() is followed by the owning component's changed()
// callback and by component events to subscribers.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Value made of named slots.
 */
public abstract class BComplex extends BValue
{
  public BComplex() {}

////////////////////////////////////////////////////////////////
// Frozen slot declaration
////////////////////////////////////////////////////////////////

  public static Property newProperty(int flags, boolean def, BFacets facets)
  {
    return new Property(flags, BBoolean.make(def), facets, WALKER.getCallerClass());
  }

  public static Property newProperty(int flags, int def, BFacets facets)
  {
    return new Property(flags, BInteger.make(def), facets, WALKER.getCallerClass());
  }

  public static Property newProperty(int flags, String def, BFacets facets)
  {
    return new Property(flags, BString.make(def), facets, WALKER.getCallerClass());
  }

  public static Property newProperty(int flags, BValue def, BFacets facets)
  {
    return new Property(flags, def, facets, WALKER.getCallerClass());
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  /** The complex holding this one, or null. */
  public BComplex getParent() { return parent; }

  /** Name of the slot in the parent, or null. */
  public String getName() { return propertyInParent == null ? null : propertyInParent.getName(); }

////////////////////////////////////////////////////////////////
// Get
////////////////////////////////////////////////////////////////

  public BValue get(Property p) { return entry(p).value; }

  /** Value of the property of that name, or null when there is none. */
  public BValue get(String name)
  {
    Entry e = entry(name);
    return e == null || e.prop == null ? null : e.value;
  }

  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }

  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }

  public String getString(Property p) { return ((BString)get(p)).getString(); }

  /** Property of that name or null. */
  public Property getProperty(String name)
  {
    Entry e = entry(name);
    return e == null ? null : e.prop;
  }

  /** Slot of that name or null. */
  Slot getSlot(String name)
  {
    Entry e = entry(name);
    return e == null ? null : e.slot;
  }

  /** Cursor over all properties, frozen first then dynamic. */
  public SlotCursor getProperties()
  {
    final ArrayList<Entry> list = new ArrayList<>();
    for (Entry e : entries()) if (e.prop != null) list.add(e);
    return new SlotCursor()
    {
      public boolean next() { return ++index < list.size(); }
      public Slot slot() { return list.get(index).slot; }
      public BObject get() { return list.get(index).value; }
      private int index = -1;
    };
  }

  /** Current flags of a slot. */
  public int getFlags(Slot slot) { return entry(slot).flags; }

  public void setFlags(Slot slot, int flags) { entry(slot).flags = flags; }

////////////////////////////////////////////////////////////////
// Set
////////////////////////////////////////////////////////////////

  public void set(Property p, BValue v, Context cx)
  {
    Entry e = entry(p);
    BValue old;
    synchronized (lock())
    {
      old = e.value;
      if (old != v)
      {
        if (v instanceof BComplex)
        {
          checkParentLegal((BComplex)v);
          adopt((BComplex)v, e.prop);
        }
        e.value = v;
      }
    }
    if (old != v)
    {
      if (old instanceof BComplex) release((BComplex)old);
      if (v instanceof BComponent) childAdded((BComponent)v);
    }
    propertyChanged(e.prop, cx);
  }

  public void set(String name, BValue v)
  {
    Entry e = entry(name);
    if (e == null || e.prop == null) throw new NoSuchSlotException(name);
    set(e.prop, v, null);
  }

  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }

  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }

  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////

  /** Deep copy: a new instance with copies of all property values and dynamic slots. */
  public BValue newCopy(boolean exact)
  {
    BComplex copy = (BComplex)getType().getInstance();
    for (Entry e : entries())
    {
      if (e.prop == null) continue;
      BValue v = e.value == null ? null : e.value.newCopy(exact);
      if (e.prop.isFrozen())
      {
        Entry ce = copy.entry(e.prop);
        if (ce.value instanceof BComplex) ((BComplex)ce.value).parent = null;
        ce.value = v;
        ce.flags = e.flags;
        if (v instanceof BComplex) copy.adopt((BComplex)v, ce.prop);
      }
      else
      {
        copy.addEntry(e.prop.getName(), v, e.flags);
      }
    }
    return copy;
  }

////////////////////////////////////////////////////////////////
// Stand-in internals
////////////////////////////////////////////////////////////////

  /** Nearest component: this or an ancestor. */
  BComponent owningComponent()
  {
    BComplex c = this;
    while (c != null && !(c instanceof BComponent)) c = c.parent;
    return (BComponent)c;
  }

  /** Calls changed() on the owning component and sends events (overridden by BComponent). */
  void propertyChanged(Property p, Context cx)
  {
    BComplex c = this;
    Property top = p;
    while (c != null && !(c instanceof BComponent))
    {
      top = c.propertyInParent;
      c = c.parent;
    }
    if (c != null) c.propertyChanged(top, cx);
  }

  /** Hook of BComponent: a component child was set or added. */
  void childAdded(BComponent child) {}

  /** Hook of BComponent: checks the child accepts this complex's component as parent. */
  void checkParentLegal(BComplex child) {}

  private void adopt(BComplex child, Property p)
  {
    if (child.parent != null && child.parent != this)
      throw new IllegalArgumentException("Value already parented: " + child.getName());
    child.parent = this;
    child.propertyInParent = p;
  }

  /** A child was taken out: stops and unmounts components, unlinks it. */
  void release(BComplex child)
  {
    if (child instanceof BComponent) ((BComponent)child).detached();
    child.parent = null;
    child.propertyInParent = null;
  }

  final Object lock() { return slotLock; }

  final Entry entry(Slot s)
  {
    Entry e = entry(s.getName());
    if (e == null) throw new NoSuchSlotException(s.getName() + " in " + getType());
    return e;
  }

  final Entry entry(String name)
  {
    if (name == null) return null;
    synchronized (lock())
    {
      init();
      return byName.get(name);
    }
  }

  /** Snapshot of all slot entries, frozen first. */
  final Entry[] entries()
  {
    synchronized (lock())
    {
      init();
      return entries.toArray(new Entry[0]);
    }
  }

  /** Adds a dynamic property entry without callbacks. */
  final Property addEntry(String name, BValue v, int flags)
  {
    synchronized (lock())
    {
      init();
      name = uniqueName(name, v);
      Property p = new Property(flags, v, null, null);
      p.name = name;
      Entry e = new Entry(p, v, flags);
      entries.add(e);
      byName.put(name, e);
      if (v instanceof BComplex) adopt((BComplex)v, p);
      return p;
    }
  }

  /** Removes a dynamic entry without callbacks; returns it or null. */
  final Entry removeEntry(String name)
  {
    synchronized (lock())
    {
      init();
      Entry e = byName.get(name);
      if (e == null) return null;
      if (e.prop == null || e.prop.isFrozen()) throw new IllegalArgumentException("Cannot remove frozen slot " + name);
      entries.remove(e);
      byName.remove(name);
      return e;
    }
  }

  final void renameEntry(Property p, String newName)
  {
    synchronized (lock())
    {
      init();
      Entry e = byName.get(p.getName());
      if (e == null || e.prop != p) throw new NoSuchSlotException(p.getName());
      if (p.isFrozen()) throw new IllegalArgumentException("Cannot rename frozen slot " + p.getName());
      newName = uniqueName(newName, e.value);
      byName.remove(p.getName());
      p.name = newName;
      byName.put(newName, e);
    }
  }

  /** name, with "?" at its end (or null) made unique by a number suffix. */
  private String uniqueName(String name, BValue v)
  {
    boolean makeUnique = name == null || name.endsWith("?");
    if (name == null)
    {
      String tn = v == null ? "value" : v.getType().getTypeName();
      name = Character.toLowerCase(tn.charAt(0)) + tn.substring(1);
    }
    else if (makeUnique) name = name.substring(0, name.length() - 1);
    if (!byName.containsKey(name)) return name;
    if (!makeUnique) throw new IllegalArgumentException("Duplicate slot name: " + name);
    for (int i = 1; ; i++)
      if (!byName.containsKey(name + i)) return name + i;
  }

  private void init()
  {
    if (entries != null) return;
    entries = new ArrayList<>();
    byName = new HashMap<>();
    for (Slot s : SlotTable.frozenSlots(getClass()))
    {
      if (byName.containsKey(s.getName())) continue;
      Entry e;
      if (s instanceof Property)
      {
        Property p = (Property)s;
        BValue v = p.defaultValue;
        if (v instanceof BComplex) v = v.newCopy(true);
        e = new Entry(p, v, p.defaultFlags);
        if (v instanceof BComplex) adopt((BComplex)v, p);
      }
      else e = new Entry(s, null, s.defaultFlags);
      entries.add(e);
      byName.put(s.getName(), e);
    }
  }

  /** One slot of this instance with its value and flags. */
  static final class Entry
  {
    Entry(Slot slot, BValue value, int flags)
    {
      this.slot = slot;
      this.prop = slot instanceof Property ? (Property)slot : null;
      this.value = value;
      this.flags = flags;
    }

    final Slot slot;
    final Property prop;
    volatile BValue value;
    volatile int flags;
  }

  static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

  private final Object slotLock = new Object();
  private ArrayList<Entry> entries;
  private HashMap<String, Entry> byName;
  private volatile BComplex parent;
  private volatile Property propertyInParent;
}
