package com.tridium.mbus.messages;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.enums.BMbusAddressing;

public final class MbusReqUd1Message extends MbusMessage
{
  /**
  Constructs a REQ_UD1 message for the given device, or for the network's
  current search address when no device is given.
  */
  public MbusReqUd1Message(BMbusDevice defaultDeviceParameters, BAbstractMbusNetwork network)
  {
    // C field
    this.setCFieldNoFcb(74);
    this.setFcBitInUse(false);
    this.setFcBitState(false);
    // A given device takes precedence: the network's search FCB is used and toggled only when
    // there is no device. With neither, A stays 0.
    if (defaultDeviceParameters != null)
    {
      // Building the message uses up one FCB toggle: the message takes the device's current state
      // and the device is flipped for the next request, even if this message is never sent.
      if (defaultDeviceParameters.getFcBitInUse() == true)
      {
        this.setFcBitInUse(true);
        this.setFcBitState(defaultDeviceParameters.getFcBitState());
        defaultDeviceParameters.setFcBitState(!defaultDeviceParameters.getFcBitState());
      }
      if (defaultDeviceParameters.getAddressMode().equals(BMbusAddressing.primary))
      {
        // A primary field
        this.setAField(defaultDeviceParameters.getPrimaryAddress());
      }
      else
      {
         // 253 is used for every non-primary addressing mode.
         this.setAField(253);
      }
    }
    else if (network != null)
    {
      // A primary field
      this.setAField(network.getPrimarySearchAddress());
      // check if still in search mode and make assumption yes if network search flag yes
      if (network.getSearchFcBitInUse())
      {
        this.setFcBitInUse(true);
        this.setFcBitState(network.getSearchFcBitState());
        network.setSearchFcBitState(!network.getSearchFcBitState());
      }
    }
  }

  /**
  Constructs a REQ_UD1 message for a primary address.
  @param         id is the primary address.
  */
  public MbusReqUd1Message(int id)
  {
    this.setCFieldNoFcb(74);
    // FCB is in use with the state left false, so only 0x10 is added to C.
    this.setFcBitInUse(true);
    this.setAField(id);
  }
}
