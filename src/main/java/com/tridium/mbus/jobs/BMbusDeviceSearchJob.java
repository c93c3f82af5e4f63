/*
 * Searches an M-Bus network for devices by primary address and passes each device's reply data to
 * the network database. run either creates a comm lock key or uses one supplied through
 * overrideCommLock, calls searchForNewDevice, and then clears the network, database, timing
 * override and lock fields, so a second run of the same instance only sets progress.
 * searchForNewDevice sends a single all-reply request when the first address is 0xFE. Otherwise it
 * probes every address with SndNke and then reads each responder's data through getAllTheData.
 * Cancellation is a volatile flag that doCancel sets and that the search loops and the
 * initialisation delay poll.
 */
package com.tridium.mbus.jobs;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusConfig;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.db.BMbusNetworkDatabase;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.messages.MbusReceivedLongFrame;
import com.tridium.mbus.messages.MbusReqUd2Message;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndNkeMessage;
import com.tridium.mbus.utils.MbusLogInputOutput;
import com.tridium.mbus.utils.MbusToolkit;

import java.util.Date;
import java.util.HashSet;

import javax.baja.driver.BDevice;
import javax.baja.job.BJobState;
import javax.baja.job.BSimpleJob;
import javax.baja.job.JobLog;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**
 * Job that searches an M-Bus network for devices by primary address.
 */
public final class BMbusDeviceSearchJob
  extends BSimpleJob
{

  ////////////////////////////////////////////////////////////////
  // Property
  ////////////////////////////////////////////////////////////////

  public final static Property networkOrd = newProperty(0, BOrd.NULL, null);

  /**
   * The getter casts the stored slot value; while unset it reads as BOrd.NULL.
   */
  public BOrd getNetworkOrd() { return (BOrd)get(networkOrd); }
  public void setNetworkOrd(BOrd v) { set(networkOrd, v, null); }

  ////////////////////////////////////////////////////////////////
  // Topics
  ////////////////////////////////////////////////////////////////

  public final static Topic deviceFoundAtAddress = newTopic(Flags.HIDDEN, null);

  /**
   * Fired once for each address that answers its SndNke probe, carrying that address as a
   * BInteger.
   */
  public void fireDeviceFoundAtAddress(BInteger v) { fire(deviceFoundAtAddress, v, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BMbusDeviceSearchJob.class);

  /**
   * Runs the device search and releases the comm lock when done.
   * @param cx The Context in which the Job is running.
   */
  @Override
  public void run(Context cx)
    throws Exception
  {
    // The job creates and releases its own key only when none was supplied through
    // overrideCommLock; a supplied key is used as is and is never passed to unlockSends here.
    boolean weObtainedTheLock = false;
    if ( commLock == null )
    {
        weObtainedTheLock = true;
    }
    
    // With no network database, as after the no-argument constructor or an earlier run, no search
    // happens and only progress is set to 100.
    if ( networkManager != null )
    {
        if ( weObtainedTheLock )
        {
            // The key is "primaryDevSearchJob" followed by this job's handle, and the same object
            // is passed to every sendMBusSync call and to unlockSends.
            commLock = new StringBuffer("primaryDevSearchJob").append(getHandle()).toString();
        }
      
        try
        {
            searchForNewDevice(commLock);
            if ( weObtainedTheLock )
            {
              network.unlockSends(commLock);
            }
            
            // These resets end the successful path. Setting network to null also makes the finally
            // block skip its own unlockSends, so the key is released only once.
            if(true)
            {
                network = null;
                networkManager = null;
                overrideTxTimings = null;
                commLock = null;
            }
        }
        catch(Throwable t)
        {
            // On failure the job's own key is released here, and network is cleared for the same
            // reason. The throwable is then printed and rethrown to the job framework.
            if ( weObtainedTheLock)
            {
                network.unlockSends(commLock);
            }
            network = null;
            t.printStackTrace();
            
            if(true)
            {
                network = null;
                networkManager = null;
                overrideTxTimings = null;
                commLock = null;
            }
            throw t;
        }
        finally
        {
            // Both paths above have already cleared network, so this unlock only runs if an
            // exception escaped before that clearing, such as one thrown by unlockSends itself.
            if ( weObtainedTheLock && network != null )
            {
                network.unlockSends(commLock);
            }
            network = null;
            
            if(true)
            {
                network = null;
                networkManager = null;
                overrideTxTimings = null;
                commLock = null;
            }
        }
    }

    // Reached on every normal return, including when no search took place.
    progress(100);
  }


  //-------------------------------------------------
  /**
   * This method is used to search for new devices. This does a Netwok Delay fisrt. Amd depending on the option and
   * value of the primary address does a all reply request. If any device is detected it sends the application
   * level request to all the detected addresses.
   */

  public final void searchForNewDevice( Object commLock )
  {
    int cycleQuantity = 1;
    
    // An empty address list, as when every address answered at an earlier baud rate, leaves
    // nothing to search.
    if (getCancelInProgress() || addrs.length == 0 )
    {
        return;
    }
  
    MbusResponseMessage mbusResponseMessage;
    
    // addrs holds at least one entry here, as the all-reply check reads addrs[0]. Only that
    // first entry selects the all-reply path, whatever entries follow it.
    boolean responseFlags[] = new boolean[addrs.length];
    MbusReceivedLongFrame receivedLongFrame = null;
    BDevice devArr[] = null;
    BMbusDevice knownDevice;
    long transmissionTime;
    // An override replaces all four timings at once; otherwise the defaults are a 1000 ms
    // intermessage delay, 2 retries, a 1 s response timeout and a 2 s initialisation delay.
    MBusTxTimings txTimings = new MBusTxTimings();
    
    if(overrideTxTimings != null )
    {
        txTimings = overrideTxTimings;
    }
    else
    {
        txTimings.intermessageDelay = 1000;
        txTimings.retryTransmission = 2;
        txTimings.responseTimeout = BRelTime.makeSeconds(1);
        txTimings.initalisationDelay = BRelTime.makeSeconds(2);
    }
    
    BMbusConfig mbusConfig = new BMbusConfig();
    
    // Each value is raised to a floor: the initialisation delay and response timeout to at least
    // 2000 ms, retries to at least 2, and the intermessage delay to at least 300 ms. With the
    // defaults, the 1 s timeout becomes 2000 ms and the 1000 ms delay is kept. This config reaches
    // only addDeviceData; the sends use txTimings or the network's active timings.
    mbusConfig.setInitialisationDelay( BRelTime.make( Math.max( txTimings.initalisationDelay.getMillis() ,2000L ) ) );    
    mbusConfig.setRetryCount( Math.max(txTimings.retryTransmission,2) );
    mbusConfig.setResponseTimeout( BRelTime.make( Math.max (txTimings.responseTimeout.getMillis(),2000L) ) );
    mbusConfig.setInterMessageDelay( BRelTime.make( Math.max(300,txTimings.intermessageDelay) ) );

    
    // Check to see if doing an all reply
    if ( addrs[0] == 0xFE)
    {

        // If we got here we are doing an all reply request.
        progress(5);
        
        // A SndNke to 0xFF that expects no reply. It is sent retryTransmission times, which is
        // twice with the defaults, and every result is discarded.
        MbusSndNkeMessage sndNkeMessage = new MbusSndNkeMessage(null ,network, 0xFF);
        sndNkeMessage.setResponseExpected(false);
        sndNkeMessage.handleCorruptBuffers();
       
        if(MbusLogInputOutput.log.isTraceOn())
        {
            MbusLogInputOutput.log.trace("Initialisation Request No Response Expected (SndNke)");
        }
        transmissionTime = MBusTxTimings.calculateTxRxTime( sndNkeMessage, network.getSearchBaudRate() );

        for( int i=0; i<txTimings.retryTransmission; i++ )
        {
          // SndNke has a hard coded value as no reply expected
          logMessage(0, MbusToolkit.getText("MbusNetworkDeviceSearch.sendingNoReplyInit") );
          mbusResponseMessage = (MbusResponseMessage)network.sendMBusSync(txTimings, commLock, sndNkeMessage, transmissionTime);
        }
          
        network.setSearchFcBitState(true);
         
        // Waits for more than the txTimings initialisation delay in whole seconds, so the default
        // waits just over 2 s.
        initialiseDelay( txTimings.initalisationDelay.getSeconds() );
        
        networkManager.setStatusMessage( MbusToolkit.getText("MbusNetworkDeviceSearchJob.DeviceSearch") ); 
        logMessage(0, MbusToolkit.getText("MbusNetworkDeviceSearchJob.DeviceSearch") );

        // The REQ_UD2 goes to addrs[0], 0xFE, and uses the network's active timings rather than
        // txTimings.
        MbusReqUd2Message allReplyReqFrame = new MbusReqUd2Message(addrs[0], network);
        allReplyReqFrame.handleCorruptBuffers();
        allReplyReqFrame.setMessageBaudRate( network.getSearchBaudRate() );
               if ( MbusLogInputOutput.log.isTraceOn() )
               {
                 MbusLogInputOutput.log.trace("All Reply Request output ");
               }
        transmissionTime = MBusTxTimings.calculateTxRxTime( 2, network.getSearchBaudRate()) + MBusTxTimings.calculateTxRxTime(allReplyReqFrame,network.getSearchBaudRate());
        mbusResponseMessage = (MbusResponseMessage)network.sendMBusSync(network.getActiveTxTimings(), commLock, allReplyReqFrame, transmissionTime );

        // A reply counts only if it is successful and its length is over 10; anything else is
        // logged as no response.
        if(mbusResponseMessage != null && mbusResponseMessage.getSuccessfulResponse() && mbusResponseMessage.getLength() > 10 ) // this check needs improvement
          {
               if ( MbusLogInputOutput.log.isTraceOn() )
               {
                 MbusLogInputOutput.log.trace("All Reply Response Received ");
               }
             logMessage(0, MbusToolkit.getText("MbusNetworkDeviceSearch.responseReceived") );
             numberOfDetectedDevices++;
             receivedLongFrame = new MbusReceivedLongFrame(mbusResponseMessage ,network, null, true,0);
             // The reply's primary address becomes the network's search address. The cycle
             // quantity comes from an existing device whose primary and secondary addresses both
             // match, or else stays 1.
             int primAddr = receivedLongFrame.getPrimaryAddress();
             network.setPrimarySearchAddress(primAddr);
             String secAddr = receivedLongFrame.getSecondaryAddress();
             devArr = network.getDevices();
             knownDevice = null;
             for (int h = 0; h< devArr.length; h++)
             {
              if (((BMbusDevice)devArr[h]).getPrimaryAddress() == primAddr )
              {
                if (((BMbusDevice)devArr[h]).getSecondaryAddress().equals(secAddr) )
                {
                    cycleQuantity = ((BMbusDevice)devArr[h]).getCycleQuantity();
                    break;
                }
              }
             }
             // The same frame is passed cycleQuantity times with the cycle index; a quantity of 3
             // gives k = 0, 1, 2.
             for( int k=0; k<cycleQuantity; k++ )
             {
               networkManager.addDeviceData(detectedDevices, receivedLongFrame ,k, network.getSearchBaudRate(), null, BMbusAddressing.primary, mbusConfig);
             }
          }
          else
          {
            if ( MbusLogInputOutput.log.isTraceOn() )
            {
              MbusLogInputOutput.log.trace("All Reply Response Not Received ");
            }
            logMessage(0, MbusToolkit.getText("MbusNetworkDeviceSearch.noResponseReceived") );
          }


        // The all-reply path ends here without probing any single address.
        progress(100);
        return;
    }
      
    progress(5);
   
    // The 95 points after the initial 5 are split into addrs.length + 1 shares; for 4 addresses
    // each share is 95/5 = 19.
    double progressIncrement = 95;
    progressIncrement = progressIncrement / (addrs.length+1.0);
    
    networkManager.setStatusMessage( MbusToolkit.getText("MbusNetworkDeviceSearchJob.InitNetworkDelay") );
    logMessage(0, MbusToolkit.getText("MbusNetworkDeviceSearchJob.InitNetworkDelay") );
   
    // One broadcast SndNke to 0xFF, sent with txTimings before the per-address probes.
    MbusSndNkeMessage sndNkeMessage = new MbusSndNkeMessage(null ,network, 0xFF);
    sndNkeMessage.setResponseExpected(false);
    sndNkeMessage.handleCorruptBuffers();
    sndNkeMessage.setMessageBaudRate(network.getSearchBaudRate());

    transmissionTime = MBusTxTimings.calculateTxRxTime( sndNkeMessage, network.getSearchBaudRate() );
    
    network.sendMBusSync(txTimings, commLock, sndNkeMessage, transmissionTime);

    if (getCancelInProgress() )
    {
      return;
    }

    // This delay comes from the network's active timings, not from txTimings or an override.
    int networkDelay = network.getActiveTxTimings().initalisationDelay.getSeconds();

    // delay the network by the configured delay
    initialiseDelay( networkDelay );
    // The counter is reset so that it counts only the responders of this probe loop.
    numberOfDetectedDevices = 0;
    
    // Lets start search process
    MbusSndNkeMessage sndNkePrimeMessage;
    double prog = 5;
    for(int i=0; i< addrs.length; i++ )
    {
      // The search address is set before the cancel check, so it always holds the last address
      // reached.
      network.setPrimarySearchAddress(addrs[i]);
      
      if (getCancelInProgress() )
      {
        return;
      }
      
      networkManager.setStatusMessage( new StringBuffer().append( MbusToolkit.getText("MbusNetworkDeviceSearchJob.DeviceSearch") ).append(' ').append(addrs[i]).toString() ); 
      logMessage(0, new StringBuffer().append( MbusToolkit.getText("MbusNetworkDeviceSearchJob.DeviceSearch") ).append(' ').append(addrs[i]).toString() );
     
      sndNkePrimeMessage = new MbusSndNkeMessage(null ,network, addrs[i]);
      sndNkePrimeMessage.handleCorruptBuffers();
      sndNkePrimeMessage.setMessageBaudRate(network.getSearchBaudRate());
      transmissionTime = MBusTxTimings.calculateTxRxTime(2, network.getSearchBaudRate())+ MBusTxTimings.calculateTxRxTime( sndNkePrimeMessage,network.getSearchBaudRate() );
      
      // Each probe uses the network's active timings and the same comm lock key.
      mbusResponseMessage = (MbusResponseMessage)network.sendMBusSync(network.getActiveTxTimings(), commLock, sndNkePrimeMessage, transmissionTime );

      if (getCancelInProgress() )
      {
        return;
      }
      
      // Unlike the all-reply check, any successful response counts here, whatever its length.
      if( mbusResponseMessage != null && mbusResponseMessage.getSuccessfulResponse() )
      {
         networkManager.setStatusMessage( new StringBuffer().append( MbusToolkit.getText("MbusNetworkDeviceSearchJob.FoundDevice") ).append(' ').append(addrs[i]).toString() ); 
         logMessage(0, new StringBuffer().append( MbusToolkit.getText("MbusNetworkDeviceSearchJob.FoundDevice")  ).append(' ').append(addrs[i]).toString() );
         fireDeviceFoundAtAddress(BInteger.make(addrs[i]) );
         responseFlags[i] = true;
         numberOfDetectedDevices++;
      }
      else
      {
        responseFlags[i] = false;
        networkManager.setStatusMessage( new StringBuffer().append( MbusToolkit.getText("MbusNetworkDeviceSearchJob.DeviceNotFound") ).append(' ').append(addrs[i]).toString() ); 
        logMessage(0, new StringBuffer().append( MbusToolkit.getText("MbusNetworkDeviceSearchJob.DeviceNotFound") ).append(' ').append(addrs[i]).toString() );
        // Only silent addresses move the bar in this loop. With 4 addresses of which 2 are silent,
        // prog ends at 5 + 2 × 19 = 43.
        prog += progressIncrement;
        progress((int)prog);
      }
    }
    // We have completed the initial search.

    
    
    if (numberOfDetectedDevices > 0 )
    {
      // The second pass reads data only from addresses flagged in responseFlags, and it sets the
      // network FC bit state to true before each cancel check.
      for(int i=0; i<addrs.length; i++)
      {
        network.setSearchFcBitState(true);
        
        if (getCancelInProgress() )
        {
          return;
        }
        
        if(responseFlags[i] )
        {
        
         devArr = network.getDevices();
         knownDevice = null;
         cycleQuantity = 1;
         // This match uses the primary address only and takes the first device found. When none
         // matches, knownDevice stays null and one cycle is read.
         for (int h = 0; h< devArr.length; h++)
         {
          if (((BMbusDevice)devArr[h]).getPrimaryAddress() == addrs[i] )
          {
             cycleQuantity = ((BMbusDevice)devArr[h]).getCycleQuantity();
             knownDevice = ((BMbusDevice)devArr[h]);
             // The matched device's own FC bit state is also set to true before its data is read.
             knownDevice.setFcBitState(true);
             break;
          }
         }

         // prog is fixed after the probe loop, so every responder reports the same midpoint; in
         // the example 43 + 19/2 gives progress 52.
         getAllTheData(commLock, addrs[i], 0L, prog, progressIncrement,cycleQuantity,knownDevice, mbusConfig);
        }
        
      }
    }
  }


  //--------------------------------------------------------

    private final int getAllTheData(Object commLock, int address, long transmissionTime, double progressValue, double progressIncrement, int cycleQuantity, BMbusDevice knownDevice, BMbusConfig mbusConfig )
    {
      MbusResponseMessage mbusResponseMessage;
      MbusReceivedLongFrame receivedLongFrame = null;
      
      /////////////////////////////////////////
      int newlyDiscovDevCount = 0;
      
      // A fresh REQ_UD2 is built and sent for each cycle.
      for( int k=0; k<cycleQuantity; k++ )
      {
	
        MbusReqUd2Message reqUd2Message = null;
        // A known device builds its own frame. Otherwise addresses up to 0xFA are used directly,
        // and higher ones fall back to the network's current primary search address.
        if (knownDevice != null)
        {
            reqUd2Message = new MbusReqUd2Message(knownDevice ,network);
        }
        else if ( address <= 0xFA )
        {
            reqUd2Message = new MbusReqUd2Message(address, network);
        }
        else
        {
            reqUd2Message = new MbusReqUd2Message( network.getPrimarySearchAddress() ,network);
        }
              reqUd2Message.handleCorruptBuffers(); 
              reqUd2Message.setMessageBaudRate(network.getSearchBaudRate());
      ///////////////////////////////////////
      if (getCancelInProgress() )
      {
        // A cancel returns 0 and skips the completion message.
        return 0;
      }
      
      
      progress((int)(progressValue + (progressIncrement/2.0)));
        
              transmissionTime = MBusTxTimings.calculateTxRxTime( 261L, network.getSearchBaudRate()) + MBusTxTimings.calculateTxRxTime(reqUd2Message,network.getSearchBaudRate());
      
              // Sent with the network's active timings; the transmission time adds a fixed term to
              // the frame's own time at the search baud rate.
              mbusResponseMessage = (MbusResponseMessage)network.sendMBusSync(network.getActiveTxTimings() ,commLock, reqUd2Message, transmissionTime);


              // Replies that fail or have a length of 10 or less are skipped without a log entry,
              // so a cycle can add nothing.
              if(mbusResponseMessage != null && mbusResponseMessage.getSuccessfulResponse() && mbusResponseMessage.getLength() > 10) // this check needs improvement
              {
                receivedLongFrame = new MbusReceivedLongFrame(mbusResponseMessage ,network, knownDevice, true,0);
                
                // The return value is the sum of the counts that addDeviceData returns across all
                // cycles.
                newlyDiscovDevCount += networkManager.addDeviceData(detectedDevices, receivedLongFrame ,k, network.getSearchBaudRate(), null, BMbusAddressing.primary, mbusConfig);
              }
      
              
     
      }
      
      // This is set after every uncancelled call, so it appears once for each responder.
      networkManager.setStatusMessage( MbusToolkit.getText("MbusNetworkDeviceSearchJob.searchCompleted") ); 
      logMessage(0, MbusToolkit.getText("MbusNetworkDeviceSearchJob.searchCompleted") );
      return newlyDiscovDevCount;
    }
 
  //-------------------------------------------------

  /**
   * Calls <code>super.success()</code> only when we haven't tried to cancel this job.  If we have tried
   * to cancel this earlier, only the canceled status message is set.
   */
  @Override
  public void success() 
  {
    // After a cancel, skipping super.success() leaves the canceled state that doCancel set in
    // place.
    if( !cancelInProgress )
    {
      super.success();
    }
    else if ( networkManager != null )
    {
      // run clears networkManager when it ends, and the no-argument constructor never sets it.
      networkManager.setStatusMessage(  MbusToolkit.getText("MbusNetworkDeviceSearchJob.searchCanceled") );
    }
  }
  
  //-------------------------------------------------
  /**
   * Calls <code>canceled</code>
   * 
   * @param cx The Context in which the Job is running.
   */

  @Override
  public void doCancel(Context cx) 
  {
     try
      {
        // The flag is set first, so the search loops and initialiseDelay stop at their next check.
        cancelInProgress = true;
          
        networkManager.setStatusMessage(MbusToolkit.getText("MbusNetworkDeviceSearchJob.searchCanceling") );
          
          // canceled() runs before the job is completed with the canceled state.
          canceled();
          complete(BJobState.canceled);
      }
      catch (Exception e)
      {
          // An exception from the status update, canceled() or complete() is caught here and
          // reported only as a status message.
          networkManager.setStatusMessage(MbusToolkit.getText("MbusNetworkDeviceSearchJob.Error in Canceling") );
      }
      
  }
  
  //-------------------------------------------------

    public final boolean getCancelInProgress()
    {
        // cancelInProgress is volatile, so a value written by doCancel on another thread is seen
        // here.
        return cancelInProgress;
    }
  
  //-------------------------------------------------
  /** 
   * This method adds an entry to the log.
   * @param level The level to set for the job log item.
   * @param message The message to set for the job log item.
   */
  public final void logMessage( int level, String message )
  {
    // Each message always goes to the job's own log. A copy with a "--> " prefix goes to the log
    // field, which the range constructor sets to that same log, so each message appears there
    // twice.
    log().add(new JobLogItem(level, message));
    if( log != null )
    {
        log.add(new JobLogItem(level, new StringBuffer().append("--> ").append(message).toString()));
    }
  }
  
  //-------------------------------------------------
  /**
   * This method implements a delay for the inital netwok delay
   *
   * @param delayTimeS Time to wait in seconds
   */
  public final void initialiseDelay( int delayTimeS )
  {
    // Busy-waits on truncated whole seconds until the elapsed count exceeds delayTimeS. With
    // delayTimeS = 2 and a start at 10.9 s, the wait ends at 13.0 s, so it lasts just over 2 s and
    // at most about 3 s.
    Date now = new Date();

    long startSeconds = now.getTime()/1000;
    long nowSeconds = startSeconds;
    boolean waiting = true;
    
    while(waiting)
    { 
        if (cancelInProgress )
        {
            waiting = false;
        }
        else
        {
            now = new Date();
            nowSeconds = now.getTime()/1000;
            if ((nowSeconds-startSeconds) > delayTimeS )
            {
                waiting = false;
            }
        }
    }
  }

    public final void setOverrideTxTimings( MBusTxTimings ot )
    {
        // run clears the override when it ends, so it must be set again before each run.
        overrideTxTimings = ot;
    }
  
   public final int getNumberOfDetectedDevices()
   {
     // Counts the responders of the last search; the probe loop resets it to 0 first.
     return numberOfDetectedDevices;
   }
  
   public final HashSet getDetectedDevicesHandleOrds()
   {
      // Hands the set over once and clears the field, so a second call returns null.
      HashSet r = detectedDevices;
      detectedDevices = null;
      return r;
   }
    
   public final void overrideCommLock(Object commLock)
   {
       // Must be called before run. run then uses this key as given and does not release it.
       this.commLock = commLock;
   }

  // fields
  BAbstractMbusNetwork    network;
  BMbusNetworkDatabase    networkManager;
  /**
   * The addresses to probe, in order; a first entry of 0xFE selects the all-reply path.
   */
  int[]     addrs;
  JobLog    log;
  volatile boolean   cancelInProgress;
  MBusTxTimings   overrideTxTimings;
  int   numberOfDetectedDevices;
  /**
   * Filled through addDeviceData during the search and handed out by getDetectedDevicesHandleOrds.
   */
  HashSet<Object> detectedDevices;
  protected Object commLock;
  

  private final void initDefaults()
  {
    this.network = null;
    this.networkManager = null;
    this.addrs = null;
    
    this.log = null;
    // Defaults to true, and only the two network constructors clear it. A job from the no-argument
    // constructor therefore has success() skip super.success(), and searchForNewDevice returns at
    // its first check before it reads addrs.
    this.cancelInProgress = true;
    this.overrideTxTimings = null;
    this.numberOfDetectedDevices = 0;
    
    this.detectedDevices = new java.util.HashSet<>();
  }
  
  public BMbusDeviceSearchJob()
  {
    super();
    initDefaults();
  }
  
  public BMbusDeviceSearchJob(BAbstractMbusNetwork aNetwork, int lowAddr, int highAddr, JobLog aLog)
  {
    super();

    initDefaults();
    
    this.network = aNetwork;
    networkManager = aNetwork.getNetworkDatabase();
    cancelInProgress = false;
    log = log();
    // The range includes both ends: lowAddr 1 and highAddr 3 give [1, 2, 3]. highAddr = lowAddr -
    // 1 gives an empty array, and anything lower throws NegativeArraySizeException.
    addrs = new int[(highAddr-lowAddr)+1];
    
    for(int i=0; i< addrs.length; i++)
    {
      addrs[i] = lowAddr+i;
    }
  }

  public BMbusDeviceSearchJob(BAbstractMbusNetwork aNetwork, int[] listAddresses, JobLog aLog)
  {
    super();
    
    initDefaults();
    
    this.network = aNetwork;
    networkManager = aNetwork.getNetworkDatabase();
    
    cancelInProgress = false;

    // The caller's array is stored without copying, so later changes to it affect the search.
    addrs = listAddresses;
    // Here the log field is the caller's log, so logMessage writes to both that log and the job's
    // own log.
    log = aLog;
  } 
}
