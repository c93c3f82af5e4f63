package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.actionArgSets.BSecondaryDiscoverOptions;
import com.tridium.mbus.db.BMbusDeviceData;
import com.tridium.mbus.db.BMbusNetworkDatabase;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.sys.station.BStationSaveJob;

import java.util.concurrent.CountDownLatch;

import javax.baja.naming.BOrd;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

import meterstandin.Meter;

import org.junit.jupiter.api.Test;

/**
 * J20: the network database's housekeeping: removal, clearing, rationalising by model name and
 * the station-save monitor.
 */
public class DatabaseTest extends MbusTestSupport
{
  /** removeFromDatabase drops the device's own entry; clearNetworkDatabase drops every entry. */
  @Test
  public void removeAndClearEmptyDatabase() throws Exception
  {
    BMbusNetworkDatabase database = bootAndScan();
    BMbusDevice device = addDevice("meter", 1, "12345678", BMbusAddressing.primary);
    device.invoke(BMbusDevice.removeFromDatabase, null, null);
    waitWorker();
    BMbusDeviceData[] left = database.getDynamicDeviceData();
    assertEquals(1, left.length);
    assertEquals(2, left[0].getPrimaryAddress());
    network.invoke(BAbstractMbusNetwork.clearNetworkDatabase, null, null);
    assertEquals(0, database.getDynamicDeviceData().length);
  }

  /** Of two meters at primary address 0, removeFromDatabase drops the device's own entry. */
  @Test
  public void removeDropsOwnEntryOfMetersAtOneAddress() throws Exception
  {
    boot(heatMeter(0, "12345678"), heatMeter(0, "22345678"));
    BSecondaryDiscoverOptions options = new BSecondaryDiscoverOptions();
    options.setIdentScanOnly(false);
    options.getBaudRates().add(null, BMbusBaudRate.baud2400);
    shortProfile(options.getTxRxProfile());
    options.getFilters().setSecondaryAddresses("12345678, 22345678");
    waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitSecondaryAddressScanJob, options, null));
    BMbusNetworkDatabase database = network.getNetworkDatabase();
    assertEquals(2, database.getDynamicDeviceData().length);
    addDevice("meter", 0, "22345678", BMbusAddressing.secondary).invoke(BMbusDevice.removeFromDatabase, null, null);
    waitWorker();
    BMbusDeviceData[] left = database.getDynamicDeviceData();
    assertEquals(1, left.length);
    assertEquals("12345678", left[0].getIdentNumber());
  }

  /**
   * A device started with another device's model name merges its entry into that device's entry,
   * which gains the points it lacked.
   */
  @Test
  public void devicesWithOneModelNameAreRationalised() throws Exception
  {
    BMbusNetworkDatabase database = bootAndScan();
    addModel("first", device(2, "22345678", BMbusAddressing.primary));
    assertEquals(2, database.getDynamicDeviceData().length);
    addModel("second", device(1, "12345678", BMbusAddressing.primary));
    BMbusDeviceData[] left = database.getDynamicDeviceData();
    assertEquals(1, left.length);
    assertEquals(2, left[0].getPrimaryAddress());
    assertEquals("HeatModel", left[0].getModelName());
    assertEquals(4, left[0].getDynamicPointData().length);
  }

  /** Entries found while a station save runs (here the second of two) are transient until it ends. */
  @Test
  public void entriesAreTransientWhileStationSaves() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    CountDownLatch firstEnds = new CountDownLatch(1);
    CountDownLatch secondEnds = new CountDownLatch(1);
    BOrd first = save(firstEnds);
    save(secondEnds);
    firstEnds.countDown();
    waitJob(first);
    waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverRangeJob, primaryOptions(1, 1), null));
    BMbusNetworkDatabase database = network.getNetworkDatabase();
    Property entry = database.getProperty(database.getDynamicDeviceData()[0].getName());
    assertTrue((database.getFlags(entry) & Flags.TRANSIENT) != 0);
    secondEnds.countDown();
    waitFor(() -> (database.getFlags(entry) & Flags.TRANSIENT) == 0, "entry still transient after the saves");
  }

  /** Submits a station save job to the job service that runs until the latch opens. */
  private static BOrd save(CountDownLatch ends)
  {
    return new BStationSaveJob()
    {
      protected void doRun(Context cx) throws Exception { ends.await(); }
    }.submit(null);
  }

  /**
   * Meters at 1 and 2 found by a primary scan, a heat meter and one of the same maker, version and
   * medium with a single volume record; returns the network database.
   */
  private BMbusNetworkDatabase bootAndScan() throws Exception
  {
    boot(heatMeter(1, "12345678"), new Meter(2, "22345678", "ABC", 1, 0x04).addTelegram(Meter.hex("0C1321436500")));
    waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverRangeJob, primaryOptions(1, 2), null));
    assertEquals(2, network.getNetworkDatabase().getDynamicDeviceData().length);
    return network.getNetworkDatabase();
  }

  /** Adds the device with the model name "HeatModel". */
  private void addModel(String name, BMbusDevice device)
  {
    device.setModelName("HeatModel");
    network.add(name, device);
  }
}
