package com.tridium.mbus;

import com.tridium.basicdriver.BBasicDevice;
import com.tridium.mbus.actionArgSets.BLivePointSearchDiscoverOptions;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusAppReset;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.enums.BMbusDeviceTypeId;
import com.tridium.mbus.enums.BMbusHeaderTypes;
import com.tridium.mbus.enums.BMbusTestControl;
import com.tridium.mbus.history.BMbusHistoryDeviceExt;
import com.tridium.mbus.jobs.BMbusAssignAddressJob;
import com.tridium.mbus.jobs.BMbusLivePointSearchDiscoveryJob;
import com.tridium.mbus.messages.MbusLongFrameMessage;
import com.tridium.mbus.messages.MbusReceivedLongFrame;
import com.tridium.mbus.messages.MbusReqSkeMessage;
import com.tridium.mbus.messages.MbusReqUd1Message;
import com.tridium.mbus.messages.MbusReqUd2Message;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndNkeMessage;
import com.tridium.mbus.messages.MbusSndUdMessage;
import com.tridium.mbus.point.BMbusPointDeviceExt;
import com.tridium.mbus.types.BMbusCommand;
import com.tridium.mbus.utils.MbusLogInputOutput;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.naming.BOrd;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * M-Bus device
 *
 */
public final class BMbusDevice extends BBasicDevice
{
   /**
    * This is the device-level timings override; while it is null, the network's timings apply.
    */
   protected MBusTxTimings deviceTxTimings;


/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "mbusConfig"

  /**
   * Slot for the {@code mbusConfig} property.
   * @see #getMbusConfig
   * @see #setMbusConfig
   */
  public static final Property mbusConfig = newProperty(264, new BMbusConfig(), null);

  /**
   * Get the {@code mbusConfig} property.
   * @see #mbusConfig
   */
  public final BMbusConfig getMbusConfig() { return (BMbusConfig)get(mbusConfig); }

  /**
   * Set the {@code mbusConfig} property.
   * @see #mbusConfig
   */
  public final void setMbusConfig(BMbusConfig v) { set(mbusConfig, v, null); }

  //endregion Property "mbusConfig"

  //region Property "modelName"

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

  //endregion Property "modelName"

  //region Property "pollFrequency"

  /**
   * Slot for the {@code pollFrequency} property.
   * @see #getPollFrequency
   * @see #setPollFrequency
   */
  public static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);

  /**
   * Get the {@code pollFrequency} property.
   * @see #pollFrequency
   */
  public final BPollFrequency getPollFrequency() { return (BPollFrequency)get(pollFrequency); }

  /**
   * Set the {@code pollFrequency} property.
   * @see #pollFrequency
   */
  public final void setPollFrequency(BPollFrequency v) { set(pollFrequency, v, null); }

  //endregion Property "pollFrequency"

  //region Property "baudRate"

  /**
   * Slot for the {@code baudRate} property.
   * @see #getBaudRate
   * @see #setBaudRate
   */
  public static final Property baudRate = newProperty(0, BMbusBaudRate.baud300, null);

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

  //endregion Property "baudRate"

  //region Property "primaryAddress"

  /**
   * Slot for the {@code primaryAddress} property.
   * @see #getPrimaryAddress
   * @see #setPrimaryAddress
   */
  public static final Property primaryAddress = newProperty(0, 0, BFacets.make("min", BInteger.make(0), "max", BInteger.make(250), "fieldWidth", BInteger.make(3)));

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

  //endregion Property "primaryAddress"

  //region Property "secondaryAddress"

  /**
   * Slot for the {@code secondaryAddress} property.
   * @see #getSecondaryAddress
   * @see #setSecondaryAddress
   */
  public static final Property secondaryAddress = newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(16)));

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

  //endregion Property "secondaryAddress"

  //region Property "addressMode"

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

  //endregion Property "addressMode"

  //region Property "cycleQuantity"

  /**
   * Slot for the {@code cycleQuantity} property.
   * @see #getCycleQuantity
   * @see #setCycleQuantity
   */
  public static final Property cycleQuantity = newProperty(Flags.READONLY | Flags.HIDDEN, 1, null);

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

  //endregion Property "cycleQuantity"

  //region Property "resetRequired"

  /**
   * Slot for the {@code resetRequired} property.
   * @see #getResetRequired
   * @see #setResetRequired
   */
  public static final Property resetRequired = newProperty(Flags.HIDDEN, true, null);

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

  //endregion Property "resetRequired"

  //region Property "resetRequiredForPing"

  /**
   * Slot for the {@code resetRequiredForPing} property.
   * @see #getResetRequiredForPing
   * @see #setResetRequiredForPing
   */
  public static final Property resetRequiredForPing = newProperty(Flags.HIDDEN, true, null);

  /**
   * Get the {@code resetRequiredForPing} property.
   * @see #resetRequiredForPing
   */
  public final boolean getResetRequiredForPing() { return getBoolean(resetRequiredForPing); }

  /**
   * Set the {@code resetRequiredForPing} property.
   * @see #resetRequiredForPing
   */
  public final void setResetRequiredForPing(boolean v) { setBoolean(resetRequiredForPing, v, null); }

  //endregion Property "resetRequiredForPing"

  //region Property "inhibitPing"

  /**
   * Slot for the {@code inhibitPing} property.
   * @see #getInhibitPing
   * @see #setInhibitPing
   */
  public static final Property inhibitPing = newProperty(Flags.HIDDEN, false, null);

  /**
   * Get the {@code inhibitPing} property.
   * @see #inhibitPing
   */
  public final boolean getInhibitPing() { return getBoolean(inhibitPing); }

  /**
   * Set the {@code inhibitPing} property.
   * @see #inhibitPing
   */
  public final void setInhibitPing(boolean v) { setBoolean(inhibitPing, v, null); }

  //endregion Property "inhibitPing"

  //region Property "fcBitState"

  /**
   * Slot for the {@code fcBitState} property.
   * @see #getFcBitState
   * @see #setFcBitState
   */
  public static final Property fcBitState = newProperty(Flags.READONLY, false, null);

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

  //endregion Property "fcBitState"

  //region Property "fcBitInUse"

  /**
   * Slot for the {@code fcBitInUse} property.
   * @see #getFcBitInUse
   * @see #setFcBitInUse
   */
  public static final Property fcBitInUse = newProperty(0, true, null);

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

  //endregion Property "fcBitInUse"

  //region Property "reqSkeCapable"

  /**
   * Slot for the {@code reqSkeCapable} property.
   * @see #getReqSkeCapable
   * @see #setReqSkeCapable
   */
  public static final Property reqSkeCapable = newProperty(0, false, null);

  /**
   * Get the {@code reqSkeCapable} property.
   * @see #reqSkeCapable
   */
  public final boolean getReqSkeCapable() { return getBoolean(reqSkeCapable); }

  /**
   * Set the {@code reqSkeCapable} property.
   * @see #reqSkeCapable
   */
  public final void setReqSkeCapable(boolean v) { setBoolean(reqSkeCapable, v, null); }

  //endregion Property "reqSkeCapable"

  //region Property "identNumber"

  /**
   * Slot for the {@code identNumber} property.
   * @see #getIdentNumber
   * @see #setIdentNumber
   */
  public static final Property identNumber = newProperty(Flags.READONLY, "", BFacets.make("fieldWidth", BInteger.make(8)));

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

  //endregion Property "identNumber"

  //region Property "manufacturer"

  /**
   * Slot for the {@code manufacturer} property.
   * @see #getManufacturer
   * @see #setManufacturer
   */
  public static final Property manufacturer = newProperty(Flags.READONLY, "", BFacets.make("fieldWidth", BInteger.make(3)));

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

  //endregion Property "manufacturer"

  //region Property "manufString"

  /**
   * Slot for the {@code manufString} property.
   * @see #getManufString
   * @see #setManufString
   */
  public static final Property manufString = newProperty(Flags.HIDDEN, "", null);

  /**
   * Get the {@code manufString} property.
   * @see #manufString
   */
  public final String getManufString() { return getString(manufString); }

  /**
   * Set the {@code manufString} property.
   * @see #manufString
   */
  public final void setManufString(String v) { setString(manufString, v, null); }

  //endregion Property "manufString"

  //region Property "versionNumber"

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

  //endregion Property "versionNumber"

  //region Property "deviceTypeId"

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

  //endregion Property "deviceTypeId"

  //region Property "applicationResetType"

  /**
   * Slot for the {@code applicationResetType} property.
   * During an application reset - in combination with a subcode,
   * this enables the user to restrict the reset to a subset of the application.
   * @see #getApplicationResetType
   * @see #setApplicationResetType
   */
  public static final Property applicationResetType = newProperty(Flags.HIDDEN, BMbusAppReset.all, null);

  /**
   * Get the {@code applicationResetType} property.
   * During an application reset - in combination with a subcode,
   * this enables the user to restrict the reset to a subset of the application.
   * @see #applicationResetType
   */
  public final BMbusAppReset getApplicationResetType() { return (BMbusAppReset)get(applicationResetType); }

  /**
   * Set the {@code applicationResetType} property.
   * During an application reset - in combination with a subcode,
   * this enables the user to restrict the reset to a subset of the application.
   * @see #applicationResetType
   */
  public final void setApplicationResetType(BMbusAppReset v) { set(applicationResetType, v, null); }

  //endregion Property "applicationResetType"

  //region Property "subTelegramNumber"

  /**
   * Slot for the {@code subTelegramNumber} property.
   * @see #getSubTelegramNumber
   * @see #setSubTelegramNumber
   */
  public static final Property subTelegramNumber = newProperty(Flags.HIDDEN, 0, null);

  /**
   * Get the {@code subTelegramNumber} property.
   * @see #subTelegramNumber
   */
  public final int getSubTelegramNumber() { return getInt(subTelegramNumber); }

  /**
   * Set the {@code subTelegramNumber} property.
   * @see #subTelegramNumber
   */
  public final void setSubTelegramNumber(int v) { setInt(subTelegramNumber, v, null); }

  //endregion Property "subTelegramNumber"

  //region Property "history"

  /**
   * Slot for the {@code history} property.
   * @see #getHistory
   * @see #setHistory
   */
  public static final Property history = newProperty(0, new BMbusHistoryDeviceExt(), null);

  /**
   * Get the {@code history} property.
   * @see #history
   */
  public final BMbusHistoryDeviceExt getHistory() { return (BMbusHistoryDeviceExt)get(history); }

  /**
   * Set the {@code history} property.
   * @see #history
   */
  public final void setHistory(BMbusHistoryDeviceExt v) { set(history, v, null); }

  //endregion Property "history"

  //region Property "points"

  /**
   * Slot for the {@code points} property.
   * @see #getPoints
   * @see #setPoints
   */
  public static final Property points = newProperty(0, new BMbusPointDeviceExt(), null);

  /**
   * Get the {@code points} property.
   * @see #points
   */
  public final BMbusPointDeviceExt getPoints() { return (BMbusPointDeviceExt)get(points); }

  /**
   * Set the {@code points} property.
   * @see #points
   */
  public final void setPoints(BMbusPointDeviceExt v) { set(points, v, null); }

  //endregion Property "points"

  //region Property "headerType"

  /**
   * Slot for the {@code headerType} property.
   * @see #getHeaderType
   * @see #setHeaderType
   */
  public static final Property headerType = newProperty(0, BMbusHeaderTypes.asMessage, null);

  /**
   * Get the {@code headerType} property.
   * @see #headerType
   */
  public final BMbusHeaderTypes getHeaderType() { return (BMbusHeaderTypes)get(headerType); }

  /**
   * Set the {@code headerType} property.
   * @see #headerType
   */
  public final void setHeaderType(BMbusHeaderTypes v) { set(headerType, v, null); }

  //endregion Property "headerType"

  //region Property "maxInputsPerCycleCount"

  /**
   * Slot for the {@code maxInputsPerCycleCount} property.
   * @see #getMaxInputsPerCycleCount
   * @see #setMaxInputsPerCycleCount
   */
  public static final Property maxInputsPerCycleCount = newProperty(Flags.HIDDEN, 0, null);

  /**
   * Get the {@code maxInputsPerCycleCount} property.
   * @see #maxInputsPerCycleCount
   */
  public final int getMaxInputsPerCycleCount() { return getInt(maxInputsPerCycleCount); }

  /**
   * Set the {@code maxInputsPerCycleCount} property.
   * @see #maxInputsPerCycleCount
   */
  public final void setMaxInputsPerCycleCount(int v) { setInt(maxInputsPerCycleCount, v, null); }

  //endregion Property "maxInputsPerCycleCount"

  //region Property "allowMultipleRecords"

  /**
   * Slot for the {@code allowMultipleRecords} property.
   * @see #getAllowMultipleRecords
   * @see #setAllowMultipleRecords
   */
  public static final Property allowMultipleRecords = newProperty(Flags.READONLY | Flags.HIDDEN, true, null);

  /**
   * Get the {@code allowMultipleRecords} property.
   * @see #allowMultipleRecords
   */
  public final boolean getAllowMultipleRecords() { return getBoolean(allowMultipleRecords); }

  /**
   * Set the {@code allowMultipleRecords} property.
   * @see #allowMultipleRecords
   */
  public final void setAllowMultipleRecords(boolean v) { setBoolean(allowMultipleRecords, v, null); }

  //endregion Property "allowMultipleRecords"

  //region Property "maxSpecialFunctionReads"

  /**
   * Slot for the {@code maxSpecialFunctionReads} property.
   * Default to a high number standard behaviour.
   * @see #getMaxSpecialFunctionReads
   * @see #setMaxSpecialFunctionReads
   */
  public static final Property maxSpecialFunctionReads = newProperty(Flags.READONLY | Flags.HIDDEN, 1000, null);

  /**
   * Get the {@code maxSpecialFunctionReads} property.
   * Default to a high number standard behaviour.
   * @see #maxSpecialFunctionReads
   */
  public final int getMaxSpecialFunctionReads() { return getInt(maxSpecialFunctionReads); }

  /**
   * Set the {@code maxSpecialFunctionReads} property.
   * Default to a high number standard behaviour.
   * @see #maxSpecialFunctionReads
   */
  public final void setMaxSpecialFunctionReads(int v) { setInt(maxSpecialFunctionReads, v, null); }

  //endregion Property "maxSpecialFunctionReads"

  //region Property "commandHidden"

  /**
   * Slot for the {@code commandHidden} property.
   * @see #getCommandHidden
   * @see #setCommandHidden
   */
  public static final Property commandHidden = newProperty(Flags.HIDDEN, new BMbusCommand(), null);

  /**
   * Get the {@code commandHidden} property.
   * @see #commandHidden
   */
  public final BMbusCommand getCommandHidden() { return (BMbusCommand)get(commandHidden); }

  /**
   * Set the {@code commandHidden} property.
   * @see #commandHidden
   */
  public final void setCommandHidden(BMbusCommand v) { set(commandHidden, v, null); }

  //endregion Property "commandHidden"

  //region Property "fabricationNumber"

  /**
   * Slot for the {@code fabricationNumber} property.
   * @see #getFabricationNumber
   * @see #setFabricationNumber
   */
  public static final Property fabricationNumber = newProperty(Flags.READONLY, "", BFacets.make("fieldWidth", BInteger.make(8)));

  /**
   * Get the {@code fabricationNumber} property.
   * @see #fabricationNumber
   */
  public final String getFabricationNumber() { return getString(fabricationNumber); }

  /**
   * Set the {@code fabricationNumber} property.
   * @see #fabricationNumber
   */
  public final void setFabricationNumber(String v) { setString(fabricationNumber, v, null); }

  //endregion Property "fabricationNumber"

  //region Property "readoutModeNumber"

  /**
   * Slot for the {@code readoutModeNumber} property.
   * @see #getReadoutModeNumber
   * @see #setReadoutModeNumber
   */
  public static final Property readoutModeNumber = newProperty(Flags.READONLY, 0, BFacets.make("fieldWidth", BInteger.make(2)));

  /**
   * Get the {@code readoutModeNumber} property.
   * @see #readoutModeNumber
   */
  public final int getReadoutModeNumber() { return getInt(readoutModeNumber); }

  /**
   * Set the {@code readoutModeNumber} property.
   * @see #readoutModeNumber
   */
  public final void setReadoutModeNumber(int v) { setInt(readoutModeNumber, v, null); }

  //endregion Property "readoutModeNumber"

  //region Property "mbusMeterStatusDescription"

  /**
   * Slot for the {@code mbusMeterStatusDescription} property.
   * @see #getMbusMeterStatusDescription
   * @see #setMbusMeterStatusDescription
   */
  public static final Property mbusMeterStatusDescription = newProperty(Flags.READONLY, "No status Input", null);

  /**
   * Get the {@code mbusMeterStatusDescription} property.
   * @see #mbusMeterStatusDescription
   */
  public final String getMbusMeterStatusDescription() { return getString(mbusMeterStatusDescription); }

  /**
   * Set the {@code mbusMeterStatusDescription} property.
   * @see #mbusMeterStatusDescription
   */
  public final void setMbusMeterStatusDescription(String v) { setString(mbusMeterStatusDescription, v, null); }

  //endregion Property "mbusMeterStatusDescription"

  //region Property "manufacturerStatusBit5"

  /**
   * Slot for the {@code manufacturerStatusBit5} property.
   * This convenience property maps to manufacturer specific bit 5.
   * @see #getManufacturerStatusBit5
   * @see #setManufacturerStatusBit5
   */
  public static final Property manufacturerStatusBit5 = newProperty(Flags.READONLY | Flags.HIDDEN, false, null);

  /**
   * Get the {@code manufacturerStatusBit5} property.
   * This convenience property maps to manufacturer specific bit 5.
   * @see #manufacturerStatusBit5
   */
  public final boolean getManufacturerStatusBit5() { return getBoolean(manufacturerStatusBit5); }

  /**
   * Set the {@code manufacturerStatusBit5} property.
   * This convenience property maps to manufacturer specific bit 5.
   * @see #manufacturerStatusBit5
   */
  public final void setManufacturerStatusBit5(boolean v) { setBoolean(manufacturerStatusBit5, v, null); }

  //endregion Property "manufacturerStatusBit5"

  //region Property "manufacturerStatusBit6"

  /**
   * Slot for the {@code manufacturerStatusBit6} property.
   * This convenience property maps to manufacturer specific bit 6.
   * @see #getManufacturerStatusBit6
   * @see #setManufacturerStatusBit6
   */
  public static final Property manufacturerStatusBit6 = newProperty(Flags.READONLY | Flags.HIDDEN, false, null);

  /**
   * Get the {@code manufacturerStatusBit6} property.
   * This convenience property maps to manufacturer specific bit 6.
   * @see #manufacturerStatusBit6
   */
  public final boolean getManufacturerStatusBit6() { return getBoolean(manufacturerStatusBit6); }

  /**
   * Set the {@code manufacturerStatusBit6} property.
   * This convenience property maps to manufacturer specific bit 6.
   * @see #manufacturerStatusBit6
   */
  public final void setManufacturerStatusBit6(boolean v) { setBoolean(manufacturerStatusBit6, v, null); }

  //endregion Property "manufacturerStatusBit6"

  //region Property "manufacturerStatusBit7"

  /**
   * Slot for the {@code manufacturerStatusBit7} property.
   * This convenience property maps to manufacturer specific bit 7.
   * @see #getManufacturerStatusBit7
   * @see #setManufacturerStatusBit7
   */
  public static final Property manufacturerStatusBit7 = newProperty(Flags.READONLY | Flags.HIDDEN, false, null);

  /**
   * Get the {@code manufacturerStatusBit7} property.
   * This convenience property maps to manufacturer specific bit 7.
   * @see #manufacturerStatusBit7
   */
  public final boolean getManufacturerStatusBit7() { return getBoolean(manufacturerStatusBit7); }

  /**
   * Set the {@code manufacturerStatusBit7} property.
   * This convenience property maps to manufacturer specific bit 7.
   * @see #manufacturerStatusBit7
   */
  public final void setManufacturerStatusBit7(boolean v) { setBoolean(manufacturerStatusBit7, v, null); }

  //endregion Property "manufacturerStatusBit7"

  //region Action "resetDatalink"

  /**
   * Slot for the {@code resetDatalink} action.
   * @see #resetDatalink()
   */
  public static final Action resetDatalink = newAction(16, null);

  /**
   * Invoke the {@code resetDatalink} action.
   * @see #resetDatalink
   */
  public final void resetDatalink() { invoke(resetDatalink, null, null); }

  //endregion Action "resetDatalink"

  //region Action "resetApplication"

  /**
   * Slot for the {@code resetApplication} action.
   * @see #resetApplication()
   */
  public static final Action resetApplication = newAction(16, null);

  /**
   * Invoke the {@code resetApplication} action.
   * @see #resetApplication
   */
  public final void resetApplication() { invoke(resetApplication, null, null); }

  //endregion Action "resetApplication"

  //region Action "removeFromDatabase"

  /**
   * Slot for the {@code removeFromDatabase} action.
   * @see #removeFromDatabase()
   */
  public static final Action removeFromDatabase = newAction(16, null);

  /**
   * Invoke the {@code removeFromDatabase} action.
   * @see #removeFromDatabase
   */
  public final void removeFromDatabase() { invoke(removeFromDatabase, null, null); }

  //endregion Action "removeFromDatabase"

  //region Action "alarmProtocol"

  /**
   * Slot for the {@code alarmProtocol} action.
   * Sends an UD1 message to the remote device to retreive any alarm states
   * @see #alarmProtocol()
   */
  public static final Action alarmProtocol = newAction(16, null);

  /**
   * Invoke the {@code alarmProtocol} action.
   * Sends an UD1 message to the remote device to retreive any alarm states
   * @see #alarmProtocol
   */
  public final void alarmProtocol() { invoke(alarmProtocol, null, null); }

  //endregion Action "alarmProtocol"

  //region Action "assignAddress"

  /**
   * Slot for the {@code assignAddress} action.
   * @see #assignAddress(BInteger p)
   */
  public static final Action assignAddress = newAction(128, BInteger.DEFAULT, BFacets.make("min", BInteger.make(0), "max", BInteger.make(250)));

  /**
   * Invoke the {@code assignAddress} action.
   * @see #assignAddress
   */
  public final void assignAddress(BInteger newAddress) { invoke(assignAddress, newAddress, null); }

  //endregion Action "assignAddress"

  //region Action "calculateTimeForConcurrentReads"

  /**
   * Slot for the {@code calculateTimeForConcurrentReads} action.
   * this should be the amount of mbus messages queued (or will be queued)
   * @see #calculateTimeForConcurrentReads(BInteger p)
   */
  public static final Action calculateTimeForConcurrentReads = newAction(2052, BInteger.make(0), null);

  /**
   * Invoke the {@code calculateTimeForConcurrentReads} action.
   * this should be the amount of mbus messages queued (or will be queued)
   * @see #calculateTimeForConcurrentReads
   */
  public final BRelTime calculateTimeForConcurrentReads(BInteger qty) { return (BRelTime)invoke(calculateTimeForConcurrentReads, qty, null); }

  //endregion Action "calculateTimeForConcurrentReads"

  //region Action "submitLivePointsDiscoveryJob"

  /**
   * Slot for the {@code submitLivePointsDiscoveryJob} action.
   * the actual bog off to create and submit a MbusLivePointSearchDiscoveryJob
   * @see #submitLivePointsDiscoveryJob(BLivePointSearchDiscoverOptions options)
   */
  public static final Action submitLivePointsDiscoveryJob = newAction(Flags.HIDDEN, new BLivePointSearchDiscoverOptions(), null);

  /**
   * Invoke the {@code submitLivePointsDiscoveryJob} action.
   * the actual bog off to create and submit a MbusLivePointSearchDiscoveryJob
   * @see #submitLivePointsDiscoveryJob
   */
  public final BOrd submitLivePointsDiscoveryJob(BLivePointSearchDiscoverOptions options) { return (BOrd)invoke(submitLivePointsDiscoveryJob, options, null); }

  //endregion Action "submitLivePointsDiscoveryJob"

  //region Action "optimiseReads"

  /**
   * Slot for the {@code optimiseReads} action.
   * Update the device level optimisation setting related to reading multiple points under this device
   * @see #optimiseReads()
   */
  public static final Action optimiseReads = newAction(280, null);

  /**
   * Invoke the {@code optimiseReads} action.
   * Update the device level optimisation setting related to reading multiple points under this device
   * @see #optimiseReads
   */
  public final void optimiseReads() { invoke(optimiseReads, null, null); }

  //endregion Action "optimiseReads"

  //region Type

  @Override
  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMbusDevice.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  // count of queued optimise requests
  private int optimisesQueued = 0;
  /**
   * This lock guards optimisesQueued, which both post and doOptimiseReads update.
   */
  private Object optimisedVarsSyncLock = new Object();


////////////////////////////////////////////////////////////////
// post
////////////////////////////////////////////////////////////////

  public final IFuture post(Action action, BValue argument, Context context)
  {
    // These actions are handed to the network worker instead of the default action handling, and
    // the worker later runs the matching do method. Null is returned, so callers get no future to
    // wait on.
    if (action == ping || action == optimiseReads ||
      action == resetDatalink || action == resetApplication || action == removeFromDatabase  || action == alarmProtocol )
    {
      getMbusNetwork().getWorker().post(new Invocation(this, action, argument, context));

      // do not post the invocation on to the super posts its own
      return null;
    }
    else if (action == optimiseReads)
    {
      synchronized (optimisedVarsSyncLock)
      {
        if (optimisesQueued > 1)
        {
          if(MbusToolkit.isTraceOn())
          {
            String deviceName = "UNKNOWN DEVICE";
            if (this.isRunning())
            {
              deviceName = this.getSlotPath().toString();
            }
            MbusToolkit.trace("Maximium optimises already queued for " + deviceName + " cancelling additional request");
          }
          return null;
        }

        optimisesQueued++;

        // absord the reoptimise request
        return null;
      }
    }

    // Every other action, including discovery and the timing calculation, takes the default path.
    return super.post(action, argument, context);
  }

////////////////////////////////////////////////////////////////
// ENDPOINT BEHAVIOR
////////////////////////////////////////////////////////////////

  /**
   * The device is legal under commands, device folders, devices and M-Bus networks.
   */
  public final boolean isParentLegal(BComponent c)
  {
    // Any other parent type gives false; instanceof also gives false for null.
    boolean retVal = false;

    if((c instanceof BMbusCommand))
      retVal = true;

    if((c instanceof BMbusDeviceFolder))
      retVal =  true;

    if(c instanceof BMbusDevice)
      retVal =  true;

    if(c instanceof BMbusTcpIpNetwork)
      retVal =  true;

    if(c instanceof BMbusNetwork)
      retVal =  true;

    return retVal;
  }

  /**
   * The M-Bus network this device belongs to.
   */
  public final BAbstractMbusNetwork getMbusNetwork() { return (BAbstractMbusNetwork)getNetwork(); }
  public final Type getNetworkType() { return BAbstractMbusNetwork.TYPE; }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  /**
   * Hide upload/download, rationalise the device in the network database
   * and request a read optimisation.
   */
  public final void started() throws Exception
  {
    // The base start-up runs before the device registers itself with the network database.
    super.started();

    // setFlags replaces every flag on the slot, so upload and download are left only hidden.
    setFlags(upload,   Flags.HIDDEN);
    setFlags(download, Flags.HIDDEN);

    // The device is rationalised against the network database on every start, not only when first
    // added.
    getMbusNetwork().getNetworkDatabase().rationalise(this);

    // Invoking the action goes through post, which hands it to the network worker, so the
    // optimisation does not run inline during start-up.
    optimiseReads();
  }

////////////////////////////////////////////////////////////////
// Events
////////////////////////////////////////////////////////////////

  public final void changed(Property prop, Context context)
  {
    super.changed(prop, context);

    // Property changes while the device is not running, such as those applied on load, cause no
    // bus traffic or database updates.
    if(!isRunning()) return;

    BAbstractMbusNetwork mbusNetwork = getMbusNetwork();

    if(prop == headerType)
    {
      // Cached point information is removed under the current primary address, secondary address
      // and model name. This must happen before the secondary address is cleared below, because
      // the removal is keyed by it.
      mbusNetwork.getNetworkDatabase().removeDevicePointInformation(getPrimaryAddress(),getSecondaryAddress(),getModelName());

      // Each of these setters fires changed again. None of them is headerType, addressMode or
      // modelName, so no further comms or database work follows from them.
      setIdentNumber("");
      setManufacturer("");
      setVersionNumber(0);
      setDeviceTypeId(BMbusDeviceTypeId.other);

      // 0xFD is the primary address M-Bus reserves for secondary-addressed access, so a device
      // configured with it keeps its secondary address.
      if(getPrimaryAddress()!=0xFD)
        setSecondaryAddress("");
    }

    if(prop == addressMode)
    {
      // A change of addressing mode is checked at once with a ping.
      ping();
    }
    else if(prop == modelName)
    {
      // The network database is brought in line with the new model name, as it is at start.
      mbusNetwork.getNetworkDatabase().rationalise(this);
    }
  }

  /**
   * A ping requested this way runs at once on the calling thread instead of being queued, and it
   * always returns null.
   */
  public final IFuture postPing()
  {
    doPing();
    return null;
  }

////////////////////////////////////////////////////////////////
// DIO Device Methods
////////////////////////////////////////////////////////////////

  public final void doPing()
  {
    BAbstractMbusNetwork mbusNetwork = getMbusNetwork();
    // The lock owner is built from this device's handle, so each device's ping sends under its own
    // owner.
    String lockOwner = "ping" + getHandle();

    try
    {
      doCommsLockedPing(mbusNetwork,lockOwner);
      // The send lock is released on both the normal and the failing path.
      mbusNetwork.unlockSends(lockOwner);
    }
    catch (Throwable e)
    {
      mbusNetwork.unlockSends(lockOwner);
      e.printStackTrace();
    }
  }

  /**
   * Pings the device, sending under the given lock owner.
   */
  public final void doCommsLockedPing(BAbstractMbusNetwork netImpl, Object lock)
  {
    // A device that is not running is neither pinged nor marked ok or failed.
    if (!isRunning())
    {
      return;
    }

   // In test mode the device is reported ok without any comms.
   if (netImpl.getTestMode() != BMbusTestControl.inactive)
   {
      pingOk();
      return;
   }
   
    // With pings inhibited the device is reported ok without any bus traffic.
    if (getInhibitPing())
    {
      pingOk();
      return;
    }

    MbusResponseMessage response = null;
    // Device-level timings are used when set, otherwise the network's; see getTxTimingsReference.
    MBusTxTimings timings = getTxTimingsReference();

    // In secondary mode the device is first selected with a SND-UD. A failed or colliding
    // selection at this point is only logged, and the ping goes on.
    if(getAddressMode()!=BMbusAddressing.primary)
    {
      MbusSndUdMessage sndUd = new MbusSndUdMessage(this,netImpl);
      sndUd.setMessageBaudRate(getBaudRate());
      long  sndUdTime   = MBusTxTimings.calculateTxRxTime(2,getBaudRate())+MBusTxTimings.calculateTxRxTime(sndUd,getBaudRate());

      response = (MbusResponseMessage)netImpl.sendMBusSync(timings,lock,sndUd,sndUdTime);

      // Take no action if the reponses is unsuccessful other than logging as we can still attempt the ping
      if((response==null)||(response!=null && !response.getSuccessfulResponse())||(response!=null && response.getCollisionDetected()))
      //Handle disconnect gracefully
      if(isMounted() && MbusLogInputOutput.log.isLoggable(2))
        MbusLogInputOutput.log.trace(getDisplayName(null) + ": Failed to get response to initial secondary address selection " + ((response!=null && response.getCollisionDetected())?"(COLLISION)":""));
    }

    // This optional reset before the ping is a SND-NKE followed by the initialisation delay.
    if(getResetRequiredForPing())
    {
      if(MbusLogInputOutput.log.isTraceOn())
      {
        MbusLogInputOutput.log.trace("Ping Reset to Meter:- " + this.getPrimaryAddress() + "Sec Add= " + this.getSecondaryAddress());
      }

      doSendNkeAndInitDelay(timings,lock);

      // The device is selected again after the reset, before the read. Here a failed or colliding
      // selection fails the ping, with a reason naming which of the two happened.
      if(getAddressMode()!=BMbusAddressing.primary)
      {
        MbusSndUdMessage sndUd = new MbusSndUdMessage(this,netImpl);
        sndUd.setMessageBaudRate(getBaudRate());
        long  sndUdTime   = MBusTxTimings.calculateTxRxTime(2,getBaudRate())+MBusTxTimings.calculateTxRxTime(sndUd,getBaudRate());

        response = (MbusResponseMessage)netImpl.sendMBusSync(timings,lock,sndUd,sndUdTime);

        // A failed secondary selection after the reset fails the ping
        if((response==null)||(response!=null && !response.getSuccessfulResponse())||(response!=null && response.getCollisionDetected()))
        {
          //Handle disconnect gracefully
          if(isMounted() && MbusLogInputOutput.log.isLoggable(2))
          {
            if((response!=null)&&(response.getCollisionDetected()))
            {
              MbusLogInputOutput.log.trace(getDisplayName(null) + ": Secondary address selection collision detected");
            }
            else
            {
              MbusLogInputOutput.log.trace(getDisplayName(null) + ": Secondary address selection failure");
            }
          }

          pingFail(((response!=null && response.getCollisionDetected())?"collision - secondary address selection":"timeout - secondary address selection"));
          // The lock is released here because this path returns before the release that follows
          // the read.
          netImpl.unlockSends(lock);
          return;
        }
        else
        {
          // After a confirmed reselection the frame count bit is set, matching the state
          // doSendNkeAndInitDelay leaves.
          setFcBitState(true);
        }
      }
    }

    try
    {
      if(MbusLogInputOutput.log.isTraceOn())
      {
        MbusLogInputOutput.log.trace("Ping to Meter:- " + this.getPrimaryAddress() + "Sec Add= " + this.getSecondaryAddress());
      }

      // Devices marked REQ-SKE capable are pinged with that request. All others get a full REQ-UD2
      // read, whose reply allowance uses 261 in place of 2.
      if(this.getReqSkeCapable())
      {
        MbusReqSkeMessage  busReq = new MbusReqSkeMessage(this,getMbusNetwork());
        busReq.setMessageBaudRate(getBaudRate());

        long messageTime  = MBusTxTimings.calculateTxRxTime(2,getBaudRate())+MBusTxTimings.calculateTxRxTime(busReq,getBaudRate());

        response = (MbusResponseMessage)netImpl.sendMBusSync(timings,lock,busReq,messageTime);
      }
      else
      {
        MbusReqUd2Message  busReq = new MbusReqUd2Message(this,getMbusNetwork());
        busReq.setMessageBaudRate(getBaudRate());

        long messageTime  = MBusTxTimings.calculateTxRxTime(261L,getBaudRate())+MBusTxTimings.calculateTxRxTime(busReq,getBaudRate());

        response = (MbusResponseMessage)netImpl.sendMBusSync(timings,lock,busReq,messageTime);
      }

      // The lock is released as soon as the reply is in, before it is decoded, so parsing does not
      // hold up other sends.
      netImpl.unlockSends(lock);

      if(response!=null)
      {
        if(MbusLogInputOutput.log.isTraceOn())
        {
            MbusLogInputOutput.log.trace("Input(Ping):- " + response.toDebugString());
        }

        // Any reply counts as a good ping, whether or not it is marked successful. Only a null
        // reply is reported as a timeout.
        pingOk();

        // Only replies longer than 8 bytes are decoded as a long frame to update the meter status
        // and the manufacturer bits. Shorter replies leave those properties as they were.
        if(response.getBytes().length>8)
        {
          MbusReceivedLongFrame mbusLongFrame = new MbusReceivedLongFrame(response, getMbusNetwork(), this, false, 0);

          setMbusMeterStatusDescription(mbusLongFrame.getStatus());

          // Manufacturer specific bits
          setManufacturerStatusBit5( mbusLongFrame.getStatusBit5() );
          setManufacturerStatusBit6( mbusLongFrame.getStatusBit6() );
          setManufacturerStatusBit7( mbusLongFrame.getStatusBit7() );
        }
      }
      else
      {
        pingFail("timeout");
      }
    }
    catch (Exception e)
    {
      // Any exception during the read or the decoding fails the ping. Details are traced only when
      // M-Bus tracing is on.
      pingFail("caught exception");
      if(MbusToolkit.isTraceOn())
      {
        MbusToolkit.trace("Error pinging device",e);
      }
    }
  }

  /**
   * Allow us to be able to calculate how long (worst scenario in ms)
   * we need to wait for the mbus for this device to do given qty of
   * concurrent point reads of it
   */
  public final BRelTime doCalculateTimeForConcurrentReads(BInteger qty)
  {
    // qty is the number of point reads expected to be queued for this device.
    int count = qty.getInt();
    long totalTime = 0;

    // These are the same timings the comms methods use, so the estimate follows any device-level
    // override.
    MBusTxTimings timings = getTxTimingsReference();

    // are we going secondary
    if(this.getAddressMode().equals(BMbusAddressing.secondary))
    {
      // Secondary addressing adds one selection exchange, counted as 17 in calculateTxRxTime, plus
      // one intermessage delay. This is added once for the whole batch, not per read.
      totalTime += MBusTxTimings.calculateTxRxTime(17L, this.getBaudRate()) + timings.intermessageDelay;
    }

    // do we need to do the reset (this happens once no matter what the qty is)
    if(this.getResetRequired())
    {
      // A required reset adds one exchange and one delay, once regardless of qty.
      totalTime += (MBusTxTimings.calculateTxRxTime(5,this.getBaudRate()) + timings.intermessageDelay);
    }

    // worst case scenario that we have to try every att
    totalTime = totalTime + (MBusTxTimings.calculateTxRxTime(5,this.getBaudRate()) * count);
    // plus receive time
    totalTime = totalTime + (MBusTxTimings.calculateTxRxTime(256L,this.getBaudRate()) * count);

    //plus intermssage delay for each additional message
    if(count > 1)
    {
      // deduct one to account for the initial non-delay messages
      totalTime = totalTime + ((count-1)*timings.intermessageDelay);
    }

    // Worked example, where T is calculateTxRxTime at the device baud rate: primary mode, reset
    // required and qty 3 give T(5)+IMD + 3×T(5) + 3×T(256) + 2×IMD. With qty 0 only the selection
    // and reset allowances remain. The result is in milliseconds.
    return (BRelTime.make(totalTime));
  }

  public final void doSendNkeAndInitDelay(MBusTxTimings timings, Object lock)
  {
    BAbstractMbusNetwork mbusNetwork = getMbusNetwork();
    // Without a network nothing is sent, no delay is applied and the frame count bit is left as it
    // was.
    if (mbusNetwork == null)
      return;

    MbusSndNkeMessage gen = new MbusSndNkeMessage(this,mbusNetwork,0xFD);

    gen.setMessageBaudRate(getBaudRate());

    long generalTime  = MBusTxTimings.calculateTxRxTime(2,getBaudRate())+MBusTxTimings.calculateTxRxTime(gen,getBaudRate());

    MbusResponseMessage response = null;

    // Try a few times before giving up
    if(getAddressMode()==BMbusAddressing.primary)
    {
      // Send several SND-NKEs back to back; only the last one waits for a response.

      gen.setResponseExpected(false);

      MBusTxTimings localTimings = new MBusTxTimings();
      localTimings.intermessageDelay = 300;
      localTimings.responseTimeout = BRelTime.make(100);

      int modifier = 0;
      if(getAddressMode()==BMbusAddressing.primary)
        modifier = 1;

      // Inside this branch the mode is always primary, so modifier is 1 and at least two SND-NKEs
      // go out. With retryTransmission 3 there are three sends; with 0 or 1 there are two. Each
      // one is a separate frame, not a retry after a failure.
      int retryTrans = Math.max(3-modifier,timings.retryTransmission);

      localTimings.retryTransmission = retryTrans;

      // Only the last SND-NKE asks for a response, so the response checked after the loop belongs
      // to that final frame. The earlier frames are sent without waiting for a reply, spaced by
      // the 300 ms delay on the local timings.
      for(int i=0; i<retryTrans; i++)
      {
        if(isMounted() && MbusLogInputOutput.log.isLoggable(2))
        {
          MbusLogInputOutput.log.trace(getDisplayName(null)+": Sending SND_NKE");
        }

        //Final one ask for a response
        if(i==(retryTrans-1))
        {
          gen.setResponseExpected(true);
        }
        // Every send uses the caller's response timeout. Only the intermessage delay and retry
        // count come from the local copy, so the caller's timings object is never modified here.
        localTimings.responseTimeout = timings.responseTimeout;

        response = (MbusResponseMessage)mbusNetwork.sendMBusSync(localTimings,lock,gen,generalTime);

        if(isMounted() && MbusLogInputOutput.log.isLoggable(2))
         {
           MbusLogInputOutput.log.trace(getDisplayName(null)+": Sent SND_NKE");
         }
      }

      // In primary mode an unconfirmed reset is only logged. The method still waits the
      // initialisation delay and sets the frame count bit.
      if((response==null)||(response!=null && !response.getSuccessfulResponse()))
      //Handle disconnect gracefully
       if(isMounted() && MbusLogInputOutput.log.isLoggable(2))
         MbusLogInputOutput.log.trace(getDisplayName(null) + ": SND_NKE unconfirmed - continuing assumming data loss");
    }
    else
    {
      // Standard secondary mode SND-NKE
      response = (MbusResponseMessage)mbusNetwork.sendMBusSync(timings,lock,gen,generalTime);

      // In secondary mode a single SND-NKE is sent with the caller's timings. A missing or failed
      // reply is likewise only logged.
      if((response==null)||(response!=null && !response.getSuccessfulResponse()))
      {
        //Handle disconnect gracefully
        if(isMounted() && MbusLogInputOutput.log.isLoggable(2))
          MbusLogInputOutput.log.trace(getDisplayName(null) + ": SND_NKE unconfirmed - continuing assumming data loss");

        setFcBitState(true);
       }
    }

    try
    {
      if(MbusLogInputOutput.log.isTraceOn() && isMounted())
      {
        MbusLogInputOutput.log.trace(getDisplayName(null) + " Initalisation delay");
      }

      // The delay blocks the calling thread on both the primary and secondary paths, confirmed or
      // not. The caller's next frame goes out only after it.
      timings.applyInitialisationDelay();

      if(MbusLogInputOutput.log.isTraceOn() && isMounted())
      {
        MbusLogInputOutput.log.trace(getDisplayName(null) + " Initalisation delay complete");
      }
    }
    catch(InterruptedException ex)
    {
      // an interrupted initialisation delay is ignored
    }

    // The frame count bit is set true on every path that reaches here, including unconfirmed
    // resets. The first request after a reset therefore always starts with the bit set.
    setFcBitState(true);
  }

  public final void doResetDatalink()
  {
    BAbstractMbusNetwork mbusNetwork = getMbusNetwork();
    // The lock owner is built from this device's handle, so the reset sends under its own owner.
    String lock = "resetDl" + this.getHandle();

    MBusTxTimings timings = getTxTimingsReference();

    try
    {
      if(getAddressMode()!=BMbusAddressing.primary)
      {
        MbusSndUdMessage sndUd = new MbusSndUdMessage(this,mbusNetwork);
        sndUd.setMessageBaudRate(getBaudRate());
        long  sndUdTime   = MBusTxTimings.calculateTxRxTime(2,getBaudRate())+MBusTxTimings.calculateTxRxTime(sndUd,getBaudRate());

        MbusResponseMessage response = (MbusResponseMessage)mbusNetwork.sendMBusSync(timings,lock,sndUd,sndUdTime);

        // Only a collision stops the reset; the exception is caught below and traced, and no
        // SND-NKE is sent. A timeout or failed selection still goes on to the SND-NKE.
        if((response!=null)&&(response.getCollisionDetected()))
        {
          mbusNetwork.unlockSends(lock);
          throw new Exception("Secondary address selection collision detected");
        }
      }

      MbusSndNkeMessage gen = new MbusSndNkeMessage(this,mbusNetwork,0x00);
      gen.setMessageBaudRate(getBaudRate());
      long generalTime  = MBusTxTimings.calculateTxRxTime(2,getBaudRate())+MBusTxTimings.calculateTxRxTime(gen,getBaudRate());
      mbusNetwork.sendMBusSync(timings,lock,gen,generalTime);

      // The frame count bit is set whether or not the SND-NKE was confirmed.
      setFcBitState(true);

      mbusNetwork.unlockSends(lock);

      // increment netdb initialisaiton delay
      mbusNetwork.getNetworkDatabase().initialiseDelay(mbusNetwork.getActiveTxTimings().initalisationDelay.getSeconds());
    }
    catch (Exception e)
    {
      if(MbusToolkit.isTraceOn())
      {
        MbusToolkit.trace("Error resetting data link",e);
      }
    }
    catch (Throwable e)
    {
      if(MbusToolkit.isTraceOn())
      {
        MbusToolkit.trace("Error resetting data link " + e.getMessage());
      }
    }
    finally
    {
      // The finally block releases the lock on every path, including those that have already
      // released it.
      mbusNetwork.unlockSends(lock);
    }
  }

  public final void doAlarmProtocol()
  {
      String lock = "alarmProtocol" + this.getHandle();

      BAbstractMbusNetwork mbusNetwork = getMbusNetwork();
      MBusTxTimings timings = getTxTimingsReference();

      try
      {
        if(getAddressMode()!=BMbusAddressing.primary)
        {
          MbusSndUdMessage sndUd = new MbusSndUdMessage(this,mbusNetwork);
          sndUd.setMessageBaudRate(getBaudRate());
          long  sndUdTime   = MBusTxTimings.calculateTxRxTime(2,getBaudRate())+MBusTxTimings.calculateTxRxTime(sndUd,getBaudRate());

          MbusResponseMessage response = (MbusResponseMessage)mbusNetwork.sendMBusSync(timings,lock,sndUd,sndUdTime);

          // As with the data link reset, only a collision on the selection aborts; other selection
          // failures still send the REQ-UD1.
          if((response!=null)&&(response.getCollisionDetected()))
          {
            mbusNetwork.unlockSends(lock);
            throw new Exception("Secondary address selection collision detected");
          }
        }

        // REQ-UD1 gets the same 261 reply allowance as a REQ-UD2 read.
        MbusReqUd1Message ud1 = new MbusReqUd1Message(this,mbusNetwork);
        ud1.setMessageBaudRate(getBaudRate());
        long ud1Time  = MBusTxTimings.calculateTxRxTime(261L,getBaudRate())+MBusTxTimings.calculateTxRxTime(ud1,getBaudRate());
        mbusNetwork.sendMBusSync(timings,lock,ud1,ud1Time);

        mbusNetwork.unlockSends(lock);
      }
      catch (Exception e)
      {
        if(MbusToolkit.isTraceOn())
        {
          MbusToolkit.trace("Error alarm protocol",e);
        }
      }
      catch (Throwable e)
      {
        if(MbusToolkit.isTraceOn())
        {
          MbusToolkit.trace("Error alarm protocol " + e.getMessage());
        }
      }
      finally
      {
        // The finally block releases the lock on every path, including after an abort on
        // collision.
        mbusNetwork.unlockSends(lock);
      }

  }

  public final void doResetApplication()
  {
      String lock = "resetApp" + this.getHandle();

      MBusTxTimings timings = getTxTimingsReference();
      BAbstractMbusNetwork mbusNetwork = getMbusNetwork();

      try
      {
        if(getAddressMode()!=BMbusAddressing.primary)
        {
          MbusSndUdMessage sndUd = new MbusSndUdMessage(this,mbusNetwork);
          sndUd.setMessageBaudRate(getBaudRate());
          long  sndUdTime   = MBusTxTimings.calculateTxRxTime(261L,getBaudRate())+MBusTxTimings.calculateTxRxTime(sndUd,getBaudRate());

          MbusResponseMessage response = (MbusResponseMessage)mbusNetwork.sendMBusSync(timings,lock,sndUd,sndUdTime);

          // A collision aborts before the reset frame is built; the exception ends in the
          // trace-only handler below.
          if((response!=null)&&(response.getCollisionDetected()))
          {
            mbusNetwork.unlockSends(lock);

            throw new Exception("Secondary address selection collision detected");
          }
        }

        MbusLongFrameMessage appRstMessage = new MbusLongFrameMessage();
        appRstMessage.setMessageBaudRate(getBaudRate());

        // In primary mode the reset frame is addressed directly to the device's primary address.
        if(getAddressMode()==BMbusAddressing.primary)
        {
          appRstMessage.setAField(this.getPrimaryAddress());
        }
        else
        {
          // In secondary mode the frame goes to 0xFD, the M-Bus address that reaches the slave
          // selected by the SND-UD above.
          appRstMessage.setAField(0xFD);
        }
        appRstMessage.setCFieldNoFcb(0x43);
        appRstMessage.setCiField(0x50);

        byte[] resetData = new byte[1];

        // Only the low four bits of subTelegramNumber are used, so 18 contributes 0x02. The reset
        // type ordinal is OR'd in without a shift, so the two values share the byte's bits as they
        // stand.
        resetData[0] = (byte)((getApplicationResetType().getOrdinal()) | (getSubTelegramNumber() & 0x0F));

        appRstMessage.setBytes(resetData);

        long resetTime  = MBusTxTimings.calculateTxRxTime(2,getBaudRate())+MBusTxTimings.calculateTxRxTime(appRstMessage,getBaudRate());
        mbusNetwork.sendMBusSync(timings,lock,appRstMessage,resetTime);

        mbusNetwork.unlockSends(lock);
      }
      catch (Exception e)
      {
        if(MbusToolkit.isTraceOn())
        {
          MbusToolkit.trace("Error resetting appliance",e);
        }
      }
      catch (Throwable e)
      {
        if(MbusToolkit.isTraceOn())
        {
          MbusToolkit.trace("Error resetting appliance " + e.getMessage());
        }
      }
      finally
      {
        // The finally block releases the lock on every path, including after an abort on
        // collision.
        mbusNetwork.unlockSends(lock);
      }
  }

  public final BOrd doSubmitLivePointsDiscoveryJob(BLivePointSearchDiscoverOptions options)
  {
      // bog off and create the live points discovery job
      BMbusLivePointSearchDiscoveryJob job = new BMbusLivePointSearchDiscoveryJob(this);
      //set the options
      job.setDiscoveryOptions(options);

      // The job's ord is returned as soon as it is submitted; discovery itself runs as a separate
      // job.
      return job.submit(null);
  }

  public final void doRemoveFromDatabase()
  {
    // The database entry is keyed by primary and secondary address only; the model name is not
    // used, unlike removeDevicePointInformation.
    getMbusNetwork().getNetworkDatabase().removeDevice(this.getPrimaryAddress(),this.getSecondaryAddress());
  }

  public final void doAssignAddress(BInteger newAddress)
  {
    BAbstractMbusNetwork mbusNetwork = getMbusNetwork();

    // The address change runs as a job, and this action returns once it is submitted, before the
    // device has answered. The action facets limit newAddress to 0–250.
    BMbusAssignAddressJob job = new BMbusAssignAddressJob(mbusNetwork,newAddress.getInt(),this);
    job.submit(null);
  }

////////////////////////////////////////////////////////////////
// Convert Methods
////////////////////////////////////////////////////////////////

  public final MBusTxTimings getTxTimingsReference()
  {
    // When no device-level timings are set, the network's timings object is returned.
    if(deviceTxTimings == null)
      return getMbusNetwork().getTxTimingsReference();

    return deviceTxTimings;
  }



  // Shows the TX timings on the spy page
  public final void spy(SpyWriter out) throws Exception
  {
    super.spy(out);
    MBusTxTimings timings = getTxTimingsReference();

    out.startProps("Expected TX Timings");
    // intermessageDelay is a plain millisecond count, so it is wrapped as a relative time for
    // display.
    out.prop("IMD",BRelTime.make(timings.intermessageDelay));
    out.prop("Retry TX",timings.retryTransmission);
    out.prop("Response Timeout",timings.responseTimeout);
    out.prop("Initalisation Delay",timings.initalisationDelay);
    out.endProps();
  }

  public final void doOptimiseReads()
  {
    synchronized (optimisedVarsSyncLock)
    {
      // make sure to remove the optimisation from the queue
      optimisesQueued--;
    }

    // establish the max messages required
    int messageRequired = getPoints().getMaxMessageRequired();

    if(MbusToolkit.isTraceOn())
    {
      String deviceName = "UNKNOWN DEVICE";
      if (this.isRunning())
      {
        deviceName = this.getSlotPath().toString();
      }
      MbusToolkit.trace("Maximum messages under device " + deviceName + " required for currently setup points: " + messageRequired);
    }

    // Zero or a negative count from the points means single-frame reads; any positive count
    // enables multiple records.
    if(messageRequired <= 0)
    {
      // single frames
      if(getAllowMultipleRecords())
      {
        setAllowMultipleRecords(false);
      }
    }
    else
    {
      // Multiple
      if(!getAllowMultipleRecords())
      {
        setAllowMultipleRecords(true);
      }
    }

    // maxSpecialFunctionReads follows the count exactly: points needing three messages replace the
    // default 1000 with 3, and none give 0. Each value is written only when it differs, so a
    // repeat optimisation fires no property changes.
    if(getMaxSpecialFunctionReads()!=messageRequired)
    {
      setMaxSpecialFunctionReads(messageRequired);
    }

    // Cycle quantity is forced back to 1 on every optimisation.
    if(getCycleQuantity()!=1)
    {
      setCycleQuantity(1);
    }
  }
}
