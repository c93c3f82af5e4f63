package com.tridium.mbus.messages;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.enums.BMbusAddressing;

public final class MbusReqUd2Message extends MbusMessage
{
  /**
  Constructs a REQ_UD2 request message for the given device.
  */
  public MbusReqUd2Message(BMbusDevice deviceId, BAbstractMbusNetwork network)
  {
    this.setCFieldNoFcb(91);
    this.setFrame(0);
    // Whenever a device is given, its FCB state is toggled below, even if the device does not use
    // the FCB.
    if (deviceId != null)
    {
     this.setFcBitInUse(deviceId.getFcBitInUse());
     this.setFcBitState(deviceId.getFcBitState());
     this.setMessageBaudRate(deviceId.getBaudRate());
     this.setSecondaryAdd(deviceId.getSecondaryAddress());    
     if (deviceId.getAddressMode().equals(BMbusAddressing.primary))
     {
        // A primary field
        this.setAField(deviceId.getPrimaryAddress());
     }
     else
     {
        this.setAField(253);
     }
     deviceId.setFcBitState(!deviceId.getFcBitState());
    }
  }  
  
  /**
  Constructs a REQ_UD2 request message for a primary address.
  @param         id is the primary address.
  */
  public MbusReqUd2Message(int id)
  {
    this.setCFieldNoFcb(91);
    // FCB is in use with the state left false, so C goes out as 91 plus 0x10, i.e. 107.
    this.setFcBitInUse(true);
    this.setAField(id);
  }
  
  /**
  Constructs a REQ_UD2 request message for a primary address, using the
  network's search FCB state.
  @param         id is the primary address.
  */
  public MbusReqUd2Message(int id, BAbstractMbusNetwork network)
  {
    this.setCFieldNoFcb(91);
    this.setAField(id);
    if (network != null)
    {
      // The network's search state is read and flipped only while the search FCB is in use;
      // otherwise no FCB bits are sent.
      if (network.getSearchFcBitInUse() == true)
      {
        this.setFcBitInUse(true);
        this.setFcBitState(network.getSearchFcBitState());
        network.setSearchFcBitState(!network.getSearchFcBitState());
      }
    }
  }
}
