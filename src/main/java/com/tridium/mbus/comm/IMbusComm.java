package com.tridium.mbus.comm;

import com.tridium.basicdriver.message.Message;
import com.tridium.basicdriver.util.BasicException;

import javax.baja.sys.BRelTime;

/**
 * What an M-Bus comm offers besides the basic Comm: MbusCommUtil sends through it and keeps the
 * inter-message delay with it, and the receiver reports read errors to it.
 */
public interface IMbusComm
{
   /**
    * Sends a solicited message through the Comm's processTransmit.
    */
   public Message processNetworkTransmit(Message request, BRelTime timeout)
      throws BasicException;

   /**
    * Records the time at which a message was sent out.
    */
   public void messageSent();

   /**
    * Tells when the last message was sent or received; 0 before any traffic.
    */
   public long getLastMessageTicks();

   /**
    * Waits out the network's inter-message delay since the last message.
    */
   public void performNetworkInterMessageDelay();

   /**
    * Called by the receiver when reading its input stream fails; reopens the link.
    */
   public void onReceiveError(Exception e);
}
