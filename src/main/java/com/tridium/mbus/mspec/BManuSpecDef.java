package com.tridium.mbus.mspec;

import com.tridium.mbus.BMbusDevice;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Container whose children are BManuSpecDefElement entries, each decoding one field of a data
 * array.
 */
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
      // May live under the data network extension or directly under a device.
      return ((component instanceof BManuSpecDataNetworkExt) || (component instanceof BMbusDevice));
   }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   static Class typeClass;

   /**
    * Loads the array class and keeps its component type, so typeClass is this class itself.
    */
   public static final Type TYPE = Sys.loadType((typeClass != null) ? typeClass : (typeClass = loadClass("[Lcom.tridium.mbus.mspec.BManuSpecDef;", false)));

   /**
    * A missing class is rethrown as NoClassDefFoundError instead of a checked exception.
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
