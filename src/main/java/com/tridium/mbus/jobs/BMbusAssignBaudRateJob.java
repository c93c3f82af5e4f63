package com.tridium.mbus.jobs;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.messages.MbusControlFrameMessage;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndUdMessage;
import com.tridium.mbus.utils.MbusToolkit;

import java.io.IOException;

import javax.baja.job.BJobState;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BatchResolve;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BMbusAssignBaudRateJob is responsible for assigning/negotiating
 * a Baud rate for an M-BUS device
 *
 */
public final class BMbusAssignBaudRateJob extends BSimpleJob
{

  ////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////

  public BMbusAssignBaudRateJob()
  {
  }
  
  public BMbusAssignBaudRateJob( BAbstractMbusNetwork network, BMbusAssignBaudRateData data )
  {
    this.network = network;
    this.demanded = data.getDemanded();
    try
    {
      // The ORDs are resolved against the network when the job is built, not when it runs.
      BatchResolve resolver = new BatchResolve(data.getDeviceOrds().toArray());
      resolver.resolve(network);
      BComponent[] sources = resolver.getTargetComponents();
      devices = new BMbusDevice[sources.length];
      for (int ii = 0; ii < sources.length; ii++)
        devices[ii] = (BMbusDevice)(sources[ii]);
    }
    catch (Exception e)
    {
      // Any failure here, including a target that is not a BMbusDevice, is logged and kept; the
      // job fails with it when it runs.
      MbusToolkit.error("Error resolving device ords for job", e);
      resolveError = e;
    }    
  }
  
  
  ////////////////////////////////////////////////////////////////
  // Job Implementation
  ////////////////////////////////////////////////////////////////

  
  
  /**
   * Main run method.
   *
   * For each device, a control frame carrying the demanded baud rate is sent
   * at the device's current baud rate, then sent again at the demanded baud
   * rate to confirm. The device's baud rate is updated only if both succeed.
   */
  public void run( Context cx ) throws Exception
  {
    String lockKey = "assignBaudRate"+getHandle();
    try
    {
      commProtectedRun(lockKey, cx);
      network.unlockSends(lockKey);
    }
    catch( Exception e )
    {
      network.unlockSends(lockKey);
      throw e;
    }
    catch( Throwable e )
    {
      network.unlockSends(lockKey);
      throw new Exception(e.getMessage());
    }
  }


  /**
   * Main run method.
   */
  public void commProtectedRun( Object lockKey, Context cx ) throws Exception
  {
    if (resolveError != null)
      throw resolveError;
    // Progress starts at 5 and the remaining 95 is split evenly across devices, with each device
    // reporting two halves. For example, with 4 devices each gets 23.75, so after the first device
    // progress is 28.75, reported as 28.
    double progressMade = 5;
    double jobSpread = 95;

    if (devices.length > 1)
      jobSpread /= devices.length;
    // iterate through all the devices
    IOException lastFailure = null;
    boolean passVal = true;

    for (int ii = 0; ii < devices.length; ii ++)
    {
      // Cancellation is checked only between devices, never during an exchange.
      if (getJobState().equals(BJobState.canceling))
        return;

      log().message(MbusToolkit.lex.getText("MbusAssignBaudRateJob.assigningToDevice", new String[] {demanded.getDisplayTag(cx), devices[ii].getDisplayName(null)}));

      try
      {
        // update the UI progress bar
        progress((int) progressMade);

        // send a control frame to change baud rate
        MbusControlFrameMessage tx = new MbusControlFrameMessage();
        tx.setMessageBaudRate(devices[ii].getBaudRate());
        // The CI field carries the demanded rate's code. The frame itself is sent at the device's
        // current rate.
        tx.setCiField(demanded.getMbusCommsBaudRate());
        tx.setCFieldNoFcb(67);
        tx.setAField(devices[ii].getPrimaryAddress());

        MbusResponseMessage rxm = null;

        if (devices[ii].getAddressMode() != BMbusAddressing.primary)
        {
          // perform a select first to be sure we are talking to the right slave
          MbusSndUdMessage txs = new MbusSndUdMessage(devices[ii], network);
          txs.setMessageBaudRate(devices[ii].getBaudRate());
          long respTimeOut = MBusTxTimings.calculateTxRxTime(2, devices[ii].getBaudRate()) + MBusTxTimings.calculateTxRxTime(txs, devices[ii].getBaudRate());

          // Send secondary address selection
          MbusResponseMessage selRx = (MbusResponseMessage) network.sendMBusSync(devices[ii].getTxTimingsReference(), lockKey, txs, respTimeOut);  

          // See if we have a collision
          if (selRx != null && selRx.getCollisionDetected())
          {
            log().failed(MbusToolkit.getText("BMbusGeneral.busSelectionFailure"));
            throw new Exception("Bus collision detected on secondary address selection");
          }

          // secondary slave
          devices[ii].setFcBitState(true);
          tx.setAField(0xfd);
        }
        else
          // primary slave
          tx.setAField(devices[ii].getPrimaryAddress());

        tx.setFcBitInUse(devices[ii].getFcBitInUse());
        tx.setFcBitState(devices[ii].getFcBitState());
        // The device's FCB state is flipped after being copied into the frame, so the next frame
        // to this device uses the other state.
        devices[ii].setFcBitState(!(devices[ii].getFcBitState()));
        
        // The rate from before the change is kept so it can be restored if the first exchange
        // fails.
        BMbusBaudRate oldRate = devices[ii].getBaudRate();
        long respTimeOut = MBusTxTimings.calculateTxRxTime(2, devices[ii].getBaudRate()) + MBusTxTimings.calculateTxRxTime(tx, devices[ii].getBaudRate());
        rxm = (MbusResponseMessage) network.sendMBusSync(devices[ii].getTxTimingsReference(), lockKey, tx, respTimeOut);  

        // first half of this device is finished
        progressMade += (jobSpread * 0.5);
        progress((int) progressMade);

        if (rxm != null && rxm.getSuccessfulResponse())
        {
          // The same frame is resent at the new rate. A reply at that rate confirms the device has
          // switched.
          tx.setMessageBaudRate(demanded);
          // resend at the demanded baud rate to confirm the change
          long confirmTimeOut = MBusTxTimings.calculateTxRxTime(261L, demanded) + MBusTxTimings.calculateTxRxTime(tx, demanded);
          rxm = (MbusResponseMessage) network.sendMBusSync(devices[ii].getTxTimingsReference(), lockKey, tx, confirmTimeOut);

          // Second half of this slave is finished
          progressMade += (jobSpread * 0.5);
          progress((int) progressMade);

          if (rxm != null && rxm.getSuccessfulResponse())
          {
            log().success(MbusToolkit.getText("MbusAssignBaudRateJob.success"));
            // The stored baud rate changes only after both exchanges succeed.
            devices[ii].setBaudRate(demanded);
            continue;
          }
          else
          {
            log().failed(MbusToolkit.getText("MbusAssignBaudRateJob.failed"));
            passVal = false;
            // An IOException is caught at the end of this loop body, so the remaining devices are
            // still processed. A collision exception is not caught there and ends the loop at
            // once.
            throw new IOException(MbusToolkit.getText("MbusAssignBaudRateJob.failed"));
          }
        }
        else // didn't work out so well
        {
          // second half of this slave is finished
          progressMade += (jobSpread * 0.5);
          progress((int) progressMade);
          devices[ii].setBaudRate(oldRate);
          passVal = false;
          log().failed(MbusToolkit.getText("MbusAssignBaudRateJob.failedBackToOriginalValue"));
          throw new IOException(MbusToolkit.getText("MbusAssignBaudRateJob.failedBackToOriginalValue"));
        }
      }
      catch (IOException ioe)
      {
        // Only the most recent failure is kept; earlier ones are dropped.
        lastFailure = ioe;
        continue;
      }
    }
    // If any device failed, the job ends with this exception and no job state is set here.
    if (lastFailure != null)
      throw lastFailure;
    
    if (passVal == false)
      setJobState(BJobState.failed);
    else
      setJobState(BJobState.success);
  }

  /**
   * Unlike the address job, a canceling state ends as canceled rather than failed.
   */
  public void success()
  {
    if (getJobState() == BJobState.success)
    {
      log().success("Job Success");
      complete(BJobState.success);
    }
    else if (getJobState() == BJobState.canceling)
      canceled();
    else
    {
      complete(BJobState.failed);
    }
  }
  
  
  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////
  
  public static final Type TYPE = Sys.loadType(BMbusAssignBaudRateJob.class);

  public Type getType() { return TYPE; }

  private BAbstractMbusNetwork network = null;
  private BMbusDevice[] devices = null;
  private Exception resolveError = null;
  private BMbusBaudRate demanded = BMbusBaudRate.baud300;

}
