/*
 * Meter stand-in: stands in for real M-Bus meters (devices), answering as EN 13757-2/-3 slaves for
 * the driver's runs and tests. It listens on a loopback TCP port, reassembles the raw M-Bus frames
 * from the byte stream and answers each from its meters' state and the request's bytes; nothing is
 * recorded or replayed. When two or more meters would answer, the collision bytes go out instead.
 *
 * Run: java meterstandin.MeterStandIn <port, 0 = any free> <meters file>; prints 127.0.0.1:<port>.
 *
 * Meters file: one meter per line as blank-separated key=value items; '#' starts a comment; a line
 * that starts with a blank continues the meter above. Keys: primary, ident (8 digits), man (3
 * letters), version, medium (numbers, decimal or 0x hex), optional baud (default 2400), fab (8
 * digits), status, and one records=<hex> per telegram in order ('_' or ':' may separate bytes).
 * Records go out as written: end every telegram but the last with the DIF 1F.
 *   primary=1 ident=12345678 man=ABC version=1 medium=0x04 fab=00112233 records=0406393000001F
 *     records=0C1478563412
 */
package meterstandin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bus with its meters behind a loopback TCP port. Tests: start(0, meters), getPort(),
 * getMeters(), getRequests(), close().
 */
public final class MeterStandIn implements Closeable
{
  /** Starts listening on 127.0.0.1:port (0 = any free port) with the given meters. */
  public static MeterStandIn start(int port, Meter... meters) throws IOException
  {
    return new MeterStandIn(port, Arrays.asList(meters));
  }

  private MeterStandIn(int port, List<Meter> meters) throws IOException
  {
    this.meters.addAll(meters);
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    acceptor = new Thread(this::acceptLoop, "meter stand-in " + server.getLocalPort());
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public int getPort()
  {
    return server.getLocalPort();
  }

  /** The meters on the bus (live list: meters may be added or removed). */
  public List<Meter> getMeters()
  {
    return meters;
  }

  /** The meter with the given ident, or null. */
  public Meter getMeter(String ident)
  {
    for (Meter meter : meters)
      if (meter.getIdent().equals(ident))
        return meter;
    return null;
  }

  /** Every frame with a good checksum that reached the bus, oldest first. */
  public synchronized List<byte[]> getRequests()
  {
    return new ArrayList<>(requests);
  }

  public synchronized void clearRequests()
  {
    requests.clear();
  }

  public void close() throws IOException
  {
    server.close();
    // A connect racing the close may still be accepted: wait for the acceptor so that it is closed too.
    try
    {
      acceptor.join(2000);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    for (Socket socket : connections)
      socket.close();
  }

  /**
   * Answers one checksum-checked frame: the answer of the single meter that answers, the
   * collision bytes when more answer, or null. Address FF reaches every meter and gets no answer.
   */
  synchronized byte[] answer(byte[] frame)
  {
    requests.add(frame.clone());
    if (frame.length < 5)
      return null;
    boolean shortFrame = frame[0] == 0x10;
    int c = frame[shortFrame ? 1 : 4] & 0xFF;
    int address = frame[shortFrame ? 2 : 5] & 0xFF;
    int ci = shortFrame ? -1 : frame[6] & 0xFF;
    byte[] data = shortFrame ? new byte[0] : Arrays.copyOfRange(frame, 7, frame.length - 2);
    boolean selection = (c & 0x0F) == 0x3 && ci == 0x52;
    if (selection && address != 0xFD)
      return null;
    List<byte[]> replies = new ArrayList<>();
    for (Meter meter : meters)
    {
      if (meter.isSilent())
        continue;
      if (selection)
      {
        // Selection: the matching meters are selected, every other one is deselected.
        boolean match = meter.matches(data);
        meter.setSelected(match);
        if (match)
          replies.add(Meter.ACK);
      }
      else if (address >= 0xFE || (address == 0xFD ? meter.isSelected() : meter.getPrimaryAddress() == address))
      {
        byte[] reply = meter.handle(c, address, ci, data);
        if (reply != null)
          replies.add(reply);
      }
    }
    if (address == 0xFF || replies.isEmpty())
      return null;
    return replies.size() == 1 ? replies.get(0) : COLLISION.clone();
  }

  private void acceptLoop()
  {
    while (!server.isClosed())
    {
      try
      {
        Socket socket = server.accept();
        connections.add(socket);
        Thread reader = new Thread(() -> serve(socket), "meter stand-in connection");
        reader.setDaemon(true);
        reader.start();
      }
      catch (IOException e)
      {
        // closed, or a failed accept: the loop ends once the server socket is closed
      }
    }
  }

  /** Reads frames from one connection until it drops; each answer is written in one go. */
  private void serve(Socket socket)
  {
    byte[] buffer = new byte[1024];
    int count = 0;
    try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream())
    {
      socket.setSoTimeout(PARTIAL_FRAME_TIMEOUT);
      while (true)
      {
        boolean stale = false;
        try
        {
          int read = in.read(buffer, count, buffer.length - count);
          if (read < 0)
            break;
          count += read;
        }
        catch (SocketTimeoutException e)
        {
          // A partial frame that stays incomplete is given up byte by byte.
          stale = count > 0;
        }
        while (count > 0)
        {
          int length = stale ? -1 : frameLength(buffer, count);
          stale = false;
          if (length == 0)
            break;
          int used = Math.max(length, 1);
          byte[] frame = Arrays.copyOf(buffer, used);
          System.arraycopy(buffer, used, buffer, 0, count - used);
          count -= used;
          if (length > 0 && checksumOk(frame))
          {
            byte[] reply = answer(frame);
            if (reply != null)
            {
              out.write(reply);
              out.flush();
            }
          }
        }
      }
    }
    catch (IOException e)
    {
      // connection dropped: the acceptor takes the next one
    }
    finally
    {
      connections.remove(socket);
    }
  }

  /** Length of the frame at the buffer's start, 0 when more bytes are needed, -1 for a stray byte. */
  static int frameLength(byte[] buffer, int count)
  {
    int first = buffer[0] & 0xFF;
    if (first == 0xE5)
      return 1;
    if (first == 0x10)
      return count < 5 ? 0 : buffer[4] == 0x16 ? 5 : -1;
    if (first != 0x68)
      return -1;
    if (count < 4)
      return 0;
    if (buffer[1] != buffer[2] || buffer[3] != 0x68 || (buffer[1] & 0xFF) < 3)
      return -1;
    int total = (buffer[1] & 0xFF) + 6;
    return count < total ? 0 : buffer[total - 1] == 0x16 ? total : -1;
  }

  /** CS = sum of C..last data byte mod 256 (a single E5 has none). */
  static boolean checksumOk(byte[] frame)
  {
    if (frame.length == 1)
      return true;
    int from = frame[0] == 0x10 ? 1 : 4;
    int sum = 0;
    for (int i = from; i < frame.length - 2; i++)
      sum += frame[i];
    return (sum & 0xFF) == (frame[frame.length - 2] & 0xFF);
  }

  /** Reads a meters file (format at the top of this file). */
  private static List<Meter> readMeters(Path file) throws IOException
  {
    List<String> entries = new ArrayList<>();
    for (String line : Files.readAllLines(file))
    {
      int hash = line.indexOf('#');
      if (hash >= 0)
        line = line.substring(0, hash);
      if (line.isBlank())
        continue;
      if (Character.isWhitespace(line.charAt(0)) && !entries.isEmpty())
        entries.set(entries.size() - 1, entries.get(entries.size() - 1) + " " + line);
      else
        entries.add(line);
    }
    List<Meter> read = new ArrayList<>();
    for (String entry : entries)
      read.add(parseMeter(entry.trim()));
    return read;
  }

  private static Meter parseMeter(String entry)
  {
    Map<String, String> items = new HashMap<>();
    List<byte[]> telegrams = new ArrayList<>();
    for (String item : entry.split("\\s+"))
    {
      int equals = item.indexOf('=');
      if (equals < 0)
        throw new IllegalArgumentException("not key=value: " + item);
      String key = item.substring(0, equals);
      String value = item.substring(equals + 1);
      if (key.equals("records"))
        telegrams.add(Meter.hex(value));
      else if (key.matches("primary|ident|man|version|medium|baud|fab|status"))
        items.put(key, value);
      else
        throw new IllegalArgumentException("unknown key: " + key);
    }
    Meter meter = new Meter(Integer.decode(items.get("primary")), items.get("ident"), items.get("man"),
      Integer.decode(items.get("version")), Integer.decode(items.get("medium")));
    meter.setBaudRate(Integer.decode(items.getOrDefault("baud", "2400")));
    meter.setFabricationNumber(items.get("fab"));
    meter.setStatus(Integer.decode(items.getOrDefault("status", "0")));
    for (byte[] records : telegrams)
      meter.addTelegram(records);
    return meter;
  }

  /** Arguments: port (0 = any free port) and meters file. Prints 127.0.0.1:port, then serves. */
  public static void main(String[] args) throws Exception
  {
    if (args.length != 2)
    {
      System.err.println("usage: java meterstandin.MeterStandIn <port> <metersFile>");
      System.exit(2);
    }
    List<Meter> read = readMeters(Path.of(args[1]));
    MeterStandIn standIn = start(Integer.parseInt(args[0]), read.toArray(new Meter[0]));
    System.out.println("127.0.0.1:" + standIn.getPort());
    System.out.flush();
    standIn.acceptor.join();
  }

  /** Sent when two or more meters answer: the network's default collisionCsvBytes. */
  private static final byte[] COLLISION = { (byte)0xA2 };

  /** Milliseconds after which an incomplete frame is given up. */
  private static final int PARTIAL_FRAME_TIMEOUT = 500;

  private final ServerSocket server;
  private final Thread acceptor;
  private final List<Meter> meters = new CopyOnWriteArrayList<>();
  private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
  private final List<byte[]> requests = new ArrayList<>();
}
