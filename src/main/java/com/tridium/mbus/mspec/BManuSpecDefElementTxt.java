/*
 * Turns a byte field into a string status value, one char per byte, with the character order
 * reversed relative to the data.
 */
package com.tridium.mbus.mspec;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BManuSpecDefElementTxt
  extends BManuSpecDefElement
{

   ///////////////////////////////////////////////////////////////
   //  Constructors
   ///////////////////////////////////////////////////////////////

   public BManuSpecDefElementTxt() { }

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

      // Length 0 yields an empty string with ok status.
      char[] chars = new char[getLength()];

      for (int i = 0; i < getLength(); ++i)
      {
         // Example: data 0x41 0x42 takes chars from index 1 and then index 0, producing "BA". Each
         // int is cast straight to char, so values 0–255 map to the matching Latin-1 code points.
         chars[i] = (char) data[getOffset() + getLength() - i - 1];
      }

      return new BStatusString(new String(chars), BStatus.ok);
    }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public static final Type TYPE = Sys.loadType(BManuSpecDefElementTxt.class);
}
