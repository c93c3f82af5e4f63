// Stand-in for the framework's BSimple: an immutable value with a string and binary encoding.
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.io.BIEncodable;

/**
 * Immutable value encodable to a string.
 */
public abstract class BSimple extends BValue implements BIEncodable
{
  public BSimple() {}

  /** Simples are immutable: the copy is the instance itself. */
  public BValue newCopy(boolean exact) { return this; }

  public abstract String encodeToString() throws IOException;

  public abstract BObject decodeFromString(String s) throws IOException;

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }

  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  public String toString()
  {
    try { return encodeToString(); }
    catch (IOException e) { return super.toString(); }
  }
}
