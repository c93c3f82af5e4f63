// Stand-in for the framework's BValue: an object that can be the value of a property; copies.
package javax.baja.sys;

/**
 * Property value: a simple or a complex.
 */
public abstract class BValue extends BObject
{
  /** A copy of this value (simples are immutable and return themselves). */
  public BValue newCopy() { return newCopy(false); }

  /** A copy; exact also copies flags of dynamic slots (they are always copied here). */
  public abstract BValue newCopy(boolean exact);

  public static final Type TYPE = Sys.loadType(BValue.class);
}
