/*
 * Builds one point entry for each dynamic point of a device whose cycle number is below the
 * device's cycle quantity. Before that, it copies the log of an optional previous job into this
 * job's log. Unlike the history import discovery job, it merges no points, so every field, storage
 * number included, is copied as is. If the network database has no record for the device, only the
 * copied log is produced.
 */
package com.tridium.mbus.learn;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.db.BMbusDeviceData;
import com.tridium.mbus.db.BMbusPointData;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.job.BJob;
import javax.baja.job.BSimpleJob;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This job builds point entries from the dynamic points found in the
 * network database for a device.
 */
public final class BMbusPointDiscoveryJob
        extends BSimpleJob
{
  ///////////////////////////////////////////////////////////////
  // Properties
  ///////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>networkOrd</code> property.
   */
  public static final Property networkOrd      = newProperty(0, BOrd.NULL, null);

  /**
   * This property defines the network for which point discovery is done.
   */
  public BOrd getNetworkOrd() {
    return (BOrd) get(networkOrd);
  }

  public void setNetworkOrd(BOrd v) {
    set(networkOrd, v, null);
  }

  /**
   * Slot for the <code>deviceOrd</code> property.
   */
  public static final Property deviceOrd      = newProperty(0, BOrd.NULL, null);

  /**
   * This property defines the device for which point discovery is done.
   */
  public BOrd getDeviceOrd() {
    return (BOrd) get(deviceOrd);
  }

  public void setDeviceOrd(BOrd v) {
    set(deviceOrd, v, null);
  }

  /**
   * Slot for the <code>previousJobOrd</code> property.
   */
  public static final Property previousJobOrd      = newProperty(0, BOrd.NULL, null);

  /**
   * The previous job whose log is copied into this job's log.
   */
  public BOrd getPreviousJobOrd() {
    return (BOrd) get(previousJobOrd);
  }

  public void setPreviousJobOrd(BOrd v) {
    set(previousJobOrd, v, null);
  }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BMbusPointDiscoveryJob.class);

  public Type getType() {
    return TYPE;
  }

  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////

  public BMbusPointDiscoveryJob()
  {
  }

  /**
   * previousJob may be BOrd.NULL, and run then skips copying any log.
   */
  public BMbusPointDiscoveryJob(BOrd network, BOrd device, BOrd previousJob)
  {
    setNetworkOrd(network);
    setDeviceOrd(device);
    setPreviousJobOrd(previousJob);
  }

  ////////////////////////////////////////////////////////////////
  // Run
  ////////////////////////////////////////////////////////////////

  public void run(Context cx) throws Exception
  {
    // The test is by reference, so only the BOrd.NULL instance itself skips this block. Any other
    // ord is resolved, and any failure while resolving or copying is swallowed by the catch below.
    if ( getPreviousJobOrd() != BOrd.NULL ) {
      try {
        BObject job = getPreviousJobOrd().get(this);
        // A target that is not a job is skipped without any log output.
        if ( job != null && job instanceof BJob )
        {
          JobLogItem[] items = ((BJob)job).log().getItems();
          log().message(MbusToolkit.lex.getText("MbusNetworkPointDiscovery.dataSourceOutputStart",
                  new Object[]{String.valueOf(((BJob)job).getDisplayName(null))}));
          for(int i=0;i<items.length;i++ ) {
            if ( items[i] != null ) {
              // Null items and messages that are empty after trimming are left out; each copied
              // line carries a "--> " prefix.
              String message = items[i].getMessage();
              if ( message.trim().length() > 0 )
                log().message("--> " + message);
            }
          }
          // If an exception ends the copy early, this closing message is not written.
          log().message(MbusToolkit.getText("MbusNetworkPointDiscovery.dataSourceOutputEnd"));
        }
      } catch(Throwable t) {
        // intentionally ignore.
      }
    }

    // Both ords are resolved relative to this job and cast. A target of another type ends the run
    // with a ClassCastException, unlike the previous-job step, whose errors are ignored.
    BAbstractMbusNetwork network = (BAbstractMbusNetwork) getNetworkOrd().get(this);
    BMbusDevice device = (BMbusDevice) getDeviceOrd().get(this);

    BMbusDeviceData data = network.getNetworkDatabase().getSpecificDeviceInformation(device);
    // With no device record, neither transfer message is logged and no entry is added.
    if (data != null)
    {
      // pick the dynamic points
      log().message(MbusToolkit.getText("MbusNetworkPointDsicovery.transferStart"));
      BMbusPointData[] point = data.getDynamicPointData();
      int count = point.length;

      for(int i=0;i<count;i++) {
        BMbusPointEntry e = new BMbusPointEntry();
        e.setMbusUnit(point[i].getUnit());
        e.setDescription(point[i].getDescription());
        e.setOrthogonalDescription(point[i].getOrthogonalDescription());
        e.setNumberType(point[i].getNumberType());
        e.setMessageSlotNumber(point[i].getMessageSlotNumber());
        e.setRecordNumber(point[i].getRecordNumber());
        e.setCycleNumber(point[i].getCycleNumber());
        e.setStorageNumber(point[i].getStorageNumber());
        e.setExponent(point[i].getExponent());
        e.setFunction(point[i].getFunction());
        e.setDeviceMode(point[i].getDeviceMode());

        // Example: with a cycle quantity of 2, points with cycle numbers 0 and 1 are added and one
        // with cycle number 2 is skipped.
        if ( e.getCycleNumber() < device.getCycleQuantity() ) {
          add(null, e);
        }
      }
      log().message(MbusToolkit.getText("MbusNetworkPointDsicovery.transferEnd"));
    }
  }
}
