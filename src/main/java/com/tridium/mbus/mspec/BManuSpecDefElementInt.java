/*
 * Decodes an unsigned integer of length bytes, with the last byte as the most significant, into a
 * numeric status value.
 */
package com.tridium.mbus.mspec;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BManuSpecDefElementInt
  extends BManuSpecDefElement
{

   ///////////////////////////////////////////////////////////////
   //  Constructors
   ///////////////////////////////////////////////////////////////

   public BManuSpecDefElementInt() { }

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

      // Example: bytes 0x34 0x12 give 0x12 and then 0x1234 = 4660. Each entry must hold 0–255,
      // because it is ORed in unmasked. Beyond 8 bytes, the earliest-shifted bytes fall off the
      // top of the long. At length 8, a last byte over 127 yields a negative long.
      for (int i = 0; i < getLength(); ++i)
      {
         lval = data[getOffset() + getLength() - i - 1];
         val = (val << 8) | lval;
      }

      return new BStatusNumeric(val, BStatus.ok);
    }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public static final Type TYPE = Sys.loadType(BManuSpecDefElementInt.class);
}
