// Stand-in for the framework's Topic: an event slot; fire() passes the event to linked actions.
package javax.baja.sys;

/**
 * Event slot.
 */
public class Topic extends Slot
{
  Topic(int flags, BFacets facets, Class<?> declaringClass)
  {
    super(flags, facets, declaringClass);
  }
}
