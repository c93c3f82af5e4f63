// Stand-in for the framework's BComponent: a complex with identity (handle), dynamic slots,
// actions, topics, links, subscribers and a lifecycle (mount, start, stop). Start order is
// frameworkStarting(), started(), children (frozen, then dynamic), descendantsStarted(); stop
// runs in reverse: children, then stopped() and frameworkStopped(). A component added under a
// mounted parent is mounted, under a running parent also started.
package javax.baja.sys;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.spy.SpyWriter;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * Component: the unit of the station tree.
 */
public class BComponent extends BComplex
{
  public BComponent() {}

////////////////////////////////////////////////////////////////
// Frozen slot declaration
////////////////////////////////////////////////////////////////

  public static Action newAction(int flags, BFacets facets)
  {
    return new Action(flags, facets, WALKER.getCallerClass());
  }

  /** An action taking an argument (defaultArg shows its type; nothing prompts for it here). */
  public static Action newAction(int flags, BValue defaultArg, BFacets facets)
  {
    return new Action(flags, facets, WALKER.getCallerClass());
  }

  public static Topic newTopic(int flags, BFacets facets)
  {
    return new Topic(flags, facets, WALKER.getCallerClass());
  }

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  /** Adds a dynamic property; a null name or one ending in "?" is made unique. */
  public Property add(String name, BValue value) { return add(name, value, 0); }

  public Property add(String name, BValue value, int flags)
  {
    if (value instanceof BComplex) checkParentLegal((BComplex)value);
    Property p = addEntry(name, value, flags);
    if (value instanceof BComponent) childAdded((BComponent)value);
    sendEvent(BComponentEvent.PROPERTY_ADDED, p, value, null);
    return p;
  }

  /** Removes the dynamic property of that name (nothing if there is none). */
  public void remove(String name)
  {
    Entry e = entry(name);
    if (e != null && e.prop != null) remove(e.prop);
  }

  /** Removes the dynamic property holding that value. */
  public void remove(BValue value)
  {
    for (Entry e : entries())
    {
      if (e.prop != null && e.value == value)
      {
        remove(e.prop);
        return;
      }
    }
  }

  /** Removes a dynamic property (the form used by the others). */
  private void remove(Property p)
  {
    Entry e = removeEntry(p.getName());
    if (e == null) return;
    if (e.value instanceof BComplex) release((BComplex)e.value);
    removed(e.prop, e.value, null);
    sendEvent(BComponentEvent.PROPERTY_REMOVED, e.prop, e.value, null);
  }

  /** Removes all dynamic properties. */
  public void removeAll()
  {
    for (Property p : getDynamicPropertiesArray()) remove(p);
  }

  public void rename(Property p, String newName)
  {
    renameEntry(p, newName);
  }

  /** The dynamic properties, in the order they were added. */
  public Property[] getDynamicPropertiesArray()
  {
    ArrayList<Property> list = new ArrayList<>();
    for (Entry e : entries())
      if (e.prop != null && !e.prop.isFrozen()) list.add(e.prop);
    return list.toArray(new Property[0]);
  }

  /** Topic of that name or null. */
  public Topic getTopic(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Topic ? (Topic)s : null;
  }

  /**
   * Property values that are instances of cls (frozen first, then dynamic), in an array whose
   * runtime type is cls[].
   */
  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    ArrayList<Object> list = new ArrayList<>();
    for (Entry e : entries())
      if (e.prop != null && cls.isInstance(e.value)) list.add(e.value);
    return list.toArray((T[])java.lang.reflect.Array.newInstance(cls, list.size()));
  }

  /** Facets of a slot (its declared facets). */
  public BFacets getSlotFacets(Slot slot) { return slot.getFacets(); }

  /** Types this component offers as a service. */
  public Type[] getServiceTypes() { return new Type[0]; }

////////////////////////////////////////////////////////////////
// Identity and naming
////////////////////////////////////////////////////////////////

  /** Unique, stable handle (a decimal string). */
  public Object getHandle()
  {
    String h = handle;
    if (h == null)
    {
      synchronized (lock())
      {
        if (handle == null)
        {
          handle = String.valueOf(HANDLE_COUNTER.incrementAndGet());
          HANDLES.put(handle, new WeakReference<>(this));
        }
        h = handle;
      }
    }
    return h;
  }

  /** "h:<handle>". */
  public BOrd getHandleOrd() { return BOrd.make("h:" + getHandle()); }

  /** Path of slot names from the root ("/" for the root itself). */
  public SlotPath getSlotPath()
  {
    StringBuilder sb = new StringBuilder();
    BComplex c = this;
    while (c.getParent() != null)
    {
      sb.insert(0, "/" + c.getName());
      c = c.getParent();
    }
    return new SlotPath(sb.length() == 0 ? "/" : sb.toString());
  }

  /** "slot:<path>". */
  public BOrd getSlotPathOrd() { return BOrd.make("slot:" + getSlotPath()); }

  /** "station:|slot:<path>". */
  public BOrd getAbsoluteOrd() { return BOrd.make("station:|slot:" + getSlotPath()); }

  /** Navigation ord: the absolute ord. */
  public BOrd getNavOrd() { return getAbsoluteOrd(); }

  /** The slot name (unescaped) or, for a root, the type's display name. */
  public String getDisplayName(Context cx)
  {
    String n = getName();
    return n == null ? getTypeDisplayName(cx) : SlotPath.unescape(n);
  }

  /** The space of the station (or of this tree when none). */
  public BComponentSpace getComponentSpace() { return BComponentSpace.INSTANCE; }

  /** Makes sure the component is loaded (always the case here). */
  public void lease() {}

  /** Makes sure the slots are loaded (always the case here). */
  public void loadSlots() {}

  /** True when this component is part of the mounted station tree. */
  public boolean isMounted() { return mounted; }

  /** True from just before started() until just before stopped(). */
  public boolean isRunning() { return running; }

  /** Whether p may be this component's parent. */
  public boolean isParentLegal(BComponent p) { return true; }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  public void started() throws Exception {}

  public void stopped() throws Exception {}

  public void descendantsStarted() throws Exception {}

  /** Called after every set of a property of this component (or of a struct inside it). */
  public void changed(Property p, Context cx) {}

  /** Called after a dynamic property was removed. */
  public void removed(Property p, BValue oldValue, Context cx) {}

  /** Writes diagnostics. */
  public void spy(SpyWriter out) throws Exception
  {
    out.startProps("Component");
    out.prop("handle", getHandle());
    out.prop("slotPath", getSlotPath());
    out.prop("mounted", mounted);
    out.prop("running", running);
    out.endProps();
  }

  /** Stand-in lifecycle hook, called just before started(). */
  protected void frameworkStarting() throws Exception {}

  /** Stand-in lifecycle hook, called just after stopped(). */
  protected void frameworkStopped() throws Exception {}

////////////////////////////////////////////////////////////////
// Actions, topics and links
////////////////////////////////////////////////////////////////

  /** Invokes an action through post(); returns the do-method's result (null when queued). */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    IFuture f = post(action, arg, cx);
    BValue result = f instanceof Invocation ? ((Invocation)f).getResult() : null;
    propagate(action, arg, cx);
    return result;
  }

  /**
   * Default action dispatch: runs the public do&lt;Action&gt;(...) method now and returns the
   * finished invocation. Overrides may queue the invocation and return null.
   */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    Invocation inv = new Invocation(this, action, arg, cx);
    inv.run();
    return inv;
  }

  /** Fires a topic: linked actions are invoked with the event. */
  public void fire(Topic topic, BValue event, Context cx)
  {
    propagate(topic, event, cx);
  }

  /** Links source's slot to a slot (action) of this component. */
  public BLink linkTo(BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    return linkTo(null, source, sourceSlot, targetSlot);
  }

  /** Adds a link child (name null = automatic) and activates it. */
  public BLink linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    BLink link = new BLink(source, sourceSlot, targetSlot);
    add(name == null ? "link?" : name, link);
    link.activate();
    return link;
  }

  /** Stand-in internal: calls the do-method of an action by reflection. */
  public final BValue invokeDoMethod(Action action, BValue arg, Context cx)
  {
    String n = action.getName();
    String mName = "do" + Character.toUpperCase(n.charAt(0)) + n.substring(1);
    Method m = findDoMethod(getClass(), mName);
    if (m == null) throw new IllegalStateException("No method " + mName + " in " + getType());
    Object[] args = m.getParameterCount() == 0 ? new Object[0] : new Object[] { m.getParameterTypes()[0] == Context.class ? cx : arg };
    try
    {
      Object r = m.invoke(this, args);
      return r instanceof BValue ? (BValue)r : null;
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof RuntimeException) throw (RuntimeException)t;
      if (t instanceof Error) throw (Error)t;
      throw new RuntimeException(t);
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** The public do-method of that name taking nothing, the action's argument or the context. */
  private static Method findDoMethod(Class<?> cls, String name)
  {
    for (Method m : cls.getMethods())
    {
      Class<?>[] pt = m.getParameterTypes();
      if (m.getName().equals(name) && (pt.length == 0 || (pt.length == 1 && (BValue.class.isAssignableFrom(pt[0]) || pt[0] == Context.class))))
      {
        m.setAccessible(true);
        return m;
      }
    }
    return null;
  }

  /** Invokes the actions linked to a slot of this component. */
  final void propagate(Slot slot, BValue value, Context cx)
  {
    for (BLink link : knobs)
    {
      if (link.sourceSlot != slot) continue;
      BComponent target = link.getTarget();
      if (target != null && link.targetSlot instanceof Action) target.invoke((Action)link.targetSlot, value, cx);
    }
  }

  final CopyOnWriteArrayList<BLink> knobs = new CopyOnWriteArrayList<>();

////////////////////////////////////////////////////////////////
// Lifecycle (stand-in internal)
////////////////////////////////////////////////////////////////

  /** Starts this component and its subtree (no effect when running). */
  public final void startLifecycle()
  {
    if (running) return;
    try
    {
      frameworkStarting();
    }
    catch (Throwable t)
    {
      LOG.error("frameworkStarting() failed on " + getSlotPath(), t);
    }
    running = true;
    try
    {
      started();
    }
    catch (Throwable t)
    {
      LOG.error("started() failed on " + getSlotPath(), t);
    }
    for (BComponent c : getChildren(BComponent.class)) c.startLifecycle();
    try
    {
      descendantsStarted();
    }
    catch (Throwable t)
    {
      LOG.error("descendantsStarted() failed on " + getSlotPath(), t);
    }
  }

  /** Stops the subtree (children in reverse order), then this component. */
  public final void stopLifecycle()
  {
    if (!running) return;
    BComponent[] kids = getChildren(BComponent.class);
    for (int i = kids.length - 1; i >= 0; i--) kids[i].stopLifecycle();
    running = false;
    try
    {
      stopped();
    }
    catch (Throwable t)
    {
      LOG.error("stopped() failed on " + getSlotPath(), t);
    }
    try
    {
      frameworkStopped();
    }
    catch (Throwable t)
    {
      LOG.error("frameworkStopped() failed on " + getSlotPath(), t);
    }
  }

  /** Marks this subtree mounted and registers its handles. */
  final void mountTree()
  {
    mounted = true;
    HANDLES.put((String)getHandle(), new WeakReference<>(this));
    for (BComponent c : getChildren(BComponent.class)) c.mountTree();
  }

  /** Stops (if running) and unmounts this subtree. */
  final void unmountTree()
  {
    stopLifecycle();
    unmountOnly();
  }

  private void unmountOnly()
  {
    for (BComponent c : getChildren(BComponent.class)) c.unmountOnly();
    if (mounted && handle != null) HANDLES.remove(handle);
    mounted = false;
  }

  /** Component with that handle (mounted ones, or never mounted ones still referenced). */
  public static BComponent lookupHandle(String h)
  {
    WeakReference<BComponent> r = HANDLES.get(h);
    return r == null ? null : r.get();
  }

  void childAdded(BComponent child)
  {
    if (mounted) child.mountTree();
    if (running) child.startLifecycle();
  }

  void detached()
  {
    for (BLink l : getChildren(BLink.class)) l.deactivate();
    if (mounted || running) unmountTree();
  }

  void checkParentLegal(BComplex child)
  {
    if (child instanceof BComponent && !((BComponent)child).isParentLegal(this))
      throw new IllegalArgumentException(child.getType() + " is not allowed under " + getType());
  }

////////////////////////////////////////////////////////////////
// Change notification and events
////////////////////////////////////////////////////////////////

  void propertyChanged(Property p, Context cx)
  {
    changed(p, cx);
    sendEvent(BComponentEvent.PROPERTY_CHANGED, p, get(p), cx);
    propagate(p, get(p), cx);
  }

  /** Delivers an event to subscribers of this component and of ancestors within their depth. */
  final void sendEvent(int id, Property p, BValue value, Context cx)
  {
    BComponentEvent event = null;
    ArrayList<Subscriber> done = null;
    BComponent c = this;
    for (int level = 0; c != null; level++)
    {
      for (Subscriber s : c.subscribers)
      {
        if (s.depthOf(c) < level) continue;
        if (done == null) done = new ArrayList<>();
        if (done.contains(s)) continue;
        done.add(s);
        if (event == null) event = new BComponentEvent(id, this, p, value, cx);
        try
        {
          s.event(event);
        }
        catch (Throwable t)
        {
          LOG.error("Subscriber failed on " + event, t);
        }
      }
      c = c.getParent() == null ? null : c.getParent().owningComponent();
    }
  }

  final CopyOnWriteArrayList<Subscriber> subscribers = new CopyOnWriteArrayList<>();

  private static final Log LOG = Log.getLog("sys.component");
  private static final AtomicInteger HANDLE_COUNTER = new AtomicInteger();
  private static final ConcurrentHashMap<String, WeakReference<BComponent>> HANDLES = new ConcurrentHashMap<>();

  private volatile String handle;
  private volatile boolean mounted;
  private volatile boolean running;

  public static final Type TYPE = Sys.loadType(BComponent.class);
}
