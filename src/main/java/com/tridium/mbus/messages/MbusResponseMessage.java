package com.tridium.mbus.messages;

import com.tridium.basicdriver.message.ReceivedMessage;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.util.ByteArrayUtil;

/**
 * Wraps the bytes of a received frame with a success flag. Every getter except getPrimaryAddress
 * throws when data is null.
 */
public class MbusResponseMessage extends ReceivedMessage
{
  /**
  Returns the raw message bytes.
  @return        the input data for this message.
  */
  public byte[] getBytes()
  {
    return data;
  }

  public int getLength()
  {
    return data.length;
  }

  /**
  Returns the message as a hex string.
  @return        the input data for this message.
  */
  public String toDebugString()
  {
    return ByteArrayUtil.toHexString(data, 0, data.length);
  }

  /**
     return the checksum for this message.
     @return        the input checksum for this message.
  */
  public int getChecksum()
  {
    return data[data.length - 2] & 0xff;
  }
  
  /**
     return the primary address from this response message
     @return        the devices primary address
  */
  public int getPrimaryAddress()
  {
    // Returns 0 for null data or frames shorter than five bytes. Each loop reads exactly one byte:
    // index 2 for a short frame, index 5 for a longer one.
    int address = 0;
    
    if (data != null)
    {
      if (data.length == 5)
      {
        for (int i = 2; i < 2 + 1; i++)
        {
          address = data[i] & 0xff;
        }
      }
      else if (data.length > 5)
      {
        for (int i = 5; i < 5 + 1; i++)
        {
          address = data[i] & 0xff;
        }
      }
    }
    return address;
  }

  /**
  Fills the data field of the message.
  @param         bytes is the raw message.
  */
  public void setBytes(byte[] bytes)
  {
     data = bytes;
  }

  public boolean getCollisionDetected()
  {
     return collisionMarkerRead;
  }

  /**
  returns true if message has valid return message
  @return        boolean;
  */
  private final boolean validate()
  {
    // Only reports the current success flag, tracing on failure; it never inspects the bytes.
    if (getSuccessfulResponse() == true)
    {
      return true;
    }
    else
    {
      if (MbusToolkit.isTraceOn())
        MbusToolkit.trace("Response Message: read/write fail, null response");
    }
    return false;
  }
 
  // standard initialise method
  private final void initialize()
  {
    collisionMarkerRead = false;
    data = null;
  }

  /**
  Default constructor.
  */
  public MbusResponseMessage()
  {
    this.initialize();
    this.setSuccessfulResponse(false);
  }

  /**
  Copy constructor which accepts a byte array.
  @param         data is the byte array raw message .
  */
  public MbusResponseMessage(byte[] data)
  {
    this.initialize();
    this.data = data;
    // Bytes given directly are taken as a successful response.
    setSuccessfulResponse(true);
  }

  /**
  Copy constructor which accepts an int array converting to a byte array.
  @param         data is the int array raw message .
  */
  public MbusResponseMessage(int[] data)
  {
    this.initialize();
    byte[] bytes = new byte[data.length];
    for (int i = 0; i < data.length; i++)
    {
      // The cast keeps the low 8 bits, so 255 becomes -1 and values above 255 lose their high
      // bits.
      bytes[i] = (byte)data[i];
    }
    this.data = bytes;
    setSuccessfulResponse(true);
  }

  /**
  Copy constructor which accepts a ReceivedMessage from network.
  @param         aResponseMessage is the ReceivedMessage message .
  */
  public MbusResponseMessage(MbusReceivedMessage aResponseMessage)
  {
    this.initialize();
    // Shares the received array. The received message must hold bytes, or the length check below
    // throws.
    setBytes(aResponseMessage.getBytes());
    collisionMarkerRead = aResponseMessage.getCollisionFlag();
    setSuccessfulResponse(aResponseMessage.getSuccessfulResponse());
    // Frames of five bytes or more re-check success, which leaves the copied flag unchanged.
    if (data.length > 4)
    {
      setSuccessfulResponse(validate());
    }
  }

  private byte[] data;
  private boolean collisionMarkerRead;
}
