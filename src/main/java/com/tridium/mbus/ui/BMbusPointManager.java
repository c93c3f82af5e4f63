/*
 * Provides the workbench point manager for Mbus devices: a table of existing proxy points, a
 * discovery (learn) pane, and the step that turns discovered entries into new control points.
 * Model supplies the point table columns built in initialize and creates blank points; Learn maps
 * each BMbusPointEntry to a default name, a prefilled edit row and a point type; Controller adds
 * the discover and add commands. State shared across them is the device set by doLoadValue, the
 * lazily cached network, and the wholeName field reused by each toRow call. When a live point
 * search job completes, Learn starts a follow-up network discovery job on a new thread; any other
 * completed job refreshes the learn rows from the job's children.
 */
package com.tridium.mbus.ui;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.enums.BMbusFunction;
import com.tridium.mbus.enums.BMbusNumberType;
import com.tridium.mbus.enums.BMbusOrthogonalDescription;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.jobs.BMbusLivePointSearchDiscoveryJob;
import com.tridium.mbus.learn.BMbusPointEntry;
import com.tridium.mbus.point.BMbusPointFolder;
import com.tridium.mbus.point.BMbusProxyExt;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.control.BControlPoint;
import javax.baja.driver.BDevice;
import javax.baja.driver.point.BDefaultProxyConversion;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.driver.ui.point.PointController;
import javax.baja.driver.ui.point.PointModel;
import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.wizard.BWizard;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public final class BMbusPointManager
   extends BPointManager
{

////////////////////////////////////////////////////////////////
// Class
////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }
  /**
   * Registered type of this view; getType returns it so the framework resolves this manager by its
   * type.
   */
  public static final Type TYPE = Sys.loadType(BMbusPointManager.class);

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  protected final MgrModel makeModel()      { return new Model(this); }
  /**
   * Each factory returns an inner class that reads this manager's fields, such as cols, device and
   * the column fields used by Learn.toRow.
   */
  protected final MgrLearn makeLearn(){ return new Learn(this); }
  protected final MgrController makeController()                     { return new Controller(this); }

////////////////////////////////////////////////////////////////
// BPointManager
////////////////////////////////////////////////////////////////

  public final void doLoadValue(BObject value, Context cx)
  {
    // The base class loads the value first; the owning device is then taken from either a point
    // device extension or an Mbus point folder.
    super.doLoadValue(value, cx);

    // Only these two value kinds assign device; any other value leaves the field as it was, which
    // is null right after construction.
    if (value instanceof BPointDeviceExt)
      device = ((BPointDeviceExt)value).getDevice();
    else if (value instanceof BMbusPointFolder)
      device = ((BMbusPointFolder)value).getDevice();

    // Leases the resolved device component so the view can read it; device is read again later in
    // Learn.jobComplete to build the ord list of the follow-up job.
    device.lease();
  }

////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

  /**
   * The point manager model.
   */
  class Model extends PointModel
  {
    Model(BPointManager manager) { super(manager); }

    protected MgrColumn[] makeColumns()
    {
      // Returns the cols array built once in initialize, so the column order of the point table is
      // fixed there.
      return cols;
    }

    /**
     * Used for the New command: the chosen type is instantiated and given a fresh BMbusProxyExt
     * whose Mbus fields hold placeholder values (unit none, description "None", no orthogonal
     * description, slot 0, mode 0).
     */
    public BComponent newInstance(MgrTypeInfo ti)
      throws Exception
    {
      BMbusProxyExt ext = new BMbusProxyExt();
      ext.setMbusUnit(BMbusUnit.none);
      ext.setDescription("None");
      ext.setOrthogonalDescription(BMbusOrthogonalDescription.none);
      ext.setMessageSlotNumber(0);
      ext.setDeviceMode(0);
      BControlPoint point = (BControlPoint) ti.newInstance();
      // newCopy gives the extension its own facets object, copied from the new point's facets,
      // instead of the one the point holds.
      ext.setDeviceFacets((BFacets) point.getFacets().newCopy());
      // The extension is attached only after its fields and device facets are set.
      point.setProxyExt(ext);
      return  point;
    }
  }

////////////////////////////////////////////////////////////////
// Learn
////////////////////////////////////////////////////////////////

  private class Learn
    extends MgrLearn
  {
    Learn(BMbusPointManager mgr) { super(mgr); }

    protected MgrColumn[] makeColumns()
    {
      // Columns of the discovery table, each read straight from a BMbusPointEntry property; their
      // order here is the order shown.
      return new MgrColumn[]
      {
        new MgrColumn.Prop(BMbusPointEntry.description),
        new MgrColumn.Prop(BMbusPointEntry.orthogonalDescription),
        new MgrColumn.Prop(BMbusPointEntry.function),
        new MgrColumn.Prop(BMbusPointEntry.mbusUnit),
        new MgrColumn.Prop(BMbusPointEntry.exponent),
        new MgrColumn.Prop(BMbusPointEntry.numberType),
        new MgrColumn.Prop(BMbusPointEntry.deviceMode),
        new MgrColumn.Prop(BMbusPointEntry.recordNumber),            
        new MgrColumn.Prop(BMbusPointEntry.cycleNumber),
        new MgrColumn.Prop(BMbusPointEntry.messageSlotNumber),
        new MgrColumn.Prop(BMbusPointEntry.storageNumber),
      };
    }

    public BImage getIcon(Object entry)
    {

      // The icon comes from the first point type that toTypes offers for the entry; when the
      // entry's number type maps to no point type, the array is empty and the numeric point
      // default icon is kept.
      MgrTypeInfo[] types = toTypes(entry);
      BImage icon = defaultIcon;
      if (types.length > 0)
      {
        // The cast holds because toTypes only adds MbusMgrTypeInfo; the icon is taken from an
        // instance of the control point type, not from MbusMgrTypeInfo.getIcon.
        icon = BImage.make(((BMbusPointManager.MbusMgrTypeInfo)types[0]).getPointTypeInfo().getInstance().getIcon());
      }
      return icon;
    }

    /**
     * Returning false means existing points are never offered as matches for a discovered entry.
     */
    public boolean isMatchable(Object entry, BComponent p) { return false; }

    /**
     * Existence is decided by the entry's own is test against the component; any throwable,
     * including a failed cast of an entry that is not a BMbusPointEntry, is logged and reported as
     * not existing.
     */
    public boolean isExisting(Object entry, BComponent p)
    {
      BMbusPointEntry pde = null;
      try
      {
        pde = (BMbusPointEntry)entry;
        return pde.is(p);
      }
      catch (Throwable e)
      {
        MbusToolkit.error("Error asking is point existing");
      }
      return false;
    }

    public void jobComplete(BJob job)
    {
      // The base class handles the job first; the choice below depends on which kind of job
      // finished.
      super.jobComplete(job);
      // A finished live point search is chained into a network point discovery job instead of
      // filling the learn rows directly.
      if (job instanceof BMbusLivePointSearchDiscoveryJob)
      {
        try
        {
          // Submission and setJob run on a separate thread, so jobComplete returns without waiting
          // for the new job to be submitted.
          new Thread(new Runnable()
          {
            public final void run()
            {
              try
              {
                // The ord list holds the device slot path first and the finished live job's slot
                // path second; the database scan in doDiscover passes BOrd.NULL in that second
                // place.
                getLearn().setJob
                (
                  getNetwork().submitPointDiscoveryJob
                  (
                    BOrdList.make(new BOrd[] {device.getSlotPathOrd(),job.getSlotPathOrd()})
                  )
                );
                // Commands are refreshed again once the new job is set, so their state reflects
                // it.
                getController().updateCommands();
              }
              catch(Exception e)
              {
                // A failed submission is logged with the discovery error text from the toolkit;
                // the learn job is left as it was.
                MbusToolkit.error(MbusToolkit.getText("MbusDeviceManager.discoveryError"),e);
              }
            }
          }).start();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // This refresh runs at once on the calling thread, possibly before the thread above has
        // set the new job.
        getController().updateCommands();
      }
      else
        updateDiscoveryRows(job);
    }

    /**
     * Fills the add dialog's edit row from a discovered entry: each proxy extension column gets
     * the entry's value, then a default point name is built.
     */
    public void toRow(Object entry, MgrEditRow row)
      throws Exception
    {
      // wholeName is a manager field shared by all rows, so it is reset here before each row's
      // name is built.
      wholeName = "";
      BMbusPointEntry pde = (BMbusPointEntry) entry;
      row.setCell(colMbusUnit, pde.getMbusUnit());
      row.setCell(colDescription, BString.make(pde.getDescription()));
      row.setCell(colOrthoDescription, pde.getOrthogonalDescription());
      row.setCell(colFunction, pde.getFunction());
      row.setCell(colExponent, BInteger.make(pde.getExponent()));
      row.setCell(colNumberType, pde.getNumberType());
      row.setCell(colRecordNumber, BInteger.make(pde.getRecordNumber()));
      row.setCell(colCycleNumber, BInteger.make(pde.getCycleNumber()));
      row.setCell(colMsgSlotNumber, BInteger.make(pde.getMessageSlotNumber()));
      row.setCell(colStorageNumber, BInteger.make(pde.getStorageNumber()));
      row.setCell(colMode, BInteger.make(pde.getDeviceMode()));
      
      // Default name: description, record, cycle and slot or storage number
      if (!pde.getOrthogonalDescription().equals(BMbusOrthogonalDescription.none))
      {
        // With an orthogonal description, the name is the description, a space and the orthogonal
        // description; the space becomes an underscore below.
        wholeName = new StringBuffer().
          append(pde.getDescription().toString()).append(' ').
          append(pde.getOrthogonalDescription().toString()).toString();
      }
      else
      {
        wholeName = pde.getDescription();
      }

      String slot = "";

      // Only record numbers above 1 add a part, written as the record number minus one followed by
      // "_R"; record 0 or 1 adds nothing.
      if (pde.getRecordNumber() > 1)
      {
        String rec = new Integer(pde.getRecordNumber() - 1).toString();
        wholeName = new StringBuffer().append(wholeName).append(rec).append("_R").toString();   
      }
      String cycle = "";
      // A cycle number above zero is appended as-is, followed by "_C".
      if (pde.getCycleNumber() > 0)
      {
        cycle = new Integer(pde.getCycleNumber()).toString();
        wholeName = new StringBuffer().append(wholeName).append(cycle).append("_C").toString();
      }
               
      // The message slot is used only when the storage number is below 1; otherwise a nonzero
      // storage wins. Example: description "Energy", record 3, cycle 2, slot 4, storage 0 gives
      // "Energy" then "Energy2_R", "Energy2_R2_C" and "Energy2_R2_CSL4".
      if ( (pde.getMessageSlotNumber() != 0) && (pde.getStorageNumber() < 1))
      {
        slot = new Integer(pde.getMessageSlotNumber()).toString();
        wholeName = new StringBuffer().append(wholeName).append("SL").append(slot).toString();
      }
      else if (pde.getStorageNumber() != 0)
      {
        // Reached when slot is 0, or slot is nonzero with storage 1 or more, or slot is 0 with a
        // negative storage, which yields a name part such as "ST-1".
        slot = new Integer(pde.getStorageNumber()).toString();
        wholeName = new StringBuffer().append(wholeName).append("ST").append(slot).toString();
      }

      // Spaces turn into underscores before trimming, so trim only strips other leading or
      // trailing whitespace.
      wholeName = wholeName.replace(' ','_');
      wholeName = wholeName.trim();

      row.setDefaultName(wholeName);
    }



    public MgrTypeInfo[] toTypes(Object entry)
    {
      // Each number type maps to exactly one control point type: numericIp to NumericPoint,
      // booleanIp to BooleanPoint, enumIp to EnumPoint, and both dateIp and stringIp to
      // StringPoint; any other number type yields an empty array.
      BMbusPointEntry dpe = (BMbusPointEntry)entry;
      // Array is built with the element class (MgrTypeInfo), so trim returns an array of that type
      // and the cast holds.
      final Array array = new Array(MgrTypeInfo.class);
      if (dpe.getNumberType().equals(BMbusNumberType.numericIp))
      {
        // Every branch passes the same entry fields; only the point type looked up from the
        // registry by its module and type name differs.
        array.add(new MbusMgrTypeInfo(
                          dpe.getMbusUnit(),
                          dpe.getDescription(),
                          Sys.getRegistry().getType("control:NumericPoint"),
                          dpe.getOrthogonalDescription(),
                          dpe.getMessageSlotNumber(),
                          dpe.getStorageNumber(),
                          dpe.getRecordNumber(),
                          dpe.getCycleNumber(),
                          dpe.getExponent(),
                          dpe.getFunction(),
                          dpe.getDeviceMode()
                        ));
      }
      else if (dpe.getNumberType().equals(BMbusNumberType.booleanIp))
      {
        array.add(new MbusMgrTypeInfo(
                          dpe.getMbusUnit(),
                          dpe.getDescription(),
                          Sys.getRegistry().getType("control:BooleanPoint"),
                          dpe.getOrthogonalDescription(),
                          dpe.getMessageSlotNumber(),
                          dpe.getStorageNumber(),
                          dpe.getRecordNumber(),
                          dpe.getCycleNumber(),
                          dpe.getExponent(),
                          dpe.getFunction(),
                          dpe.getDeviceMode()
                        ));
      }
      else if (dpe.getNumberType().equals(BMbusNumberType.enumIp))
      {
        array.add(new MbusMgrTypeInfo(
                          dpe.getMbusUnit(),
                          dpe.getDescription(),
                          Sys.getRegistry().getType("control:EnumPoint"),
                          dpe.getOrthogonalDescription(),
                          dpe.getMessageSlotNumber(),
                          dpe.getStorageNumber(),
                          dpe.getRecordNumber(),
                          dpe.getCycleNumber(),
                          dpe.getExponent(),
                          dpe.getFunction(),
                          dpe.getDeviceMode()
                        ));
      }
      else if ( (dpe.getNumberType().equals(BMbusNumberType.dateIp)) || (dpe.getNumberType().equals(BMbusNumberType.stringIp)) )
      {
        array.add(new MbusMgrTypeInfo(
                          dpe.getMbusUnit(),
                          dpe.getDescription(),
                          Sys.getRegistry().getType("control:StringPoint"),
                          dpe.getOrthogonalDescription(),
                          dpe.getMessageSlotNumber(),
                          dpe.getStorageNumber(),
                          dpe.getRecordNumber(),
                          dpe.getCycleNumber(),
                          dpe.getExponent(),
                          dpe.getFunction(),
                          dpe.getDeviceMode()
                        ));
      }

      return (MgrTypeInfo[])array.trim();
    }
  }

////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////

  /**
   * The point manager controller.
   */
  class Controller extends PointController
  {
    Controller(BPointManager manager) { super(manager); }

    protected MgrController.IMgrCommand[] makeCommands()
    {
      // Only these commands are offered by this manager, in this order.
      return new MgrController.IMgrCommand[]
      {
        newCommand,
        newFolder,
        allDescendants,
        edit,
        learnMode,
        discover,
        add
      };
    }

    /**
     * Open wizard to perform a point discovery.
     */
    public CommandArtifact doDiscover(Context cx)
      throws Exception
    {
      // The base discover runs first; the wizard below decides which discovery job, if any, is
      // started.
      super.doDiscover(cx);

      // The wizard gets the device ord only when a containing BMbusDevice is found above the
      // current value.
      PointDiscoveryWizardModel model = new PointDiscoveryWizardModel();
      BMbusDevice mbusDevice = getDevice();
      if (mbusDevice != null)
        model.setDevice(mbusDevice.getAbsoluteOrd());

      // The wizard result is read as soon as open returns; when the user did not finish, discovery
      // ends with no job.
      BWizard.open(getManager(), model);
      if (!model.isUserFinished())
        return null;

      // A database scan submits a network point discovery job with the device path and a null
      // second ord; a live scan submits the device's live point job with the wizard options, and
      // its completion starts the chained job in Learn.jobComplete. If neither is chosen, no job
      // is set.
      if (model.isDatabasePointScan())
        getLearn().setJob(getNetwork().submitPointDiscoveryJob(BOrdList.make(new BOrd[] {mbusDevice.getSlotPathOrd(),BOrd.NULL})));
      else if (model.isLivePointScan())
        getLearn().setJob(mbusDevice.submitLivePointsDiscoveryJob(model.getPointDiscoverOptions()));
      // Every path returns no command artifact.
      return null;
    }

    /**
     * Update command enable statuses based on current selection.
     */
    public void updateCommands()
    {
      // The base class updates its own commands first; add is then tied to the learn table
      // selection.
      super.updateCommands();

      // The learn table may not exist yet, in which case the add state is left unchanged.
      if (getLearn().getTable() != null)
      {
        add.setEnabled
        (
          getLearn().getTable().getSelectedObject() != null
        );
      }
    }
  }

  /**
   * Update descendant discovery rows.
   */
  private final void updateDiscoveryRows(BComponent job)
  {
    // Collects the discovered entries stored as children of the finished job.
    BMbusPointEntry[] entries =
      job.getChildren(BMbusPointEntry.class);

    // Each entry loads its slots before the table receives it, so toRow and the columns read
    // loaded properties.
    for(int i=0; i< entries.length; i++)
      entries[i].loadSlots();

    // The loaded entries become the root rows of the discovery table.
    getLearn().updateRoots(entries);
  }

/**
  * Get the containing MbusNetwork.
*/
  public final BAbstractMbusNetwork getNetwork()
  {
    // The network is found once by walking up from the current value and then cached; a null
    // result is not cached, so the walk repeats on the next call.
    if (net==null)
      net = findNetwork((BComponent)getCurrentValue());
    return net;
  }

/**
  * Get the containing BMbusDevice.
*/
  public final BMbusDevice getDevice()
  {
    // Unlike getNetwork, the device is not cached: each call walks the parents again and returns
    // null when no BMbusDevice lies above the current value.
    BComponent comp = (BComponent)getCurrentValue();

    // The walk stops at the first BMbusDevice or when a parent is null, so the result is either
    // that device or null.
    while( !(comp instanceof BMbusDevice) && (comp!=null) )
          comp = (BComponent)comp.getParent();

    return (BMbusDevice)comp;   
  }

  /**
   * Recursive walk up the parent chain: the component itself is returned if it is a network, and
   * null is returned once the chain runs out.
   */
  private final BAbstractMbusNetwork findNetwork(BComponent bc)
  {
    if (bc==null)
      return null;

    if (bc instanceof BAbstractMbusNetwork)
      return (BAbstractMbusNetwork)bc;
    else
      return findNetwork((BComponent)bc.getParent());
  }


////////////////////////////////////////////////////////////////
// Class Members
////////////////////////////////////////////////////////////////

  static Lexicon lex = Lexicon.make(BMbusPointManager.class);

  /**
   * Fallback icon for learn rows whose entry maps to no point type.
   */
  private static final BImage defaultIcon = BImage.make("module://icons/x16/control/numericPoint.png");

////////////////////////////////////////////////////////////////
// Members
////////////////////////////////////////////////////////////////

  String wholeName;

  MgrColumn colPath;
  MgrColumn colName;
  MgrColumn colType;
  MgrColumn colToString;
  MgrColumn colEnabled;
  MgrColumn colFacets;
  MgrColumn colTuning;
  MgrColumn colDeviceFacets;
  MgrColumn colConversion;
  MgrColumn colFaultCause;


  /**
   * Proxy extension columns shown in the point table; Learn.toRow also sets them to prefill the
   * edit row from a discovered entry.
   */
  private MgrColumn colDescription;
  private MgrColumn colOrthoDescription;
  private MgrColumn colFunction;
  private MgrColumn colMbusUnit;
  private MgrColumn colExponent;
  private MgrColumn colNumberType;
  private MgrColumn colRecordNumber;
  private MgrColumn colMsgSlotNumber;
  private MgrColumn colStorageNumber;
  private MgrColumn colCycleNumber;
  private MgrColumn colMode;

  /**
   * Column order of the point table, built in initialize and returned by Model.makeColumns.
   */
  MgrColumn[] cols;
  
  BMbusPointEntry[] lastLearn;

  /**
   * Set by doLoadValue and read by Learn.jobComplete for the follow-up job's ord list.
   */
  private BDevice device;
  /**
   * Cache for getNetwork, filled on the first successful lookup.
   */
  private BAbstractMbusNetwork net;

////////////////////////////////////////////////////////////////
// Initialize
////////////////////////////////////////////////////////////////

  private final void initialize()
  {
    // Resets the shared name buffer that Learn.toRow rebuilds for each row.
    wholeName = "";
    
    colPath          = new MgrColumn.Path(2);
    colName          = new MgrColumn.Name();
    colType          = new MgrColumn.Type(4);
    colToString      = new MgrColumn.ToString("Out", 4);
    // Each PropPath column reads a property of the point's proxy extension: the first Property
    // selects proxyExt on the control point, the second the property inside it; the trailing
    // integer is a flag value handed to MgrColumn.
    colEnabled       = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BProxyExt.enabled
                                              }, 3);
    colFacets        = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.facets
                                              }, 1);
    colTuning        = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BProxyExt.tuningPolicyName
                                              }, 1);
    colDeviceFacets = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BProxyExt.deviceFacets
                                              }, 3);
    colConversion  = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BProxyExt.conversion
                                              }, 3);

    colFaultCause   = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BProxyExt.faultCause
                                              }, 2);

    // These columns read properties declared on BMbusProxyExt, the extension type given to points
    // by Model.newInstance and MbusMgrTypeInfo.newInstance.
    colDescription     = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BMbusProxyExt.description
                                              }, 5);
    colOrthoDescription = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BMbusProxyExt.orthogonalDescription
                                              }, 5);
    colFunction        = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BMbusProxyExt.function
                                              }, 5);
    colMbusUnit        = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BMbusProxyExt.mbusUnit
                                              }, 5);
    colExponent        = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BMbusProxyExt.exponent
                                              }, 5);
    colNumberType      = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BMbusProxyExt.numberType
                                              }, 5);
    colRecordNumber    = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BMbusProxyExt.recordNumber
                                              }, 1);
    colMsgSlotNumber   = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BMbusProxyExt.messageSlotNumber
                                              }, 5);
    colStorageNumber   = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BMbusProxyExt.storageNumber
                                              }, 5);
    colCycleNumber     = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BMbusProxyExt.cycleNumber
                                              }, 5);
    colMode            = new MgrColumn.PropPath(new Property[] {
                                              BControlPoint.proxyExt, BMbusProxyExt.deviceMode
                                              }, 5);                                                                                                                
    // This order, not the declaration order, is the table's column order: name first, message slot
    // number last.
    cols = new MgrColumn[]
    {
      colName,colDescription,colOrthoDescription,colFunction,colMbusUnit,
      colExponent,colToString,colMode,colRecordNumber,colCycleNumber,
      colFacets,colStorageNumber,colTuning,colConversion,
      colFaultCause,colPath,colType,colEnabled,colNumberType,
      colMsgSlotNumber
    };

    lastLearn = null;
    device = null;
    net = null;

  }

  public BMbusPointManager()
  {
    super();
    // Columns and state are built right after the base constructor, before the manager is used.
    initialize();
  }

////////////////////////////////////////////////////////////////
// Class MgrTypeInfo
////////////////////////////////////////////////////////////////

  public static class MbusMgrTypeInfo
    extends MgrTypeInfo
  {
    /**
     * Returned by getIcon for every instance, whatever its point type; Learn.getIcon uses the
     * point type's own icon instead.
     */
    private static final BImage defaultIcon = BImage.make("module://icons/x16/statusNumeric.png");

    /**
     * Control point type chosen by Learn.toTypes from the entry's number type; newInstance
     * instantiates it.
     */
    private TypeInfo pntType;

    private BMbusUnit mbusUnit;
    private String description;
    private int msgSlotNumber;
    private int recordNumber,storageNumber;
    private BMbusFunction function;
    private int cycleNumber;
    /**
     * Built in the constructor; it keeps the "Invalid" set by initialize when building the name
     * throws.
     */
    private String displayName;
    private BMbusOrthogonalDescription orthoDesc;
    private int exponent;
    private int mode;

    public BImage getIcon()
    {
      return defaultIcon;
    }

    public String getDisplayName()
    {
      return displayName;
    }

    public BProxyConversion getConverter()
    {
      // Points built from this info use the default proxy conversion.
      return BDefaultProxyConversion.DEFAULT;
    }

    public TypeInfo getPointTypeInfo()
    {
      return pntType;
    }

    /**
     * Builds a control point of the stored type with a BMbusProxyExt holding every field captured
     * from the discovered entry.
     */
    public BComponent newInstance()
    {
      BFacets fs;
      BMbusProxyExt ext = new BMbusProxyExt();
      BControlPoint point = (BControlPoint)pntType.getInstance();
      ext.setMbusUnit(mbusUnit);
      ext.setDescription(description);
      ext.setOrthogonalDescription(orthoDesc);
      ext.setRecordNumber(recordNumber);
      ext.setCycleNumber(cycleNumber);
      ext.setMessageSlotNumber(msgSlotNumber);
      ext.setStorageNumber(storageNumber);
      ext.setFunction(function);
      ext.setExponent(exponent);
      ext.setDeviceMode(mode);

      // -- Exponent (negative exponents case)
      int decimals = 0;
      // Only negative exponents set decimals: exponent -3 gives 3 decimals, while 0 or any
      // positive exponent gives 0.
      if (exponent < 0)
        decimals=-exponent;

      // The Mbus unit is mapped to a platform unit for numeric facets, and the same facets object
      // is set as the extension's device facets and as the point's facets.
      fs = BFacets.makeNumeric(BMbusUnit.getNiagaraUnits(mbusUnit), decimals);
      ext.setDeviceFacets(fs);
      point.setProxyExt(ext);
      point.setFacets(fs);
      return point;
    }

    /**
     * Discovered entries are never matched to existing points through this type info either.
     */
    public boolean isMatchable(BComponent p) { return false; }    

    /**
     * Defaults every field, including function instantaneous and displayName "Invalid", before the
     * constructor stores its arguments.
     */
    private final void initialize()
    {
      pntType = null;
      mbusUnit = null;
      description = null;
      msgSlotNumber = 0;
      function = BMbusFunction.instantaneous;
      storageNumber = 0;
      recordNumber = 0;
      cycleNumber = 0;
      displayName = "Invalid"; 
      orthoDesc = null;
      exponent = 0;
      mode = 0;      
    }

    public MbusMgrTypeInfo(BMbusUnit mbusUnit,
                           String description,
                           TypeInfo pntType,
                           BMbusOrthogonalDescription  orthoDesc,
                           int msgSlotNumber,
                           int storageNumber,
                           int recordNumber,
                           int cycleNumber,
                           int exponent,
                           BMbusFunction function,
                           int mode)
    {
      super();

      // Defaults are set first, then each argument overwrites its field; only displayName is left
      // for the block below.
      initialize();
      this.mbusUnit = mbusUnit;
      this.description = description;
      this.orthoDesc = orthoDesc;
      this.pntType = pntType;
      this.exponent = exponent;
      this.msgSlotNumber = msgSlotNumber;
      this.recordNumber = recordNumber;
      this.cycleNumber = cycleNumber;
      this.storageNumber = storageNumber;
      this.function = function;
      this.mode = mode;

      try {
        // A null orthogonal description or description throws here, and the catch leaves
        // displayName as "Invalid".
        if (!orthoDesc.equals(BMbusOrthogonalDescription.none))
          this.displayName = new StringBuffer().
            append(description.toString()).append(' ').
            append(orthoDesc.toString()).toString();
        else
          this.displayName = description.toString();        

        // The slot or storage number is appended with no prefix, unlike toRow's "SL" and "ST":
        // "Energy" with slot 2 and storage 0 gives "Energy2", and with storage 5 gives "Energy5";
        // record and cycle numbers are not part of this name.
        if ((msgSlotNumber != 0) &&
            (storageNumber < 1))
          displayName += new Integer(msgSlotNumber).toString();
        else if (storageNumber != 0)
          displayName += new Integer(storageNumber).toString();
  
        }
      catch (Exception e)
      {
        // The error is logged only when the toolkit has a log; otherwise it is dropped silently.
        if (MbusToolkit.getLog() != null)
          MbusToolkit.error("Error Point Manager MbusMgrTypeInfo", e);
      }
    }
  }
}
