// Stand-in for the framework's Property: a slot holding a value. Frozen properties are the
// static fields made by newProperty(); dynamic ones are made by BComponent.add().
package javax.baja.sys;

/**
 * Value-holding slot.
 */
public class Property extends Slot
{
  Property(int flags, BValue defaultValue, BFacets facets, Class<?> declaringClass)
  {
    super(flags, facets, declaringClass);
    this.defaultValue = defaultValue;
  }

  /** Type of the declared (frozen) or first (dynamic) value. */
  public Type getType() { return defaultValue == null ? BValue.TYPE : defaultValue.getType(); }

  final BValue defaultValue;
}
