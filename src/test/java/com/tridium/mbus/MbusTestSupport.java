package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tridium.mbus.actionArgSets.BPrimaryDiscoverOptions;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.history.BMbusHistoryImport;
import com.tridium.mbus.jobs.BMbusTxRxProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistoryRecordSet;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.net.BInternetAddress;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import meterstandin.Meter;
import meterstandin.MeterStandIn;

import org.junit.jupiter.api.AfterEach;

/**
 * Boots a station with a TCP/IP (or serial) M-Bus network pointed at an in-process meter stand-in,
 * with short timings, and begins behind the licence check by starting the network's comm itself.
 */
public abstract class MbusTestSupport
{
  protected MeterStandIn meters;
  protected BStation station;
  protected BMbusTcpIpNetwork network;
  private Process socat;
  private Path ptyDir;

  /** A heat meter: energy int32 (kWh), volume BCD8, flow temperature int16, date/time type F. */
  protected static Meter heatMeter(int primary, String ident)
  {
    return new Meter(primary, ident, "ABC", 1, 0x04)
      .addTelegram(Meter.hex("0406E8030000" + "0C1378563412" + "025A2C01" + "046D2A0A6F15"));
  }

  /** A water meter of another maker, version and medium: one volume record. */
  protected static Meter waterMeter(int primary, String ident)
  {
    return new Meter(primary, ident, "DEF", 2, 0x07).addTelegram(Meter.hex("0C1321436500"));
  }

  /** Energy int32 and volume BCD8 in telegram 1 (ending 1F), flow temperature and date/time in telegram 2. */
  protected static Meter twoTelegramMeter(int primary, String ident)
  {
    return new Meter(primary, ident, "ABC", 1, 0x04)
      .addTelegram(Meter.hex("0406E8030000" + "0C1378563412" + "1F"))
      .addTelegram(Meter.hex("025A2C01" + "046D2A0A6F15"));
  }

  /** Starts the meters on a free port and boots a station whose TCP/IP network is linked to them. */
  protected BMbusTcpIpNetwork boot(Meter... bus) throws Exception
  {
    meters = MeterStandIn.start(0, bus);
    network = new BMbusTcpIpNetwork();
    network.setIpAddress(new BInternetAddress("127.0.0.1:" + meters.getPort()));
    bootStation(network);
    return network;
  }

  /**
   * Starts the meters on a free port and boots a station whose serial network reaches them through
   * a pseudo-terminal that socat links to that port.
   */
  protected BMbusNetwork bootSerial(Meter... bus) throws Exception
  {
    meters = MeterStandIn.start(0, bus);
    ptyDir = Files.createTempDirectory("mbus-serial");
    Path port = ptyDir.resolve("pty");
    socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "tcp:127.0.0.1:" + meters.getPort())
      .redirectErrorStream(true).redirectOutput(ptyDir.resolve("socat.log").toFile()).start();
    waitFor(() -> Files.exists(port), "socat made no pty link");
    BMbusNetwork serial = new BMbusNetwork();
    serial.getSerialPortConfig().setPortName(port.toString());
    bootStation(serial);
    return serial;
  }

  /** Gives the network short timings, boots a station holding it and starts its comm. */
  protected void bootStation(BAbstractMbusNetwork mbusNetwork) throws Exception
  {
    mbusNetwork.setResponseTimeout(BRelTime.make(300));
    mbusNetwork.setInterMessageDelay(BRelTime.make(10));
    mbusNetwork.setInitialisationDelay(BRelTime.make(10));
    mbusNetwork.setRetryCount(1);
    station = new BStation();
    station.getDrivers().add("MbusNetwork", mbusNetwork);
    station.boot();
    mbusNetwork.getComm().start();
  }

  /** Discovery options over the address range at the search baud rate, with short timings. */
  protected static BPrimaryDiscoverOptions primaryOptions(int start, int end)
  {
    BPrimaryDiscoverOptions options = new BPrimaryDiscoverOptions();
    options.getAddrRange().setStart(start);
    options.getAddrRange().setEnd(end);
    shortProfile(options.getTxRxProfile());
    return options;
  }

  protected static void shortProfile(BMbusTxRxProfile profile)
  {
    profile.setResponseTimeout(BRelTime.make(300));
    profile.setInterMessageDelay(BRelTime.make(10));
    profile.setInitialisationDelay(BRelTime.make(10));
    profile.setRetryCount(1);
  }

  /** Waits for the job the ord names to complete, as the Workbench's job bar does. */
  protected static BJob waitJob(BOrd ord) throws Exception
  {
    BJob job = (BJob)ord.get();
    long end = System.currentTimeMillis() + 60000;
    while (!job.getJobState().isComplete() && System.currentTimeMillis() < end) Thread.sleep(20);
    assertTrue(job.getJobState().isComplete(), "job did not complete: " + job.getJobState());
    return job;
  }

  /** Waits until the condition holds, or fails after a few seconds. */
  protected static void waitFor(java.util.function.BooleanSupplier condition, String what) throws Exception
  {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
    assertTrue(condition.getAsBoolean(), what);
  }

  /**
   * A device as the device manager's learn makes it: addresses, addressing mode, baud rate (2400,
   * the meter stand-in's) and its own short timings (no retry) overriding the network's; the
   * secondary address is a heatMeter's.
   */
  protected static BMbusDevice device(int primary, String ident, BMbusAddressing mode)
  {
    BMbusDevice device = new BMbusDevice();
    device.setPrimaryAddress(primary);
    device.setSecondaryAddress(ident + "43040104");
    device.setIdentNumber(ident);
    device.setAddressMode(mode);
    device.setBaudRate(BMbusBaudRate.baud2400);
    BMbusConfig config = device.getMbusConfig();
    config.setResponseTimeout(BRelTime.make(300));
    config.setInterMessageDelay(BRelTime.make(10));
    config.setInitialisationDelay(BRelTime.make(10));
    config.setRetryCount(0);
    config.setOverrideNetwork(true);
    return device;
  }

  /** Adds such a device under the network (it starts there). */
  protected BMbusDevice addDevice(String name, int primary, String ident, BMbusAddressing mode)
  {
    BMbusDevice device = device(primary, ident, mode);
    network.add(name, device);
    return device;
  }

  /** Waits until the work queued so far on the network's worker (device actions, commands) is done. */
  protected void waitWorker() throws Exception
  {
    CountDownLatch done = new CountDownLatch(1);
    network.getWorker().post(done::countDown);
    assertTrue(done.await(20, TimeUnit.SECONDS), "worker did not finish");
  }

  /** Executes the history import and waits for the network's async queue, where it runs, to reach past it. */
  protected void execute(BMbusHistoryImport history) throws Exception
  {
    history.execute();
    CountDownLatch done = new CountDownLatch(1);
    network.postAsync(done::countDown);
    assertTrue(done.await(20, TimeUnit.SECONDS), "import did not run");
  }

  /** The records of the import's history, read back from the history service. */
  protected static BNumericTrendRecord[] historyRecords(BMbusHistoryImport history)
  {
    BIHistoryRecordSet[] records = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase()
      .getHistory(history.getHistoryId()).getRecords();
    return Arrays.copyOf(records, records.length, BNumericTrendRecord[].class);
  }

  /** A short frame 10 C A CS 16. */
  protected static String frame(int c, int a)
  {
    return String.format("10%02X%02X%02X16", c, a, (c + a) & 0xFF);
  }

  /** A long or control frame 68 L L 68 C A CI data CS 16. */
  protected static String frame(int c, int a, int ci, String data)
  {
    byte[] bytes = Meter.hex(data);
    int sum = c + a + ci;
    for (byte b : bytes) sum += b & 0xFF;
    return String.format("68%02X%02X68%02X%02X%02X%s%02X16", 3 + bytes.length, 3 + bytes.length, c, a, ci, data, sum & 0xFF);
  }

  /** The bytes in upper-case hex. */
  protected static String hex(byte[] bytes)
  {
    return HexFormat.of().withUpperCase().formatHex(bytes);
  }

  @AfterEach
  public void shutdown() throws Exception
  {
    if (station != null) station.shutdown();
    if (meters != null) meters.close();
    if (socat != null)
    {
      socat.destroy();
      socat.waitFor();
    }
    if (ptyDir != null)
    {
      try (var files = Files.list(ptyDir))
      {
        for (Path file : (Iterable<Path>)files::iterator) Files.deleteIfExists(file);
      }
      Files.deleteIfExists(ptyDir);
    }
  }
}
