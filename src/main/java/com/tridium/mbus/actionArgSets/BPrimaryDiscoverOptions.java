/*
 * Groups the inputs for a discovery pass over primary addresses: an address range, a vector of
 * baud rates and a transmit/receive profile. Each is a component property. Its getter casts the
 * stored value back to its type, and its setter passes a null context. The defaults are fresh
 * instances, built once when the static property fields are set up.
 */
package com.tridium.mbus.actionArgSets;

import com.tridium.mbus.jobs.BMbusTxRxProfile;
import com.tridium.mbus.types.BMbusPrimaryAddressRange;

import javax.baja.sys.BComponent;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPrimaryDiscoverOptions
       extends BComponent
{
    // addrRange
    public BMbusPrimaryAddressRange getAddrRange() { return (BMbusPrimaryAddressRange)get(addrRange); }
    public void setAddrRange(BMbusPrimaryAddressRange v) { set(addrRange, v, null); }
    
    // baudRates
    public BVector getBaudRates() { return (BVector)get(baudRates); }
    public void setBaudRates(BVector v) { set(baudRates, v, null); }
    
    // txRxProfile
    public BMbusTxRxProfile getTxRxProfile() { return (BMbusTxRxProfile)get(txRxProfile); }
    public void setTxRxProfile(BMbusTxRxProfile v) { set(txRxProfile, v, null); }
    
    public static final Property addrRange = newProperty(0, new BMbusPrimaryAddressRange(), null);
    public static final Property baudRates = newProperty(0, new BVector(), null);
    public static final Property txRxProfile = newProperty(0, new BMbusTxRxProfile(), null);

    //
    // Type
    //
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BPrimaryDiscoverOptions.class);
}
