// Stand-in for the framework's BFrozenEnum: an enum whose values are the static constants of
// its class. The tag of a constant is the name of the static field holding it; the range is
// found by reflection. Decoding yields the constants themselves (compare with ==).
package javax.baja.sys;

/**
 * Enum with a fixed set of constant instances.
 */
public abstract class BFrozenEnum extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  public String getTag()
  {
    String t = tag;
    if (t == null)
    {
      t = getRange().tagOf(this);
      tag = t;
    }
    return t;
  }

  public BEnumRange getRange() { return BEnumRange.of(getClass()); }

  public String encodeToString() { return getTag(); }

  /** The constant of that tag (or of that ordinal when the text is a number). */
  public BObject decodeFromString(String s)
  {
    s = s.trim();
    BEnumRange r = getRange();
    if (!s.isEmpty() && (Character.isDigit(s.charAt(0)) || s.charAt(0) == '-') && !r.isTag(s))
      return r.get(Integer.parseInt(s), false);
    return r.get(s);
  }

  /** The tag. */
  public String toString() { return getTag(); }

  private final int ordinal;
  private volatile String tag;
}
