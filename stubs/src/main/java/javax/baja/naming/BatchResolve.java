// Stand-in for the framework's BatchResolve: resolves several ords against one base.
package javax.baja.naming;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/**
 * Resolves a batch of ords.
 */
public class BatchResolve
{
  public BatchResolve(BOrd[] ords) { this.ords = ords; }

  /** Resolves every ord against base; an ord that fails to resolve throws. */
  public void resolve(BObject base)
  {
    targets = new BOrdTarget[ords.length];
    for (int i = 0; i < ords.length; i++) targets[i] = ords[i].resolve(base);
  }

  /** The components of the resolved ords, in ord order. */
  public BComponent[] getTargetComponents()
  {
    ArrayList<BComponent> list = new ArrayList<>();
    for (BOrdTarget t : targets) list.add(t.getComponent());
    return list.toArray(new BComponent[0]);
  }

  private final BOrd[] ords;
  private BOrdTarget[] targets = new BOrdTarget[0];
}
