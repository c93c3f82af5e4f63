package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.actionArgSets.BLivePointSearchDiscoverOptions;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.history.BMbusHistoryImport;
import com.tridium.mbus.learn.BMbusHistoryImportEntry;
import com.tridium.mbus.ui.BMbusHistoryImportManager;

import javax.baja.history.BNumericTrendRecord;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;

import meterstandin.Meter;

import org.junit.jupiter.api.Test;

/** History import discovery and execution against a meter's stored values. */
public class HistoryImportTest extends MbusTestSupport
{
  /**
   * Energy now and at storage 1 and 2 with their dates (date/time 2024-03-10 12:30, dates
   * 2024-02-29 and 2024-01-31), and volume.
   */
  private static final String RECORDS = "0406E8030000" + "440684030000" + "84010620030000"
    + "046D1E0C0A33" + "426C1D32" + "82016C1F31" + "0C1378563412";

  private Meter meter;

  /** Boots the meter, adds its device and stores its points in the network database (live search). */
  private BMbusDevice bootDevice() throws Exception
  {
    meter = new Meter(1, "12345678", "ABC", 1, 0x04).addTelegram(Meter.hex(RECORDS));
    boot(meter);
    BMbusDevice device = addDevice("Meter", 1, "12345678", BMbusAddressing.primary);
    waitJob(device.submitLivePointsDiscoveryJob(new BLivePointSearchDiscoverOptions()));
    return device;
  }

  /** The device's history import entries, as the history import manager discovers them. */
  private BMbusHistoryImportEntry[] discover(BMbusDevice device) throws Exception
  {
    BJob job = waitJob(network.submitHistoryImportDiscoveryJob(device.getSlotPathOrd()));
    assertEquals(BJobState.success, job.getJobState());
    return job.getChildren(BMbusHistoryImportEntry.class);
  }

  /** An import made from the entry by the history import manager's Add. */
  private static BMbusHistoryImport addImport(BMbusDevice device, BMbusHistoryImportEntry entry) throws Exception
  {
    BMbusHistoryImportManager manager = new BMbusHistoryImportManager();
    manager.loadValue(device.getHistory());
    return (BMbusHistoryImport)manager.getLearn().newComponents(new Object[] { entry })[0];
  }

  /** J24: one entry per quantity; the energy's storage series is merged into one entry. */
  @Test
  public void discoveryGivesEntryPerQuantity() throws Exception
  {
    BMbusHistoryImportEntry[] entries = discover(bootDevice());
    assertEquals(4, entries.length);
    assertEquals("Energy", entries[0].getDescription());
    assertEquals(-1, entries[0].getStorageNumber());
    assertEquals("/Meter/Energy", entries[0].getHistoryId().toString());
    assertEquals("Volume", entries[3].getDescription());
    assertEquals(0, entries[3].getStorageNumber());
  }

  /** J25: execute creates the history with the stored values; later executes append only newer ones. */
  @Test
  public void executeAppendsOnlyNewerRecords() throws Exception
  {
    BMbusDevice device = bootDevice();
    BMbusHistoryImport energy = addImport(device, discover(device)[0]);
    execute(energy);
    assertEquals(BStatus.ok, energy.get(BMbusHistoryImport.status));
    BNumericTrendRecord[] records = historyRecords(energy);
    assertEquals(3, records.length);
    assertEquals(800000, records[0].getValue(), 1e-9);
    assertEquals(1000000, records[2].getValue(), 1e-9);
    assertEquals(BAbsTime.make(2024, BMonth.march, 10, 12, 30), records[2].getTimestamp());

    execute(energy);
    assertEquals(3, historyRecords(energy).length);

    // A month on: the meter's storages moved by one and a new reading is due.
    meter.setRecords(1, Meter.hex("04064C040000" + "4406E8030000" + "84010684030000"
      + "046D1E0C0A34" + "426C1F33" + "82016C1D32" + "0C1378563412"));
    execute(energy);
    records = historyRecords(energy);
    assertEquals(5, records.length);
    assertEquals(1000000, records[3].getValue(), 1e-9);
    assertEquals(1100000, records[4].getValue(), 1e-9);

    // A meter that no longer answers fails the import.
    meter.setSilent(true);
    execute(energy);
    assertEquals(BStatus.fault, energy.get(BMbusHistoryImport.status));
  }

  /**
   * A storage block (size 2, date 2024-03-31, interval one month) after the current energy: an
   * import of the series gives each value its step back from the block date.
   */
  @Test
  public void storageBlockStepsBackByMonths() throws Exception
  {
    boot(new Meter(1, "12345678", "ABC", 1, 0x04).addTelegram(Meter.hex("0406E8030000" + "01FD2202" + "026C1F33"
      + "01FD2801" + "440684030000" + "84010620030000")));
    BMbusDevice device = addDevice("Meter", 1, "12345678", BMbusAddressing.primary);
    waitJob(device.submitLivePointsDiscoveryJob(new BLivePointSearchDiscoverOptions()));
    BMbusHistoryImport energy = addImport(device, discover(device)[0]);
    execute(energy);
    BNumericTrendRecord[] records = historyRecords(energy);
    assertEquals(3, records.length);
    assertEquals(BAbsTime.make(2024, BMonth.january, 31), records[0].getTimestamp());
    assertEquals(BAbsTime.make(2024, BMonth.february, 29), records[1].getTimestamp());
    assertEquals(BAbsTime.make(2024, BMonth.march, 31), records[2].getTimestamp());
  }

  /** An import of a current value (storage 0) stamps each reading with the read time. */
  @Test
  public void currentValueImportAppendsEachReading() throws Exception
  {
    BMbusDevice device = bootDevice();
    BMbusHistoryImport volume = addImport(device, discover(device)[3]);
    long start = BAbsTime.now().getMillis();
    execute(volume);
    execute(volume);
    BNumericTrendRecord[] records = historyRecords(volume);
    assertEquals(2, records.length);
    assertEquals(12345.678, records[1].getValue(), 1e-9);
    assertTrue(records[0].getTimestamp().getMillis() >= start);
    assertTrue(records[1].getTimestamp().getMillis() > records[0].getTimestamp().getMillis());
  }
}
