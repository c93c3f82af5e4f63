/*
 * Keeps a TCP socket to an M-Bus TCP/IP gateway open for the basic driver comm stack, giving its
 * input stream to the receiver and its output stream to the transmitter. started opens the socket
 * through reopenSocket and then runs the receiver on its own thread; stopped halts that thread and
 * closes the socket. reopenSocket holds a shared lock while it may ping the gateway first,
 * replaces the socket and reports ping success or failure to the network. transmit hands off to
 * MbusCommUtil, and on a SocketException it closes the socket unless a restart began within the
 * last second.
 */
package com.tridium.mbus.comm;

import com.tridium.basicdriver.BBasicNetwork;
import com.tridium.basicdriver.comm.Comm;
import com.tridium.basicdriver.comm.CommReceiver;
import com.tridium.basicdriver.comm.CommTransmitter;
import com.tridium.basicdriver.message.Message;
import com.tridium.basicdriver.message.ReceivedMessage;
import com.tridium.basicdriver.util.BasicException;
import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusTcpIpNetwork;
import com.tridium.platform.BOperatingSystemEnum;
import com.tridium.platform.tcpip.BPingArgs;
import com.tridium.platform.tcpip.BTcpIpPlatformService;

import java.net.Socket;
import java.net.SocketException;

import javax.baja.net.BInternetAddress;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;

public class MbusSocketComm
   extends Comm
   implements IMbusComm
{
   /**
    * Serializes reopenSocket with the socket close in transmit, so transmit cannot close a socket
    * while it is being replaced.
    */
   private Object socketRestartLock;
   private long ticksOfLastSocketRestart;

   private Socket socket;
   private Thread rxThread;
   private ISocketAddressHolder socketAddressHolder;

   /**
    * Set by messageSent and receive; both start at 0.
    */
   private long lastSentMessageTicks, lastRecvMessageTicks;


   /**
    * Method to start the socket.
    *
    * @throws Exception
    * @see com.tridium.basicdriver.comm.Comm#started()
    */
   protected boolean started()
      throws Exception
   {
      try
      {
         // Opened before the receiver thread exists, so the receiver already has an input stream
         // when it starts reading.
         reopenSocket();

         // Interrupts a receiver thread left from an earlier start, so a restart does not leave
         // two threads reading.
         if (rxThread != null)
            rxThread.interrupt();

         rxThread = new Thread(getCommReceiver(), "MbusTcpIpSocketRcv:" + getNetwork().getName());

         getCommReceiver().setAlive(true);

         rxThread.start();
         rxThread.setPriority(Thread.NORM_PRIORITY);
         return true;
      }
      catch (Exception e)
      {
         getNetwork().getLog().error("Error opening and configuring the socket", e);
         if (socket != null)
         {
            try
            {
               socket.close();
            }
            catch (Exception ex)
            {
               getNetwork().getLog().error("Unable to close socket", ex);
            }
         }
         // Rethrown after cleanup, so this method reports failure only by exception and never
         // returns false.
         throw e;
      }
   }


   /**
    * Method for stopping the socket.
    *
    * @throws Exception
    * @see com.tridium.basicdriver.comm.Comm#stopped()
    */
   protected void stopped()
      throws Exception
   {
      getCommReceiver().setAlive(false);
      if ((getCommReceiver() != null && rxThread != null))
         rxThread.interrupt();

      if (socket != null)
      {
         try
         {
            socket.close();
         }
         catch (Exception e)
         {
            getNetwork().getLog().error("Unable to close socket", e);
         }
         finally
         {
            // Cleared even if close fails, so later calls see no socket and do not close it again.
            socket = null;
         }
      }
   }


   public void reopenSocket()
      throws BasicException
   {
      synchronized (socketRestartLock)
      {
         // Stamped at the start of every attempt, whether it succeeds or fails, so transmit's
         // one-second window covers failed reopens too.
         ticksOfLastSocketRestart = Clock.ticks();
         try
         {
            BInternetAddress internetAddress = socketAddressHolder.getInternetAddress();
            final BAbstractMbusNetwork network = (BAbstractMbusNetwork)getNetwork();
            // The pre-connect ping is attempted only for a TCP/IP network and only when running on
            // QNX or Windows.
            if (( network != null ) && ( network instanceof BMbusTcpIpNetwork ) && attemptDeviceIcmpPingAllowed( ))
            {
               // A failed ping throws into the catch below, so the socket is never opened and the
               // network is marked as ping failed.
               if (((BMbusTcpIpNetwork)network).getPingPreConnect() && (!icmpPing(internetAddress.getHost().toString())))
                  throw new BasicException("Could not ping TCP/IP gateway @ " + internetAddress.getHost().toString());
               else if (getNetwork().getFaultCause().startsWith("Could not ping TCP/IP gateway"))
                  getNetwork().setFaultCause( "" );
            }

            // The old socket is closed first, so each comm holds at most one connection.
            if (socket != null)
               socket.close();

            socket = new Socket(internetAddress.getAddress(), internetAddress.getPort());
            socket.setKeepAlive(true);

            // The receiver and transmitter are switched to the new connection's streams.
            getCommReceiver().setInputStream(socket.getInputStream());
            getCommTransmitter().setOutputStream(socket.getOutputStream());
            getNetwork().pingOk();
         }
         catch (Exception e)
         {
            getNetwork().pingFail("Error reopening/reconfiguring the socket " + e.getMessage());
            getNetwork().getLog().error("Error reopening/reconfiguring the socket", e);
            if (socket != null)
            {
               try
               {
                  socket.close();
               }
               catch (Exception ex)
               {
                  getNetwork().getLog().error("Unable to close socket after reopen", ex);
               }
            }
            getNetwork().pingFail("Could not establish TCP/IP communications");
            throw new BasicException(e.getMessage(), e);
         }
      }
   }

   /**
    * Reopens the socket after a receive error.
    *
    * @param e
    */
   public void onReceiveError(Exception e)
   {
      // A failed reopen throws BasicException, which propagates out of this method to the caller.
      reopenSocket();
   }


   public Message transmit(Message msg, BRelTime timeout, int numRetries)
      throws BasicException
   {
      try
      {
         return MbusCommUtil.transmit(this, msg, timeout, numRetries);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         if (e instanceof SocketException)
         {
            // close the socket unless it was restarted within the last second
            synchronized (socketRestartLock)
            {
               // Example: after a restart at tick 5000, an error at tick 5600 gives 4600 > 5000,
               // which is false, so the socket stays open; an error at tick 6200 gives 5200 >
               // 5000, so the socket is closed.
               if (Clock.ticks() - 1000 > ticksOfLastSocketRestart)
               {
                  try
                  {
                     if (socket != null)
                        socket.close();
                  }
                  catch (Throwable t)
                  {}
               }
            }
         }
         // Only BasicException propagates; any other failure gives a null result.
         if( e instanceof BasicException)
         {
            throw ((BasicException) e);
         }
         return null;
      }
   }

   /**
    * The Comm receive override is responsible to monitoring the time at which messages are received. Here we advance the time of the recently received message.
    *
    * @param mesg
    */
   public void receive(ReceivedMessage mesg)
   {
      lastRecvMessageTicks = Clock.ticks();
      super.receive(mesg);
   }

   /**
    * Tells the caller when the last message was sent or received on this connection.
    *
    * @return
    */
   public long getLastMessageTicks()
   {
      // Returns whichever of the send or receive time is later, or 0 if neither has happened.
      return Math.max(lastRecvMessageTicks,lastSentMessageTicks);
   }

   /**
    * Records the time at which a message was sent out on this connection.
    */
   public void messageSent()
   {
      lastSentMessageTicks = Clock.ticks();
   }

   /**
    * Performs the inter-message delay via the MbusCommUtil.
    */
   public void performNetworkInterMessageDelay()
   {
      MbusCommUtil.performNetworkInterMessageDelay(this);
   }

   /**
    * Sends a solicited message through the Comm's processTransmit.
    *
    * @param request
    * @param timeout
    * @return
    */
   public Message processNetworkTransmit(Message request, BRelTime timeout)
      throws BasicException
   {
      return processTransmit(request, timeout);
   }


   public boolean attemptDeviceIcmpPingAllowed()
   {
      // True only on QNX or Windows; on any other OS reopenSocket skips the ping.
      if( ( BOperatingSystemEnum.isOS( BOperatingSystemEnum.qnx ) || ( BOperatingSystemEnum.isOS( BOperatingSystemEnum.windows ))) )
         return true;
      return false;
   }

   public boolean icmpPing()
   {
      return icmpPing(socketAddressHolder.getInternetAddress().getHost().toString());
   }


   /**
    * @param targetName is the target hosts name or ip address
    * @return true iff the target responds to the ping
    */
   public boolean icmpPing(String targetName)
   {
      BTcpIpPlatformService myPlatform = (BTcpIpPlatformService)Sys.getService(BTcpIpPlatformService.TYPE);
      myPlatform.lease();
      try
      {
         BPingArgs pingArgs = new BPingArgs(targetName, 1);
         BInteger ret = myPlatform.ping(pingArgs);
         // Any non-negative result counts as a reply; an exception counts as no reply.
         return ( ret.getInt() >= 0 ) ? true : false;
      }
      catch( Exception et )
      {
         et.printStackTrace( );
         return false;
      }
   }


   private final void initFields()
   {
      // Constructor initialization
      socketRestartLock = new Object();
      // Starts at Long.MIN_VALUE, so a socket error on the first transmit is never treated as
      // falling within the one-second window.
      ticksOfLastSocketRestart = Long.MIN_VALUE;
      socket = null;
      rxThread = null;
      socketAddressHolder = null;
      lastSentMessageTicks = 0;
      lastRecvMessageTicks = 0;
   }

   /**
    * Used to construct the socket comm.
    *
    * @param network
    * @param commRx
    * @param commTx
    */
   public MbusSocketComm(BBasicNetwork network, CommReceiver commRx, CommTransmitter commTx, ISocketAddressHolder socketAddressHolder)
   {
      // initFields runs after the superclass constructor and before the holder is stored;
      // reopenSocket and icmpPing need the holder to be non-null.
      super(network, commRx, commTx);
      initFields();
      this.socketAddressHolder = socketAddressHolder;
   }

   /**
    * The address is read again on every reopen and ping, so a changed address takes effect at the
    * next reconnect.
    */
   public static interface ISocketAddressHolder
   {
      public BInternetAddress getInternetAddress();
   }
}
