// Stand-in for the framework's basicdriver CommTransmitter: holds the output stream of the comm's
// link and writes each frame to it in one go.
package com.tridium.basicdriver.comm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes frames to the link.
 */
public class CommTransmitter
{
  public CommTransmitter()
  {
  }

  public void setOutputStream(OutputStream out)
  {
    this.out = out;
  }

  /**
   * Writes the bytes to the current output stream and flushes it.
   */
  public synchronized void write(byte[] bytes)
    throws IOException
  {
    OutputStream stream = out;
    if (stream == null)
      throw new IOException("No output stream");
    stream.write(bytes);
    stream.flush();
  }

  private volatile OutputStream out;
}
