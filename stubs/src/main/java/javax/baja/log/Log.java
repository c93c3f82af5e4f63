// Stand-in for the framework's Log: named loggers writing lines to System.err. Trace is off
// unless the system property "baja.trace" holds "true" or a comma separated list of log names.
package javax.baja.log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named logger.
 */
public class Log
{
  /** The log of that name (one instance per name). */
  public static Log getLog(String name) { return LOGS.computeIfAbsent(name, Log::new); }

  private Log(String name)
  {
    this.name = name;
    String p = System.getProperty("baja.trace", "");
    traceOn = p.equals("true") || ("," + p + ",").contains("," + name + ",");
  }

  public String getLogName() { return name; }

  public boolean isTraceOn() { return traceOn; }

  /** True when messages of that level (0 trace, 1 message, 2 warning, 3 error) are written. */
  public boolean isLoggable(int level) { return level >= (traceOn ? 0 : 1); }

  public void trace(String msg) { trace(msg, null); }

  public void trace(String msg, Throwable t) { if (traceOn) write("TRACE", msg, t); }

  public void warning(String msg) { write("WARNING", msg, null); }

  public void error(String msg) { write("ERROR", msg, null); }

  public void error(String msg, Throwable t) { write("ERROR", msg, t); }

  private void write(String level, String msg, Throwable t)
  {
    synchronized (System.err)
    {
      System.err.println(level + " [" + name + "] " + msg);
      if (t != null) t.printStackTrace();
    }
  }

  private final String name;
  private final boolean traceOn;
  private static final ConcurrentHashMap<String, Log> LOGS = new ConcurrentHashMap<>();
}
