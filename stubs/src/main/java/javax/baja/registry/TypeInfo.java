// Stand-in for the framework's TypeInfo: registry information on one type.
package javax.baja.registry;

import javax.baja.sys.BObject;

/**
 * Registry information on a type.
 */
public interface TypeInfo
{
  /** A new instance (or the default constant of a simple). */
  BObject getInstance();
}
