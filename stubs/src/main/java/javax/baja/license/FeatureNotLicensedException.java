// Stand-in for the framework's FeatureNotLicensedException: a licence check was refused.
package javax.baja.license;

/**
 * Thrown when a feature is not licensed.
 */
public class FeatureNotLicensedException extends RuntimeException
{
  public FeatureNotLicensedException(String msg) { super(msg); }
}
