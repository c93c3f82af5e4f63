/*
 * Tests one byte of the data against two masks and reports a boolean status. The byte at offset is
 * ANDed with both byteMask and bitMask. orFlag then chooses whether any surviving bit is enough or
 * every bitMask bit must be set. The length property is never read here.
 */
package com.tridium.mbus.mspec;

import com.tridium.mbus.utils.MbusTextUtil;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BManuSpecDefElementBit
  extends BManuSpecDefElement
{

   ///////////////////////////////////////////////////////////////
   //  Constructors
   ///////////////////////////////////////////////////////////////

   public BManuSpecDefElementBit() { }

   ///////////////////////////////////////////////////////////////
   // Methods
   ///////////////////////////////////////////////////////////////

   public Type getType() { return TYPE; }

   ///////////////////////////////////////////////////////////////
   // bitMask
   ///////////////////////////////////////////////////////////////

   public static final Property bitMask = newProperty(0, "00", BFacets.make("fieldWidth", BInteger.make(2)));

   public String getBitMask() { return getString(bitMask); }

   public void setBitMask(String v) { setString(bitMask, v, null); }

   ///////////////////////////////////////////////////////////////
   // byteMask
   ///////////////////////////////////////////////////////////////

   public static final Property byteMask = newProperty(0, "00", BFacets.make("fieldWidth", BInteger.make(2)));

   public String getByteMask() { return getString(byteMask); }

   public void setByteMask(String v) { setString(byteMask, v, null); }

   ///////////////////////////////////////////////////////////////
   // orFlag
   ///////////////////////////////////////////////////////////////

   public static final Property orFlag = newProperty(0, false, null);

   public boolean getOrFlag() { return getBoolean(orFlag); }

   public void setOrFlag(boolean v) { setBoolean(orFlag, v, null); }

   ///////////////////////////////////////////////////////////////
   // Value resolution
   ///////////////////////////////////////////////////////////////

   public BStatusValue getValue(int[] data)
   {
      if (data == null)
      {
         return null;
      }

      int bm, bym, ret=0;


      // Each mask is built as 16 times the value of its first character plus the value of its
      // second.
      bm = (16 * MbusTextUtil.hexCharToInt(getBitMask().charAt(0)) + MbusTextUtil.hexCharToInt(getBitMask().charAt(1)));
      bym = (16 * MbusTextUtil.hexCharToInt(getByteMask().charAt(0)) + MbusTextUtil.hexCharToInt(getByteMask().charAt(1)));
      // Example: bitMask 0x0C, byteMask 0xFF and data byte 0x04 give ret 0x04.
      ret = (data[getOffset()] & bym) & bm;

      // With orFlag set, the example above is true, because some bit survived.
      if (getOrFlag())
      {
         if (ret == 0)
         {
            return new BStatusBoolean(false, BStatus.ok);
         }
         else
         {
            return new BStatusBoolean(true, BStatus.ok);
         }
      }
      else
      {
         // Without orFlag, all bitMask bits are required, so the example's 0x04 against 0x0C is
         // false. A bit cleared by byteMask can never match, and a bitMask of 0 always yields
         // true.
         if (ret == bm)
         {
            return new BStatusBoolean(true, BStatus.ok);
         }
         else
         {
           return new BStatusBoolean(false, BStatus.ok);
         }
      }

   }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public static final Type TYPE = Sys.loadType(BManuSpecDefElementBit.class);
}
