// Stand-in for the framework's basicdriver ReceivedMessage: a message assembled by a comm
// receiver and handed to Comm.receive(); it is never sent.
package com.tridium.basicdriver.message;

import java.io.OutputStream;

/**
 * Message received from the link.
 */
public class ReceivedMessage
  extends Message
{
  public ReceivedMessage()
  {
  }

  /**
   * A received message is not sent, so nothing is written.
   */
  public void write(OutputStream out)
  {
  }
}
