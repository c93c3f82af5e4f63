package com.tridium.mbus;

import com.tridium.mbus.comm.MBusTxTimings;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * MBus Network Configuration (applies to ALL MBus serial and ip network connections)
 */
public class BMbusConfig extends BComponent {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    /*@ $com.tridium.mbus.BMbusConfig(4022908596)1.0$ @*/

    //region Property "overrideNetwork"

    /**
     * Slot for the <code>overrideNetwork</code> property.
     * @see #getOverrideNetwork
     * @see #setOverrideNetwork
     */
    public static final Property overrideNetwork = newProperty(264, false, null);

    /**
     * Get the <code>overrideNetwork</code> property.
     * @see #overrideNetwork
     */
    public boolean getOverrideNetwork() { return getBoolean(overrideNetwork); }

    /**
     * Set the <code>overrideNetwork</code> property.
     * @see #overrideNetwork
     */
    public void setOverrideNetwork(boolean v) { setBoolean(overrideNetwork, v, null); }

    //endregion

    //region Property "retryCount"

    /**
     * Slot for the <code>retryCount</code> property.
     * @see #getRetryCount
     * @see #setRetryCount
     */
    public static final Property retryCount = newProperty(264, 0, null);

    /**
     * Get the <code>retryCount</code> property.
     * @see #retryCount
     */
    public int getRetryCount() { return getInt(retryCount); }

    /**
     * Set the <code>retryCount</code> property.
     * @see #retryCount
     */
    public void setRetryCount(int v) { setInt(retryCount, v, null); }

    //endregion

    //region Property "responseTimeout"

    /**
     * Slot for the <code>responseTimeout</code> property.
     * @see #getResponseTimeout
     * @see #setResponseTimeout
     */
    public static final Property responseTimeout = newProperty(264, BRelTime.make(BRelTime.SECOND.getMillis() * 12), BFacets.make(BFacets.SHOW_MILLISECONDS, BBoolean.TRUE));

    /**
     * Get the <code>responseTimeout</code> property.
     * @see #responseTimeout
     */
    public BRelTime getResponseTimeout() { return (BRelTime)get(responseTimeout); }

    /**
     * Set the <code>responseTimeout</code> property.
     * @see #responseTimeout
     */
    public void setResponseTimeout(BRelTime v) { set(responseTimeout, v, null); }

    //endregion

    //region Property "interMessageDelay"

    /**
     * Slot for the <code>interMessageDelay</code> property.
     * @see #getInterMessageDelay
     * @see #setInterMessageDelay
     */
    public static final Property interMessageDelay = newProperty(264, BRelTime.makeSeconds(2), BFacets.make(BFacets.SHOW_MILLISECONDS, BBoolean.TRUE, BFacets.MIN, BRelTime.make(0L), BFacets.MAX, BRelTime.makeSeconds(10)));

    /**
     * Get the <code>interMessageDelay</code> property.
     * @see #interMessageDelay
     */
    public BRelTime getInterMessageDelay() { return (BRelTime)get(interMessageDelay); }

    /**
     * Set the <code>interMessageDelay</code> property.
     * @see #interMessageDelay
     */
    public void setInterMessageDelay(BRelTime v) { set(interMessageDelay, v, null); }

    //endregion

    //region Property "initialisationDelay"

    /**
     * Slot for the <code>initialisationDelay</code> property.
     * @see #getInitialisationDelay
     * @see #setInitialisationDelay
     */
    public static final Property initialisationDelay = newProperty(264, BRelTime.makeSeconds(5), BFacets.make(BFacets.SHOW_MILLISECONDS, BBoolean.TRUE, BFacets.MIN, BRelTime.make(0L), BFacets.MAX, BRelTime.make(100000L)));

    /**
     * Get the <code>initialisationDelay</code> property.
     * @see #initialisationDelay
     */
    public BRelTime getInitialisationDelay() { return (BRelTime)get(initialisationDelay); }

    /**
     * Set the <code>initialisationDelay</code> property.
     * @see #initialisationDelay
     */
    public void setInitialisationDelay(BRelTime v) { set(initialisationDelay, v, null); }

    //endregion

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BMbusConfig.class);

    //endregion

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


    @Override
    public void started() throws Exception {
        // changed() does nothing until the component is running, so a saved override is replayed
        // here on start to hand the device its timings. When the override is off, nothing is
        // pushed and the device's timings are left as they are.
        if (getOverrideNetwork()) {
            changed(overrideNetwork, null);
        }
    }

    /**
     * Acts only on the override flag itself, or on any frozen property while the override is on.
     * It pushes to the parent only when that parent is a BMbusDevice.
     */
    @Override
    public void changed(Property property, Context context) {
        // Only do changed where we've started
        if (!isRunning()) { return; }

        // Only interested in override or if we are overriding and a frozen property changes
        if (property.equals(overrideNetwork) || (getOverrideNetwork() && property.isFrozen())) {
            // Get access to parent device
            if (!(getParent() instanceof BMbusDevice)) {
                // Outside a device there is nowhere to put the timings, so the change is ignored.
                return;
            }
            BMbusDevice device = (BMbusDevice) getParent();

            // Are we overriding
            if (getOverrideNetwork()) {
                // (Re)set the override
                MBusTxTimings timings = new MBusTxTimings();
                // newCopy gives the timings their own values instead of this component's slot
                // values.
                timings.initalisationDelay = (BRelTime)getInitialisationDelay().newCopy();
                timings.retryTransmission = getRetryCount();
                timings.responseTimeout = (BRelTime)getResponseTimeout().newCopy();
                // Stored as milliseconds. The default of 2 s becomes 2000, and the facets keep it
                // between 0 and 10000.
                timings.intermessageDelay = getInterMessageDelay().getMillis();
                // A whole new timings object replaces the old one, so the device never sees a
                // half-updated set. Clearing the override sets it to null.
                device.deviceTxTimings = timings;
            } else {
                // RESET the override
                device.deviceTxTimings = null;
            }
        }
    }

    @Override
    public String toString(Context context) {
        // Shows only whether the override is on.
        return getOverrideNetwork()? BBoolean.TRUE.toString(context): BBoolean.FALSE.toString(context);
    }
}
