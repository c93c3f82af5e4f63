// Stand-in for the framework's BWidget: the base of the Workbench user interface. It is a plain
// component that holds its state (enabled, visible, child widgets) and draws nothing; no window
// is opened. invokeLater() runs the task on the stand-in's single "UI" thread.
package javax.baja.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * User interface widget.
 */
public class BWidget
  extends BComponent
{
  /** The widget holding this one, or null. */
  public BWidget getParentWidget()
  {
    BComplex p = getParent();
    return p instanceof BWidget ? (BWidget)p : null;
  }

  /** Runs the task later on the UI thread. */
  public void invokeLater(Runnable task) { UI_THREAD.execute(task); }

  /** Nothing is laid out here. */
  public void relayout() {}

  /** Nothing is laid out here. */
  public void relayoutSync() {}

  /** Nothing is painted here. */
  public void repaint() {}

  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  public void setVisible(boolean visible) { this.visible = visible; }

  /**
   * Stand-in internal: puts a widget into the child slot of that name (replacing the one there,
   * null leaves it empty). Taking a widget out deactivates its links, so putting it back in
   * activates them again.
   */
  protected final void setWidget(String name, BWidget widget)
  {
    BValue old = get(name);
    if (old == widget) return;
    if (old != null) remove(name);
    if (widget == null) return;
    add(name, widget);
    for (BLink link : widget.getChildren(BLink.class)) link.activate();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidget.class);

  private static final ExecutorService UI_THREAD = Executors.newSingleThreadExecutor(task ->
  {
    Thread t = new Thread(task, "UI");
    t.setDaemon(true);
    return t;
  });

  private volatile boolean enabled = true;
  private volatile boolean visible = true;
}
