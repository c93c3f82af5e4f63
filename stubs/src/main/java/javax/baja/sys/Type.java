// Stand-in for the framework's Type: the runtime type of a framework class, named by the spec
// "module:Name" (Name = simple class name without its leading "B"). Made by Sys.loadType().
package javax.baja.sys;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Type of a framework class.
 */
public final class Type
{
  Type(Class<?> cls, String module, String name)
  {
    this.cls = cls;
    this.module = module;
    this.name = name;
  }

  /** True if this type is t or a subtype of it. */
  public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }

  /**
   * An instance: for simples their DEFAULT constant (else the first constant of their own
   * type), for others a new instance made with the no-argument constructor.
   */
  public BObject getInstance()
  {
    try
    {
      if (BSimple.class.isAssignableFrom(cls))
      {
        BObject constant = null;
        for (Field f : cls.getDeclaredFields())
        {
          if (!Modifier.isStatic(f.getModifiers()) || !cls.isAssignableFrom(f.getType())) continue;
          f.setAccessible(true);
          Object v = f.get(null);
          if (v == null) continue;
          if (f.getName().equals("DEFAULT")) return (BObject)v;
          if (constant == null) constant = (BObject)v;
        }
        if (constant != null) return constant;
      }
      Constructor<?> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject)c.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("Cannot instantiate " + this, e);
    }
  }

  /** The Java class (stand-in internal). */
  public Class<?> getTypeClass() { return cls; }

  /** Module part of the spec (stand-in internal). */
  public String getModuleName() { return module; }

  /** Name part of the spec (stand-in internal). */
  public String getTypeName() { return name; }

  /** The type spec "module:Name". */
  public String toString() { return module + ":" + name; }

  private final Class<?> cls;
  private final String module;
  private final String name;
}
