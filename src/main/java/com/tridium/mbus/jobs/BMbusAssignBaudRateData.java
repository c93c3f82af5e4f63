package com.tridium.mbus.jobs;

import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.enums.BMbusBaudRate;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * BMbusAssignBaudRateData is a container used to hold the info
 * necessary to run the BaudRate assignment job
 */
public final class BMbusAssignBaudRateData
  extends BStruct
{

  //region Property "demanded"

  /**
   * Slot for the {@code demanded} property.
   * The demanded baud rate that the devices should be changed to.
   * @see com.tridium.mbus.jobs.BMbusAssignBaudRateData#getDemanded
   * @see com.tridium.mbus.jobs.BMbusAssignBaudRateData#setDemanded
   */
  public static final Property demanded = newProperty(0, BMbusBaudRate.baud300, null);
  
  /**
   * Get the {@code demanded} property.
   * The demanded baud rate that the devices should be changed to.
   * @see com.tridium.mbus.jobs.BMbusAssignBaudRateData#demanded
   */
  public BMbusBaudRate getDemanded() {
    // The default is baud300 until a value is set.
    return (BMbusBaudRate)get(demanded);
  }
  
  /**
   * Set the {@code demanded} property.
   * The demanded baud rate that the devices should be changed to.
   * @see com.tridium.mbus.jobs.BMbusAssignBaudRateData#demanded
   */
  public void setDemanded(BMbusBaudRate v) {
    set(demanded,v,null);
  }

  //endregion

  //region Property "deviceOrds"

  /**
   * Slot for the {@code deviceOrds} property.
   * The list of ORDs that this job will be applied to
   * @see com.tridium.mbus.jobs.BMbusAssignBaudRateData#getDeviceOrds
   * @see com.tridium.mbus.jobs.BMbusAssignBaudRateData#setDeviceOrds
   */
  public static final Property deviceOrds = newProperty(0, BOrdList.NULL, null);
  
  /**
   * Get the {@code deviceOrds} property.
   * The list of ORDs that this job will be applied to
   * @see com.tridium.mbus.jobs.BMbusAssignBaudRateData#deviceOrds
   */
  public BOrdList getDeviceOrds() {
    // The default is BOrdList.NULL, so a struct built with the no-argument constructor names no
    // devices.
    return (BOrdList)get(deviceOrds);
  }
  
  /**
   * Set the {@code deviceOrds} property.
   * The list of ORDs that this job will be applied to
   * @see com.tridium.mbus.jobs.BMbusAssignBaudRateData#deviceOrds
   */
  public void setDeviceOrds(BOrdList v) {
    set(deviceOrds,v,null);
  }

  //endregion

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMbusAssignBaudRateData.class);

  //endregion

  public BMbusAssignBaudRateData() {}


  /**
   * The devices are stored as slot path ORDs, not as component references. targets must not be
   * null; an empty array gives an empty list.
   */
  public BMbusAssignBaudRateData(BMbusBaudRate demanded, BMbusDevice[] targets)
  {
    setDemanded(demanded);
    Array arr = new Array(BOrd.class);

    for (int ii =0; ii < targets.length; ii++)
      arr.add(targets[ii].getSlotPathOrd());

    // The Array was created for BOrd, so its trimmed contents, sized to the number of targets, can
    // be cast to BOrd[].
    setDeviceOrds(BOrdList.make((BOrd[])arr.trim()));
  }
  
  
}
