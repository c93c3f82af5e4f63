package com.tridium.mbus.learn;

import com.tridium.mbus.BMbusConfig;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.enums.BMbusDeviceTypeId;

import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Mbus device entry.  This guy is the target of the BMbusDeviceDiscoveryJob.
 */
public final class BMbusDeviceEntry
  extends BComponent
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //////////////////////////////////////////////////////////////////
  // Property "modelName"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code modelName} property.
   * @see #getModelName
   * @see #setModelName
   */
  public static final Property modelName = newProperty(0, "", null);
  
  /**
   * Get the {@code modelName} property.
   * @see #modelName
   */
  public final String getModelName() { return getString(modelName); }
  
  /**
   * Set the {@code modelName} property.
   * @see #modelName
   */
  public final void setModelName(String v) { setString(modelName, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "primaryAddress"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code primaryAddress} property.
   * @see #getPrimaryAddress
   * @see #setPrimaryAddress
   */
  public static final Property primaryAddress = newProperty(0, 0, null);
  
  /**
   * Get the {@code primaryAddress} property.
   * @see #primaryAddress
   */
  public final int getPrimaryAddress() { return getInt(primaryAddress); }
  
  /**
   * Set the {@code primaryAddress} property.
   * @see #primaryAddress
   */
  public final void setPrimaryAddress(int v) { setInt(primaryAddress, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "secondaryAddress"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code secondaryAddress} property.
   * @see #getSecondaryAddress
   * @see #setSecondaryAddress
   */
  public static final Property secondaryAddress = newProperty(0, "", null);
  
  /**
   * Get the {@code secondaryAddress} property.
   * @see #secondaryAddress
   */
  public final String getSecondaryAddress() { return getString(secondaryAddress); }
  
  /**
   * Set the {@code secondaryAddress} property.
   * @see #secondaryAddress
   */
  public final void setSecondaryAddress(String v) { setString(secondaryAddress, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "addressMode"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code addressMode} property.
   * @see #getAddressMode
   * @see #setAddressMode
   */
  public static final Property addressMode = newProperty(0, BMbusAddressing.primary, null);
  
  /**
   * Get the {@code addressMode} property.
   * @see #addressMode
   */
  public final BMbusAddressing getAddressMode() { return (BMbusAddressing)get(addressMode); }
  
  /**
   * Set the {@code addressMode} property.
   * @see #addressMode
   */
  public final void setAddressMode(BMbusAddressing v) { set(addressMode, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "cycleQuantity"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code cycleQuantity} property.
   * @see #getCycleQuantity
   * @see #setCycleQuantity
   */
  public static final Property cycleQuantity = newProperty(16, 1, null);
  
  /**
   * Get the {@code cycleQuantity} property.
   * @see #cycleQuantity
   */
  public final int getCycleQuantity() { return getInt(cycleQuantity); }
  
  /**
   * Set the {@code cycleQuantity} property.
   * @see #cycleQuantity
   */
  public final void setCycleQuantity(int v) { setInt(cycleQuantity, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "resetRequired"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code resetRequired} property.
   * @see #getResetRequired
   * @see #setResetRequired
   */
  public static final Property resetRequired = newProperty(0, true, null);
  
  /**
   * Get the {@code resetRequired} property.
   * @see #resetRequired
   */
  public final boolean getResetRequired() { return getBoolean(resetRequired); }
  
  /**
   * Set the {@code resetRequired} property.
   * @see #resetRequired
   */
  public final void setResetRequired(boolean v) { setBoolean(resetRequired, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "fcBitInUse"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code fcBitInUse} property.
   * @see #getFcBitInUse
   * @see #setFcBitInUse
   */
  public static final Property fcBitInUse = newProperty(0, false, null);
  
  /**
   * Get the {@code fcBitInUse} property.
   * @see #fcBitInUse
   */
  public final boolean getFcBitInUse() { return getBoolean(fcBitInUse); }
  
  /**
   * Set the {@code fcBitInUse} property.
   * @see #fcBitInUse
   */
  public final void setFcBitInUse(boolean v) { setBoolean(fcBitInUse, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "fcBitState"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code fcBitState} property.
   * @see #getFcBitState
   * @see #setFcBitState
   */
  public static final Property fcBitState = newProperty(0, false, null);
  
  /**
   * Get the {@code fcBitState} property.
   * @see #fcBitState
   */
  public final boolean getFcBitState() { return getBoolean(fcBitState); }
  
  /**
   * Set the {@code fcBitState} property.
   * @see #fcBitState
   */
  public final void setFcBitState(boolean v) { setBoolean(fcBitState, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "identNumber"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code identNumber} property.
   * @see #getIdentNumber
   * @see #setIdentNumber
   */
  public static final Property identNumber = newProperty(Flags.HIDDEN, "", null);
  
  /**
   * Get the {@code identNumber} property.
   * @see #identNumber
   */
  public final String getIdentNumber() { return getString(identNumber); }
  
  /**
   * Set the {@code identNumber} property.
   * @see #identNumber
   */
  public final void setIdentNumber(String v) { setString(identNumber, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "manufacturer"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code manufacturer} property.
   * @see #getManufacturer
   * @see #setManufacturer
   */
  public static final Property manufacturer = newProperty(0, "", null);
  
  /**
   * Get the {@code manufacturer} property.
   * @see #manufacturer
   */
  public final String getManufacturer() { return getString(manufacturer); }
  
  /**
   * Set the {@code manufacturer} property.
   * @see #manufacturer
   */
  public final void setManufacturer(String v) { setString(manufacturer, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "versionNumber"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code versionNumber} property.
   * @see #getVersionNumber
   * @see #setVersionNumber
   */
  public static final Property versionNumber = newProperty(Flags.HIDDEN, 0, null);
  
  /**
   * Get the {@code versionNumber} property.
   * @see #versionNumber
   */
  public final int getVersionNumber() { return getInt(versionNumber); }
  
  /**
   * Set the {@code versionNumber} property.
   * @see #versionNumber
   */
  public final void setVersionNumber(int v) { setInt(versionNumber, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "deviceTypeId"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code deviceTypeId} property.
   * @see #getDeviceTypeId
   * @see #setDeviceTypeId
   */
  public static final Property deviceTypeId = newProperty(0, BMbusDeviceTypeId.other, null);
  
  /**
   * Get the {@code deviceTypeId} property.
   * @see #deviceTypeId
   */
  public final BMbusDeviceTypeId getDeviceTypeId() { return (BMbusDeviceTypeId)get(deviceTypeId); }
  
  /**
   * Set the {@code deviceTypeId} property.
   * @see #deviceTypeId
   */
  public final void setDeviceTypeId(BMbusDeviceTypeId v) { set(deviceTypeId, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "baudRate"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code baudRate} property.
   * @see #getBaudRate
   * @see #setBaudRate
   */
  public static final Property baudRate = newProperty(Flags.READONLY, BMbusBaudRate.baud300, null);
  
  /**
   * Get the {@code baudRate} property.
   * @see #baudRate
   */
  public final BMbusBaudRate getBaudRate() { return (BMbusBaudRate)get(baudRate); }
  
  /**
   * Set the {@code baudRate} property.
   * @see #baudRate
   */
  public final void setBaudRate(BMbusBaudRate v) { set(baudRate, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "txRxMbusConfig"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code txRxMbusConfig} property.
   * @see #getTxRxMbusConfig
   * @see #setTxRxMbusConfig
   */
  public static final Property txRxMbusConfig = newProperty(0, new BMbusConfig(), null);
  
  /**
   * Get the {@code txRxMbusConfig} property.
   * @see #txRxMbusConfig
   */
  public final BMbusConfig getTxRxMbusConfig() { return (BMbusConfig)get(txRxMbusConfig); }
  
  /**
   * Set the {@code txRxMbusConfig} property.
   * @see #txRxMbusConfig
   */
  public final void setTxRxMbusConfig(BMbusConfig v) { set(txRxMbusConfig, v, null); }

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMbusDeviceEntry.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public final boolean is(BComponent entity) 
  { 
    // This decides whether the entry describes the given component. Anything that is not a
    // BMbusDevice never matches. Checks run in a fixed order: model name first, then the secondary
    // address when this entry's primary address is 253, otherwise the primary address.
    if (entity instanceof BMbusDevice)
    {
      BMbusDevice device = (BMbusDevice)entity;
      
      // If we have a model name, and it matches
    	if (!device.getModelName().equals("") &&
    	    device.getModelName().equals(this.getModelName()) )
    	{
    	  // A device with an empty model name never matches by name, even if this entry's model
    	  // name is also empty. Differing model names do not reject the device; they only fall
    	  // through to the address checks.
    	  return true;
    	}
    	// Compare simply based on address and mode
    	else if (getPrimaryAddress() == 253)
    	{
    	  // For an entry with primary address 253, the primary addresses are not compared at all.
    	  // Only an exact, case-sensitive match of the secondary address strings counts.
    	  if (device.getSecondaryAddress().equals(this.getSecondaryAddress()))
    	  {
    	    return true;
    	  }
    	}
    	else
    	{
  	    // For any other entry, equal primary addresses are enough. The secondary address, baud
  	    // rate and other slots are ignored, so two devices sharing a primary address both match.
  	    if (device.getPrimaryAddress() == this.getPrimaryAddress())
  	    {
  	      return true;
  	    }
    	}
    }
    
    // This is reached for non-devices and for devices that pass none of the checks above.
    return false;
  }

}
