/*
 * Folder for grouping M-Bus points under the point device extension. It casts the inherited
 * network and device getters to M-Bus types. Like the device extension, it asks the device to
 * optimise reads again when an M-Bus point is removed from it.
 */
package com.tridium.mbus.point;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BMbusPointFolder
  extends BPointFolder
{      
  
  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////  
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMbusPointFolder.class);

  
  public BAbstractMbusNetwork getMbusNetwork()
  {
    return (BAbstractMbusNetwork)getNetwork();
  }
  
  public BMbusDevice getMbusDevice()
  {
    return (BMbusDevice)getDevice();
  }

  
  //////////////////////////////////////////////////////////////////
  // Constructor
  //////////////////////////////////////////////////////////////////  
  
  public BMbusPointFolder()
  {
  }


  
  
  public boolean isParentLegal(BComponent parent)
  {
    // Only a BMbusPointDeviceExt is accepted as the parent, so by this check a folder cannot be
    // placed inside another point folder.
    return parent instanceof BMbusPointDeviceExt;
  }               
  
	//Listens for a remove in order to trigger an optimise reads
	public void removed(Property property, BValue oldValue, Context context)
  {
		if (oldValue instanceof BControlPoint) 
		{
			BControlPoint point = (BControlPoint)oldValue;
			if (point.getProxyExt() instanceof BMbusProxyExt) 
			{
				getMbusDevice().optimiseReads();
			}
		}
  } 
}
