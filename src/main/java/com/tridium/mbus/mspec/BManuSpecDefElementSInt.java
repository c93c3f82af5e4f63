/*
 * Decodes a two's-complement integer of length bytes, stored least significant byte first, into a
 * numeric status value. It extends the sign to 64 bits when the most significant byte is negative.
 */
package com.tridium.mbus.mspec;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BManuSpecDefElementSInt
  extends BManuSpecDefElement
{

   ///////////////////////////////////////////////////////////////
   //  Constructors
   ///////////////////////////////////////////////////////////////

   public BManuSpecDefElementSInt() { }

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

      long val  = 0;
      long lval;
      int  signed;
      long mask = 0xFFFFFFFFFFFFFFFFL;

      // The last byte of the field is the most significant and holds the sign bit.
      signed = data[getOffset()+getLength()-1];

      for (int i = 0; i < getLength(); ++i)
      {
         lval = data[getOffset() + getLength() - i - 1];
         val = (val << 8) | lval;
         // After the loop, mask has ones only above the value's 8 × length bits. At length 8 it
         // has been shifted to 0, so the long's own sign stands.
         mask = mask << 8;
      }

      // Sign-extend when the most significant byte has its top bit set.
      if (signed > 127) val = val | mask;

      // Example: bytes 0xFE 0xFF give val 0xFFFE and a mask with ones above bit 15. Since 0xFF
      // exceeds 127, the OR yields -2.
      return new BStatusNumeric(val, BStatus.ok);
   }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public static final Type TYPE = Sys.loadType(BManuSpecDefElementSInt.class);
}
