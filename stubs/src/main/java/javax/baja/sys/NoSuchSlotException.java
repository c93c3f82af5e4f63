// Stand-in for the framework's NoSuchSlotException: thrown when a slot name is not found.
package javax.baja.sys;

/**
 * Thrown when a slot looked up by name does not exist.
 */
public class NoSuchSlotException extends RuntimeException
{
  public NoSuchSlotException(String msg) { super(msg); }
}
