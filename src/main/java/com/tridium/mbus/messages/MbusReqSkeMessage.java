package com.tridium.mbus.messages;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.enums.BMbusAddressing;

public final class MbusReqSkeMessage extends MbusMessage
{
  /**
  Constructs a REQ_SKE status request (short frame, C 0x49, no FCB) for the given
  device; the network is not needed. The device answers with RSP_SKE.
  */
  public MbusReqSkeMessage(BMbusDevice deviceId, BAbstractMbusNetwork network)
  {
    this.setCFieldNoFcb(73);
    this.setFcBitInUse(false);
    this.setFcBitState(false);
    this.setFrame(0);
    this.setMessageBaudRate(deviceId.getBaudRate());
    if (deviceId.getAddressMode().equals(BMbusAddressing.primary))
    {
      // A primary field
      this.setAField(deviceId.getPrimaryAddress());
    }
    else
    {
      // the device selected by the secondary address
      this.setAField(253);
    }
  }
}
