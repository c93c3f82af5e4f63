// Stand-in for the framework's basicdriver Message: a request that writes its own frame to the
// comm's output stream, says whether a response is expected and turns the frame received next into
// its response (toResponse); it also carries the successful-response flag of a received message.
package com.tridium.basicdriver.message;

import java.io.OutputStream;

/**
 * Message sent or received by a basic comm.
 */
public abstract class Message
{
  public Message()
  {
  }

  /**
   * True when Comm.processTransmit waits for a frame after sending this message.
   */
  public boolean isResponseExpected()
  {
    return responseExpected;
  }

  public void setResponseExpected(boolean responseExpected)
  {
    this.responseExpected = responseExpected;
  }

  public boolean getSuccessfulResponse()
  {
    return successfulResponse;
  }

  public void setSuccessfulResponse(boolean successfulResponse)
  {
    this.successfulResponse = successfulResponse;
  }

  /**
   * Writes the message's frame to the stream.
   */
  public abstract void write(OutputStream out);

  /**
   * Makes the response to this request from the frame received after it; by default the received
   * message itself.
   */
  public Message toResponse(ReceivedMessage received)
  {
    return received;
  }

  /**
   * Text for traces.
   */
  public String toDebugString()
  {
    return getClass().getName();
  }

  private boolean responseExpected;
  private boolean successfulResponse;
}
