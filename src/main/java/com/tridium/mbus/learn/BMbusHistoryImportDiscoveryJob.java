/*
 * Builds history import entries for one device from the dynamic points in the network database.
 * Only points whose cycle number is below the device's cycle quantity are used. Points that share
 * unit, description, function, record number, device mode, message slot and orthogonal description
 * are merged into one entry. Each entry gets a history id built from the device name and the
 * point's description, and is added as a child of this job. The network and device ords must be
 * set before run.
 */
package com.tridium.mbus.learn;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.db.BMbusDeviceData;
import com.tridium.mbus.db.BMbusPointData;
import com.tridium.mbus.enums.BMbusNumberType;
import com.tridium.mbus.enums.BMbusOrthogonalDescription;

import javax.baja.history.BHistoryId;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This job builds history import entries from the dynamic points found
 * in the network database for a device.
 */
public final class BMbusHistoryImportDiscoveryJob
        extends BSimpleJob
{
  ///////////////////////////////////////////////////////////////
  // Properties
  ///////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>networkOrd</code> property.
   */
  public static final Property networkOrd  = newProperty(0, BOrd.NULL, null);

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
  public static final Property deviceOrd  = newProperty(0, BOrd.NULL, null);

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
   * Slot for the <code>numberType</code> property.
   */
  public static final Property numberType  = newProperty(Flags.HIDDEN, BMbusNumberType.notKnown, null);

  /**
   * History number type.
   */
  public BMbusNumberType getNumberType() {
    return (BMbusNumberType) get(numberType);
  }

  public void setNumberType(BMbusNumberType v) {
    set(numberType, v, null);
  }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BMbusHistoryImportDiscoveryJob.class);

  public Type getType() {
    return TYPE;
  }

  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////

  public BMbusHistoryImportDiscoveryJob()
  {
  }

  /**
   * Stores both ords so run can resolve them later; the no-argument constructor leaves them at
   * BOrd.NULL.
   */
  public BMbusHistoryImportDiscoveryJob(BOrd network, BOrd device)
  {
    setNetworkOrd(network);
    setDeviceOrd(device);
  }

  ////////////////////////////////////////////////////////////////
  // Run
  ////////////////////////////////////////////////////////////////

  public void run(Context cx) throws Exception
  {
    // Both ords are resolved relative to this job and cast, so a target of another type ends the
    // run with a ClassCastException.
    BAbstractMbusNetwork network = (BAbstractMbusNetwork) getNetworkOrd().get(this);
    BMbusDevice device = (BMbusDevice) getDeviceOrd().get(this);

    // When the database holds no record for the device, the job ends without adding any entry.
    BMbusDeviceData data = network.getNetworkDatabase().getSpecificDeviceInformation(device);
    if (data != null)
    {
      // pick the dynamic points
      BMbusPointData[] point = data.getDynamicPointData();

      // lets iterate them and pick up the same type of points.
      BMbusPointData[] ref = new BMbusPointData[point.length];
      // ref is sized to the input and count is the number of distinct groups kept so far, so
      // ref[0..count) is filled and count can never pass point.length.
      int count = 0;

      for(int i=0;i<point.length;i++) {

        // points outside the device's cycle quantity are skipped.
        if ( point[i].getCycleNumber() < device.getCycleQuantity() ) {
          boolean tagged = false;
          for(int j=0;j<count;j++) {
            // Storage number, cycle number, exponent and number type are not compared. Points that
            // differ only in those fall into the first group they match; two records alike except
            // for storage numbers 0 and 1 give one group.
            if ( ref[j].getUnit().equals(point[i].getUnit()) &&
               ref[j].getDescription().equals(point[i].getDescription()) &&
               ref[j].getFunction().equals(point[i].getFunction()) &&
               ref[j].getRecordNumber() == point[i].getRecordNumber() &&
               ref[j].getDeviceMode() == point[i].getDeviceMode() &&
               ref[j].getMessageSlotNumber() == point[i].getMessageSlotNumber() &&
               ref[j].getOrthogonalDescription().equals(point[i].getOrthogonalDescription()) ) {
              tagged = true;
              // Once a second member is found, the group's storage number becomes -1, so a merged
              // entry carries -1 instead of its first point's storage number.
              ref[j].setStorageNumber(-1);
              break;
            }
          }

          if ( !tagged ) {
            // A new group copies every field from its first point, so the entry keeps that point's
            // cycle number, exponent and number type.
            ref[count] = new BMbusPointData();
            ref[count].setUnit(point[i].getUnit());
            ref[count].setDescription(point[i].getDescription());
            ref[count].setOrthogonalDescription(point[i].getOrthogonalDescription());
            ref[count].setNumberType(point[i].getNumberType());
            ref[count].setMessageSlotNumber(point[i].getMessageSlotNumber());
            ref[count].setRecordNumber(point[i].getRecordNumber());
            ref[count].setCycleNumber(point[i].getCycleNumber());
            ref[count].setStorageNumber(point[i].getStorageNumber());
            ref[count].setExponent(point[i].getExponent());
            ref[count].setFunction(point[i].getFunction());
            ref[count].setDeviceMode(point[i].getDeviceMode());

            count++;
          }
        }
      }

      for(int i=0;i<count;i++) {
        BMbusHistoryImportEntry e = new BMbusHistoryImportEntry();
        e.setMbusUnit(ref[i].getUnit());
        e.setDescription(ref[i].getDescription());
        e.setOrthogonalDescription(ref[i].getOrthogonalDescription());
        e.setNumberType(ref[i].getNumberType());
        e.setFunction(ref[i].getFunction());
        e.setExponent(ref[i].getExponent());
        e.setRecordNumber(ref[i].getRecordNumber());
        e.setCycleNumber(ref[i].getCycleNumber());
        e.setMessageSlotNumber(ref[i].getMessageSlotNumber());
        e.setStorageNumber(ref[i].getStorageNumber());
        e.setDeviceMode(ref[i].getDeviceMode());

        // fabricate the history id.
        String histname = "";

        // The name is the description, followed by a space and the orthogonal description unless
        // that is none. For example, description "Volume" with no orthogonal description and
        // message slot 2 gives "Volume2".
        if ( !e.getOrthogonalDescription().equals(BMbusOrthogonalDescription.none) ) {
          histname = e.getDescription().toString() + ' ' +
                      e.getOrthogonalDescription().toString();
        } else {
          histname = e.getDescription().toString();
        }

        // Slot 0 adds nothing; any other slot number is appended with no separator.
        if ( e.getMessageSlotNumber() != 0 ) {
          histname += new Integer(e.getMessageSlotNumber()).toString();
        }

        // The device part of the id is the device component's name, and the history part is the
        // name built above.
        e.setHistoryId(BHistoryId.make(device.getName(), histname));

        if ( e.getCycleNumber() < device.getCycleQuantity() ) {
          // The entry is added as a dynamic child of this job with no name given; groups are only
          // built from points that passed the same cycle test above.
          add(null, e);
        }
      }
    }
  }
}
