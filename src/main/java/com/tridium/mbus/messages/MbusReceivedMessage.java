package com.tridium.mbus.messages;

import com.tridium.basicdriver.message.ReceivedMessage;

import javax.baja.util.ByteArrayUtil;

public final class MbusReceivedMessage extends ReceivedMessage
{
  public final byte[] getBytes()
  {
     return data;
  }

  public final void setBytes(byte[] bytes)
  {
     data = bytes;
  }

  public final int getLength()
  {
    return data.length;
  }

  public final int getPrimaryAddress()
  {
    // A 5-byte short frame has A at index 2, and longer frames have it at index 5. Shorter data
    // returns 0, and null data throws.
    if (data.length == 5)
    {
      return data[2] & 0xff;
    }
    else if (data.length > 5)
    {
      return data[5] & 0xff;
    }
    else 
    {
      return 0;
    } // no data
  }

  public final String toDebugString()
  {
    return ByteArrayUtil.toHexString(data, 0, data.length);
  }

  /**
   return the checksum for this message.
   @return        the input checksum for this message.
   */
  public final int getChecksum()
  {
    // Reads the second-to-last byte, so at least two bytes are needed.
    return data[data.length - 2] & 0xff;
  }

  public final void setCollisionFlag(boolean collisionFlag)
  {
    this.collisionFlag = collisionFlag;
  }
  public final boolean getCollisionFlag()
  {
    return collisionFlag;
  }

  private void initialize()
  {
    collisionFlag = false;
    data = null;
  }

  /**
  Default constructor.
  */
  public MbusReceivedMessage()
  {
    this.initialize();
    setSuccessfulResponse(false);
  }

  /**
  Copy constructor which accepts a byte array.
  @param         data is the byte array raw message .
  */
  public MbusReceivedMessage(byte[] data)
  {
    this.initialize();
    // Keeps the caller's array, not a copy, and leaves the success flag as the base class set it.
    this.data = data;
  }

  private byte[] data;
  private boolean collisionFlag;
}
