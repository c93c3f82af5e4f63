// Stand-in for the framework's BEnum: an enumerated simple with ordinal, tag and range.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/**
 * Enumerated value.
 */
public abstract class BEnum extends BSimple implements BIDataValue
{
  public abstract int getOrdinal();

  /** Programmatic name of the value. */
  public abstract String getTag();

  public abstract BEnumRange getRange();

  /**
   * Text for display: the module lexicon's text for the tag, else the tag split into words
   * ("secondaryExtended" -> "Secondary Extended").
   */
  public String getDisplayTag(Context cx)
  {
    String tag = getTag();
    String lex = javax.baja.util.Lexicon.make(getClass()).get(tag, null);
    return lex != null ? lex : friendly(tag);
  }

  private static String friendly(String tag)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < tag.length(); i++)
    {
      char c = tag.charAt(i);
      if (i == 0) c = Character.toUpperCase(c);
      else
      {
        char p = tag.charAt(i - 1);
        if ((Character.isUpperCase(c) && Character.isLowerCase(p)) || (Character.isDigit(c) && Character.isLetter(p))) sb.append(' ');
      }
      sb.append(c);
    }
    return sb.toString();
  }

  public String toString(Context cx) { return getDisplayTag(cx); }
}
