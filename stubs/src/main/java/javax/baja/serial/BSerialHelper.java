// Stand-in for the framework's serial BSerialHelper: the configuration of a serial port (portName,
// baudRate, parity). open() opens portName as a file path - here a pseudo-terminal, e.g. one that
// socat links to a TCP port - and gives its input and output streams. Baud rate and parity are
// kept but a pseudo-terminal ignores them. The input stream waits for data by polling, so that
// close() always ends a pending read. The last MAX_WRITES writes to each port are noted with the
// baud rate they went out at (getWrites, stand-in internal, for tests).
package javax.baja.serial;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Serial port configuration and access.
 */
public class BSerialHelper
  extends BStruct
{
  public static final Property portName = newProperty(0, "", null);
  public static final Property baudRate = newProperty(0, BBaudRate.baud9600, null);
  public static final Property parity = newProperty(0, BSerialParity.none, null);

  public String getPortName() { return getString(portName); }
  public void setPortName(String v) { setString(portName, v, null); }

  public BBaudRate getBaudRate() { return (BBaudRate)get(baudRate); }
  public void setBaudRate(BBaudRate v) { set(baudRate, v, null); }

  public void setParity(BSerialParity v) { set(parity, v, null); }

  public BSerialHelper()
  {
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSerialHelper.class);

////////////////////////////////////////////////////////////////
// Port access
////////////////////////////////////////////////////////////////

  /**
   * Opens the port named by portName for reading and writing; an open port is closed first.
   */
  public synchronized void open()
    throws IOException
  {
    close();
    String name = getPortName();
    if (name.trim().length() == 0)
      throw new IOException("No serial port name");
    file = new RandomAccessFile(name, "rw");
    final FileDescriptor fd = file.getFD();
    final FileInputStream fileIn = new FileInputStream(fd);
    final RandomAccessFile opened = file;
    in = new InputStream()
    {
      public int read()
        throws IOException
      {
        while (fileIn.available() == 0)
        {
          if (file != opened)
            throw new IOException("Serial port closed");
          try
          {
            Thread.sleep(5);
          }
          catch (InterruptedException e)
          {
            Thread.currentThread().interrupt();
            throw new IOException("Serial port read interrupted");
          }
        }
        return fileIn.read();
      }
    };
    final FileOutputStream fileOut = new FileOutputStream(fd);
    final List<String> noted = writes.computeIfAbsent(name, k -> new ArrayList<String>());
    out = new OutputStream()
    {
      public void write(int b)
        throws IOException
      {
        write(new byte[] { (byte)b }, 0, 1);
      }

      public void write(byte[] b, int off, int len)
        throws IOException
      {
        synchronized (noted)
        {
          if (noted.size() >= MAX_WRITES) noted.remove(0);
          noted.add(getBaudRate().getOrdinal() + ":" + HexFormat.of().withUpperCase().formatHex(b, off, off + len));
        }
        fileOut.write(b, off, len);
      }
    };
  }

  /**
   * Stand-in internal: the last writes (up to MAX_WRITES) to the named port, each as
   * "baud rate:hex bytes", oldest first.
   */
  public static List<String> getWrites(String portName)
  {
    List<String> noted = writes.getOrDefault(portName, new ArrayList<String>());
    synchronized (noted)
    {
      return new ArrayList<String>(noted);
    }
  }

  /**
   * Closes the port if open.
   */
  public synchronized void close()
  {
    RandomAccessFile f = file;
    file = null;
    in = null;
    out = null;
    if (f != null)
    {
      try
      {
        f.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * Input stream of the open port, else null.
   */
  public InputStream getInputStream()
  {
    return in;
  }

  /**
   * Output stream of the open port, else null.
   */
  public OutputStream getOutputStream()
  {
    return out;
  }

  private static final int MAX_WRITES = 1000;
  private static final Map<String, List<String>> writes = new ConcurrentHashMap<String, List<String>>();
  private volatile RandomAccessFile file;
  private volatile InputStream in;
  private volatile OutputStream out;
}
