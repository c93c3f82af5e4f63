package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.history.BMbusHistoryImport;
import com.tridium.mbus.mspec.BManuSpecDef;
import com.tridium.mbus.mspec.BManuSpecDefElement;
import com.tridium.mbus.mspec.BManuSpecDefElementBcd;
import com.tridium.mbus.mspec.BManuSpecDefElementBit;
import com.tridium.mbus.mspec.BManuSpecDefElementHex;
import com.tridium.mbus.mspec.BManuSpecDefElementInt;
import com.tridium.mbus.mspec.BManuSpecDefElementReal;
import com.tridium.mbus.mspec.BManuSpecDefElementSBcd;
import com.tridium.mbus.mspec.BManuSpecDefElementSInt;
import com.tridium.mbus.mspec.BManuSpecDefElementTxt;
import com.tridium.mbus.point.BMbusProxyExt;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.history.BHistoryId;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;

import meterstandin.Meter;

import org.junit.jupiter.api.Test;

/** Manufacturer specific definitions decode the 0F tail of the meter's telegram. */
public class ManuSpecTest extends MbusTestSupport
{
  /**
   * A meter whose 0F tail holds, from offset 0: int16 1234, signed int16 -2, BCD 1234, signed BCD
   * -234, hex ABCD, real32 1.5, text "ABC" (last byte first) and the byte 05.
   */
  private BMbusDevice bootMeter() throws Exception
  {
    boot(new Meter(1, "12345678", "ABC", 1, 0x04).addTelegram(Meter.hex(
      "0406E8030000" + "0F" + "D204" + "FEFF" + "3412" + "34F2" + "CDAB" + "0000C03F" + "434241" + "05")));
    return addDevice("Meter", 1, "12345678", BMbusAddressing.primary);
  }

  private static BManuSpecDefElement element(BManuSpecDef def, String name, BManuSpecDefElement element, int offset, int length)
  {
    element.setOffset(offset);
    element.setLength(length);
    def.add(name, element);
    return element;
  }

  /** J23: a definition with an element of each kind; points naming them get the decoded values. */
  @Test
  public void elementsDecodeManufacturerTail() throws Exception
  {
    BMbusDevice device = bootMeter();
    BManuSpecDef def = new BManuSpecDef();
    device.add("spec", def);
    BManuSpecDefElementBit bit = new BManuSpecDefElementBit();
    bit.setBitMask("04");
    bit.setByteMask("FF");
    BManuSpecDefElement[] elements = {
      element(def, "int", new BManuSpecDefElementInt(), 0, 2),
      element(def, "sint", new BManuSpecDefElementSInt(), 2, 2),
      element(def, "bcd", new BManuSpecDefElementBcd(), 4, 2),
      element(def, "sbcd", new BManuSpecDefElementSBcd(), 6, 2),
      element(def, "nbcd", new BManuSpecDefElementBcd(), 6, 2),
      element(def, "hex", new BManuSpecDefElementHex(), 8, 2),
      element(def, "real", new BManuSpecDefElementReal(), 10, 4),
      element(def, "txt", new BManuSpecDefElementTxt(), 14, 3),
      element(def, "bit", bit, 17, 1) };
    for (BManuSpecDefElement element : elements)
    {
      BControlPoint point = element instanceof BManuSpecDefElementTxt ? new BStringPoint()
        : element instanceof BManuSpecDefElementBit ? new BBooleanPoint() : new BNumericPoint();
      BMbusProxyExt ext = new BMbusProxyExt();
      ext.setManuSpecDefElementOrd(element.getHandleOrd());
      point.setProxyExt(ext);
      device.getPoints().add(element.getName(), point);
    }
    waitWorker();
    station.pollNow();

    double[] expected = { 1234, -2, 1234, -234, -234, 0xABCD, 1.5 };
    for (int i = 0; i < expected.length; i++)
    {
      BStatusNumeric out = (BStatusNumeric)((BControlPoint)device.getPoints().get(elements[i].getName())).getOutStatusValue();
      assertTrue(out.getStatus().isOk(), elements[i].getName());
      assertEquals(expected[i], out.getValue(), 1e-9, elements[i].getName());
    }
    assertEquals("ABC", ((BStatusString)((BControlPoint)device.getPoints().get("txt")).getOutStatusValue()).getValue());
    assertTrue(((BStatusBoolean)((BControlPoint)device.getPoints().get("bit")).getOutStatusValue()).getValue());

    // loadManuSpecData finds the element the point names, and reports one that is gone.
    BMbusProxyExt ext = (BMbusProxyExt)((BControlPoint)device.getPoints().get("bit")).getProxyExt();
    assertEquals("", ext.getFaultCause());
    def.remove("bit");
    // A poll that cannot resolve the element fails the points.
    station.pollNow();
    assertTrue(((BControlPoint)device.getPoints().get("bit")).getOutStatusValue().getStatus().isFault());
    ext.loadManuSpecData();
    assertEquals("Failed to resolve Manufacturer Specific Data", ext.getFaultCause());
  }

  /** A tail that comes in the meter's second telegram is read from that telegram by points and history imports. */
  @Test
  public void tailInLaterTelegram() throws Exception
  {
    boot(new Meter(52, "12345678", "ABC", 1, 0x04).addTelegram(Meter.hex("0413E8030000" + "1F"))
      .addTelegram(Meter.hex("025B1900" + "0F" + "E8FD" + "00002040")));
    BMbusDevice device = addDevice("Meter", 52, "12345678", BMbusAddressing.primary);
    BManuSpecDef def = new BManuSpecDef();
    device.add("spec", def);
    BMbusProxyExt ext = new BMbusProxyExt();
    ext.setManuSpecDefElementOrd(element(def, "sint", new BManuSpecDefElementSInt(), 0, 2).getHandleOrd());
    BNumericPoint point = new BNumericPoint();
    point.setProxyExt(ext);
    device.getPoints().add("sint", point);
    waitWorker();
    station.pollNow();
    assertEquals(-536, ((BStatusNumeric)point.getOutStatusValue()).getValue(), 1e-9);

    assertImportsReal(device, def, 2, 2.5);
  }

  /** A meter without a tail gives its points and imports no value from the tail another meter sent before. */
  @Test
  public void noTailAfterAnotherMetersTail() throws Exception
  {
    boot(new Meter(1, "12345678", "ABC", 1, 0x04).addTelegram(Meter.hex("0406E8030000" + "0F" + "D204")),
      heatMeter(2, "22345678"));
    BMbusDevice[] devices = { addDevice("Meter", 1, "12345678", BMbusAddressing.primary),
      addDevice("Plain", 2, "22345678", BMbusAddressing.primary) };
    BManuSpecDef def = new BManuSpecDef();
    devices[0].add("spec", def);
    BOrd ord = element(def, "int", new BManuSpecDefElementInt(), 0, 2).getHandleOrd();
    BMbusHistoryImport[] imports = new BMbusHistoryImport[2];
    for (int i = 0; i < 2; i++)
    {
      BMbusProxyExt ext = new BMbusProxyExt();
      ext.setManuSpecDefElementOrd(ord);
      BNumericPoint point = new BNumericPoint();
      point.setProxyExt(ext);
      devices[i].getPoints().add("int", point);
      imports[i] = new BMbusHistoryImport();
      imports[i].setHistoryId(BHistoryId.make(devices[i].getName(), "int"));
      imports[i].setManuSpecDefElementOrd(ord);
      devices[i].getHistory().add("int", imports[i]);
    }
    waitWorker();
    station.pollNow();
    assertEquals(1234, ((BStatusNumeric)((BControlPoint)devices[0].getPoints().get("int")).getOutStatusValue()).getValue(), 1e-9);
    assertTrue(((BControlPoint)devices[1].getPoints().get("int")).getOutStatusValue().getStatus().isStale());

    execute(imports[0]);
    execute(imports[1]);
    assertEquals(1234, historyRecords(imports[0])[0].getValue(), 1e-9);
    assertEquals(BStatus.fault, imports[1].get(BMbusHistoryImport.status));
  }

  /** A history import naming an element records the element's value. */
  @Test
  public void historyImportRecordsElementValue() throws Exception
  {
    BMbusDevice device = bootMeter();
    BManuSpecDef def = new BManuSpecDef();
    device.add("spec", def);
    assertImportsReal(device, def, 10, 1.5);
  }

  /** A history import naming a real element at the offset records one value, the expected one. */
  private void assertImportsReal(BMbusDevice device, BManuSpecDef def, int offset, double expected) throws Exception
  {
    BMbusHistoryImport history = new BMbusHistoryImport();
    history.setHistoryId(BHistoryId.make("Meter", "real"));
    history.setManuSpecDefElementOrd(element(def, "real", new BManuSpecDefElementReal(), offset, 4).getHandleOrd());
    device.getHistory().add("real", history);
    execute(history);
    BNumericTrendRecord[] records = historyRecords(history);
    assertEquals(1, records.length);
    assertEquals(expected, records[0].getValue(), 1e-9);
  }
}
