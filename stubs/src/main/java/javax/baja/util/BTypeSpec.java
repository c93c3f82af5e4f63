// Stand-in for the framework's BTypeSpec: a type spec "module:Name" as a simple.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Reference to a type by spec.
 */
public final class BTypeSpec extends BSimple
{
  public static BTypeSpec make(Type t) { return new BTypeSpec(t.toString()); }

  private BTypeSpec(String spec) { this.spec = spec; }

  public String encodeToString() { return spec; }

  public BObject decodeFromString(String s) { return new BTypeSpec(s.trim()); }

  public boolean equals(Object o) { return o instanceof BTypeSpec && ((BTypeSpec)o).spec.equals(spec); }

  public int hashCode() { return spec.hashCode(); }

  public static final BTypeSpec DEFAULT = new BTypeSpec("baja:Object");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTypeSpec.class);

  private final String spec;
}
