// Stand-in for the framework's Flags: the slot flag bits used by the module.
package javax.baja.sys;

/**
 * Slot flag bits (the module's code comments fix 1 = read-only, 4 = hidden, 8 = summary).
 */
public final class Flags
{
  public static final int READONLY  = 0x0001;
  public static final int TRANSIENT = 0x0002;
  public static final int HIDDEN    = 0x0004;

  private Flags() {}
}
