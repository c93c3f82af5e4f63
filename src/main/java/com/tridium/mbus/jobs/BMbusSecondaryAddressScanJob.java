package com.tridium.mbus.jobs;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusConfig;
import com.tridium.mbus.BMbusTcpIpNetwork;
import com.tridium.mbus.actionArgSets.BSecondaryDiscoverOptions;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.db.BMbusDeviceData;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.messages.MbusReceivedLongFrame;
import com.tridium.mbus.messages.MbusReqUd2Message;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndNkeMessage;
import com.tridium.mbus.messages.MbusSndUdMessage;
import com.tridium.mbus.types.BMbusSecondaryAddressFilters;
import com.tridium.mbus.utils.MbusLogInputOutput;
import com.tridium.mbus.utils.MbusTextUtil;
import com.tridium.mbus.utils.MbusToolkit;

import java.util.HashSet;

import javax.baja.job.BJobState;
import javax.baja.job.JobCancelException;
import javax.baja.naming.BOrd;
import javax.baja.serial.BBaudRate;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Job that scans the known secondary addresses of the discovery filters.
 *
 *  The filters' secondaryAddresses is a comma separated list whose entries are
 *  one address of 8 digits, where an F digit is a wildcard, or a range
 *  "first-last" of such addresses without wildcards. At every baud rate to scan,
 *  each address is selected; a device that accepts the selection is read and
 *  stored in the network database, and a wildcard selection that several devices
 *  accept is narrowed digit by digit. It is a secondary device search (its discovery options
 *  included), so the device manager learns from it as from the full search.
 */
public class BMbusSecondaryAddressScanJob extends BMbusSecondaryDeviceSearchJob
{
  /** @return an instance of this class's Type */
  public Type getType() { return TYPE; }

  /** This class's Type instance */
  public static final Type TYPE = Sys.loadType(BMbusSecondaryAddressScanJob.class);


  /**
   * Scans the addresses; the inherited run() holds and releases the network send lock, and the
   * inherited cancel leaves the job canceling.
   */
  public void doCommsLockedRun(Context context, Object lock) throws Exception
  {
    log().message(MbusToolkit.getText("MbusNetworkDeviceSearch.startingScan"));

    BSecondaryDiscoverOptions options = getDiscoveryOptions();
    Object[] baudRatesToScan = options.getBaudRates().getChildren(BBaudRate.class);
    if (baudRatesToScan.length != 0)
    {
      log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.baudRatesToScan", new Object[]{String.valueOf(baudRatesToScan.length)}));
      for (int i = 0; i < baudRatesToScan.length; i++)
        log().message("-> " + ((BBaudRate)baudRatesToScan[i]).getDisplayTag(context));
    }
    else
    {
      // As in the full secondary search, only a TCP/IP network may leave the baud rates empty and
      // is then scanned at 300 baud.
      if (networkRef instanceof BMbusTcpIpNetwork == false)
      {
        log().message(MbusToolkit.getText("MbusNetworkDeviceSearch.noBaudRatesSpecified"));
        throw new Exception("Baud rates must be set");
      }
      log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.tcpipConverterSlowBaudSet", new Object[] { BMbusBaudRate.baud300.getTypeDisplayName(null) }));
      baudRatesToScan = new BBaudRate[] { BMbusBaudRate.baud300 };
    }

    BMbusSecondaryAddressFilters filters = options.getFilters();
    String[] entries = MbusTextUtil.splitAndTrim(filters.getSecondaryAddresses(), ',');
    filterBytes = getFilterBytes(options.getIdentScanOnly() ? null : filters);

    txTimings = options.getTxRxProfile().getMBusTxTimings();
    // Learnt devices get the same floored configuration as in the other searches.
    txRxMbusConfig = new BMbusConfig();
    txRxMbusConfig.setInitialisationDelay(BRelTime.make(Math.max(txTimings.initalisationDelay.getMillis(), 2000)));
    txRxMbusConfig.setRetryCount(Math.max(txTimings.retryTransmission, 2));
    txRxMbusConfig.setResponseTimeout(BRelTime.make(Math.max(txTimings.responseTimeout.getMillis(), 2000)));
    txRxMbusConfig.setInterMessageDelay(BRelTime.make(Math.max(300, txTimings.intermessageDelay)));

    networkRef.getNetworkDatabase().clearJustDetected();
    networkRef.getNetworkDatabase().setActiveDiscovery(this);

    // lock the network's sends for the duration of this scan job
    networkRef.lockSends(lock);
    HashSet learntAddresses = new HashSet();
    double progressPerEntry = 100.0 / (baudRatesToScan.length * Math.max(entries.length, 1));

    for (int i = 0; (i < baudRatesToScan.length) && !canceling(); i++)
    {
      BBaudRate currentScanBaudRate = (BBaudRate)baudRatesToScan[i];
      // Only a BMbusBaudRate changes the network's search baud rate, as in the full search.
      if (currentScanBaudRate instanceof BMbusBaudRate)
        networkRef.setSearchBaudRate((BMbusBaudRate)currentScanBaudRate);
      log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.startingBaudRateScan", new Object[] {currentScanBaudRate}));

      initialiseBus(lock);

      for (int j = 0; (j < entries.length) && !canceling(); j++)
      {
        String entry = entries[j];
        int dash = entry.indexOf('-');
        if (dash < 0)
        {
          if (validAddress(entry, true))
            scanAddress(lock, entry, learntAddresses, filters.getOptimiseSpeeds());
        }
        else
        {
          String first = entry.substring(0, dash).trim();
          String last = entry.substring(dash + 1).trim();
          if (validAddress(first, false) && validAddress(last, false))
          {
            long end = Long.parseLong(last);
            for (long address = Long.parseLong(first); (address <= end) && !canceling(); address++)
              scanAddress(lock, String.format("%08d", address), learntAddresses, filters.getOptimiseSpeeds());
          }
        }
        heartbeat();
        progress((int)(progressPerEntry * (i * entries.length + j + 1)));
      }

      if (canceling())
        log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.cancelledScanAtBaud", new Object[] {currentScanBaudRate}));
      else
        log().message(MbusToolkit.lex.getText("MbusNetworkDeviceSearch.completedScanAtBaud", new Object[] {currentScanBaudRate}));
    }

    // now set the just detected status on the devices found
    networkRef.getNetworkDatabase().clearJustDetected();
    Object[] justDetectedHandleOrds = detectedDevices.toArray();
    for (int i = 0; i < justDetectedHandleOrds.length; i++)
    {
      BMbusDeviceData nDev = (BMbusDeviceData)BOrd.make((String)justDetectedHandleOrds[i]).get(this);
      nDev.setJustDetected(true);
    }
    networkRef.getNetworkDatabase().cancelActiveDiscovery(this);
    progress(100);
    networkRef.getNetworkDatabase().setStatusMessage(MbusToolkit.getText("BMbusNetworkSecondarySearchJob.secondarySearchFinished"));
    if (canceling())
      throw new JobCancelException();
  }

  /**
   * Resets every device on the bus (SND_NKE to the broadcast address, no reply) and waits the
   * initialisation delay.
   */
  private void initialiseBus(Object lock) throws Exception
  {
    MbusSndNkeMessage sndNke = new MbusSndNkeMessage(null, networkRef, 0xff);
    sndNke.handleCorruptBuffers();
    sndNke.setResponseExpected(false);
    sndNke.setMessageBaudRate(networkRef.getSearchBaudRate());
    long waitTime = MBusTxTimings.calculateTxRxTime(sndNke, networkRef.getSearchBaudRate());
    int count = Math.max(3, txTimings.retryTransmission);
    log().message(MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.sendingSndNkes", new Object[] {String.valueOf(count)}));
    for (int i = 0; i < count; i++)
      networkRef.sendMBusSync(txTimings, lock, sndNke, waitTime);

    txTimings.applyInitialisationDelay();
    log().message(MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.initSecondsDelayDone", new Object[] {String.valueOf(txTimings.initalisationDelay.getSeconds())}));
    networkRef.setSearchFcBitState(true);
  }

  /**
   * Selects the address and reads the device that accepts it. When several devices accept a
   * wildcard address, or the accepting device cannot be read, the first wildcard digit is fixed
   * to 0..9 in turn. With optimiseSpeeds, an address learnt at an earlier baud rate is skipped.
   */
  private void scanAddress(Object lock, String address, HashSet learntAddresses, boolean optimiseSpeeds)
  {
    if (canceling() || (optimiseSpeeds && learntAddresses.contains(address)))
      return;
    log().message(MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.scanningWithSelector", new Object[] {address}));

    MbusSndUdMessage message = new MbusSndUdMessage(getSelectorBytes(address));
    message.handleCorruptBuffers();
    message.setMessageBaudRate(networkRef.getSearchBaudRate());
    long timeOut = MBusTxTimings.calculateTxRxTime(2, networkRef.getSearchBaudRate());
    timeOut += MBusTxTimings.calculateTxRxTime(message, networkRef.getSearchBaudRate());
    MbusResponseMessage receivedMessage = (MbusResponseMessage)networkRef.sendMBusSync(txTimings, lock, message, timeOut);

    if ((receivedMessage == null) || !receivedMessage.getSuccessfulResponse())
    {
      log().message(MbusToolkit.getText("MbusNetworkDeviceSearchJob.DeviceNotFound") + ' ' + address);
      return;
    }
    networkRef.setSearchFcBitState(true);
    if (!receivedMessage.getCollisionDetected() && (readSelectedDevice(lock) > 0))
    {
      log().success(MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.deviceAcceptedSelector", new Object[] {address}));
      learntAddresses.add(address);
      return;
    }

    int wildcard = address.indexOf('F');
    if (wildcard < 0)
    {
      if (MbusLogInputOutput.log.isLoggable(3)) MbusLogInputOutput.log.error("MBUS NOT FULLY ADDRESSABLE: Multiple devices clash with selector \"" + address + "\"");
      log().failed(MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.unaddressableSelector", new Object[] {address}));
      return;
    }
    for (char digit = '0'; digit <= '9'; digit++)
      scanAddress(lock, address.substring(0, wildcard) + digit + address.substring(wildcard + 1), learntAddresses, optimiseSpeeds);
  }

  /**
   * Sends a REQ_UD2 to the selected device and, if it answers with a long frame, stores its data
   * in the network database. Returns the number of devices learnt (0 or 1).
   */
  private int readSelectedDevice(Object lock)
  {
    MbusReqUd2Message message = new MbusReqUd2Message(253, networkRef);  // the selected device
    message.handleCorruptBuffers();
    message.setMessageBaudRate(networkRef.getSearchBaudRate());
    message.setFcBitState(true);
    long timeOut = MBusTxTimings.calculateTxRxTime(261L, networkRef.getSearchBaudRate());
    timeOut += MBusTxTimings.calculateTxRxTime(message, networkRef.getSearchBaudRate());
    MbusResponseMessage receivedMessage = (MbusResponseMessage)networkRef.sendMBusSync(networkRef.getTxTimingsReference(), lock, message, timeOut);

    if ((receivedMessage != null) && receivedMessage.getSuccessfulResponse() && !receivedMessage.getCollisionDetected() && (receivedMessage.getLength() > 10))
    {
      MbusReceivedLongFrame reply = new MbusReceivedLongFrame(receivedMessage, networkRef, null, true, 0);
      networkRef.getNetworkDatabase().addDeviceData(detectedDevices, reply, 0, networkRef.getSearchBaudRate(), null, BMbusAddressing.secondary, txRxMbusConfig);
      return 1;
    }
    return 0;
  }

  /**
   * An address is 8 characters, each a digit or, where allowed, the wildcard F; an invalid one is
   * logged with the texts of the address field editor and skipped.
   */
  private boolean validAddress(String address, boolean allowWildcardF)
  {
    if (address.length() != 8)
    {
      log().failed(MbusToolkit.lex.getText("mbusSecondaryKnownAddressFE.SecondaryAddressReqCharsWrong", new Object[] {String.valueOf(address.length()), address}));
      return false;
    }
    for (int i = 0; i < address.length(); i++)
    {
      char c = address.charAt(i);
      if (!((c >= '0') && (c <= '9')) && !(allowWildcardF && (c == 'F')))
      {
        log().failed(MbusToolkit.lex.getText("mbusSecondaryKnownAddressFE.InvalidCharacterForAddress", new Object[] {String.valueOf(c), address}));
        return false;
      }
    }
    return true;
  }

  /**
   * The selection data: the address as 4 BCD bytes, least significant first (an F digit is the
   * wildcard nibble), followed by the filter bytes when there are any.
   */
  private byte[] getSelectorBytes(String address)
  {
    byte[] bytes = new byte[4 + ((filterBytes == null) ? 0 : filterBytes.length)];
    for (int i = 0; i < 4; i++)
    {
      bytes[3 - i] = (byte)(MbusTextUtil.hexCharToInt(address.charAt(i * 2)) << 4 | MbusTextUtil.hexCharToInt(address.charAt(i * 2 + 1)));
    }
    for (int i = 4; i < bytes.length; i++)
      bytes[i] = filterBytes[i - 4];
    return bytes;
  }

  /**
   * Manufacturer (2 bytes, low byte first), version and device type, with 0xFF as wildcard, as in
   * the full secondary search; null when the filters are left at their defaults.
   */
  private static byte[] getFilterBytes(BMbusSecondaryAddressFilters filters)
  {
    BMbusSecondaryAddressFilters defaults = new BMbusSecondaryAddressFilters();
    if ((filters == null) ||
        ((filters.getManufacturer().trim().length() == 0) &&
         (filters.getDeviceTypeId().getOrdinal() == defaults.getDeviceTypeId().getOrdinal()) &&
         (filters.getVersionNumber() == defaults.getVersionNumber())))
      return null;

    byte[] bytes = new byte[] {(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)filters.getDeviceTypeId().getOrdinal()};
    String manufacturer = filters.getManufacturer();
    if (manufacturer.length() == 3)
    {
      int code = (manufacturer.charAt(0) - 64) * 32 * 32 + (manufacturer.charAt(1) - 64) * 32 + (manufacturer.charAt(2) - 64);
      bytes[0] = (byte)(code & 0xff);
      bytes[1] = (byte)((code >> 8) & 0xff);
    }
    if (filters.getVersionNumber() != 0)
      bytes[2] = (byte)filters.getVersionNumber();
    return bytes;
  }

  /**
   * True once the job is cancelled; the scan stops before the next address.
   */
  private boolean canceling()
  {
    return getJobState().equals(BJobState.canceling);
  }

  private BAbstractMbusNetwork networkRef;
  private MBusTxTimings txTimings;
  private BMbusConfig txRxMbusConfig;
  private byte[] filterBytes;
  private HashSet detectedDevices = new HashSet();

  public BMbusSecondaryAddressScanJob()
  {
  }

  public BMbusSecondaryAddressScanJob(BAbstractMbusNetwork network)
  {
    super(network);
    this.networkRef = network;
  }
}
