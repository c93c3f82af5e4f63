/*
 * The abstract base for fields decoded from a raw byte array. Each subclass overrides getValue to
 * read bytes located by the shared offset and length properties and turn them into a status value.
 * Every element must sit inside a BManuSpecDef, and every subclass shown returns null when given
 * null data.
 */
package com.tridium.mbus.mspec;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BManuSpecDefElement
  extends BComponent
{

   ///////////////////////////////////////////////////////////////
   //  Constructors
   ///////////////////////////////////////////////////////////////

   public BManuSpecDefElement() { }

   public Type getType() { return TYPE; }

   ///////////////////////////////////////////////////////////////
   // offset
   ///////////////////////////////////////////////////////////////

   public static final Property offset = newProperty(0, 0, BFacets.make("min", BInteger.make(0)));

   public int getOffset() { return getInt(offset); }

   public void setOffset(int v) { setInt(offset, v, null); }

   ///////////////////////////////////////////////////////////////
   // length
   ///////////////////////////////////////////////////////////////

   public static final Property length = newProperty(0, 0, BFacets.make("min", BInteger.make(0)));

   public int getLength() { return getInt(length); }

   public void setLength(int v) { setInt(length, v, null); }

   ///////////////////////////////////////////////////////////////
   // Life Cycle
   ///////////////////////////////////////////////////////////////

   public boolean isParentLegal(BComponent component)
   {
      return (component instanceof BManuSpecDef);
   }

   public void changed(final Property property, final Context context)
   {
      if (isRunning())
      {
      }
   }

   /**
    * Returns null while the element has no parent; isParentLegal admits only BManuSpecDef, so once
    * the element is placed the cast holds.
    */
   public BManuSpecDef getDef() { return (BManuSpecDef) this.getParent(); }

   ///////////////////////////////////////////////////////////////
   // Value resolution
   ///////////////////////////////////////////////////////////////

   public BStatusValue getValue(int[] data) { return null; }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////

   public static final Type TYPE = Sys.loadType(BManuSpecDefElement.class);
}
