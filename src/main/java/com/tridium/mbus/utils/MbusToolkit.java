package com.tridium.mbus.utils;

import javax.baja.log.Log;
import javax.baja.util.Lexicon;

/**
 * MbusToolkit is an internally used class which provides access to the
 * Lexicon of text strings and to the Log for the module.
 */
public final class MbusToolkit
{
  /**
   * Returns the module Log used by the virtual component to log module
   * messages.
   * @return javax.baja.log.Log
   */
  public static final Log getLog() { return log; }

  /**
   * Sets the Log to be used by the virtual component to log module messages.
   * A Log named "null_none" is ignored.
   */
  public static final void setLog(Log log)
  {
    // Passing null throws NullPointerException here before any assignment, so the current Log is
    // kept. A Log named "null_none" also leaves the current Log in place.
    if ( ! log.getLogName().equals("null_none") )
      MbusToolkit.log = log;
  }

  /**
   * Returns true if the trace switch is on for this Module's Log. This need
   * only be called before processing a large group of Log.trace(msg)
   * statements, not before individual ones.
   * @return boolean
   * @see javax.baja.log.Log#isTraceOn()
   */
  public static final boolean isTraceOn()
  {
    // Returns false rather than throwing when no Log is set.
    if ( MbusToolkit.log != null )
      return MbusToolkit.log.isTraceOn();
    else
      return false;
  }

  /**
   * Writes a string to the module trace log file.  This method is used by the
   * virtual component (and this library) to write important activities to the
   * log file.
   * @param msg The string to be written to the log file
   */
  public static final void trace(String msg)
  {
    // Delegates with a null exception, so only the message is traced.
    trace ( msg, null );
  }

  /**
   * Writes a string and an exception, as well as the exception's trace stack,
   * to the module trace log file.  This method is used by the virtual
   * component (and this library and driver) to write important activities to
   * the log file.
   * @param msg The string to be written to the log file
   * @param e Module related exception
   */
  public static final void trace(String msg, Exception e)
  {
    // Without a Log, the message still goes to standard output rather than being dropped. Only the
    // exception's string form is printed there, not its stack trace.
    if (MbusToolkit.log != null)
      MbusToolkit.log.trace(msg, e);
    else
      System.out.println("Log is null when logging \"" + msg + "\" with exception " + e);
  }

  /**
   * Writes a string to the module error log file.  This method is used by the
   * virtual component (and this library and driver) to write important
   * activities to the log file.
   * @param msg The string to be written to the log file
   */
  public static final void error(String msg)
  {
    // Delegates with a null Throwable, so only the message is logged.
    error ( msg, null );
  }

  /**
   * Writes a string and a Throwable, as well as the Throwable's trace stack,
   * to the module error log file.  This method is used by the virtual
   * component (and this library and driver) to write important activities to
   * the log file.
   * @param msg The string to be written to the log file
   * @param e Module related Throwable object
   */
  public static final void error(String msg, Throwable e)
  {
    // Same fallback as trace: standard output, with the Throwable's string form only.
    if (MbusToolkit.log != null)
      MbusToolkit.log.error(msg, e);
    else
      System.out.println("Log is null when logging \"" + msg + "\" with throwable " + e);
  }

  /**
   * Returns the text string which is specified by the passed key in the
   * module lexicon.
   * @param key The key value to be queried.
   * @return A text string.
   */
  public static final String getText(String key) { return MbusToolkit.lex.getText(key); }

  /**
   * The local instance of the Lexicon used to get text strings.
   */
  public static final Lexicon lex = Lexicon.make(MbusToolkit.class);

  /**
   * Module Log
   */
  private static Log log = Log.getLog("MBusNetwork_unknown");

}
