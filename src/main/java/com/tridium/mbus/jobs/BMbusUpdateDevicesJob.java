package com.tridium.mbus.jobs;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.driver.BDevice;
import javax.baja.job.BJobState;
import javax.baja.job.JobCancelException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A job that performs a partial scan of addresses.
 * Each selected device is searched again at its primary address.
 */
public class BMbusUpdateDevicesJob
  extends BMbusPrimaryDeviceSearchJob
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BMbusUpdateDevicesJob.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  protected BMbusDevice[] devicesToUpdate;
  
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
  
  /**
   * Public zero arg constructor.
   */
  public BMbusUpdateDevicesJob()
  {
    super();
  }
  
  /**
   * Creates a new job for the given network.
   *
   * @param network the network whose devices this job updates
   */
  public BMbusUpdateDevicesJob(BAbstractMbusNetwork network)
  {
    // Only the network is set here. setDevicesToUpdate must be called before run, or run throws.
    this.networkRef = network;
  }
  
  /**
   * Set the devices to be updated.
   *
   * @param devicesToUpdate a list of devices to be updated
   */
  public void setDevicesToUpdate(BMbusDevice[] devicesToUpdate)
  {
    if (Sys.getStation() == null)
    {
      // this job method can only be called from within a station software environment
      throw new RuntimeException("Error: BMbusUpdateDevicesJob.setDevicesToUpdate called" +
                                 " in non station based enviroment!");
    }

    // The caller's array is stored as given, so later changes to it are seen by a running job.
    this.devicesToUpdate = devicesToUpdate;
  }
  
  /**
   * Override the run.
   */
  public void run(Context cx)
    throws Exception
  {
    log().message(MbusToolkit.getText("BMbusUpdateDevicesJob.starting"));

    String commHandle;
    // The device list is read once before the loop and used only for the duplicate-address count.
    // Each entry is cast to BMbusDevice there, so the network must hold only BMbusDevice children.
    BDevice currentKnownDevices[] = networkRef.getDevices();
    
    // Nothing to do without selected devices
    if (devicesToUpdate == null || devicesToUpdate.length == 0)
    {
      // This throw happens before the network is locked, so nothing needs to be released on this
      // path.
      throw new Exception("No devices selected to be updated by primary address");
    }
    
    // Lock the network to prevent interfering with a device search
    commHandle = new String("UpdateDevicesJob" + getHandle());
    // The lock key includes this job's handle, so it is unique per job. Child search jobs get the
    // same key through overrideCommLock, so they can send while the lock is held.
    networkRef.lockSends(commHandle);

    // This will prevent the network from attempting to write or read from
    // a device that is not completely configured yet.
    networkRef.getNetworkDatabase().setActiveDiscovery(this);
    
    // An empty array has already been rejected, so this never divides by zero. With 4 devices,
    // each device adds 25.0.
    progressPerScan = (100.0 / devicesToUpdate.length);

    try
    {
    // Perform the scans
    for (int i = 0; i < devicesToUpdate.length && getJobState().equals(BJobState.running); i++)
    {
      // Get the baud rate 
      networkRef.setSearchBaudRate(devicesToUpdate[i].getBaudRate());
      
      // Get the tx rx timings to use while scanning
      MBusTxTimings to = devicesToUpdate[i].getTxTimingsReference();

      // Query the primary address of the device
      int address = devicesToUpdate[i].getPrimaryAddress();
     
      // Verify that this is a valid address. Devices with invalid addresses
      // cannot be scanned for using this option
      if(address < 0 || address > 250)
      {
        // skip this device
        log().failed(MbusToolkit.lex.getText("BMbusUpdateDevicesJob.nonAllowedPrimaryAddress",
                                             new Object[]{ String.valueOf(address),
                                                           String.valueOf(0),
                                                           String.valueOf(250) }));
        // A skipped device bypasses the progress update below. The next device still lands on the
        // right value, because progress is computed from i rather than counted up.
        continue;
      }

      // Verify that duplicates do not exist in the device database
      int foundCount = 0;
      // The device being updated is itself in this list, so one match is normal and only a count
      // above 1 means a duplicate.
      for (int j = 0; j < currentKnownDevices.length; j++)
      {
        if (((BMbusDevice)currentKnownDevices[j]).getPrimaryAddress() == address)
          foundCount++;
      }

      // Duplicates only produce a warning. The device is still searched at that address.
      if (foundCount > 1)
      {
        // Warn that multiple devices exist with the same address
        log().failed(MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.multiplePrimaryWarning",
                                             new Object[] { String.valueOf(address) } ));
      }

      // Create a search job for the device's address, and run it as a child job
      activeChildJob = new BMbusDeviceSearchJob(networkRef, new int[] {devicesToUpdate[i].getPrimaryAddress()}, log());
      ((BMbusDeviceSearchJob)activeChildJob).setOverrideTxTimings(to);
      ((BMbusDeviceSearchJob)activeChildJob).overrideCommLock(commHandle);

      log().message(MbusToolkit.lex.getText("BMbusUpdateDevicesJob.runningUpdateOfDevice",
                                            new Object[]{ devicesToUpdate[i].getDisplayName(null) } ));

      activeChildJob.submit(cx);
      // waitForFinalState is called again while the child still reports running.
      BJobState stateOfDevice = waitForFinalState(activeChildJob);

      // Wait for the job to resolve itself
      while (stateOfDevice == BJobState.running)
      {
        stateOfDevice = waitForFinalState(activeChildJob);
        // Wait on the child to finish
      }

      // Any final state other than the three listed here logs nothing, and the loop continues.
      switch (stateOfDevice.getOrdinal())
      {
        case BJobState.SUCCESS:
          log().message(MbusToolkit.getText("BMbusUpdateDevicesJob.completed"));
          break;

        case BJobState.FAILED:
          log().message(MbusToolkit.getText("BMbusUpdateDevicesJob.failed"));
          break;

        case BJobState.CANCELED:
          log().message(MbusToolkit.getText("BMbusUpdateDevicesJob.cancelled"));
          break;
      }

      // Update the completed progress of this job, which is the base progress for the next job
      baseProgress = progressPerScan * (i + 1);

      // The value is truncated toward zero. With 3 devices the steps are 33, 66 and 100.
      progress((int)baseProgress);
    }
    }
    catch (Exception e)
    {
      // A failure inside the loop releases the discovery marker and the send lock as the normal
      // end does, and the job fails.
      networkRef.getNetworkDatabase().cancelActiveDiscovery(this);
      networkRef.unlockSends(commHandle);
      throw e;
    }
    
    // Finished updating selected devices, reset the active data discovery
    networkRef.getNetworkDatabase().cancelActiveDiscovery(this);
    
    // Allow sending commands on the network again
    networkRef.unlockSends(commHandle);
    
    // Reset fields of this job object to prevent this object from
    // Holding on the network during a backup
    currentScanBaudRate = null;
    // Once networkRef is cleared, this instance cannot run again.
    networkRef = null;
    addressesToScan = null;
    currentScanBaudRate = null;
    activeChildJob = null;

    // Finished
    if (getJobState().equals(BJobState.canceling))
    {
      // Cancellation is raised only after the discovery marker and the send lock have been
      // released above.
      throw new JobCancelException();
    }
  }
}
