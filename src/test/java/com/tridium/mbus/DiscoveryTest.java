package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.actionArgSets.BPrimaryDiscoverOptions;
import com.tridium.mbus.db.BMbusDeviceData;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.learn.BMbusDeviceEntry;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.net.BInternetAddress;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.Test;

public class DiscoveryTest extends MbusTestSupport
{
  /** J1: the licence check refuses the network in a station: fatal fault and no connection. */
  @Test
  public void licenceRefusalKeepsCommClosed() throws Exception
  {
    try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
    {
      network = new BMbusTcpIpNetwork();
      network.setIpAddress(new BInternetAddress("127.0.0.1:" + server.getLocalPort()));
      station = new BStation();
      station.getDrivers().add("MbusNetwork", network);
      station.boot();
      assertTrue(network.isFatalFault());
      assertTrue(network.getFaultCause().contains("not licensed"), network.getFaultCause());
      assertFalse(network.getComm().isCommStarted());
      server.setSoTimeout(1500);
      assertThrows(SocketTimeoutException.class, () -> server.accept().close());
    }
  }

  /** J4: a primary range scan puts each meter in the network database. */
  @Test
  public void primaryRangeScanFillsDatabase() throws Exception
  {
    boot(heatMeter(1, "12345678"), heatMeter(3, "22345678"));
    BOrd ord = (BOrd)network.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverRangeJob, primaryOptions(1, 3), null);
    BJob job = waitJob(ord);
    assertEquals(BJobState.success, job.getJobState());
    BMbusDeviceData[] found = network.getNetworkDatabase().getDynamicDeviceData();
    assertEquals(2, found.length);
    assertEquals("12345678", found[0].getIdentNumber());
    assertEquals(3, found[1].getPrimaryAddress());

    // Address 3 answers at the first rate, which leaves no address for the second.
    BPrimaryDiscoverOptions twoRates = primaryOptions(3, 3);
    twoRates.getBaudRates().add(null, BMbusBaudRate.baud2400);
    twoRates.getBaudRates().add(null, BMbusBaudRate.baud9600);
    job = waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverRangeJob, twoRates, null));
    assertEquals(BJobState.success, job.getJobState());
    assertTrue(Arrays.stream(job.log().getItems()).noneMatch(item -> item.getMessage().startsWith("Scan failed")));
  }

  /** J4: a serial network's scan without baud rates fails, and frees the bus and the database. */
  @Test
  public void serialScanWithoutBaudRatesFails() throws Exception
  {
    BMbusNetwork serial = bootSerial(heatMeter(1, "12345678"));
    BOrd ord = (BOrd)serial.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverRangeJob, primaryOptions(1, 1), null);
    assertEquals(BJobState.failed, waitJob(ord).getJobState());
    assertNull(serial.getSendLockActive());
    StringWriter spy = new StringWriter();
    serial.getNetworkDatabase().spy(new SpyWriter(spy));
    assertTrue(spy.toString().contains("activeDiscovery = None"), spy.toString());
  }

  /**
   * J5: the single-device scan asks FE, which the one meter on the bus answers whatever its address;
   * retry count 0 (no initial SND_NKE) on a fresh network still has timings to send with.
   */
  @Test
  public void singleDeviceScanFindsMeterAtFE() throws Exception
  {
    boot(heatMeter(7, "12345678"));
    BPrimaryDiscoverOptions options = primaryOptions(1, 3);
    options.getTxRxProfile().setRetryCount(0);
    BOrd ord = (BOrd)network.invoke(BAbstractMbusNetwork.submitSingleDeviceDiscoveryJob, options, null);
    assertEquals(BJobState.success, waitJob(ord).getJobState());
    BMbusDeviceData[] found = network.getNetworkDatabase().getDynamicDeviceData();
    assertEquals(1, found.length);
    assertEquals("12345678", found[0].getIdentNumber());
    assertEquals(7, found[0].getPrimaryAddress());
    assertTrue(found[0].getJustDetected());
    assertTrue(meters.getRequests().stream().anyMatch(r -> r.length == 5 && r[2] == (byte)0xFE));
  }

  /** J8: device learn after a scan gives an entry per meter just found and echoes the scan's log. */
  @Test
  public void deviceLearnListsMetersFoundByScan() throws Exception
  {
    boot(heatMeter(1, "12345678"), heatMeter(3, "22345678"));
    BOrd scan = (BOrd)network.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverRangeJob, primaryOptions(1, 3), null);
    waitJob(scan);
    BOrd ord = (BOrd)network.invoke(BAbstractMbusNetwork.submitDeviceDiscoveryJob, scan, null);
    BJob job = waitJob(ord);
    assertEquals(BJobState.success, job.getJobState());
    BMbusDeviceEntry[] entries = job.getChildren(BMbusDeviceEntry.class);
    assertEquals(2, entries.length);
    assertEquals(1, entries[0].getPrimaryAddress());
    assertEquals("22345678", entries[1].getIdentNumber());
    assertTrue(entries[1].getTxRxMbusConfig().getOverrideNetwork());
    long logged = Arrays.stream(((BJob)scan.get()).log().getItems()).filter(item -> !item.getMessage().isBlank()).count();
    assertTrue(logged > 2);
    assertEquals(logged, Arrays.stream(job.log().getItems()).filter(item -> item.getMessage().startsWith("--> ")).count());
  }
}
