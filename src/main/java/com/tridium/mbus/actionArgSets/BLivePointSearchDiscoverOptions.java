/*
 * Holds one integer setting, maxSequentialReads, as a component property that defaults to 10, with
 * a typed getter and setter; the class's Type comes from Sys.loadType.
 */
package com.tridium.mbus.actionArgSets;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLivePointSearchDiscoverOptions
       extends BComponent
{
    public int getMaxSequentialReads() { return getInt(maxSequentialReads); }
    public void setMaxSequentialReads(int v) { setInt(maxSequentialReads, v, null); }

    public static final Property maxSequentialReads = newProperty(0, 10, null);

    //
    // Type
    //
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BLivePointSearchDiscoverOptions.class);
}
