package com.tridium.mbus.jobs;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.actionArgSets.BLivePointSearchDiscoverOptions;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.db.BMbusNetworkDatabase;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.messages.MbusReceivedLongFrame;
import com.tridium.mbus.messages.MbusReqUd2Message;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndUdMessage;
import com.tridium.mbus.utils.MbusDecodeVariableFrame;
import com.tridium.mbus.utils.MbusLogInputOutput;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.job.BSimpleJob;
import javax.baja.job.JobCancelException;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Job that reads the variable data responses of a single M-Bus device
 * and adds the point definitions it finds to the network database.
 */
public class BMbusLivePointSearchDiscoveryJob
        extends BSimpleJob
{
  
////////////////////////////////////////////////////////////////
// PROPERTIES
////////////////////////////////////////////////////////////////
//region Properties

/**
 * Slot for the <code>discoveryOptions</code> property. 
 * Allows user to customise the action for the device.
 */
public static final Property discoveryOptions = newProperty(0, new BLivePointSearchDiscoverOptions(), null);

//endregion Properties
  
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
//region Constructors
  
public BMbusLivePointSearchDiscoveryJob() {}

public BMbusLivePointSearchDiscoveryJob(BMbusDevice deviceRef) {
  this.deviceRef = deviceRef;
  this.networkRef = deviceRef.getMbusNetwork();
}

//endregion Constructors

////////////////////////////////////////////////////////////////
// Property Accessors
////////////////////////////////////////////////////////////////
//region Property Accessors

/**
 * Get the <code>discoveryOptions</code> property. 
 * Allows user to customise the action for the device.
 */
public BLivePointSearchDiscoverOptions getDiscoveryOptions() { return (BLivePointSearchDiscoverOptions) get(discoveryOptions); }

/**
 * Set the <code>discoveryOptions</code> property. 
 * Allows user to customise the action for the device.
 */
public void setDiscoveryOptions(BLivePointSearchDiscoverOptions v) { set(discoveryOptions, v, null); }

//endregion Property Accessors

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
//region Type
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMbusLivePointSearchDiscoveryJob.class);

//endregion Type

////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////
//region Implementation
    
public void run(Context cxt) throws Exception { 
  // A fresh String object serves as the lock owner. The same instance goes to lockSends, to every
  // send and to unlockSends.
  String sendLocker = new String( "LivePointSearch" + this.getHandle() );
  
  // A failure or cancel is rethrown after the sends and the active discovery are released, so the
  // job ends failed or canceled.
  try {
    doCommsLockedRun(cxt, sendLocker);
  }
  catch (Throwable t ) { 
    t.printStackTrace(); // Log this for debugging
    // The sends are unlocked here and networkRef is nulled, so the finally block does not unlock a
    // second time.
    networkRef.getNetworkDatabase().cancelActiveDiscovery(this);
    networkRef.unlockSends(sendLocker);
    networkRef = null;
    deviceRef = null;
    
    throw t;
  }
  finally {
    // networkRef is still set only when no exception was caught.
    if (networkRef != null) {
      networkRef.unlockSends(sendLocker);
    }
    networkRef = null;
    deviceRef = null;
  }
}
  
public void doCommsLockedRun(Context cxt, Object sendLockOwner) throws Exception { 
  log().message(MbusToolkit.getText("MbusNetworkPointSearch.startingScan") );
  
  // Registered before the network's sends are locked. It is deregistered when the read loop runs
  // to its end, or by run when this method throws.
  networkRef.getNetworkDatabase().setActiveDiscovery(this);
  
  log().message(MbusToolkit.getText("MbusNetworkPointSearch.awaitingComms") );
  MBusTxTimings actualTxTimings = deviceRef.getTxTimingsReference(); // The timings template for this whole run.
  
  heartbeat();
  
  BMbusNetworkDatabase theNetDb = networkRef.getNetworkDatabase();
  networkRef.lockSends(sendLockOwner); // Hold the network's sends for this scan

  // doCancel only sets the canceling state, and the state is polled between bus steps, so an
  // exchange is never cut off partway.
  if ( this.getJobState().equals(BJobState.canceling) ) { throw new JobCancelException(); } ;
  heartbeat();
  progress(1);
  
  if (deviceRef.getResetRequired()) { 
    log().message(MbusToolkit.getText("MbusNetworkPointSearch.resettingAndInitStart") ); 
    // The reset is sent only when the device asks for it, and before any address selection.
    deviceRef.doSendNkeAndInitDelay(actualTxTimings, sendLockOwner);
    log().message(MbusToolkit.getText("MbusNetworkPointSearch.resettingAndInitEnd") );
  }
  
  if ( this.getJobState().equals(BJobState.canceling) ) { throw new JobCancelException(); } ;
  progress(3);
  
  if (deviceRef.getAddressMode() != BMbusAddressing.primary) {
    log().message(MbusToolkit.getText("MbusNetworkPointSearch.selectingSecondaryAddress") );
    MbusSndUdMessage selectionMessage = new MbusSndUdMessage(deviceRef, networkRef);
    selectionMessage.setMessageBaudRate(deviceRef.getBaudRate());
    // The wait is the sum of two transmit/receive times at the device's baud rate, one of them
    // sized from the selection message.
    long timeToWait = MBusTxTimings.calculateTxRxTime(2, deviceRef.getBaudRate()) + MBusTxTimings.calculateTxRxTime(selectionMessage, deviceRef.getBaudRate());
    
    if ( MbusLogInputOutput.log.isTraceOn() ) { 
      MbusLogInputOutput.log.trace("Sending secondary address selector");
    }
    
    MbusResponseMessage selectResponse = (MbusResponseMessage)networkRef.sendMBusSync(actualTxTimings, sendLockOwner, selectionMessage, timeToWait);

    // A missing, unsuccessful or collided reply aborts the job. A collision gets its own log and
    // job messages.
    if (selectResponse == null || (selectResponse != null && !selectResponse.getSuccessfulResponse() ) || (selectResponse!=null && selectResponse.getCollisionDetected()) ) {  // Then we have to return now
      if (MbusLogInputOutput.log.isLoggable(2) && deviceRef.isMounted()) { 
        if ( selectResponse!=null && selectResponse.getCollisionDetected() ) {
          MbusLogInputOutput.log.warning(deviceRef.getDisplayName(null) + " Failed to select secondary addressing - collision detected - try extended secondary addressing");
        }
        else { 
          MbusLogInputOutput.log.warning(deviceRef.getDisplayName(null) + " Failed to select secondary addressing after reset - the device may require a longer reset time");
        }
      }
      if ( selectResponse!=null && selectResponse.getCollisionDetected() ) { 
        log().message(MbusToolkit.getText("BMbusGeneral.busSelectionFailure"));
      }
      else { 
        log().message(MbusToolkit.getText("MbusNetworkPointSearch.failedSecondaryAddressSelection"));
      }
      throw new Exception(MbusToolkit.getText("MbusNetworkPointSearch.failedSecondaryAddressSelection"));
    }
    
    // The device has acknowledged the secondary address selection
    log().message(MbusToolkit.getText("MbusNetworkPointSearch.selectedSecondaryAddress") );
    // Set only after the device has acknowledged the secondary selection.
    networkRef.setSearchFcBitState(true);
  }
  
  if ( this.getJobState().equals(BJobState.canceling) ) { throw new JobCancelException(); } ;
  progress(5);
  
  int numberOfResponses = getDiscoveryOptions().getMaxSequentialReads(); // Max number of responses to get from this device in a single call
  
  log().message(MbusToolkit.lex.getText("MbusNetworkPointSearch.scanningUpToResp", new Object[]{ String.valueOf(numberOfResponses)} ) );
  
  // Progress from 5 to 100 is split evenly across the reads. Example: 10 reads gives 9.5 per read,
  // so after read 4 the job shows 4*9.5+5 = 43. With 0 reads this value is Infinity, but the loop
  // never runs and progress goes straight to 100.
  double progRate = 95.0 / numberOfResponses;
  long timeout = -1;
  
  MbusDecodeVariableFrame.DecoderOverrides overrides = new MbusDecodeVariableFrame.DecoderOverrides(); 
  
  readLoop:
  for (int i = 0; i < numberOfResponses; i++) {
    MbusReqUd2Message reqUD2 = new MbusReqUd2Message(deviceRef, networkRef);
    
    // Computed once, on the first pass, and reused for every request.
    if (timeout == -1) { 
      timeout = MBusTxTimings.calculateTxRxTime(261L, deviceRef.getBaudRate()) + MBusTxTimings.calculateTxRxTime(reqUD2, deviceRef.getBaudRate());
    }
    
    if ( this.getJobState().equals(BJobState.canceling) ) { throw new JobCancelException(); } ;
    
    // Exchange with the device
    MbusResponseMessage response = (MbusResponseMessage)networkRef.sendMBusSync(deviceRef.getTxTimingsReference(), sendLockOwner, reqUD2, timeout);
    if ( this.getJobState().equals(BJobState.canceling) ) { throw new JobCancelException(); } ;
 
    // Missing, failed, or 10-or-less length replies are skipped without a message, and each still
    // uses up one of the reads.
    if (response != null && response.getSuccessfulResponse() && response.getLength() > 10) { 
      // The 1-based number of the request that produced this frame.
      overrides.recordNumber = i + 1 ;
    
      // We can decode:
      MbusReceivedLongFrame frame = new MbusReceivedLongFrame(response, networkRef, deviceRef, false, 0, overrides);
      
      switch ( frame.getCIField() ) {        
        case 114: // variable data response CI fields
        case 118: {
          log().message(MbusToolkit.lex.getText("MbusNetworkPointSearch.processingResponse", new Object[]{ String.valueOf(i+1)} ) );
          progress((int)( (i+1) * progRate + 5 ));
          
          boolean moreDataIndicated = frame.getFurtherDataIndicated();
          
          int iPointsAdded = theNetDb.addDeviceData(null, frame, 0, deviceRef.getBaudRate(), deviceRef, deviceRef.getAddressMode(), deviceRef.getMbusConfig());
          
          if (iPointsAdded > 0) { 
            log().message(MbusToolkit.lex.getText("MbusNetworkPointSearch.addedNewPointDefs", new Object[]{ String.valueOf(iPointsAdded)} ) );
          }
          
          if (!moreDataIndicated) {
            // No more data is indicated in this response frame - break out
            log().message(MbusToolkit.getText("MbusNetworkPointSearch.noMoreDataToBeRead") );
            // The labelled break leaves the for loop, not just the switch.
            break readLoop;
          }
          //  else we'll loop for the next UD2 request...
          break;
        }
        default: { 
          // Not a variable data response - stop reading
          log().message(MbusToolkit.getText("MbusNetworkPointSearch.endOfVDS") ); 
          // A plain break only leaves the switch. Setting i to the limit ends the for loop after
          // this pass.
          i = numberOfResponses; // done
          break;
        }
      }// switch 
    } // if 
  }// For
  
  progress(100);
  
  networkRef.getNetworkDatabase().cancelActiveDiscovery(this);
  
  if ( this.getJobState().equals(BJobState.canceling) ) { throw new JobCancelException(); } ;
  
}// Run

/**
 * Terminal states return at once without subscribing. Otherwise this blocks until the job leaves
 * running, so it may return a non-terminal state such as canceling.
 */
public BJobState waitForFinalState(BJob jobToMonitor) {
  
  int jobState = jobToMonitor.getJobState().getOrdinal();
  
  switch (jobState) { 
    case BJobState.UNKNOWN : {
      return BJobState.unknown; //Big problem here - call getJobState() to find out what's going on!
    }
    case BJobState.CANCELED : {
      return BJobState.canceled;
    }
    case BJobState.SUCCESS : {
      return BJobState.success;
    }
    case BJobState.FAILED : {
      return BJobState.failed;
    }
    default: { 
      jobMonitor jobLink = new jobMonitor(jobToMonitor, this); // the blocked job is 'this' - the scan job
      jobLink.subscribe(jobToMonitor);
      
      jobLink.waitForFinalState();
      
      jobLink.unsubscribe(jobToMonitor);
      
      return jobToMonitor.getJobState();
    }
  } 
}
  
protected class jobMonitor extends Subscriber
{
      
  public void event(BComponentEvent event) {
    if (event.getSlotName().equals(BJob.jobState.getName())) {
      synchronized (threadLock) { 
        threadLock.notifyAll();;
      }
    }
    else if (event.getSlotName().equals(BJob.progress.getName())) {
      // Child progress is mapped into this job's share as baseProgress + progressPerScan * child /
      // 100. In this class they stay at 0 and 100, so child progress passes through unchanged.
      int newIProgress = (int)(BMbusLivePointSearchDiscoveryJob.this.baseProgress + BMbusLivePointSearchDiscoveryJob.this.progressPerScan / 100.0 * ((BInteger)event.getValue()).getDouble());
      if ((((BInteger)event.getValue()).getDouble()) > 100) {
        newIProgress = (int)(BMbusLivePointSearchDiscoveryJob.this.baseProgress + BMbusLivePointSearchDiscoveryJob.this.progressPerScan);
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
          // The 10 s limit keeps the heartbeat going even when no state event arrives.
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
  BJob jobToMonitor   ; // This is the job being monitored
  BJob blockedJob     ; // This is the job which we block waiting for the child job to come back...
  static private final long _10_secs = 10000;
}
  

////////////////////////////////////////////////////////////////
// Cancel Support
////////////////////////////////////////////////////////////////
//region Cancel Support 

public void doCancel(Context cxt) { 
  // Only a running job moves to canceling. The run loop acts on it at its next check.
  if ( this.getJobState().isRunning() ) { 
    this.setJobState(BJobState.canceling); 
  }
}
//endregion Cancel Support



////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
//region Attributes

protected BMbusDevice deviceRef;
protected BAbstractMbusNetwork networkRef;

protected double baseProgress         = 0.0 ;
protected double progressPerScan      = 100.0 ;

//endregion Attributes

}
