/*
 * Shows the history import descriptors under an Mbus device's history extension and lets the user
 * discover records read from that device and add them. Controller.doDiscover runs the base
 * discovery, resolves the network and the device, and hands the job that the network submits to
 * Learn. When that job finishes, Learn.jobComplete calls updateDiscoveryRows, which loads each
 * discovered entry's slots and makes the entries the learn table's roots. Learn.toRow then copies
 * an entry's fields into the cells of the import columns built by initColumns. The network and
 * device lookups are cached in fields that discovery and the getters share.
 */
package com.tridium.mbus.ui;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.history.BMbusHistoryImport;
import com.tridium.mbus.learn.BMbusHistoryImportEntry;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.driver.history.BHistoryDeviceExt;
import javax.baja.driver.ui.history.ArchiveManagerController;
import javax.baja.driver.ui.history.ArchiveModel;
import javax.baja.driver.ui.history.BHistoryImportManager;
import javax.baja.driver.ui.history.ImportModel;
import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Array;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * The Mbus history import view.
 */
public final class BMbusHistoryImportManager extends BHistoryImportManager
{
  public static final Type TYPE;

  private MgrColumn colDescription;

  private MgrColumn colOrthoDescription;

  private MgrColumn colFunction;

  private MgrColumn colMbusUnit;

  private MgrColumn colExponent;

  private MgrColumn colNumberType;

  private MgrColumn colRecordNumber;

  private MgrColumn colMsgSlotNumber;

  private MgrColumn colFacets;

  private MgrColumn colConversion;

  private MgrColumn colStorageNumber;

  private MgrColumn colManuSpecDef;

  private MgrColumn colMode;

  /**
   * Cached by getDevice and overwritten on each discovery; null until one of them runs.
   */
  private BMbusDevice device;

  private BAbstractMbusNetwork network;

  /**
   * A single image shared by every manager instance and returned by Learn.getIcon for every
   * discovered row.
   */
  private static BImage icon;

////////////////////////////////////////////////////////////////
// ImportModel
////////////////////////////////////////////////////////////////

private class MbusImportModel
  extends ImportModel
{
  public MbusImportModel()
  {
    super(BMbusHistoryImportManager.this);
  }

  /**
   * Puts the Mbus-specific columns ahead of the columns from the base import model, so they come
   * first in the table.
   */
  protected MgrColumn[] makeColumns()
  {
    // The Array is typed with the element class so that trim() produces a real MgrColumn[] and the
    // cast below succeeds.
    Array a = new Array(MgrColumn.class);

    a.add(colDescription);
    a.add(colMbusUnit);

    a.add(colOrthoDescription);

    a.add(colFunction);
    a.add(colExponent);
    a.add(colNumberType);
    a.add(colMode);
    a.add(colRecordNumber);
    a.add(colMsgSlotNumber);
    a.add(colFacets);
    a.add(colStorageNumber);
    a.add(colConversion);
    a.add(colManuSpecDef);

    a.addAll(super.makeColumns());

    return (MgrColumn[]) a.trim();
  }

  public MgrTypeInfo[] getNewTypes()
  {
    return MgrTypeInfo.makeArray(BMbusHistoryImport.TYPE);
  }
}

///////////////////////////////////////////////////////////////
// Controller
///////////////////////////////////////////////////////////////

private class Controller
  extends ArchiveManagerController
{
  Controller()
  {
    super(BMbusHistoryImportManager.this);
  }

  public CommandArtifact doDiscover(Context cx)
    throws Exception
  {
    // perform the base history discovery
    super.doDiscover(cx);

    network = getNetwork();
    // The device is taken as the parent of the history extension being viewed; if the current
    // value is not a BHistoryDeviceExt whose parent is a BMbusDevice, these casts throw
    // ClassCastException.
    device = (BMbusDevice)((BHistoryDeviceExt)BMbusHistoryImportManager.this.getCurrentValue().asComponent()).getParent();

    // The network runs the discovery against the device's slot path. Setting the job on Learn is
    // what later leads to jobComplete and the filling of discovery rows. Returning null means no
    // command artifact is produced.
    BMbusHistoryImportManager.this.getLearn().setJob(network.submitHistoryImportDiscoveryJob(device.getSlotPathOrd()));
    return null;
  }
}

///////////////////////////////////////////////////////////////
// Learn
///////////////////////////////////////////////////////////////

private class Learn
  extends MgrLearn
{
  Learn()
  {
    super(BMbusHistoryImportManager.this);
  }

  protected MgrColumn[] makeColumns()
  {
    return new MgrColumn[]
    {
      new MgrColumn.Prop(BMbusHistoryImportEntry.description),
      new MgrColumn.Prop(BMbusHistoryImportEntry.orthogonalDescription),
      new MgrColumn.Prop(BMbusHistoryImportEntry.function),
      new MgrColumn.Prop(BMbusHistoryImportEntry.mbusUnit),
      new MgrColumn.Prop(BMbusHistoryImportEntry.exponent),
      new MgrColumn.Prop(BMbusHistoryImportEntry.deviceMode),
      new MgrColumn.Prop(BMbusHistoryImportEntry.recordNumber),
      new MgrColumn.Prop(BMbusHistoryImportEntry.messageSlotNumber),
      new MgrColumn.Prop(BMbusHistoryImportEntry.facets),
      new MgrColumn.Prop(BMbusHistoryImportEntry.historyId),
      new MgrColumn.Prop(BMbusHistoryImportEntry.manuSpecDefElementOrd),
      new MgrColumn.Prop(BMbusHistoryImportEntry.storageNumber),
    };
  }

  /**
   * Every discovered row is added as a BMbusHistoryImport, the single new type the import model
   * offers.
   */
  public MgrTypeInfo[] toTypes(Object row)
  {
    return BMbusHistoryImportManager.this.getModel().getNewTypes();
  }

  /**
   * Returning false means a discovered row is never paired with an existing component for
   * matching, whatever the row holds.
   */
  public boolean isMatchable(Object row, BComponent base)
  {
    return false;
  }

  public BImage getIcon(Object row)
  {
    return icon;
  }

  public void toRow(Object row, MgrEditRow mgrRow)
    throws Exception
  {
    BMbusHistoryImportEntry entry = (BMbusHistoryImportEntry)row;

    mgrRow.setCell(colDescription, BString.make(entry.getDescription()));
    mgrRow.setCell(colOrthoDescription, entry.getOrthogonalDescription());
    mgrRow.setCell(colFunction, entry.getFunction());
    mgrRow.setCell(colMbusUnit, entry.getMbusUnit());
    mgrRow.setCell(colExponent, BInteger.make(entry.getExponent()));

    mgrRow.setCell(colMode, BInteger.make(entry.getDeviceMode()));
    mgrRow.setCell(colNumberType, entry.getNumberType());
    mgrRow.setCell(colRecordNumber, BInteger.make(entry.getRecordNumber()));
    mgrRow.setCell(colMsgSlotNumber, BInteger.make(entry.getMessageSlotNumber()));
    mgrRow.setCell(colStorageNumber, BInteger.make(entry.getStorageNumber()));
    mgrRow.setCell(colManuSpecDef, entry.getManuSpecDefElementOrd());

    // Facets are built from the Niagara units mapped from the entry's Mbus unit, with a numeric
    // precision of 4.
    BFacets facets = BFacets.makeNumeric(BMbusUnit.getNiagaraUnits(entry.getMbusUnit()), 4);
    mgrRow.setCell(colFacets, facets);

    // get the history id column from the archive model
    ArchiveModel model = (ArchiveModel)getManager().getModel();

    // set the history name of the row
    mgrRow.setCell(model.idCol, entry.getHistoryId());
  }

  /**
   * Any error from the cast or from entry.is is swallowed and the row is reported as not existing;
   * a trace message is written only when Mbus tracing is on.
   */
  public boolean isExisting(Object row, BComponent base)
  {
    boolean exists = false;
    try
    {
      BMbusHistoryImportEntry entry = (BMbusHistoryImportEntry)row;
      exists = entry.is(base);
    }
    catch (Throwable e)
    {
      if (MbusToolkit.isTraceOn())
      {
        MbusToolkit.trace("Error asking is device is existing");
      }
    }

    return exists;
  }

  /**
   * The base handling runs first, and then the finished job's children are turned into learn rows.
   */
  public void jobComplete(BJob job)
  {
    super.jobComplete(job);
    updateDiscoveryRows(job);
  }

}

/**
 * On discovery completed we load up all the slots for each discovery result.
 */

private final void updateDiscoveryRows(BComponent results)
{
  // Only children of type BMbusHistoryImportEntry are taken; a job with no such children leaves
  // the learn table with an empty root list.
  BMbusHistoryImportEntry[] entries = results.getChildren(BMbusHistoryImportEntry.class);
  for(int i = 0; i < entries.length; i++)
  {
    // Each entry's slots are loaded before the entries are handed to updateRoots.
    entries[i].loadSlots();
  }

  getLearn().updateRoots(entries);
}

/**
 * Looks the network up by walking up from the current value and caches it. When no ancestor is a
 * BAbstractMbusNetwork the result is null, so a later call searches again.
 */
public final BAbstractMbusNetwork getNetwork()
{
  if (network == null)
  {
    BComponent c = (BComponent)getCurrentValue();
    network = findNetwork(c);
  }
  return network;
}

/**
 * Recurses through parents until it reaches a network or runs past the root, where getParent gives
 * null.
 */
private final BAbstractMbusNetwork findNetwork(BComponent base)
{
  if (base == null)
  {
    return null;
  }
  if (base instanceof BAbstractMbusNetwork)
  {
    return (BAbstractMbusNetwork)base;
  }
  else
  {
    return findNetwork((BComponent)base.getParent());
  }
}

/**
 * Uses the same caching as getNetwork, but for the nearest BMbusDevice, which may be the current
 * value itself.
 */
public final BMbusDevice getDevice()
{
  if (device == null)
  {
    BComponent c = (BComponent)getCurrentValue();
    device = findDevice(c);
  }
  return device;
}

private final BMbusDevice findDevice(BComponent base)
{
  if (base == null)
  {
    return null;
  }
  if (base instanceof BMbusDevice)
  {
    return (BMbusDevice)base;
  }
  else
  {
    return findDevice((BComponent)base.getParent());
  }
}

public final Type getType() { return TYPE; }

protected final ImportModel makeImportModel()
{
  return new MbusImportModel();
}

/**
 * Construct a new controller
 */
public final MgrController makeController()
{
  return new Controller();
}

/**
 * Construct a new learn
 */
public final MgrLearn makeLearn()
{
  return new Learn();
}

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

/**
 * Initialize columns
 */
private final void initColumns()
{
  colDescription = new MgrColumn.Prop(BMbusHistoryImport.description, 1);
  colOrthoDescription = new MgrColumn.Prop(BMbusHistoryImport.orthogonalDescription, 1);
  colFunction = new MgrColumn.Prop(BMbusHistoryImport.function, 1);
  colMbusUnit = new MgrColumn.Prop(BMbusHistoryImport.mbusUnit, 1);
  colExponent = new MgrColumn.Prop(BMbusHistoryImport.exponent, 1);
  colNumberType = new MgrColumn.Prop(BMbusHistoryImport.numberType, 1);
  colRecordNumber = new MgrColumn.Prop(BMbusHistoryImport.recordNumber, 5);
  colMsgSlotNumber = new MgrColumn.Prop(BMbusHistoryImport.messageSlotNumber, 5);
  colFacets = new MgrColumn.Prop(BMbusHistoryImport.facets, 1);
  colConversion = new MgrColumn.Prop(BMbusHistoryImport.conversion, 1);
  colStorageNumber = new MgrColumn.Prop(BMbusHistoryImport.storageNumber, 5);
  colManuSpecDef = new MgrColumn.Prop(BMbusHistoryImport.manuSpecDefElementOrd, 1);
  colMode = new MgrColumn.Prop(BMbusHistoryImport.deviceMode, 5);

  // Clears both cached lookups, so a new manager resolves them from its own current value.
  device = null;
  network = null;
}

public BMbusHistoryImportManager()
{
  initColumns();
}


static
{
  TYPE = Sys.loadType(BMbusHistoryImportManager.class);
  // Loaded once when the class is loaded, together with TYPE.
  icon = BImage.make("module://icons/x16/device.png");
}


}
