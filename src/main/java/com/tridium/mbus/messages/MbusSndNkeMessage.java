/*
 * Builds a 5-byte short frame with C field 64 and no FCB bits. It is addressed to the device's
 * primary address, to 253 for a non-primary device, or to id when no device is given. It also sets
 * the device and network FCB states to true.
 */
package com.tridium.mbus.messages;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.enums.BMbusAddressing;

public final class MbusSndNkeMessage extends MbusMessage
{
  /**
  Constructs a SND_NKE message for the given device or primary address.
  */
  public MbusSndNkeMessage(BMbusDevice deviceId, BAbstractMbusNetwork network, int id) 
  {
    this.setCFieldNoFcb(64);
    this.setFcBitInUse(false);
    this.setFcBitState(false);
    this.setFrame(0);
    if (deviceId != null) 
    {
      deviceId.setFcBitState(true);
      this.setMessageBaudRate(deviceId.getBaudRate());
      this.setAField(deviceId.getPrimaryAddress());
      if (deviceId.getAddressMode().equals(BMbusAddressing.primary))
      {
        // A primary field
        this.setAField(deviceId.getPrimaryAddress());
      }
      else
      {
        this.setAField(253);
      }
      // network is dereferenced on both branches, so it must not be null.
      network.setSearchFcBitState(true);
    }
    else
    {
      this.setAField(id);                
      network.setSearchFcBitState(true);
    }        
  }
}
