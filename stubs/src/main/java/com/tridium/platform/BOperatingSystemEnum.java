// Stand-in for the framework's platform BOperatingSystemEnum: the operating system families the
// project tells apart. isOS() compares with the local system (from the os.name property), which
// is "other" on anything but Windows and QNX.
package com.tridium.platform;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Operating system family.
 */
public final class BOperatingSystemEnum
  extends BFrozenEnum
{
  public static final int OTHER = 0;
  public static final int WINDOWS = 1;
  public static final int QNX = 2;

  public static final BOperatingSystemEnum other = new BOperatingSystemEnum(OTHER);
  public static final BOperatingSystemEnum windows = new BOperatingSystemEnum(WINDOWS);
  public static final BOperatingSystemEnum qnx = new BOperatingSystemEnum(QNX);

  /** True when the local operating system is of that family. */
  public static boolean isOS(BOperatingSystemEnum os)
  {
    String name = System.getProperty("os.name", "").toLowerCase();
    BOperatingSystemEnum local = name.startsWith("windows") ? windows : name.startsWith("qnx") ? qnx : other;
    return local == os;
  }

  private BOperatingSystemEnum(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOperatingSystemEnum.class);
}
