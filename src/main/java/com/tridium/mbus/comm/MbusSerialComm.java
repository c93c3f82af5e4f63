package com.tridium.mbus.comm;

import com.tridium.basicdriver.BBasicNetwork;
import com.tridium.basicdriver.comm.Comm;
import com.tridium.basicdriver.comm.CommReceiver;
import com.tridium.basicdriver.comm.CommTransmitter;
import com.tridium.basicdriver.message.Message;
import com.tridium.basicdriver.message.ReceivedMessage;
import com.tridium.basicdriver.util.BasicException;
import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.messages.MbusMessage;

import javax.baja.serial.BSerialHelper;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;

/**
 * Comm that talks to an M-Bus level converter over the network's serial port: opens the port of
 * serialPortConfig, sends each message at the message's own baud rate, reopens the port on
 * receive errors, and records when messages were last sent or received.
 */
public class MbusSerialComm
   extends Comm
   implements IMbusComm
{
   /**
    * Serializes reopening the port.
    */
   private Object portLock;

   /**
    * Copy of the network's serialPortConfig that the port is opened with; its baud rate follows
    * the message being sent.
    */
   private BSerialHelper port;
   private Thread rxThread;

   /**
    * Both stay 0 until the first send or receive.
    */
   private long lastSentMessageTicks, lastRecvMessageTicks;


   /**
    * Opens the serial port and starts the receiver thread.
    *
    * @see com.tridium.basicdriver.comm.Comm#started()
    */
   protected boolean started()
      throws Exception
   {
      try
      {
         // The port is opened first so the receiver already has its input stream when its thread
         // starts.
         reopenPort();

         if (rxThread != null)
            rxThread.interrupt();

         rxThread = new Thread(getCommReceiver(), "MbusSerialRcv:" + getNetwork().getName());
         getCommReceiver().setAlive(true);
         rxThread.start();
         return true;
      }
      catch (Exception e)
      {
         getNetwork().getLog().error("Error opening and configuring the serial port", e);
         closePort();
         throw e;
      }
   }

   /**
    * Stops the receiver thread and closes the serial port.
    *
    * @see com.tridium.basicdriver.comm.Comm#stopped()
    */
   protected void stopped()
      throws Exception
   {
      getCommReceiver().setAlive(false);
      if (rxThread != null)
         rxThread.interrupt();
      closePort();
   }

   /**
    * Closes any open port, opens the port of the network's serialPortConfig and rebinds the
    * receiver and transmitter streams; the configuration is read again on each call.
    */
   public void reopenPort()
      throws BasicException
   {
      synchronized (portLock)
      {
         closePort();
         BSerialHelper config = (BSerialHelper)((BAbstractMbusNetwork)getNetwork()).getSerialPortConfig().newCopy();
         try
         {
            config.open();
            port = config;
            getCommReceiver().setInputStream(config.getInputStream());
            getCommTransmitter().setOutputStream(config.getOutputStream());
            getNetwork().pingOk();
         }
         catch (Exception e)
         {
            config.close();
            getNetwork().pingFail("Could not open serial port " + config.getPortName() + ": " + e.getMessage());
            throw new BasicException("Could not open serial port " + config.getPortName() + ": " + e.getMessage(), e);
         }
      }
   }

   private void closePort()
   {
      BSerialHelper open = port;
      port = null;
      if (open != null)
         open.close();
   }

   /**
    * Reopens the port after a receive error.
    */
   public void onReceiveError(Exception e)
   {
      // A failed reopen throws its BasicException back to the receiver that reported the error.
      reopenPort();
   }

   public Message transmit(Message msg, BRelTime timeout, int numRetries)
      throws BasicException
   {
      try
      {
         return MbusCommUtil.transmit(this, msg, timeout, numRetries);
      }
      catch (BasicException e)
      {
         throw e;
      }
      catch (Exception e)
      {
         // Other exceptions are logged and swallowed, so callers must handle a null result.
         getNetwork().getLog().error("Error transmitting on the serial port", e);
         return null;
      }
   }

   /**
    * Stamps the time of the received message before passing it on.
    */
   public void receive(ReceivedMessage mesg)
   {
      lastRecvMessageTicks = Clock.ticks();
      super.receive(mesg);
   }

   public long getLastMessageTicks()
   {
      return Math.max(lastRecvMessageTicks, lastSentMessageTicks);
   }

   public void messageSent()
   {
      lastSentMessageTicks = Clock.ticks();
   }

   public void performNetworkInterMessageDelay()
   {
      MbusCommUtil.performNetworkInterMessageDelay(this);
   }

   /**
    * Sends a solicited message through the Comm's processTransmit, with the port set to the
    * message's baud rate first.
    */
   public Message processNetworkTransmit(Message request, BRelTime timeout)
      throws BasicException
   {
      BSerialHelper open = port;
      if ((open != null) && (request instanceof MbusMessage))
         open.setBaudRate(((MbusMessage)request).getMessageBaudRate());
      return processTransmit(request, timeout);
   }

   /**
    * Used to construct the serial comm.
    *
    * @param network
    * @param commRx
    * @param commTx
    */
   public MbusSerialComm(BBasicNetwork network, CommReceiver commRx, CommTransmitter commTx)
   {
      super(network, commRx, commTx);
      portLock = new Object();
      port = null;
      rxThread = null;
      lastSentMessageTicks = 0;
      lastRecvMessageTicks = 0;
   }
}
