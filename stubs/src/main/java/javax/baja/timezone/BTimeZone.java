// Stand-in for the framework's BTimeZone: a time zone by id; getLocal() is the JVM's zone.
package javax.baja.timezone;

import java.time.ZoneId;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Time zone.
 */
public final class BTimeZone extends BSimple
{
  public static BTimeZone getLocal() { return new BTimeZone(ZoneId.systemDefault().getId()); }

  private BTimeZone(String id) { this.id = id; }

  public String encodeToString() { return id; }

  public BObject decodeFromString(String s) { return new BTimeZone(s.trim()); }

  public boolean equals(Object o) { return o instanceof BTimeZone && ((BTimeZone)o).id.equals(id); }

  public int hashCode() { return id.hashCode(); }

  public static final BTimeZone DEFAULT = new BTimeZone("UTC");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeZone.class);

  private final String id;
}
