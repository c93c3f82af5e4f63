package com.tridium.mbus.learn;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusConfig;
import com.tridium.mbus.db.BMbusDeviceData;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.job.BJob;
import javax.baja.job.BSimpleJob;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This job echoes the log of a previous job, if one is set, and then adds
 * an entry for every device just detected in the network database.
 */
public final class BMbusDeviceDiscoveryJob
  extends BSimpleJob
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //////////////////////////////////////////////////////////////////
  // Property "prevJob"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code prevJob} property.
   * @see #getPrevJob
   * @see #setPrevJob
   */
  public static final Property prevJob = newProperty(261, BOrd.NULL, null);
  
  /**
   * Get the {@code prevJob} property.
   * @see #prevJob
   */
  public final BOrd getPrevJob() { return (BOrd)get(prevJob); }
  
  /**
   * Set the {@code prevJob} property.
   * @see #prevJob
   */
  public final void setPrevJob(BOrd v) { set(prevJob, v, null); }

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMbusDeviceDiscoveryJob.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private BAbstractMbusNetwork network;

  /** Public no-arg constructor. */
  public BMbusDeviceDiscoveryJob() {}

  /** Creates a discovery job for the given network. */
  public BMbusDeviceDiscoveryJob(BAbstractMbusNetwork network)
  {
    this.network = network;
  }

  /**
   * Echo the log of the previous job, then add an entry for each
   * device just detected in the network database, updating the
   * progress indicator as it loops through the devices.
   */
  public void run(Context cx)
    throws Exception
  {
    // The previous job's log is echoed only when a non-null ord has been set.
    if (prevJob != null && getPrevJob() != BOrd.NULL)
    {
      try
      {
        // The ord is resolved relative to this job. A resolution failure falls into the catch
        // below and is ignored.
        BObject job = getPrevJob().get(this);
        // A target that is not a BJob is skipped silently.
        if (job != null && job instanceof BJob)
        {
          JobLogItem jobLogItems[] = ((BJob)job).log().getItems();
          log().message(MbusToolkit.lex.getText("MbusDeviceDiscoveryJob.dataSourceOutputStart", new Object[] { String.valueOf(((BJob)job).getDisplayName(null)) }));
          // Null items and messages that are blank after trimming are left out. Each echoed line
          // is prefixed with "--> ".
          for (int i = 0; i < jobLogItems.length; i++)
          {
            if (jobLogItems[i] != null)
            {
              String txt = jobLogItems[i].getMessage();
              if (txt.trim().length() > 0) 
              {
                log().message("--> " + txt);
              }
            }
          }
          log().message(MbusToolkit.getText("MbusDeviceDiscoveryJob.dataSourceOutputEnd"));
        }
      }
      catch (Throwable t)
      {
        // echoing the previous log is optional; failures are ignored
      }
    }
    try
    {
      progress(0);
      // network is set only by the one-argument constructor. Without it this call fails, and the
      // catch below logs the error and rethrows it.
      BMbusDeviceData[] deviceData = network.getNetworkDatabase().getDynamicDeviceData();

      // mark progress
      progress(0);

      for (int i=0; i<deviceData.length; i++)
      {
        BMbusDeviceData dev = deviceData[i];
        // An entry is built for every record but added only when the record is marked just
        // detected.
        BMbusDeviceEntry entry = new BMbusDeviceEntry();

        // populate entry attributes
        if (dev.getJustDetected())
        {
          entry.setPrimaryAddress(dev.getPrimaryAddress());
          entry.setSecondaryAddress(dev.getSecondaryAddress());
          // A copy is stored so that setting overrideNetwork on the next line changes only the
          // entry's config, not the database record.
          entry.setTxRxMbusConfig((BMbusConfig)dev.getTxRxMbusConfig().newCopy(true));
          entry.getTxRxMbusConfig().setOverrideNetwork(true);
          entry.setIdentNumber(dev.getIdentNumber());
          entry.setManufacturer(dev.getManufacturer());
          entry.setVersionNumber(dev.getVersionNumber());
          entry.setDeviceTypeId(dev.getDeviceTypeId());
          entry.setBaudRate(dev.getBaudRate());
          entry.setFcBitInUse(dev.getFcBitInUse());
          entry.setFcBitState(dev.getFcBitState());
          entry.setAddressMode(dev.getAddressMode());
          
          // A null name lets the framework pick a unique slot name, so many entries can be added.
          this.add(null, entry);
            
          // mark progress
          progress((int)(((double)i) / deviceData.length * 100.0));
        }
        // Progress runs from index over length and so never reaches 100 inside the loop. With 4
        // records it goes 0, 25, 50, 75, and 100 is set after the loop.
        progress((int)(((double)i) / deviceData.length * 100.0));
      }
      
      // An empty database skips the loop and goes straight to 100.
      progress(100);
    }
    catch (Exception e)
    {
      MbusToolkit.error("Error discoverying devices", e);
      // The exception is rethrown after logging, so the job ends failed rather than complete.
      throw e;
    }
  }

}
