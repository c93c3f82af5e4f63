/*
 * Runs an M-Bus secondary-address device search as a job that scans once for each configured baud
 * rate. For each rate it submits a child BMbusSecondarySearchJob and blocks until that child ends.
 * The parent locks the network's sends under an owner string built from its handle and passes that
 * owner to each child, so the child scans can still send. A nested Subscriber wakes the waiting
 * thread when the child's job state changes and maps child progress into this job's share of 0 to
 * 100. Device handle ords found at all rates are merged, and their devices are then flagged as
 * just detected.
 */
package com.tridium.mbus.jobs;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusTcpIpNetwork;
import com.tridium.mbus.actionArgSets.BSecondaryDiscoverOptions;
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
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * Parent discovery job; its discoveryOptions property supplies the baud rates, filters, tx/rx
 * profile and ident-only flag that doCommsLockedRun reads.
 */
public class BMbusSecondaryDeviceSearchJob extends BSimpleJob
{  
  /*-
   class BMbusSecondaryDeviceSearchJob
   {
     properties
     {
       discoveryOptions : BSecondaryDiscoverOptions 
         default {[ new BSecondaryDiscoverOptions() ]}
     }
     
     actions
     {
       handleNewPrimaryAdddressFound( primaryAddress : BInteger )
     }
   }
   -*/

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.mbus.jobs.BMbusSecondaryDeviceSearchJob(169180995)1.0$ @*/

////////////////////////////////////////////////////////////////
// Property "discoveryOptions"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>discoveryOptions</code> property.
   * @see #getDiscoveryOptions
   * @see #setDiscoveryOptions
   */
  public static final Property discoveryOptions = newProperty(0, new BSecondaryDiscoverOptions(),null);
  
  /**
   * Get the <code>discoveryOptions</code> property.
   * @see #discoveryOptions
   */
  public BSecondaryDiscoverOptions getDiscoveryOptions() { return (BSecondaryDiscoverOptions)get(discoveryOptions); }
  
  /**
   * Set the <code>discoveryOptions</code> property.
   * @see #discoveryOptions
   */
  public void setDiscoveryOptions(BSecondaryDiscoverOptions v) { set(discoveryOptions,v,null); }

////////////////////////////////////////////////////////////////
// Action "handleNewPrimaryAdddressFound"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>handleNewPrimaryAdddressFound</code> action.
   * @see #handleNewPrimaryAdddressFound(BInteger arg)
   */
  public static final Action handleNewPrimaryAdddressFound = newAction(0,BInteger.make(-1),null);
  
  /** 
   * Invoke the <code>handleNewPrimaryAdddressFound</code> action.
   * @see #handleNewPrimaryAdddressFound
   */
  public void handleNewPrimaryAdddressFound(BInteger arg) { invoke(handleNewPrimaryAdddressFound,arg,null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  /** @return an instance of this class's Type */
  public Type getType() { return TYPE; }
  
  /** This class's Type instance */
  public static final Type TYPE = Sys.loadType(BMbusSecondaryDeviceSearchJob.class);
            
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  
  public void doHandleNewPrimaryAdddressFound(BInteger primaryAddressFound)
  {
    // Only primary addresses 0 to 250 are accepted; anything else, including the action's default
    // of -1, is ignored.
    if (primaryAddressFound.getInt() < 0 || primaryAddressFound.getInt() > 250)      
      return;
      
    // Removal uses addressesToScanLock, the same lock getAddressesToScan copies under, so a copy
    // does not interleave with a removal.
    synchronized (addressesToScanLock)
    {
      addressesToScan.remove(primaryAddressFound);
    }  
  }
  
  /**
   * Runs the search and releases the network send lock afterwards.
   */
  public void run(Context context) throws Exception
  {
    // The owner string, unique per job handle, identifies this job to lockSends and unlockSends
    // and is handed to every child scan.
    String masterOwner = new String("SecondaryDeviceSearch"+getHandle());
    try
    {
      doCommsLockedRun(context, masterOwner);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      //unlock sends and release the active discovery
      networkRef.getNetworkDatabase().cancelActiveDiscovery(this);
      networkRef.unlockSends(masterOwner);
      // networkRef is cleared after unlocking so the finally block does not unlock a second time.
      networkRef = null;
      activeChildJob = null;
      
      // The cancellation or failure is rethrown, so the job ends canceled or failed.
      throw e;
    }
    finally
    {
      // On a normal end networkRef is still set, so the send lock taken in doCommsLockedRun is
      // released here.
      if (networkRef != null)
        networkRef.unlockSends(masterOwner);
      networkRef = null;
      activeChildJob = null;
    }        
    
    
  }

  /**
   * Does the whole scan for run, which expects networkRef from the network constructor; if a
   * cancel arrived it ends by throwing JobCancelException, so run handles cancellation as an
   * exception.
   */
  public void doCommsLockedRun(Context context, Object masterOwner) throws Exception
  {
    log().message(MbusToolkit.getText("MbusNetworkDeviceSearch.startingScan"));
    
    BVector baudRatesVector = getDiscoveryOptions().getBaudRates(); 
    Object[] baudRatesToScan = baudRatesVector.getChildren(BBaudRate.class);
    
    // Clears earlier just-detected flags and registers this job as the active discovery before any
    // scan starts.
    networkRef.getNetworkDatabase().clearJustDetected();
    networkRef.getNetworkDatabase().setActiveDiscovery(this);
    
    if (baudRatesToScan.length != 0)
    {
      log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.baudRatesToScan", new Object[]{String.valueOf(baudRatesToScan.length)}));
      for (int i = 0; i < baudRatesToScan.length; i++)       
        log().message("-> " + ((BBaudRate)baudRatesToScan[i]).getDisplayTag(context));        
    }
    else
    {
      // With no rates, a serial network fails the job, while a TCP/IP network falls back to a
      // single 300 baud scan.
      if (networkRef instanceof BMbusTcpIpNetwork == false)
      {
        log().message(MbusToolkit.getText("MbusNetworkDeviceSearch.noBaudRatesSpecified"));
                                             
        throw new Exception("Baud rates must be set");
      }
      else
      {
        log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.tcpipConverterSlowBaudSet", new Object[] { BMbusBaudRate.baud300.getTypeDisplayName(null) }));
        baudRatesToScan = new BBaudRate[] { BMbusBaudRate.baud300 };
      }
    }
    
    //lock the network's sends for the duration of this scan job
    networkRef.lockSends(masterOwner);
    HashSet detectedHandleOrds = new HashSet();                     
    // Each rate gets an equal share of the progress; with 4 rates, each scan covers 25 percent.
    progressPerScan = 100.0 / baudRatesToScan.length;
    
    // The loop also stops before the next rate once the job leaves running, for example after
    // doCancel has set canceling.
    for (int i = 0; i < baudRatesToScan.length && getJobState().equals(BJobState.running); i++)
    {      
      currentScanBaudRate = (BBaudRate)baudRatesToScan[i];      
      
      // An ident-only scan passes null filters to the child; otherwise the configured filters are
      // used.
      if (getDiscoveryOptions().getIdentScanOnly())
      {
        activeChildJob = new BMbusSecondarySearchJob(networkRef, null, log());
      }
      else
      {        
        activeChildJob = new BMbusSecondarySearchJob(networkRef, getDiscoveryOptions().getFilters(), log());
      }
      
      ((BMbusSecondarySearchJob)activeChildJob).setOverrideTxTimings(
        getDiscoveryOptions().getTxRxProfile().getMBusTxTimings());      
      ((BMbusSecondarySearchJob)activeChildJob).overrideCommLock(masterOwner);
      
      // Only M-Bus baud rate values change the network's search rate; other BBaudRate entries are
      // still logged and scanned, but without that call.
      if (currentScanBaudRate instanceof BMbusBaudRate)
        networkRef.setSearchBaudRate((BMbusBaudRate)currentScanBaudRate);
      
      log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.startingBaudRateScan", new Object[] {currentScanBaudRate}));

      
      activeChildJob.submit(context);
      // wait until the child job has left the running state
      
      BJobState state;
      // waitForFinalState can return while the child is still running, so it is called again until
      // it reports another state.
      for (state = waitForFinalState(activeChildJob);
                     state == BJobState.running;
                     state = waitForFinalState(activeChildJob))
      {}
      
      // Only canceled, failed and success are logged; after any state, the next rate is still
      // tried while this job is running.
      switch (state.getOrdinal())
      {
        case BJobState.CANCELED:
        {
          log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.cancelledScanAtBaud", new Object[] {currentScanBaudRate}));
        }
        break;
        
        case BJobState.FAILED:
        {
          log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.failedScanAtBaud", new Object[] {currentScanBaudRate}));
        }
        break;
        
        case BJobState.SUCCESS:
        {
          log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.completedScanAtBaud", new Object[] {currentScanBaudRate}));
        }
        break;
      }
      
      // Moves the base to the end of this rate's share; with 4 rates, after the second scan (i =
      // 1) baseProgress is 50.
      baseProgress = 100.0 / baudRatesToScan.length * (i+1);
      progress ((int)baseProgress);
      // The HashSet merges ords, so a device found at several rates is marked only once.
      detectedHandleOrds.addAll(((BMbusSecondarySearchJob)activeChildJob).getDetectedDevicesHandleOrds());   
      
      
    } 
    
    //now set the just detected status on the devices found
    networkRef.getNetworkDatabase().clearJustDetected();
    
    Object[] justDetectedHandleOrds = detectedHandleOrds.toArray(); 
    
    for (int i = 0; i < justDetectedHandleOrds.length; i++)
    {
      // Each stored entry is a handle ord string, resolved relative to this job to the device's
      // data component.
      BOrd ord = BOrd.make((String)justDetectedHandleOrds[i]);
      BMbusDeviceData nDev = (BMbusDeviceData)ord.get(this);
      nDev.setJustDetected(true);
    }
    
    // Unregisters the active discovery; the error path in run does the same when scanning throws.
    networkRef.getNetworkDatabase().cancelActiveDiscovery(this);
    
    currentScanBaudRate = null;
    // With addressesToScan null, getAddressesToScan returns an empty array from here on.
    addressesToScan = null;
    currentScanBaudRate = null;
    activeChildJob = null;
    
    if (getJobState().equals(BJobState.canceling))
    {
      throw new JobCancelException();
    }    
  }
  
  /**
   * Returns at once for success, failed, canceled or unknown; for any other state it subscribes a
   * monitor, blocks while the job is running, and then returns the job's current state.
   */
  public BJobState waitForFinalState(BJob jobToWaitFor)
  {
    switch (jobToWaitFor.getJobState().getOrdinal())
    {
      case BJobState.SUCCESS:
      {
        return BJobState.success;
      }
      case BJobState.FAILED:
      {
        return BJobState.failed;
      }
      
      case BJobState.CANCELED:
      {
        return BJobState.canceled;
      }
      case BJobState.UNKNOWN:
      {
        return BJobState.unknown;
      }
      
      default:
      {
        jobMonitor mon = new jobMonitor(jobToWaitFor, this);
        mon.subscribe(jobToWaitFor);
        mon.waitForFinalState();
        mon.unsubscribe(jobToWaitFor);
        
        return jobToWaitFor.getJobState();
      }
    }
  }
  
  /**
   * Subscriber that blocks the parent thread on the child job and forwards the child's progress,
   * scaled, to the blocked parent.
   */
  protected class jobMonitor extends Subscriber
  {
    Object threadLock;
    BJob jobToMonitor;
    BJob blockedJob;
    
    public void event(BComponentEvent event)
    {
      // A jobState change wakes the thread waiting in waitForFinalState so it checks the state
      // again.
      if (event.getSlotName().equals(BJob.jobState.getName()))
      {
        synchronized (threadLock)
        {
          threadLock.notifyAll();
        }
      }
      else if (event.getSlotName().equals(BJob.progress.getName()))      
      {
        // Maps child progress into this rate's share: with 3 rates, during the second scan
        // baseProgress and progressPerScan are both 33.3, so a child value of 50 gives 33.3 + 16.7
        // = 50.
        int progress = (int)(baseProgress + BMbusSecondaryDeviceSearchJob.this.progressPerScan / 100.0 * ((BInteger)event.getValue()).getDouble());
        
        // Child values above 100 are capped at the end of this rate's share.
        if (((BInteger)event.getValue()).getDouble() > 100)
          progress = (int)(baseProgress + BMbusSecondaryDeviceSearchJob.this.progressPerScan);
        
        blockedJob.progress(progress);        
      }
    }
    
    public void waitForFinalState()
    {
      synchronized (threadLock)
      {
        // The wait times out every 10 seconds so the parent sends a heartbeat even when no events
        // arrive; interruptions are ignored.
        while (jobToMonitor.getJobState() == BJobState.running)
        {
          try
          {
            threadLock.wait(10000);
            blockedJob.heartbeat();            
          }
          catch (InterruptedException e) {}
        }
      }
    }
    
    private final void init()
    {
      threadLock = new Object();
    }
    
    public jobMonitor(BJob jobToMonitor, BJob blockedJob)
    {
      init();
      this.jobToMonitor = jobToMonitor;
      this.blockedJob = blockedJob;
    }
  } 
  
  /**
   * Cancels this job and the currently active child scan job.
   */
  public void doCancel(Context cx)
  { 
    // Setting canceling stops the baud-rate loop before the next rate and makes doCommsLockedRun
    // throw JobCancelException at its end.
    if (getJobState().isRunning())
    {      
      setJobState(BJobState.canceling);        
    }
    
    // The running child scan is cancelled as well, so the wait on it ends. The field is read once,
    // as run may clear it meanwhile.
    BSimpleJob child = activeChildJob;
    if (child != null)
      child.doCancel(cx);
    
    super.doCancel(cx);
  }
  
  /**
   * Copies the remaining primary addresses to ints under the lock; returns an empty array once a
   * run has cleared the list.
   */
  protected int[] getAddressesToScan()
  {
    if (addressesToScan == null)
      return new int[0]; 
    
    synchronized (addressesToScanLock)
    {
      int[] addresses = new int[addressesToScan.size()];
      Object[] bInts = addressesToScan.array();
      
      for (int i = 0; i < addressesToScan.size(); i++)
      {
        addresses[i] = ((BInteger)bInts[i]).getInt();
      }  
      
      return addresses;
    }
  }
  
  /**
   * Rate whose child scan is active, used in log messages; null outside a scan.
   */
  private BBaudRate currentScanBaudRate;
  /**
   * Guards addressesToScan for doHandleNewPrimaryAdddressFound and getAddressesToScan.
   */
  private Object addressesToScanLock;
  private Array addressesToScan;
  /**
   * Child scan for the current rate, read by doCancel; null outside a scan.
   */
  private BSimpleJob activeChildJob;
  /**
   * Network whose sends are locked and whose database holds discovery state; set only by the
   * network constructor and cleared when run ends.
   */
  private BAbstractMbusNetwork networkRef;  
  /**
   * Progress already covered by finished rates, from 0 to 100.
   */
  private double baseProgress;
  /**
   * Progress share for each rate; stays 100 until doCommsLockedRun divides it by the rate count.
   */
  private double progressPerScan;

  /**
   * Setup shared by both constructors; addressesToScan starts empty and holds BInteger entries.
   */
  private final void init()
  {
    currentScanBaudRate = null;
    addressesToScanLock = new Object();
    addressesToScan = new Array(BInteger.class);
    activeChildJob = null;
    baseProgress = 0;
    progressPerScan = 100;
  }
  
  public BMbusSecondaryDeviceSearchJob()
  {
    init();
  }

  public BMbusSecondaryDeviceSearchJob(BAbstractMbusNetwork network)
  {
    init();
    this.networkRef = network;
  }
}
