/*
 * Decodes a packed BCD field, two decimal digits per byte, stored least significant byte first,
 * into a numeric status value. A high nibble of F in the last byte marks a negative number, but
 * only when the field is longer than one byte.
 */
package com.tridium.mbus.mspec;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BManuSpecDefElementBcd
  extends BManuSpecDefElement
{

   ///////////////////////////////////////////////////////////////
   //  Constructors
   ///////////////////////////////////////////////////////////////

   public BManuSpecDefElementBcd() { }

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

      int num, lbyte;
      double prev, val, signed;

      signed = 1.0;
      prev   = 0;
      val    = 0;
      num    = 0;

      // A one-byte field never carries a sign, so 0xF5 reads as the digits 15*10+5 = 155.
      if (getLength() > 1)
      {
         if ((data[getOffset() + getLength() - 1] & 0xF0) == 0xF0)
         {
            signed = -1.0;
         }
      }

      // Walks from the last byte back to the first, appending the high nibble and then the low
      // nibble in base ten. Bytes 0x34 0x12 give 12 and then 1234. Bytes 0x34 0xF2 set the sign to
      // -1, then give the digits 2 and then 234, so the result is -234.
      for (int i = 0; i < getLength(); ++i)
      {
         lbyte = data[getOffset() + getLength() - i - 1];
         num   = ((lbyte >> 4) & 0x0F);
         if (i == 0 && signed < 0) num = 0; // The sign nibble adds no digit.
         val   = (prev * 10) + num;
         prev  = val;
         num   = (lbyte & 0x0F);
         val   = (prev * 10) + num;
         prev  = val;
      }

      return new BStatusNumeric(val * signed, BStatus.ok);
    }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public static final Type TYPE = Sys.loadType(BManuSpecDefElementBcd.class);
}
