/*
 * Carries the settings for a discovery pass over secondary addresses, held as component properties
 * behind typed accessors that set with a null context. Besides address filters, a baud-rate vector
 * and a transmit/receive profile, it holds a flag that starts true, so ident-only scanning stays
 * on unless a caller clears it.
 */
package com.tridium.mbus.actionArgSets;

import com.tridium.mbus.jobs.BMbusTxRxProfile;
import com.tridium.mbus.types.BMbusSecondaryAddressFilters;

import javax.baja.sys.BComponent;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSecondaryDiscoverOptions
       extends BComponent
{
    /**
     * Set to true by default.
     */
    public boolean getIdentScanOnly() { return getBoolean(identScanOnly); }
    public void setIdentScanOnly(boolean v) { setBoolean(identScanOnly, v, null); }
    
    // filters
    public BMbusSecondaryAddressFilters getFilters() { return (BMbusSecondaryAddressFilters)get(filters); }
    public void setFilters(BMbusSecondaryAddressFilters v) { set(filters, v, null); }
    
    // baudRates
    public BVector getBaudRates() { return (BVector)get(baudRates); }
    public void setBaudRates(BVector v) { set(baudRates, v, null); }
    
    // txRxProfile
    public BMbusTxRxProfile getTxRxProfile() { return (BMbusTxRxProfile)get(txRxProfile); }
    public void setTxRxProfile(BMbusTxRxProfile v) { set(txRxProfile, v, null); }
    
    public static final Property identScanOnly = newProperty(0, true, null);
    /**
     * The filter, vector and profile defaults are single instances created during static
     * initialisation. Each getter casts whatever is stored, so a value of another type would fail
     * with ClassCastException.
     */
    public static final Property filters = newProperty(0, new BMbusSecondaryAddressFilters(), null);
    public static final Property baudRates = newProperty(0, new BVector(), null);
    public static final Property txRxProfile = newProperty(0, new BMbusTxRxProfile(), null);

    //
    // Type
    //
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BSecondaryDiscoverOptions.class);
}
