/*
 * Connects one M-Bus point to its device. It holds the record, unit, DIF/VIF and
 * manufacturer-specific settings that describe the value, and it shows, hides or locks those slots
 * depending on whether the parent point is writable. Poll grouping is keyed on the network handle,
 * the device address, the addressing mode and the device mode. While the proxy is running, the
 * group code and poll frequency are computed and cached in two fields; when it is not running, the
 * cached values are returned instead. Writes encode the status value with the DIF code, optionally
 * prefix DIF and VIF bytes, and send it as SND_UD under a per-write send lock. On secondary or
 * other non-primary addressing, a selection message is sent first.
 */
package com.tridium.mbus.point;

import com.tridium.basicdriver.point.BBasicProxyExt;
import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusCommandCodes;
import com.tridium.mbus.enums.BMbusFunction;
import com.tridium.mbus.enums.BMbusNumberType;
import com.tridium.mbus.enums.BMbusOrthogonalDescription;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.enums.BMbusVifCodes;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndUdMessage;
import com.tridium.mbus.mspec.BManuSpecDefElement;
import com.tridium.mbus.utils.MbusDataDecoderIEC870;

import javax.baja.driver.point.BReadWriteMode;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Final proxy extension; the read/write mode is always readWrite, and whether a write is actually
 * sent depends on the parent point being writable.
 */
public final class BMbusProxyExt extends BBasicProxyExt
{

    ////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

    public BMbusProxyExt()
    {
        // Clears the poll caches so getPollGroupCode and getPollFrequency return null until they
        // are first called while running.
        initState();
        // Device facets start read-only here; started later replaces this flag with HIDDEN.
        setFlags(deviceFacets, Flags.READONLY);
    }

    private void initState()
    {
        lastPollGroupCode = null;
        lastPollFrequency = null;
    }

    /**
     * Last group code built while running; returned unchanged whenever the proxy is not running.
     */
    protected Object lastPollGroupCode;
    /**
     * Last device poll frequency seen while running; read back when the proxy is stopped.
     */
    protected BPollFrequency lastPollFrequency;

    ////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

    public static final Property mbusUnit
            = newProperty(0, BMbusUnit.none, null);
    public static final Property description
            = newProperty(0, "", null);
    public static final Property orthogonalDescription
            = newProperty(0, BMbusOrthogonalDescription.none, null);
    public static final Property numberType
            = newProperty(0, BMbusNumberType.notKnown, null);
    public static final Property messageSlotNumber
            = newProperty(0, 0, null);
    public static final Property recordNumber
            = newProperty(0, 0, null);
    public static final Property function
            = newProperty(0, BMbusFunction.instantaneous, null);
    public static final Property cycleNumber
            = newProperty(Flags.HIDDEN, 0, null);
    public static final Property storageNumber
            = newProperty(Flags.HIDDEN, 0, null);
    /**
     * Used in started to derive facet decimals: a negative exponent such as -3 gives 3 decimal
     * places, while 0 or the default 1 gives none.
     */
    public static final Property exponent
            = newProperty(0, 1, null);
    /**
     * The field editor picks a child element under a parent definition; while this ord is
     * non-null, the unit, description, orthogonal description, number type and slot number slots
     * are hidden.
     */
    public static final Property manuSpecDefElementOrd
            = newProperty(0, BOrd.NULL,
            BFacets.make(
                    BFacets.FIELD_EDITOR, BString.make("mbus:DualComponentOrdFE"),
                    "parentType", BString.make("mbus:ManuSpecDef"),
                    "childType", BString.make("mbus:ManuSpecDefElement")));
    /**
     * Visible only on writable points; when its ordinal is 0x0E or lower, it becomes the first
     * byte of the written frame and also drives value encoding.
     */
    public static final Property mbusDifCode
            = newProperty(Flags.HIDDEN, BMbusCommandCodes.none, null);
    /**
     * Sent as the second byte of a write frame only when the DIF ordinal is 0x0E or lower.
     */
    public static final Property mbusVifCode
            = newProperty(Flags.HIDDEN, BMbusVifCodes.none, null);
    /**
     * Multiplied by 500 to form the mode part of the poll group code, so mode 0 gives "0" and mode
     * 1 gives "500".
     */
    public static final Property deviceMode
            = newProperty(Flags.READONLY, 0, BFacets.make("fieldWidth", BInteger.make(2)));

///////////////////////////////////////////////////////////////
// Properties
///////////////////////////////////////////////////////////////

    public final BMbusUnit getMbusUnit()
    {
        return (BMbusUnit)get(mbusUnit);
    }

    public final void setMbusUnit(BMbusUnit v)
    {
        set(mbusUnit, v, null);
    }

    public final String getDescription()
    {
        return getString(description);
    }

    public final void setDescription(String v)
    {
        setString(description, v, null);
    }

    public final BMbusOrthogonalDescription getOrthogonalDescription()
    {
        return (BMbusOrthogonalDescription)get(orthogonalDescription);
    }

    public final void setOrthogonalDescription(BMbusOrthogonalDescription v)
    {
        set(orthogonalDescription, v, null);
    }

    public final BMbusNumberType getNumberType()
    {
        return (BMbusNumberType)get(numberType);
    }

    public final void setNumberType(BMbusNumberType v)
    {
        set(numberType, v, null);
    }

    public final int getMessageSlotNumber()
    {
        return getInt(messageSlotNumber);
    }

    public final void setMessageSlotNumber(int v)
    {
        setInt(messageSlotNumber, v, null);
    }

    public final int getRecordNumber()
    {
        return getInt(recordNumber);
    }

    public final void setRecordNumber(int v)
    {
        setInt(recordNumber, v, null);
    }

    public final BMbusFunction getFunction()
    {
        return (BMbusFunction)get(function);
    }

    public final void setFunction(BMbusFunction v)
    {
        set(function, v, null);
    }

    public final int getCycleNumber()
    {
        return getInt(cycleNumber);
    }

    public final void setCycleNumber(int v)
    {
        setInt(cycleNumber, v, null);
    }

    public final int getStorageNumber()
    {
        return getInt(storageNumber);
    }

    public final void setStorageNumber(int v)
    {
        setInt(storageNumber, v, null);
    }

    public final int getExponent()
    {
        return getInt(exponent);
    }

    public final void setExponent(int v)
    {
        setInt(exponent, v, null);
    }

    public final BOrd getManuSpecDefElementOrd()
    {
        return (BOrd)get(manuSpecDefElementOrd);
    }

    public final void setManuSpecDefElementOrd(BOrd v)
    {
        set(manuSpecDefElementOrd, v, null);
    }

    public final BMbusCommandCodes getMbusDifCode()
    {
        return (BMbusCommandCodes)get(mbusDifCode);
    }

    public final void setMbusDifCode(BMbusCommandCodes v)
    {
        set(mbusDifCode, v, null);
    }

    public final BMbusVifCodes getMbusVifCode()
    {
        return (BMbusVifCodes)get(mbusVifCode);
    }

    public final void setMbusVifCode(BMbusVifCodes v)
    {
        set(mbusVifCode, v, null);
    }

    public final int getDeviceMode()
    {
        return getInt(deviceMode);
    }

    public final void setDeviceMode(int v)
    {
        setInt(deviceMode, v, null);
    }

    ////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

    public final void loadManuSpecData()
    {
        // Goes through the action framework, which dispatches to doLoadManuSpecData.
        invoke(loadManuSpecData, null, null);
    }

    public static final Action loadManuSpecData = newAction(0, null);

    ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BMbusProxyExt.class);

    public final BAbstractMbusNetwork getMbusNetwork() { return (BAbstractMbusNetwork)getNetwork(); }

    public BMbusDevice getMbusDevice() { return (BMbusDevice)getDevice(); }

    public BMbusPointDeviceExt getMbusPointDeviceExt() { return (BMbusPointDeviceExt)getDeviceExt(); }


//////////////////////////////////////////////////////////////
// STARTUP/SHUTDOWN DRIVER OBJECTS (NETWORK, DEVICE, POINT)
//////////////////////////////////////////////////////////////

    /**
     * Sets the slot flags according to whether the parent point is writable
     * and loads the manufacturer specific data.
     */

    @Override
    public void started()
            throws Exception
    {
        // Base start-up runs before any flags are rewritten, so the settings below are the ones
        // that stay in force.
        super.started();
        //  Hide device facets
        setFlags(deviceFacets, Flags.HIDDEN);

        // Writable points expose only the DIF/VIF codes and the write value; the descriptive read
        // slots and the read value are hidden.
        if (getParentPoint().isWritablePoint())
        {
            //Read and write
            setFlags(conversion, Flags.HIDDEN);
            setFlags(tuningPolicyName, Flags.HIDDEN);
            setFlags(mbusUnit, Flags.HIDDEN);
            setFlags(description, Flags.HIDDEN);
            setFlags(orthogonalDescription, Flags.HIDDEN);
            setFlags(numberType, Flags.HIDDEN);
            setFlags(messageSlotNumber, Flags.HIDDEN);
            setFlags(function, Flags.HIDDEN);
            setFlags(manuSpecDefElementOrd, Flags.HIDDEN);
            // Flags of 0 make the codes visible and editable, since doWrite needs both of them to
            // build the frame.
            setFlags(mbusDifCode, 0);
            setFlags(mbusVifCode, 0);
            setFlags(writeValue, 0);
            setFlags(readValue, Flags.HIDDEN);
        }
        else
        {
            //Read Only
            int decimals = 0;
            // For example, exponent -2 gives 2 decimals; the facets also carry the Niagara unit
            // mapped from the M-Bus unit.
            if (getExponent() < 0) decimals = -getExponent();
            setDeviceFacets(BFacets.makeNumeric(BMbusUnit.getNiagaraUnits(getMbusUnit()), decimals));
            setFlags(conversion, 0);
            setFlags(tuningPolicyName, 0);
            // Function is set read-only here in every read-only case; the null-ord branch sets it
            // read-only again, and the non-null branch leaves it visible.
            setFlags(function, Flags.READONLY);
            setFlags(manuSpecDefElementOrd, 0);
            setFlags(mbusDifCode, Flags.HIDDEN);
            setFlags(mbusVifCode, Flags.HIDDEN);
            setFlags(writeValue, Flags.HIDDEN);
            setFlags(readValue, 0);

            // With no manufacturer element the decoded description is shown read-only; with one,
            // those slots are hidden because the element defines the value.
            if (getManuSpecDefElementOrd().isNull())
            {
                setFlags(mbusUnit, Flags.READONLY);
                setFlags(description, Flags.READONLY);
                setFlags(orthogonalDescription, Flags.READONLY);
                setFlags(numberType, Flags.READONLY);
                setFlags(messageSlotNumber, Flags.READONLY);
                setFlags(function, Flags.READONLY);
            }
            else
            {
                setFlags(mbusUnit, Flags.HIDDEN);
                setFlags(description, Flags.HIDDEN);
                setFlags(orthogonalDescription, Flags.HIDDEN);
                setFlags(numberType, Flags.HIDDEN);
                setFlags(messageSlotNumber, Flags.HIDDEN);
            }

        }
        // Runs after the flags are set and repeats the same per-ord flag choice before trying to
        // resolve the ord.
        loadManuSpecData();

        // Reads are rebuilt only once the station is fully started; during station boot this step
        // is skipped.
        if (Sys.isStationStarted())
        {
            // Refresh read commands associated with this device.
            getMbusDevice().optimiseReads();
        }

    }

    /**
     * Handle property changes.
     */
    public void changed(Property property, Context context)
    {
        // Reacts only while running, so property values loaded before start-up trigger neither a
        // reload nor a read rebuild.
        if (isRunning())
        {
            // Handle property changes which must be done when running.
            if (property == manuSpecDefElementOrd)
            {
                loadManuSpecData();
            }
            else if (property == recordNumber)
            {
                // A changed record number alters which data the device reads must fetch, so the
                // device rebuilds its read commands.
                getMbusDevice().optimiseReads();
            }
        }
        // The base class is notified for every property, whether or not it was handled above.
        super.changed(property, context);
    }

    /**
     * Action body that applies the slot flags for the current ord and, when the ord is set,
     * resolves the element relative to the network.
     */
    public void doLoadManuSpecData()
            throws Exception
    {
        BOrd manuSpecId = getManuSpecDefElementOrd();
        // With a null ord nothing is resolved; writable points hide the descriptive slots,
        // read-only ones show them locked, and the method returns.
        if (manuSpecId.isNull())
        {
            // No element selected: only adjust the flags.
            if (getParentPoint().isWritablePoint())
            {
                setFlags(mbusUnit, Flags.HIDDEN);
                setFlags(description, Flags.HIDDEN);
                setFlags(orthogonalDescription, Flags.HIDDEN);
                setFlags(numberType, Flags.HIDDEN);
                setFlags(messageSlotNumber, Flags.HIDDEN);
                setFlags(function, Flags.HIDDEN);
            }
            else
            {
                setFlags(mbusUnit, Flags.READONLY);
                setFlags(description, Flags.READONLY);
                setFlags(orthogonalDescription, Flags.READONLY);
                setFlags(numberType, Flags.READONLY);
                setFlags(messageSlotNumber, Flags.READONLY);
                setFlags(function, Flags.READONLY);
            }

            return;
        }

        // The function flag is left as it is here, unlike in the null-ord case.
        setFlags(mbusUnit, Flags.HIDDEN);
        setFlags(description, Flags.HIDDEN);
        setFlags(orthogonalDescription, Flags.HIDDEN);
        setFlags(numberType, Flags.HIDDEN);
        setFlags(messageSlotNumber, Flags.HIDDEN);

        try
        {
            // The ord is resolved against the network; a failed resolve or a failed cast throws
            // and ends in the catch below.
            BManuSpecDefElement manufacturerSpecificData =
                    (BManuSpecDefElement)manuSpecId.get(getMbusNetwork());

            if (manufacturerSpecificData == null)
            {
                // The resolved element is not used beyond this check; a null result marks the
                // point's read as failed.
                readFail("Manufacturer Specific Data Ord not set up");
            }
        }
        catch (Exception mue)
        {
            // Any resolve error is reported as a read failure rather than propagated out of the
            // action.
            readFail("Failed to resolve Manufacturer Specific Data");
        }
    }

///////////////////////////////////////////////////////////////
// BBasicProxyExt
///////////////////////////////////////////////////////////////

    public Type getDeviceExtType()
    {
        return BMbusPointDeviceExt.TYPE;
    }

    /**
     * Return the read/write mode for the proxy.
     */
    public BReadWriteMode getMode() {return BReadWriteMode.readWrite;}

    /**
     * Get the group code used to group this proxy.
     */
    public Object getPollGroupCode()
    {
        // While running, a fresh code is built and cached each call; otherwise the code from the
        // last running call is returned.
        if (isRunning())
        {
            BMbusDevice device = (BMbusDevice)getDevice();
            // Worked example: deviceMode 1 gives "500" and deviceMode 0 gives "0", so primary
            // address 5 on a network with handle h yields "h_5_500P"; the '_' keeps address 1 in
            // mode 1 apart from address 150 in mode 0.
            String modeCode    = new Integer(getDeviceMode()*500).toString();
            String groupCode;

            // Primary codes look like "<handle>_<primary>_<mode>P", so address 5 in mode 0 gives
            // "<handle>_5_0P".
            if (device.getAddressMode().equals(BMbusAddressing.primary))
            {
                groupCode = getNetwork().getHandle().toString() + '_' +
                        new Integer(device.getPrimaryAddress()).toString() + '_' + modeCode + 'P';
                lastPollGroupCode =  groupCode;
                return groupCode;
            }
            else if (device.getAddressMode().equals(BMbusAddressing.secondary))
            {
                // Secondary codes place the mode digits directly after the secondary address with
                // no separator, ending in 'S'.
                groupCode = getNetwork().getHandle().toString() + '_' +
                        device.getSecondaryAddress() + modeCode + 'S';
                lastPollGroupCode =  groupCode;
                return groupCode;
            }
            else
            {
                // Any other addressing mode combines the secondary address and fabrication number,
                // then '_', the mode code and 'E'.
                groupCode = getNetwork().getHandle().toString() + '_' +
                        device.getSecondaryAddress() +
                        device.getFabricationNumber() + '_' + modeCode + 'E';
                lastPollGroupCode = groupCode;
                return groupCode;
            }
        }
        else return lastPollGroupCode;
    }

    /**
     * Get the group type used to group this proxy.
     */
    public Type getPollGroupType()
    {
        return BMbusPollGroup.TYPE;
    }

    /**
     * Get the poll frequency used to group this proxy.
     */
    public BPollFrequency getPollFrequency()
    {
        // Follows the same caching rule as the group code: refreshed from the device while
        // running, otherwise the last value.
        if (isRunning())
        {
            lastPollFrequency = getMbusDevice().getPollFrequency();
        }
        return lastPollFrequency;
    }

    public  void doWrite(BStatusValue statusValue)
    {
        // Non-writable points return without sending anything and without reporting success or
        // failure.
        if (getParentPoint().isWritablePoint())
        {
            // A null result means the value could not be encoded for this DIF code; it leaves data
            // null and leads to the failure below.
            byte[] bytes = MbusDataDecoderIEC870.encode(statusValue, getMbusDifCode());
            byte[] data = null;

            if (bytes != null)
            {
                // Lower DIF codes get the DIF and VIF bytes put in front of the value
                if (getMbusDifCode().getOrdinal() <= 0x0E)
                {
                    // Layout is [DIF, VIF, value bytes...]; for example, a 4-byte encoding yields
                    // a 6-byte frame.
                    data = new byte[bytes.length + 2];
                    for (int i = 0; i < bytes.length; i++)
                    {
                        data[i+2] = bytes[i];
                    }
                    data[0] = (byte)getMbusDifCode().getOrdinal();
                    data[1] = (byte)getMbusVifCode().getOrdinal();
                }
                else
                {
                    // For DIF ordinals above 0x0E, the encoded bytes are sent unchanged, with no
                    // prefix.
                    data = bytes;
                }
            }
            // Handle plus the clock tick keeps each write's id distinct; the same id is used to
            // release the network send lock.
            String id = new StringBuffer()
                    .append("write")
                    .append(getHandle())
                    .append(Clock.ticks())
                    .toString();

            BMbusDevice device = getMbusDevice();
            BAbstractMbusNetwork network = device.getMbusNetwork();
            try
            {
                // Every mode except primary first sends a data-less SND_UD to select the device.
                // Its wait time sums calculateTxRxTime for a count of 2 and for the message
                // itself, at the device baud rate.
                if (device.getAddressMode() != BMbusAddressing.primary)
                {
                    MbusSndUdMessage sndUdMessage = new MbusSndUdMessage(device,network);
                    sndUdMessage.setMessageBaudRate(device.getBaudRate());
                    long sndUdMessageWaitTime  = MBusTxTimings.calculateTxRxTime(2, device.getBaudRate())
                            + MBusTxTimings.calculateTxRxTime(sndUdMessage, device.getBaudRate());
                    MbusResponseMessage res = (MbusResponseMessage)network.sendMBusSync(
                            device.getTxTimingsReference(),id ,sndUdMessage, sndUdMessageWaitTime);

                    // A collision reply fails the write; the thrown exception lands in the catch
                    // below, which records its message as the failure.
                    if (res != null && res.getCollisionDetected())
                    {
                        writeFail("Collision during secondary address selection");
                        network.unlockSends(id);
                        throw new Exception("Collision during secondary address selection");
                    }
                    // The FC bit state is set only after a selection without collision.
                    device.setFcBitState(true);
                }

                // data is non-null only when bytes is, so this branch requires that encoding
                // succeeded.
                if ((bytes != null) && (data != null))
                {
                    MbusSndUdMessage sndUdMessage =
                            new MbusSndUdMessage(getMbusDevice(), network, data);
                    sndUdMessage.setMessageBaudRate(device.getBaudRate());
                    // Same wait-time formula as the selection message, this time sized for the
                    // data frame.
                    long sndUdMessageWaitTime  = MBusTxTimings.calculateTxRxTime(2, device.getBaudRate())
                            + MBusTxTimings.calculateTxRxTime(sndUdMessage, device.getBaudRate());
                    // A write the device does not answer fails.
                    if (network.sendMBusSync(device.getTxTimingsReference(),id ,sndUdMessage, sndUdMessageWaitTime) == null)
                        writeFail("No response from the device");
                    else
                        writeOk(statusValue);
                }
                else
                {
                    // Reached when encoding returned null for the chosen DIF code.
                    writeFail("Incorrect MBusDifCode or MBusVifCode Selection");
                }
                network.unlockSends(id);
            }
            catch(Throwable t)
            {
                // Falls back to toString when the throwable has no message, so the failure text is
                // never null.
                writeFail(t.getMessage() != null ? t.getMessage() : t.toString());
                network.unlockSends(id);
            }
            finally
            {
                // The finally block releases the send lock for this id on every path, including
                // when writeFail or the earlier unlocks throw.
                network.unlockSends(id);
            }
        }
    }
}
