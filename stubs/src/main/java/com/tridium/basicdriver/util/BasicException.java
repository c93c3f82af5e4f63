// Stand-in for the framework's basicdriver BasicException: the unchecked exception a comm throws
// when it cannot open its link or send; Comm.transmit lets it through to the caller.
package com.tridium.basicdriver.util;

/**
 * Unchecked comm failure.
 */
public class BasicException
  extends RuntimeException
{
  public BasicException(String message)
  {
    super(message);
  }

  public BasicException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
