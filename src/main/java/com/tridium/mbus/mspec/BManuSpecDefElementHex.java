/*
 * Reads a field stored least significant byte first and folds it into one number in base 16, two
 * nibbles per byte, starting from the last (most significant) byte. Each nibble is passed to
 * MbusTextUtil.hexCharToInt as a character code before it is added.
 */
package com.tridium.mbus.mspec;

import com.tridium.mbus.utils.MbusTextUtil;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BManuSpecDefElementHex
  extends BManuSpecDefElement
{

   ///////////////////////////////////////////////////////////////
   //  Constructors
   ///////////////////////////////////////////////////////////////

   public BManuSpecDefElementHex() { }

   ///////////////////////////////////////////////////////////////
   // Methods
   ///////////////////////////////////////////////////////////////

   public final Type getType() { return TYPE; }

   ///////////////////////////////////////////////////////////////
   // Value resolution
   ///////////////////////////////////////////////////////////////

   public final BStatusValue getValue(int[] data)
   {
      if (data == null)
      {
         return null;
      }

      int num, lowNum, lbyte;
      double prev, val;

      lbyte = 0;
      prev  = 0;
      val   = 0;
      num   = 0;

      // Each byte adds its high nibble and then its low nibble, so the running value grows by a
      // factor of 256 per byte. With length 0 the loop is skipped and 0.0 is returned with ok
      // status.
      for (int i = 0; i < getLength(); ++i)
      {
         lbyte  = data[getOffset() + getLength() - i - 1];
         lowNum = MbusTextUtil.hexCharToInt((char) (lbyte & 0x0F));        // lowNibble
         num    = MbusTextUtil.hexCharToInt((char) ((lbyte >> 4) & 0x0F)); // hiNibble
         val    = (prev * 16) + num;
         prev   = val;
         val    = (prev * 16) + lowNum;
         prev   = val;
      }

      // The result is kept as a double, so values beyond 2^53 lose precision.
      return new BStatusNumeric(val, BStatus.ok);
    }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public static final Type TYPE = Sys.loadType(BManuSpecDefElementHex.class);
}
