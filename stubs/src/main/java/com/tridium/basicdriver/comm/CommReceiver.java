// Stand-in for the framework's basicdriver CommReceiver: the body of the comm's receive thread.
// While alive, run() reads the current input stream byte by byte and hands every byte to
// receiveByte(int), where a driver's receiver assembles its frames and passes each one to
// getComm().receive(msg) (an exception there is logged). A read error while alive goes to
// receiveError(Exception); the thread ends when it is no longer alive, is interrupted, or
// receiveError throws.
package com.tridium.basicdriver.comm;

import java.io.EOFException;
import java.io.InputStream;

/**
 * Receive loop of a comm.
 */
public class CommReceiver
  implements Runnable
{
  public CommReceiver()
  {
  }

  /**
   * The comm this receiver belongs to (set by the Comm constructor).
   */
  public Comm getComm()
  {
    return comm;
  }

  void setComm(Comm comm)
  {
    this.comm = comm;
  }

  /**
   * Sets the stream to read; a stream replaced while a read blocks is read from the next byte on.
   */
  public void setInputStream(InputStream in)
  {
    this.in = in;
  }

  public void setAlive(boolean alive)
  {
    this.alive = alive;
  }

  public void run()
  {
    Thread self = Thread.currentThread();
    while (alive && !self.isInterrupted())
    {
      InputStream stream = in;
      if (stream == null)
        break;
      int b;
      try
      {
        b = stream.read();
        if (b < 0)
          throw new EOFException("End of input stream");
      }
      catch (Exception e)
      {
        // A stopped comm closes its stream, which ends the blocked read: that is no error.
        if (!alive || self.isInterrupted())
          break;
        // The stream was replaced (reopened) meanwhile: go on with the new one.
        if (stream != in)
          continue;
        try
        {
          receiveError(e);
          continue;
        }
        catch (Exception ex)
        {
          log("Receiver stopped", ex);
          break;
        }
      }
      if (!alive || self.isInterrupted())
        break;
      try
      {
        receiveByte(b);
      }
      catch (Exception e)
      {
        log("Error handling a received byte", e);
      }
    }
  }

  private void log(String text, Exception e)
  {
    if (comm != null)
      comm.getNetwork().getLog().error(text + ": " + e.getMessage(), e);
  }

  /**
   * Called for every byte read (0..255); the default drops it.
   */
  protected void receiveByte(int b)
    throws Exception
  {
  }

  /**
   * Called when reading fails while alive; the default rethrows, which ends the thread.
   */
  protected void receiveError(Exception e)
    throws Exception
  {
    throw e;
  }

  private Comm comm;
  private volatile InputStream in;
  private volatile boolean alive;
}
