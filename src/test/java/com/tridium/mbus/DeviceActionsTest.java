package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusAppReset;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.enums.BMbusCommandCodes;
import com.tridium.mbus.enums.BMbusCommandTypes;
import com.tridium.mbus.enums.BMbusModeChange;
import com.tridium.mbus.jobs.BMbusAssignBaudRateData;
import com.tridium.mbus.point.BMbusProxyExt;
import com.tridium.mbus.types.BMbusCommand;
import com.tridium.mbus.utils.MbusDataDecoderIEC870;

import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BNumericPoint;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BInteger;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;

import meterstandin.Meter;

import org.junit.jupiter.api.Test;

/**
 * The device actions (J13-J19), invoked as the station or Workbench does, checked by the frames
 * that reached the meter stand-in and by the state of the meters and the devices.
 */
public class DeviceActionsTest extends MbusTestSupport
{
  /** J13: SND_NKE (after the selection for a secondary device); the meters restart at telegram 1. */
  @Test
  public void resetDatalinkRestartsMeters() throws Exception
  {
    BMbusDevice[] devices = bootTwoDevices();
    for (BMbusDevice device : devices) device.invoke(BMbusDevice.resetDatalink, null, null);
    waitWorker();
    assertEquals(List.of(frame(0x40, 1), select(0x53, "22345678"), frame(0x40, 0xFD)), frames());
    for (Meter meter : meters.getMeters()) assertEquals(1, meter.getCurrentTelegram());
    assertFalse(meters.getMeter("22345678").isSelected());
    assertTrue(devices[0].getFcBitState() && devices[1].getFcBitState());
  }

  /**
   * A selection two meters answer (collision) stops the reset before its SND_NKE, and a command
   * before its SND_UD, leaving the device's readout mode as it was.
   */
  @Test
  public void collidingSelectionStopsResetAndCommand() throws Exception
  {
    boot(heatMeter(1, "12345678"), heatMeter(2, "12345679"));
    BMbusDevice device = addDevice("wildcard", 0, "1234567F", BMbusAddressing.secondary);
    device.invoke(BMbusDevice.resetDatalink, null, null);
    BMbusCommand command = new BMbusCommand();
    command.setCommandType(BMbusCommandTypes.command);
    command.setCommand("040610270000");
    command.setReadoutModeNumber(2);
    command.setModeChange(BMbusModeChange.capable);
    device.add("command", command);
    command.invoke(BMbusCommand.execute, null, null);
    waitWorker();
    List<String> sent = frames();
    assertEquals(2, sent.size(), "the two selections only: " + sent);
    assertEquals(select(0x53, "1234567F"), sent.get(0));
    assertEquals(0, device.getReadoutModeNumber());
  }

  /** J14: SND_UD CI 50 with reset type and sub-telegram (low nibble); the meters restart at 1. */
  @Test
  public void resetApplicationRestartsMeters() throws Exception
  {
    BMbusDevice[] devices = bootTwoDevices();
    for (BMbusDevice device : devices)
    {
      device.setApplicationResetType(BMbusAppReset.userData);
      device.setSubTelegramNumber(18);
      device.invoke(BMbusDevice.resetApplication, null, null);
    }
    waitWorker();
    assertEquals(List.of(frame(0x43, 1, 0x50, "12"), select(0x53, "22345678"), frame(0x43, 0xFD, 0x50, "12")), frames());
    for (Meter meter : meters.getMeters()) assertEquals(1, meter.getCurrentTelegram());
  }

  /** J15: REQ_UD1 carries the device's FCB, which toggles; each meter acknowledges (no retry). */
  @Test
  public void alarmProtocolSendsReqUd1() throws Exception
  {
    BMbusDevice[] devices = bootTwoDevices();
    devices[0].invoke(BMbusDevice.alarmProtocol, null, null);
    devices[0].invoke(BMbusDevice.alarmProtocol, null, null);
    devices[1].invoke(BMbusDevice.alarmProtocol, null, null);
    waitWorker();
    assertEquals(List.of(frame(0x5A, 1), frame(0x7A, 1), select(0x53, "22345678"), frame(0x5A, 0xFD)), frames());
    assertFalse(devices[0].getFcBitState());
    assertTrue(devices[1].getFcBitState());
  }

  /** J16: a device's assignAddress moves its meter (secondary: after selection) and its primaryAddress. */
  @Test
  public void deviceAssignAddressMovesMeter() throws Exception
  {
    BMbusDevice[] devices = bootTwoDevices();
    for (int i = 0; i < 2; i++)
    {
      devices[i].invoke(BMbusDevice.assignAddress, BInteger.make(7 + i), null);
      assertEquals(BJobState.success, waitJob(lastJob().getHandleOrd()).getJobState());
      assertEquals(7 + i, devices[i].getPrimaryAddress());
      assertEquals(7 + i, meters.getMeters().get(i).getPrimaryAddress());
    }
    assertEquals(List.of(frame(0x53, 1, 0x51, "017A07"), frame(0x5B, 7),
      select(0x53, "22345678"), frame(0x53, 0xFD, 0x51, "017A08"), frame(0x5B, 8)), frames());
  }

  /** J16: the network's assignAddress has no device: address FE, the network's rate and timings. */
  @Test
  public void networkAssignAddressMovesOnlyMeter() throws Exception
  {
    Meter meter = heatMeter(1, "12345678");
    boot(meter);
    network.invoke(BAbstractMbusNetwork.assignAddress, BInteger.make(9), null);
    assertEquals(BJobState.success, waitJob(lastJob().getHandleOrd()).getJobState());
    assertEquals(9, meter.getPrimaryAddress());
    assertEquals(List.of(frame(0x43, 0xFE, 0x51, "017A09"), frame(0x5B, 9)), frames());
  }

  /** J16: no answer at the new address fails the job and the device keeps its address. */
  @Test
  public void unansweredAssignAddressFails() throws Exception
  {
    Meter meter = heatMeter(1, "12345678");
    boot(meter);
    BMbusDevice device = addDevice("meter", 1, "12345678", BMbusAddressing.primary);
    meter.setSilent(true);
    device.invoke(BMbusDevice.assignAddress, BInteger.make(7), null);
    assertEquals(BJobState.failed, waitJob(lastJob().getHandleOrd()).getJobState());
    assertEquals(1, device.getPrimaryAddress());
  }

  /**
   * J17: both control frames acknowledged change the meter's and the device's rate; a meter that
   * does not answer keeps the device's old rate and fails the job, the next device still changes.
   */
  @Test
  public void assignBaudRate() throws Exception
  {
    BMbusDevice[] devices = bootTwoDevices();
    meters.getMeters().get(1).setSilent(true);
    BMbusAssignBaudRateData data =
      new BMbusAssignBaudRateData(BMbusBaudRate.baud9600, new BMbusDevice[] { devices[1], devices[0] });
    BOrd job = (BOrd)network.invoke(BAbstractMbusNetwork.submitAssignBaudRateJob, data, null);
    assertEquals(BJobState.failed, waitJob(job).getJobState());
    assertEquals(BMbusBaudRate.baud2400, devices[1].getBaudRate());
    assertEquals(BMbusBaudRate.baud9600, devices[0].getBaudRate());
    assertEquals(9600, meters.getMeters().get(0).getBaudRate());
    List<String> frames = frames();
    assertEquals(List.of(frame(0x53, 1, 0xBD, ""), frame(0x53, 1, 0xBD, "")), frames.subList(frames.size() - 2, frames.size()));
  }

  /** J18: optimiseReads plans the reads from the points; the time for n reads at the device's rate. */
  @Test
  public void readPlanning() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    BMbusDevice device = addDevice("meter", 1, "12345678", BMbusAddressing.primary);
    BNumericPoint point = new BNumericPoint();
    BMbusProxyExt ext = new BMbusProxyExt();
    ext.setRecordNumber(3);
    point.setProxyExt(ext);
    device.getPoints().add("energy", point);
    device.setCycleQuantity(4);
    device.invoke(BMbusDevice.optimiseReads, null, null);
    waitWorker();
    assertEquals(3, device.getMaxSpecialFunctionReads());
    assertTrue(device.getAllowMultipleRecords());
    assertEquals(1, device.getCycleQuantity());
    device.getPoints().remove("energy");
    waitWorker();
    assertEquals(0, device.getMaxSpecialFunctionReads());
    assertFalse(device.getAllowMultipleRecords());
    // 2400 baud (T(5) = 22 ms, T(256) = 1173 ms), reset, 10 ms delays: T(5)+10 + 3 T(5) + 3 T(256) + 2*10
    BRelTime time = (BRelTime)device.invoke(BMbusDevice.calculateTimeForConcurrentReads, BInteger.make(3), null);
    assertEquals(22 + 10 + 3 * 22 + 3 * 1173 + 20, time.getMillis());
  }

  /**
   * J19: a command in another readout mode has the capable sibling change the mode first; each
   * goes out as SND_UD CI 51 with its bytes (and the preset date, a child's as type F too), and the
   * meter takes the values.
   */
  @Test
  public void commandChangesModeThenSends() throws Exception
  {
    Meter meter = heatMeter(1, "12345678");
    boot(meter);
    BMbusDevice device = addDevice("meter", 1, "12345678", BMbusAddressing.primary);
    BMbusCommand mode = new BMbusCommand();
    mode.setCommandType(BMbusCommandTypes.command);
    mode.setCommand("040610270000");
    mode.setReadoutModeNumber(2);
    mode.setModeChange(BMbusModeChange.capable);
    BMbusCommand setClock = new BMbusCommand();
    setClock.setCommandType(BMbusCommandTypes.commandWithPresetDateAndTime);
    setClock.setCommand("046D");
    setClock.setReadoutModeNumber(2);
    setClock.setPresetDateAndTime(BAbsTime.make(2024, BMonth.march, 15, 10, 42));
    BMbusCommand child = new BMbusCommand();
    child.setCommandType(BMbusCommandTypes.commandWithPresetDateAndTime);
    child.setCommand("046D");
    child.setPresetDateAndTime(BAbsTime.make(2031, BMonth.november, 7, 6, 5));
    child.setReadoutModeNumber(2);
    setClock.add("child", child);
    device.add("mode", mode);
    device.add("setClock", setClock);
    setClock.invoke(BMbusCommand.execute, null, null);
    waitWorker();
    assertEquals(List.of(frame(0x53, 1, 0x51, "040610270000"), frame(0x73, 1, 0x51, "046D2A2A0F33046D0526E73B")), frames());
    assertEquals(2, device.getReadoutModeNumber());
    assertEquals("0406102700000C1378563412025A2C01046D0526E73B", hex(meter.getRecords(1)));
    // The nested command executed on its own goes to the device of its parent command.
    child.invoke(BMbusCommand.execute, null, null);
    waitWorker();
    assertEquals(frame(0x53, 1, 0x51, "046D0526E73B"), frames().get(2));
  }

  /** Children of the current date-time and date types with no text send their headers and now as type F and G. */
  @Test
  public void commandSendsCurrentDateChildrenWithoutText() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    BMbusDevice device = addDevice("meter", 1, "12345678", BMbusAddressing.primary);
    BMbusCommand command = new BMbusCommand();
    command.setCommandType(BMbusCommandTypes.command);
    command.setCommand("0C0699887766");
    BMbusCommand dateAndTime = new BMbusCommand();
    dateAndTime.setCommandType(BMbusCommandTypes.currentDateAndTime);
    command.add("dateAndTime", dateAndTime);
    BMbusCommand date = new BMbusCommand();
    date.setCommandType(BMbusCommandTypes.currentDate);
    command.add("date", date);
    device.add("command", command);
    long before = BAbsTime.now().getMillis();
    command.invoke(BMbusCommand.execute, null, null);
    waitWorker();
    long after = BAbsTime.now().getMillis();
    List<String> sent = frames();
    assertEquals(1, sent.size());
    String data = sent.get(0).substring(14, sent.get(0).length() - 4);
    assertEquals("0C0699887766046D", data.substring(0, 16));
    assertTrue(data.substring(16, 24).equals(now(before, BMbusCommandCodes.cp_32date))
      || data.substring(16, 24).equals(now(after, BMbusCommandCodes.cp_32date)), data);
    assertEquals("026C" + now(after, BMbusCommandCodes.cp_16date), data.substring(24));
  }

  /**
   * A preset-date command whose text gives no date size sends no date; a one-byte child and a
   * current date child with its own header follow it, the date as type G.
   */
  @Test
  public void commandSendsChildrenAfterUnsizedDate() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    BMbusDevice device = addDevice("meter", 1, "12345678", BMbusAddressing.primary);
    BMbusCommand command = new BMbusCommand();
    command.setCommandType(BMbusCommandTypes.commandWithPresetDateAndTime);
    command.setCommand("066D");
    BMbusCommand filler = new BMbusCommand();
    filler.setCommandType(BMbusCommandTypes.command);
    filler.setCommand("2F");
    command.add("filler", filler);
    BMbusCommand date = new BMbusCommand();
    date.setCommandType(BMbusCommandTypes.currentDate);
    date.setCommand("426C");
    command.add("date", date);
    device.add("command", command);
    command.invoke(BMbusCommand.execute, null, null);
    waitWorker();
    assertEquals(List.of(frame(0x53, 1, 0x51, "066D2F426C" + now(BAbsTime.now().getMillis(), BMbusCommandCodes.cp_16date))), frames());
  }

  /** The time in hex, encoded as the given date type. */
  private static String now(long millis, BMbusCommandCodes type)
  {
    return hex(MbusDataDecoderIEC870.encode(new BStatusNumeric(millis, BStatus.ok), type));
  }

  /** Two meters at 1 and 2, each at telegram 2 of two; a primary and a secondary device for them. */
  private BMbusDevice[] bootTwoDevices() throws Exception
  {
    boot(heatMeter(1, "12345678").addTelegram(Meter.hex("0406E8030000")),
      heatMeter(2, "22345678").addTelegram(Meter.hex("0406E8030000")));
    for (Meter meter : meters.getMeters()) meter.setCurrentTelegram(2);
    return new BMbusDevice[] { addDevice("primary", 1, "12345678", BMbusAddressing.primary),
      addDevice("secondary", 0, "22345678", BMbusAddressing.secondary) };
  }

  /** The job submitted last to the station's job service. */
  private static BJob lastJob()
  {
    BJob[] jobs = ((BJobService)Sys.getService(BJobService.TYPE)).getChildren(BJob.class);
    return jobs[jobs.length - 1];
  }

  /** The frames that reached the bus, in hex. */
  private List<String> frames()
  {
    List<String> frames = new ArrayList<>();
    for (byte[] frame : meters.getRequests()) frames.add(hex(frame));
    return frames;
  }

  /** The selection of a heatMeter's secondary address (ident least significant byte first). */
  private static String select(int c, String ident)
  {
    String bcd = ident.substring(6) + ident.substring(4, 6) + ident.substring(2, 4) + ident.substring(0, 2);
    return frame(c, 0xFD, 0x52, bcd + "43040104");
  }
}
