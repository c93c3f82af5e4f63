package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.db.BMbusPointData;
import com.tridium.mbus.enums.BMbusDescription;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.messages.MbusReceivedLongFrame;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.utils.MbusDecodeVariableFrame;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;

import meterstandin.Meter;

import org.junit.jupiter.api.Test;

/**
 * J26: a response frame decoded byte for byte, without a bus (the requests' bytes are checked on
 * the bus by DeviceActionsTest).
 */
public class FrameTest
{
  /** 2011-05-15 10:42 local time, as the type F bytes 2A 0A 6F 15 give it. */
  private static final long DATE_TIME = LocalDateTime.of(2011, 5, 15, 10, 42).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

  /** A RSP_UD with a 12-byte header, records of several lengths and VIFs and a 0F tail. */
  @Test
  public void responseDecodesToIdentityAndRecords()
  {
    byte[] frame = Meter.hex(MbusTestSupport.frame(0x08, 0x05, 0x72, "78563412" + "4304" + "01" + "04" + "2A" + "21" + "0000"
      + "0406E8030000"      // int32 energy, kWh
      + "2F"                // idle filler
      + "04937BE8030000"    // int32 volume, 10^-3 m3, additive correction 10^0
      + "0C1378563412"      // BCD8 volume, 10^-3 m3
      + "025A2C01"          // int16 flow temperature, 10^-1 C
      + "0A5E34F2"          // BCD4 return temperature, 10^-1 C, negative (F digit)
      + "052B0000C842"      // real32 power, W
      + "02FD48E608"        // int16 voltage (0xFD extension), 10^-1 V
      + "02FB58DC05"        // int16 flow temperature (0xFB extension), 10^-3 F
      + "01FB1807"          // int8 mass (0xFB extension), 10^2 t
      + "046D2A0A6F15"      // type F date and time
      + "036D051E0A"        // time of day 10:30:05
      + "0DFD0CC23412"      // variable length: 2-byte BCD model version
      + "0F010203"));       // manufacturer specific tail
    MbusReceivedLongFrame decoded = new MbusReceivedLongFrame(new MbusResponseMessage(frame), null, new BMbusDevice(), false, 0);
    assertEquals("12345678", decoded.getIdentNumber());
    assertEquals("ABC", decoded.getManufacturer());
    assertEquals(1, decoded.getVersionNumber());
    assertEquals(4, decoded.getDeviceTypeId().getOrdinal());
    assertEquals(0x2A, decoded.getAccess());
    assertEquals("Application Busy; ", decoded.getStatus());
    assertTrue(decoded.getStatusBit5());
    assertEquals(frame.length - 5, decoded.getManufacturerIndex());

    List<?> records = decoded.getData();
    assertEquals(12, records.size());
    assertRecord(records.get(0), BMbusDescription.energy, BMbusUnit.wattHours, 1000000);
    assertRecord(records.get(1), BMbusDescription.volume, BMbusUnit.metresCubed, 1.001);
    assertRecord(records.get(2), BMbusDescription.volume, BMbusUnit.metresCubed, 12345.678);
    assertRecord(records.get(3), BMbusDescription.flowTemperature, BMbusUnit.celsius, 30.0);
    assertRecord(records.get(4), BMbusDescription.returnTemperature, BMbusUnit.celsius, -23.4);
    assertRecord(records.get(5), BMbusDescription.power, BMbusUnit.watts, 100.0);
    assertRecord(records.get(6), BMbusDescription.voltage, BMbusUnit.volts, 227.8);
    assertRecord(records.get(7), BMbusDescription.flowTemperature, BMbusUnit.fahrenheit, 1.5);
    assertRecord(records.get(8), BMbusDescription.mass, BMbusUnit.tonnes, 700.0);
    assertRecord(records.get(9), BMbusDescription.dateAndTime, BMbusUnit.dateAndTime, DATE_TIME);
    assertRecord(records.get(10), BMbusDescription.dateAndTime, BMbusUnit.dateAndTime,
      LocalDate.now().atTime(10, 30, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    assertEquals(BMbusDescription.modelVersion.toString(), ((BMbusPointData)records.get(11)).getDescription());
    assertEquals("1234", ((BStatusString)((BMbusPointData)records.get(11)).getValue()).getValue());

    // A decoder started by overrides at record 2 (a later read of a live point search) keeps its first block.
    MbusDecodeVariableFrame.DecoderOverrides overrides = new MbusDecodeVariableFrame.DecoderOverrides();
    overrides.recordNumber = 2;
    frame = Meter.hex(MbusTestSupport.frame(0x08, 0x05, 0x72, "78563412" + "4304" + "01" + "04" + "2A" + "00" + "0000" + "0406E8030000"));
    records = new MbusReceivedLongFrame(new MbusResponseMessage(frame), null, new BMbusDevice(), true, 1, overrides).getData();
    assertEquals(1, records.size());
    assertEquals(2, ((BMbusPointData)records.get(0)).getRecordNumber());
  }

  private static void assertRecord(Object record, BMbusDescription description, BMbusUnit unit, double value)
  {
    BMbusPointData data = (BMbusPointData)record;
    assertEquals(description.toString(), data.getDescription());
    assertEquals(unit, data.getUnit());
    assertEquals(value, ((BStatusNumeric)data.getValue()).getValue(), 1e-6, description.toString());
  }
}
