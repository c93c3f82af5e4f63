package com.tridium.mbus.messages;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.utils.MbusTextUtil;

public final class MbusSndUdMessage extends MbusMessage
{
  /**
  Constructor which constructs a request message from a byte array.
  @param         data is the body of the message.
  */
  public MbusSndUdMessage(byte[] data)
  {
    // C field
    this.setCFieldNoFcb(83);
    // FCB bits stay off here; A is always 253 and CI always 82, with the given bytes sent as user
    // data.
    this.setStartCode(104);
    this.setFrame(2);
    // A primary field
    this.setAField(253);
    this.setCiField(82);

    this.setBytes(data);
  }

  /**
  Constructs a SND_UD message for the given device, or for the network's
  current search address when no device is given.
  */
  public MbusSndUdMessage(BMbusDevice defaultDeviceParameters, BAbstractMbusNetwork network)
  {
    this.setCFieldNoFcb(67);
    this.setFcBitInUse(false);
    this.setFcBitState(false);
    if (defaultDeviceParameters != null)
    {
      // Only non-primary devices are handled in this branch; they get a data frame that carries
      // the secondary address.
      if (!defaultDeviceParameters.getAddressMode().equals(BMbusAddressing.primary))
      {
        this.setStartCode(104);
        this.setFrame(2);
        // A primary field
        this.setAField(253);
        this.setCiField(82);
        // The address needs at least eight hex digits, two per byte; an odd trailing digit is
        // dropped.
        String secondaryAddress = defaultDeviceParameters.getSecondaryAddress().trim();
        if (defaultDeviceParameters.getAddressMode().equals(BMbusAddressing.secondaryExtended))
        {
           // In extended mode this fixed suffix adds six more bytes to the payload before
           // conversion.
           secondaryAddress += "0C7800000000";
        }
        // the first four bytes are stored in reverse order
        byte[] bytes = new byte[secondaryAddress.length() / 2 ];
        for (int i = 0; i < bytes.length; i++)
        {
          // Only the first four bytes are reversed. Example: "12345678AB" gives bytes 78 56 34 12
          // AB.
          if (i > 3)
          {
            bytes[i] = (byte)(MbusTextUtil.hexCharToInt(secondaryAddress.charAt(i*2)) << 4 | MbusTextUtil.hexCharToInt(secondaryAddress.charAt(i*2+1)));
          }
          else
          {
            bytes[3-i] = (byte)(MbusTextUtil.hexCharToInt(secondaryAddress.charAt(i*2)) << 4 | MbusTextUtil.hexCharToInt(secondaryAddress.charAt(i*2+1)));
          }
        }
        
        if (defaultDeviceParameters.getAddressMode().equals(BMbusAddressing.secondaryExtended))
        {
          String fabricationNumber = defaultDeviceParameters.getFabricationNumber();
          // The last four bytes are replaced by the fabrication number, also reversed. Example:
          // "11223344" ends the payload with 44 33 22 11. It needs eight hex digits.
          for (int i = 0; i < 4; i++)
          {
             bytes[bytes.length - i - 1] = (byte)(MbusTextUtil.hexCharToInt(fabricationNumber.charAt(i*2)) << 4 | MbusTextUtil.hexCharToInt(fabricationNumber.charAt(i*2+1)));
          }
        }
        
        this.setBytes(bytes);            
        if (defaultDeviceParameters.getFcBitInUse() == true)
        {
          this.setFcBitInUse(true);
          this.setFcBitState(defaultDeviceParameters.getFcBitState());
          // Unlike the other constructors, the toggled state goes to the network's search state,
          // not the device's, so network must not be null here.
          network.setSearchFcBitState(!defaultDeviceParameters.getFcBitState());
        }       
        return;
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
  Constructs a SND_UD message carrying the given data for a device, or for the
  network's current search address when no device is given.
  @param         data is the body of the message.
  */
  public MbusSndUdMessage(BMbusDevice defaultDeviceParameters, BAbstractMbusNetwork network, byte[] data)
  {
    this.setCFieldNoFcb(67);
    this.setFcBitInUse(false);
    this.setFcBitState(false);
    if (defaultDeviceParameters != null)
    {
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
        this.setAField(253);
      }

      // Frame 2 is chosen only when both a device and data are given; otherwise the frame stays 0
      // and CI keeps the default 81 from initialize.
      if (data != null)
      {
        this.setBytes(data);                         
        this.setFrame(2);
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
}
