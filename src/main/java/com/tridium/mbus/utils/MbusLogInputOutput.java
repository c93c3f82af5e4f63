package com.tridium.mbus.utils;

import javax.baja.log.Log;

/**
 * Holds the Log for the M-Bus frame traffic: frames sent and received, address selection and
 * command encoding. Its trace is switched on apart from the network's own log.
 */
public final class MbusLogInputOutput
{
  /** The input/output Log of the module. */
  public static Log log = Log.getLog("MBusInputOutput");

  /** Only the static Log; no instances are created. */
  private MbusLogInputOutput() {}
}
