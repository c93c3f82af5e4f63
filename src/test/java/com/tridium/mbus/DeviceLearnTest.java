package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.actionArgSets.BLivePointSearchDiscoverOptions;
import com.tridium.mbus.db.BMbusPointData;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.enums.BMbusDeviceTypeId;
import com.tridium.mbus.learn.BMbusPointEntry;
import com.tridium.mbus.types.BEncodableList;

import java.util.Arrays;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BRelTime;

import meterstandin.Meter;

import org.junit.jupiter.api.Test;

public class DeviceLearnTest extends MbusTestSupport
{
  /** J9: updating devices refreshes their identity from the meters; an address above 250 is refused. */
  @Test
  public void updateDevicesRefreshesIdentity() throws Exception
  {
    boot(heatMeter(1, "12345678"), waterMeter(2, "55555555"));
    BMbusDevice heat = addLearntDevice("heat", BMbusAddressing.primary, 1, "1234567843040104");
    BMbusDevice water = addLearntDevice("water", BMbusAddressing.primary, 2, "55555555A6100207");
    BMbusDevice far = addLearntDevice("far", BMbusAddressing.secondary, 253, "1234567843040104");
    // Handle ords as the device manager sends them, and a slot path relative to the network.
    BEncodableList devices = BEncodableList.make(new String[] {
      heat.getHandleOrd().toString(), "slot:water", far.getHandleOrd().toString() });
    BJob job = waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverJob, devices, null));
    assertEquals(BJobState.success, job.getJobState());
    assertEquals("12345678 ABC 1 " + BMbusDeviceTypeId.heat, identity(heat));
    assertEquals("55555555 DEF 2 " + BMbusDeviceTypeId.water, identity(water));
    assertEquals(" " + " 0 " + BMbusDeviceTypeId.other, identity(far));
    assertTrue(Arrays.stream(job.log().getItems())
      .anyMatch(item -> item.getId() == JobLogItem.FAILED && item.getMessage().contains("253")));
  }

  /** J10: point discovery gives an entry per point the database holds for the device. */
  @Test
  public void pointDiscoveryListsTheDevicesStoredPoints() throws Exception
  {
    boot(heatMeter(1, "12345678"), waterMeter(2, "55555555"));
    BJob scan = waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverRangeJob, primaryOptions(1, 2), null));
    BMbusDevice heat = addLearntDevice("heat", BMbusAddressing.primary, 1, "1234567843040104");
    BOrdList ords = BOrdList.make(new BOrd[] { heat.getSlotPathOrd(), scan.getSlotPathOrd() });
    BJob job = waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitPointDiscoveryJob, ords, null));
    assertEquals(BJobState.success, job.getJobState());
    BMbusPointEntry[] entries = job.getChildren(BMbusPointEntry.class);
    BMbusPointData[] stored = network.getNetworkDatabase().getSpecificDeviceInformation(heat).getDynamicPointData();
    assertEquals(4, entries.length);
    assertEquals(stored.length, entries.length);
    for (int i = 0; i < entries.length; i++)
    {
      assertEquals(stored[i].getDescription(), entries[i].getDescription());
      assertEquals(stored[i].getUnit(), entries[i].getMbusUnit());
    }
    assertTrue(Arrays.stream(job.log().getItems()).anyMatch(item -> item.getMessage().startsWith("--> ")));
  }

  /** J11: a live point search of a secondary-addressed meter stores the points of both telegrams. */
  @Test
  public void livePointSearchReadsEveryTelegram() throws Exception
  {
    boot(new Meter(1, "12345678", "ABC", 1, 0x04)
      .addTelegram(Meter.hex("0406E8030000" + "0C1378563412" + "1F"))
      .addTelegram(Meter.hex("025A2C01" + "046D2A0A6F15")));
    BMbusDevice heat = addLearntDevice("heat", BMbusAddressing.secondary, 1, "1234567843040104");
    BJob job = waitJob((BOrd)heat.invoke(BMbusDevice.submitLivePointsDiscoveryJob, new BLivePointSearchDiscoverOptions(), null));
    assertEquals(BJobState.success, job.getJobState());
    BMbusPointData[] stored = network.getNetworkDatabase().getSpecificDeviceInformation(heat).getDynamicPointData();
    assertEquals(4, stored.length);
  }

  /** J11: a failed selection ends the live point search before any read, and frees the bus. */
  @Test
  public void livePointSearchStopsOnFailedSelection() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    BMbusDevice missing = addLearntDevice("missing", BMbusAddressing.secondary, 1, "8765432143040104");
    BJob job = waitJob((BOrd)missing.invoke(BMbusDevice.submitLivePointsDiscoveryJob, new BLivePointSearchDiscoverOptions(), null));
    assertTrue(Arrays.stream(job.log().getItems()).anyMatch(item -> item.getMessage().equals("Failed to select the secondary address")));
    assertNull(network.getNetworkDatabase().getSpecificDeviceInformation(missing));
    assertTrue(meters.getRequests().stream().noneMatch(frame -> frame[0] == 0x10 && (frame[1] & 0x0F) == 0x0B), "REQ_UD2 sent");
    assertNull(network.getSendLockActive());
  }

  /** A water meter of another maker: one volume record. */
  private static Meter waterMeter(int primary, String ident)
  {
    return new Meter(primary, ident, "DEF", 2, 0x07).addTelegram(Meter.hex("0C1321436500"));
  }

  /**
   * Adds a device under the network as the device manager does from a learnt entry: address mode,
   * addresses, baud rate and its own (short) timings overriding the network's.
   */
  private BMbusDevice addLearntDevice(String name, BMbusAddressing mode, int primary, String secondary)
  {
    BMbusDevice device = new BMbusDevice();
    device.setAddressMode(mode);
    device.setPrimaryAddress(primary);
    device.setSecondaryAddress(secondary);
    device.setBaudRate(BMbusBaudRate.baud9600);
    BMbusConfig config = new BMbusConfig();
    config.setResponseTimeout(BRelTime.make(300));
    config.setInterMessageDelay(BRelTime.make(10));
    config.setInitialisationDelay(BRelTime.make(10));
    config.setRetryCount(1);
    config.setOverrideNetwork(true);
    device.setMbusConfig(config);
    network.add(name, device);
    return device;
  }

  private static String identity(BMbusDevice device)
  {
    return device.getIdentNumber() + ' ' + device.getManufacturer() + ' ' + device.getVersionNumber() + ' ' + device.getDeviceTypeId();
  }
}
