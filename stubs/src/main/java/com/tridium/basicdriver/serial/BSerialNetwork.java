// Stand-in for the framework's basicdriver BSerialNetwork: a basic network on a serial port.
// started() opens the comm, unless the network is fatally faulted (licence refused) or disabled,
// or checkSerialConfig() reports a problem; a failure to open marks the network down with the
// reason as fault cause.
package com.tridium.basicdriver.serial;

import com.tridium.basicdriver.BBasicNetwork;

import javax.baja.serial.BSerialHelper;
import javax.baja.status.BStatus;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Basic network on a serial port.
 */
public abstract class BSerialNetwork
  extends BBasicNetwork
{
  public BSerialNetwork() {}

  public void started()
    throws Exception
  {
    super.started();
    if (isFatalFault() || isDisabled()) return;
    String problem = checkSerialConfig();
    try
    {
      if (problem == null) getComm().start();
    }
    catch (Exception e)
    {
      problem = e.getMessage() != null ? e.getMessage() : e.toString();
    }
    if (problem != null)
    {
      setFaultCause(problem);
      setStatus(BStatus.make(getStatus(), BStatus.DOWN, true));
    }
  }

  /** Null when the serial port is configured, else what is wrong: a port name is needed. */
  protected String checkSerialConfig()
  {
    BSerialHelper[] helpers = getChildren(BSerialHelper.class);
    if (helpers.length == 0 || helpers[0].getPortName().trim().length() == 0) return "No serial port configured";
    return null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSerialNetwork.class);
}
