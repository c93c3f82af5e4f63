// Stand-in for the framework's ByteArrayUtil: byte array helpers.
package javax.baja.util;

/**
 * Byte array helpers.
 */
public final class ByteArrayUtil
{
  private ByteArrayUtil() {}

  /** Bytes as upper case hex pairs separated by spaces. */
  public static String toHexString(byte[] b, int offset, int length)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = offset; i < offset + length; i++)
    {
      if (i > offset) sb.append(' ');
      sb.append(TextUtil.byteToHexString(b[i]));
    }
    return sb.toString();
  }
}
