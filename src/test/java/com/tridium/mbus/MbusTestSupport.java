package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tridium.mbus.actionArgSets.BPrimaryDiscoverOptions;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.jobs.BMbusTxRxProfile;

import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.net.BInternetAddress;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;

import meterstandin.Meter;
import meterstandin.MeterStandIn;

import org.junit.jupiter.api.AfterEach;

/**
 * Boots a station with a TCP/IP M-Bus network pointed at an in-process meter stand-in, with short
 * timings, and begins behind the licence check by starting the network's comm itself.
 */
public abstract class MbusTestSupport
{
  protected MeterStandIn meters;
  protected BStation station;
  protected BMbusTcpIpNetwork network;

  /** A heat meter: energy int32 (kWh), volume BCD8, flow temperature int16, date/time type F. */
  protected static Meter heatMeter(int primary, String ident)
  {
    return new Meter(primary, ident, "ABC", 1, 0x04)
      .addTelegram(Meter.hex("0406E8030000" + "0C1378563412" + "025A2C01" + "046D2A0A6F15"));
  }

  /** Starts the meters on a free port and boots a station whose TCP/IP network is linked to them. */
  protected BMbusTcpIpNetwork boot(Meter... bus) throws Exception
  {
    meters = MeterStandIn.start(0, bus);
    network = new BMbusTcpIpNetwork();
    network.setIpAddress(new BInternetAddress("127.0.0.1:" + meters.getPort()));
    network.setResponseTimeout(BRelTime.make(300));
    network.setInterMessageDelay(BRelTime.make(10));
    network.setInitialisationDelay(BRelTime.make(10));
    network.setRetryCount(1);
    station = new BStation();
    station.getDrivers().add("MbusNetwork", network);
    station.boot();
    network.getComm().start();
    return network;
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
   * A device as the device manager's learn makes it: addresses, addressing mode and baud rate
   * (2400, the meter stand-in's); the secondary address is a heatMeter's.
   */
  protected static BMbusDevice device(int primary, String ident, BMbusAddressing mode)
  {
    BMbusDevice device = new BMbusDevice();
    device.setPrimaryAddress(primary);
    device.setSecondaryAddress(ident + "43040104");
    device.setIdentNumber(ident);
    device.setAddressMode(mode);
    device.setBaudRate(BMbusBaudRate.baud2400);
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
    java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    network.getWorker().post(done::countDown);
    assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS), "worker did not finish");
  }

  @AfterEach
  public void shutdown() throws Exception
  {
    if (station != null) station.shutdown();
    if (meters != null) meters.close();
  }
}
