// Stand-in for the framework's javax.baja.util.TextUtil: text helpers.
package javax.baja.util;

/**
 * Text helpers.
 */
public final class TextUtil
{
  private TextUtil() {}

  /** The low byte as two upper case hex digits. */
  public static String byteToHexString(int b)
  {
    String s = Integer.toHexString(b & 0xFF).toUpperCase();
    return s.length() == 1 ? "0" + s : s;
  }
}
