// Stand-in for the framework's LicenseManager. The stand-in never grants a licence: every
// checkFeature() throws FeatureNotLicensedException.
package javax.baja.license;

/**
 * Licence checks.
 */
public interface LicenseManager
{
  /** The licensed feature; throws FeatureNotLicensedException when not licensed. */
  Feature checkFeature(String vendor, String feature);

  /** The only licence manager here: it refuses every feature. */
  LicenseManager REFUSING = (vendor, feature) ->
  {
    throw new FeatureNotLicensedException(feature + " feature not licensed");
  };
}
