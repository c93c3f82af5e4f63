// Stand-in for the framework's UnitException: an unknown unit or malformed unit data.
package javax.baja.units;

/**
 * Unit lookup or parse failure.
 */
public class UnitException extends RuntimeException
{
  public UnitException(String msg) { super(msg); }
}
