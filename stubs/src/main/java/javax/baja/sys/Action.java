// Stand-in for the framework's Action: an invokable slot. invoke() reaches the component's
// public do<Name>(...) method (see BComponent.post).
package javax.baja.sys;

/**
 * Invokable slot.
 */
public class Action extends Slot
{
  Action(int flags, BFacets facets, Class<?> declaringClass)
  {
    super(flags, facets, declaringClass);
  }
}
