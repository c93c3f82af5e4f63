// Stand-in for the framework's Feature: a licensed feature and its attributes. No instance ever
// exists here, since every licence check is refused.
package javax.baja.license;

/**
 * Licensed feature.
 */
public interface Feature
{
  /** Attribute names. */
  String[] list();

  /** Boolean attribute or def. */
  boolean getb(String key, boolean def);
}
