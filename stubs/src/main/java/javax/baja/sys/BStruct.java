// Stand-in for the framework's BStruct: a complex without identity or dynamic slots; its
// property changes are reported to the component holding it.
package javax.baja.sys;

/**
 * Structured value.
 */
public class BStruct extends BComplex
{
  public BStruct() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStruct.class);
}
