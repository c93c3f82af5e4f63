// Stand-in for the framework's basicdriver Comm: the link of a basic network with its receiver
// and transmitter. start()/stop() run the overridable started()/stopped() (which open and close
// the link and start the receive thread) and track isCommStarted(). processTransmit() writes a
// request's frame and, when the request expects a response, waits up to the timeout for the next
// frame the receive thread delivers through receive(); the request's toResponse() turns that frame
// into the response. There are no message tags: the response is the next frame after the request.
// One exchange runs at a time. transmit() retries processTransmit() until a response arrives.
package com.tridium.basicdriver.comm;

import com.tridium.basicdriver.BBasicNetwork;
import com.tridium.basicdriver.message.Message;
import com.tridium.basicdriver.message.ReceivedMessage;
import com.tridium.basicdriver.util.BasicException;

import java.io.ByteArrayOutputStream;

import javax.baja.sys.BRelTime;

/**
 * Link of a basic network.
 */
public class Comm
{
  public Comm(BBasicNetwork network, CommReceiver commReceiver, CommTransmitter commTransmitter)
  {
    this.network = network;
    this.commReceiver = commReceiver;
    this.commTransmitter = commTransmitter;
    if (commReceiver != null)
      commReceiver.setComm(this);
  }

  public BBasicNetwork getNetwork()
  {
    return network;
  }

  public CommReceiver getCommReceiver()
  {
    return commReceiver;
  }

  public CommTransmitter getCommTransmitter()
  {
    return commTransmitter;
  }

////////////////////////////////////////////////////////////////
// Start and stop
////////////////////////////////////////////////////////////////

  /**
   * Starts the comm through started() unless it is already started; an exception from started()
   * reaches the caller and leaves the comm stopped.
   */
  public synchronized void start()
    throws Exception
  {
    if (commStarted)
      return;
    commStarted = started();
  }

  /**
   * Stops a started comm through stopped().
   */
  public synchronized void stop()
    throws Exception
  {
    if (!commStarted)
      return;
    commStarted = false;
    stopped();
  }

  public boolean isCommStarted()
  {
    return commStarted;
  }

  /**
   * Opens the link; returns true when the comm is started. The default has no link to open.
   */
  protected boolean started()
    throws Exception
  {
    return true;
  }

  /**
   * Closes the link.
   */
  protected void stopped()
    throws Exception
  {
  }

////////////////////////////////////////////////////////////////
// Transmit and receive
////////////////////////////////////////////////////////////////

  /**
   * Sends the message, retrying up to retries more times while no response comes; a message that
   * expects no response is sent once. Returns the response or null.
   */
  public Message transmit(Message msg, BRelTime timeout, int retries)
    throws BasicException
  {
    for (int attempt = 0; attempt <= retries; attempt++)
    {
      Message response = processTransmit(msg, timeout);
      if ((response != null) || !msg.isResponseExpected())
        return response;
    }
    return null;
  }

  /**
   * Writes the request and, when it expects a response, waits up to timeout for the next frame
   * received; returns request.toResponse(frame), or null on timeout or error. A BasicException
   * propagates.
   */
  protected Message processTransmit(Message request, BRelTime timeout)
    throws BasicException
  {
    synchronized (transmitLock)
    {
      try
      {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        request.write(frame);
        synchronized (responseLock)
        {
          received = null;
          awaitingResponse = request.isResponseExpected();
        }
        commTransmitter.write(frame.toByteArray());
        if (!request.isResponseExpected())
          return null;

        ReceivedMessage response;
        synchronized (responseLock)
        {
          long end = System.nanoTime() / 1000000L + timeout.getMillis();
          while (received == null)
          {
            long left = end - System.nanoTime() / 1000000L;
            if (left <= 0)
              break;
            responseLock.wait(left);
          }
          response = received;
        }
        if (response == null)
        {
          if (network.getLog().isTraceOn())
            network.getLog().trace(network.getName() + ": no response within " + timeout.getMillis() + " ms to " + request.toDebugString());
          return null;
        }
        return request.toResponse(response);
      }
      catch (BasicException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        if (network.getLog().isTraceOn())
          network.getLog().trace(network.getName() + ": transmit failed: " + e);
        return null;
      }
      finally
      {
        synchronized (responseLock)
        {
          awaitingResponse = false;
          received = null;
        }
      }
    }
  }

  /**
   * Called by the receive thread with each message received. The first message after a request
   * that awaits a response becomes its response; any other is dropped.
   */
  public void receive(ReceivedMessage msg)
  {
    synchronized (responseLock)
    {
      if (awaitingResponse && (received == null))
      {
        received = msg;
        responseLock.notifyAll();
        return;
      }
    }
    if (network.getLog().isTraceOn())
      network.getLog().trace(network.getName() + ": unsolicited message dropped: " + msg.toDebugString());
  }

  private final BBasicNetwork network;
  private final CommReceiver commReceiver;
  private final CommTransmitter commTransmitter;
  private volatile boolean commStarted;
  private final Object transmitLock = new Object();
  private final Object responseLock = new Object();
  private boolean awaitingResponse;
  private ReceivedMessage received;
}
