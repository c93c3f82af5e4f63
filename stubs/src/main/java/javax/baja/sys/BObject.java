// Stand-in for the framework's BObject: root of all framework objects; gives the type, display
// texts and icon.
package javax.baja.sys;

/**
 * Root of the object model.
 */
public abstract class BObject
{
  /** The object's type (classes override this with their TYPE constant). */
  public Type getType() { return Sys.loadType(getClass()); }

  /** Display name of the type: its lexicon text "<TypeName>.displayName" or the type name. */
  public String getTypeDisplayName(Context cx)
  {
    Type t = getType();
    return javax.baja.util.Lexicon.make(t.getTypeClass()).get(t.getTypeName() + ".displayName", t.getTypeName());
  }

  /** Text for display; toString() unless overridden. */
  public String toString(Context cx) { return toString(); }

  /** This object as a component, or null when it is none. */
  public BComponent asComponent() { return this instanceof BComponent ? (BComponent)this : null; }

  /** Icon of this object. */
  public BIcon getIcon() { return BIcon.std("object.png"); }
}
