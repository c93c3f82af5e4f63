// Stand-in for the framework's BHistoryService: the station service giving the history
// database (an in-memory one here).
package javax.baja.history;

import javax.baja.history.db.BHistoryDatabase;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * History service.
 */
public class BHistoryService
  extends BComponent
{
  public static final Property database = newProperty(Flags.TRANSIENT, new BHistoryDatabase(), null);

  public BHistoryService() {}

  public BHistoryDatabase getDatabase() { return (BHistoryDatabase)get(database); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryService.class);
}
