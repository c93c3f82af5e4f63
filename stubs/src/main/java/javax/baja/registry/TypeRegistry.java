// Stand-in internal: the registry behind Sys.getRegistry()/Sys.getType(). It reads every
// "module-include.xml" on the classpath (<module name="m"><type name="N" class="c"><agent
// on="m:T"/></type></module>) and maps other specs to classes by module -> package lists.
package javax.baja.registry;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Registry of the types declared in module-include.xml files plus framework packages.
 */
public final class TypeRegistry implements Registry
{
  public static final TypeRegistry INSTANCE = new TypeRegistry();

  private TypeRegistry() {}

  public TypeInfo getType(String spec)
  {
    final Type t = lookup(spec);
    return new TypeInfo()
    {
      public BObject getInstance() { return t.getInstance(); }
      public String toString() { return t.toString(); }
    };
  }

  /** The type of a spec; IllegalArgumentException if no class is found. */
  public Type lookup(String spec)
  {
    int colon = spec.indexOf(':');
    if (colon < 0) throw new IllegalArgumentException("Invalid type spec: " + spec);
    String module = spec.substring(0, colon).trim();
    String name = spec.substring(colon + 1).trim();
    Type loaded = loadedTypes.get(module + ":" + name);
    if (loaded != null) return loaded;
    String declared = declaredClasses().get(module + ":" + name);
    if (declared != null) return Sys.loadType(load(declared, spec));
    String[] packages = PACKAGES.get(module);
    if (packages != null)
    {
      for (String p : packages)
      {
        Class<?> c = tryLoad(p + ".B" + name);
        if (c == null) c = tryLoad(p + "." + name);
        if (c != null) return Sys.loadType(c);
      }
    }
    throw new IllegalArgumentException("Unknown type: " + spec);
  }

  /** Records a loaded type so its spec resolves (called by Sys.loadType). */
  public void loaded(Type t) { loadedTypes.putIfAbsent(t.toString(), t); }

  /** Module of a class: the module listing its package or a parent package; else "baja". */
  public static String moduleOf(Class<?> cls)
  {
    String pkg = cls.getPackage() == null ? "" : cls.getPackage().getName();
    for (Map.Entry<String, String[]> e : PACKAGES.entrySet())
      for (String p : e.getValue())
        if (pkg.equals(p) || pkg.startsWith(p + ".")) return e.getKey();
    return "baja";
  }

  /** Type specs of the agents (views) declared on the type of that spec. */
  public String[] getAgentSpecs(String onSpec)
  {
    declaredClasses();
    List<String> l = agents.get(onSpec);
    return l == null ? new String[0] : l.toArray(new String[0]);
  }

  /** Stand-in internal: the declared types that are concrete and the type or its subtypes, by spec. */
  public Type[] getConcreteTypes(Type base)
  {
    List<Type> l = new ArrayList<>();
    for (String spec : new java.util.TreeSet<>(declaredClasses().keySet()))
    {
      try
      {
        Class<?> c = Class.forName(classBySpec.get(spec), false, TypeRegistry.class.getClassLoader());
        if (base.getTypeClass().isAssignableFrom(c) && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) l.add(lookup(spec));
      }
      catch (ClassNotFoundException | LinkageError e)
      {
        // not loadable here: not offered
      }
    }
    return l.toArray(new Type[0]);
  }

  private static Class<?> load(String className, String spec)
  {
    Class<?> c = tryLoad(className);
    if (c == null) throw new IllegalArgumentException("Class of " + spec + " not found: " + className);
    return c;
  }

  private static Class<?> tryLoad(String className)
  {
    try
    {
      return Class.forName(className, true, TypeRegistry.class.getClassLoader());
    }
    catch (ClassNotFoundException | NoClassDefFoundError e)
    {
      return null;
    }
  }

  /** spec -> class name, read once from all module-include.xml resources. */
  private synchronized Map<String, String> declaredClasses()
  {
    if (classBySpec != null) return classBySpec;
    Map<String, String> bySpec = new HashMap<>();
    try
    {
      ClassLoader cl = TypeRegistry.class.getClassLoader();
      Enumeration<URL> urls = cl.getResources("module-include.xml");
      while (urls.hasMoreElements())
      {
        try (InputStream in = urls.nextElement().openStream())
        {
          Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
          NodeList modules = doc.getElementsByTagName("module");
          for (int m = 0; m < modules.getLength(); m++)
          {
            Element module = (Element)modules.item(m);
            NodeList types = module.getElementsByTagName("type");
            for (int i = 0; i < types.getLength(); i++)
            {
              Element type = (Element)types.item(i);
              String spec = module.getAttribute("name") + ":" + type.getAttribute("name");
              bySpec.put(spec, type.getAttribute("class"));
              NodeList agentList = type.getElementsByTagName("agent");
              for (int a = 0; a < agentList.getLength(); a++)
              {
                String on = ((Element)agentList.item(a)).getAttribute("on");
                agents.computeIfAbsent(on, k -> new ArrayList<>()).add(spec);
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read module-include.xml", e);
    }
    classBySpec = bySpec;
    return bySpec;
  }

  private final java.util.concurrent.ConcurrentHashMap<String, Type> loadedTypes = new java.util.concurrent.ConcurrentHashMap<>();
  private Map<String, String> classBySpec;
  private final Map<String, List<String>> agents = new HashMap<>();

  /** Framework module -> packages holding its classes. */
  private static final Map<String, String[]> PACKAGES = new HashMap<>();
  static
  {
    PACKAGES.put("baja", new String[] { "javax.baja.sys", "javax.baja.status", "javax.baja.naming",
      "javax.baja.util", "javax.baja.job", "javax.baja.units", "javax.baja.timezone", "javax.baja.net",
      "javax.baja.io", "javax.baja.data", "javax.baja.log", "javax.baja.nre.util", "javax.baja.license",
      "javax.baja.spy", "javax.baja.registry", "javax.baja.collection", "com.tridium.sys.station" });
    PACKAGES.put("control", new String[] { "javax.baja.control", "javax.baja.control.enums" });
    PACKAGES.put("driver", new String[] { "javax.baja.driver", "javax.baja.driver.point",
      "javax.baja.driver.point.conv", "javax.baja.driver.ping", "javax.baja.driver.util",
      "javax.baja.driver.history", "javax.baja.driver.ui", "javax.baja.driver.ui.device",
      "javax.baja.driver.ui.point", "javax.baja.driver.ui.history" });
    PACKAGES.put("basicdriver", new String[] { "com.tridium.basicdriver", "com.tridium.basicdriver.serial",
      "com.tridium.basicdriver.point", "com.tridium.basicdriver.util", "com.tridium.basicdriver.comm",
      "com.tridium.basicdriver.message" });
    PACKAGES.put("history", new String[] { "javax.baja.history", "javax.baja.history.db" });
    PACKAGES.put("serial", new String[] { "javax.baja.serial" });
    PACKAGES.put("platform", new String[] { "com.tridium.platform", "com.tridium.platform.tcpip" });
    PACKAGES.put("gx", new String[] { "javax.baja.gx" });
    PACKAGES.put("bajaui", new String[] { "javax.baja.ui", "javax.baja.ui.enums", "javax.baja.ui.pane",
      "javax.baja.ui.list", "javax.baja.ui.text", "javax.baja.ui.event", "javax.baja.ui.util",
      "javax.baja.ui.wizard", "com.tridium.ui.theme" });
    PACKAGES.put("workbench", new String[] { "javax.baja.workbench", "javax.baja.workbench.fieldeditor",
      "javax.baja.workbench.mgr", "javax.baja.workbench.commands", "com.tridium.workbench.fieldeditors",
      "com.tridium.workbench.job" });
    PACKAGES.put("mbus", new String[] { "com.tridium.mbus" });
  }
}
