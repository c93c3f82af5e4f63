// Stand-in for the framework's Registry: looks up type information by type spec.
package javax.baja.registry;

/**
 * Type registry.
 */
public interface Registry
{
  /** Information on the type of that spec ("module:Name"); throws if unknown. */
  TypeInfo getType(String spec);
}
