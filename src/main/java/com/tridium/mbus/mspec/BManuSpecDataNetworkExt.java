/*
 * A network extension that can hold manufacturer-specific definitions. Its only behaviour is to
 * limit where it may sit in the component tree, and BManuSpecDef in turn accepts it as a parent.
 */
package com.tridium.mbus.mspec;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;

import javax.baja.driver.BNetworkExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BManuSpecDataNetworkExt
  extends BNetworkExt
{

   ///////////////////////////////////////////////////////////////
   //  Constructors
   ///////////////////////////////////////////////////////////////

   public BManuSpecDataNetworkExt() { }

   public Type getType() { return TYPE; }

   ///////////////////////////////////////////////////////////////
   // Miscellaneous
   ///////////////////////////////////////////////////////////////

   public boolean isParentLegal(BComponent component)
   {
      // Placement is legal only directly under an M-Bus network (any BAbstractMbusNetwork
      // subclass) or under an M-Bus device. A null or any other component gives false, because
      // instanceof is false for null.
      return ((component instanceof BAbstractMbusNetwork) || (component instanceof BMbusDevice));
   }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public static final Type TYPE = Sys.loadType(BManuSpecDataNetworkExt.class);
}
