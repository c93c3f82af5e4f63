// Stand-in for the framework's CannotSaveException: thrown by an editor whose input cannot be
// saved (invalid entry).
package javax.baja.workbench;

/**
 * An editor's value cannot be saved.
 */
public class CannotSaveException
  extends Exception
{
  public CannotSaveException(String message) { super(message); }

  public CannotSaveException(String message, Throwable cause) { super(message, cause); }
}
