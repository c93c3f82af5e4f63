package com.tridium.mbus.mspec;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;

import javax.baja.driver.BNetworkExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Network extension that may sit on either an M-Bus network or a single M-Bus device.
 */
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
      // Only these two parents are accepted; adding the extension anywhere else is refused.
      return ((component instanceof BAbstractMbusNetwork) || (component instanceof BMbusDevice));
   }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   static Class typeClass;

   /**
    * The name is an array class, and loadClass takes its component type, so typeClass ends up as
    * this class. It is cached in typeClass.
    */
   public static final Type TYPE = Sys.loadType((typeClass != null) ? typeClass : (typeClass = loadClass("[Lcom.tridium.mbus.mspec.BManuSpecDataNetworkExt;", false)));

   /**
    * With returnArray false the element type is returned. A missing class is rethrown as an Error,
    * which fails class initialisation.
    */
   private static Class loadClass(final String className, final boolean returnArray)
   {
      try
      {
         Class klass = Class.forName(className);
         return (returnArray ? klass : klass.getComponentType());
      }
      catch (ClassNotFoundException ex)
      {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }
}
