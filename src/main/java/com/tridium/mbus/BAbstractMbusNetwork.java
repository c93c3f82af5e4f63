package com.tridium.mbus;

import com.tridium.basicdriver.comm.Comm;
import com.tridium.basicdriver.comm.CommReceiver;
import com.tridium.basicdriver.message.Message;
import com.tridium.basicdriver.serial.BSerialNetwork;
import com.tridium.basicdriver.util.BBasicPollScheduler;
import com.tridium.mbus.actionArgSets.BPrimaryDiscoverOptions;
import com.tridium.mbus.actionArgSets.BSecondaryDiscoverOptions;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.comm.MbusCommReceiver;
import com.tridium.mbus.comm.MbusCommTransmitter;
import com.tridium.mbus.comm.MbusSerialComm;
import com.tridium.mbus.db.BMbusNetworkDatabase;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.enums.BMbusTestControl;
import com.tridium.mbus.jobs.BMbusAssignAddressJob;
import com.tridium.mbus.jobs.BMbusAssignBaudRateData;
import com.tridium.mbus.jobs.BMbusAssignBaudRateJob;
import com.tridium.mbus.jobs.BMbusPrimaryDeviceSearchJob;
import com.tridium.mbus.jobs.BMbusSecondaryAddressScanJob;
import com.tridium.mbus.jobs.BMbusSecondaryDeviceSearchJob;
import com.tridium.mbus.jobs.BMbusUpdateDevicesJob;
import com.tridium.mbus.learn.BMbusDeviceDiscoveryJob;
import com.tridium.mbus.learn.BMbusHistoryImportDiscoveryJob;
import com.tridium.mbus.learn.BMbusPointDiscoveryJob;
import com.tridium.mbus.types.BEncodableList;
import com.tridium.mbus.utils.MbusToolkit;
import com.tridium.sys.station.BStationSaveJob;

import javax.baja.data.BIDataValue;
import javax.baja.driver.ping.BPingMonitor;
import javax.baja.driver.util.BPollScheduler;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.license.Feature;
import javax.baja.license.FeatureNotLicensedException;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.serial.BSerialHelper;
import javax.baja.serial.BSerialParity;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Base M-Bus serial network. Sends are serialised through lockSends/sendMBusSync/unlockSends, and
 * running station saves are tracked so the network database can start restoration once they end.
 */
public abstract class BAbstractMbusNetwork extends BSerialNetwork
{

  //////////////////////////////////////////////////////////////////////////
  // Property
  //////////////////////////////////////////////////////////////////////////
  
  /**
  * Slot for the initialisationDelay property.
  * @see #getInitialisationDelay
  * @see #setInitialisationDelay
  */
  public static final Property initialisationDelay = newProperty(0, BRelTime.makeSeconds(3),
    BFacets.make("showMilliseconds", BBoolean.TRUE, "min", BRelTime.make(0L), "max", BRelTime.make(100000L)));
  
  /**
  * Get the initialisationDelay property.
  * @see #initialisationDelay
  */
  public BRelTime getInitialisationDelay() { return (BRelTime)get(initialisationDelay); }
  
  /**
  * Set the initialisationDelay property.
  * @see #initialisationDelay
  */
  public void setInitialisationDelay(BRelTime v) { set(initialisationDelay, v, null); }
  
  /**
  * Slot for the networkDatabase property.
  * @see #getNetworkDatabase
  * @see #setNetworkDatabase
  */
  public static final Property networkDatabase = newProperty(0, new BMbusNetworkDatabase(), null);
  
  /**
  * Get the networkDatabase property.
  * @see #networkDatabase
  */
  public BMbusNetworkDatabase getNetworkDatabase() { return (BMbusNetworkDatabase)get(networkDatabase); }
  
  /**
  * Set the networkDatabase property.
  * @see #networkDatabase
  */
  public void setNetworkDatabase(BMbusNetworkDatabase v) { set(networkDatabase, v, null); }
  
  /**
  * Slot for the searchBaudRate property.
  * Search baud rate defaults to 300.
  * @see #getSearchBaudRate
  * @see #setSearchBaudRate
  */
  public static final Property searchBaudRate = newProperty(261, BMbusBaudRate.baud300, null);
  
  /**
  * Get the searchBaudRate property.
  * Search baud rate defaults to 300.
  * @see #searchBaudRate
  */
  public BMbusBaudRate getSearchBaudRate() { return (BMbusBaudRate)get(searchBaudRate); }
  
  /**
  * Set the searchBaudRate property.
  * Search baud rate defaults to 300.
  * @see #searchBaudRate
  */
  public void setSearchBaudRate(BMbusBaudRate v) { set(searchBaudRate, v, null); }
  
    
  /**
   * Written under savesActiveLock; volatile so that savesActive() can read it without the lock.
   */
  private volatile boolean savesActive = false;
  private Object savesActiveLock = new Object();
  protected StationSaveSubscriber jobServiceMonitor;

  /**
  * Slot for the searchFcBitState property.
  * For the command requested of each M-Bus Slave the FCB Bit (Frame Count Bit) can be set. By design the FCB resets the Slave into ReSet.
  * This property allows the current state of the FCB bit to show when the request was transmitted.
  * @see #getSearchFcBitState
  * @see #setSearchFcBitState
  */
  public static final Property searchFcBitState = newProperty(0, false, null);
  
  /**
  * Get the searchFcBitState property.
  * For the command requested of each M-Bus Slave the FCB Bit (Frame Count Bit) can be set. By design the FCB resets the Slave into ReSet.
  * This property allows the current state of the FCB bit to show when the request was transmitted.
  * @see #searchFcBitState
  */
  public boolean getSearchFcBitState() { return getBoolean(searchFcBitState); }
  
  /**
  * Set the searchFcBitState property.
  * For the command requested of each M-Bus Slave the FCB Bit (Frame Count Bit) can be set. By design the FCB resets the Slave into ReSet.
  * This property allows the current state of the FCB bit to show when the request was transmitted.
  * @see #searchFcBitState
  */
  public void setSearchFcBitState(boolean v) { setBoolean(searchFcBitState, v, null); }
  
  /**
  * Slot for the searchFcBitInUse property.
  * For the command requested of each M-Bus Slave the FCB Bit (Frame Count Bit) can be set. By design the FCB resets the Slave into ReSet.
  * The M-Bus Specification in an ideal environment would suggest that this bit should be in use and cycling between 1 and 0, to provide
  * a better quality transmision environment. Therefore for every message this will be toggled. Default is true.
  * @see #getSearchFcBitInUse
  * @see #setSearchFcBitInUse
  */
  public static final Property searchFcBitInUse = newProperty(0, true, null);
  
  /**
  * Get the searchFcBitInUse property.
  * For the command requested of each M-Bus Slave the FCB Bit (Frame Count Bit) can be set. By design the FCB resets the Slave into ReSet.
  * The M-Bus Specification in an ideal environment would suggest that this bit should be in use and cycling between 1 and 0, to
  * provide a better quality transmision environment. Therefore for every message this will be toggled. Default is true.
  * @see #searchFcBitInUse
  */
  public boolean getSearchFcBitInUse() { return getBoolean(searchFcBitInUse); }
  
  /**
  * Set the searchFcBitInUse property.
  * For the command requested of each M-Bus Slave the FCB Bit (Frame Count Bit) can be set. By design the FCB resets the Slave into ReSet.
  * The M-Bus Specification in an ideal environment would suggest that this bit should be in use and cycling between 1 and 0, to
  * provide a better quality transmision environment. Therefore for every message this will be toggled. Default is true.
  * @see #searchFcBitInUse
  */
  public void setSearchFcBitInUse(boolean v) { setBoolean(searchFcBitInUse, v, null); }
  
  /**
  * Slot for the primarySearchAddress property.
  * The current primary bus address that is being polled. Very useful when trying to find a particular device using a bus analyser.
  * @see #getPrimarySearchAddress
  * @see #setPrimarySearchAddress
  */
  public static final Property primarySearchAddress = newProperty(Flags.HIDDEN, 0, BFacets.make("min", BInteger.make(0), "max", BInteger.make(250)));
  
  /**
  * Get the primarySearchAddress property.
  * The current primary bus address that is being polled. Very useful when trying to find a particular device using a bus analyser.
  * @see #primarySearchAddress
  */
  public int getPrimarySearchAddress() { return getInt(primarySearchAddress); }
  
  /**
  * Set the primarySearchAddress property.
  * The current primary bus address that is being polled. Very useful when trying to find a particular device using a bus analyser.
  * @see #primarySearchAddress
  */
  public void setPrimarySearchAddress(int v) { setInt(primarySearchAddress, v, null); }
  
  /**
  * Slot for the testMode property.
  * Inhibited, no comms, No M-Bus comms will be transmitted out onto the comms port
  * Emulated, Testing mode only, All comms are emulated either using test data or saved test messages, refer to testControl property for data mode
  * Monitored,only monitored devices are in use and any others identified, any requests to send a message will be executed as an emulated message.
  * @see #getTestMode
  * @see #setTestMode
  */
  public static final Property testMode = newProperty(Flags.HIDDEN, BMbusTestControl.inactive, null);
  
  /**
  * Get the testMode property.
  * Inhibited, no comms, No M-Bus comms will be transmitted out onto the comms port
  * Emulated, Testing mode only, All comms are emulated either using test data or 
  *           saved test messages, refer to testControl property for data mode
  * Monitored,only monitored devices are in use and any others identified, any requests to send a message will be executed as an emulated message.
  * @see #testMode
  */
  public BMbusTestControl getTestMode() { return (BMbusTestControl)get(testMode); }
  
  /**
  * Set the testMode property.
  * Inhibited, no comms, No M-Bus comms will be transmitted out onto the comms port
  * Emulated, Testing mode only, All comms are emulated either using test data or 
  *           saved test messages, refer to testControl property for data mode
  * Monitored,only monitored devices are in use and any others identified, any requests to send a message will be executed as an emulated message.
  * @see #testMode
  */
  public void setTestMode(BMbusTestControl v) { set(testMode, v, null); }
  
  /**
  * Slot for the testString property.
  * Test data string either in the form 00.01.03.04 or HexStringFullWordBigEndian or W:000102030405060708090A0B0C0D0EOF
  * @see #getTestString
  * @see #setTestString
  */
  public static final Property testString = newProperty(Flags.HIDDEN, "", null);
  
  /**
  * Get the testString property.
  * Test data string either in the form 00.01.03.04 or HexStringFullWordBigEndian
  *  or W:000102030405060708090A0B0C0D0EOF
  * @see #testString
  */
  public String getTestString() { return getString(testString); }
  
  /**
  * Set the testString property.
  * Test data string either in the form 00.01.03.04 or HexStringFullWordBigEndian
  *  or W:000102030405060708090A0B0C0D0EOF
  * @see #testString
  */
  public void setTestString(String v) { setString(testString, v, null); }
  
  /**
  * Slot for the inhibitDatabaseUpdate property.
  * When enabled the Mbus learn subsystem will not update the database with T-MSG format messages, default is on
  * @see #getInhibitDatabaseUpdate
  * @see #setInhibitDatabaseUpdate
  */
  public static final Property inhibitDatabaseUpdate = newProperty(8, true, null);
  
  /**
  * Get the inhibitDatabaseUpdate property.
  * When enabled the Mbus learn subsystem will not update the database with T-MSG format messages, default is on
  * @see #inhibitDatabaseUpdate
  */
  public boolean getInhibitDatabaseUpdate() { return getBoolean(inhibitDatabaseUpdate); }
  
  /**
  * Set the inhibitDatabaseUpdate property.
  * When enabled the Mbus learn subsystem will not update the database with T-MSG format messages, default is on
  * @see #inhibitDatabaseUpdate
  */
  public void setInhibitDatabaseUpdate(boolean v) { setBoolean(inhibitDatabaseUpdate, v, null); }
  
  /**
  * Slot for the retryCount property.
  * If a message is not delivered with an ACK response, then the MbusDriver will attempt to redeliver the 
  * exact same message.  This property specifies the number of attempts. The default is 2 which means that
  * every message will be attempted three times.
  * @see #getRetryCount
  * @see #setRetryCount
  */
  public static final Property retryCount = newProperty(0, 2, null);
  
  /**
  * Get the retryCount property.
  * If a message is not delivered with an ACK response, then the MbusDriver will attempt to redeliver the 
  * exact same message.  This property specifies the number of attempts. The default is 2 which means that
  * every message will be attempted three times.
  * @see #retryCount
  */
  public int getRetryCount() { return getInt(retryCount); }
  
  /**
  * Set the retryCount property.
  * If a message is not delivered with an ACK response, then the MbusDriver will attempt to redeliver the 
  * exact same message.  This property specifies the number of attempts. The default is 2 which means that
  * every message will be attempted three times.
  * @see #retryCount
  */
  public void setRetryCount(int v) { setInt(retryCount, v, null); }
  
  /**
  * Slot for the responseTimeout property.
  * This is the response timeout for the command to receive the correct response from the slave. 
  * Normal delays exists on mbus due to the slow nature of the communications, and it can take 
  * anywhere up to 250ms for a slave to detect a request to respond has been received and 
  * prepare the response. The default timeout is 3 seconds.
  * @see #getResponseTimeout
  * @see #setResponseTimeout
  */
  public static final Property responseTimeout = newProperty(0, BRelTime.make(BRelTime.SECOND.getMillis() * 3), BFacets.make("showMilliseconds", BBoolean.TRUE));
  
  /**
  * Get the responseTimeout property.
  * This is the response timeout for the command to receive the correct response from the slave. 
  * Normal delays exists on mbus due to the slow nature of the communications, and it can take 
  * anywhere up to 250ms for a slave to detect a request to respond has been received and 
  * prepare the response. The default timeout is 3 seconds.
  * @see #responseTimeout
  */
  public BRelTime getResponseTimeout() { return (BRelTime)get(responseTimeout); }
  
  /**
  * Set the responseTimeout property.
  * This is the response timeout for the command to receive the correct response from the slave. 
  * Normal delays exists on mbus due to the slow nature of the communications, and it can take 
  * anywhere up to 250ms for a slave to detect a request to respond has been received and 
  * prepare the response. The default timeout is 3 seconds.
  * @see #responseTimeout
  */
  public void setResponseTimeout(BRelTime v) { set(responseTimeout, v, null); }
  
  /**
  * Slot for the interMessageDelay property.
  * Change of direction delay desired as defined by the EN1434 standard. This delay is
  * after the last level of the stop byte and after the slave has transmitted to the 
  * master before the master can start its transmission.
  * @see #getInterMessageDelay
  * @see #setInterMessageDelay
  */
  public static final Property interMessageDelay = newProperty(0, BRelTime.make(300L),
    BFacets.make("showMilliseconds", BBoolean.TRUE, "min", BRelTime.make(0L), "max", BRelTime.SECOND));
  
  /**
  * Get the interMessageDelay property.
  * Change of direction delay desired as defined by the EN1434 standard. This delay is
  * after the last level of the stop byte and after the slave has transmitted to the 
  * master before the master can start its transmission.
  * @see #interMessageDelay
  */
  public BRelTime getInterMessageDelay() { return (BRelTime)get(interMessageDelay); }
  
  /**
  * Set the interMessageDelay property.
  * Change of direction delay desired as defined by the EN1434 standard. This delay is
  * after the last level of the stop byte and after the slave has transmitted to the 
  * master before the master can start its transmission.
  * @see #interMessageDelay
  */
  public void setInterMessageDelay(BRelTime v) { set(interMessageDelay, v, null); }
  
  /**
  * Slot for the pollScheduler property.
  * @see #getPollScheduler
  * @see #setPollScheduler
  */
  public static final Property pollScheduler = newProperty(0, makeDefaultPollScheduler(), null);
  
  /**
  * Get the pollScheduler property.
  * @see #pollScheduler
  */
  public BPollScheduler getPollScheduler() { return (BPollScheduler)get(pollScheduler); }
  
  /**
  * Set the pollScheduler property.
  * @see #pollScheduler
  */
  public void setPollScheduler(BPollScheduler v) { set(pollScheduler, v, null); }
  
  /**
  * Slot for the serialPortConfig property.
  * @see #getSerialPortConfig
  * @see #setSerialPortConfig
  */
  public static final Property serialPortConfig = newProperty(0, makeDefaultSerialHelper(), null);
  
  /**
  * Get the serialPortConfig property.
  * @see #serialPortConfig
  */
  public BSerialHelper getSerialPortConfig() { return (BSerialHelper)get(serialPortConfig); }
  
  /**
  * Set the serialPortConfig property.
  * @see #serialPortConfig
  */
  public void setSerialPortConfig(BSerialHelper v) { set(serialPortConfig, v, null); }
  
  /**
  * Slot for the monitor property.
  * @see #getMonitor
  * @see #setMonitor
  */
  public static final Property monitor = newProperty(0, makeDefaultPingMonitor(), null);
  
  /**
  * Get the monitor property.
  * @see #monitor
  */
  public BPingMonitor getMonitor() { return (BPingMonitor)get(monitor); }
  
  /**
  * Set the monitor property.
  * @see #monitor
  */
  public void setMonitor(BPingMonitor v) { set(monitor, v, null); }
  
  /**
  * Slot for the collisionCsvBytes property.
  * Comma separated hex bytes handed to the receiver as collision bytes.
  * @see #getCollisionCsvBytes
  * @see #setCollisionCsvBytes
  */
  public static final Property collisionCsvBytes = newProperty(260, "A2", null);
  
  /**
  * Get the collisionCsvBytes property.
  * Comma separated hex bytes handed to the receiver as collision bytes.
  * @see #collisionCsvBytes
  */
  public String getCollisionCsvBytes() { return getString(collisionCsvBytes); }
  
  /**
  * Set the collisionCsvBytes property.
  * Comma separated hex bytes handed to the receiver as collision bytes.
  * @see #collisionCsvBytes
  */
  public void setCollisionCsvBytes(String v) { setString(collisionCsvBytes, v, null); }
  
  /**
  * Slot for the receiverBufferResetTimeout property.
  * Timeout after which the receiver resets its receive buffer.
  * @see #getReceiverBufferResetTimeout
  * @see #setReceiverBufferResetTimeout
  */
  public static final Property receiverBufferResetTimeout = newProperty(260, BRelTime.SECOND,
    BFacets.make("showMilliseconds", BBoolean.FALSE, "min", BRelTime.make(0L), "max", BRelTime.makeSeconds(10)));
  
  /**
  * Get the receiverBufferResetTimeout property.
  * Timeout after which the receiver resets its receive buffer.
  * @see #receiverBufferResetTimeout
  */
  public BRelTime getReceiverBufferResetTimeout() { return (BRelTime)get(receiverBufferResetTimeout); }
  
  /**
  * Set the receiverBufferResetTimeout property.
  * Timeout after which the receiver resets its receive buffer.
  * @see #receiverBufferResetTimeout
  */
  public void setReceiverBufferResetTimeout(BRelTime v) { set(receiverBufferResetTimeout, v, null); }
  
  //////////////////////////////////////////////////////////////////////////
  // Action
  //////////////////////////////////////////////////////////////////////////
  
  /**
  * Slot for the submitDeviceDiscoveryJob action.
  * @see #submitDeviceDiscoveryJob(BOrd previousJob)
  */
  public static final Action submitDeviceDiscoveryJob = newAction(Flags.HIDDEN, BOrd.NULL, null);
  
  /**
  * Invoke the submitDeviceDiscoveryJob action.
  * @see #submitDeviceDiscoveryJob
  */
  public BOrd submitDeviceDiscoveryJob(BOrd previousJob) { return (BOrd)invoke(submitDeviceDiscoveryJob, previousJob, null); }
  
  /**
  * Slot for the submitHistoryImportDiscoveryJob action.
  * @see #submitHistoryImportDiscoveryJob(BOrd previousJob)
  */
  public static final Action submitHistoryImportDiscoveryJob = newAction(Flags.HIDDEN, BOrd.NULL, null);
  
  /**
  * Invoke the submitHistoryImportDiscoveryJob action.
  * @see #submitHistoryImportDiscoveryJob
  */
  public BOrd submitHistoryImportDiscoveryJob(BOrd previousJob) { return (BOrd)invoke(submitHistoryImportDiscoveryJob, previousJob, null); }
  
  /**
  * Slot for the submitPointDiscoveryJob action.
  * @see #submitPointDiscoveryJob(BOrdList previousJob)
  */
  public static final Action submitPointDiscoveryJob = newAction(Flags.HIDDEN, BOrdList.make(new BOrd[]{BOrd.NULL, BOrd.NULL}), null);
  
  /**
  * Invoke the submitPointDiscoveryJob action.
  * @see #submitPointDiscoveryJob
  */
  public BOrd submitPointDiscoveryJob(BOrdList previousJob) { return (BOrd)invoke(submitPointDiscoveryJob, previousJob, null); }
  
  /**
  * Slot for the submitSingleDeviceDiscoveryJob action.
  * Submit a Single Primary Discover Job
  * @see #submitSingleDeviceDiscoveryJob(BPrimaryDiscoverOptions discoverOptions)
  */
  public static final Action submitSingleDeviceDiscoveryJob = newAction(Flags.HIDDEN, new BPrimaryDiscoverOptions(), null);
  
  /**
  * Invoke the submitSingleDeviceDiscoveryJob action.
  * Submit a Single Primary Discover Job
  * @see #submitSingleDeviceDiscoveryJob
  */
  public BOrd submitSingleDeviceDiscoveryJob(BPrimaryDiscoverOptions discoverOptions) { return (BOrd)invoke(submitSingleDeviceDiscoveryJob, discoverOptions, null); }
  
  /**
  * Slot for the submitPrimaryDiscoverJob action.
  * Submit a Discover Job based on a list of devices
  * @see #submitPrimaryDiscoverJob(BEncodableList encodedObjects)
  */
  public static final Action submitPrimaryDiscoverJob = newAction(Flags.HIDDEN, BEncodableList.DEFAULT, null);
  
  /**
  * Invoke the submitPrimaryDiscoverJob action.
  * Submit a Discover Job based on a list of devices
  * @see #submitPrimaryDiscoverJob
  */
  public BOrd submitPrimaryDiscoverJob(BEncodableList encodedObjects) { return (BOrd)invoke(submitPrimaryDiscoverJob, encodedObjects, null); }
  
  /**
  * Slot for the submitPrimaryDiscoverRangeJob action.
  * Submit a Range Primary Discover Job
  * @see #submitPrimaryDiscoverRangeJob(BPrimaryDiscoverOptions discoverOptions)
  */
  public static final Action submitPrimaryDiscoverRangeJob = newAction(Flags.HIDDEN, new BPrimaryDiscoverOptions(), null);
  
  /**
  * Invoke the submitPrimaryDiscoverRangeJob action.
  * Submit a Range Primary Discover Job
  * @see #submitPrimaryDiscoverRangeJob
  */
  public BOrd submitPrimaryDiscoverRangeJob(BPrimaryDiscoverOptions discoverOptions) { return (BOrd)invoke(submitPrimaryDiscoverRangeJob, discoverOptions, null); }
  
  /**
  * Slot for the submitAssignBaudRateJob action.
  * Submit a assign a baud rate to a specific device
  * @see #submitAssignBaudRateJob(BMbusAssignBaudRateData assignBaudRateData)
  */
  public static final Action submitAssignBaudRateJob = newAction(Flags.HIDDEN, new BMbusAssignBaudRateData(), null);
  
  /**
  * Invoke the submitAssignBaudRateJob action.
  * Submit a assign a baud rate to a specific device
  * @see #submitAssignBaudRateJob
  */
  public BOrd submitAssignBaudRateJob(BMbusAssignBaudRateData assignBaudRateData) { return (BOrd)invoke(submitAssignBaudRateJob, assignBaudRateData, null); }
  
  /**
  * Slot for the submitFullSecondaryDiscoverJob action.
  * @see #submitFullSecondaryDiscoverJob(BSecondaryDiscoverOptions secondaryDiscoverOptions)
  */
  public static final Action submitFullSecondaryDiscoverJob = newAction(Flags.HIDDEN, new BSecondaryDiscoverOptions(), null);
  
  /**
  * Invoke the submitFullSecondaryDiscoverJob action.
  * @see #submitFullSecondaryDiscoverJob
  */
  public BOrd submitFullSecondaryDiscoverJob(BSecondaryDiscoverOptions secondaryDiscoverOptions) { return (BOrd)invoke(submitFullSecondaryDiscoverJob, secondaryDiscoverOptions, null); }
  
  /**
  * Slot for the submitSecondaryAddressScanJob action.
  * @see #submitSecondaryAddressScanJob(BSecondaryDiscoverOptions secondaryDiscoverOptions)
  */
  public static final Action submitSecondaryAddressScanJob = newAction(Flags.HIDDEN, new BSecondaryDiscoverOptions(), null);
  
  /**
  * Invoke the submitSecondaryAddressScanJob action.
  * @see #submitSecondaryAddressScanJob
  */
  public BOrd submitSecondaryAddressScanJob(BSecondaryDiscoverOptions secondaryDiscoverOptions) { return (BOrd)invoke(submitSecondaryAddressScanJob, secondaryDiscoverOptions, null); }
  
  /**
  * Slot for the assignAddress action.
  * @see #assignAddress(BInteger primaryAddress)
  */
  public static final Action assignAddress = newAction(128, BInteger.DEFAULT, BFacets.make("min", BInteger.make(0), "max", BInteger.make(250)));
  
  /**
  * Invoke the assignAddress action.
  * @see #assignAddress
  */
  public void assignAddress(BInteger primaryAddress) { invoke(assignAddress, primaryAddress, null); }
  
  /**
  * Slot for the clearNetworkDatabase action.
  * @see #clearNetworkDatabase()
  */
  public static final Action clearNetworkDatabase = newAction(0, null);
  
  /**
  * Invoke the clearNetworkDatabase action.
  * @see #clearNetworkDatabase
  */
  public void clearNetworkDatabase() { invoke(clearNetworkDatabase, null, null); }
  
  /**
  * Slot for the updateReceiverResetTimeout action.
  * @see #updateReceiverResetTimeout()
  */
  public static final Action updateReceiverResetTimeout = newAction(276, null);
  
  /**
  * Invoke the updateReceiverResetTimeout action.
  * @see #updateReceiverResetTimeout
  */
  public void updateReceiverResetTimeout() { invoke(updateReceiverResetTimeout, null, null); }
  
  //////////////////////////////////////////////////////////////////////////
  // BComponent Factory Methods
  //////////////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractMbusNetwork.class);

  /**
   * Static, so it is shared by every M-Bus network in the VM.
   */
  static int currentTestMeterNumber             = 0;

  /**
   * The timeout is applied on the write worker thread.
   */
  public void doUpdateReceiverResetTimeout()
  {
    // Applied on the write worker thread
    getWriteWorker().post(new Runnable()
    {
      public final void run()
      {
        try
        {
          BRelTime resetTime = getReceiverBufferResetTimeout();
          CommReceiver receiver = getComm().getCommReceiver();
       
          // Receivers of any other type are left unchanged, and no retry is scheduled for them.
          if(receiver instanceof MbusCommReceiver)
          {
            ((MbusCommReceiver)receiver).setReceiveBufferTimeout(resetTime);
          }
        }
        catch(Throwable t)
        {
          // retry in 5 seconds time
          if(MbusToolkit.isTraceOn()) MbusToolkit.trace("Re-attempting receiver timeout setup in 5 seconds due to " + t.getMessage());
          // Any failure, for example when getComm() cannot yet supply a receiver, re-invokes the
          // action after 5 seconds. This repeats until an attempt succeeds.
          Clock.schedule(BAbstractMbusNetwork.this, BRelTime.makeSeconds(5), updateReceiverResetTimeout, null);
        }
      }
    });
  }

  public void descendantsStarted() throws Exception
  {
    super.descendantsStarted();
    // Runs after super.descendantsStarted so that the child components have started first.
    doUpdateReceiverResetTimeout();
  }

  public static BBasicPollScheduler makeDefaultPollScheduler()
  {
    BBasicPollScheduler ps = new BBasicPollScheduler();
    // The default poll rates are fast 30 s, normal 45 s and slow 90 s.
    ps.setFastRate(BRelTime.make(30000L));
    ps.setNormalRate(BRelTime.make(45000L));
    ps.setSlowRate(BRelTime.make(90000L));
    return ps;
  }
  
  public static BSerialHelper makeDefaultSerialHelper()
  {
    BSerialHelper sh = new BSerialHelper();
    // M-Bus serial links use even parity. 300 baud matches the searchBaudRate default.
    sh.setParity(BSerialParity.even);
    sh.setBaudRate(BMbusBaudRate.baud300);
    return sh;
  }
  
  public static BPingMonitor makeDefaultPingMonitor()
  {
    BPingMonitor mon = new BPingMonitor();
    // The default network ping interval is 30 minutes.
    mon.setPingFrequency(BRelTime.makeMinutes(30));
    
    return mon;
  }

  public BFacets getSlotFacets(Slot slot)
  {
    // These facets replace the declared ones for interMessageDelay. Callers of getSlotFacets see a
    // maximum of one minute instead of one second, plus showSeconds.
    if(slot == interMessageDelay)
    {
      return BFacets.make(
        new String[] {"showSeconds", "showMilliseconds", "min", "max"},
        new BIDataValue[] {BBoolean.TRUE, BBoolean.TRUE, BRelTime.make(0), BRelTime.MINUTE});
    }
    else
    {
      return super.getSlotFacets(slot);
    }
  }

  public Type getDeviceType() { return BMbusDevice.TYPE; }
  public Type getDeviceFolderType() { return BMbusDeviceFolder.TYPE; }
  
  /**
  * Started callback whenever the station is started.
  */
  public void started() throws Exception
  {
    super.started();
    
    MbusToolkit.setLog(getLog());
    
    // Loading a saved network fires no changed(), so its saved timings are built here.
    changed(retryCount, null);
    
    // Save monitoring starts once the network itself has started and stops in stopped().
    startStationMonitorSaving();
    
    // Set the flags of the standard ping, upload and download actions
    setFlags(ping, Flags.HIDDEN);
    // The flags of the inherited ping, upload and download actions are set again on every start.
    setFlags(upload, Flags.HIDDEN);
    setFlags(download, Flags.HIDDEN);
    
    // The search FCB state and the test mode are reset on every start, so a saved test mode never
    // survives a restart.
    setSearchFcBitInUse(true);
    setSearchFcBitState(false);
    setTestMode(BMbusTestControl.inactive);

    if (getLog().isTraceOn()) getLog().trace("*** Mbus Driver Started ***");
  }
  
  /**
  * Stopped callback whenever the station is no longer running.
  */
  public void stopped() throws Exception 
  {
    super.stopped();
    stopStationMonitorSaving();
  }
    
  protected Comm makeComm()
  {
    // Create M-Bus Specific Comm and Receiver
    MbusCommReceiver receiver = new MbusCommReceiver();
    // Collision bytes are read only when the comm is built. changed() has no branch for
    // collisionCsvBytes, so a later edit does not reach an existing receiver.
    receiver.setCollisionHexBytes(this.getCollisionCsvBytes());
    return new MbusSerialComm(this, receiver, new MbusCommTransmitter());
  }
  
  /*
   * API methods and actions
   */
  public BOrd doSubmitDeviceDiscoveryJob(BOrd previousJob)
  {
    BMbusDeviceDiscoveryJob job = new BMbusDeviceDiscoveryJob(this);
    job.setPrevJob(previousJob);    
    return job.submit(null);
  }
  
  public BOrd doSubmitHistoryImportDiscoveryJob(BOrd previousJob)
  {
    BMbusHistoryImportDiscoveryJob job = new BMbusHistoryImportDiscoveryJob(getSlotPathOrd(), previousJob);
    return job.submit(null);
  }  
  
  public BOrd doSubmitPointDiscoveryJob(BOrdList previousJob)
  {
    // Do validation
    if(previousJob.size() == 0)
    {
      throw new RuntimeException("Expected 1 or 2 ords to submitPointDiscoveryJob - [0] = Device BOrd, [1] = Previous job BOrd");
    }

    BOrd device = previousJob.get(0);
    // With only the device ord given, the job has no previous job.
    BOrd  prevJob = previousJob.size() > 1 ? previousJob.get(1) : BOrd.NULL;
    BMbusPointDiscoveryJob job = new BMbusPointDiscoveryJob(getSlotPathOrd(), device, prevJob);
    return job.submit(null);
  } 
  
  public final Feature getLicenseFeature()
  {
    Feature f = Sys.getLicenseManager().checkFeature("tridium", "mbus");
    String[] types = f.list();
    // Only the entry named by the subclass's connect type is checked. Types not listed in the
    // feature pass unchecked.
    for (int i=0; i<types.length; ++i)
    {
      if (types[i].equals(getLicenseConnectTypeName()))
      {
        // A missing value for the entry defaults to true and counts as licensed.
        boolean ok = f.getb(types[i], true);
        if (!ok)
        {
          String msg = "Not licensed for " + getLicenseConnectTypeName();
          throw new FeatureNotLicensedException(msg);
        }
      }
    }
    
    return f;
  }

  /**
   * Subclasses name the connect type whose licence entry getLicenseFeature checks.
   */
  protected abstract String getLicenseConnectTypeName();
  
  public BOrd doSubmitSingleDeviceDiscoveryJob(BPrimaryDiscoverOptions discoverOptions)
  {
    // Change start and end 
    discoverOptions.getAddrRange().setStart(254);
    discoverOptions.getAddrRange().setEnd(254);
    
    BMbusPrimaryDeviceSearchJob job = new BMbusPrimaryDeviceSearchJob(this);
    job.setDiscoveryOptions(discoverOptions);
    job.setSingleDeviceScan(true);
    return job.submit(null);
  }

  public BOrd doSubmitPrimaryDiscoverRangeJob(BPrimaryDiscoverOptions discoverOptions)
  {
    BMbusPrimaryDeviceSearchJob job = new BMbusPrimaryDeviceSearchJob(this);
    job.setDiscoveryOptions(discoverOptions);
    return job.submit(null);
  }
  
  public BOrd doSubmitFullSecondaryDiscoverJob(BSecondaryDiscoverOptions secondaryDiscoverOptions)
  {
    BMbusSecondaryDeviceSearchJob job = new BMbusSecondaryDeviceSearchJob(this);
    job.setDiscoveryOptions(secondaryDiscoverOptions);
    return job.submit(null);
  }
  
  public BOrd doSubmitSecondaryAddressScanJob(BSecondaryDiscoverOptions secondaryDiscoverOptions)
  {
    BMbusSecondaryAddressScanJob job = new BMbusSecondaryAddressScanJob(this);
    job.setDiscoveryOptions(secondaryDiscoverOptions);
    return job.submit(null);
  }
  
  public BOrd doSubmitPrimaryDiscoverJob(BEncodableList encodedObjects)
  {
    // Stays BOrd.NULL, and no job is submitted, when any ord fails to resolve or resolves to
    // something other than a BMbusDevice.
    BOrd job = BOrd.NULL;
    try
    {
      // Turn String Array into Devices and update them
      String[] deviceBOrdsStringArray = encodedObjects.toStringArray();
      BMbusDevice[] devicesToUpdate = new BMbusDevice[deviceBOrdsStringArray.length];
      
      for(int i = 0; i < deviceBOrdsStringArray.length; i++)
      {
        // Each string is an ord resolved relative to this network. An empty list submits an update
        // job with no devices.
        BOrd ord = BOrd.make(deviceBOrdsStringArray[i]);
        devicesToUpdate[i] = (BMbusDevice)ord.get(this);
      }
      
      BMbusUpdateDevicesJob discJob = new BMbusUpdateDevicesJob(this);
      discJob.setDevicesToUpdate(devicesToUpdate);
      job = discJob.submit(null);
      
      return job;
    }
    catch(Exception e)
    {
      MbusToolkit.error("Error in Device discovery Job, String part ", e);
    }
    
    return job;
  }

  public BOrd doSubmitAssignBaudRateJob(BMbusAssignBaudRateData assignBaudRateData)
  {
    return new BMbusAssignBaudRateJob(this, assignBaudRateData).submit(null);
  }
  
  public void doAssignAddress(BInteger primaryAddress)
  {
    // The job ord is dropped because this action returns nothing. The 0 to 250 range comes only
    // from the action facets.
    new BMbusAssignAddressJob(this, primaryAddress.getInt(), null).submit(null);
  }
  
  public void doClearNetworkDatabase()
  {
    getNetworkDatabase().clearAllDetectedDevices();
  }
  
  public void changed(Property prop, Context cx)
  {
    // Any of the four transmit timing properties triggers a full rebuild of networkTxTimings.
    // Other properties are ignored here, apart from the receiver buffer timeout below.
    if(prop.equals(retryCount) || prop.equals(interMessageDelay) || prop.equals(responseTimeout) || 
       prop.equals(initialisationDelay))
    {
      MBusTxTimings newTimings = new MBusTxTimings();
      newTimings.initalisationDelay = (BRelTime)getInitialisationDelay().newCopy();
      newTimings.retryTransmission = getRetryCount();
      newTimings.responseTimeout = (BRelTime)getResponseTimeout().newCopy();
      // Kept as plain milliseconds, for example 300 for the default.
      newTimings.intermessageDelay = getInterMessageDelay().getMillis();
      networkTxTimings = newTimings;
    }
    else if(prop.equals(receiverBufferResetTimeout))
    {
      // Before the station has started, descendantsStarted applies the timeout instead.
      if(Sys.isStationStarted()) doUpdateReceiverResetTimeout();
    }
  }
  
  /**
  * Subscribes to the job service so that running station saves are tracked.
  */
  protected void startStationMonitorSaving()
  {
    BJobService service = (BJobService)Sys.getService(BJobService.TYPE);
    
    // Ensure we are only subscribing once now with our custom Subscriber
    if(service != null && !jobServiceMonitor.isSubscribed(service))
    {
      if(getLog().isTraceOn()) getLog().trace("*** MBus Driver -> Station Save Monitoring Started against " + service.getHandleOrd() + " ***");
      jobServiceMonitor.setLog(getLog());
      jobServiceMonitor.subscribe(service);
    }
  }
  
  protected void stopStationMonitorSaving()
  {
    // Unsubscribing first stops late job events from setting the saves flag again after the reset
    // below.
    jobServiceMonitor.unsubscribeAll();
    noStationSaves();
  }
  
  public final void stationSavesActive()
  {
    synchronized(savesActiveLock)
    {
      savesActive = true;
    }
  }
  
  public final void noStationSaves()
  {
    synchronized(savesActiveLock)
    {
      savesActive = false;
    }
    
    // Restoration starts on every call, including when the network stops and after each recount
    // that finds no running saves.
    getNetworkDatabase().startRestoration();
  }
  
  /**
   * Reads the volatile field without the lock; the lock serialises only the writers.
   */
  public final boolean savesActive()
  {
    return savesActive;
  }
  
  //////////////////////////////////////////////////////////////////////////
  // Station Save State Monitor
  //////////////////////////////////////////////////////////////////////////
  /**
  * Subscriber on the job service that tracks running station save jobs.
  */
  protected final class StationSaveSubscriber extends Subscriber
  {
    protected Log log;
    
    public final void setLog(Log log) { this.log = log; }
    
    public final void event(BComponentEvent event)
    {
      if(event.getValue().getType().is(BJobState.TYPE))
      {
        switch(((BJobState)event.getValue()).getOrdinal())
        {
          // Running and canceling are taken as still running and cause no recount.
          case BJobState.RUNNING:
          case BJobState.CANCELING:
          break;
          
          // finished states: the source is the job, so its siblings under the job service are recounted
          case BJobState.CANCELED:
          case BJobState.SUCCESS:
          case BJobState.FAILED:
            checkOutstandingSaveJobs((BComponent)event.getSourceComponent().getParent());
          break;
          
          default:
            if(log.isLoggable(3)) log.error("StationSaveSubscriber - unknown event id state : " + ((BJobState)event.getValue()).getOrdinal());
        }
      }
      else if(event.getValue().getType().is(BStationSaveJob.TYPE))
      {
        switch(event.getId())
        {
          // A new save job is watched for its own state changes, and saves count as active before
          // any state arrives.
          case BComponentEvent.PROPERTY_ADDED:
            jobServiceMonitor.subscribe((BComponent)event.getValue(), 2);
            stationSavesActive();
            
            if((log != null) && (log.isTraceOn())) log.trace("Awaiting station save state updates");
            break;
            
          // Changed and removed events also force a recount rather than a change of the flag directly.
          case BComponentEvent.PROPERTY_CHANGED:
          case BComponentEvent.PROPERTY_REMOVED:
            checkOutstandingSaveJobs(event.getSourceComponent());
            break;
            
          default:
            // Ignore;
        }
      }
    }
    
    public final void checkOutstandingSaveJobs(BComponent parent)
    {
      if(log.isTraceOn()) log.trace("Checking for save station job completions");
      
      int saveJobs = 0;
      // Only children of type BStationSaveJob are counted. Any other child never affects the flag.
      Object[] jobs = parent.getChildren(BStationSaveJob.class);
      
      for(int i = 0; i < jobs.length; i++)
      {
        switch(((BStationSaveJob)jobs[i]).getJobState().getOrdinal())
        {
          // still active states
          case BJobState.RUNNING:
          case BJobState.CANCELING:
            saveJobs++;
            break;
        }
      }
      
      // The flag is recomputed from the current jobs each time, so a missed event is corrected by
      // the next recount.
      if(saveJobs == 0) 
      {
        if(log.isTraceOn()) log.trace("No station saves are active");
        noStationSaves();
      }
      else 
      {
        if(log.isTraceOn()) log.trace(saveJobs + " station saves are active");
        stationSavesActive();
      }
    }
    
    private final void init() { log = Log.getLog("MBusStationSaveMonitor"); }
    
    protected StationSaveSubscriber() { init(); }
  }

  /**
   * Exclusive send lock: the owning object is held in sendActiveLock,
   * other senders wait on sendLock until it is released.
   */
  private volatile Object sendLock;
  /**
   * Null means no sender holds exclusive comms.
   */
  private volatile Object sendActiveLock;
  
  /**
   * Overwritten by every send with the timings that send used.
   */
  private MBusTxTimings activeTxTimings;
  /**
   * Replaced as a whole by changed(), never edited in place, so a reader always sees one complete
   * set of timings.
   */
  protected MBusTxTimings networkTxTimings;
  
  /**
   * Ownership is compared by identity, so any object can serve as the token. The lock is not
   * counted: repeated calls by the owner return at once, and a single unlockSends frees it however
   * many times it was taken.
   */
  public final void lockSends(Object sendingObject)
  {
    synchronized(sendLock)
    {
      if(sendActiveLock != sendingObject)
      {
        // Wait until the current owner releases the lock
        while(true)
        {
          // After a wakeup, another path may already have made this object the owner.
          if(sendActiveLock == sendingObject) return;
          if(getLog().isTraceOn()) getLog().trace(BAbsTime.now().encodeToString() + ":Waiting for exclusive comms lock against " + sendingObject);
          if(sendActiveLock != null)
          {
            // wait() gives up the sendLock monitor so that unlockSends can enter. An interrupt
            // does not end the wait; the loop simply checks again.
            try { sendLock.wait(); }
            catch(InterruptedException ie) { }
          }
          // The monitor is still held here, so no other thread can claim the freed lock between
          // this check and the assignment below.
          if(sendActiveLock == null) break;
        }
        
        sendActiveLock = sendingObject;
        
        if(getLog().isTraceOn()) 
        {
          getLog().trace(BAbsTime.now().encodeToString() + ":Exclusive comms locked against " + sendingObject);
        }
      }
    } 
  }
  
  public final void unlockSends(Object endingObject)
  {
    synchronized(sendLock)
    {
      // A release by anything but the current owner is silently ignored.
      if(sendActiveLock == endingObject)
      {
        if(getLog().isTraceOn()) 
        {
          getLog().trace(BAbsTime.now().encodeToString() + ":Exclusive comms released against " + endingObject);
        }
        
        sendActiveLock = null;
        // Every waiter wakes. The first to regain the monitor takes ownership, and the rest find
        // the lock held and wait again.
        sendLock.notifyAll();
      }
    }
  }
  
  /**
   * Sends a message with the active timings on behalf of the current lock owner.
   */
  public final Message sendMBusSyncActiveParams(Message msg, long timeoutAdjust)
  {
    // The timings used are those of the last transmission. Passing the current owner as the sender
    // makes lockSends return at once.
    return sendMBusSync(activeTxTimings, sendActiveLock, msg, timeoutAdjust);
  }
  
  /**
   * Sends a message with the given timings, taking the send lock for the sending object first.
   * The timeout adjustment is added to the response timeout of the timings.
   */
  public final Message sendMBusSync(MBusTxTimings timings, Object sendingObject, Message msg, long timeoutAdjust)
  {
    // the control locking will be quick as its just waiting to see if another tool is communicating
    lockSends(sendingObject);
    
    // Add the adjustment to the response timeout
    long totalDelay = timeoutAdjust + timings.responseTimeout.getMillis();
    if(getLog().isTraceOn()) 
    {
      getLog().trace(BAbsTime.now().encodeToString() + ":DynamicResponseTimeout " + totalDelay + "ms");
    }
    
    // Make sure another caller has not grabbed the lock
    synchronized(sendLock)
    {
      if(sendActiveLock == sendingObject)
      {
        if(getLog().isTraceOn()) 
        {
          getLog().trace(BAbsTime.now().encodeToString() + ":Exclusive comms sending against " + sendingObject);
        }        
        
        // Update the active network timings
        activeTxTimings = timings;
        
        // Make the transmission
        return sendSync(msg, BRelTime.make(totalDelay), activeTxTimings.retryTransmission);
      }

      // The caller does not own the lock; the message is still sent
      if(getLog().isLoggable(2)) 
      {
        getLog().warning(BAbsTime.now().encodeToString() + ":Exclusive comms sending (locking failed against " + sendingObject + ')');
      }        
      
      // Update the active network timings
      activeTxTimings = timings;
      
      // Make the transmission
      return sendSync(msg, BRelTime.make(totalDelay), activeTxTimings.retryTransmission);
    }
  }

  /**
   * Timings used by the last transmission.
   */
  public MBusTxTimings getActiveTxTimings() { return activeTxTimings; }
  
  public Object getSendLockActive() { return sendActiveLock; }
  
  public MBusTxTimings getTxTimingsReference() { return networkTxTimings; }
  
  public static int getCurrentTestMeterNumber() {
    return currentTestMeterNumber;
  }
  
  public static void setCurrentTestMeterNumber(int currentTestMeterNumber) {
    BAbstractMbusNetwork.currentTestMeterNumber = currentTestMeterNumber;
  }
  
  private final void init()
  {
    savesActive = false;
    savesActiveLock = new Object();
    // Must exist before started() calls startStationMonitorSaving, which uses it without a null
    // check.
    jobServiceMonitor = new StationSaveSubscriber();
    
    // The send lock object is created per network, so separate networks never block each other's
    // sends.
    sendLock = new Object();
    sendActiveLock = null;
    
    // Default timings stay in place until started() or changed() replaces them.
    networkTxTimings = new MBusTxTimings();
    
    activeTxTimings = getTxTimingsReference();
  }
  
  public BAbstractMbusNetwork() 
  {
    super();
    
    // init() runs after super(), so any value set during super construction is overwritten by it.
    init();
    
    MbusToolkit.setLog(getLog());
  }
}
