/*
 * Decodes one data field from an int array that holds one octet per element, chosen by a numeric
 * type code, and encodes a status value into octets for a command code. decode first maps the type
 * code to a field width, checks that width against the array, then either returns placeholder
 * values in passive-data mode or, after an optional in-place octet reversal by mode2Swap, builds a
 * BStatusNumeric or BStatusString from the octets, least significant octet first. The result is a
 * ValueData holding the value and the index just past the field, so a caller can walk a record by
 * feeding each returned index into the next call. encode goes the other way, writing integers, BCD
 * digits, reals, compact dates and strings least significant octet first. traceRawData only
 * produces diagnostics while tracing is on.
 */
package com.tridium.mbus.utils;

import com.tridium.mbus.enums.BMbusCommandCodes;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.util.TextUtil;

/**
 * Static-only utility: every member is static and the private constructor at the end keeps the
 * class from being instantiated.
 */
public final class MbusDataDecoderIEC870
{
  /**
   * Result of one decode call, pairing the decoded value with the array position where the next
   * field starts.
   */
  public static class ValueData
  {
    /**
     * Position just past the decoded field. For type 0 it equals the input index, and for types 15
     * and 17 it equals the array length. On a bounds fault it still advances by the full width, so
     * it can be larger than the array length.
     */
    public int getIndex() { return newIndex; }

    /**
     * When built by decode this is never null: bounds failures and unsupported types come back as
     * fault-status values, not as null.
     */
    public BStatusValue getValue() { return value; }

    ////////////////////////////////////////////////////////////////
    // private stuff
    ////////////////////////////////////////////////////////////////

    private final void clear()
    {
      // Resets both fields to their defaults; the constructor calls this and then overwrites both,
      // so the reset leaves no trace in a finished object.
      newIndex = 0;
      value = null;
    }

    ////////////////////////////////////////////////////////////////
    // instance stuff
    ////////////////////////////////////////////////////////////////

    public ValueData(int newIndex, BStatusValue value)
    {
      this.clear();
      this.newIndex = newIndex;
      this.value = value;
      return;
    }

    /**
     * Array position where the next field begins, as computed by decode.
     */
    private int newIndex;
    /**
     * Decoded value, numeric or string; its status tells ok results from faults.
     */
    private BStatusValue value;
  } // End class ValueData

  /**
   * Each element of decodeData must hold a single octet from 0 to 255, because the integer
   * decoders OR shifted elements together without masking them, and a wider or negative element
   * would spill into its neighbours' bits. When tracing is on, and for types 13 and 16 in every
   * case, decodeData[index] is read before the bounds check, so index must already lie inside the
   * array. With mode2Active the field's octets in the caller's array are left reversed.
   */
  public static final ValueData decode(int index, int[] decodeData, int dataType, boolean passiveDataOnly, boolean mode2Active)
  {
    if (MbusToolkit.isTraceOn())
    {
      // Reads decodeData[index] directly, so this trace line needs index to be a valid position.
      MbusToolkit.trace(new StringBuffer("In MbusDataDecoderIEC870(),index = ").append(index).append("  Code= ").append(dataType).append("  Value= ").append(decodeData[index]).toString());
    }

    // Width of the field in array elements; it is also what gets added to index for the returned
    // ValueData.
    int offset = 0;
    // Default result kept by every path that assigns nothing else: unknown type codes, type 5 in
    // passive mode, and type 13 with a vdi octet from 0xF0 up other than 0xF8.
    BStatusValue retBStatus = new BStatusNumeric(0.0D, BStatus.fault);

    // The first switch only sets the width and traces. Several codes share one width, for example
    // 4, 5, 12, 19 and 22 all take four octets, and the trace labels are shared text, so a label
    // does not identify the code.
    switch(dataType)
    {
      case 0:
      {
        // A zero width means the returned index equals the input index and no octet is consumed.
        offset = 0;

        if (MbusToolkit.isTraceOn())
        {
          MbusToolkit.trace("NO DATA");
        }

        break;
      }
      case 4:
      {
        // Four octets, decoded below as a signed 32-bit integer.
        offset = 4;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_32BIT || REAL_32DIGIT || BCD_8DIGIT || CP_32DATE || DAYLIGHT_SAVING", decodeData, index);
        }

        break;
      }
      case 3:
      {
        offset = 3;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_24BIT || BCD_6DIGIT || TIME_OF_DAY", decodeData, index);
        }

        break;
      }
      case 2:
      {
        offset = 2;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_16BIT || BCD_4DIGIT || CP_16DATE", decodeData, index);
        }

        break;
      }
      case 1:
      {
        offset = 1;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_8BIT || BCD_2DIGIT", decodeData, index);
        }

        break;
      }
      case 5:
      {
        // Type 5 has the same four-octet width as type 4, but the second switch reads those octets
        // as a float.
        offset = 4;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_32BIT || REAL_32DIGIT || BCD_8DIGIT || CP_32DATE || DAYLIGHT_SAVING", decodeData, index);
        }

        break;
      }
      case 6:
      {
        // Six octets, decoded below as a sign-extended 48-bit integer.
        offset = 6;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_48BIT || BCD_12DIGIT || YEAR_TO_SECOND", decodeData, index);
        }

        break;
      }
      case 7:
      {
        // Code 7 takes eight octets, the full width of a long.
        offset = 8;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_64BIT", decodeData, index);
        }

        break;
      }
      case 9:
      {
        // Codes 9 to 12 and 14 are BCD layouts; their widths are the digit count divided by two,
        // so 9 takes one octet and 14 takes six.
        offset = 1;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_8BIT || BCD_2DIGIT", decodeData, index);
        }

        break;
      }
      case 10:
      {
        offset = 2;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_16BIT || BCD_4DIGIT || CP_16DATE", decodeData, index);
        }

        break;
      }
      case 11:
      {
        offset = 3;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_24BIT || BCD_6DIGIT || TIME_OF_DAY", decodeData, index);
        }

        break;
      }
      case 12:
      {
        offset = 4;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_32BIT || REAL_32DIGIT || BCD_8DIGIT || CP_32DATE || DAYLIGHT_SAVING", decodeData, index);
        }

        break;
      }
      case 14:
      {
        offset = 6;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_48BIT || BCD_12DIGIT || YEAR_TO_SECOND", decodeData, index);
        }

        break;
      }

      case 13:
      case 16:
      {
        // Field width is the length octet plus the octet itself. A length octet of 3 takes 4
        // elements. In type 13 a length octet from 0xC0 up counts octets in its low nibble, so
        // 0xC2 takes 3 elements and 0xF8 takes 9.
        offset = ((dataType == 13 && decodeData[index] >= 0xC0) ? (decodeData[index] & 0x0F) : decodeData[index]) + 1;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "VAR_LENGTH || STRING", decodeData, index);
        }

        break;
      }
      case 8:
      {
        // Type 8 consumes one octet, but every branch below yields 0 for it without reading the
        // octet.
        offset = 1;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "READOUT_SELECTION", decodeData, index);
        }

        break;
      }
      case 18:
      {
        // Types 18 to 21 are the compact date and time layouts: 2 octets for 18, 4 for 19, 6 for
        // 20 and 3 for 21.
        offset = 2;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_16BIT || BCD_4DIGIT || CP_16DATE", decodeData, index);
        }

        break;
      }
      case 19:
      {
        offset = 4;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_32BIT || REAL_32DIGIT || BCD_8DIGIT || CP_32DATE || DAYLIGHT_SAVING", decodeData, index);
        }

        break;
      }
      case 17:
      {
        // Takes everything left in the array: with index 10 and length 25 the width is 15, the
        // returned index is 25, the bounds check always passes and nothing after this field is
        // decoded.
        offset = decodeData.length - index;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "CP_16UNITS_AND_INFO", decodeData, index);
        }

        break;
      }
      case 21:
      {
        offset = 3;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_24BIT || BCD_6DIGIT || TIME_OF_DAY", decodeData, index);
        }

        break;
      }
      case 20:
      {
        offset = 6;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_48BIT || BCD_12DIGIT || YEAR_TO_SECOND", decodeData, index);
        }

        break;
      }
      case 22:
      {
        offset = 4;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "INT_32BIT || REAL_32DIGIT || BCD_8DIGIT || CP_32DATE || DAYLIGHT_SAVING", decodeData, index);
        }

        break;
      }
      case 23:
      {
        // One octet with no trace; the value becomes a fault string in both branches below.
        offset = 1;

        break;
      }
      case 15:
      {
        // Same rest-of-array width as type 17, so a special-functions field always ends the walk.
        offset = decodeData.length - index;

        if (MbusToolkit.isTraceOn())
        {
          traceRawData(offset, "SPECIAL FUNCTIONS", decodeData, index);
        }

        break;
      }
      default:
      {
        // An unknown code skips one element so a walk can keep going; its value stays the numeric
        // fault set at the start.
        offset = 1;

        break;
      }
    } //End of switch

    // Example: index 20, width 4 and length 23 give 24 > 23, so the result is this fault string
    // and no octet is read. It is a BStatusString even for numeric types. The swap and every read
    // in the decode branch happen only after this check has passed.
    if ((index + offset) > decodeData.length)
    {
      retBStatus = new BStatusString("Number Out of bounds", BStatus.fault);
    }
    else if (passiveDataOnly)
    {
      // In passive-data mode no field octet is read. Numeric types give 0 with ok status, string types
      // give an empty string, and unsupported types give a fault string. Types with no case here,
      // such as 5 or an unknown code, keep the numeric fault set at the start. The index still
      // advances by the field width.
      switch (dataType)
      {
        case 0:     // NO DATA
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 10:     // BCD_4DIGIT
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 11:     // BCD_6DIGIT
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 12:     // BCD_8DIGIT
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 9:     // BCD_2DIGIT
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 14:     //BCD_12DIGIT
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 6:    // INT_48BIT
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 4:     // INT_32BIT
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 3:     // INT_24BIT
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 2:     // INT_16BIT
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 7:     // INT_64BIT
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 1:     // INT_8BIT
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 16:    //VAR LENGTH
        {
          retBStatus = new BStatusString("", BStatus.ok);

          break;
        }
        case 13:    // STRING
        {
          // Masks the octet to 8 bits; only the 0xF8 layout decodes to a number, so only it gets a
          // numeric placeholder.
          if ((decodeData[index] & 0xFF) == 0xf8)
          {
            retBStatus = new BStatusNumeric(0.0d, BStatus.ok);
          }
          else
          {
            retBStatus = new BStatusString("", BStatus.ok);
          }

          break;
        }
        case 8:    // READ_OUT_SELECTION
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 18:    // CP16Time
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 19:    // CP32Time
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 17:    //CP_16Units_AND_INFO
        {

          retBStatus = new BStatusString("CP16 Units & Info Not Supported.", BStatus.fault);

          break;
        }
        case 20:    // YEAR_TO_SECOND
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 21:    //TIME_OF_DAY
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 22:    // DAYLIGHT_SAVING
        {

          retBStatus = new BStatusString("Daylight Saving Not Supported .", BStatus.fault);

          break;
        }
        case 23:    //WINDOW_MANAGEMENT
        {

          retBStatus = new BStatusString("Window Management Not Supported .", BStatus.fault);

          break;
        }
        case 15:    // SPECIAL_FUNCTIONS
        {

          retBStatus = new BStatusString("Special Functions Not Supported .", BStatus.fault);

          break;
        }
      }
    }
    else
    {
      // The swap applies only to real decoding, never to the passive-data branch, and only once the bounds
      // check has passed.
      if (mode2Active)
      {
        if (MbusToolkit.isTraceOn())
        {
          MbusToolkit.trace("Apply MODE 2 ACTIVE during decode");
        }

        // Reverses the field's octets inside the caller's array, and they stay reversed after
        // return. Decoding the same field twice with mode2Active therefore swaps it back to its
        // first order. The width includes a length octet for types 13 and 16, so that octet moves
        // too.
        mode2Swap(decodeData, index, offset);
      }

      // Sign multiplier used only by the BCD cases; it flips to -1 when the top nibble is 0xF.
      double posOrNeg = 1.0D;

      switch(dataType)
      {
        case 0:
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 4:
        {
          int int32 = 0;
          // Least significant octet first: {0x78,0x56,0x34,0x12} gives 0x12345678, which is
          // 305419896. The shift by 24 puts the top octet's high bit into the int sign bit, so
          // {0xFF,0xFF,0xFF,0xFF} gives -1 with no extra sign step.
          int32 = (decodeData[index + 3] << 24) | (decodeData[index + 2] << 16) | (decodeData[index + 1] << 8) | (decodeData[index]);
          retBStatus = new BStatusNumeric(int32, BStatus.ok);

          break;
        }
        case 3:
        {
          int int24 = 0;

          // Three octets only fill bits 0 to 23, so the sign must be extended by hand:
          // {0x00,0x00,0x80} gives 0x800000, which becomes 0xFF800000, which is -8388608.
          int24 = (decodeData[index + 2] << 16) | (decodeData[index + 1] << 8) | (decodeData[index]);

          // if bit24 is set in the 24-bit number mask the bits for 8-bits
          //   left of bit 24
          if ((int24 & 0x00800000) != 0x00000000)
          {
            int24 = int24 | 0xFF000000;
          }

          retBStatus = new BStatusNumeric(int24, BStatus.ok);

          break;
        }
        case 2:
        {
          int int16 = 0;
          int16 = (decodeData[index + 1] << 8) | (decodeData[index]);
          // The short cast sign-extends bit 15: {0x34,0x12} gives 4660 and {0x00,0x80} gives
          // -32768.
          retBStatus = new BStatusNumeric((short) int16, BStatus.ok);

          break;
        }
        case 1:
        {
          int int8 = 0;
          int8 = (decodeData[index]);
          // The byte cast sign-extends: 0x7F gives 127 and 0xFF gives -1.
          retBStatus = new BStatusNumeric((byte) int8, BStatus.ok);

          break;
        }
        case 5:
        {
          // The data being represented is a 32-bit IEEE 754
          // floating point number.
          int bits = 0;
          float floatValue = 0.0f;

          // Same octet order as type 4, with the bits taken as an IEEE 754 float:
          // {0x00,0x00,0x80,0x3F} gives 0x3F800000, which is 1.0.
          bits = (decodeData[index + 3] << 24) | (decodeData[index + 2] << 16) | (decodeData[index + 1] << 8) | (decodeData[index]);
          floatValue = Float.intBitsToFloat(bits);
          retBStatus = new BStatusNumeric(floatValue, BStatus.ok);

          break;
        }
        case 6:
        {
          long int48;

          // The first element is an int that the OR widens to long. The other five are cast before
          // shifting, because an int shift by 32 or 40 would wrap to a shift of 0 or 8.
          int48 = decodeData[index] | ((long) decodeData[index + 1]) << 8 | ((long) decodeData[index + 2]) << 16 | ((long) decodeData[index + 3]) << 24 | ((long) decodeData[index + 4]) << 32 | ((long) decodeData[index + 5]) << 40;

          // if bit48 is set in the 48-bit number set the 16 bits left of bit 48
          if ((int48 & 0x800000000000L) != 0x0000000000000000L)
          {
            // Bit 47 is the sign of the 48-bit value: a top octet of 0x80 sets it, and the upper
            // 16 bits are then filled so the long comes out negative.
            int48 = int48 | 0xFFFF000000000000L;
          }

          retBStatus = new BStatusNumeric(int48, BStatus.ok);

          break;
        }
        case 7:
        {
          long tempLong = 0;
          // Eight octets fill the long completely, so bit 63 already carries the sign and no
          // extension step is needed.
          tempLong = (long) (decodeData[index + 7]) << 56 | (long) (decodeData[index + 6]) << 48 | (long) (decodeData[index + 5]) << 40 | (long) (decodeData[index + 4]) << 32 | (long) (decodeData[index + 3]) << 24 | (long) (decodeData[index + 2]) << 16 | (long) (decodeData[index + 1]) << 8 | decodeData[index];

          retBStatus = new BStatusNumeric(tempLong, BStatus.ok);

          break;
        }
        case 9:
        {
          byte tempByte = 0;
          long int08 = 0L;

          // Low nibble is units and high nibble is tens: 0x25 gives 25. A high nibble of 0xF
          // counts as the minus sign with a zero tens digit, so 0xF7 gives -7.
          int08 = decodeData[index] & 0x0F;
          tempByte = (byte) (decodeData[index] >> 4 & 0x0F);

          // a top digit of 0xF marks a negative value
          if (tempByte == 0x0f)
          {
            posOrNeg = -1;
            tempByte = 0;
          }

          int08 = (tempByte * 10 + int08);
          retBStatus = new BStatusNumeric(int08 * posOrNeg, BStatus.ok);

          break;
        }
        case 10:
        {
          byte tempByte = 0;
          long int16 = 0L;

          // Digits go from the lowest nibble up, each one weighted ten times the last: {0x34,0x12}
          // gives 1234. With {0x34,0xF2} the top nibble is the sign and replaces the thousands
          // digit, giving -234. Nibbles above 9 are not rejected and simply count at their weight.
          int16 = decodeData[index] & 0x0F;
          tempByte = (byte) (decodeData[index] >> 4 & 0x0F);
          int16 = (tempByte * 10 + int16);

          tempByte = (byte) (decodeData[index + 1] & 0x0F);
          int16 = (tempByte * 100 + int16);
          tempByte = (byte) (decodeData[index + 1] >> 4 & 0x0F);

          // a top digit of 0xF marks a negative value
          if (tempByte == 0x0f)
          {
            posOrNeg = -1;
            tempByte = 0;
          }

          int16 = (tempByte * 1000 + int16);
          retBStatus = new BStatusNumeric(int16 * posOrNeg, BStatus.ok);

          break;
        }
        case 11:
        {
          byte tempByte = 0;
          long int24 = 0L;
          // Same scheme over three octets, up to the 100000 place; a top nibble of 0xF again
          // stands for the sign instead of a digit.
          int24 = decodeData[index] & 0x0F;
          tempByte = (byte) (decodeData[index] >> 4 & 0x0F);
          int24 = (tempByte * 10 + int24);
          tempByte = (byte) (decodeData[index + 1] & 0x0F);
          int24 = (tempByte * 100 + int24);
          tempByte = (byte) (decodeData[index + 1] >> 4 & 0x0F);
          int24 = (tempByte * 1000 + int24);
          tempByte = (byte) (decodeData[index + 2] & 0x0F);
          int24 = (tempByte * 10000 + int24);
          tempByte = (byte) (decodeData[index + 2] >> 4 & 0x0F);

          // a top digit of 0xF marks a negative value
          if (tempByte == 0x0f)
          {
            posOrNeg = -1;
            tempByte = 0;
          }

          int24 = (tempByte * 100000 + int24);
          retBStatus = new BStatusNumeric(int24 * posOrNeg, BStatus.ok);

          break;
        }
        case 12:
        {
          byte tempByte;
          long int32;
          // Same scheme over four octets, up to the 10000000 place.
          int32 = decodeData[index] & 0x0F;
          tempByte = (byte) (decodeData[index] >> 4 & 0x0F);
          int32 = (tempByte * 10 + int32);
          tempByte = (byte) (decodeData[index + 1] & 0x0F);
          int32 = (tempByte * 100 + int32);
          tempByte = (byte) (decodeData[index + 1] >> 4 & 0x0F);
          int32 = (tempByte * 1000 + int32);
          tempByte = (byte) (decodeData[index + 2] & 0x0F);
          int32 = (tempByte * 10000 + int32);
          tempByte = (byte) (decodeData[index + 2] >> 4 & 0x0F);
          int32 = (tempByte * 100000 + int32);
          tempByte = (byte) (decodeData[index + 3] & 0x0F);
          int32 = (tempByte * 1000000 + int32);
          tempByte = (byte) (decodeData[index + 3] >> 4 & 0x0F);

          // a top digit of 0xF marks a negative value
          if (tempByte == 0x0f)
          {
            posOrNeg = -1;
            tempByte = 0;
          }

          int32 = (tempByte * 10000000 + int32);
          retBStatus = new BStatusNumeric(int32 * posOrNeg, BStatus.ok);

          break;
        }
        case 14:
        {
          byte tempByte;
          long int48;
          // Same scheme over six octets. From the tenth digit on the weights are long literals,
          // because 9 times 1000000000 no longer fits in an int.
          int48 = decodeData[index] & 0x0F;
          tempByte = (byte) (decodeData[index] >> 4 & 0x0F);
          int48 = (tempByte * 10 + int48);
          tempByte = (byte) (decodeData[index + 1] & 0x0F);
          int48 = (tempByte * 100 + int48);
          tempByte = (byte) (decodeData[index + 1] >> 4 & 0x0F);
          int48 = (tempByte * 1000 + int48);
          tempByte = (byte) (decodeData[index + 2] & 0x0F);
          int48 = (tempByte * 10000 + int48);
          tempByte = (byte) (decodeData[index + 2] >> 4 & 0x0F);
          int48 = (tempByte * 100000 + int48);
          tempByte = (byte) (decodeData[index + 3] & 0x0F);
          int48 = (tempByte * 1000000 + int48);
          tempByte = (byte) (decodeData[index + 3] >> 4 & 0x0F);
          int48 = (tempByte * 10000000 + int48);
          tempByte = (byte) (decodeData[index + 4] & 0x0F);
          int48 = (tempByte * 100000000 + int48);
          tempByte = (byte) (decodeData[index + 4] >> 4 & 0x0F);
          int48 = (tempByte * 1000000000L + int48);
          tempByte = (byte) (decodeData[index + 5] & 0x0F);
          int48 = (tempByte * 10000000000L + int48);
          tempByte = (byte) (decodeData[index + 5] >> 4 & 0x0F);

          // a top digit of 0xF marks a negative value
          if (tempByte == 0x0f)
          {
            posOrNeg = -1;
            tempByte = 0;
          }

          int48 = (tempByte * 100000000000L + int48);
          retBStatus = new BStatusNumeric(int48 * posOrNeg, BStatus.ok);

          break;
        }
        case 13:
        {
          // The vdi octet is masked to 8 bits before the range tests below.
          int vdiValue = (decodeData[index] & 0xFF);

          int length = 0;
          String decodeString = null;
          char bcd0;

          // The vdi octet selects the layout. Below 0xC0 it is a character count. 0xC0 to 0xCF
          // carry an octet count in the low nibble, two BCD digits per octet, and 0xD0 to 0xDF do
          // the same but prefix '-'. 0xE0 to 0xEF read their low nibble as a digit count. 0xF8
          // marks an 8-octet double.
          if (vdiValue < 0xC0)
          {
            // Plain characters, stored last character first: a vdi of 3 with octets
            // {0x43,0x42,0x41} gives "ABC". The width switch made this field vdi + 1 elements
            // long.
            length = vdiValue;
            char charArray[] = new char[length];

            for (int i = 0; i < length; i++)
            {
              // Fills the array from its end, which undoes the reversed storage order.
              charArray[length - i - 1] = (char) decodeData[i + index + 1];
            }

            decodeString = new String(charArray);
            retBStatus = new BStatusString(decodeString, BStatus.ok);
          }
          else if (vdiValue < 0xD0)
          {
            // The count is in octets, with two digits per octet and the low nibble first. A vdi
            // of 0xC2 with {0x34,0x12} gives "1234".
            length = (vdiValue - 0xC0) * 2;
            char charArray[] = new char[length];

            for (int i = 0; i < length; i++)
            {
              if ((i & 1) != 0)
              {
                // Odd positions take the high nibble and even positions the low nibble of the same
                // octet, i / 2 places after the vdi octet.
                bcd0 = (char) ((decodeData[index + i / 2 + 1] >> 4) & 0xF);
              }
              else
              {
                bcd0 = (char) ((decodeData[index + i / 2 + 1]) & 0xF);
              }

              // Digits are written from the end so the most significant digit comes first. Adding
              // 0x30 gives the ASCII digit, and a nibble above 9 produces a non-digit such as ':'
              // for 0xA.
              charArray[length - i - 1] = (char) (bcd0 + 0x30);
            }

            decodeString = new String(charArray);
            retBStatus = new BStatusString(decodeString, BStatus.ok);
          }
          else if (vdiValue < 0xE0)
          {
            // Only the low nibble gives the octet count, two digits each. The sign is carried only
            // by the leading '-'.
            length = (vdiValue & 0xF) * 2;

            char charArray[] = new char[length];

            for (int i = 0; i < length; i++)
            {
              if ((i & 1) != 0)
              {
                bcd0 = (char) ((decodeData[index + i / 2 + 1] >> 4) & 0xF);
              }
              else
              {
                bcd0 = (char) ((decodeData[index + i / 2 + 1]) & 0xF);
              }

              charArray[length - i - 1] = (char) (bcd0 + 0x30);
            }

            decodeString = new String("-" + new String(charArray));
            retBStatus = new BStatusString(decodeString, BStatus.ok);
          }
          else if (vdiValue < 0xF0)
          {
            // Here the low nibble counts digits, not octets, so an odd count leaves a half octet
            // unread: 0xE3 with {0x34,0x12} gives "234". The width switch still reserves (0xE3 &
            // 0x0F) + 1 = 4 elements.
            length = vdiValue - 0xE0;

            char charArray[] = new char[length];

            for (int i = 0; i < length; i++)
            {
              if ((i & 1) != 0)
              {
                bcd0 = (char) ((decodeData[index + i / 2 + 1] >> 4) & 0xF);
              }
              else
              {
                bcd0 = (char) ((decodeData[index + i / 2 + 1]) & 0xF);
              }

              charArray[length - i - 1] = (char) (bcd0 + 0x30);
            }

            decodeString = new String(charArray);
            retBStatus = new BStatusString(decodeString, BStatus.ok);
          }
          else
          {
            // 0xF8: 64-bit floating point value
            if (vdiValue == 0xF8)
            {
              // Only 0xF8 is handled from 0xF0 up; any other vdi in that range keeps the numeric
              // fault set at the start.
              double lfloat = 0;
              long[] b = new long[8];

              for (int i = 0; i < 8; i++)
              {
                // The eight octets after the vdi octet; the width switch gives this field (0xF8 &
                // 0x0F) + 1 = 9 elements.
                b[i] = decodeData[index + i + 1];
              }

              // Least significant octet first like the other types; b is a long array so every
              // shift up to 56 happens in 64 bits.
              lfloat = Double.longBitsToDouble((b[7] << 56) | (b[6] << 48) | (b[5] << 40) | (b[4] << 32) | (b[3] << 24) | (b[2] << 16) | (b[1] << 8) | b[0]);
              retBStatus = new BStatusNumeric(lfloat, BStatus.ok);
            }
          }

          break;
        }
        case 16:    //VAR ASCII VARIABLE LENGTH
        {
          String decodeString = null;
          // The first octet is the character count: a count of 2 with {0x69,0x48} gives "Hi",
          // since characters are stored last first as in type 13.
          char charArray[] = new char[decodeData[index]];

          for (int i = 0; i < decodeData[index]; i++)
          {
            charArray[decodeData[index] - i - 1] = (char) decodeData[i + index + 1];
          }

          decodeString = new String(charArray);
          retBStatus = new BStatusString(decodeString, BStatus.ok);

          break;
        }

        case 8:
        {
          retBStatus = new BStatusNumeric(0.0d, BStatus.ok);

          break;
        }
        case 17:    //CP_16Units_AND_INFO
        {

          retBStatus = new BStatusString("CP16 Units & Info Not Supported.", BStatus.fault);

          break;
        }

        case 18:    // CP16Time
        {
          int tempDay, tempMonth, tempYear;
          int year, day;
          BMonth myMonth;
          // Octet 0 holds the day in bits 0 to 4 and the low year bits in bits 5 to 7. Octet 1
          // holds the month in bits 0 to 3 and the high year bits in bits 4 to 7.
          tempDay = (decodeData[index] & 31);

          // A day of 0 is only traced; it is still passed to BAbsTime.make unchanged.
          if (tempDay == 0)
          {
            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Every Day Detected");
            }
          }

          day = tempDay;
          tempMonth = (decodeData[index + 1] & 15);

          // Month 0 becomes January and 13 to 15 become December. BMonth.make is zero-based, hence
          // month - 1.
          if (tempMonth < 1)
          {
            tempMonth = 1;

            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Month Not Specified, Jan is output");
            }
          }
          else if (tempMonth > 12)
          {
            tempMonth = 12;

            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Every Month Detected, Dec is output");
            }
          }

          myMonth = BMonth.make(tempMonth - 1);
          // Joins a 7-bit year from 0 to 127: {0xEF,0x28} gives day 15, month 8 and year 7 | 16 =
          // 23.
          tempYear = ((decodeData[index] >> 5 & 7) | (decodeData[index + 1] >> 1 & 120));

          // All seven year bits set stands for every year; it is turned into 0 before the pivot
          // below.
          if (tempYear == 0x7f)
          {
            tempYear = 0;

            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Every Year Detected");
            }
          }

          // 0x51 is 81 and acts as the pivot: stored years 0 to 80 become 2000 to 2080 and 81 to
          // 127 become 1981 to 2027, so 23 becomes 2023.
          if (tempYear < 0x51)
          {
            tempYear = tempYear + 2000;
          }

          // Runs after the first test, so a year already raised past 2000 is left alone; only
          // stored years from 81 up receive the 1900 offset.
          if ((tempYear >= 0x51) && (tempYear < 2000))
          {
            tempYear = tempYear + 1900;
          }

          year = tempYear;

          BAbsTime time = BAbsTime.make(year, myMonth, day);

          long timeMillis = time.getMillis();
          // The date is returned as its millisecond value inside a numeric status.
          retBStatus = new BStatusNumeric(timeMillis, BStatus.ok);

          break;
        }

        case 19:    // CP32Time
        {

          /**
           *
           * CP32Time as decoded here:
           * Byte 1: IV (bit 7), minute (bits 0-5)
           * Byte 2: century (bits 5-6), hour (bits 0-4)
           * Byte 3: low year bits (bits 5-7), day (bits 0-4)
           * Byte 4: high year bits (bits 4-7), month (bits 0-3)
           **/

          // An invalid time clears the minute and hour.
          int invalidBit, minutes, hours, day, tempMonth, tempYear;
          int year, month;
          // Bit 7 of octet 0 is the invalid flag, handled after all the fields are extracted.
          invalidBit = (decodeData[index] & 128);
          minutes = decodeData[index] & 63;
          hours = decodeData[index + 1] & 31;
          day = decodeData[index + 2] & 31;
          tempMonth = decodeData[index + 3] & 0x0F;
          // Same 7-bit year layout as CP16, taken from octets 2 and 3.
          tempYear = (decodeData[index + 2] & 224) >> 5 & 7 |
                  (decodeData[index + 3] >> 1) & 120;
          // Bits 5 and 6 of octet 1 add 100 per step before the pivot. Century 1 with year 5 gives
          // 105, which becomes 2005; century 0 with year 5 also gives 2005; century 1 with year 90
          // gives 2090. encode for CP_32DATE writes (year - 1900) / 100 here, so the two agree.
          tempYear = tempYear + 100 * ((decodeData[index + 1] >> 5) & 0x03);

          // An invalid time zeroes only the minute and hour; the date is kept and the status stays
          // ok.
          if (invalidBit != 0)
          {
            minutes = 0;
            hours = 0;
          }

          // All six minute bits set stands for every minute and becomes 0; all five hour bits set
          // does the same for the hour.
          if (minutes == 0x3f)
          {
            minutes = 0;

            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Every Minute");
            }
          }

          if (hours == 0x1f)
          {
            hours = 0;

            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Every Hour");
            }
          }

          if (day == 0)
          {
            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Every Day Detected");
            }
          }

          if (tempMonth < 1)
          {
            tempMonth = 1;

            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Month Not Specified, Jan is output");
            }
          }
          else if (tempMonth > 12)
          {
            tempMonth = 12;

            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Every Month Detected, Dec is output");
            }
          }

          month = tempMonth;

          BMonth myMonth = BMonth.make(month - 1);

          // This test sees the year after the century has been added.
          if (tempYear == 0x7f)
          {
            tempYear = 0;

            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Every Year Detected");
            }
          }

          if (tempYear < 0x51)
          {
            tempYear = tempYear + 2000;
          }

          if ((tempYear >= 0x51) && (tempYear < 2000))
          {
            tempYear = tempYear + 1900;
          }

          year = tempYear;

          // Seconds are not part of this layout, so the result always falls on a whole minute.
          BAbsTime time = BAbsTime.make(year, myMonth, day, hours, minutes);

          long timeMillis = time.getMillis();
          retBStatus = new BStatusNumeric(timeMillis, BStatus.ok);

          break;
        }

        /**
         * Case:    Year to second
         **/
        case 20:
        {

          /**
           * Byte 1: IV (bit 7), second (bits 0-5)
           * Byte 2: minute (bits 0-5)
           * Byte 3: hour (bits 0-4)
           * Byte 4: low year bits (bits 5-7), day (bits 0-4)
           * Byte 5: high year bits (bits 4-7), month (bits 0-3)
           **/
          if ((decodeData[index] & 128) == 0)
          {
            // This branch runs only when the invalid bit in octet 0 is clear.
            int seconds, minutes, hours, day, tempMonth, tempYear;
            int year, month;
            seconds = decodeData[index] & 63;
            minutes = decodeData[index + 1] & 63;
            hours = decodeData[index + 2] & 31;
            day = decodeData[index + 3] & 31;
            tempMonth = decodeData[index + 4] & 0x0F;
            // No century bits exist in this layout, so the year always goes through the same 1981
            // to 2080 pivot as CP16.
            tempYear = (decodeData[index + 3] & 224) >> 5 & 127 |
                    (decodeData[index + 4] >> 1) & 120;

            if (seconds == 63)
            {
              seconds = 0;

              if (MbusToolkit.isTraceOn())
              {
                MbusLogInputOutput.log.trace("Every Second");
              }
            }

            if (minutes == 0x3f)
            {
              minutes = 0;

              if (MbusToolkit.isTraceOn())
              {
                MbusLogInputOutput.log.trace("Every Minute");
              }
            }

            if (hours == 0x1f)
            {
              hours = 0;

              if (MbusToolkit.isTraceOn())
              {
                MbusLogInputOutput.log.trace("Every Hour");
              }
            }

            if (day == 0)
            {
              if (MbusToolkit.isTraceOn())
              {
                MbusLogInputOutput.log.trace("Every Day Detected");
              }
            }

            if (tempMonth < 1)
            {
              tempMonth = 1;

              if (MbusToolkit.isTraceOn())
              {
                MbusLogInputOutput.log.trace("Month Not Specified, Jan is output");
              }
            }
            else if (tempMonth > 12)
            {
              tempMonth = 12;

              if (MbusToolkit.isTraceOn())
              {
                MbusLogInputOutput.log.trace("Every Month Detected, Dec is output");
              }
            }

            month = tempMonth;

            BMonth myMonth = BMonth.make(month - 1);

            if (tempYear == 0x7f)
            {
              tempYear = 0;

              if (MbusToolkit.isTraceOn())
              {
                MbusLogInputOutput.log.trace("Every Year Detected");
              }
            }

            if (tempYear < 0x51)
            {
              tempYear = tempYear + 2000;
            }

            if ((tempYear >= 0x51) && (tempYear < 2000))
            {
              tempYear = tempYear + 1900;
            }

            year = tempYear;

            // The millisecond part is always 0.
            BAbsTime time = BAbsTime.make(year, myMonth, day, hours, minutes,
                    seconds, 0);

            long timeMillis = time.getMillis();
            retBStatus = new BStatusNumeric(timeMillis, BStatus.ok);
          }
          else
          {
            // With the invalid bit set the value is BAbsTime.make(0L) in milliseconds with fault
            // status, so a caller has to check the status and not only the number.
            BAbsTime time = BAbsTime.make(0L);
            long timeMillis = time.getMillis();
            retBStatus = new BStatusNumeric(timeMillis, BStatus.fault);
          }

          break;
        }

        case 21:
        {

          /**
           * Byte 1: second (bits 0-5)
           * Byte 2: minute (bits 0-5)
           * Byte 3: hour (bits 0-4)
           *
           * TimeOfDay:
           *
           *  A three byte time value giving the time of the day since midnight.
           *  The upper bits of byte 3 are ignored.
           *  The date is taken from the current time.
           *
           **/
          int seconds, minutes, hours;
          // The date comes from the clock, read once here, so the same three octets decode to
          // different milliseconds on different days.
          BAbsTime tempTime = BAbsTime.now();

          seconds = decodeData[index] & 63;
          minutes = decodeData[index + 1] & 63;
          // Bits above bit 4 of the hour octet are ignored.
          hours = decodeData[index + 2] & 31;

          if (seconds == 0x3f)
          {
            seconds = 0;
            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Every Second");
            }
          }

          if (minutes == 0x3f)
          {
            minutes = 0;
            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Every Minute");
            }
          }

          if (hours == 0x1f)
          {
            hours = 0;
            if (MbusToolkit.isTraceOn())
            {
              MbusLogInputOutput.log.trace("Every Hour");
            }
          }

          BMonth myMonth = tempTime.getMonth();

          BAbsTime time = BAbsTime.make(tempTime.getYear(), myMonth, tempTime.getDay(), hours,
                  minutes, seconds, 0);

          long timeMillis = time.getMillis();
          retBStatus = new BStatusNumeric(timeMillis, BStatus.ok);

          break;
        }

        /**
         * Case:    Daylight saving
         **/
        case 22:
        {
          retBStatus = new BStatusString("Daylight Saving Not Supported .", BStatus.fault);

          break;
        }

        /**
         * Case:    WINDOW MANAGEMENT
         **/
        case 23:
        {
          retBStatus = new BStatusString("Window Management Not Supported .", BStatus.fault);

          break;
        }

        case 15:
        {
          retBStatus = new BStatusString("Special Functions Not Supported .", BStatus.fault);
          break;
        }
      }
    }

    // Always advances by the width, even after a bounds fault or an unsupported type, so a walking
    // caller can skip past bad fields.
    return new ValueData(index + offset, retBStatus);
  }

  /**
   * Writes the type label, then one bracketed line holding "0x" and the hex text of length
   * elements starting at dataOffset, with no separator between them.
   */
  private static final void traceRawData(int length, String type,
                                         int[] data, int dataOffset)
  {
    MbusToolkit.trace(type);

    final StringBuffer buf = new StringBuffer();

    buf.append("0x");

    for (int i = 0; i < length; ++i)
    {
      // Every index read must lie inside data; nothing here checks the range.
      buf.append(TextUtil.byteToHexString(data[dataOffset + i]));
    }

    MbusToolkit.trace(
            new StringBuffer().append('[').append(buf.toString()).append(']').
                    toString());

    return;
  }

  /**
   * statValue must be a BStatusNumeric for every command except STRING, which needs a
   * BStatusString, and a mismatch throws ClassCastException. A command with no case returns null.
   * Octets come out least significant first, and no mode 2 reversal is applied here.
   */
  public static final byte[] encode(BStatusValue statValue,
                                    BMbusCommandCodes command)
  {
    byte[] result = null;

    // Each numeric layout accepts both its MBUS_ and its plain command code.
    switch (command.getOrdinal())
    {
      case BMbusCommandCodes.MBUS_INTEGER_8BIT:
      case BMbusCommandCodes.INTEGER_8BIT:
      {
        result = new byte[1];
        // Casting a double to byte goes through int and keeps the low 8 bits: 300.0 gives 44 and
        // -1.0 gives 0xFF.
        result[0] = (byte) ((BStatusNumeric) statValue).getValue();

        break;
      }
      case BMbusCommandCodes.MBUS_INTEGER_16BIT:
      case BMbusCommandCodes.INTEGER_16BIT:
      {
        result = new byte[2];

        // The long cast truncates toward zero, so 12.9 gives 12 and -2.5 gives -2; bits above the
        // field width are dropped.
        long tempLong = (long) ((BStatusNumeric) statValue).getValue();
        // -2 encodes to {0xFE,0xFF}, which decode type 2 reads back as -2.
        result[0] = (byte) (tempLong & 0xFF);
        result[1] = (byte) ((tempLong >> 8) & 0xFF);

        break;
      }
      case BMbusCommandCodes.MBUS_INTEGER_24BIT:
      case BMbusCommandCodes.INTEGER_24BIT:
      {
        result = new byte[3];

        long tempLong = (long) ((BStatusNumeric) statValue).getValue();
        result[0] = (byte) (tempLong & 0xFF);
        result[1] = (byte) ((tempLong >> 8) & 0xFF);
        result[2] = (byte) ((tempLong >> 16) & 0xFF);

        break;
      }
      case BMbusCommandCodes.MBUS_INTEGER_32BIT:
      case BMbusCommandCodes.INTEGER_32BIT:
      {
        result = new byte[4];

        long tempLong = (long) ((BStatusNumeric) statValue).getValue();
        result[0] = (byte) (tempLong & 0xFF);
        result[1] = (byte) ((tempLong >> 8) & 0xFF);
        result[2] = (byte) ((tempLong >> 16) & 0xFF);
        result[3] = (byte) ((tempLong >> 24) & 0xFF);

        break;
      }
      case BMbusCommandCodes.MBUS_INTEGER_64BIT:
      case BMbusCommandCodes.INTEGER_64BIT:
      {
        result = new byte[8];

        long tempLong = (long) ((BStatusNumeric) statValue).getValue();
        result[0] = (byte) (tempLong & 0xFF);
        result[1] = (byte) ((tempLong >> 8) & 0xFF);
        result[2] = (byte) ((tempLong >> 16) & 0xFF);
        result[3] = (byte) ((tempLong >> 24) & 0xFF);
        result[4] = (byte) ((tempLong >> 32) & 0xFF);
        result[5] = (byte) ((tempLong >> 40) & 0xFF);
        result[6] = (byte) ((tempLong >> 48) & 0xFF);
        result[7] = (byte) ((tempLong >> 56) & 0xFF);

        break;
      }
      case BMbusCommandCodes.MBUS_REAL_32BIT:
      case BMbusCommandCodes.REAL_32BIT:
      {
        int bits;
        // Narrowed to float precision first: 1.0 gives {0x00,0x00,0x80,0x3F}, the mirror of decode
        // type 5.
        bits = Float.floatToIntBits((float) ((BStatusNumeric) statValue).getValue());
        result = new byte[4];
        result[0] = (byte) (bits & 0xff);
        result[1] = (byte) ((bits >> 8) & 0xff);
        result[2] = (byte) ((bits >> 16) & 0xff);
        result[3] = (byte) ((bits >> 24) & 0xff);

        break;
      }

      /**
       * Integers within the size of a long are shifted and octets taken.
       **/
      case BMbusCommandCodes.MBUS_INTEGER_48BIT:
      case BMbusCommandCodes.INTEGER_48BIT:
      {
        // Only the low six octets are kept; decode type 6 restores the sign from bit 47.
        result = new byte[6];

        long tempLong = (long) ((BStatusNumeric) statValue).getValue();
        result[0] = (byte) (tempLong & 0xFF);
        result[1] = (byte) ((tempLong >> 8) & 0xFF);
        result[2] = (byte) ((tempLong >> 16) & 0xFF);
        result[3] = (byte) ((tempLong >> 24) & 0xFF);
        result[4] = (byte) ((tempLong >> 32) & 0xFF);
        result[5] = (byte) ((tempLong >> 40) & 0xFF);

        break;
      }
      case BMbusCommandCodes.MBUS_BCD_2DIGIT:
      case BMbusCommandCodes.BCD_2DIGIT:
      {
        result = new byte[1];

        // Works on the absolute value and keeps only the last two digits: 25 gives 0x25 and 125
        // also gives 0x25.
        long tempLong = (long) (((BStatusNumeric) statValue).getValue());
        boolean isNeg = false;

        if (tempLong < 0)
        {
          isNeg = true;
          tempLong = -tempLong;
        }

        result[0] = (byte) ((tempLong % 10) | ((tempLong / 10 % 10) << 4));

        if (isNeg)
        {
          // The sign nibble replaces the tens digit: -7 gives 0xF7 and -25 gives 0xF5.
          result[0] |= 0xF0;
        }

        break;
      }
      case BMbusCommandCodes.MBUS_BCD_4DIGIT:
      case BMbusCommandCodes.BCD_4DIGIT:
      {
        result = new byte[2];

        long tempLong = (long) (((BStatusNumeric) statValue).getValue());
        boolean isNeg = false;

        if (tempLong < 0)
        {
          isNeg = true;
          tempLong = -tempLong;
        }

        // 1234 gives {0x34,0x12}. For -234 the top octet is 0x02 before the sign, and OR 0xF0
        // makes {0x34,0xF2}, which decode type 10 reads as -234.
        result[0] = (byte) ((tempLong % 10) | ((tempLong / 10 % 10) << 4));
        result[1] = (byte) ((tempLong / 100 % 10)
                | ((tempLong / 1000 % 10) << 4));

        if (isNeg)
        {
          result[1] |= 0xF0;
        }

        break;
      }
      case BMbusCommandCodes.MBUS_BCD_6DIGIT:
      case BMbusCommandCodes.BCD_6DIGIT:
      {
        result = new byte[3];

        long tempLong = (long) (((BStatusNumeric) statValue).getValue());
        boolean isNeg = false;

        if (tempLong < 0)
        {
          isNeg = true;
          tempLong = -tempLong;
        }

        result[0] = (byte) ((tempLong % 10) | ((tempLong / 10 % 10) << 4));
        result[1] = (byte) ((tempLong / 100 % 10)
                | ((tempLong / 1000 % 10) << 4));

        // Sixth and fifth digits; as in the other BCD layouts, digits past the width are dropped
        // and the sign takes the top nibble.
        result[2] = (byte) ((tempLong / 10000 % 10)
                | ((tempLong / 100000 % 10) << 4));

        if (isNeg)
        {
          result[2] |= 0xF0;
        }

        break;
      }
      case BMbusCommandCodes.MBUS_BCD_8DIGIT:
      case BMbusCommandCodes.BCD_8DIGIT:
      {
        result = new byte[4];

        long tempLong = (long) (((BStatusNumeric) statValue).getValue());
        boolean isNeg = false;

        if (tempLong < 0)
        {
          isNeg = true;
          tempLong = -tempLong;
        }

        result[0] = (byte) ((tempLong % 10) | ((tempLong / 10 % 10) << 4));
        result[1] = (byte) ((tempLong / 100 % 10)
                | ((tempLong / 1000 % 10) << 4));

        result[2] = (byte) ((tempLong / 10000 % 10)
                | ((tempLong / 100000 % 10) << 4));

        // Top octet of the eight-digit form; a negative value keeps only seven digits because 0xF
        // replaces the eighth.
        result[3] = (byte) ((tempLong / 1000000 % 10)
                | ((tempLong / 10000000 % 10) << 4));

        if (isNeg)
        {
          result[3] |= 0xF0;
        }

        break;
      }
      case BMbusCommandCodes.MBUS_BCD_12DIGIT:
      case BMbusCommandCodes.BCD_12DIGIT:
      {
        result = new byte[6];

        long tempLong = (long) (((BStatusNumeric) statValue).getValue());
        boolean isNeg = false;

        if (tempLong < 0)
        {
          isNeg = true;
          tempLong = -tempLong;
        }

        result[0] = (byte) ((tempLong % 10) | ((tempLong / 10 % 10) << 4));
        result[1] = (byte) ((tempLong / 100 % 10)
                | ((tempLong / 1000 % 10) << 4));

        result[2] = (byte) ((tempLong / 10000 % 10)
                | ((tempLong / 100000 % 10) << 4));

        result[3] = (byte) ((tempLong / 1000000 % 10)
                | ((tempLong / 10000000 % 10) << 4));

        result[4] = (byte) ((tempLong / 100000000 % 10)
                | ((tempLong / 1000000000 % 10) << 4));

        // Eleventh and twelfth digits; tempLong is a long, so these divisions run in 64 bits.
        result[5] = (byte) ((tempLong / 10000000000L % 10)
                | ((tempLong / 100000000000L % 10) << 4));

        if (isNeg)
        {
          result[5] |= 0xF0;
        }

        break;
      }
      case BMbusCommandCodes.CP_16UNITS_AND_INFO:
      case BMbusCommandCodes.CP_16DATE:
      {
        result = new byte[2];

        byte tempDay;
        byte tempMonth;
        int tempYear;

        // The numeric value is taken as milliseconds for BAbsTime.make.
        BAbsTime statAbsTime = BAbsTime.make((long) (((BStatusNumeric) statValue).getValue()));
        tempYear = statAbsTime.getYear() - 1900;

        // Keeps two digits of the year offset: year 2023 gives 123 and then 23, and 1995 gives 95.
        // After decode's pivot the round trip holds only for years 1981 to 2080.
        tempYear = tempYear - (tempYear / 100) * 100;

        tempDay = (byte) statAbsTime.getDay();
        // The BMonth ordinal is zero-based, so 1 is added to get months 1 to 12.
        tempMonth = (byte) (statAbsTime.getMonth().getOrdinal() + 1);

        // Same bit layout that decode type 18 reads: day in bits 0 to 4 and low year bits in bits
        // 5 to 7 of octet 0, month and high year bits in octet 1.
        result[0] = (byte) ((tempDay & 31) | ((tempYear & 7) << 5));
        result[1] = (byte) ((tempMonth & 15) | ((tempYear & 120) << 1));

        break;
      }
      case BMbusCommandCodes.CP_32DATE:
      {
        result = new byte[4];

        byte min, hour, dom;
        int tempYear, century;
        byte tempMonth;

        BAbsTime statAbsTime = BAbsTime.make((long) (((BStatusNumeric) statValue).getValue()));
        min = (byte) (statAbsTime.getMinute());
        hour = (byte) (statAbsTime.getHour());
        dom = (byte) (statAbsTime.getDay());
        tempMonth = (byte) (statAbsTime.getMonth().getOrdinal() + 1);
        tempYear = statAbsTime.getYear() - 1900;
        // Year 2005 gives 105, so century 1 and year 5; 1995 gives century 0 and year 95. Seconds
        // are dropped, and the invalid bit in octet 0 is never set.
        century = tempYear / 100;

        tempYear = tempYear - century * 100;

        result[0] = (byte) (min & 0x3F);
        result[1] = (byte) ((hour & 31) | ((century & 3) << 5));
        result[2] = (byte) ((dom & 31) | ((tempYear & 7) << 5));
        result[3] = (byte) ((tempMonth & 0x0F) | ((tempYear & 120) << 1));

        break;
      }
      case BMbusCommandCodes.TIME_OF_DAY:
      {
        result = new byte[3];

        byte sec, min, hour;

        // Convert the numeric value, in milliseconds, to BAbsTime
        BAbsTime statAbsTime = BAbsTime.make((long) (((BStatusNumeric) statValue).getValue()));

        // Take the time fields as bytes
        sec = (byte) (statAbsTime.getSecond());
        min = (byte) (statAbsTime.getMinute());
        hour = (byte) (statAbsTime.getHour());

        // Only the time of day is written and the date is dropped; decode type 21 fills in the
        // current date on the way back.
        result[0] = (byte) (sec & 0x3F);
        result[1] = (byte) (min & 0x3F);
        result[2] = (byte) (hour & 31);

        break;
      }
      case BMbusCommandCodes.STRING:
      {

        BStatusString stString = ((BStatusString) statValue);
        String theString = stString.getValue();
        // One octet per character in string order, keeping only the low 8 bits. Unlike decode
        // types 13 and 16, no length octet is written and the order is not reversed.
        result = new byte[theString.length()];

        for (int i = 0; i < result.length; i++)
        {
          result[i] = (byte) (theString.charAt(i));
        }

        break;
      }
      case BMbusCommandCodes.REAL_64BIT:
      {
        long bits;
        // Full double precision, least significant octet first, matching the order decode uses for
        // the 0xF8 layout.
        bits = Double.doubleToLongBits(((BStatusNumeric) statValue).getValue());
        result = new byte[8];
        result[0] = (byte) (bits & 0xff);
        result[1] = (byte) ((bits >> 8) & 0xff);
        result[2] = (byte) ((bits >> 16) & 0xff);
        result[3] = (byte) ((bits >> 24) & 0xff);
        result[4] = (byte) ((bits >> 32) & 0xff);
        result[5] = (byte) ((bits >> 40) & 0xff);
        result[6] = (byte) ((bits >> 48) & 0xff);
        result[7] = (byte) ((bits >> 56) & 0xff);

        break;
      }
      default:
      {

        // Unlisted commands leave result null, which is what the caller receives.
        break;
      }
    } //end switch

    return result;
  }

  /**
   * Reverses length elements in place from startIndex: {1,2,3,4} becomes {4,3,2,1}. decode calls
   * it only after its bounds check, so the range lies inside the array.
   */
  private static final void mode2Swap(int[] number, int startIndex,
                                      int length)
  {
    // The copy is needed because writing in place would overwrite elements that have not yet been
    // moved.
    int[] swapData = new int[length];

    for (int i = 0; i < length; i++)
    {
      swapData[i] = number[startIndex + i];
    }

    for (int i = 0; i < length; i++)
    {
      number[startIndex + i] = swapData[length - i - 1];
    }

    return;
  }

  ////////////////////////////////////////////////////////////////
  // instance stuff
  ////////////////////////////////////////////////////////////////

  private MbusDataDecoderIEC870()
  {
    // Private so the class is used only through its static methods.
    super();
  }

}
