/*
 * Computes the one-byte checksum of a frame held in a byte array, choosing the byte range by the
 * array's length. A 5-byte array is summed from index 1, and any other length from index 4. Both
 * ranges stop before the last two bytes, and the sum wraps at 256.
 */
package com.tridium.mbus.utils;

public final class MbusCrcGenerator
{
  /**Hide Constructor*/
  private MbusCrcGenerator(){}

  /*****************************************************************************************************************
   * mBus                                                                                                          *
   ****************************************************************************************************************/
  public static final byte mBus(byte[] data)
  {
    // Only a length of exactly 5 takes the short path. On the long path, an array shorter than 7
    // bytes leaves the loop empty and yields 0.
    if (data.length == 5)
    {
      return shortFrameChecksum(data);
    }
    else
    {
      return controlLongFrameChecksum(data);
    }
  }

  /*****************************************************************************************************************
   * shortFrameChecksum                                                                                            *
   *   - Perform a simple Sum of the Bytes                                                                         *
   ****************************************************************************************************************/
  private static final byte shortFrameChecksum(byte[] data)
  {
    int sum = 0;
    for (int i = 1; i < (data.length - 2); i++)
    {
      // Masking at each step keeps the sum unsigned modulo 256 even though Java bytes are signed:
      // 0x40 plus 0xFE (read as -2) gives 0x3E.
      sum = ((sum + data[i]) & 0xff);
    }
    return (byte) (sum & 0xff);
  }

  /*****************************************************************************************************************
   * controlLongFrameChecksum                                                                                      *
   *   - Perform a Sum Check                                                                                       *
   ****************************************************************************************************************/
  private static final byte controlLongFrameChecksum(byte[] data)
  {
    int sum = 0;
    // Starting at index 4 skips the first four bytes, so a 9-byte array sums indexes 4 to 6.
    for (int i = 4; i < (data.length - 2); i++)
    {
      sum = ((sum + data[i]) & 0xff);
    }
    return (byte) (sum & 0xff);
  }
}
