/*
 * Provides the workbench device manager for an M-Bus network: a device table with M-Bus property
 * columns, a learn table of discovered entries, and two commands that run jobs against the
 * selected devices. Discovery starts in the wizard opened by Controller.doDiscover, which submits
 * one of five network jobs and passes it to Learn; Learn's setJob and jobComplete load that job's
 * BMbusDeviceEntry children as learn rows. When a search job of one of four types succeeds in
 * learn mode, handleComponentEvent submits a device discovery job for it on a separate thread. The
 * Update and Assign Baud Rate commands submit and lease their jobs and store them in Model, which
 * shows them as job bars. Controller.updateCommands reads those jobs to enable commands,
 * MbusDeviceState carries them across a save and restore of the manager, and the owning network is
 * looked up by walking up the parents and then cached.
 */
package com.tridium.mbus.ui;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.BMbusTcpIpNetwork;
import com.tridium.mbus.actionArgSets.BPrimaryDiscoverOptions;
import com.tridium.mbus.actionArgSets.BSecondaryDiscoverOptions;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.enums.BMbusDeviceTypeId;
import com.tridium.mbus.jobs.BMbusAssignBaudRateData;
import com.tridium.mbus.jobs.BMbusDeviceSearchJob;
import com.tridium.mbus.jobs.BMbusPrimaryDeviceSearchJob;
import com.tridium.mbus.jobs.BMbusSecondaryDeviceSearchJob;
import com.tridium.mbus.jobs.BMbusSecondarySearchJob;
import com.tridium.mbus.learn.BMbusDeviceDiscoveryJob;
import com.tridium.mbus.learn.BMbusDeviceEntry;
import com.tridium.mbus.types.BEncodableList;
import com.tridium.mbus.utils.MbusToolkit;
import com.tridium.ui.theme.Theme;
import com.tridium.workbench.job.BJobBar;

import javax.baja.driver.BDevice;
import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceController;
import javax.baja.driver.ui.device.DeviceExtsColumn;
import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.driver.ui.device.DeviceState;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BDialog;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BPane;
import javax.baja.ui.wizard.BWizard;
import javax.baja.util.Array;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * The factory overrides below plug the inner Model, Learn, Controller and MbusDeviceState classes
 * into the base device manager, so all behaviour specific to M-Bus lives in those classes.
 */
public final class BMbusDeviceManager extends BDeviceManager
{
  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMbusDeviceManager.class);

  ////////////////////////////////////////////////////////////////
  // Overrides
  ////////////////////////////////////////////////////////////////

  protected final MgrModel makeModel() { return new Model(this); }
  protected final MgrLearn makeLearn() { return new Learn(this); }
  protected final MgrController makeController() {return new Controller(this); }

  /**
   * The custom state object is what lets the update and baud rate jobs outlive a save and restore
   * of the manager view.
   */
  protected final MgrState makeState() { return new MbusDeviceState(); }

  /**
   * Events whose source is one of the four search job types are handled here and never reach
   * super. Every other event, including those from the command jobs registered in createJobPane,
   * goes to the base handler.
   */
  @Override
  public final void handleComponentEvent(BComponentEvent event)
  {
    BComponent sourceComp = event.getSourceComponent();

    if ((sourceComp instanceof BMbusDeviceSearchJob) ||
        (sourceComp instanceof BMbusSecondarySearchJob) ||
        (sourceComp instanceof BMbusPrimaryDeviceSearchJob) ||
        (sourceComp instanceof BMbusSecondaryDeviceSearchJob)
        )
    {
      try
      {
        // Only a change of the job's jobState slot is acted on; a change to any other slot of a
        // search job returns at once.
        if (!event.getSlotName().equals(BJob.jobState.getName()))
        {
          return;
        }

        // Outside learn mode a finished search job triggers nothing here.
        if (getController().learnMode.isSelected())
        {
          if (((BJob) sourceComp).getJobState().equals(BJobState.success))
          {
            // Only react once per finished search job
            synchronized (lastUpdateToggledByHandle)
            {
              // The handle of the last job that triggered discovery is kept. A repeated success
              // event for the same job returns early, so at most one discovery job is submitted
              // per finished search job.
              if (lastUpdateToggledByHandle == sourceComp.getHandle())
              {
                return;
              }

              lastUpdateToggledByHandle = sourceComp.getHandle();
            }

            (new Thread(new Runnable()
            {
              public void run()
              {
                try
                {
                  getLearn().setJob(getNetwork().submitDeviceDiscoveryJob(((BJob) sourceComp).getHandleOrd()));

                  getController().updateCommands();
                }
                catch (Exception ex)
                {
                  // Errors inside the thread cannot reach the outer catch, so they are reported
                  // here.
                  MbusToolkit.error(MbusToolkit.getText("MbusDeviceManager.discoveryError"), ex);
                }
              }
            })).start();
          }
          else if (((BJob) sourceComp).getJobState().equals(BJobState.canceled) || ((BJob) sourceComp).getJobState().equals(BJobState.failed))
          {
            getController().updateCommands();
          }
        }
      }
      catch (Exception ex)
      {
        MbusToolkit.error(MbusToolkit.getText("MbusDeviceManager.discoveryError"), ex);
      }

      return;
    }

    super.handleComponentEvent(event);
  }

  /**
   * Loads the job's slots and collects its BMbusDeviceEntry children. It loads each entry's slots
   * before calling updateRoots, so their properties can be read when the learn rows are built. The
   * entries are also kept in lastLearn. It is called both when a learn job is set and when a
   * discovery job completes.
   */
  private void updateDiscoveryRows(BComponent job)
  {
    job.loadSlots();
    BMbusDeviceEntry[] entries =
        (BMbusDeviceEntry[]) job.getChildren(BMbusDeviceEntry.class);

    lastLearn = entries;
    for (int i = 0; i < entries.length; ++i)
    {
      entries[i].loadSlots();
    }

    getLearn().updateRoots(entries);
  }

  /**
   * Device table model whose pane places a job bar area (jobPane) above the standard table. It
   * also holds the jobs started by the Update and Assign Baud Rate commands.
   */
  class Model extends DeviceModel
  {
    protected MgrColumn[] makeColumns()
    {
      return cols;
    }

    public BWidget makePane()
    {
      BEdgePane root = new BEdgePane();

      // The bar area takes the top edge, and the standard device table pane fills the center.
      root.setTop(jobPane);
      root.setCenter(super.makePane());

      return root;
    }

    /**
     * In learn mode a job goes to the learn pane (no job leaves the learn job as it is) and the
     * bars are cleared, and updateCmdJob keeps its old value. Otherwise the job is kept, the bars
     * are rebuilt and the commands are refreshed.
     */
    void setUpdateJob(BJob job)
    {
      if (getController().learnMode.isSelected())
      {
        if (job != null) getLearn().setJob(job);
        removeJobPane();
        return;
      }

      updateCmdJob = job;
      updateJobBars();

      ((Controller) getController()).updateCommands();
    }

    BJob getUpdateJob()
    {
      return updateCmdJob;
    }

    /**
     * Follows the same rules as setUpdateJob, but for assignBaudRateCmdJob. In learn mode the
     * stored baud rate job is left unchanged.
     */
    void setAssignBaudRateJob(BJob job)
    {
      if (getController().learnMode.isSelected())
      {
        if (job != null) getLearn().setJob(job);
        removeJobPane();
        return;
      }

      assignBaudRateCmdJob = job;
      updateJobBars();

      ((Controller) getController()).updateCommands();
    }

    BJob getAssignBaudRateJob()
    {
      return assignBaudRateCmdJob;
    }

    /**
     * Rebuilds the bar area from both stored jobs: the update job's bar on the top edge and the
     * baud rate job's bar on the bottom edge. A null job leaves its edge empty. Each call builds
     * new bars through createJobPane, which registers the job for events again.
     */
    private void updateJobBars()
    {
      jobPane.removeAll();

      if (updateCmdJob != null)
      {
        jobPane.setTop(createJobPane(updateCmdJob));
      }

      if (assignBaudRateCmdJob != null)
      {
        jobPane.setBottom(createJobPane(assignBaudRateCmdJob));
      }
    }

    /**
     * Hides both bars by placing null widgets on the edges but keeps the stored jobs. A later
     * updateJobBars can therefore show them again, and updateCommands still counts them as busy.
     */
    public void removeJobPane()
    {
      jobPane.setTop(new BNullWidget());
      jobPane.setBottom(new BNullWidget());
    }

    /**
     * Wraps a bar for the job in a grooved border with an inset of 5 on both sides, filled with
     * the theme's window background. That pane sits inside an outer pane with an inset of 5 below
     * it.
     */
    private BPane createJobPane(BJob job)
    {
      BJobBar bar = BJobBar.makeFor(job);
      bar.load(job);

      BBorderPane borderPane =
          new BBorderPane(
              bar, BBorder.groove, BInsets.make(0, 5, 0, 5));
      borderPane.setFill(Theme.widget().getWindowBackground());

      BBorderPane outerPane =
          new BBorderPane(
              borderPane, BInsets.make(0, 0, 5, 0));

      // The bar is attached to the manager, and the manager registers for the job's component
      // events, so changes to the job's state reach handleComponentEvent.
      BMbusDeviceManager.this.attach(bar);

      BMbusDeviceManager.this.registerForComponentEvents(job);

      return outerPane;
    }

    ////////////////////////////////////////////////////////////////
    // Attributes
    ////////////////////////////////////////////////////////////////

    private BJob updateCmdJob;
    /**
     * These are the jobs of the most recent Update and Assign Baud Rate runs, null until one is
     * submitted. Controller.updateCommands reads them to decide whether the manager is busy, and
     * MbusDeviceState copies them directly.
     */
    private BJob assignBaudRateCmdJob;

    ////////////////////////////////////////////////////////////////
    // Components
    ////////////////////////////////////////////////////////////////

    private BEdgePane jobPane;

    private final void initialize()
    {
      updateCmdJob = null;
      assignBaudRateCmdJob = null;
      jobPane = new BEdgePane();
    }

    Model(BDeviceManager manager)
    {
      super(manager);
      initialize();
    }
  }

  ////////////////////////////////////////////////////////////////
  // Learn
  ////////////////////////////////////////////////////////////////

  private class Learn extends MgrLearn
  {
    /**
     * Returns false for every pair, so no discovered entry is offered as a match for an existing
     * device. isExisting below decides separately whether an entry is already present.
     */
    public boolean isMatchable(Object root, BComponent existing)
    {
      return false;
    }

    /**
     * The learn table shows only four entry properties. The remaining entry values appear only
     * once an entry is added, through toRow.
     */
    protected MgrColumn[] makeColumns()
    {
      return new MgrColumn[]{
              new MgrColumn.Prop(BMbusDeviceEntry.primaryAddress),
              new MgrColumn.Prop(BMbusDeviceEntry.secondaryAddress),
             new MgrColumn.Prop(BMbusDeviceEntry.baudRate),
              new MgrColumn.Prop(BMbusDeviceEntry.addressMode),
          };
    }

    public BImage getIcon(Object root)
    {
      return deviceIcon;
    }

    /**
     * A discovered entry may be added as any of the types the device table itself can create.
     */
    public MgrTypeInfo[] toTypes(Object root)
    {
      return getModel().getNewTypes();
    }


    /**
     * Fills a new device row from a discovered entry. The config is copied with newCopy(true), so
     * the row gets its own instance instead of the entry's child. Device type and baud rate are
     * rebuilt from their ordinals as BMbusDeviceTypeId and BMbusBaudRate values.
     */
    public void toRow(Object root, MgrEditRow row)
            throws Exception
    {
      BMbusDeviceEntry rootNode = (BMbusDeviceEntry) root;


      row.setCell(colModelName, BString.make(rootNode.getModelName()));

      row.setCell(colPrimaryAddress, BInteger.make(rootNode.getPrimaryAddress()));
      row.setCell(colSecondaryAddress,
              BString.make(rootNode.getSecondaryAddress()));

      row.setCell(colMBusConfig,
              rootNode.getTxRxMbusConfig().newCopy(true));
      row.setCell(colCycleQuantity,
              BInteger.make(rootNode.getCycleQuantity()));
      row.setCell(colResetRequired,
              BBoolean.make(rootNode.getResetRequired()));
      row.setCell(colFcBitState,
              BBoolean.make(rootNode.getFcBitState()));
      row.setCell(colFcBitInUse,
              BBoolean.make(rootNode.getFcBitInUse()));

      row.setCell(colIdentNumber,
              BString.make(rootNode.getIdentNumber()));
      row.setCell(colManufacturer,
              BString.make(rootNode.getManufacturer()));
      row.setCell(colVersionNumber,
              BInteger.make(rootNode.getVersionNumber()));
      row.setCell(colDeviceTypeId,
              BMbusDeviceTypeId.make(rootNode.getDeviceTypeId().getOrdinal()));

      row.setCell(colBaudRate,
              BMbusBaudRate.make(rootNode.getBaudRate().getOrdinal()));
      row.setCell(colAddressMode,
              rootNode.getAddressMode());
    }

    /**
     * Delegates to entry.is(comp). Any throwable, including a ClassCastException when root is not
     * a BMbusDeviceEntry, is reported and treated as not existing.
     */
    public boolean isExisting(Object root, BComponent comp)
    {
      try
      {
        BMbusDeviceEntry entry = (BMbusDeviceEntry) root;

        return (entry.is(comp));
      }
      catch(Throwable ex)
      {
        MbusToolkit.error(MbusToolkit.getText("MbusDeviceManager.entryError"), ex);
      }

      return false;
    }

    /**
     * After the base handling, a finished BMbusDeviceDiscoveryJob reloads the learn rows. Other
     * job types get only the base handling.
     */
    public void jobComplete(BJob job)
    {
      super.jobComplete(job);

      if (job instanceof BMbusDeviceDiscoveryJob)
      {
        updateDiscoveryRows(job);
      }
    }

    /**
     * The rows are loaded as soon as the job is set, so entries the job already holds appear
     * before it completes.
     */
    public void setJob(BJob job)
    {
      super.setJob(job);
      updateDiscoveryRows(job);
    }

    public void setJob(BOrd jobOrd)
      throws Exception
    {
      super.setJob(jobOrd);
    }

    Learn(BMbusDeviceManager parent)
    {
      super(parent);
    }
  }

  /**
   * Adds the Update and Assign Baud Rate commands to the standard device commands. It sets which
   * commands are enabled from learn mode, the learn job and the two command jobs.
   */
  class Controller extends DeviceController
  {
    Controller(BDeviceManager manager)
    {
      super(manager);
      // initialize sets both commands to null, so it must run before they are created here; if the
      // order were reversed, it would wipe them out.
      initialize();

      updateCmd = new UpdateFromNetworkCmd(manager);
      updateCmd.setFlags(7);

      assignCmd = new AssignBaudRateCmd(manager);
      assignCmd.setFlags(7);
    }

    /**
     * Assign Baud Rate is left out for a TCP/IP network and is appended last for any other
     * network. The list is typed, so trim yields an IMgrCommand[] that can be cast.
     */
    protected MgrController.IMgrCommand[] makeCommands()
    {
      // Array holds typed elements, so trim yields an IMgrCommand[].
      Array list = new Array(MgrController.IMgrCommand.class);
      list.addAll(new MgrController.IMgrCommand[]{
        newCommand, newFolder, updateCmd, allDescendants, edit, learnMode, discover, this.add});

      if (!(getNetwork() instanceof BMbusTcpIpNetwork))
      {
        list.add(assignCmd);
      }

      return (MgrController.IMgrCommand[]) list.trim();
    }

    /**
     * Runs the base new command but returns null instead of the base command's artifact.
     */
    public CommandArtifact doNew(Context cx)
            throws Exception
    {
      super.doNew(cx);
      return null;
    }

    /**
     * Clears the job bars, then opens the discovery wizard. If the wizard finishes, it submits
     * exactly one job for the chosen mode and gives that job's ord to Learn.setJob. If the wizard
     * is not finished, nothing is submitted.
     */
    public CommandArtifact doDiscover(Context cx)
            throws Exception
    {
      super.doDiscover(cx);

      ((Model) getModel()).removeJobPane();

      DiscoveryWizardModel model = new DiscoveryWizardModel();
      // Baud rate selection is turned off in the wizard for a TCP/IP network.
      model.setBaudSelectable(!(net instanceof BMbusTcpIpNetwork));

      BWizard.open(BMbusDeviceManager.this, model);

      if (model.isFinished())
      {
        // The database scan marks the network database as just detected, then submits discovery
        // with BOrd.NULL instead of a finished search job's ord.
        if (model.isScanDeviceDatabaseDiscover())
        {
          getNetwork().getNetworkDatabase().setJustDetected();

          getLearn().setJob(getNetwork().submitDeviceDiscoveryJob(BOrd.NULL));
        }
        else if (model.isSingleDeviceDiscover())
        {
          BPrimaryDiscoverOptions options = new BPrimaryDiscoverOptions();

          options.setBaudRates(model.getSelectedBaudRatesVector());

          options.setAddrRange(model.getRange());

          options.setTxRxProfile(model.getTxRxProfile());

          getLearn().setJob(getNetwork().submitSingleDeviceDiscoveryJob(options));
        }
        else if (model.isAddressDiscover())
        {
          BPrimaryDiscoverOptions options = new BPrimaryDiscoverOptions();

          options.setBaudRates(model.getSelectedBaudRatesVector());

          options.setAddrRange(model.getRange());

          options.setTxRxProfile(model.getTxRxProfile());

          getLearn().setJob(getNetwork().submitPrimaryDiscoverRangeJob(options));
        }
        else if (model.isSecondaryDiscover())
        {
          BSecondaryDiscoverOptions options = new BSecondaryDiscoverOptions();

          options.setBaudRates(model.getSelectedBaudRatesVector());

          options.setTxRxProfile(model.getTxRxProfile());

          options.setIdentScanOnly(false);

          options.setFilters(model.getFilters());

          getLearn().setJob(getNetwork().submitFullSecondaryDiscoverJob(options));
        }
        else if (model.isSpecificSecondaryAddressDiscover())
        {
          BSecondaryDiscoverOptions options = new BSecondaryDiscoverOptions();

          options.setBaudRates(model.getSelectedBaudRatesVector());

          options.setTxRxProfile(model.getTxRxProfile());

          options.setFilters(model.getFilters());

          getLearn().setJob(getNetwork().submitSecondaryAddressScanJob(options));
        }
      }

      return null;
    }

    /**
     * canSynch is true only when the device table exists and has a selection. For example, in
     * learn mode with a running learn job and two devices selected, discover, update and assign
     * are off and cancel is on. Outside learn mode, cancel is always off, and either command job
     * still running turns off discover, update and assign.
     */
    public void updateCommands()
    {
      BMgrTable table = getManager().getModel().getTable();
      MgrLearn learn = getLearn();
      boolean canSynch = (table != null && !table.getSelection().isEmpty());

      if (getController().learnMode.isSelected())
      {
        // Add follows the learn table selection and is checked only when the learn table exists.
        if (learn.getTable() !=null)
        {
          this.add.setEnabled(
            learn.getTable().getSelectedObject()!=null);
        }

        BJob learnJob = learn.getJob();
        boolean active = (learnJob != null && !learnJob.getJobState().isComplete());
        boolean canDiscover = (learnJob == null || !active);

        this.discover.setEnabled(canDiscover);
        this.cancel.setEnabled(learnJob != null && active);
        this.edit.setEnabled(canSynch);

        updateCmd.setEnabled(canDiscover && canSynch);
        assignCmd.setEnabled(canDiscover && canSynch);
      }
      else
      {
        boolean busy = false;

        // The baud rate job is checked first, but either job still running makes the manager busy.
        BJob assignJob = ((Model) getModel()).getAssignBaudRateJob();
        BJob updateJob = ((Model) getModel()).getUpdateJob();

        if (assignJob != null && !assignJob.getJobState().isComplete())
        {
          busy = true;
        }
        else if (updateJob != null && !updateJob.getJobState().isComplete())
        {
          busy = true;
        }

        this.cancel.setEnabled(false);
        this.discover.setEnabled((busy == false));
        this.edit.setEnabled(canSynch);

        updateCmd.setEnabled(canSynch && (busy == false));
        assignCmd.setEnabled(canSynch && (busy == false));
      }
    }

    ////////////////////////////////////////////////////////////////
    // Attributes
    ////////////////////////////////////////////////////////////////
    private UpdateFromNetworkCmd updateCmd;
    /**
     * Both commands are built in the constructor, after initialize has run.
     */
    private AssignBaudRateCmd    assignCmd;

    private final void initialize()
    {
      updateCmd = null;
      assignCmd = null;
    }
  }

  /**
   * Asks the user for a baud rate and submits an assign-baud-rate job for the selected devices.
   * The returned job is shown in the bottom job bar.
   */
  class AssignBaudRateCmd extends MgrController.MgrCommand
  {
    AssignBaudRateCmd(BWidget owner)
    {
      super(owner, MbusToolkit.lex, "MbusDeviceManager.assignBaudRate");
    }

    /**
     * When merged with another command, this instance is kept.
     */
    public Command doMerge(Command other) { return this; }

    public CommandArtifact doInvoke()
            throws Exception
    {
      BAbstractMbusNetwork net = getNetwork();
      Model model = (Model) getModel();

      // The field editor starts at 300 baud, and the chosen rate is read back only when the dialog
      // returns OK.
      BWbFieldEditor fieldEditor = BWbFieldEditor.makeFor(BMbusBaudRate.baud300);
      fieldEditor.loadValue(BMbusBaudRate.baud300);

      // Cancel leaves the selection, network and model untouched.
      if ((BDialog.open(BMbusDeviceManager.this,
            MbusToolkit.getText("MbusDeviceManager.chooseBaudRate"), fieldEditor, BDialog.OK_CANCEL)
            == BDialog.OK))
      {
        BComponent[] selection = BMbusDeviceManager.this.getController().getSelectedComponents();
        Array devices = new Array(BMbusDevice.class);

        // Only the selected devices are sent; a selected device folder is skipped.
        for (int i = 0; i < selection.length; ++i)
          if (selection[i] instanceof BMbusDevice) devices.add(selection[i]);
        // A selection that holds only folders gives an empty device array, and that array is still
        // submitted.
        BMbusDevice[] selectionArray = (BMbusDevice[]) devices.trim();

        BMbusBaudRate newBaudRate = (BMbusBaudRate)
            fieldEditor.saveValue(BMbusBaudRate.baud300, null);

        BMbusAssignBaudRateData assignData = new BMbusAssignBaudRateData(newBaudRate, selectionArray);

        BOrd result = net.submitAssignBaudRateJob(assignData);

        // A null ord means no job was started. Otherwise the component space is synced so the new
        // job can be resolved from the ord, and the job is leased and stored as the baud rate job,
        // which rebuilds the bars.
        if (!result.isNull())
        {
          net.getComponentSpace().sync();

          BJob job = (BJob) result.get(net);

          job.lease();

          model.setAssignBaudRateJob(job);
        }
      }
      return null;
    }
  }

  /**
   * Sends the selected devices to submitPrimaryDiscoverJob and shows the returned job in the top
   * job bar, using the same sync and lease steps as the baud rate command.
   */
  class UpdateFromNetworkCmd extends MgrController.MgrCommand
  {
    UpdateFromNetworkCmd(BWidget owner)
    {
      super(owner, MbusToolkit.lex, "MbusDeviceManager.updateFromNetwork");
    }

    public Command doMerge(Command other) { return this; }

    public CommandArtifact doInvoke()
            throws Exception
    {
      BAbstractMbusNetwork net = getNetwork();
      Model model = (Model) getModel();

      BComponent[] selection = BMbusDeviceManager.this.getController().getSelectedComponents();
      Array selectionArray = new Array(String.class);

      for (int i = 0; i < selection.length; ++i)
      {
        // Devices are sent as handle ord strings. A selected component that is not a BMbusDevice,
        // such as a device folder, is skipped.
        if (selection[i] instanceof BMbusDevice)
          selectionArray.add(((BMbusDevice) selection[i]).getHandleOrd().toString());
      }

      // The handle ord strings are wrapped in a BEncodableList so the whole selection can go to
      // the network as a single argument.
      BEncodableList devices = BEncodableList.make((String[]) selectionArray.trim());

      BOrd result = net.submitPrimaryDiscoverJob(devices);

      if (!result.isNull())
      {
        net.getComponentSpace().sync();

        BJob job = (BJob) result.get(net);
        job.lease();

        model.setUpdateJob(job);
      }
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////
  // State
  ////////////////////////////////////////////////////////////////

  class MbusDeviceState extends DeviceState
  {
    /**
     * Restore state into the given manager.
     */
    protected void restoreForType(BAbstractManager man)
    {
      // The base state is restored first, so the learn mode check inside the setters sees the
      // restored mode.
      super.restoreForType(man);

      ((Model) man.getModel()).setUpdateJob(updateCmdJob);
      ((Model) man.getModel()).setAssignBaudRateJob(assignBaudRateCmdJob);
    }

    /**
     * Save state from the given manager.
     */
    protected void saveForType(BAbstractManager man)
    {
      // The base state is saved before the two jobs are copied.
      super.saveForType(man);

      // Read the jobs directly from the model
      updateCmdJob = ((Model) man.getModel()).updateCmdJob;
      assignBaudRateCmdJob = ((Model) man.getModel()).assignBaudRateCmdJob;
    }

    ////////////////////////////////////////////////////////////////
    // Attributes
    ////////////////////////////////////////////////////////////////

    private BJob updateCmdJob;
    private BJob assignBaudRateCmdJob;

    private final void initialize()
    {
      updateCmdJob = null;
      assignBaudRateCmdJob = null;
    }

    MbusDeviceState()
    {
      super();
      initialize();
    }
  }

  ////////////////////////////////////////////////////////////////
  // Protected
  ////////////////////////////////////////////////////////////////

  protected Object lastUpdateToggledByHandle;

  ////////////////////////////////////////////////////////////////
  // Internals
  ////////////////////////////////////////////////////////////////

  public final BAbstractMbusNetwork getNetwork()
  {
    // The network is resolved from the current value by walking up the parents and cached in net.
    // A null result is not cached, so the search runs again on the next call.
    if (net == null)
    {
      net = findNetwork((BComponent) getCurrentValue());
    }

    return net;
  }

  /**
   * Recursive walk up the parents: it returns the component itself when it is a network, and null
   * once getParent yields null above the root.
   */
  private BAbstractMbusNetwork findNetwork(BComponent comp)
  {
    if (comp == null)
    {
      return null;
    }
    else if (comp instanceof BAbstractMbusNetwork)
    {
      return ((BAbstractMbusNetwork) comp);
    }

    return findNetwork((BComponent) comp.getParent());
  }


  ////////////////////////////////////////////////////////////////
  // Columns
  ////////////////////////////////////////////////////////////////

  MgrColumn colName;
  MgrColumn colType;
  MgrColumn colDeviceExts;
  MgrColumn colStatus;
  MgrColumn colEnabled;
  MgrColumn colHealth;

  MgrColumn colPrimaryAddress;
  MgrColumn colSecondaryAddress;
  MgrColumn colAddressMode;
  MgrColumn colMBusConfig;
  MgrColumn colCycleQuantity;
  MgrColumn colResetRequired;
  MgrColumn colFcBitState;
  MgrColumn colFcBitInUse;

  MgrColumn colIdentNumber;
  MgrColumn colManufacturer;
  MgrColumn colVersionNumber;
  MgrColumn colDeviceTypeId;

  MgrColumn colModelName;

  MgrColumn colBaudRate;


  /**
   * Sets the device table's column order: model name first; then name, type, extensions, the M-Bus
   * properties and status; and baud rate, enabled and health last.
   */
  MgrColumn[] cols;
  /**
   * Holds the entries most recently loaded into the learn table, set by updateDiscoveryRows.
   */
  BMbusDeviceEntry[] lastLearn;


  /**
   * Resets all manager fields and is called from the constructor. lastUpdateToggledByHandle starts
   * as a new plain Object that equals no job handle, so the first successful search always
   * triggers discovery.
   */
  private final void initialize()
  {
    lastUpdateToggledByHandle = new Object();

    colName = new MgrColumn.Name();
    colType = new MgrColumn.Type();
    colDeviceExts = new DeviceExtsColumn(new BMbusDevice());
    colStatus = new MgrColumn.Prop(BDevice.status);
    colEnabled = new MgrColumn.Prop(BDevice.enabled, 3);
    colHealth = new MgrColumn.Prop(BDevice.health, 0);

    colPrimaryAddress =
            new MgrColumn.Prop(BMbusDevice.primaryAddress, 1);
    colSecondaryAddress =
            new MgrColumn.Prop(BMbusDevice.secondaryAddress, 1);
    colAddressMode =
            new MgrColumn.Prop(BMbusDevice.addressMode, 1);
    colMBusConfig =
            new MgrColumn.Prop(BMbusDevice.mbusConfig, 1);
    colCycleQuantity =
            new MgrColumn.Prop(BMbusDevice.cycleQuantity, 1);
    colResetRequired =
            new MgrColumn.Prop(BMbusDevice.resetRequired, 1);
    colFcBitState =
            new MgrColumn.Prop(BMbusDevice.fcBitState, 5);
    colFcBitInUse =
            new MgrColumn.Prop(BMbusDevice.fcBitInUse, 1);

    colIdentNumber =
            new MgrColumn.Prop(BMbusDevice.identNumber, 1);
    colManufacturer =
            new MgrColumn.Prop(BMbusDevice.manufacturer, 1);
    colVersionNumber =
            new MgrColumn.Prop(BMbusDevice.versionNumber, 1);
    colDeviceTypeId =
            new MgrColumn.Prop(BMbusDevice.deviceTypeId, 1);

    colModelName =
            new MgrColumn.Prop(BMbusDevice.modelName, 1);

    colBaudRate =
            new MgrColumn.Prop(BMbusDevice.baudRate, 5);

    // Columns not listed here, such as colAddressMode, still count only if they appear in this
    // array; Learn.toRow fills cells by these column references.
    cols = new MgrColumn[]{
            colModelName,
            colName, colType, colDeviceExts,
            colPrimaryAddress,
            colSecondaryAddress,
            colAddressMode,
            colMBusConfig,
            colCycleQuantity,
            colResetRequired,
            colFcBitState,
            colFcBitInUse,
            colIdentNumber,
            colManufacturer,
            colVersionNumber,
            colDeviceTypeId,
            colStatus,
            colBaudRate, colEnabled, colHealth
    };

    // Clearing net forces getNetwork to search for the network on its first call.
    lastLearn = null;
    net = null;
  }

  private BAbstractMbusNetwork net;

  // Image
  private static BImage deviceIcon = BImage.make("module://icons/x16/device.png");


  public BMbusDeviceManager()
  {
    initialize();
  }

}
