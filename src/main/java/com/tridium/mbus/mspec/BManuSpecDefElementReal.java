/*
 * Rebuilds an IEEE 754 value stored least significant byte first and reports it as a numeric
 * status. Four bytes are read as a float and eight as a double.
 */
package com.tridium.mbus.mspec;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BManuSpecDefElementReal
  extends BManuSpecDefElement
{

   ///////////////////////////////////////////////////////////////
   //  Constructors
   ///////////////////////////////////////////////////////////////

   public BManuSpecDefElementReal() { }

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

      int ival = 0;
      long lval  = 0;
      double dvalue = 0;

      if (getLength() == 4)
      {
         // Example: bytes 0x00 0x00 0x80 0x3F build 0x3F800000, which Float.intBitsToFloat turns
         // into 1.0; widening the float to double loses nothing.
         for (int i = 0; i < getLength(); ++i)
         {
            ival = (ival << 8) | data[getOffset()+getLength()-i-1];
         }

         dvalue = Float.intBitsToFloat(ival);
      }
      else if (getLength() == 8)
      {
         // Uses the same byte order into a long; entries over 255 would spill into higher bits,
         // because they are ORed in unmasked.
         for (int i = 0; i < getLength(); ++i)
         {
            lval = (lval << 8) | data[getOffset()+getLength()-i-1];
         }

         dvalue = Double.longBitsToDouble(lval);
      }

      // Any length other than 4 or 8 leaves dvalue at 0.0, reported with fault status.
      return new BStatusNumeric(dvalue, (getLength() == 4 || getLength() == 8) ? BStatus.ok : BStatus.fault);
    }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public static final Type TYPE = Sys.loadType(BManuSpecDefElementReal.class);
}
