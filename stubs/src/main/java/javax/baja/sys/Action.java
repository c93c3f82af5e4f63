// Stand-in for the framework's Action: an invokable slot. invoke() reaches the component's
// public do<Name>(...) method (see BComponent.post).
package javax.baja.sys;

/**
 * Invokable slot.
 */
public class Action extends Slot
{
  Action(int flags, BValue defaultArg, BFacets facets, Class<?> declaringClass)
  {
    super(flags, facets, declaringClass);
    this.defaultArg = defaultArg;
  }

  /** Default argument (null for actions without argument; stand-in internal). */
  public BValue getParameterDefault() { return defaultArg; }

  public boolean isAction() { return true; }

  final BValue defaultArg;
}
