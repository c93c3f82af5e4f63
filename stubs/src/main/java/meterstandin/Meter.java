/*
 * Meter stand-in: one M-Bus meter (a device, not part of the framework). It stands in for a real
 * EN 13757-2/-3 slave in the driver's runs and tests: it holds the meter's state and computes each
 * answer from that state and the request's bytes. MeterStandIn puts meters on its bus.
 */
package meterstandin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One meter: primary address, identification number, manufacturer, version, medium, optional
 * fabrication number, baud rate and its data records split into telegrams. The records of a
 * telegram go out exactly as held: every telegram but the last should end with DIF 1F, and a
 * telegram may end with 0F plus manufacturer specific bytes.
 */
public class Meter
{
  /** The single character acknowledge. */
  static final byte[] ACK = { (byte)0xE5 };

  /** Baud rates of the control frame CI fields B8..BF (EN 13757-3). */
  static final int[] BAUD_RATES = { 300, 600, 1200, 2400, 4800, 9600, 19200, 38400 };

  public Meter(int primaryAddress, String ident, String manufacturer, int version, int medium)
  {
    if (!ident.matches("[0-9]{8}") || !manufacturer.matches("[A-Z]{3}"))
      throw new IllegalArgumentException("ident needs 8 digits and manufacturer 3 letters A-Z");
    this.primaryAddress = primaryAddress;
    this.ident = ident;
    this.manufacturer = manufacturer;
    this.version = version;
    this.medium = medium;
  }

  /** Adds a telegram holding the given data records; returns this meter. */
  public synchronized Meter addTelegram(byte[] records)
  {
    telegrams.add(records.clone());
    return this;
  }

  /** Bytes from hex digits; blanks, '_' and ':' between them are ignored. */
  public static byte[] hex(String digits)
  {
    String clean = digits.replaceAll("[\\s_:]", "");
    if (clean.length() % 2 != 0)
      throw new IllegalArgumentException("odd number of hex digits: " + digits);
    byte[] bytes = new byte[clean.length() / 2];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte)Integer.parseInt(clean.substring(2 * i, 2 * i + 2), 16);
    return bytes;
  }

  /** The 2-byte manufacturer code: ((c1-64)*32+(c2-64))*32+(c3-64). */
  private int getManufacturerCode()
  {
    return ((manufacturer.charAt(0) - 64) * 32 + (manufacturer.charAt(1) - 64)) * 32 + (manufacturer.charAt(2) - 64);
  }

  public String getIdent() { return ident; }

  public synchronized int getPrimaryAddress() { return primaryAddress; }
  /** Sets the 8-digit fabrication number used by extended selection (null = none). */
  public synchronized Meter setFabricationNumber(String number) { fabricationNumber = number; return this; }
  public synchronized int getBaudRate() { return baudRate; }
  public synchronized Meter setBaudRate(int rate) { baudRate = rate; return this; }
  public synchronized void setStatus(int status) { this.status = status; }
  public synchronized boolean isSelected() { return selected; }
  synchronized void setSelected(boolean selected) { this.selected = selected; }
  /** A silent meter is off the bus: it neither answers nor sees requests. */
  synchronized boolean isSilent() { return silent; }
  public synchronized void setSilent(boolean silent) { this.silent = silent; }
  /** The telegram the next REQ_UD2 answers, counted from 1. */
  public synchronized int getCurrentTelegram() { return current + 1; }
  public synchronized void setCurrentTelegram(int telegram) { current = telegram - 1; }
  /** The records of telegram n (counted from 1). */
  public synchronized byte[] getRecords(int telegram) { return telegrams.get(telegram - 1).clone(); }
  public synchronized void setRecords(int telegram, byte[] records) { telegrams.set(telegram - 1, records.clone()); }

  /** Back to telegram 1 with the FCB forgotten, as after SND_NKE. */
  private void reset()
  {
    current = 0;
    lastFcb = null;
  }

  /**
   * Whether this meter matches a selection (CI 52 data): ident BCD least significant byte first
   * with F nibbles as wildcard digits, then optionally manufacturer (FF FF any), version (FF any),
   * medium (FF any) and, in extended mode, 0C 78 and the fabrication number.
   */
  synchronized boolean matches(byte[] selection)
  {
    if (selection.length < 4 || !bcdMatches(selection, 0, ident))
      return false;
    if (selection.length >= 6 && !((selection[4] & 0xFF) == 0xFF && (selection[5] & 0xFF) == 0xFF)
        && ((selection[4] & 0xFF) | (selection[5] & 0xFF) << 8) != getManufacturerCode())
      return false;
    if (selection.length >= 7 && (selection[6] & 0xFF) != 0xFF && (selection[6] & 0xFF) != version)
      return false;
    if (selection.length >= 8 && (selection[7] & 0xFF) != 0xFF && (selection[7] & 0xFF) != medium)
      return false;
    if (selection.length >= 14 && selection[8] == 0x0C && selection[9] == 0x78)
      return bcdMatches(selection, 10, fabricationNumber == null ? "FFFFFFFF" : fabricationNumber);
    return true;
  }

  /**
   * Handles a request that reached this meter (a selection excepted) and returns the answer, or
   * null for none. c = C field, address = A field, ci = CI field or -1 for a short frame, data = the
   * bytes after CI.
   */
  synchronized byte[] handle(int c, int address, int ci, byte[] data)
  {
    switch (c & 0x0F)
    {
      case 0x0: // SND_NKE
        reset();
        if (address == 0xFD)
          selected = false;
        return ACK;
      case 0xB: // REQ_UD2
        return respondUserData(c);
      case 0xA: // REQ_UD1, no alarm pending
        return ACK;
      case 0x9: // REQ_SKE
        return new byte[] { 0x10, 0x0B, (byte)primaryAddress, (byte)(0x0B + primaryAddress), 0x16 };
      case 0x3: // SND_UD
        if (ci == 0x51)
        {
          write(data);
          return ACK;
        }
        if (ci == 0x50)
        {
          reset();
          return ACK;
        }
        if (ci >= 0xB8 && ci <= 0xBF)
        {
          // The acknowledge goes out at the old rate; the new rate holds from then on.
          baudRate = BAUD_RATES[ci - 0xB8];
          return ACK;
        }
        return null;
      default:
        return null;
    }
  }

  /**
   * RSP_UD for a REQ_UD2: a toggled FCB moves on to the next telegram (back to 1 after the last),
   * the same FCB repeats the last answer (same telegram and access number).
   */
  private byte[] respondUserData(int c)
  {
    boolean fcv = (c & 0x10) != 0;
    boolean fcb = (c & 0x20) != 0;
    boolean repeat = fcv && lastFcb != null && lastFcb == fcb;
    if (fcv && lastFcb != null && lastFcb != fcb && !telegrams.isEmpty())
      current = (current + 1) % telegrams.size();
    if (fcv)
      lastFcb = fcb;
    if (!repeat)
      accessNumber = (accessNumber + 1) & 0xFF;
    byte[] records = telegrams.isEmpty() ? new byte[0] : telegrams.get(current % telegrams.size());
    ByteArrayOutputStream frame = new ByteArrayOutputStream();
    int length = 3 + 12 + records.length;
    frame.write(0x68);
    frame.write(length);
    frame.write(length);
    frame.write(0x68);
    frame.write(0x08);
    frame.write(primaryAddress);
    frame.write(0x72);
    frame.writeBytes(bcd(ident));
    int code = getManufacturerCode();
    frame.write(code & 0xFF);
    frame.write(code >> 8);
    frame.write(version);
    frame.write(medium);
    frame.write(accessNumber);
    frame.write(status);
    frame.write(0);
    frame.write(0);
    frame.writeBytes(records);
    byte[] bytes = frame.toByteArray();
    int sum = 0;
    for (int i = 4; i < bytes.length; i++)
      sum += bytes[i];
    frame.write(sum & 0xFF);
    frame.write(0x16);
    return frame.toByteArray();
  }

  /**
   * SND_UD CI 51 records: VIF 7A sets the primary address; any other record whose DIF, DIFE, VIF
   * and VIFE bytes this meter holds in a telegram takes the written value bytes.
   */
  private void write(byte[] data)
  {
    for (int[] written : parse(data))
    {
      byte[] header = Arrays.copyOfRange(data, written[0], written[1]);
      byte[] value = Arrays.copyOfRange(data, written[1], written[2]);
      if (header.length == 2 && header[1] == 0x7A)
      {
        int address = 0;
        for (int i = value.length - 1; i >= 0; i--)
          address = address << 8 | (value[i] & 0xFF);
        primaryAddress = address;
        continue;
      }
      for (int t = 0; t < telegrams.size(); t++)
      {
        byte[] records = telegrams.get(t);
        for (int[] held : parse(records))
        {
          if (Arrays.equals(header, Arrays.copyOfRange(records, held[0], held[1])))
          {
            ByteArrayOutputStream changed = new ByteArrayOutputStream();
            changed.write(records, 0, held[1]);
            changed.writeBytes(value);
            changed.write(records, held[2], records.length - held[2]);
            telegrams.set(t, changed.toByteArray());
            records = telegrams.get(t);
            break;
          }
        }
      }
    }
  }

  /**
   * Splits data records into {start, start of data, end} triples; stops at 0F/1F (manufacturer
   * specific data) or a record that runs past the end. DIF 2F is a filler byte.
   */
  static List<int[]> parse(byte[] records)
  {
    List<int[]> found = new ArrayList<>();
    int i = 0;
    while (i < records.length)
    {
      int start = i;
      int dif = records[i++] & 0xFF;
      if (dif == 0x2F)
        continue;
      if ((dif & 0x0F) == 0x0F)
        break;
      while ((records[i - 1] & 0x80) != 0 && i < records.length)
        i++;
      if (i >= records.length)
        break;
      int vif = records[i++] & 0xFF;
      while ((records[i - 1] & 0x80) != 0 && i < records.length)
        i++;
      if ((vif & 0x7F) == 0x7C && i < records.length)
        i += 1 + (records[i] & 0xFF);
      int dataStart = i;
      int length = DATA_LENGTHS[dif & 0x0F];
      if ((dif & 0x0F) == 0x0D && i < records.length)
        length = 1 + (records[i] & 0xFF);
      i += length;
      if (i > records.length)
        break;
      found.add(new int[] { start, dataStart, i });
    }
    return found;
  }

  /** Bytes of data per DIF data field code (0D is variable, 0F special). */
  private static final int[] DATA_LENGTHS = { 0, 1, 2, 3, 4, 4, 6, 8, 0, 1, 2, 3, 4, 0, 6, 0 };

  /** Digits as BCD, least significant byte first. */
  static byte[] bcd(String digits)
  {
    byte[] bytes = new byte[digits.length() / 2];
    for (int i = 0; i < bytes.length; i++)
    {
      int at = digits.length() - 2 * i - 2;
      bytes[i] = (byte)(Character.digit(digits.charAt(at), 16) << 4 | Character.digit(digits.charAt(at + 1), 16));
    }
    return bytes;
  }

  /** Four selection bytes at offset against 8 digits; an F nibble matches any digit. */
  private static boolean bcdMatches(byte[] selection, int offset, String digits)
  {
    byte[] own = bcd(digits);
    for (int i = 0; i < 4; i++)
    {
      int wanted = selection[offset + i] & 0xFF;
      int have = own[i] & 0xFF;
      if ((wanted & 0xF0) != 0xF0 && (wanted & 0xF0) != (have & 0xF0))
        return false;
      if ((wanted & 0x0F) != 0x0F && (wanted & 0x0F) != (have & 0x0F))
        return false;
    }
    return true;
  }

  private final String ident;
  private final String manufacturer;
  private final int version;
  private final int medium;
  private final List<byte[]> telegrams = new ArrayList<>();
  private int primaryAddress;
  private String fabricationNumber;
  private int baudRate = 2400;
  private int status;
  private int accessNumber;
  private int current;
  private Boolean lastFcb;
  private boolean selected;
  private boolean silent;
}
