package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.actionArgSets.BPrimaryDiscoverOptions;
import com.tridium.mbus.db.BMbusDeviceData;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;

import java.util.List;

import javax.baja.driver.BDevice;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.serial.BSerialHelper;

import org.junit.jupiter.api.Test;

/**
 * J2: the serial network over a pseudo-terminal that socat links to the meter stand-in.
 */
public class SerialNetworkTest extends MbusTestSupport
{
  /** Discovery and a device ping run over the serial port, each frame at its message's baud rate. */
  @Test
  public void discoveryAndPingOverSerialPort() throws Exception
  {
    BMbusNetwork serial = bootSerial(heatMeter(1, "12345678"));
    // The port name keys the writes BSerialHelper records, read after discovery and again around
    // the ping.
    String port = serial.getSerialPortConfig().getPortName();

    // Address 1 answers at the first rate, so the second rate scans only address 2.
    BPrimaryDiscoverOptions options = primaryOptions(1, 2);
    options.getBaudRates().add(null, BMbusBaudRate.baud2400);
    options.getBaudRates().add(null, BMbusBaudRate.baud9600);
    BOrd ord = (BOrd)serial.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverRangeJob, options, null);
    assertEquals(BJobState.success, waitJob(ord).getJobState());
    BMbusDeviceData[] found = serial.getNetworkDatabase().getDynamicDeviceData();
    assertEquals(1, found.length);
    assertEquals("12345678", found[0].getIdentNumber());
    // The database entry keeps the rate the meter answered at, not the last rate scanned.
    assertEquals(BMbusBaudRate.baud2400, found[0].getBaudRate());
    List<String> writes = BSerialHelper.getWrites(port);
    // If no write starts with 9600 the index is -1, which fails the next assertion.
    int first9600 = writes.indexOf(writes.stream().filter(w -> w.startsWith("9600:")).findFirst().orElse(null));
    assertTrue(first9600 > 0, writes.toString());
    // Together with the next line, all 2400 writes must come before all 9600 writes, so the rates
    // are never interleaved.
    assertTrue(writes.subList(0, first9600).stream().allMatch(w -> w.startsWith("2400:")), writes.toString());
    assertTrue(writes.subList(first9600, writes.size()).stream().allMatch(w -> w.startsWith("9600:")), writes.toString());
    assertTrue(writes.contains("2400:107B017C16"), writes.toString());
    assertTrue(writes.contains("9600:1040024216") && !writes.contains("9600:1040014116"), writes.toString());

    BMbusDevice device = device(1, "12345678", BMbusAddressing.primary);
    device.setBaudRate(BMbusBaudRate.baud4800);
    serial.add("Meter1", device);
    // Counting first lets the sublist below hold only the ping's writes.
    int before = BSerialHelper.getWrites(port).size();
    device.invoke(BDevice.ping, null, null);
    waitFor(() -> device.getString(BDevice.health).startsWith("Ok"), "device ping did not succeed");
    List<String> pings = BSerialHelper.getWrites(port);
    pings = pings.subList(before, pings.size());
    // The dots accept any hex digit in those positions.
    assertTrue(pings.stream().anyMatch(w -> w.matches("4800:10.B01..16")), pings.toString());
    // Every ping frame uses the device's own rate, not the discovery rates.
    assertTrue(pings.stream().allMatch(w -> w.startsWith("4800:")), pings.toString());
  }
}
