package com.tridium.mbus.learn;

import com.tridium.mbus.enums.BMbusFunction;
import com.tridium.mbus.enums.BMbusNumberType;
import com.tridium.mbus.enums.BMbusOrthogonalDescription;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.history.BMbusHistoryImport;

import javax.baja.driver.point.conv.BLinearConversion;
import javax.baja.history.BHistoryId;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This entry will keep the history learn parameters.
 */
public final class BMbusHistoryImportEntry
        extends BComponent
{
  ///////////////////////////////////////////////////////////////
  // Properties
  ///////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>mbusUnit</code> property.
   */
  public static final Property mbusUnit  = newProperty(0, BMbusUnit.none, null);

  /**
   * The M-bus unit.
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
  public static final Property description  = newProperty(0, "", null);

  /**
   * Slave's description.
   */
  public String getDescription() {
    // Compared exactly by is(), and used by the discovery job as the first part of the history
    // name.
    return getString(description);
  }

  public void setDescription(String v) {
    setString(description, v, null);
  }

  /**
   * Slot for the <code>orthogonalDescription</code> property.
   */
  public static final Property orthogonalDescription  = newProperty(0, BMbusOrthogonalDescription.none, null);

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
   * Slot for the <code>function</code> property.
   */
  public static final Property function  = newProperty(0, BMbusFunction.instantaneous, null);

  /**
   * DIF function.
   */
  public BMbusFunction getFunction() {
    return (BMbusFunction) get(function);
  }

  public void setFunction(BMbusFunction v) {
    set(function, v, null);
  }

  /**
   * Slot for the <code>exponent</code> property.
   */
  public static final Property exponent  = newProperty(0, 1, null);

  /**
   * Slave's exponent.
   */
  public int getExponent() {
    // Defaults to 1. The discovery job copies the point's exponent, and is() requires it to match.
    return getInt(exponent);
  }

  public void setExponent(int v) {
    setInt(exponent, v, null);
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
   * Slot for the <code>deviceMode</code> property.
   */
  public static final Property deviceMode = newProperty(16, 0, BFacets.make("fieldWidth", BInteger.make(2)));

  /**
   * Retrieves the state of the device.
   */
  public int getDeviceMode() {
    return getInt(deviceMode);
  }

  public void setDeviceMode(int v) {
    setInt(deviceMode, v, null);
  }

  /**
   * Slot for the <code>historyId</code> property.
   */
  public static final Property historyId  = newProperty(0, BHistoryId.NULL, null);

  /**
   * History id.
   */
   public BHistoryId getHistoryId() {
     // Defaults to NULL. The discovery job sets it from the device name and a name built from
     // description, orthogonal description and message slot number.
     return (BHistoryId) get(historyId);
   }

   public void setHistoryId(BHistoryId v) {
     set(historyId, v, null);
   }

  /**
   * Slot for the <code>recordNumber</code> property.
   */
   public static final Property recordNumber  = newProperty(0, 0, null);

   /**
    * Slave's record number.
    */
   public int getRecordNumber() {
    // Used when the discovery job merges points, but never compared by is().
    return getInt(recordNumber);
   }

   public void setRecordNumber(int v) {
    setInt(recordNumber, v, null);
   }

  /**
   * Slot for the <code>messageSlotNumber</code> property.
   */
   public static final Property messageSlotNumber  = newProperty(0, 0, null);

   /**
    * Slave's message slot number.
    */
   public int getMessageSlotNumber() {
    // Only a non-zero slot number is appended to the history name. is() ignores it, so entries
    // differing only in slot match the same import.
    return getInt(messageSlotNumber);
   }

   public void setMessageSlotNumber(int v) {
    setInt(messageSlotNumber, v, null);
   }

    /**
   * Slot for the <code>storageNumber</code> property.
   */
   public static final Property storageNumber  = newProperty(0, 0, null);

   /**
    * Slave's storage number.
    */
   public int getStorageNumber() {
    // The discovery job sets -1 when it merged points that had different storage numbers;
    // otherwise this is the first point's value.
    return getInt(storageNumber);
   }

   public void setStorageNumber(int v) {
    setInt(storageNumber, v, null);
   }

  /**
   * Slot for the <code>cycleNumber</code> property.
   */
  public static final Property cycleNumber = newProperty(Flags.HIDDEN, 0, null);

  /**
   * Slave's cycle number.
   */
  public int getCycleNumber() {
    // Taken from the first merged point. Entries added by the discovery job always have it below
    // the device's cycle quantity.
    return getInt(cycleNumber);
  }

  public void setCycleNumber(int v) {
    setInt(cycleNumber, v, null);
  }

  /**
   * Slot for the <code>facets</code> property.
   */
  public static final Property facets    = newProperty(0, BFacets.DEFAULT, null);

  /**
   * Facets.
   */
  public BFacets getFacets() {
    // The discovery job never sets facets, conversion or the manufacturer element ord, so they
    // keep their defaults unless edited.
    return (BFacets) get(facets);
  }

  public void setFacets(BFacets v) {
    set(facets, v, null);
  }

  /**
   * Slot for the <code>conversion</code> property.
   */
  public static final Property conversion      = newProperty(0, BLinearConversion.DEFAULT, BFacets.make("fieldEditor", "driver:LinearConversionFE"));

  /**
   * Linear conversion.
   */
  public BLinearConversion getConversion() {
    return (BLinearConversion) get(conversion);
  }

  public void setConversion(BLinearConversion v) {
    set(conversion, v, null);
  }

  /**
   * Slot for the <code>manuSpecDefElementOrd</code> property.
   */
  public static final Property manuSpecDefElementOrd      = newProperty(0, BOrd.NULL, null);

  /**
   * Manufacturing specific definition element.
   */
  public BOrd getManuSpecDefElementOrd() {
    return (BOrd) get(manuSpecDefElementOrd);
  }

  public void setManuSpecDefElementOrd(BOrd v) {
    set(manuSpecDefElementOrd, v, null);
  }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BMbusHistoryImportEntry.class);

  public Type getType() {
    return TYPE;
  }

  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////

  public BMbusHistoryImportEntry()
  {
  }

  ////////////////////////////////////////////////////////////////
  // Component
  ////////////////////////////////////////////////////////////////

  public boolean is(BComponent component)
  {
    // the component has to be an instance of history import.
    if ( component instanceof BMbusHistoryImport ) {
      BMbusHistoryImport hi = (BMbusHistoryImport) component;

      // An import matches on unit, orthogonal description, function, exponent, device mode and
      // description. Record, slot, storage and cycle numbers, number type and history id are
      // ignored, so several entries can match one import.
      if ( hi.getMbusUnit().equals(getMbusUnit()) &&
           hi.getOrthogonalDescription().equals(getOrthogonalDescription()) &&
           hi.getFunction().equals(getFunction()) &&
           hi.getExponent() == getExponent() &&
           hi.getDeviceMode() == getDeviceMode() &&
           hi.getDescription().equals(getDescription()) ) {
        return true;
      }
    }

    // Any other component, including null, never matches.
    return false;
  }
}
