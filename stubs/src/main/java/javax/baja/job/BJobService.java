// Stand-in for the framework's BJobService: the service component under which submitted jobs
// are placed as dynamic children (they stay there after completion).
package javax.baja.job;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Holder of the station's jobs.
 */
public class BJobService extends BComponent
{
  public BJobService() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobService.class);
}
