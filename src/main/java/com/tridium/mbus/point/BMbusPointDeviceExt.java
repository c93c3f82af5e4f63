/*
 * Extension that holds M-Bus control points under a BMbusDevice. It pins the device, point folder
 * and proxy types to the M-Bus classes and casts the inherited network and device getters to M-Bus
 * types. It reports how many records or cycles its points need. When one of its M-Bus points is
 * removed, it asks the device to optimise its reads again.
 */
package com.tridium.mbus.point;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BMbusPointDeviceExt
  extends BPointDeviceExt
{
///////////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////////
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BMbusPointDeviceExt.class);
    
    public BAbstractMbusNetwork getMbusNetwork()
    {
      return (BAbstractMbusNetwork)getNetwork();
    }
    
    public BMbusDevice getMbusDevice()
    {
      return (BMbusDevice)getDevice();
    }
    
   	public Type getDeviceType()		      { return BMbusDevice.TYPE; }
	  public Type getPointFolderType()		  { return BMbusPointFolder.TYPE; }

  	public Type getProxyExtType()		      { return BMbusProxyExt.TYPE; }
  
    //////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////
        
    public BMbusPointDeviceExt()
    {
    }
        
    //////////////////////////////////////////////////////////////////
    // BasePointDeviceExt Overrides
    //////////////////////////////////////////////////////////////////    
        
	  public int getMaxMessageRequired()
	  {
		  // Scans every point's proxy and returns the largest record number it finds. When the
		  // device does not allow multiple records, the largest cycle number also counts. Any
		  // point with a manufacturer-specific definition ord ends the scan and returns 1000.
		  // Example: proxies with record 3/cycle 5 and record 2/cycle 1 give 5 with single records
		  // only, or 3 otherwise. No points gives 0.
		  BMbusDevice device = getMbusDevice();
		  boolean singleRecordsOnly = !device.getAllowMultipleRecords();
		  BControlPoint [] points = getPoints();		  
		  int max = 0;
		  for (int i = 0; i<points.length; i++){
			 // Each point's proxy is cast to BMbusProxyExt, so a point under this extension with
			 // any other proxy type throws ClassCastException here.
			 BMbusProxyExt pe = (BMbusProxyExt) points[i].getProxyExt();
			 
			 if (!pe.getManuSpecDefElementOrd().isNull()){
				 max = 1000;
				 break;
			 }
			 
			 int tempMax = pe.getRecordNumber();
			 if (tempMax > max) max = tempMax;
			
			 if (singleRecordsOnly)
				 {
					 tempMax = pe.getCycleNumber();
					 if (tempMax > max) max = tempMax;    			 
				 }
		  }
		  return max;
    }
    
    //////////////////////////////////////////////////////////////////
    // Events
    //////////////////////////////////////////////////////////////////
    
    public void removed(Property property, BValue oldValue, Context context)
    {
        // Only a removed control point whose proxy is an M-Bus proxy triggers re-optimisation. Any
        // other removed property is ignored.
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
