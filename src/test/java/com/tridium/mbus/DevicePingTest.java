package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusTestControl;

import java.util.List;

import javax.baja.driver.BDevice;

import meterstandin.Meter;

import org.junit.jupiter.api.Test;

/**
 * J12: the device ping action, as the station's ping monitor and the Workbench invoke it.
 */
public class DevicePingTest extends MbusTestSupport
{
  /** Invokes the ping action and waits for the network's worker to run it. */
  private String ping(BMbusDevice device) throws Exception
  {
    device.ping();
    waitWorker();
    return device.getString(BDevice.health);
  }

  private byte[] lastRequest()
  {
    List<byte[]> requests = meters.getRequests();
    return requests.get(requests.size() - 1);
  }

  /** J12: a primary device's ping reads the meter and decodes its status byte. */
  @Test
  public void pingDecodesMeterStatus() throws Exception
  {
    Meter meter = heatMeter(1, "12345678");
    meter.setStatus(0x29);
    boot(meter);
    BMbusDevice device = addDevice("Meter1", 1, "12345678", BMbusAddressing.primary);
    assertTrue(ping(device).startsWith("Ok"), device.getString(BDevice.health));
    assertEquals("Application Busy; Permanent Error; ", device.getMbusMeterStatusDescription());
    assertTrue(device.getManufacturerStatusBit5());
    assertFalse(device.getManufacturerStatusBit6());
    assertEquals(0x4B, lastRequest()[1] & 0x4F);
  }

  /** A secondary device is selected (again after the reset) before REQ_UD2 to FD; REQ_SKE devices get REQ_SKE. */
  @Test
  public void secondaryAndReqSkePings() throws Exception
  {
    Meter meter = heatMeter(1, "12345678");
    meter.setStatus(0x01);
    boot(meter, heatMeter(2, "22345678"));
    BMbusDevice secondary = addDevice("Meter1", 0, "12345678", BMbusAddressing.secondary);
    assertTrue(ping(secondary).startsWith("Ok"), secondary.getString(BDevice.health));
    assertEquals("Application Busy; ", secondary.getMbusMeterStatusDescription());
    long selections = meters.getRequests().stream().filter(r -> r.length > 9 && r[5] == (byte)0xFD && r[6] == 0x52).count();
    assertEquals(2, selections);
    assertEquals((byte)0xFD, lastRequest()[2]);

    BMbusDevice reqSke = addDevice("Meter2", 2, "22345678", BMbusAddressing.primary);
    reqSke.setReqSkeCapable(true);
    assertTrue(ping(reqSke).startsWith("Ok"), reqSke.getString(BDevice.health));
    assertEquals(0x49, lastRequest()[1]);
    assertEquals(2, lastRequest()[2]);
  }

  /** No answer fails the ping; a network in test mode reports ok without any traffic. */
  @Test
  public void silentMeterFailsUnlessTestMode() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    BMbusDevice device = addDevice("Meter1", 1, "12345678", BMbusAddressing.primary);
    meters.getMeter("12345678").setSilent(true);
    assertTrue(ping(device).endsWith("timeout"), device.getString(BDevice.health));
    assertTrue(device.getStatus().isDown());

    network.setTestMode(BMbusTestControl.oneShot);
    meters.clearRequests();
    station.pingNow();
    assertTrue(device.getString(BDevice.health).startsWith("Ok"), device.getString(BDevice.health));
    assertFalse(device.getStatus().isDown());
    assertTrue(meters.getRequests().isEmpty());
  }
}
