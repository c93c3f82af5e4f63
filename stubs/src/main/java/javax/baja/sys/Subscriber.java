// Stand-in for the framework's Subscriber: receives the component events of the components it
// subscribes. subscribe(c, depth) also delivers events of c's descendants up to depth levels
// below c (depth 0 = c only); events arrive on the thread that made the change.
package javax.baja.sys;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Receiver of component events.
 */
public class Subscriber
{
  public Subscriber() {}

  /** Called for every event of a subscribed component (and descendants within depth). */
  public void event(BComponentEvent event) {}

  public void subscribe(BComponent c) { subscribe(c, 0); }

  public void subscribe(BComponent c, int depth)
  {
    depths.put(c, depth);
    c.subscribers.addIfAbsent(this);
  }

  public void subscribe(BComponent[] cs, int depth, Context cx)
  {
    for (BComponent c : cs) subscribe(c, depth);
  }

  public void unsubscribe(BComponent c)
  {
    depths.remove(c);
    c.subscribers.remove(this);
  }

  public void unsubscribeAll()
  {
    for (BComponent c : depths.keySet()) unsubscribe(c);
  }

  public boolean isSubscribed(BComponent c) { return depths.containsKey(c); }

  /** Depth of the subscription of c, or -1 (stand-in internal). */
  final int depthOf(BComponent c)
  {
    Integer d = depths.get(c);
    return d == null ? -1 : d;
  }

  private final ConcurrentHashMap<BComponent, Integer> depths = new ConcurrentHashMap<>();
}
