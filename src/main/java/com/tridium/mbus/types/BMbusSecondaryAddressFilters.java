package com.tridium.mbus.types;

import com.tridium.mbus.enums.BMbusDeviceTypeId;

import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BMbusSecondaryAddressFilters
 */
public final class BMbusSecondaryAddressFilters
  extends BStruct
{ 
// ==========================================================================
// ==== Slot overrides ======================================================	
	
	/**Slot for the <code>secondaryAddresses</code> property.
	 * A list of the secondary addresses to use.
	 * @see com.tridium.mbus.types.BMbusSecondaryAddressFilters#getSecondaryAddresses
	 * @see com.tridium.mbus.types.BMbusSecondaryAddressFilters#setSecondaryAddresses
	 */
	public static final Property secondaryAddresses = newProperty(Flags.READONLY, "", null);  
	
	/**
	 * Get the <code>secondaryAddresses</code> slot. A list of the secondary addresses to use.
	 */
	public final String getSecondaryAddresses() { return getString(secondaryAddresses); }  
	
	/**
	 * Set the <code>secondaryAddresses</code> slot.
	 */
	public final void setSecondaryAddresses(String v) { setString(secondaryAddresses, v, null); }
	
	/**Slot for the <code>manufacturer</code> property. This is the salve's manufacturer encoded in 3 characters of ASCII.
	 * @see com.tridium.mbus.types.BMbusSecondaryAddressFilters#getManufacturer
	 * @see com.tridium.mbus.types.BMbusSecondaryAddressFilters#setManufacturer
	 */
	public static final Property manufacturer = newProperty(Flags.READONLY, "", BFacets.make("fieldWidth", BInteger.make(3)));  
	
	/**
	 * Get the <code>manufacturer</code> slot. This is the salve's manufacturer encoded in 3 characters of ASCII.
	 */
	public final String getManufacturer() { return getString(manufacturer); }  
	
	/**
	 * Set the <code>manufacturer</code> slot.
	 */
	public final void setManufacturer(String v) { setString(manufacturer, v, null); }
	
	/**Slot for the <code>deviceTypeId</code> property. This is the salve's device type identifer.
	 * @see com.tridium.mbus.types.BMbusSecondaryAddressFilters#getDeviceTypeId
	 * @see com.tridium.mbus.types.BMbusSecondaryAddressFilters#setDeviceTypeId
	 */
	public static final Property deviceTypeId = newProperty(0, BMbusDeviceTypeId.reserved, null);     
	
	/**
	 * Get the <code>deviceTypeId</code> slot. This is the salve's device type identifer.
	 */
	public final BMbusDeviceTypeId getDeviceTypeId() { return (BMbusDeviceTypeId)get(deviceTypeId); }  
	
	/**
	 * Set the <code>deviceTypeId</code> slot. This is the salve's device type identifer.
	 */
	public final void setDeviceTypeId(BMbusDeviceTypeId v) { set(deviceTypeId, v, null); }  
	
	/**Slot for the <code>versionNumber</code> property. This is the salve's version number.
	 * @see com.tridium.mbus.types.BMbusSecondaryAddressFilters#getVersionNumber
	 * @see com.tridium.mbus.types.BMbusSecondaryAddressFilters#setVersionNumber
	 */
	public static final Property versionNumber = newProperty(Flags.HIDDEN, 0, null);      
	
	/**
	 * Get the <code>versionNumber</code> slot. This is the salve's version number.
	 */
	public final int getVersionNumber() { return getInt(versionNumber); } 
	
	/**
	 * Set the <code>versionNumber</code> slot. This is the salve's version number.
	 */
	public final void setVersionNumber(int v) { setInt(versionNumber, v, null); }    
	
	/**Slot for the <code>optimiseSpeeds</code> property. This boolean flag is used to indicate whether the channel should
	 * look for available baud speeds rather than test all the possible speeds.
	 * @see com.tridium.mbus.types.BMbusSecondaryAddressFilters#getOptimiseSpeeds
	 * @see com.tridium.mbus.types.BMbusSecondaryAddressFilters#setOptimiseSpeeds
	 */
	public static final Property optimiseSpeeds = newProperty(0, true, null);      
	
	/**
	 * Get the <code>optimiseSpeeds</code> slot. This boolean flag is used to indicate whether the channel should
	 * look for available baud speeds rather than test all the possible speeds.
	 */
	public final boolean getOptimiseSpeeds() { return getBoolean(optimiseSpeeds); } 
	
	/**
	 * Set the <code>optimiseSpeeds</code> slot. This boolean flag is used to indicate whether the channel should
	 * look for available baud speeds rather than test all the possible speeds.
	 */
	public final void setOptimiseSpeeds(boolean v) { setBoolean(optimiseSpeeds, v, null); }  
	
// ==========================================================================
// ==== Class ===============================================================	
	
	/** 
	  * Get the Type for BMbusSecondaryAddressFilters.
	  */
	 public final Type getType() { return TYPE; }
	 
	 /**
	  * The slots above default to an empty address list and manufacturer, a reserved device type,
	  * version 0 and optimiseSpeeds on. The fieldWidth facet of 3 matches the three-character
	  * manufacturer code. TYPE is loaded from this class so getType can return it.
	  */
	 public final static Type TYPE = Sys.loadType(BMbusSecondaryAddressFilters.class);  

}
