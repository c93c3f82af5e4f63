package com.tridium.mbus.comm;

import com.tridium.basicdriver.comm.Comm;
import com.tridium.basicdriver.comm.CommReceiver;
import com.tridium.basicdriver.message.Message;
import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.messages.MbusMessage;

import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;

/**
 * Transmission shared by the serial and the socket comm: retries and the network's inter-message
 * delay. The comm given must implement IMbusComm.
 */
public final class MbusCommUtil
{
   /**
    * Sends the message up to numRetries + 1 times until a response comes, keeping the
    * inter-message delay before every send. A message that expects no response is sent once and
    * gives null; null also means no answer in time. A BasicException reaches the caller.
    */
   public static Message transmit(Comm comm, Message msg, BRelTime timeout, int numRetries)
      throws Exception
   {
      IMbusComm mbusComm = (IMbusComm)comm;

      // The receiver reports a garbled frame as a collision only while the request allows for
      // corrupt buffers.
      CommReceiver receiver = comm.getCommReceiver();
      if (receiver instanceof MbusCommReceiver)
         ((MbusCommReceiver)receiver).setHandleCorruptBuffers((msg instanceof MbusMessage) && ((MbusMessage)msg).getHandleCorruptBuffers());

      for (int attempt = 0; attempt <= numRetries; attempt++)
      {
         mbusComm.performNetworkInterMessageDelay();
         Message response = mbusComm.processNetworkTransmit(msg, timeout);
         mbusComm.messageSent();
         if ((response != null) || !msg.isResponseExpected())
            return response;
      }
      return null;
   }

   /**
    * Sleeps until the inter-message delay of the timings in use has passed since the comm's last
    * message.
    */
   public static void performNetworkInterMessageDelay(Comm comm)
   {
      BAbstractMbusNetwork network = (BAbstractMbusNetwork)comm.getNetwork();
      MBusTxTimings timings = network.getActiveTxTimings();

      // No delay before the first message on the comm.
      long lastMessageTicks = ((IMbusComm)comm).getLastMessageTicks();
      long wait = lastMessageTicks + timings.intermessageDelay - Clock.ticks();
      if ((lastMessageTicks == 0) || (wait <= 0))
         return;
      try
      {
         Thread.sleep(wait);
      }
      catch (InterruptedException e)
      {
         Thread.currentThread().interrupt();
      }
   }

   private MbusCommUtil()
   {
   }
}
