/*
 * Builds and sends an outgoing M-Bus frame. Subclasses set the C, A and CI fields, the FCB flags,
 * the frame type and the payload through the setters. write then assembles the bytes in
 * outputData, appends the checksum and stop byte, and sends them to the stream. The frame value
 * picks the layout: 0 gives a 5-byte short frame, 1 a 9-byte frame without payload, and 2 a frame
 * of 9 plus payload bytes. toResponse wraps the received bytes in an MbusResponseMessage.
 */
package com.tridium.mbus.messages;

import com.tridium.basicdriver.message.Message;
import com.tridium.basicdriver.message.ReceivedMessage;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.utils.MbusCrcGenerator;
import com.tridium.mbus.utils.MbusLogInputOutput;
import com.tridium.mbus.utils.MbusToolkit;

import java.io.OutputStream;

import javax.baja.util.ByteArrayUtil;

public abstract class MbusMessage extends Message
{
  /**
   * Returns the frame last assembled by write; before any write this is the all-zero 5-byte buffer
   * from initialize.
   */
  public byte[] getBytes()
  {
     return outputData;
  }

  /**
   * Sets the payload that frame type 2 copies after the CI field; it is not what getBytes returns.
   */
  public void setBytes(byte[] bytes)
  {
     this.data = bytes;
  }

  public int getLength()
  {
    // This is the payload length, so setBytes must have been called first, because data starts out
    // null.
    return data.length;
  }

  public void setAField(int address)
  {
     aField = address;
  }

  public int getAField()
  {
     return aField;
  }

  public void setSecondaryAdd(String address)
  {
     secondaryAdd = address;
  }

  public String getSecondaryAdd()
  {
     return secondaryAdd;
  }

  public void setCFieldNoFcb(int cField)
  {
    this.cField = cField;
  }

  public void setCiField(int ciField)
  {
     this.ciField = ciField;
  }

  public int getCField()
  {
    return cField;
  }

  public boolean getFcBitInUse()
  {
     return fcBitInUse;
  }

  public void setFcBitInUse(boolean incommingfcBitInUse)
  {
     fcBitInUse = incommingfcBitInUse;
  }

  public boolean getFcBitState()
  {
     return fcBitState;
  }

  public void setFcBitState(boolean incommingfcBitState)
  {
     fcBitState = incommingfcBitState;
  }

  public void setMessageBaudRate(BMbusBaudRate baudRate)
  {
     this.baudRate = baudRate;
  }

  public BMbusBaudRate getMessageBaudRate()
  {
     return baudRate;
  }

  public void setFrame(int frame)
  {
     this.frame = frame;
  }

  public void setStartCode(int startCode)
  {
     this.startCode = startCode;
  }
  
  /**
   * Must match the size that write builds; e.g. frame 2 with a 4-byte payload gives 9 + 4 = 13.
   * Any other frame value yields 261, while write then sends nothing.
   */
  public int getWriteBytesLength()
  {
    if (frame == 0)
      return 5;
    else if (frame == 1)
      return 9;
    else if (frame == 2)
      return 9 + data.length;
    return 261;
  }

  public void write(OutputStream os)
  {
    try
    {
      // The FCB state bit 0x20 is added only when the in-use bit 0x10 is; e.g. C field 74 with
      // both flags true becomes 74 | 0x10 | 0x20 = 122.
      int fcBitInUseBit = 0;
      int fcBitStateBit = 0;
      if (fcBitInUse == true)
      {
        fcBitInUseBit = 0x10;
        if (fcBitState == true)
        {
          fcBitStateBit = 0x20;
        }
      }
      if (frame == 0)
      {
        // 5 byte frame: start, C, A, checksum, stop
        outputData = new byte[5];
        outputData[0] = (byte)(16);
        outputData[1] = (byte)(((cField | fcBitStateBit) | fcBitInUseBit));
        outputData[2] = (byte)(aField);
      }
      else if (frame == 1)
      {
        // 9 byte frame without user data
        outputData = new byte[9];
        outputData[0] = (byte)(104);
        // Both length bytes equal the total less the six framing bytes (two starts, two lengths,
        // checksum, stop): 3 here, or 7 for a 4-byte payload in frame 2.
        outputData[1] = (byte)(outputData.length - 6);
        outputData[2] = (byte)(outputData.length - 6);
        outputData[3] = (byte)(104);
        outputData[4] = (byte)(((cField | fcBitStateBit) | fcBitInUseBit));
        outputData[5] = (byte)(aField);
        outputData[6] = (byte)(ciField);
      }
      else if (frame == 2)
      {
        // frame carrying the user data after the CI field
        outputData = new byte[9 + data.length];
        outputData[0] = (byte)(104);
        outputData[1] = (byte)(outputData.length - 6);
        outputData[2] = (byte)(outputData.length - 6);
        outputData[3] = (byte)(104);
        outputData[4] = (byte)(((cField | fcBitStateBit) | fcBitInUseBit));
        outputData[5] = (byte)(aField);
        outputData[6] = (byte)(ciField);
        for (int i = 0; i < data.length; i++)
        {
          // The payload starts at index 7, after start, two lengths, start, C, A and CI.
          outputData[i + 7] = data[i];
        }
      }
      else
      {
        // An unknown frame value sends nothing and leaves outputData as it was.
        return;
      }

      // The checksum generator receives the whole buffer while its last two bytes are still zero;
      // the stop byte is written only after it.
      outputData[outputData.length - 2] = MbusCrcGenerator.mBus(outputData);
      outputData[outputData.length - 1] = (byte)(22);

      if (MbusLogInputOutput.log.isTraceOn())
      {
        MbusLogInputOutput.log.trace("Output Message = " + ByteArrayUtil.toHexString(outputData, 0, outputData.length));
      }

      os.write(outputData);
    }
    catch (Exception e)
    {
      // Any failure, including a null payload in frame 2 or a stream error, is logged here and not
      // passed on to the caller.
      MbusToolkit.error("Error writing bytes to output stream", e);
    }
  }

  public Message toResponse(ReceivedMessage rcvMsg)
  {
    // rcvMsg must be an MbusReceivedMessage, or the cast throws.
    return new MbusResponseMessage((MbusReceivedMessage)rcvMsg);
  }

  public String toDebugString()
  {
    if (data != null)
    {
      return ByteArrayUtil.toHexString(data, 0, data.length);
    }
    return "";
  }
  
  public void handleCorruptBuffers()
  {
    // This only sets the flag; nothing in this class clears it after construction.
    allowForBusCollissions = true;
  }
  
  public boolean getHandleCorruptBuffers()
  {
    return allowForBusCollissions;
  }

  private void initialize()
  {
    outputData = new byte[5];
    data = null;
    startCode = 16;
    cField = 0;
    ciField = 81;
    aField = 0;
    chksum = 0;
    stop = 22;
    fcBitInUse = false;
    fcBitState = false;
    startCodeIndex = 0;
    cFieldIndex = 1;
    aFieldIndex = 2;
    chkSumIndex = 3;
    stopIndex = 4;
    ciFieldIndex = 0;
    lFieldIndex = 0;
    baudRate = BMbusBaudRate.baud2400;
    frame = 0;
    secondaryAdd = "";
    allowForBusCollissions = false;
  }

  public MbusMessage()
  {
    initialize();
    // Every message is marked as expecting a reply once initialize has set the defaults.
    setResponseExpected(true);
  }

  protected byte[] outputData;

  // only for output 
  protected byte[] data;

  int startCode;
  int cField;
  int ciField;
  int aField;
  int chksum;
  int stop;
  boolean fcBitInUse;
  boolean fcBitState;
  int startCodeIndex;
  int cFieldIndex;
  int aFieldIndex;
  int chkSumIndex;
  int stopIndex;
  int ciFieldIndex;
  int lFieldIndex;
  BMbusBaudRate baudRate;
  int frame;
  String secondaryAdd;
  boolean allowForBusCollissions;
}
