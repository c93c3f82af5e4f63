// Stand-in for the framework's BLink: connects a source component's slot (topic, action or
// property) to an action of the component holding the link; while active, a fired topic,
// invoked action or changed property invokes the target action on the same thread.
package javax.baja.sys;

/**
 * Link from a source slot to an action of the parent component.
 */
public class BLink extends BStruct
{
  public BLink() {}

  /** Used by BComponent.linkTo(). */
  BLink(BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    this.source = source;
    this.sourceSlot = sourceSlot;
    this.targetSlot = targetSlot;
  }

  /** Starts passing source events to the target. */
  public void activate()
  {
    if (source != null) source.knobs.addIfAbsent(this);
  }

  /** Stops passing source events. */
  public void deactivate()
  {
    if (source != null) source.knobs.remove(this);
  }

  /** The component holding the link. */
  BComponent getTarget() { return owningComponent(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLink.class);

  private BComponent source;
  Slot sourceSlot;
  Slot targetSlot;
}
