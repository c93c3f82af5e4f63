/*
 * Drives the network's device update, point discovery and live point search jobs against meters
 * booted on the bus by MbusTestSupport. Each test boots meters, adds devices, invokes a network or
 * device action that returns a job ord and blocks on waitJob until that job ends. It then checks
 * the job's state and log items, the device properties, the network database entries and the
 * frames the meters received. The network and meters fields inherited from the support class carry
 * this state between the steps of a test.
 */
package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.actionArgSets.BLivePointSearchDiscoverOptions;
import com.tridium.mbus.db.BMbusPointData;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusDeviceTypeId;
import com.tridium.mbus.learn.BMbusPointEntry;
import com.tridium.mbus.types.BEncodableList;

import java.io.StringWriter;
import java.util.Arrays;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.spy.SpyWriter;

import org.junit.jupiter.api.Test;

public class DeviceLearnTest extends MbusTestSupport
{
  /** J9: updating devices refreshes their identity from the meters; an address above 250 is refused. */
  @Test
  public void updateDevicesRefreshesIdentity() throws Exception
  {
    boot(heatMeter(1, "12345678"), waterMeter(2, "55555555"));
    BMbusDevice heat = addDevice("heat", 1, "12345678", BMbusAddressing.primary);
    BMbusDevice water = device(2, "55555555", BMbusAddressing.primary);
    water.setSecondaryAddress("55555555A6100207");
    network.add("water", water);
    // Address 253 is above 250, so the update refuses this device; it keeps the properties
    // addDevice gave it rather than a meter's identity.
    BMbusDevice far = addDevice("far", 253, "12345678", BMbusAddressing.secondary);
    // Handle ords as the device manager sends them, and a slot path relative to the network.
    BEncodableList devices = BEncodableList.make(new String[] {
      heat.getHandleOrd().toString(), "slot:water", far.getHandleOrd().toString() });
    // The job still ends in success although one device is refused; that refusal is only visible
    // as a FAILED log item naming 253.
    BJob job = waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverJob, devices, null));
    assertEquals(BJobState.success, job.getJobState());
    assertEquals("12345678 ABC 1 " + BMbusDeviceTypeId.heat, identity(heat));
    assertEquals("55555555 DEF 2 " + BMbusDeviceTypeId.water, identity(water));
    // identity joins with single spaces, so the two spaces here mean the refused device has an
    // empty manufacturer, version 0 and type other.
    assertEquals("12345678  0 " + BMbusDeviceTypeId.other, identity(far));
    assertTrue(Arrays.stream(job.log().getItems())
      .anyMatch(item -> item.getId() == JobLogItem.FAILED && item.getMessage().contains("253")));
  }

  /** J10: point discovery gives an entry per point the database holds for the device. */
  @Test
  public void pointDiscoveryListsTheDevicesStoredPoints() throws Exception
  {
    boot(heatMeter(1, "12345678"), waterMeter(2, "55555555"));
    // The primary scan fills the network database that point discovery later reads from.
    BJob scan = waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverRangeJob, primaryOptions(1, 2), null));
    BMbusDevice heat = addDevice("heat", 1, "12345678", BMbusAddressing.primary);
    // The ord list pairs the device with the finished scan job and is passed as the discovery
    // argument.
    BOrdList ords = BOrdList.make(new BOrd[] { heat.getSlotPathOrd(), scan.getSlotPathOrd() });
    BJob job = waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitPointDiscoveryJob, ords, null));
    assertEquals(BJobState.success, job.getJobState());
    BMbusPointEntry[] entries = job.getChildren(BMbusPointEntry.class);
    BMbusPointData[] stored = network.getNetworkDatabase().getSpecificDeviceInformation(heat).getDynamicPointData();
    // Four entries are expected, matching the stored points one to one and in the same order,
    // which the index-by-index loop relies on.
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
    boot(twoTelegramMeter(1, "12345678"));
    // The device is set to secondary addressing, so the search must select the meter by its ident
    // before reading each telegram.
    BMbusDevice heat = addDevice("heat", 1, "12345678", BMbusAddressing.secondary);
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
    // No booted meter has ident 87654321, so the secondary selection finds nothing.
    BMbusDevice missing = addDevice("missing", 1, "87654321", BMbusAddressing.secondary);
    BJob job = waitJob((BOrd)missing.invoke(BMbusDevice.submitLivePointsDiscoveryJob, new BLivePointSearchDiscoverOptions(), null));
    assertTrue(Arrays.stream(job.log().getItems()).anyMatch(item -> item.getMessage().equals("Failed to select the secondary address")));
    assertNull(network.getNetworkDatabase().getSpecificDeviceInformation(missing));
    // A short frame starts with 0x10, and a C field whose low nibble is 0x0B is REQ_UD2, so this
    // proves no data request reached the bus.
    assertTrue(meters.getRequests().stream().noneMatch(frame -> frame[0] == 0x10 && (frame[1] & 0x0F) == 0x0B), "REQ_UD2 sent");
    assertNull(network.getSendLockActive());
    assertEquals(BJobState.failed, job.getJobState());
  }

  /**
   * J9: a device removed while its update waits for the bus fails the update, which frees the bus
   * and the database.
   */
  @Test
  public void updateOfRemovedDeviceFailsAndFreesBus() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    BMbusDevice heat = addDevice("heat", 1, "12345678", BMbusAddressing.primary);
    heat.getMbusConfig().setOverrideNetwork(false);
    // Holding the send lock makes the submitted update wait for the bus, so the device can be
    // removed before the job reaches it.
    network.lockSends(this);
    BOrd ord = (BOrd)network.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverJob,
      BEncodableList.make(new String[] { heat.getHandleOrd().toString() }), null);
    network.remove(heat);
    network.unlockSends(this);
    assertEquals(BJobState.failed, waitJob(ord).getJobState());
    assertNull(network.getSendLockActive());
    StringWriter spy = new StringWriter();
    network.getNetworkDatabase().spy(new SpyWriter(spy));
    // The database's spy output is the only place this shows that the failed update also cleared
    // its active discovery.
    assertTrue(spy.toString().contains("activeDiscovery = None"), spy.toString());
  }

  private static String identity(BMbusDevice device)
  {
    return device.getIdentNumber() + ' ' + device.getManufacturer() + ' ' + device.getVersionNumber() + ' ' + device.getDeviceTypeId();
  }
}
