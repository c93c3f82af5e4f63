// Stand-in for the framework's BHistoryId: the id of a history, "/<deviceName>/<historyName>";
// NULL (the empty id) is not valid.
package javax.baja.history;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * History id.
 */
public final class BHistoryId
  extends BSimple
{
  public static final BHistoryId NULL = new BHistoryId("");
  public static final BHistoryId DEFAULT = NULL;

  /** The id of the history historyName of the device deviceName. */
  public static BHistoryId make(String deviceName, String historyName)
  {
    return new BHistoryId("/" + deviceName + "/" + historyName);
  }

  private BHistoryId(String id) { this.id = id; }

  /** True for a "/device/history" id. */
  public boolean isValid()
  {
    int slash = id.indexOf('/', 1);
    return id.startsWith("/") && slash > 1 && slash < id.length() - 1;
  }

  public String encodeToString() { return id; }

  public BObject decodeFromString(String s) { return s.isEmpty() ? NULL : new BHistoryId(s); }

  public boolean equals(Object o) { return o instanceof BHistoryId && ((BHistoryId)o).id.equals(id); }

  public int hashCode() { return id.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryId.class);

  private final String id;
}
