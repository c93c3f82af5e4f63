package com.tridium.mbus;

import com.tridium.basicdriver.comm.Comm;
import com.tridium.basicdriver.util.BasicException;
import com.tridium.mbus.comm.MbusCommReceiver;
import com.tridium.mbus.comm.MbusCommTransmitter;
import com.tridium.mbus.comm.MbusSocketComm;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.net.BInternetAddress;
import javax.baja.status.BStatus;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * BMbusTcpIpNetwork represents a tcp/ip MBUS network.
 */
public final class BMbusTcpIpNetwork extends BAbstractMbusNetwork implements MbusSocketComm.ISocketAddressHolder
{
  /**
   * Serialises comm start and stop across changed(), doPing(), startComm() and stopComm().
   */
  private Object startCommsLock = new Object();
  /**
   * Stays false until descendantsStarted(). Until then, start requests are dropped, not queued.
   */
  private volatile boolean commsStartAllowed = false;
  /**
   * Non-null while a start is in progress, which blocks overlapping starts. It is volatile because
   * doPing() first reads it without the lock.
   */
  private volatile String startingUpForIp = null;

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.mbus.BMbusTcpIpNetwork(803607389)1.0$ @*/

  //region Property "ipAddress"

  /**
   * Slot for the <code>ipAddress</code> property.
   * @see #getIpAddress
   * @see #setIpAddress
   */
  public static final Property ipAddress = newProperty(0, new BInternetAddress("192.168.1.10:6021"), null);

  /**
   * Get the <code>ipAddress</code> property.
   * @see #ipAddress
   */
  public final BInternetAddress getIpAddress() { return (BInternetAddress)get(ipAddress); }

  /**
   * Set the <code>ipAddress</code> property.
   * @see #ipAddress
   */
  public final void setIpAddress(BInternetAddress v) { set(ipAddress, v, null); }

  //endregion Property "ipAddress"

  //region Property "pingPreConnect"

  /**
   * Slot for the <code>pingPreConnect</code> property.
   * @see #getPingPreConnect
   * @see #setPingPreConnect
   */
  public static final Property pingPreConnect = newProperty(8, true, null);

  /**
   * Get the <code>pingPreConnect</code> property.
   * @see #pingPreConnect
   */
  public final boolean getPingPreConnect() { return getBoolean(pingPreConnect); }

  /**
   * Set the <code>pingPreConnect</code> property.
   * @see #pingPreConnect
   */
  public final void setPingPreConnect(boolean v) { setBoolean(pingPreConnect, v, null); }

  //endregion Property "pingPreConnect"

  //region Type

  @Override
  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMbusTcpIpNetwork.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BMbusTcpIpNetwork()
  {
    // Serial settings do not apply to a TCP/IP network
    setFlags(serialPortConfig, Flags.HIDDEN);
    setFlags(searchBaudRate, Flags.HIDDEN);
  }

    @Override
  public final Type[] getServiceTypes()
  {
    // This type is listed first, followed by the inherited service types.
    Array<Type> types = new Array<Type>(Type.class);
    types.add(getType());
    types.addAll(super.getServiceTypes());
    return types.trim();
  }

  @Override
  public final void started()
    throws Exception
  {
    startStationMonitorSaving();
    // Loading a saved network fires no changed(), so its saved timings are built here.
    changed(retryCount, null);
    //Ping is a summary action; upload and download are hidden.
    setFlags(ping  , 8);
    setFlags(upload, Flags.HIDDEN);
    setFlags(download, Flags.HIDDEN);                           
  }

  @Override
  public final void stopped()
    throws Exception
  {
    //Stop saving station monitor data.
    stopStationMonitorSaving();
  }

  //////////////////////////////////////////////////////////////////////////
  // Change Handling
  //////////////////////////////////////////////////////////////////////////

  @Override
  public final void changed(Property p, Context cx)
  {
    if (isRunning())
    {
      // The socket on the old address is stopped first. The block below then starts comms on the
      // new one.
      if (ipAddress == p)
      {
        //Address change -- restart comm's.
        if (getLog().isTraceOn()) { getLog().trace(getName() + " *** Comm's restart in progress due to IP change ***"); }
        try
        {
          stopComm();
        }
        catch (Exception e) { getLog().error("Error attempting to change the IP address on this device", e); }
      }

      if (status == p || ipAddress == p)
      {
        //Change of address or status -- stops comm if disabled, otherwise tries to start it.
        synchronized (startCommsLock)
        {
          // Clearing the marker on disable lets a later enable start comms again.
          if (isDisabled())
          {
            try
            {
              stopComm();
              startingUpForIp = null;
            } catch (Exception e) { if (getLog().isTraceOn()) { e.printStackTrace(); } }
            return;
          }

          if (startingUpForIp != null) { return; } //A comm's start is already in progress.
          // There is nothing to start when faulted or already active.
          if (isFatalFault() || isCommActive() || getComm().isCommStarted()) { return; }

          startingUpForIp = getIpAddress().encodeToString();

          // Always clear 'startingUpForIp', otherwise later start attempts would be blocked.
          try
          {
            startCommunicationSystem();
            startingUpForIp = null;
          }
          catch(Exception e)
          {
            if (getLog().isTraceOn()) { getLog().error("Error start comms system", e); }
            startingUpForIp = null;
          }
          finally    // Ensure set to null.
          {
            startingUpForIp = null;
          }
          // Returning here means status and ipAddress changes never reach super.changed() while
          // running.
          return;
        }
      }
    }
    // Reached when not running, or for any other property.
    super.changed(p, cx);
  }

  //////////////////////////////////////////////////////////////////////////
  // Lifecycle
  //////////////////////////////////////////////////////////////////////////

  @Override
  public final void descendantsStarted() throws Exception
  {
    // The network and its descendants have started, so comm's may now be started
    commsStartAllowed = true;
    if (getLog().isTraceOn()) { getLog().trace(getName() + " *** Comm's start allowed ***"); }

    // Start comms if we haven't already
    Thread startCommsThread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          // This runs on its own thread so descendantsStarted() is not held up by the connect.
          // startComm() marks the network down on failure.
          BMbusTcpIpNetwork.this.startComm();
        }
        catch(Throwable ouch)
        {
          // start failures are only traced
          if (getLog().isTraceOn()) { getLog().trace(getName() + " *** Comm's start fail at decendants started *** " + ouch.getMessage()); }
        }
      }
    });
    startCommsThread.start();
    // Applies the saved receiver buffer reset timeout, as the serial network does here.
    doUpdateReceiverResetTimeout();
  }

  public final void startComm()
    throws Exception
  {
    synchronized (startCommsLock)
    {
      // A null comm returns quietly, without a fault.
      if (isDisabled() || isFatalFault() || getComm() == null) { return; }
      try { startCommunicationSystem(); }
      catch (Exception e) { setFaultCause( e.getMessage() ); setStatus(BStatus.make(getStatus(), BStatus.DOWN, true)); throw e; }
    }
  }

  public final void stopComm()
    throws Exception
  {
    synchronized (startCommsLock)
    {
        Comm comm = getComm();
        // Only a socket comm can be stopped here. Anything else is left alone.
        if (comm == null || !(comm instanceof MbusSocketComm)) { return; }

        ((MbusSocketComm) comm).stop();
    }
  }

  //////////////////////////////////////////////////////////////////////////
  // Ping Mechanism
  //////////////////////////////////////////////////////////////////////////

  public final void doPing()
  {
    //Skip pings until the station is fully started.
    if (!Sys.isStationStarted()) { return; }
    // Pings are skipped while another start is in progress.
    if (startingUpForIp != null) { return; }  //A comm's start is already in progress.

    // The down check, the marker and the restart are taken under the lock changed() uses, so the
    // two never stop and start the comm at once.
    synchronized (startCommsLock)
    {
      //When down, restart the comm's.
      if (isDown())
      {
        // The marker is set before the restart so changed() skips its own start meanwhile. Every
        // path below clears it.
        startingUpForIp = getIpAddress().encodeToString();
        try
        {
          stopComm();
          startCommunicationSystem();
          setFaultCause("");
          startingUpForIp = null;
        }
        catch (BasicException e)
        {
          pingFail( e.getMessage() );
          startingUpForIp = null;
          return;
        }
        catch (Exception e)
        {
          pingFail( e.getMessage() );
          startingUpForIp = null;
          return;
        }
      }
      else
      {
        // Assumes the comm is the MbusSocketComm built by makeComm().
        MbusSocketComm comm = ((MbusSocketComm) getComm());

        if (comm.attemptDeviceIcmpPingAllowed())
        {
          // The ICMP check runs only when pingPreConnect is set. Failing it sets the fault cause and
          // fails the ping.
          if (getPingPreConnect())
            if (!comm.icmpPing())
            {
              setFaultCause("Could not ping TCP/IP gateway");
              pingFail("Could not ping TCP/IP gateway");
              return;
            }

          // Clears only a fault cause set by the ICMP check above, leaving any other cause in place.
          if (getNetwork().getFaultCause().startsWith("Could not ping TCP/IP gateway"))
          {
            getNetwork().setFaultCause("");
          }
        }
      }
    }

    try    // null pointer happen
    {
      // Points the toolkit's shared log at this network's log. Any failure here is swallowed so it
      // cannot fail the ping.
      if (MbusToolkit.getLog().getLogName() != getNetwork().getLog().getLogName())
        MbusToolkit.setLog(getNetwork().getLog());
    } catch (Throwable t) { } //ignore failures
    pingOk();
  }

  //////////////////////////////////////////////////////////////////////////
  // Family methods
  //////////////////////////////////////////////////////////////////////////

  private final void startCommunicationSystem()
    throws Exception
  {
    if (getComm() == null)
    {
      if (getLog().isTraceOn()) { getLog().trace(getName() + " *** Comm's request ignored - currently null comm's link layer ***"); }
      return;
    }
    // descendantsStarted() issues the start again once it sets commsStartAllowed.
    if (!commsStartAllowed)
    {
      if (getLog().isTraceOn()) { getLog().trace(getName() + " *** Comm's start delayed until full network boot ***"); }
      return;
    }

    if (getComm().isCommStarted()) { return; }
    if (getLog().isTraceOn()) { getLog().trace(getName() + " *** Starting Communication Handler - Socket Comm ***"); }
    getComm().start();
    if (getLog().isTraceOn()) { getLog().trace(getName() + " *** Started Communication Handler - Socket Comm ***"); }
  }

  /**
   * There is no serial configuration to check on a TCP/IP network.
   */
  protected final String checkSerialConfig()
  { return null; }

  protected final String getLicenseConnectTypeName()
  { return "tcpip"; }

  protected final Comm makeComm()
  {
    MbusCommReceiver r = new MbusCommReceiver();
    // The receiver takes its collision bytes from the network's configuration.
    r.setCollisionHexBytes( super.getCollisionCsvBytes() );
    // This network is passed as the address holder, so the comm reads ipAddress through
    // getInternetAddress().
    return new MbusSocketComm(this, r, new MbusCommTransmitter(), this);
  }

  ////////////////////////////////////////////////////////////////
  // MbusSocketComm handler
  ////////////////////////////////////////////////////////////////

  /**
   * The getInternetAddress() method for ISocketAddressHolder gets the ip address of the Host.
   * @return the ip address of the Host
   */
  @Override
  public final BInternetAddress getInternetAddress() { return this.getIpAddress(); }                                                                                                              

}
