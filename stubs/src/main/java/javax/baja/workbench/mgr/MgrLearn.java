// Stand-in for the framework's MgrLearn: the learn (discovery) side of a manager view. setJob()
// shows a discovery job: the manager registers for the job's component events, and when the
// job's state becomes complete (seen through the manager's handleComponentEvent) jobComplete()
// is called once. updateRoots() fills the learn table with the discovered objects.
// newComponents() (stand-in internal) is the framework's Add: for each discovered object
// toTypes() gives the kind, whose newInstance() makes the component, toRow() fills an edit row
// whose cells are saved into it through their columns, and the component is added to the loaded
// component under the row's default name (or the kind's name), made unique.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.Arrays;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Learn (discovery) part of a manager view.
 */
public abstract class MgrLearn
{
  public MgrLearn(BAbstractManager manager)
  {
    this.manager = manager;
    this.table = new BLearnTable(this);
  }

  public BAbstractManager getManager() { return manager; }

////////////////////////////////////////////////////////////////
// Mapping of discovered objects
////////////////////////////////////////////////////////////////

  protected abstract MgrColumn[] makeColumns();

  /** The kinds of component a discovered object may become. */
  public abstract MgrTypeInfo[] toTypes(Object discovered);

  /** Fills an edit row of a new component from a discovered object. */
  public abstract void toRow(Object discovered, MgrEditRow row)
    throws Exception;

  /** Whether the component already stands for the discovered object. */
  public boolean isExisting(Object discovered, BComponent component) { return false; }

  /** Whether the discovered object may be matched to the existing component. */
  public boolean isMatchable(Object discovered, BComponent component) { return false; }

  public BImage getIcon(Object discovered) { return null; }

  public BLearnTable getTable() { return table; }

  /** Shows the discovered objects in the learn table. */
  public void updateRoots(Object[] roots) { table.setRoots(roots); }

  /** Stand-in internal: the framework's Add of discovered objects; returns the new components. */
  public BComponent[] newComponents(Object[] discovered)
    throws Exception
  {
    MgrModel model = manager.getModel();
    ArrayList<BComponent> made = new ArrayList<>();
    for (Object d : discovered)
    {
      MgrTypeInfo[] types = toTypes(d);
      if (types == null || types.length == 0) continue;
      BComponent c = types[0].newInstance();
      MgrEditRow row = new MgrEditRow(c);
      toRow(d, row);
      row.apply(null);
      String name = row.getDefaultName() != null ? row.getDefaultName() : types[0].getDisplayName();
      model.getTarget().add(SlotPath.escape(name) + "?", c);
      made.add(c);
    }
    return made.toArray(new BComponent[0]);
  }

////////////////////////////////////////////////////////////////
// Job
////////////////////////////////////////////////////////////////

  public BJob getJob() { return job; }

  /** Shows the job of that ord (resolved against the loaded component); a null ord shows none. */
  public void setJob(BOrd ord)
    throws Exception
  {
    if (ord == null || ord.isNull()) return;
    setJob((BJob)ord.get(manager.getModel().getTarget()));
  }

  /** Shows the job: its events reach the manager; a job already complete is reported at once. */
  public void setJob(BJob job)
  {
    synchronized (this)
    {
      this.job = job;
      reported = false;
    }
    if (job == null) return;
    manager.registerForComponentEvents(job);
    if (job.getJobState().isComplete())
      manager.handleComponentEvent(new BComponentEvent(BComponentEvent.PROPERTY_CHANGED, job, BJob.jobState, job.getJobState(), null));
    manager.refreshCommands();
  }

  /** The job has completed. */
  public void jobComplete(BJob job)
  {
    manager.refreshCommands();
  }

  /** Called by the manager for the events of a job: reports its completion once. */
  void jobEvent(BJob source)
  {
    synchronized (this)
    {
      if (source != job || reported || !source.getJobState().isComplete()) return;
      reported = true;
    }
    jobComplete(source);
  }

  private final BAbstractManager manager;
  private final BLearnTable table;
  private volatile BJob job;
  private boolean reported;

////////////////////////////////////////////////////////////////
// Learn table
////////////////////////////////////////////////////////////////

  /**
   * Table of discovered objects with the user's selection (stand-in internal select).
   */
  public static class BLearnTable
    extends BWidget
  {
    BLearnTable(MgrLearn learn) { this.learn = learn; }

    /** The first selected discovered object, or null. */
    public synchronized Object getSelectedObject() { return selected.isEmpty() ? null : selected.get(0); }

    /** Stand-in internal: the selected discovered objects. */
    public synchronized Object[] getSelectedObjects() { return selected.toArray(); }

    /** Stand-in internal: the discovered objects shown. */
    public synchronized Object[] getRoots() { return roots.clone(); }

    /** Stand-in internal: adds a shown discovered object to the selection. */
    public void select(Object discovered)
    {
      synchronized (this)
      {
        if (!Arrays.asList(roots).contains(discovered)) throw new IllegalArgumentException("Not shown: " + discovered);
        if (!selected.contains(discovered)) selected.add(discovered);
      }
      learn.manager.refreshCommands();
    }

    void setRoots(Object[] roots)
    {
      synchronized (this)
      {
        this.roots = roots == null ? new Object[0] : roots.clone();
        selected.retainAll(Arrays.asList(this.roots));
      }
      learn.manager.refreshCommands();
    }

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BLearnTable.class);

    private final MgrLearn learn;
    private Object[] roots = new Object[0];
    private final ArrayList<Object> selected = new ArrayList<>();
  }
}
