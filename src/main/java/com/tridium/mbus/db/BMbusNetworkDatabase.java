package com.tridium.mbus.db;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusConfig;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.enums.BMbusDeviceTypeId;
import com.tridium.mbus.enums.BMbusFunction;
import com.tridium.mbus.enums.BMbusOrthogonalDescription;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.messages.MbusReceivedLongFrame;
import com.tridium.mbus.utils.MbusToolkit;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import javax.baja.collection.BICollection;
import javax.baja.collection.BIList;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;

/**
 * The BMbusNetworkDatabase stores all the M-bus device and data point information
 * deduced by the M-Bus network to which it belongs.
 *
 */
public final class BMbusNetworkDatabase
        extends BComponent {

    public final static Property statusMessage = newProperty(Flags.READONLY, "", null);
    public final static Property detectedDevices = newProperty(Flags.HIDDEN, new BMbusDeviceData(), null);
    public final static Property filterStorageNumbers = newProperty(Flags.HIDDEN, true, null);

    public String getStatusMessage() {
        return getString(statusMessage);
    }

    public void setStatusMessage(String v) {
        setString(statusMessage, v, null);
    }

    public BMbusDeviceData getDetectedDevices() {
        return (BMbusDeviceData) get(detectedDevices);
    }

    public void setDetectedDevices(BMbusDeviceData v) {
        set(detectedDevices, v, null);
    }

    public boolean getFilterStorageNumbers() {
        return getBoolean(filterStorageNumbers);
    }

    public void setFilterStorageNumbers(boolean v) {
        setBoolean(filterStorageNumbers, v, null);
    }

    public Type getType() {
        return TYPE;
    }

    public final static Type TYPE = Sys.loadType(BMbusNetworkDatabase.class);

    public void started()
            throws Exception {
        // Caches the parent network. isParentLegal only accepts a BAbstractMbusNetwork parent, so
        // the cast holds.
        network = (BAbstractMbusNetwork) getParent();
        setStatusMessage(lex.getText("MbusNetworkManager.statusAwaitingStart"));
    }

    public final boolean isParentLegal(BComponent c) {
        return c instanceof BAbstractMbusNetwork;
    }

    public BIcon getIcon() {
        return icon;
    }

    public BMbusDeviceData[] getDynamicDeviceData() {
        // Builds a fresh snapshot on each call: only dynamic properties of exactly the
        // BMbusDeviceData type are returned. When there are none, the result is an empty array,
        // never null.
        Property[] props = getDynamicPropertiesArray();
        Array devData = new Array(BMbusDeviceData.class);
        for (int i = 0; i < props.length; i++) {
            if (props[i].getType().equals(BMbusDeviceData.TYPE)) {
                devData.add(get(props[i]));
            }
        }
        return (BMbusDeviceData[]) devData.trim();
    }

    // Construct name of the slot that will hold the device information.  Primary
    // addresses 0..250 give a "P" name, anything else uses the secondary address
    // and an "S" name.  The name ends in a question mark.

    private final String constructDeviceName(int primaryAddress,
                                             String secondaryAddress) {
        String slotName = "";
        // Primary addresses 0 to 250 give a "P" name and all others fall back to the secondary
        // address. For example, primary 5 gives the detectedDevices property name followed by
        // "5P?".
        if ((primaryAddress >= 0) && (primaryAddress <= 250)) {
            slotName = detectedDevices.getName() + (new Integer(primaryAddress)).toString() + "P?";
        } else {
            slotName = detectedDevices.getName() + secondaryAddress + "S?";
        }
        return slotName;
    }

    public void removeDevice(int primaryAddress,
                             String secondaryAddress) {
        String slotName = constructDeviceName(primaryAddress, secondaryAddress);
        // Removes the slot whose name matches constructDeviceName's result with the trailing
        // question mark dropped. For example, primary 5 removes the detectedDevices property name
        // followed by "5P". Where that name was taken when the entry was added, the entry has a
        // number after it ("5P1"), so the one with the same secondary address is removed.
        String name = slotName.substring(0, slotName.length() - 1);
        BMbusDeviceData deviceData[] = getDynamicDeviceData();
        for (int i = 0; i < deviceData.length; i++) {
            if (deviceData[i].getName().startsWith(name) && deviceData[i].getSecondaryAddress().equals(secondaryAddress)) {
                name = deviceData[i].getName();
                break;
            }
        }
        remove(name);
    }

    public BOrd addDevice(BMbusDeviceData d) {
        // Try to add the device to the list of updated device.  If it already
        // exists, this function should be able to handle that.  Retrieve the
        // BOrd that is associated with this data.
        BOrd ord = BOrd.NULL;
        String slotName = constructDeviceName(d.getPrimaryAddress(),
                d.getSecondaryAddress());
        // Entries passed in are always flagged as just detected, whether they are added here or
        // already mounted.
        d.setJustDetected(true);

        if (d.isMounted()) {
            // Compared without the trailing "?", after which a name made unique has a number.
            if (!d.getName().startsWith(slotName.substring(0, slotName.length() - 1))) {
                rename(getProperty(d.getName()), slotName);
            }
        } else {
            // While the network reports saves as active, new entries are added transient so they
            // are not persisted. setTransientDataStored records this so startRestoration can later
            // clear the flag.
            if (network.savesActive()) {
                add(slotName, d, Flags.READONLY | Flags.TRANSIENT);
                setTransientDataStored();
            } else {
                add(slotName, d, Flags.READONLY);
            }
        }
        // Read after the add so that an entry added just above is mounted and has a handle.
        ord = d.getHandleOrd();

        // Make sure that the matching device objects are updated with any changes
        // to the basic device information.  We can go through the network to get
        // and update the devices.
        StringBuffer bql = new StringBuffer();
        // Every MbusDevice under the network with both the same primary address and the same
        // secondary address gets the identity fields of d. A device matching only one of the two
        // addresses is left alone.
        bql.append(network.getSlotPathOrd().toString());
        bql.append("|bql:select from mbus:MbusDevice where primaryAddress=").append(String.valueOf(d.getPrimaryAddress()));
        bql.append(" and secondaryAddress=").append("'").append(String.valueOf(d.getSecondaryAddress())).append("'");
        BOrd qOrd = BOrd.make(bql.toString());
        // The query is resolved against the network, so it only finds devices below that network.
        BIList results = ((BICollection) qOrd.get(network)).toList();
        if (results != null) {
            BObject list[] = results.list();
            if (list != null) {
                BMbusDevice device;
                for (int i = 0; i < list.length; i++) {
                    device = (BMbusDevice) list[i];
                    device.setIdentNumber(d.getIdentNumber());
                    device.setManufacturer(d.getManufacturer());
                    device.setVersionNumber(d.getVersionNumber());
                    device.setDeviceTypeId(d.getDeviceTypeId());
                }
            }
        }
        return ord;
    }

    public void clearAllDetectedDevices() {
        removeAll();
    }

    /**
     * This method checks to see if the data discovered for this device already
     * exist in the database.  All stored devices are examined for the passed
     * in device primary or secondary address (depending on what is available).
     *
     * @param primaryAddress   The primary address of the device.
     * @param secondaryAddress The secondary address of the device.
     * @param modelName        The pre-determined model name if known.
     *
     * @return A boolean value indicating whether (true) or not (false) the particular
     *         device exists in the database already.
     */
    public boolean doesDeviceExistAlready(int primaryAddress,
                                          String secondaryAddress,
                                          String modelName) {
        boolean exists = false;
        int pAddress = 0;

        BMbusDeviceData deviceData[] = getDynamicDeviceData();

        if (deviceData.length > 0) {
            for (int i = 0; i < deviceData.length; i++) {
                // A non-empty model name match wins over address checks and returns true without
                // setting the just-detected flag. A null or empty model name skips this test.
                if (modelName != null) {
                    if (!modelName.equals("") && modelName.equals(deviceData[i].getModelName())) {
                        return true;
                    }
                }
                pAddress = deviceData[i].getPrimaryAddress();
                // Entries in primary mode are compared by primary address only when the passed
                // address is in 0..250. Any other case falls through to the secondary address
                // comparison, including a primary-mode entry with an out-of-range address.
                if (deviceData[i].getAddressMode() == BMbusAddressing.primary
                        && (primaryAddress >= 0) && (primaryAddress <= 250)) {
                    if (pAddress == primaryAddress) {
                        deviceData[i].setJustDetected(true);
                        return true;
                    }
                } else if (deviceData[i].getSecondaryAddress().equals(secondaryAddress)) {
                    deviceData[i].setJustDetected(true);
                    return true;
                }
            }
        }
        return exists;
    }

    /**
     * Busy-waits until more than the given number of seconds has passed.
     *
     * @param delay The time to wait, in seconds.
     */
    public void initialiseDelay(int delay) {
        // Times are truncated to whole seconds, so the wait ends once the seconds count exceeds
        // the start by more than delay. Starting at 10.9 s with delay 2, it ends at 13.0 s, after
        // 2.1 s; the wait ranges from just over delay to delay + 1 seconds. A negative delay
        // returns on the first check. The calling thread is kept busy for the whole wait.
        Date nowDate = new Date();
        long startSeconds = nowDate.getTime() / 1000;
        long nowSeconds = startSeconds;
        boolean testOn = true;
        while (testOn) {
            nowDate = new Date();
            nowSeconds = nowDate.getTime() / 1000;
            if ((nowSeconds - startSeconds) > delay) {
                testOn = false;
            }
        }
    }

    // Aggregate the message slot data into one update activity.  A new device
    // entry is created if the device is not in the database yet, otherwise the
    // points not yet known are added to the existing entry.  Returns the number
    // of point data added.
    public int addDeviceData(HashSet pickedDevices, // passed in collection for holding devices (optional)
                             MbusReceivedLongFrame response,
                             int cycleNumber, // cycle number stamped onto each point
                             BMbusBaudRate baudRate,
                             BMbusDevice mbusDevice, // device for which we're getting pes etc
                             BMbusAddressing addressing,
                             BMbusConfig mbusConfig) {

        if (network != null) {
            if (network.getInhibitDatabaseUpdate()) {
                // An update inhibit from the network is ignored while a discovery job is
                // registered through setActiveDiscovery.
                if (activeDiscovery == null) { // explicitly requested action takes priority
                    return 0; // No database updating allowed just at this moment
                }
            }
        }

        int pointsAdded = 0;

        if (response == null) {
            return 0; // Nothing to add
        } else {
            int primaryAddress = response.getPrimaryAddress();
            String identNumber = response.getIdentNumber();
            String manufacturer = response.getManufacturer();
            int versionNumber = response.getVersionNumber();
            BMbusDeviceTypeId devType = response.getDeviceTypeId();
            ArrayList rspData = response.getData();
            String secondary = response.getSecondaryAddress();
            BMbusDeviceData devData = null;
            String mName = "";
            int deviceMode = 0;

            if (mbusDevice != null) {
                mName = mbusDevice.getModelName();
                deviceMode = mbusDevice.getReadoutModeNumber();
            }

            // Get the appropriate device data
            BMbusPointData pData[] = new BMbusPointData[rspData.size()];

            // Now convert to array
            for (int j = 0; j < rspData.size(); j++) {
                // Every element of the response data must be a BMbusPointData, or the cast throws.
                // The cycle number is written onto the received point objects themselves.
                pData[j] = (BMbusPointData) rspData.get(j);
                pData[j].setCycleNumber(cycleNumber);
                if (MbusToolkit.isTraceOn()) {
                    MbusToolkit.trace("Units= " + pData[j].getUnit() + "  Description= " + pData[j].getDescription());
                    MbusToolkit.trace("Ortho= " + pData[j].getOrthogonalDescription());
                    MbusToolkit.trace("Rec= " + pData[j].getRecordNumber());
                    MbusToolkit.trace("Cycle= " + pData[j].getCycleNumber());
                    MbusToolkit.trace("Exp= " + pData[j].getExponent());
                    MbusToolkit.trace("NumberType= " + pData[j].getNumberType());
                    MbusToolkit.trace("StNum= " + pData[j].getStorageNumber());
                    MbusToolkit.trace("Funct= " + pData[j].getFunction());
                    MbusToolkit.trace("Slot= " + pData[j].getMessageSlotNumber());
                    MbusToolkit.trace("Mode= " + deviceMode);
                    MbusToolkit.trace("Model Name= " + mName);
                }
            }

            // Check the model name and if exists, amalgamate the new with the old
            // If does not exist, add as normal
            if (!doesDeviceExistAlready(primaryAddress, secondary, mName)) {
                boolean searchBitState = network.getSearchFcBitState();
                boolean searchFcBitInUse = network.getSearchFcBitInUse();
                // The 300 baud default is used only when the response carries no points. The
                // update branch below later raises a 300 baud entry once points arrive.
                devData = new BMbusDeviceData(primaryAddress, secondary, identNumber,
                        manufacturer, versionNumber, devType,
                        // Default to 300 baud in the absence of point data
                        pData.length < 1 ? BMbusBaudRate.baud300 : baudRate,
                        new BMbusPointData[0], searchBitState,
                        searchFcBitInUse,
                        addressing);

                // Prepare to add the data points to the device being discovered
                for (int i = 0; i < pData.length; i++) {
                    long sNum = pData[i].getStorageNumber();
                    // With filtering on, only storage numbers 0 and 1 are kept. Points with other
                    // storage numbers are dropped, not stored.
                    if (getFilterStorageNumbers()) {
                        if ((sNum >= 0) && (sNum < 2)) {
                            devData.add("pointData?", pData[i], Flags.READONLY);
                        }
                    } else {
                        devData.add("pointData?", pData[i], Flags.READONLY);
                    }
                }
                if (mbusConfig != null) {
                    // The new entry keeps its own copy of the configuration, not the caller's
                    // instance.
                    devData.setTxRxMbusConfig((BMbusConfig) mbusConfig.newCopy(true));
                }
                devData.setJustDetected(true);
                BOrd discOrd = addDevice(devData);
                String sOrd = discOrd.toString();
                // If we have a collection to return devices in, use it.
                if (pickedDevices != null) {
                    if (!pickedDevices.contains(sOrd)) {
                        pickedDevices.add(sOrd);
                    }
                }
                // The search FC bit state is reset only after a new device entry has been added.
                // The update branch leaves it unchanged.
                network.setSearchFcBitState(false);
                // Returns the count of received points, including any the storage-number filter
                // left out.
                return pData.length;
            } else {
                // the device does exist in the database - so update it.
                devData = getSpecificDeviceInformation(primaryAddress, secondary, mName);
                if (devData != null) {
                    boolean dataChanged = false;
                    devData.setManufacturer(manufacturer);
                    devData.setVersionNumber(versionNumber);
                    devData.setIdentNumber(identNumber);
                    devData.setDeviceTypeId(devType);
                    devData.setJustDetected(true);

                    for (int i = 0; i < pData.length; i++) {
                        boolean found = false;

                        // Get local variables to store aspects of new points - eases comparison
                        String nDescription = pData[i].getDescription().toString();
                        BMbusOrthogonalDescription nOrthogDescription = pData[i].getOrthogonalDescription();
                        BMbusUnit nUnits = pData[i].getUnit();
                        int nMsgSlot = pData[i].getMessageSlotNumber();
                        int nRecord = pData[i].getRecordNumber();
                        long nStorage = pData[i].getStorageNumber();
                        BMbusFunction nFunction = pData[i].getFunction();
                        int nExponent = pData[i].getExponent();

                        if (!getFilterStorageNumbers() || ((nStorage >= 0) && (nStorage < 2))) {
                            BMbusPointData oldData[] = new BMbusPointData[0];
                            // When the entry's point data has been marked invalid, existing points
                            // are ignored, so every received point that passes the filter is added
                            // again.
                            if (!devData.getPointDataInvalid()) {
                                oldData = devData.getDynamicPointData();
                            }
                            for (int j = 0; j < oldData.length; j++) {
                                // A point counts as already stored when unit, description, record,
                                // function, message slot, storage number, device mode and
                                // orthogonal description all match. Exponent and cycle number are
                                // not compared, so a change in them alone adds nothing.
                                if (oldData[j].getUnit().equals(nUnits)
                                        && oldData[j].getDescription().equals(nDescription)
                                        && oldData[j].getRecordNumber() == nRecord
                                        && oldData[j].getFunction() == nFunction
                                        && oldData[j].getMessageSlotNumber() == nMsgSlot
                                        && oldData[j].getStorageNumber() == nStorage
                                        && oldData[j].getDeviceMode() == deviceMode
                                        && oldData[j].getOrthogonalDescription().equals(nOrthogDescription)) {
                                    if (MbusToolkit.isTraceOn()) {
                                        MbusToolkit.trace("Matching Units= " + nUnits + "  Description= " + nDescription);
                                        MbusToolkit.trace("Matching Ortho= " + nOrthogDescription);
                                        MbusToolkit.trace("Matching Rec= " + nRecord);
                                        MbusToolkit.trace("Matching Cycle= " + cycleNumber);
                                        MbusToolkit.trace("Matching Exp= " + oldData[j].getExponent());
                                        MbusToolkit.trace("Matching NumberType= " + oldData[j].getNumberType());
                                        MbusToolkit.trace("Matching StNum= " + oldData[j].getStorageNumber());
                                        MbusToolkit.trace("Matching Funct= " + oldData[j].getFunction());
                                        MbusToolkit.trace("Matching Slot= " + nMsgSlot);
                                        MbusToolkit.trace("Matching Mode= " + oldData[j].getDeviceMode());
                                    }
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                if (MbusToolkit.isTraceOn()) {
                                    MbusToolkit.trace("BMbusDeviceData: adding in "
                                            + nDescription
                                            + ", units= "
                                            + nUnits
                                            + ", orth= "
                                            + nOrthogDescription
                                            + ", function= "
                                            + nFunction
                                            + ", exponent= "
                                            + nExponent
                                            + ", store= "
                                            + nStorage
                                            + ", rec= "
                                            + nRecord
                                            + ", cycle= "
                                            + cycleNumber
                                            + ", slot= "
                                            + nMsgSlot
                                            + ", mode= "
                                            + deviceMode);
                                }

                                pData[i].setRecordNumber(nRecord);
                                // pointsAdded counts only points actually added, and is the value
                                // returned for an existing device.
                                pointsAdded++;
                                // The device's readout mode is stamped before adding, so later
                                // comparisons against this point use the mode it was read in.
                                pData[i].setDeviceMode(deviceMode);
                                if (network.savesActive()) {
                                    devData.add("pointData?", pData[i], Flags.READONLY | Flags.TRANSIENT);
                                    setTransientDataStored();
                                } else {
                                    devData.add("pointData?", pData[i], Flags.READONLY);
                                }
                            }
                        }
                        // Set for every received point, filtered or not. Any non-empty response
                        // therefore refreshes the stored configuration.
                        dataChanged = true;
                    }
                    if (dataChanged) {
                        if (mbusConfig != null) {
                            devData.setTxRxMbusConfig((BMbusConfig) mbusConfig.newCopy());
                        }
                    }
                    if (pointsAdded > 0) {
                        // The baud rate is raised only when new points were added and the stored
                        // rate is the 300 baud default. It is never lowered.
                        if (devData.getBaudRate().getOrdinal() == BMbusBaudRate.BAUD_300) {
                            if (baudRate.getOrdinal() > devData.getBaudRate().getOrdinal()) {
                                devData.setBaudRate((BMbusBaudRate) baudRate.newCopy());
                            }
                        }
                    }
                    // The entry is already mounted here, so addDevice does not add it again. It
                    // still pushes the updated identity fields to the matching device objects.
                    BOrd discOrd = addDevice(devData);
                    String sOrd = discOrd.toString();
                    // If we have a collection to return devices in, use it.
                    if (pickedDevices != null) {
                        if (!pickedDevices.contains(sOrd)) {
                            pickedDevices.add(sOrd);
                        }
                    }
                }
                return pointsAdded;
            }
        }
    }

    /**
     * The function is used to get a BMbusDeviceData object representing device information
     * - specifically from the database.  The information returned is based on the information
     * that has been read from a physical device.  It is used to (amongst other things)
     * ensure that the discovered point information is consistent when stored in the
     * database.  The discovered device information matches the primary or secondary address
     * as required.
     *
     * @param device An instance of a BMbusDevice from which can be extracted primary/secondary
     *               address and model name information
     */
    public BMbusDeviceData getSpecificDeviceInformation(BMbusDevice device) {
        return getSpecificDeviceInformation(device.getPrimaryAddress(), device.getSecondaryAddress(), device.getModelName());
    }

    /**
     * The function is used to get a BMbusDeviceData value representing device information
     * - specifically from the database.  The information returned is based on the information
     * that has been read from a physical device.  It is used to (amongst other things)
     * ensure that the discovered point information is consistent when stored in the
     * database.  The discovered device information matches the primary or secondary address
     * as required.
     *
     * @param primaryAddress   The primary address of the device to examined
     * @param secondaryAddress The secondary address of the device to be examined
     * @param modelName        The model name (if known) of the device to be examined
     */
    public BMbusDeviceData getSpecificDeviceInformation(int primaryAddress, String secondaryAddress, String modelName) {
        BMbusDeviceData matchedData = null;
        // Getting the database every time ensures we get the freshest
        // device/point data that's stored there.
        BMbusDeviceData deviceData[] = getDynamicDeviceData();
        if (deviceData.length > 0) {
            for (int i = 0; i < deviceData.length; i++) {
                // modelName must not be null here. Unlike doesDeviceExistAlready, a primary-mode
                // entry is matched on primary address with no 0..250 range check.
                if (!modelName.equals("")) {
                    if (deviceData[i].getModelName().equals(modelName)) {
                        return deviceData[i];
                    }
                }
                if (deviceData[i].getAddressMode() == BMbusAddressing.primary) {
                    if ((deviceData[i].getPrimaryAddress() == primaryAddress)) {
                        return deviceData[i];
                    }
                } else {
                    if (deviceData[i].getSecondaryAddress().equals(secondaryAddress)) {
                        return deviceData[i];
                    }
                }
            }
        }
        return matchedData;
    }

    public void removeDevicePointInformation(int primaryAddress,
                                             String secondaryAddress,
                                             String modelName) {
        // Getting the database every time ensures we get the freshest
        // device/point data that's stored there.
        BMbusDeviceData deviceData[] = getDynamicDeviceData();
        if (deviceData.length > 0) {
            for (int i = 0; i < deviceData.length; i++) {
                // Matches on a non-empty model name, or on both addresses together. Only the first
                // matching entry is changed.
                if ((!modelName.equals("")
                        && deviceData[i].getModelName().equals(modelName))
                        || ((deviceData[i].getPrimaryAddress() == primaryAddress)
                        && deviceData[i].getSecondaryAddress().equals(secondaryAddress))) {
                    // Marks the point data invalid before removing it. addDeviceData then treats
                    // the entry as having no stored points and rebuilds them from the next
                    // response.
                    deviceData[i].setPointDataInvalid(true);
                    deviceData[i].removeAll();
                    return;
                }
            }
        }
    }

    /**
     * This method rationalises the database such that duplicate devices with the same model
     * name are *not* introduced into the database.  The entry matching the address pair of
     * the passed in device is given its model name.  If another entry with the same model
     * name but a different address pair exists, the point information of the device's entry
     * is merged into that entry, that entry is added back and the device's own entry is
     * removed.
     *
     * @param device The device whose database entry is rationalised.
     */
    public void rationalise(BMbusDevice device) {
        BMbusDeviceData deviceData[] = getDynamicDeviceData();
        BMbusPointData pData[] = null;
        BMbusPointData oldData[] = null;

        String deviceName = "";
        String oldName = "";
        boolean found = false;

        if (device.getModelName().equals("")) {
            return;
        }

        // Nothing can be merged with fewer than two entries.
        if (deviceData.length > 1) {
            // Find the device we're looking for - perhaps it's a new one
            for (int j = 0; j < deviceData.length; j++) {
                if ((deviceData[j].getPrimaryAddress() == device.getPrimaryAddress())
                        && deviceData[j].getSecondaryAddress().equals(device.getSecondaryAddress())) {
                    // The entry with the device's exact address pair takes the device's model
                    // name. Its points become the source of the merge.
                    deviceData[j].setModelName(device.getModelName());
                    pData = deviceData[j].getDynamicPointData();
                    oldName = deviceData[j].getName();
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (MbusToolkit.isTraceOn()) {
                    MbusToolkit.trace("No matching device found in database - rationalise for "
                            + (device.getSlotPathOrd() == null ? "unknown" : device.getSlotPathOrd().toString()) + " cancelled");
                }
                return;
            }
            for (int j = 0; j < deviceData.length; j++) {
                found = false;
                // Looks for another entry with the same model name but a different address pair.
                // Only the first such entry is merged into; the loop returns after it.
                if (deviceData[j].getModelName().equals(device.getModelName())
                        && ((deviceData[j].getPrimaryAddress() != device.getPrimaryAddress())
                        || !deviceData[j].getSecondaryAddress().equals(device.getSecondaryAddress()))) {
                    oldData = deviceData[j].getDynamicPointData();
                    deviceName = deviceData[j].getName();

                    for (int k = 0; k < pData.length; k++) {
                        found = false;
                        for (int m = 0; m < oldData.length; m++) {
                            // Merge matching compares cycle number instead of function, unlike the
                            // point comparison in addDeviceData.
                            if (oldData[m].getUnit().equals(pData[k].getUnit())
                                    && oldData[m].getDescription().equals(pData[k].getDescription())
                                    && oldData[m].getRecordNumber() == pData[k].getRecordNumber()
                                    && oldData[m].getCycleNumber() == pData[k].getCycleNumber()
                                    && oldData[m].getMessageSlotNumber() == pData[k].getMessageSlotNumber()
                                    && oldData[m].getStorageNumber() == pData[k].getStorageNumber()
                                    && oldData[m].getDeviceMode() == pData[k].getDeviceMode()
                                    && oldData[m].getOrthogonalDescription().equals(pData[k].getOrthogonalDescription())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            if (network.savesActive()) {
                                deviceData[j].add("pointData?", pData[k].newCopy(true), Flags.READONLY | Flags.TRANSIENT);
                                setTransientDataStored();
                            } else {
                                deviceData[j].add("pointData?", pData[k].newCopy(true), Flags.READONLY);
                            }
                        }
                    }
                    // Delete the current slot
                    remove(deviceName);
                    // Add back to the DB with the merged point data
                    addDevice(deviceData[j]);
                    // The device's own entry is removed last, after its points have been copied
                    // into the merged entry.
                    remove(oldName);
                    return;
                }
            }
        }
        return;
    }

    public void clearJustDetected() {
        BMbusDeviceData deviceData[] = getDynamicDeviceData();
        if (deviceData.length > 0) {
            for (int i = 0; i < deviceData.length; i++) {
                deviceData[i].setJustDetected(false);
            }
        }
    }

    public void setJustDetected() {
        BMbusDeviceData deviceData[] = getDynamicDeviceData();
        if (deviceData.length > 0) {
            for (int i = 0; i < deviceData.length; i++) {
                deviceData[i].setJustDetected(true);
            }
        }
    }

    /**
     * Records that transient data exists, so startRestoration has work to do.
     */
    protected void setTransientDataStored() {
        transientDataAdded = true;
    }

    private void cancelRestorationThread() {
        if (restorationThread != null) {
            restorationThread.interrupt();
            restorationThread = null;
        }
    }

    public void persistTransientEntries()
            throws InterruptedException {
        // Clear the transient flag on all child slots so they are persisted.
        if (MbusToolkit.isTraceOn()) {
            MbusToolkit.trace("Updating internal transient DB data to non-transient");
        }
        // Flag back to false before the pass, so an entry added during it sets the flag again.
        transientDataAdded = false;
        // Clears the transient flag on every property at every depth below this component, not
        // just on entries added while saves were active.
        restoreChildren(this);
        if (MbusToolkit.isTraceOn()) {
            MbusToolkit.trace("Completed updating internal transient DB data to non-transient");
        }
    }

    public void startRestoration() {
        // Any earlier restoration is interrupted first, so at most one restoration thread is
        // referenced at a time.
        cancelRestorationThread();
        if (transientDataAdded) {
            restorationThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        persistTransientEntries();
                    } catch (InterruptedException ex) {
                    }
                }
            });
            restorationThread.setName(new StringBuffer().append(network.getHandleOrd()).append("-DB-Restoration").toString());
            restorationThread.start();
        } else {
            if (MbusToolkit.isTraceOn()) {
                MbusToolkit.trace("No internal transient DB data to transform to non-transient");
            }
        }
    }

    protected void restoreChildren(BObject o)
            throws InterruptedException {
        if (o instanceof BComplex) {
            BComplex c = (BComplex) o;
            for (SlotCursor cur = c.getProperties(); cur.next();) {
                // Interruption is checked before every property, so cancelRestorationThread stops
                // a pass over a large tree part-way through.
                if (Thread.interrupted()) {
                    throw new InterruptedException("Thread Interrupted");
                }
                int flags = c.getFlags(cur.slot());
                c.setFlags(cur.slot(), flags & ~Flags.TRANSIENT);
                restoreChildren(cur.get());
            }
        }
    }

    public void spy(SpyWriter out)
            throws Exception {
        super.spy(out);
        out.startProps("Database Update Management");
        try {
            // inhibited ends up true under the same condition as the early return in addDeviceData.
            boolean inhibited = false;
            if (network != null) {
                if (network.getInhibitDatabaseUpdate()) {
                    if (activeDiscovery == null) { // explicitly requested action takes priority
                        inhibited = true;
                    }
                }
            }
            // updatesAllowed reports the inverse of inhibited.
            out.prop("updatesAllowed", String.valueOf(inhibited == true ? false : true));

            out.prop("activeDiscovery", activeDiscovery == null ? "None" : activeDiscovery.getName());
            out.prop("networkBasedInhibit", (network != null ? String.valueOf(network.getInhibitDatabaseUpdate()) : "Unknown"));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        out.endProps();
    }

    public final void setActiveDiscovery(BJob d) {
        activeDiscovery = d;
    }

    public final void cancelActiveDiscovery(BJob d) {
        if (activeDiscovery != null) {
            // Only the job that is currently registered can clear itself. A call with any other
            // job leaves activeDiscovery unchanged.
            if (activeDiscovery.equals(d)) {
                activeDiscovery = null;
            }
        }
    }

    // Private stuff
    private static Lexicon lex = Lexicon.make(BMbusNetworkDatabase.class);
    private boolean transientDataAdded;
    private Thread restorationThread;
    private BAbstractMbusNetwork network;
    private BJob activeDiscovery;
    private BIcon icon;

    private final void initialise() {
        transientDataAdded = false;
        restorationThread = null;
        network = null;
        activeDiscovery = null;
        // Network and discovery links start empty. The network is set in started(), and the
        // discovery job through setActiveDiscovery.
        icon = BIcon.std("database.png");
    }

    public BMbusNetworkDatabase() {
        initialise();
    }
}
