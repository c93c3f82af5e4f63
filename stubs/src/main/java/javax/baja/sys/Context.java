// Stand-in for the framework's Context: the optional call context (facets, user, ...) passed
// through get/set/invoke. Here it only offers facet lookup.
package javax.baja.sys;

/**
 * Call context; facets are the only information it carries here.
 */
public interface Context
{
  /** The facet of that name or null. */
  BObject getFacet(String name);
}
