package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.db.BMbusPointData;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusDescription;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.messages.MbusMessage;
import com.tridium.mbus.messages.MbusReceivedLongFrame;
import com.tridium.mbus.messages.MbusReqUd2Message;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndUdMessage;
import com.tridium.mbus.utils.MbusDataDecoderIEC870;
import com.tridium.mbus.utils.MbusExtendedVifConvertor;
import com.tridium.mbus.utils.MbusVifConvertor;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HexFormat;
import java.util.List;

import javax.baja.status.BStatusNumeric;

import meterstandin.Meter;

import org.junit.jupiter.api.Test;

/**
 * J26: frames built and decoded byte for byte, without a bus.
 */
public class FrameTest
{
  /** 2011-05-15 10:42 local time, as the type F bytes 2A 0A 6F 15 give it. */
  private static final long DATE_TIME = LocalDateTime.of(2011, 5, 15, 10, 42).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

  /** A long frame 68 L L 68 C A CI data CS 16, its length and checksum worked out here. */
  private static byte[] longFrame(int c, int a, int ci, String data)
  {
    byte[] body = Meter.hex(String.format("%02X%02X%02X", c, a, ci) + data);
    byte[] frame = new byte[body.length + 6];
    frame[0] = frame[3] = 0x68;
    frame[1] = frame[2] = (byte)body.length;
    int sum = 0;
    for (int i = 0; i < body.length; i++)
    {
      frame[i + 4] = body[i];
      sum += body[i];
    }
    frame[frame.length - 2] = (byte)sum;
    frame[frame.length - 1] = 0x16;
    return frame;
  }

  private static String written(MbusMessage message)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    message.write(out);
    return HexFormat.of().withUpperCase().formatHex(out.toByteArray());
  }

  /** A RSP_UD with a 12-byte header, records of several lengths and VIFs and a 0F tail. */
  @Test
  public void responseDecodesToIdentityAndRecords()
  {
    byte[] frame = longFrame(0x08, 0x05, 0x72, "78563412" + "4304" + "01" + "04" + "2A" + "21" + "0000"
      + "0406E8030000"      // int32 energy, kWh
      + "0C1378563412"      // BCD8 volume, 10^-3 m3
      + "025A2C01"          // int16 flow temperature, 10^-1 C
      + "052B0000C842"      // real32 power, W
      + "02FD48E608"        // int16 voltage (0xFD extension), 10^-1 V
      + "046D2A0A6F15"      // type F date and time
      + "0F010203");        // manufacturer specific tail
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
    assertEquals(6, records.size());
    assertRecord(records.get(0), BMbusDescription.energy, BMbusUnit.wattHours, 1000000);
    assertRecord(records.get(1), BMbusDescription.volume, BMbusUnit.metresCubed, 12345.678);
    assertRecord(records.get(2), BMbusDescription.flowTemperature, BMbusUnit.celsius, 30.0);
    assertRecord(records.get(3), BMbusDescription.power, BMbusUnit.watts, 100.0);
    assertRecord(records.get(4), BMbusDescription.voltage, BMbusUnit.volts, 227.8);
    assertRecord(records.get(5), BMbusDescription.dateAndTime, BMbusUnit.dateAndTime, DATE_TIME);
  }

  private static void assertRecord(Object record, BMbusDescription description, BMbusUnit unit, double value)
  {
    BMbusPointData data = (BMbusPointData)record;
    assertEquals(description.toString(), data.getDescription());
    assertEquals(unit, data.getUnit());
    assertEquals(value, ((BStatusNumeric)data.getValue()).getValue(), 1e-6, description.toString());
  }

  /** REQ_UD2 to a primary device and the SND_UD selecting a secondary one, checksum included. */
  @Test
  public void requestsWriteExactBytes()
  {
    BMbusDevice device = new BMbusDevice();
    device.setPrimaryAddress(5);
    device.setFcBitState(true);
    assertEquals("107B058016", written(new MbusReqUd2Message(device, null)));
    assertFalse(device.getFcBitState());

    device.setAddressMode(BMbusAddressing.secondary);
    device.setSecondaryAddress("1234567843040104");
    assertEquals("680B0B6853FD52785634124304010402" + "16", written(new MbusSndUdMessage(device, new BMbusTcpIpNetwork())));
  }

  /** Value bytes of several DIF types, and the VIF tables. */
  @Test
  public void valuesAndVifsDecode()
  {
    assertEquals(-2, decode(4, "FEFFFFFF"));
    assertEquals(-234, decode(10, "34F2"));
    assertEquals(12345678, decode(12, "78563412"));
    assertEquals(1.5, decode(5, "0000C03F"));
    assertEquals(DATE_TIME, decode(0x13, "2A0A6F15"));

    assertEquals(BMbusDescription.energy, MbusVifConvertor.getDescription(0x06, false));
    assertEquals(BMbusUnit.wattHours, MbusVifConvertor.getUnits(0x06, false));
    assertEquals(3, MbusVifConvertor.getValueExponent(0x86));
    assertEquals(BMbusDescription.volume, MbusVifConvertor.getDescription(0x13, false));
    assertEquals(BMbusUnit.metresCubed, MbusVifConvertor.getUnits(0x13, false));
    assertEquals(-3, MbusVifConvertor.getValueExponent(0x13));
    assertEquals(BMbusDescription.flowTemperature, MbusVifConvertor.getDescription(0x5A, false));
    assertEquals(BMbusUnit.celsius, MbusVifConvertor.getUnits(0x5A, false));
    assertEquals(-1, MbusVifConvertor.getValueExponent(0x5A));
    assertEquals(BMbusDescription.voltage, MbusExtendedVifConvertor.getDescription(0x48));
    assertEquals(BMbusUnit.volts, MbusExtendedVifConvertor.getUnits(0x48));
    assertEquals(-1, MbusExtendedVifConvertor.getValueExponent(0x48));
  }

  private static double decode(int dataType, String hex)
  {
    byte[] bytes = Meter.hex("00" + hex);
    int[] data = new int[bytes.length];
    for (int i = 0; i < bytes.length; i++)
      data[i] = bytes[i] & 0xFF;
    MbusDataDecoderIEC870.ValueData value = MbusDataDecoderIEC870.decode(1, data, dataType, false, false);
    assertEquals(bytes.length, value.getIndex());
    return ((BStatusNumeric)value.getValue()).getValue();
  }
}
