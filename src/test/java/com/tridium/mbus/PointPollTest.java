package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.actionArgSets.BLivePointSearchDiscoverOptions;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusCommandCodes;
import com.tridium.mbus.enums.BMbusNumberType;
import com.tridium.mbus.enums.BMbusVifCodes;
import com.tridium.mbus.learn.BMbusPointEntry;
import com.tridium.mbus.point.BMbusProxyExt;
import com.tridium.mbus.ui.BMbusPointManager;

import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BMonth;

import meterstandin.Meter;

import org.junit.jupiter.api.Test;

/** Proxy points polled through the poll scheduler and written through their proxy extension. */
public class PointPollTest extends MbusTestSupport
{
  /**
   * Learns the device's points as the point manager does: a live search, point discovery from its
   * result, and the manager's Add of the entries.
   */
  private void learnPoints(BMbusDevice device) throws Exception
  {
    BOrd live = device.submitLivePointsDiscoveryJob(new BLivePointSearchDiscoverOptions());
    waitJob(live);
    BJob job = waitJob(network.submitPointDiscoveryJob(BOrdList.make(new BOrd[] { device.getSlotPathOrd(), live })));
    BMbusPointManager manager = new BMbusPointManager();
    manager.loadValue(device.getPoints());
    manager.getLearn().newComponents(job.getChildren(BMbusPointEntry.class));
    waitWorker();
  }

  private static BStatusValue out(BMbusDevice device, String name)
  {
    return ((BControlPoint)device.getPoints().get(name)).getOutStatusValue();
  }

  private static double value(BMbusDevice device, String name)
  {
    BStatusValue out = out(device, name);
    assertTrue(out.getStatus().isOk(), name + " status " + out.getStatus());
    return ((BStatusNumeric)out).getValue();
  }

  /** J21: the scheduler polls primary and secondary addressed points across a two-telegram reply. */
  @Test
  public void pollReadsPointsAcrossTelegrams() throws Exception
  {
    boot(twoTelegramMeter(5, "12345678"), twoTelegramMeter(6, "22345678"));
    BMbusDevice primary = addDevice("Primary", 5, "12345678", BMbusAddressing.primary);
    BMbusDevice secondary = addDevice("Secondary", 0, "22345678", BMbusAddressing.secondary);
    learnPoints(primary);
    learnPoints(secondary);
    meters.getMeter("22345678").setRecords(1, Meter.hex("0406D0070000" + "0C1378563412" + "1F"));
    // A numeric point made from the learned date/time point gets the time in milliseconds.
    BNumericPoint date = new BNumericPoint();
    for (BControlPoint point : primary.getPoints().getPoints())
      if (((BMbusProxyExt)point.getProxyExt()).getNumberType() == BMbusNumberType.dateIp) date.setProxyExt((BMbusProxyExt)point.getProxyExt().newCopy());
    primary.getPoints().add("DateNumber", date);
    waitWorker();

    network.getPollScheduler().pollNow();
    assertEquals(BAbsTime.make(2011, BMonth.may, 15, 10, 42).getMillis(), value(primary, "DateNumber"));
    assertEquals(1000000, value(primary, "Energy"));
    assertEquals(12345.678, value(primary, "Volume"), 1e-9);
    assertEquals(30, value(primary, "Flow_Temperature1_R"), 1e-9);
    assertEquals(2000000, value(secondary, "Energy"));
    assertEquals(30, value(secondary, "Flow_Temperature1_R"), 1e-9);

    // The next poll starts again at telegram 1 and reads the second telegram's new value.
    meters.getMeter("12345678").setRecords(2, Meter.hex("025A5E01" + "046D2A0A6F15"));
    station.pollNow();
    assertEquals(35, value(primary, "Flow_Temperature1_R"), 1e-9);
    assertEquals(1000000, value(primary, "Energy"));
  }

  /**
   * Learned points carry a unit of their own scale and dimension: m³/min, US gallons per minute and
   * per hour, kVARh and J/h.
   */
  @Test
  public void pointsGetUnitsOfTheirScale() throws Exception
  {
    boot(new Meter(5, "12345678", "ABC", 1, 0x07).addTelegram(Meter.hex("044401000000" + "04FB2401000000" + "04FB2601000000" + "04FB0201000000" + "043301000000")));
    BMbusDevice device = addDevice("Meter", 5, "12345678", BMbusAddressing.primary);
    learnPoints(device);
    StringBuilder units = new StringBuilder();
    for (BControlPoint point : device.getPoints().getPoints())
      units.append(((BFacets)point.getProxyExt().get(BMbusProxyExt.deviceFacets)).getFacet("units")).append('|');
    assertEquals("cubic meters per minute;m&#xb3;/min;(m3)(s-1);0.016666666666666666;0.0|"
      + "gallons per minute;gal/min;(m3)(s-1);6.30901964E-5;0.0|"
      + "gallons per hour;gal/hr;(m3)(s-1);1.0515032733333334E-6;0.0|"
      + "kilovolt ampere reactive hour;kVAR-hr;(kg)(m2)(s-2);3600000.0;0.0|"
      + "joule hour;J/hr;(kg)(m2)(s-3);2.777777777777778E-4;0.0|", units.toString());
  }

  /** A point in device mode 1 at address 1 is polled apart from the mode 0 points at address 150. */
  @Test
  public void pollGroupsKeepAddressAndModeApart() throws Exception
  {
    boot(heatMeter(1, "12345678"), heatMeter(150, "22345678"));
    BMbusProxyExt ext = new BMbusProxyExt();
    ext.setDeviceMode(1);
    BNumericPoint point = new BNumericPoint();
    point.setProxyExt(ext);
    addDevice("One", 1, "12345678", BMbusAddressing.primary).getPoints().add("Mode1", point);
    BMbusDevice device = addDevice("Meter", 150, "22345678", BMbusAddressing.primary);
    learnPoints(device);
    station.pollNow();
    assertEquals(1000000, value(device, "Energy"));
  }

  /** A record the meter stops sending leaves its point stale; a silent meter faults its points only. */
  @Test
  public void missingRecordStaleSilentMeterFault() throws Exception
  {
    boot(twoTelegramMeter(5, "12345678"), twoTelegramMeter(6, "22345678"));
    BMbusDevice primary = addDevice("Primary", 5, "12345678", BMbusAddressing.primary);
    BMbusDevice secondary = addDevice("Secondary", 0, "22345678", BMbusAddressing.secondary);
    learnPoints(primary);
    learnPoints(secondary);
    station.pollNow();
    assertEquals(30, value(secondary, "Flow_Temperature1_R"), 1e-9);

    meters.getMeter("22345678").setRecords(2, Meter.hex("046D2A0A6F15"));
    meters.getMeter("12345678").setSilent(true);
    station.pollNow();
    BStatusValue flow = out(secondary, "Flow_Temperature1_R");
    assertTrue(flow.getStatus().isStale() && !flow.getStatus().isFault(), "status " + flow.getStatus());
    assertEquals(30, ((BStatusNumeric)flow).getValue(), 1e-9);
    assertEquals(1000000, value(secondary, "Energy"));
    for (BControlPoint point : primary.getPoints().getPoints())
    {
      assertTrue(point.getOutStatusValue().getStatus().isFault(), point.getName());
      assertFalse(point.getProxyExt().getFaultCause().isEmpty());
    }
  }

  /** A writable point with its DIF/VIF codes, as the user sets them in the property sheet. */
  private static BNumericWritable writable(BMbusDevice device, BMbusCommandCodes dif)
  {
    BNumericWritable point = new BNumericWritable();
    BMbusProxyExt ext = new BMbusProxyExt();
    ext.setMbusDifCode(dif);
    ext.setMbusVifCode(BMbusVifCodes.none);
    point.setProxyExt(ext);
    device.getPoints().add("Setpoint", point);
    return point;
  }

  /** J22: a written value goes to the meter in a SND_UD (as BCD here) and the next poll reads it back. */
  @Test
  public void writeSendsValueThatPollReadsBack() throws Exception
  {
    Meter meter = new Meter(5, "12345678", "ABC", 1, 0x04).addTelegram(Meter.hex("0C0078563412" + "025A2C01"));
    boot(meter);
    BMbusDevice device = addDevice("Meter", 5, "12345678", BMbusAddressing.primary);
    learnPoints(device);
    BNumericWritable point = writable(device, BMbusCommandCodes.mbus_bcd_8digit);
    waitWorker();

    point.invoke(BNumericWritable.set, BDouble.make(4321), null);
    BMbusProxyExt ext = (BMbusProxyExt)point.getProxyExt();
    waitFor(() -> ((BStatusNumeric)ext.getWriteValue()).getValue() == 4321, "write ok");
    assertEquals("", ext.getFaultCause());
    assertEquals("0C0021430000025A2C01", hex(meter.getRecords(1)));
    station.pollNow();
    assertEquals(4.321, value(device, "Energy"), 1e-9);
  }

  /** A colliding secondary selection, a DIF code that cannot be encoded and a meter that does not answer fail the write. */
  @Test
  public void writeFailsOnCollisionUnknownCodeOrNoReply() throws Exception
  {
    boot(new Meter(5, "12345678", "ABC", 1, 0x04).addTelegram(Meter.hex("0C0078563412")),
      new Meter(6, "12345678", "ABC", 1, 0x04).addTelegram(Meter.hex("0C0078563412")));
    BNumericWritable twin = writable(addDevice("Twin", 0, "12345678", BMbusAddressing.secondary), BMbusCommandCodes.mbus_bcd_8digit);
    BNumericWritable none = writable(addDevice("Meter", 5, "12345678", BMbusAddressing.primary), BMbusCommandCodes.none);
    BNumericWritable absent = writable(addDevice("Absent", 7, "87654321", BMbusAddressing.primary), BMbusCommandCodes.mbus_bcd_8digit);
    waitWorker();
    twin.invoke(BNumericWritable.set, BDouble.make(1), null);
    none.invoke(BNumericWritable.set, BDouble.make(2), null);
    absent.invoke(BNumericWritable.set, BDouble.make(3), null);
    waitFor(() -> !twin.getProxyExt().getFaultCause().isEmpty() && !none.getProxyExt().getFaultCause().isEmpty()
      && !absent.getProxyExt().getFaultCause().isEmpty(), "all writes failed");
    assertTrue(twin.getOutStatusValue().getStatus().isFault());
    assertTrue(twin.getProxyExt().getFaultCause().contains("Collision"), twin.getProxyExt().getFaultCause());
    assertTrue(none.getProxyExt().getFaultCause().contains("MBusDifCode"), none.getProxyExt().getFaultCause());
    assertTrue(absent.getOutStatusValue().getStatus().isFault());
    for (Meter meter : meters.getMeters()) assertEquals("0C0078563412", hex(meter.getRecords(1)));
  }
}
