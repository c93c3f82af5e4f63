// Stand-in for the framework's javax.baja.nre.util.TextUtil: text splitting helper.
package javax.baja.nre.util;

import java.util.ArrayList;

/**
 * Text helpers.
 */
public final class TextUtil
{
  private TextUtil() {}

  /** Splits s at every sep and trims the parts (empty parts are kept). */
  public static String[] splitAndTrim(String s, char sep)
  {
    ArrayList<String> parts = new ArrayList<>();
    int start = 0;
    for (int i = 0; i <= s.length(); i++)
    {
      if (i == s.length() || s.charAt(i) == sep)
      {
        parts.add(s.substring(start, i).trim());
        start = i + 1;
      }
    }
    return parts.toArray(new String[0]);
  }
}
