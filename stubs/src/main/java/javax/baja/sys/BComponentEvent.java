// Stand-in for the framework's BComponentEvent: a change on a component delivered to
// Subscribers (id 0 property changed, 1 property added, 2 property removed).
package javax.baja.sys;

/**
 * Component change event.
 */
public class BComponentEvent
{
  public static final int PROPERTY_CHANGED = 0;
  public static final int PROPERTY_ADDED = 1;
  public static final int PROPERTY_REMOVED = 2;

  /** An event; cx is the context of the change (nothing reads it here). */
  public BComponentEvent(int id, BComponent source, Slot slot, BValue value, Context cx)
  {
    this.id = id;
    this.source = source;
    this.slot = slot;
    this.value = value;
  }

  public int getId() { return id; }

  /** The component whose slot changed. */
  public BComponent getSourceComponent() { return source; }

  /** Name of the changed, added or removed slot. */
  public String getSlotName() { return slot == null ? null : slot.getName(); }

  /** New value (changed), added value or removed value. */
  public BValue getValue() { return value; }

  public String toString() { return "BComponentEvent[" + id + " " + getSlotName() + " on " + source.getSlotPath() + "]"; }

  private final int id;
  private final BComponent source;
  private final Slot slot;
  private final BValue value;
}
