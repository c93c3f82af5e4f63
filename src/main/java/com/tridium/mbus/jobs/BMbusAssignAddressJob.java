package com.tridium.mbus.jobs;

import com.tridium.basicdriver.message.Message;
import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.messages.MbusLongFrameMessage;
import com.tridium.mbus.messages.MbusReqUd2Message;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndUdMessage;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.job.BJobState;
import javax.baja.job.BSimpleJob;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BMbusAssignAddressJob is responsible for assigning an address
 * out to an MBus device.
 *
 */
public final class BMbusAssignAddressJob
  extends BSimpleJob
{

  ////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////

  public BMbusAssignAddressJob()
  {
  }

  public BMbusAssignAddressJob( BAbstractMbusNetwork network, int address, BMbusDevice device )
  {
    this.network = network;
    this.address = address;
    this.device = device;
  }
  
  
  ////////////////////////////////////////////////////////////////
  // Job Implementation
  ////////////////////////////////////////////////////////////////

  /**
   * Main run method.
   */
   public void run( Context cx ) throws Exception
   {
     // The key includes the job handle so each run holds its own send lock, and both the normal
     // and the exception paths release it.
     String lockKey = "assignAddr"+getHandle();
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
         // The method declares only Exception, so any other Throwable is rethrown as an Exception
         // carrying just its message.
         throw new Exception(e.getMessage());
     }
   }
   
  /**
   * Main run method.
   */
  public void commProtectedRun( Object lockKey, Context cx ) throws Exception
  {
    // confirm valid addresses
    if ( ( address < 0 ) || ( address >= 250 ) )
    {
      // Only primary addresses 0 to 249 are accepted; anything else fails before any frame is
      // built.
      throw new Exception( "Invalid address information!" );
    }

    // Without a device (network action, address FE) the network's search baud rate and timings apply.
    BMbusBaudRate baudRate = device != null ? device.getBaudRate() : network.getSearchBaudRate();
    MBusTxTimings timings = device != null ? device.getTxTimingsReference() : network.getTxTimingsReference();

    // Create a long frame (LF) to perform assign operation
    MbusLongFrameMessage tx = new MbusLongFrameMessage();
    tx.setMessageBaudRate(baudRate);
    // This C field is replaced by 83 further down when the device uses the FCB.
    tx.setCFieldNoFcb(67);

    // no device - use secondary unique address
    if (device == null)
    {
      tx.setAField(0xfe);
    }
    // master to slave - use primary or secondary address
    else
    {
      // perform select
      if (device.getAddressMode() != BMbusAddressing.primary)
      {
        // perform a select first to be sure we are talking to the right slave
        MbusSndUdMessage txs = new MbusSndUdMessage(device, network);
        txs.setMessageBaudRate(device.getBaudRate());
        long respTimeOut = MBusTxTimings.calculateTxRxTime(2, device.getBaudRate()) +
                           MBusTxTimings.calculateTxRxTime(txs, device.getBaudRate());

        // Send secondary address selection
        MbusResponseMessage selRx = (MbusResponseMessage) network.sendMBusSync(device.getTxTimingsReference(), lockKey, txs, respTimeOut);  
      
        // See if we have a collision
        if (selRx != null && selRx.getCollisionDetected())
        {
          // Only a detected collision aborts. A null select reply still lets the assign frame be
          // sent to the selected slave.
          log().failed(MbusToolkit.getText("BMbusGeneral.busSelectionFailure") + ' ' + address);
          setJobState(BJobState.failed);
          throw new Exception("Bus collision detected on secondary address selection");
        }
        // secondary slave
        device.setFcBitState(true);
        tx.setAField(0xfd);
      }
      else
        // primary slave
        tx.setAField(device.getPrimaryAddress());

      // This applies to both primary and secondary addressing.
      if (device.getFcBitInUse())
        tx.setCFieldNoFcb(83);
    }

    tx.setCiField(81);
    byte[] data = new byte[3];
    data[0] = 1;
    data[1] = 0x7A;
    // The address has already been checked to be below 250, so it fits in one byte. Values over
    // 127 turn negative as a Java byte but keep the same bits, e.g. 200 becomes -56, which is 0xC8
    // on the wire.
    data[2] = (byte) address;
    tx.setBytes( data );
    Message rxm = null;
    // The timeout is the time for 2 bytes plus the time for the whole frame, both at the baud rate
    // above.
    long respTimeOut = MBusTxTimings.calculateTxRxTime(2, baudRate) + MBusTxTimings.calculateTxRxTime(tx, baudRate);
    rxm = network.sendMBusSync(timings, lockKey, tx, respTimeOut);

    if (rxm != null && rxm.getSuccessfulResponse())
    {
      log().success(MbusToolkit.getText("MbusAssignAddressJob.initialSuccess"));
    }
    else
    {
      // A missing reply does not fail the job; the read at the new address below decides the
      // outcome.
      log().message(MbusToolkit.getText("MbusAssignAddressJob.noConfirmationOfSuccess"));
    }

    // read the device at its new address to confirm
    MbusReqUd2Message txa = new MbusReqUd2Message(address);
    txa.setMessageBaudRate(baudRate);
    // The allowance of 261 bytes covers a long reply from the device.
    respTimeOut = MBusTxTimings.calculateTxRxTime(261L, baudRate) + MBusTxTimings.calculateTxRxTime(tx, baudRate);
    rxm = network.sendMBusSync(timings, lockKey, txa, respTimeOut);
    // Any reply at the new address counts as success. This is the only place the device's primary
    // address is updated.
    if (rxm != null)
    {
      log().success(MbusToolkit.getText("MbusAssignAddressJob.success") + ' ' + address);
      if (device != null)
        device.setPrimaryAddress(address);
      setJobState(BJobState.success);
    }
    else
    {
      log().failed(MbusToolkit.getText("MbusAssignAddressJob.failed") + ' ' + address);
      setJobState(BJobState.failed);
    }
  }



  /**
   * Completes with the state set by commProtectedRun; any state other than success completes as
   * failed.
   */
  public void success()
  {
    if (getJobState() == BJobState.success)
    {
      log().success("Job Success");
      complete(BJobState.success);
    }
    else
    {
      complete(BJobState.failed);
    }
  }
  
  
  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////
  
  public static final Type TYPE = Sys.loadType(BMbusAssignAddressJob.class);

  public Type getType() { return TYPE; }

  /**
   * These fields are set only by the three-argument constructor.
   */
  private BAbstractMbusNetwork network = null;
  private BMbusDevice device = null;
  private int address = 0;

}
