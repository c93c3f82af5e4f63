// Stand-in for the framework's ByteBuffer: a growable byte buffer with a hex dump.
package javax.baja.io;

import java.io.ByteArrayOutputStream;

/**
 * Growable byte buffer.
 */
public class ByteBuffer extends ByteArrayOutputStream
{
  public ByteBuffer(int initialSize) { super(initialSize); }

  /** Hex dump: 16 bytes per line with offset, hex pairs and printable characters. */
  public String dumpToString()
  {
    StringBuilder sb = new StringBuilder();
    byte[] b = toByteArray();
    for (int line = 0; line < b.length; line += 16)
    {
      sb.append(String.format("%04x: ", line));
      for (int i = line; i < line + 16; i++) sb.append(i < b.length ? String.format("%02x ", b[i] & 0xFF) : "   ");
      for (int i = line; i < Math.min(line + 16, b.length); i++)
      {
        char c = (char)(b[i] & 0xFF);
        sb.append(c >= 32 && c < 127 ? c : '.');
      }
      sb.append('\n');
    }
    return sb.toString();
  }
}
