/*
 * A container for one manufacturer-specific definition. The element types accept only this type as
 * their parent and reach it through getDef. This type itself may sit under the network extension
 * or directly under a device.
 */
package com.tridium.mbus.mspec;

import com.tridium.mbus.BMbusDevice;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BManuSpecDef
  extends BComponent
{

   ///////////////////////////////////////////////////////////////
   //  Constructors
   ///////////////////////////////////////////////////////////////

   public BManuSpecDef() { }

   public Type getType() { return TYPE; }

   ///////////////////////////////////////////////////////////////
   // Miscellaneous
   ///////////////////////////////////////////////////////////////

   public boolean isParentLegal(BComponent component)
   {
      // Accepts the network extension or a device as parent, mirroring the extension's own rule; a
      // null or any other component returns false.
      return ((component instanceof BManuSpecDataNetworkExt) || (component instanceof BMbusDevice));
   }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public static final Type TYPE = Sys.loadType(BManuSpecDef.class);
}
