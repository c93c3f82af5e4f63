package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.messages.MbusReceivedLongFrame;
import com.tridium.mbus.messages.MbusReqUd2Message;
import com.tridium.mbus.messages.MbusResponseMessage;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.net.BInternetAddress;
import javax.baja.sys.BRelTime;

import meterstandin.Meter;
import meterstandin.MeterStandIn;

import org.junit.jupiter.api.Test;

/**
 * J1 and J3: the TCP/IP link, the network ping, tx timings and the receiver.
 */
public class NetworkTest extends MbusTestSupport
{
  /** A REQ_UD2 to the address with the network's tx timings, as the driver's own requests go. */
  private MbusResponseMessage request(int address)
  {
    try
    {
      return (MbusResponseMessage)network.sendMBusSync(network.getTxTimingsReference(), this, new MbusReqUd2Message(address, network), 0);
    }
    finally
    {
      network.unlockSends(this);
    }
  }

  private static String identOf(MbusResponseMessage response)
  {
    return new MbusReceivedLongFrame(response, null, null, false, 0).getIdentNumber();
  }

  /** J1: the ping is ok on a live link; the link lost, it fails until the gateway listens again. */
  @Test
  public void pingReconnectsOnceGatewayListens() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    network.ping();
    assertFalse(network.isDown());
    assertEquals("12345678", identOf(request(1)));

    int port = meters.getPort();
    meters.close();
    waitFor(network::isDown, "network down once the gateway is gone");
    network.ping();
    assertTrue(network.isDown());
    assertFalse(network.getComm().isCommStarted());

    meters = MeterStandIn.start(port, heatMeter(1, "12345678"));
    network.ping();
    assertFalse(network.isDown());
    assertEquals("12345678", identOf(request(1)));
  }

  /**
   * J1: a changed ipAddress stops the socket; the next start opens it on the new address (the
   * licence refusal keeps the network from starting it itself, so the test does).
   */
  @Test
  public void changedIpAddressMovesSocket() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    assertNotNull(request(1));
    try (MeterStandIn other = MeterStandIn.start(0, heatMeter(1, "87654321")))
    {
      network.setIpAddress(new BInternetAddress("127.0.0.1:" + other.getPort()));
      assertFalse(network.getComm().isCommStarted());
      network.getComm().start();
      meters.clearRequests();
      assertEquals("87654321", identOf(request(1)));
      assertTrue(meters.getRequests().isEmpty());
    }
  }

  /** J3: changed timing properties rebuild the network's tx timings, which the requests use. */
  @Test
  public void changedTimingsRebuildTxTimings() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    MBusTxTimings before = network.getTxTimingsReference();
    network.setRetryCount(2);
    network.setResponseTimeout(BRelTime.make(150));
    network.setInterMessageDelay(BRelTime.make(40));
    network.setInitialisationDelay(BRelTime.make(70));
    MBusTxTimings timings = network.getTxTimingsReference();
    assertNotSame(before, timings);
    assertEquals(2, timings.retryTransmission);
    assertEquals(150, timings.responseTimeout.getMillis());
    assertEquals(40, timings.intermessageDelay);
    assertEquals(70, timings.initalisationDelay.getMillis());

    meters.clearRequests();
    long start = System.currentTimeMillis();
    assertNull(request(9));
    assertEquals(3, meters.getRequests().size());
    assertTrue(System.currentTimeMillis() - start >= 3 * 150 + 2 * 40);

    // A saved network is loaded without changed(); it starts with its saved timings.
    BMbusTcpIpNetwork saved = (BMbusTcpIpNetwork)network.newCopy();
    station.getDrivers().add("SavedNetwork", saved);
    assertEquals(150, saved.getTxTimingsReference().responseTimeout.getMillis());
    assertEquals(2, saved.getTxTimingsReference().retryTransmission);
  }

  /**
   * Boots the network, with the collision bytes and receiver buffer reset timeout saved before the
   * station starts, against a plain socket on which the test answers as the gateway.
   */
  private Socket bootOnGateway(ServerSocket gateway, String collisionCsvBytes, BRelTime resetTimeout) throws Exception
  {
    network = new BMbusTcpIpNetwork();
    network.setIpAddress(new BInternetAddress("127.0.0.1:" + gateway.getLocalPort()));
    network.setCollisionCsvBytes(collisionCsvBytes);
    network.setReceiverBufferResetTimeout(resetTimeout);
    bootStation(network);
    network.setResponseTimeout(BRelTime.make(800));
    network.setRetryCount(0);
    Socket socket = gateway.accept();
    socket.setSoTimeout(5000);
    return socket;
  }

  /** Sends a REQ_UD2 and answers it on the gateway with the given chunks, pausing between them. */
  private MbusResponseMessage exchange(Socket socket, long pause, String... chunks) throws Exception
  {
    CompletableFuture<MbusResponseMessage> response = CompletableFuture.supplyAsync(() -> request(1));
    byte[] frame = new byte[5];
    for (int read = 0; read < 5; )
      read += socket.getInputStream().read(frame, read, 5 - read);
    OutputStream out = socket.getOutputStream();
    for (int i = 0; i < chunks.length; i++)
    {
      if (i > 0)
        Thread.sleep(pause);
      out.write(Meter.hex(chunks[i]));
      out.flush();
    }
    return response.get();
  }

  /**
   * J3: a partial frame followed by more idle time than the receiver's reset timeout is dropped;
   * within the timeout the next bytes still belong to it. The timeout saved before the station
   * starts applies at start; updateReceiverResetTimeout applies a changed one.
   */
  @Test
  public void receiverDropsPartialFrameAfterResetTimeout() throws Exception
  {
    try (ServerSocket gateway = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
         Socket socket = bootOnGateway(gateway, "A2", BRelTime.make(100)))
    {
      waitWriteWorker();
      MbusResponseMessage response = exchange(socket, 300, "6808086808", "E5");
      assertNotNull(response);
      assertEquals("E5", response.toDebugString());

      network.setReceiverBufferResetTimeout(BRelTime.SECOND);
      network.invoke(BAbstractMbusNetwork.updateReceiverResetTimeout, null, null);
      waitWriteWorker();
      assertNull(exchange(socket, 300, "6808086808", "E5"));
    }
  }

  /** Waits until the work queued so far on the network's write worker (the receiver's timeout) is done. */
  private void waitWriteWorker() throws Exception
  {
    CountDownLatch applied = new CountDownLatch(1);
    network.getWriteWorker().post(applied::countDown);
    assertTrue(applied.await(5, TimeUnit.SECONDS));
  }

  /** J3: a byte of collisionCsvBytes gives a successful, collided response; other stray bytes none. */
  @Test
  public void collisionCsvBytesReachReceiver() throws Exception
  {
    try (ServerSocket gateway = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
         Socket socket = bootOnGateway(gateway, "A2, B7", BRelTime.SECOND))
    {
      MbusResponseMessage response = exchange(socket, 0, "B7");
      assertTrue(response.getSuccessfulResponse());
      assertTrue(response.getCollisionDetected());
      assertNull(exchange(socket, 0, "C3"));
      assertFalse(exchange(socket, 0, "E5").getCollisionDetected());
    }
  }
}
