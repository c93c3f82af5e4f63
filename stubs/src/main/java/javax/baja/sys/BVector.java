// Stand-in for the framework's BVector: a plain component used as a list of dynamic values.
package javax.baja.sys;

/**
 * Component holding a list of dynamic values.
 */
public class BVector extends BComponent
{
  public BVector() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVector.class);
}
