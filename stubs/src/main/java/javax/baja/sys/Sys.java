// Stand-in for the framework's Sys: static access to types, the registry, the running station,
// its services and the licence manager. setStation()/setStationStarted() are stand-in internal
// hooks used by the station stand-in (BStation.boot/shutdown).
package javax.baja.sys;

import java.util.concurrent.ConcurrentHashMap;

import javax.baja.license.LicenseManager;
import javax.baja.registry.Registry;
import javax.baja.registry.TypeRegistry;

/**
 * Static access to the system.
 */
public final class Sys
{
  private Sys() {}

  /** The (cached) type of a class. */
  public static Type loadType(Class<?> cls)
  {
    Type t = types.get(cls);
    if (t != null) return t;
    t = new Type(cls, TypeRegistry.moduleOf(cls), typeName(cls));
    Type prev = types.putIfAbsent(cls, t);
    if (prev == null) TypeRegistry.INSTANCE.loaded(t);
    return prev != null ? prev : t;
  }

  /** The type of a spec "module:Name". */
  public static Type getType(String spec) { return TypeRegistry.INSTANCE.lookup(spec); }

  public static Registry getRegistry() { return TypeRegistry.INSTANCE; }

  /** First component under the station's "Services" whose type is t; null if none. */
  public static BComponent getService(Type t)
  {
    BComponent st = station;
    BValue services = st == null ? null : st.get("Services");
    if (!(services instanceof BComponent)) return null;
    for (BComponent k : ((BComponent)services).getChildren(BComponent.class))
      if (k.getType().is(t)) return k;
    return null;
  }

  /** The running station (root component) or null. */
  public static BComponent getStation() { return station; }

  public static boolean isStationStarted() { return stationStarted; }

  /** Licence manager; every feature check is refused here. */
  public static LicenseManager getLicenseManager() { return LicenseManager.REFUSING; }

  /**
   * Stand-in internal: installs (or with null removes) the station. The station's tree is
   * mounted (handles registered, isMounted() true); a previous station's tree is unmounted.
   */
  public static synchronized void setStation(BComponent st)
  {
    if (station == st) return;
    if (station != null) station.unmountTree();
    station = st;
    if (st == null) stationStarted = false;
    else st.mountTree();
  }

  /** Stand-in internal: marks the station started or not. */
  public static void setStationStarted(boolean started) { stationStarted = started; }

  private static String typeName(Class<?> cls)
  {
    String n = cls.getSimpleName();
    if (n.isEmpty()) n = cls.getName().substring(cls.getName().lastIndexOf('.') + 1);
    if (n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1))) n = n.substring(1);
    return n;
  }

  private static final ConcurrentHashMap<Class<?>, Type> types = new ConcurrentHashMap<>();
  private static volatile BComponent station;
  private static volatile boolean stationStarted;
}
