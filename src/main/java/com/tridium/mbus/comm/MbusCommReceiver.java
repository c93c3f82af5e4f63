package com.tridium.mbus.comm;

import com.tridium.basicdriver.comm.CommReceiver;
import com.tridium.mbus.messages.MbusReceivedMessage;
import com.tridium.mbus.utils.MbusCrcGenerator;
import com.tridium.mbus.utils.MbusLogInputOutput;
import com.tridium.mbus.utils.MbusTextUtil;

import java.io.ByteArrayOutputStream;

import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.util.ByteArrayUtil;

/**
 * Assembles M-Bus frames from the received bytes and hands each one to the comm as an
 * MbusReceivedMessage: the single character E5, short frames (10 C A CS 16) and control or long
 * frames (68 L L 68 C A CI ... CS 16), whose checksum and stop byte are checked. A collision byte
 * in place of a frame start, or a garbled frame while the request allows for corrupt buffers,
 * gives a successful message flagged as collided; other garbled bytes are dropped. A partial frame
 * is dropped once the line has been idle for the receive buffer timeout.
 */
public class MbusCommReceiver
   extends CommReceiver
{
   /**
    * Sets the collision bytes from comma separated hex bytes, for example "A2" or "A2,FF";
    * entries that are not hex bytes are ignored.
    */
   public void setCollisionHexBytes(String csvHexBytes)
   {
      boolean[] bytes = new boolean[256];
      String[] entries = MbusTextUtil.splitAndTrim(csvHexBytes, ',');
      for (int i = 0; i < entries.length; i++)
      {
         try
         {
            int b = Integer.parseInt(entries[i], 16);
            if ((b >= 0) && (b < 256))
               bytes[b] = true;
         }
         catch (NumberFormatException e)
         {
            if (MbusLogInputOutput.log.isTraceOn())
               MbusLogInputOutput.log.trace("Ignoring collision byte \"" + entries[i] + "\"");
         }
      }
      collisionBytes = bytes;
   }

   /**
    * Sets how long the line may be idle before a partial frame is dropped.
    */
   public void setReceiveBufferTimeout(BRelTime timeout)
   {
      receiveBufferTimeout = timeout.getMillis();
   }

   /**
    * Set by MbusCommUtil before each request: whether a garbled frame counts as a collision.
    */
   void setHandleCorruptBuffers(boolean handleCorruptBuffers)
   {
      this.handleCorruptBuffers = handleCorruptBuffers;
   }

   /**
    * Adds a byte to the frame in progress and hands over the frame once it is complete.
    */
   protected void receiveByte(int b)
   {
      long now = Clock.ticks();
      if ((buffer.size() > 0) && (now - lastByteTicks > receiveBufferTimeout))
      {
         if (MbusLogInputOutput.log.isTraceOn())
            MbusLogInputOutput.log.trace("Receive buffer timeout, dropping " + toHex(buffer.toByteArray()));
         buffer.reset();
      }
      lastByteTicks = now;

      if (buffer.size() == 0)
      {
         if (b == 0xE5)
         {
            deliver(new byte[] { (byte)b }, false);
         }
         else if ((b == 0x10) || (b == 0x68))
         {
            buffer.write(b);
         }
         else if (collisionBytes[b])
         {
            deliver(new byte[] { (byte)b }, true);
         }
         else
         {
            garbled(new byte[] { (byte)b });
         }
         return;
      }

      buffer.write(b);
      byte[] frame = buffer.toByteArray();
      if ((frame[0] & 0xff) == 0x10)
      {
         // short frame: 10 C A CS 16
         if (frame.length < 5)
            return;
         buffer.reset();
         if (((frame[4] & 0xff) == 0x16) && (frame[3] == MbusCrcGenerator.mBus(frame)))
            deliver(frame, false);
         else
            garbled(frame);
         return;
      }

      // control or long frame: 68 L L 68 C A CI [data] CS 16
      if (frame.length < 4)
         return;
      int length = frame[1] & 0xff;
      if (((frame[2] & 0xff) != length) || ((frame[3] & 0xff) != 0x68) || (length < 3))
      {
         buffer.reset();
         garbled(frame);
         return;
      }
      if (frame.length < length + 6)
         return;
      buffer.reset();
      if (((frame[length + 5] & 0xff) == 0x16) && (frame[length + 4] == MbusCrcGenerator.mBus(frame)))
         deliver(frame, false);
      else
         garbled(frame);
   }

   /**
    * Reports the read error to the comm, which reopens its link; a failed reopen ends the
    * receiver.
    */
   protected void receiveError(Exception e)
      throws Exception
   {
      if (MbusLogInputOutput.log.isTraceOn())
         MbusLogInputOutput.log.trace("Receive error: " + e);
      buffer.reset();
      ((IMbusComm)getComm()).onReceiveError(e);
   }

   /**
    * A garbled frame is a collision while the request allows for corrupt buffers, else dropped.
    */
   private void garbled(byte[] bytes)
   {
      if (handleCorruptBuffers)
      {
         deliver(bytes, true);
      }
      else if (MbusLogInputOutput.log.isTraceOn())
      {
         MbusLogInputOutput.log.trace("Dropping invalid input " + toHex(bytes));
      }
   }

   private void deliver(byte[] bytes, boolean collision)
   {
      if (MbusLogInputOutput.log.isTraceOn())
         MbusLogInputOutput.log.trace("Input Message = " + toHex(bytes) + (collision ? " (collision)" : ""));
      MbusReceivedMessage msg = new MbusReceivedMessage(bytes);
      msg.setSuccessfulResponse(true);
      msg.setCollisionFlag(collision);
      getComm().receive(msg);
   }

   private static String toHex(byte[] bytes)
   {
      return ByteArrayUtil.toHexString(bytes, 0, bytes.length);
   }

   public MbusCommReceiver()
   {
      super();
      setCollisionHexBytes("A2");
   }

   private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
   private long lastByteTicks;
   private volatile long receiveBufferTimeout = BRelTime.SECOND.getMillis();
   private volatile boolean[] collisionBytes;
   private volatile boolean handleCorruptBuffers;
}
