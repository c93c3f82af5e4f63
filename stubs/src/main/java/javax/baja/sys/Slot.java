// Stand-in for the framework's Slot: a named member (property, action or topic) of a complex.
// Frozen slots are static fields; their name is the Java field name, found by reflection
// (see SlotTable) the first time it is needed.
package javax.baja.sys;

/**
 * Named member of a complex: property, action or topic.
 */
public abstract class Slot
{
  Slot(int flags, BFacets facets, Class<?> declaringClass)
  {
    this.defaultFlags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.declaringClass = declaringClass;
  }

  /** The slot name: for frozen slots the static field name. */
  public String getName()
  {
    if (name == null && declaringClass != null) SlotTable.nameFields(declaringClass);
    return name;
  }

  /** True for slots declared as static fields. */
  public boolean isFrozen() { return declaringClass != null; }

  /** Facets given at declaration (stand-in internal). */
  public BFacets getFacets() { return facets; }

  public String toString() { return getName(); }

  String name;
  final int defaultFlags;
  final BFacets facets;
  final Class<?> declaringClass;
}
