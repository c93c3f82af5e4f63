// Stand-in for the framework's MgrTypeInfo: a kind of component a manager can create (display
// name, icon, newInstance()) and whether existing components may be matched to it. The kinds of
// an abstract type are its concrete subtypes declared in the registry.
package javax.baja.workbench.mgr;

import java.lang.reflect.Modifier;

import javax.baja.gx.BImage;
import javax.baja.registry.TypeRegistry;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

/**
 * Type of component a manager creates.
 */
public abstract class MgrTypeInfo
{
  public MgrTypeInfo() {}

  public abstract String getDisplayName();

  public abstract BImage getIcon();

  /** A new component of this kind. */
  public abstract BComponent newInstance()
    throws Exception;

  /** Whether an existing component may be matched to this kind. */
  public abstract boolean isMatchable(BComponent component);

  /** The type info of a component type; an abstract type gives one for each concrete subtype. */
  public static MgrTypeInfo[] makeArray(Type type)
  {
    if (!Modifier.isAbstract(type.getTypeClass().getModifiers())) return new MgrTypeInfo[] { new ForType(type) };
    Type[] kinds = TypeRegistry.INSTANCE.getConcreteTypes(type);
    MgrTypeInfo[] infos = new MgrTypeInfo[kinds.length];
    for (int i = 0; i < kinds.length; i++) infos[i] = new ForType(kinds[i]);
    return infos;
  }

  /**
   * Type info of a framework type.
   */
  private static final class ForType
    extends MgrTypeInfo
  {
    ForType(Type type) { this.type = type; }

    public String getDisplayName() { return type.getTypeName(); }

    public BImage getIcon() { return BImage.make(type.getInstance().getIcon()); }

    public BComponent newInstance() { return (BComponent)type.getInstance(); }

    public boolean isMatchable(BComponent component) { return component.getType().is(type); }

    public String toString() { return type.toString(); }

    private final Type type;
  }
}
