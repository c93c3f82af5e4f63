// Stand-in for the framework's SpyWriter: collects diagnostic property tables as plain text.
package javax.baja.spy;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writer of diagnostic pages.
 */
public class SpyWriter extends PrintWriter
{
  public SpyWriter(Writer out) { super(out); }

  public void startProps(String title) { println("== " + title); }

  public void prop(String name, Object value) { println("  " + name + " = " + value); }

  public void endProps() { println(); }
}
