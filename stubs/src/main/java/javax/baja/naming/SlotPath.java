// Stand-in for the framework's SlotPath: a "/"-separated path of slot names from the root, and
// the escaping of slot names (characters other than letters, digits and '_', and a leading
// digit, become "$xx" hex, or "$uxxxx" above 0xFF).
package javax.baja.naming;

/**
 * Path of slot names.
 */
public class SlotPath
{
  public SlotPath(String body) { this.body = body; }

  public String toString() { return body; }

  public boolean equals(Object o) { return o instanceof SlotPath && ((SlotPath)o).body.equals(body); }

  public int hashCode() { return body.hashCode(); }

  /** Makes any text a legal slot name. */
  public static String escape(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || (i > 0 && c >= '0' && c <= '9');
      if (ok) sb.append(c);
      else if (c <= 0xFF) sb.append('$').append(String.format("%02x", (int)c));
      else sb.append("$u").append(String.format("%04x", (int)c));
    }
    return sb.toString();
  }

  /** Reverses escape(). */
  public static String unescape(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '$' && i + 1 < s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2, 4))
      {
        sb.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16));
        i += 5;
      }
      else if (c == '$' && isHex(s, i + 1, 2))
      {
        sb.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else sb.append(c);
    }
    return sb.toString();
  }

  private static boolean isHex(String s, int from, int n)
  {
    if (from + n > s.length()) return false;
    for (int i = from; i < from + n; i++)
      if (Character.digit(s.charAt(i), 16) < 0) return false;
    return true;
  }

  private final String body;
}
