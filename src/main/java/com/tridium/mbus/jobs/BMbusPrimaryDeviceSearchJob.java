package com.tridium.mbus.jobs;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusTcpIpNetwork;
import com.tridium.mbus.actionArgSets.BPrimaryDiscoverOptions;
import com.tridium.mbus.db.BMbusDeviceData;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.utils.MbusToolkit;

import java.util.HashSet;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.job.BSimpleJob;
import javax.baja.job.JobCancelException;
import javax.baja.naming.BOrd;
import javax.baja.serial.BBaudRate;
import javax.baja.sys.Action;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * The BMbusPrimaryDeviceSearchJob searches the network for mbus devices
 * by primary address, running a BMbusDeviceSearchJob at each of the
 * configured baud rates.
 */
public class BMbusPrimaryDeviceSearchJob
        extends BSimpleJob
{
  
////////////////////////////////////////////////////////////////
// PROPERTIES
////////////////////////////////////////////////////////////////
//region Properties

/**
 * Slot for the <code>discoveryOptions</code> property. 
 * Allows user to customise the action for the network, including
 * custom baud rates.
 */
public static final Property discoveryOptions = newProperty(0, new BPrimaryDiscoverOptions(), null);


/** 
 * Set this property true to scan only address 254 at each
 * baud rate instead of the specified addresses. The scan stops
 * at the first baud rate where a device is detected.
 */
public static final Property singleDeviceScan = newProperty(0, false, null);


/**
 * This action is the target of the child search job's deviceFoundAtAddress link. Its default
 * argument of -1 is outside the accepted range.
 */
public static final Action handleNewPrimaryAdddressFound = newAction(0, BInteger.make(-1), null);

//endregion Properties
  
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
//region Constructors
  
public BMbusPrimaryDeviceSearchJob() { 
  super();
}

/**
 * Construct this job for a given network.
 * Addresses reported via the deviceFoundAtAddress topic of the child
 * BMbusDeviceSearchJob are removed from the remaining scan list.
 *  
 * @param parentNetwork the network to search.
 */
public BMbusPrimaryDeviceSearchJob(BAbstractMbusNetwork parentNetwork) {
  super();
  
  networkRef = parentNetwork; 
}
  
//endregion Constructors

////////////////////////////////////////////////////////////////
// Property Accessors
////////////////////////////////////////////////////////////////
//region Property Accessors

/**
 * Get the <code>discoveryOptions</code> property.
 * Allows user to customise the action for the network, including
 * custom baud rates.
 */
public BPrimaryDiscoverOptions getDiscoveryOptions() { return (BPrimaryDiscoverOptions) get(discoveryOptions); }

/**
 * Set the <code>discoveryOptions</code> property.
 * Allows user to customise the action for the network, including
 * custom baud rates.
 */
public void setDiscoveryOptions(BPrimaryDiscoverOptions v) { set(discoveryOptions, v, null); }

/**
 * Get the <code>singleDeviceScan</code> property.
 * Set this property true to scan only address 254 at each
 * baud rate instead of the specified addresses.
 */
public boolean getSingleDeviceScan() { return getBoolean(singleDeviceScan); }

/**
 * Set the <code>singleDeviceScan</code> property.
 * Set this property true to scan only address 254 at each
 * baud rate instead of the specified addresses.
 */
public void setSingleDeviceScan(boolean v) { setBoolean(singleDeviceScan, v, null); }

/**
 * Invoke the <code>handleNewPrimaryAdddressFound</code> action.
 */
public void handleNewPrimaryAdddressFound(BInteger parameter) { invoke(handleNewPrimaryAdddressFound, parameter, null); }

//endregion Property Accessors

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
//region Type

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BMbusPrimaryDeviceSearchJob.class);

//endregion Type

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////
//region Actions
  
/**
 * Remove this primary address from our scan list as we found it...
 * @param newAddr the primary address found
 */
public void doHandleNewPrimaryAdddressFound( BInteger newAddr)  {
  int addrToRemove = newAddr.getInt();
  // Only addresses 0..250 are removed. Anything else, including -1 and 254, is ignored.
  if ( addrToRemove < 0 || addrToRemove > 250 ) { return; }
  
  // This action and getAddressesToScan both touch the list, so both hold addressesToScanLock.
  synchronized ( addressesToScanLock ) {
    addressesToScan.remove(newAddr);  // This will remove the address if present
  }
}

//endregion Actions

////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////
//region Implementation
  
public void run(Context cxt) throws Exception { 
  // A fresh String object is the lock owner. The same instance is passed to lockSends, to each
  // child job and to unlockSends.
  String sendLocker = new String( "PrimaryDeviceSearch" + this.getHandle() );
  try {
    doCommsLockedRun(cxt, sendLocker);
  }
  catch (Throwable t ) { 
    // The sends and the active discovery are released here, and networkRef is nulled so the
    // finally block does not unlock again; the failure or cancel is then rethrown.
    networkRef.getNetworkDatabase().cancelActiveDiscovery(this);
    networkRef.unlockSends(sendLocker);

    // Clear up member variables that could otherwise pin these references in memory.
    networkRef            = null ;
    activeChildJob        = null ;
    currentScanBaudRate   = null ;
    addressesToScan       = null ;
    
    throw t;
  }
  finally {
    // networkRef is still set only when no exception was caught.
    if (networkRef != null) {
      networkRef.unlockSends(sendLocker);
    }

    // Clear up member variables that could otherwise pin these references in memory.
    networkRef            = null ;
    activeChildJob        = null ;
    currentScanBaudRate   = null ;
    addressesToScan       = null ;
  }
}
  
public void doCommsLockedRun(Context cxt, Object sendLockOwner) throws Exception { 
  log().message(MbusToolkit.getText("MbusNetworkDeviceSearch.startingScan"));
  
  BVector baudRatesToScan = getDiscoveryOptions().getBaudRates();
  BBaudRate[] baudRateSet = (BBaudRate[])baudRatesToScan.getChildren(BBaudRate.class);

  // Set before the baud list is checked. cancelActiveDiscovery is called below when the baud loop
  // completes, and by run when this method throws.
  networkRef.getNetworkDatabase().setActiveDiscovery(this); // Protect the network address space from mapping....
  
  if (baudRateSet.length != 0) {
    log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.baudRatesToScan", new Object[]{ String.valueOf(baudRateSet.length)} ) ); 
    
    for ( int iBRCount = 0 ; iBRCount < baudRateSet.length ; iBRCount ++ ) {
      log().message( "-> " +  baudRateSet[iBRCount].getDisplayTag(cxt));
    }
  }
  else {
    // An empty baud list is accepted only on a TCP/IP network, which then scans at 300 baud alone.
    if ( !(networkRef instanceof BMbusTcpIpNetwork) ) { 
      log().message(MbusToolkit.getText("MbusNetworkDeviceSearch.noBaudRatesSpecified"));
      throw new Exception("Baud rates must be set");
    }
    else { 
      log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.tcpipConverterSlowBaudSet", new Object[]{ BMbusBaudRate.baud300.getTypeDisplayName(null) } ) ); 
      baudRateSet = new BBaudRate[]{ BMbusBaudRate.baud300 };
    }
  }
  
  networkRef.lockSends(sendLockOwner); // Hold the network's sends for this search
  // Replaces the initial empty list with the configured range. Found addresses are removed from it
  // as the search goes on.
  addressesToScan = getDiscoveryOptions().getAddrRange().getRangeAsBIntegerArray();
  // Example: 4 baud rates gives each scan a 25% share.
  progressPerScan = 100.0 / baudRateSet.length;

  HashSet<String> ordHandles = new HashSet<String>();
  // The loop also ends once the state leaves running, so a cancel stops the search before the next
  // baud rate.
  for (int i = 0 ; i < baudRateSet.length && this.getJobState().equals(BJobState.running) ; i++) { 
    currentScanBaudRate = baudRateSet[i];
    
    if (! getSingleDeviceScan()) {
      // A fresh snapshot is taken per baud rate, so addresses found at an earlier rate are not
      // scanned again.
      int[] networkAddresses = getAddressesToScan();
      activeChildJob = new BMbusDeviceSearchJob(networkRef, networkAddresses, log());
    }
    else {
      activeChildJob = new BMbusDeviceSearchJob(networkRef, new int[]{ 254 }, log());        // One address only scan at baud
    }
    
    ((BMbusDeviceSearchJob)activeChildJob).setOverrideTxTimings(getDiscoveryOptions().getTxRxProfile().getMBusTxTimings());
    ((BMbusDeviceSearchJob)activeChildJob).overrideCommLock(sendLockOwner);

    // The link exists only while this child runs and is removed after it ends.
    BLink deviceSearchResultLink = linkTo(activeChildJob, BMbusDeviceSearchJob.deviceFoundAtAddress, BMbusPrimaryDeviceSearchJob.handleNewPrimaryAdddressFound);

    // Other BBaudRate values are logged and scanned without changing the network's search rate.
    if (currentScanBaudRate instanceof BMbusBaudRate) {   // Only M-Bus baud rates are applied to the network
      networkRef.setSearchBaudRate((BMbusBaudRate)currentScanBaudRate);
    }
    
    log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.startingBaudRateScan", new Object[]{currentScanBaudRate} ) );

    activeChildJob.submit(cxt);
    
    // waitForFinalState returns once the child leaves running. The wait is repeated if it still
    // reads running.
    BJobState theChildJobFinalState = waitForFinalState(activeChildJob);
    while (theChildJobFinalState == BJobState.running) { 
      theChildJobFinalState = waitForFinalState(activeChildJob);
    }

    switch (theChildJobFinalState.getOrdinal()) {
      case BJobState.CANCELED : {
        log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.cancelledScanAtBaud", new Object[]{currentScanBaudRate} ) );
        break;
      }
      case BJobState.SUCCESS :{
        log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.completedScanAtBaud", new Object[]{currentScanBaudRate} ) );
        break;
      }
      case BJobState.FAILED :{
        log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.failedScanAtBaud", new Object[]{currentScanBaudRate} ) );
        break;
      }
      default: {
        break;
      }
    }// End switch

    remove(deviceSearchResultLink);

    // Example: with 3 baud rates, after the second scan baseProgress = 100/3*2 = 66.67, shown as
    // 66.
    baseProgress = 100.0 / baudRateSet.length * (i+1);
    progress((int)baseProgress);
    
    // In single device mode, the remaining baud rates are skipped once any device answers. Handles
    // are added here because the break skips the add below.
    if (getSingleDeviceScan() && ((BMbusDeviceSearchJob)activeChildJob).getNumberOfDetectedDevices() > 0) {  
      progress(100);
      ordHandles.addAll(((BMbusDeviceSearchJob)activeChildJob).getDetectedDevicesHandleOrds());
      
      break; // Stop at the first baud rate where a device was found
    }
    // A HashSet, so a device detected at more than one baud rate is flagged once.
    ordHandles.addAll(((BMbusDeviceSearchJob)activeChildJob).getDetectedDevicesHandleOrds());
  }
  networkRef.getNetworkDatabase().cancelActiveDiscovery(this);
  
  // Clearing first leaves justDetected set only on devices found in this run.
  networkRef.getNetworkDatabase().clearJustDetected();
  
  Object[] ords = ordHandles.toArray();
  
  for (int i = 0 ; i < ords.length ; i++) { 
    // Each handle is resolved as an ord relative to this job.
    BMbusDeviceData theDeviceData = (BMbusDeviceData) BOrd.make((String)ords[i]).get(this);
    theDeviceData.setJustDetected(true);
  }
  
  currentScanBaudRate = null;
  
  // Clear up member variables that could otherwise pin these references in memory.
  addressesToScan       = null ;
  currentScanBaudRate   = null ;
  activeChildJob        = null ;
  
  if ( this.getJobState().equals(BJobState.canceling) ) { throw new JobCancelException(); } ;
}// Run method
  
/**
 * Terminal states return at once. Otherwise this subscribes, blocks until the child leaves
 * running, and unsubscribes.
 */
public BJobState waitForFinalState(BJob jobToMonitor) {
  int jobState = jobToMonitor.getJobState().getOrdinal();
  
  switch (jobState) { 
    case BJobState.UNKNOWN :    return BJobState.unknown; // unknown - big problem here, call getJobState() to find out what's going on!
    case BJobState.CANCELED : return BJobState.canceled;
    case BJobState.SUCCESS : return BJobState.success;
    case BJobState.FAILED : return BJobState.failed;
    default: { 
      jobMonitor jobLink = new jobMonitor(jobToMonitor, this); // the blocked job is 'this' - the scan job
      jobLink.subscribe(jobToMonitor);
      
      jobLink.waitForFinalState();
      
      jobLink.unsubscribe(jobToMonitor);
      return jobToMonitor.getJobState(); 
    }
  }
}
  
protected class jobMonitor extends Subscriber {
      
  public void event(BComponentEvent event) {
    if (event.getSlotName().equals(BJob.jobState.getName())) {
      synchronized (threadLock) { 
        threadLock.notifyAll();;
      }
    }
    else if (event.getSlotName().equals(BJob.progress.getName())) {
      // Child progress fills this job's share for the current baud rate. Example: 4 rates gives
      // progressPerScan 25; during the second scan baseProgress is 25, so a child at 40 shows 25 +
      // 25*0.4 = 35.
      int newIProgress = (int)(BMbusPrimaryDeviceSearchJob.this.baseProgress + BMbusPrimaryDeviceSearchJob.this.progressPerScan / 100.0 * ((BInteger)event.getValue()).getDouble());
      if ((((BInteger)event.getValue()).getDouble()) > 100) {
        newIProgress = (int)(BMbusPrimaryDeviceSearchJob.this.baseProgress + BMbusPrimaryDeviceSearchJob.this.progressPerScan);
      }
      blockedJob.progress(newIProgress);
    }
  }
      
  public void waitForFinalState() { 
    synchronized ( threadLock ) {
      // The state is re-checked after every wake, so a timeout or an interrupt just leads to
      // another check.
      while (jobToMonitor.getJobState() == BJobState.running ) {  // wait until there is a change...
        try {
          // The 10 s limit keeps this job's heartbeat going while a child scan runs without
          // sending state events.
          threadLock.wait(_10_secs);
          blockedJob.heartbeat(); // Make sure we don't time out during a long scan
        }
        catch (InterruptedException ex) { 
          // wake and continue...
        }
      }// while
    }// sync
  }// waitForFinalState
      
  private final void initThreadLock() { 
    threadLock = new Object();
  }
  
  public jobMonitor(BJob jobToMonitor, BJob blockedJob) {
    super();
    initThreadLock();
    
    this.jobToMonitor       = jobToMonitor ;
    this.blockedJob           = blockedJob ;
  }

  Object threadLock  ;
  BJob jobToMonitor   ; // This is the job we spawn to scan each baudRate....
  BJob blockedJob     ; // This is the job which we block waiting for the child job to come back...
  static private final long _10_secs = 10000;
}
  

////////////////////////////////////////////////////////////////
// Cancel Support
////////////////////////////////////////////////////////////////
//region Cancel Support 

public void doCancel(Context cxt) { 
  if ( this.getJobState().isRunning() ) { 
    this.setJobState(BJobState.canceling); 
  }
  
  // The cancel is passed on to the running child so the wait on it returns. The field is read
  // once, as run may clear it meanwhile.
  BSimpleJob child = activeChildJob;
  if (child != null) { 
    child.doCancel(cxt);
  }
  
  super.doCancel(cxt);
}
//endregion Cancel Support



////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
//region Attributes

protected BBaudRate            currentScanBaudRate     = null ;
protected Object               addressesToScanLock     = new Object();
protected Array                addressesToScan         = new Array( BInteger . class ) ; // The remaining primary addresses to scan
protected BSimpleJob           activeChildJob          = null ;
protected BAbstractMbusNetwork networkRef;

protected double baseProgress         = 0.0 ; // This is set as we start each baudRate
protected double progressPerScan      = 100.0 ; // This is set as we start each baudRate

//endregion Attributes

////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////
//region Internal
  
protected int[] getAddressesToScan() {
  // Null once run has ended, in which case an empty array is returned.
  if ( addressesToScan == null ) { 
    return new int[0];
  }
  
  synchronized ( addressesToScanLock ) {
    // Returns a copy, so later removals do not change an array a child job already holds.
    int[] setToReturn = new int[addressesToScan.size()];
    
    Object[] scannables = addressesToScan.array();
  
    for ( int iRangeIdx = 0; iRangeIdx < addressesToScan.size(); iRangeIdx++) {
      setToReturn[iRangeIdx] = ((BInteger)scannables[iRangeIdx]).getInt();
    }
    return setToReturn;
  }
}
//endregion Internal
  
}
