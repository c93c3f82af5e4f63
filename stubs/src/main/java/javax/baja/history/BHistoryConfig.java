// Stand-in for the framework's BHistoryConfig: the configuration of a history - its id, record
// type and time zone, plus any dynamic slots such as valueFacets.
package javax.baja.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;

/**
 * History configuration.
 */
public class BHistoryConfig
  extends BComponent
{
  public static final Property id = newProperty(0, BHistoryId.NULL, null);
  public static final Property recordType = newProperty(0, BTypeSpec.DEFAULT, null);
  public static final Property timeZone = newProperty(0, BTimeZone.DEFAULT, null);

  public BHistoryConfig() {}

  public BHistoryConfig(BHistoryId id, BTypeSpec recordType)
  {
    set(BHistoryConfig.id, id, null);
    set(BHistoryConfig.recordType, recordType, null);
  }

  public BHistoryId getId() { return (BHistoryId)get(id); }
  public void setTimeZone(BTimeZone v) { set(timeZone, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryConfig.class);
}
