// Stand-in for the framework's BIEncodable: an object with a string encoding and its type.
package javax.baja.io;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.Type;

/**
 * Object that encodes to and decodes from a string.
 */
public interface BIEncodable
{
  String encodeToString() throws IOException;
  BObject decodeFromString(String s) throws IOException;
  Type getType();
}
