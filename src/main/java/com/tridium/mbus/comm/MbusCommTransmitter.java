package com.tridium.mbus.comm;

import com.tridium.basicdriver.comm.CommTransmitter;

/**
 * Transmitter of the M-Bus comms: each request writes its whole frame through it.
 */
public class MbusCommTransmitter
   extends CommTransmitter
{
   public MbusCommTransmitter()
   {
      super();
   }
}
