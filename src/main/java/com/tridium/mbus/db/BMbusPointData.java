package com.tridium.mbus.db;

import com.tridium.mbus.enums.BMbusFunction;
import com.tridium.mbus.enums.BMbusNumberType;
import com.tridium.mbus.enums.BMbusOrthogonalDescription;
import com.tridium.mbus.enums.BMbusUnit;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BMbusPointData is the structure of mbus data.
 *
 */
public final class BMbusPointData
   extends BStruct
{
   //region Property "unit"

   /**
    * Slot for the {@code unit} property.
    * @see #getUnit
    * @see #setUnit
    */
   public static final Property unit = newProperty(0, BMbusUnit.none, null);

   /**
    * Get the {@code unit} property.
    * @see #unit
    */
   public final BMbusUnit getUnit() { return (BMbusUnit)get(unit); }

   /**
    * Set the {@code unit} property.
    * @see #unit
    */
   public final void setUnit(BMbusUnit v) { set(unit, v, null); }

   //endregion Property "unit"

   //region Property "description"

   /**
    * Slot for the {@code description} property.
    * @see #getDescription
    * @see #setDescription
    */
   public static final Property description = newProperty(0, "", null);

   /**
    * Get the {@code description} property.
    * @see #description
    */
   public final String getDescription() { return getString(description); }

   /**
    * Set the {@code description} property.
    * @see #description
    */
   public final void setDescription(String v) { setString(description, v, null); }

   //endregion Property "description"

   //region Property "orthogonalDescription"

   /**
    * Slot for the {@code orthogonalDescription} property.
    * @see #getOrthogonalDescription
    * @see #setOrthogonalDescription
    */
   public static final Property orthogonalDescription = newProperty(0, BMbusOrthogonalDescription.none, null);

   /**
    * Get the {@code orthogonalDescription} property.
    * @see #orthogonalDescription
    */
   public final BMbusOrthogonalDescription getOrthogonalDescription() { return (BMbusOrthogonalDescription)get(orthogonalDescription); }

   /**
    * Set the {@code orthogonalDescription} property.
    * @see #orthogonalDescription
    */
   public final void setOrthogonalDescription(BMbusOrthogonalDescription v) { set(orthogonalDescription, v, null); }

   //endregion Property "orthogonalDescription"

   //region Property "exponent"

   /**
    * Slot for the {@code exponent} property.
    * @see #getExponent
    * @see #setExponent
    */
   public static final Property exponent = newProperty(0, 1, null);

   /**
    * Get the {@code exponent} property.
    * @see #exponent
    */
   public final int getExponent() { return getInt(exponent); }

   /**
    * Set the {@code exponent} property.
    * @see #exponent
    */
   public final void setExponent(int v) { setInt(exponent, v, null); }

   //endregion Property "exponent"

   //region Property "function"

   /**
    * Slot for the {@code function} property.
    * @see #getFunction
    * @see #setFunction
    */
   public static final Property function = newProperty(0, BMbusFunction.instantaneous, null);

   /**
    * Get the {@code function} property.
    * @see #function
    */
   public final BMbusFunction getFunction() { return (BMbusFunction)get(function); }

   /**
    * Set the {@code function} property.
    * @see #function
    */
   public final void setFunction(BMbusFunction v) { set(function, v, null); }

   //endregion Property "function"

   //region Property "numberType"

   /**
    * Slot for the {@code numberType} property.
    * @see #getNumberType
    * @see #setNumberType
    */
   public static final Property numberType = newProperty(0, BMbusNumberType.notKnown, null);

   /**
    * Get the {@code numberType} property.
    * @see #numberType
    */
   public final BMbusNumberType getNumberType() { return (BMbusNumberType)get(numberType); }

   /**
    * Set the {@code numberType} property.
    * @see #numberType
    */
   public final void setNumberType(BMbusNumberType v) { set(numberType, v, null); }

   //endregion Property "numberType"

   //region Property "storageNumber"

   /**
    * Slot for the {@code storageNumber} property.
    * @see #getStorageNumber
    * @see #setStorageNumber
    */
   public static final Property storageNumber = newProperty(0, 0, null);

   /**
    * Get the {@code storageNumber} property.
    * @see #storageNumber
    */
   public final int getStorageNumber() { return getInt(storageNumber); }

   /**
    * Set the {@code storageNumber} property.
    * @see #storageNumber
    */
   public final void setStorageNumber(int v) { setInt(storageNumber, v, null); }

   //endregion Property "storageNumber"

   //region Property "recordNumber"

   /**
    * Slot for the {@code recordNumber} property.
    * @see #getRecordNumber
    * @see #setRecordNumber
    */
   public static final Property recordNumber = newProperty(0, 0, null);

   /**
    * Get the {@code recordNumber} property.
    * @see #recordNumber
    */
   public final int getRecordNumber() { return getInt(recordNumber); }

   /**
    * Set the {@code recordNumber} property.
    * @see #recordNumber
    */
   public final void setRecordNumber(int v) { setInt(recordNumber, v, null); }

   //endregion Property "recordNumber"

   //region Property "cycleNumber"

   /**
    * Slot for the {@code cycleNumber} property.
    * @see #getCycleNumber
    * @see #setCycleNumber
    */
   public static final Property cycleNumber = newProperty(0, 0, null);

   /**
    * Get the {@code cycleNumber} property.
    * @see #cycleNumber
    */
   public final int getCycleNumber() { return getInt(cycleNumber); }

   /**
    * Set the {@code cycleNumber} property.
    * @see #cycleNumber
    */
   public final void setCycleNumber(int v) { setInt(cycleNumber, v, null); }

   //endregion Property "cycleNumber"

   //region Property "value"

   /**
    * Slot for the {@code value} property.
    * @see #getValue
    * @see #setValue
    */
   public static final Property value = newProperty(Flags.HIDDEN, new BStatusNumeric(0.0, BStatus.ok), null);

   /**
    * Get the {@code value} property.
    * @see #value
    */
   public final BStatusValue getValue() { return (BStatusValue)get(value); }

   /**
    * Set the {@code value} property.
    * @see #value
    */
   public final void setValue(BStatusValue v) { set(value, v, null); }

   //endregion Property "value"

   //region Property "messageSlotNumber"

   /**
    * Slot for the {@code messageSlotNumber} property.
    * @see #getMessageSlotNumber
    * @see #setMessageSlotNumber
    */
   public static final Property messageSlotNumber = newProperty(0, 0, null);

   /**
    * Get the {@code messageSlotNumber} property.
    * @see #messageSlotNumber
    */
   public final int getMessageSlotNumber() { return getInt(messageSlotNumber); }

   /**
    * Set the {@code messageSlotNumber} property.
    * @see #messageSlotNumber
    */
   public final void setMessageSlotNumber(int v) { setInt(messageSlotNumber, v, null); }

   //endregion Property "messageSlotNumber"

   //region Property "deviceMode"

   /**
    * Slot for the {@code deviceMode} property.
    * @see #getDeviceMode
    * @see #setDeviceMode
    */
   public static final Property deviceMode = newProperty(Flags.READONLY, 0, BFacets.make("fieldWidth",BInteger.make(2)));

   /**
    * Get the {@code deviceMode} property.
    * @see #deviceMode
    */
   public final int getDeviceMode() { return getInt(deviceMode); }

   /**
    * Set the {@code deviceMode} property.
    * @see #deviceMode
    */
   public final void setDeviceMode(int v) { setInt(deviceMode, v, null); }

   //endregion Property "deviceMode"

   //region Type

   public final Type getType() { return TYPE; }
   /**
    * Dynamic point records are found by comparing their slot type to this TYPE, so a record must
    * be exactly this type to be returned. Only unit, description, orthogonal description,
    * function, storage number, cycle number, device mode and record number decide whether two
    * records are duplicates. Exponent, numberType, value and messageSlotNumber do not.
    */
   public static final Type TYPE = Sys.loadType(BMbusPointData.class);
}
