// Stand-in for the framework's Lexicon: the texts of a module, read from the classpath resource
// "lexicon/<module>.lexicon" (java.util.Properties format, UTF-8). A missing key gives the key.
package javax.baja.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.Sys;

/**
 * Module texts.
 */
public class Lexicon
{
  /** The lexicon of the module of a class. */
  public static Lexicon make(Class<?> cls)
  {
    return CACHE.computeIfAbsent(Sys.loadType(cls).getModuleName(), Lexicon::new);
  }

  private Lexicon(String module)
  {
    String res = "lexicon/" + module + ".lexicon";
    try (InputStream in = Lexicon.class.getClassLoader().getResourceAsStream(res))
    {
      if (in != null) props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    catch (Exception e)
    {
      System.err.println("Lexicon " + res + " unreadable: " + e);
    }
  }

  /** The text of key, or the key itself when missing. */
  public String getText(String key) { return props.getProperty(key, key); }

  /** The text of key formatted with args (MessageFormat). */
  public String getText(String key, Object[] args) { return MessageFormat.format(getText(key), args); }

  /** The text of key, or def when missing. */
  public String get(String key, String def) { return props.getProperty(key, def); }

  private final Properties props = new Properties();
  private static final ConcurrentHashMap<String, Lexicon> CACHE = new ConcurrentHashMap<>();
}
