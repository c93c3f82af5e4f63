/*
 * Holds the M-bus fields that identify one discovered point, filled in by BMbusPointDiscoveryJob
 * from the network database. Its is() method tells whether an existing control point already reads
 * the same data. Most properties carry the hidden flag, and function is flagged read-only while
 * its setter still writes it.
 */
package com.tridium.mbus.learn;

import com.tridium.mbus.enums.BMbusFunction;
import com.tridium.mbus.enums.BMbusNumberType;
import com.tridium.mbus.enums.BMbusOrthogonalDescription;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.point.BMbusProxyExt;

import javax.baja.control.BControlPoint;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This entry will keep the point entry parameters.
 */
public final class BMbusPointEntry
        extends BComponent
{
  ///////////////////////////////////////////////////////////////
  // Properties
  ///////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>mbusUnit</code> property.
   */
  public static final Property mbusUnit  = newProperty(Flags.HIDDEN, BMbusUnit.none, null);

  /**
   * M-bus unit.
   */
  public BMbusUnit getMbusUnit() {
    return (BMbusUnit) get(mbusUnit);
  }

  public void setMbusUnit(BMbusUnit v) {
    set(mbusUnit, v, null);
  }

  /**
   * Slot for the <code>description</code> property.
   */
  public static final Property description  = newProperty(Flags.HIDDEN, "", null);

  /**
   * Slave's description.
   */
  public String getDescription() {
    return getString(description);
  }

  public void setDescription(String v) {
    setString(description, v, null);
  }

  /**
   * Slot for the <code>orthogonalDescription</code> property.
   */
  public static final Property orthogonalDescription  = newProperty(Flags.HIDDEN, BMbusOrthogonalDescription.none, null);

  /**
   * Slave's orthogonal description.
   */
  public BMbusOrthogonalDescription getOrthogonalDescription() {
    return (BMbusOrthogonalDescription) get(orthogonalDescription);
  }

  public void setOrthogonalDescription(BMbusOrthogonalDescription v) {
    set(orthogonalDescription, v, null);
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

  /**
   * Slot for the <code>displayName</code> property.
   */
  public static final Property displayName  = newProperty(Flags.HIDDEN, "", null);

  /**
   * The point's name.
   */
  public String getDisplayName() {
    // BMbusPointDiscoveryJob does not set this, and is() does not compare it.
    return getString(displayName);
  }

  public void setDisplayName(String v) {
    setString(displayName, v, null);
  }

  /**
   * Slot for the <code>recordNumber</code> property.
   */
  public static final Property recordNumber  = newProperty(Flags.HIDDEN, 0, null);

  /**
   * Slave's record number.
   */
  public int getRecordNumber() {
    // Copied by the discovery job but not part of the is() match, so entries that differ only in
    // record number match the same control point.
    return getInt(recordNumber);
  }

  public void setRecordNumber(int v) {
    setInt(recordNumber, v, null);
  }

  /**
   * Slot for the <code>cycleNumber</code> property.
   */
  public static final Property cycleNumber = newProperty(Flags.HIDDEN,    0, null);

  /**
   * Slave's cycle number.
   */
  public int getCycleNumber() {
    // The discovery job only creates entries whose cycle number is below the device's cycle
    // quantity.
    return getInt(cycleNumber);
  }

  public void setCycleNumber(int v) {
    setInt(cycleNumber, v, null);
  }

  /**
   * Slot for the <code>messageSlotNumber</code> property.
   */
  public static final Property messageSlotNumber  = newProperty(0, 0, null);

  /**
   * Slave's message slot number.
   */
  public int getMessageSlotNumber() {
    // Unlike most properties here, this one is declared without the hidden flag.
    return getInt(messageSlotNumber);
  }

  public void setMessageSlotNumber(int v) {
    setInt(messageSlotNumber, v, null);
  }

  /**
   * Slot for the <code>exponent</code> property.
   */
  public static final Property exponent  = newProperty(Flags.HIDDEN, 1, null);

  /**
   * Slave's exponent.
   */
  public int getExponent() {
    // Defaults to 1 until set from the point data.
    return getInt(exponent);
  }

  public void setExponent(int v) {
    setInt(exponent, v, null);
  }

  /**
   * Slot for the <code>storageNumber</code> property.
   */
  public static final Property storageNumber  = newProperty(Flags.HIDDEN, 0, null);

  /**
   * Slave's storage number.
   */
  public int getStorageNumber() {
    // Compared in is(), so points that differ only in storage number are told apart.
    return getInt(storageNumber);
  }

  public void setStorageNumber(int v) {
    setInt(storageNumber, v, null);
  }

  /**
   * Slot for the <code>function</code> property.
   */
  public static final Property function  = newProperty(Flags.READONLY, BMbusFunction.instantaneous, null);

  /**
   * DIF function.
   */
  public BMbusFunction getFunction() {
    return (BMbusFunction) get(function);
  }

  /**
   * The read-only flag limits user editing only; this setter still writes the value, and the
   * discovery job relies on it.
   */
  public void setFunction(BMbusFunction v) {
    set(function, v, null);
  }

  /**
   * Slot for the <code>deviceMode</code> property.
   */
  public static final Property deviceMode = newProperty(16, 0, BFacets.make("fieldWidth", BInteger.make(2)));

  /**
   * Retrieves the state of the device.
   */
  public int getDeviceMode() {
    // The facets on this slot give it a field width of 2.
    return getInt(deviceMode);
  }

  public void setDeviceMode(int v) {
    setInt(deviceMode, v, null);
  }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BMbusPointEntry.class);

  public Type getType() {
    return TYPE;
  }

  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////

  public BMbusPointEntry()
  {
  }

  ////////////////////////////////////////////////////////////////
  // Component
  ////////////////////////////////////////////////////////////////

  public boolean is(BComponent component)
  {
    // Only control points can match; any other component gives false.
    if ( component instanceof BControlPoint) {
      BControlPoint pt = (BControlPoint) component;

      // A control point with any other kind of proxy extension never matches.
      if ( pt.getProxyExt() instanceof BMbusProxyExt) {
        BMbusProxyExt proxyExt = (BMbusProxyExt) pt.getProxyExt();

        // All nine fields must be equal: unit, orthogonal description, message slot, cycle, device
        // mode, storage, exponent, function and description. Record number, number type and
        // display name are left out, so a difference in those alone does not stop a match.
        if ( proxyExt.getMbusUnit().equals(getMbusUnit()) &&
             proxyExt.getOrthogonalDescription().equals(getOrthogonalDescription()) &&
             proxyExt.getMessageSlotNumber() == getMessageSlotNumber() &&
             proxyExt.getCycleNumber() == getCycleNumber() &&
             proxyExt.getDeviceMode() == getDeviceMode() &&
             proxyExt.getStorageNumber() == getStorageNumber() &&
             proxyExt.getExponent() == getExponent() &&
             proxyExt.getFunction().equals(getFunction()) &&
             proxyExt.getDescription().equals(getDescription()) ) {
          return true;
        }
      }
    }

    // Reached for components that are not control points, for other proxy extension types, and
    // when any compared field differs.
    return false;

  }
}
