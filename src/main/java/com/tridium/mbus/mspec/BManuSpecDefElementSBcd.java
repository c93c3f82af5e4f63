/*
 * Decodes signed packed BCD stored least significant byte first. Unlike the BCD element, a high
 * nibble of F in the last byte marks a negative value at any length, including a length of one.
 */
package com.tridium.mbus.mspec;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BManuSpecDefElementSBcd
  extends BManuSpecDefElement
{

   ///////////////////////////////////////////////////////////////
   //  Constructors
   ///////////////////////////////////////////////////////////////

   public BManuSpecDefElementSBcd() { }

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

      int lbyte, lNibble, hNibble;
      double prev, val, signed;

      signed = 1.0;
      prev   = 0;
      val    = 0;

      // Digits build up in base ten from the last byte back, high nibble before low. Example:
      // bytes 0x25 0xF1 read 0xF1 first, which sets the sign to -1 and gives the digits 0 and then
      // 1; the next byte gives 12 and then 125, so the result is -125. A single byte 0xF5 gives
      // -5.
      for (int i = 0; i < getLength(); ++i)
      {
         lbyte = data[getOffset() + getLength() - i - 1];
         lNibble  = (lbyte & 0x0F);
         hNibble = ((lbyte >> 4) & 0x0F);

         if (i == 0)                // Check the first byte for a sign.
         {
            if (hNibble == 0x0F)
            {
               signed = -1.0;
               hNibble = 0;        // Clear out the part of the high nibble containing the sign.
            }
         }

         val   = (prev * 10) + hNibble;
         prev  = val;
         val   = (prev * 10) + lNibble;
         prev  = val;
      }

      // A length of 0 skips the loop and returns 0.0 with ok status.
      return new BStatusNumeric(val * signed, BStatus.ok);
    }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public static final Type TYPE = Sys.loadType(BManuSpecDefElementSBcd.class);
}
