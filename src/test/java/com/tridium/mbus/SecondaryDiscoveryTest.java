package com.tridium.mbus;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.actionArgSets.BSecondaryDiscoverOptions;
import com.tridium.mbus.db.BMbusDeviceData;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.learn.BMbusDeviceEntry;

import java.util.Arrays;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;

import org.junit.jupiter.api.Test;

public class SecondaryDiscoveryTest extends MbusTestSupport
{
  /** J6: the full secondary search finds every meter, narrowing on a collision; a filter narrows it. */
  @Test
  public void fullSecondarySearchFindsEveryMeterAndFilters() throws Exception
  {
    boot(heatMeter(1, "12345678"), heatMeter(2, "12345679"), waterMeter(3, "55555555"));
    BOrd search = (BOrd)network.invoke(BAbstractMbusNetwork.submitFullSecondaryDiscoverJob, secondaryOptions(""), null);
    assertEquals(BJobState.success, waitJob(search).getJobState());
    assertEquals("[12345678, 12345679, 55555555]", justDetected());
    BMbusDeviceEntry[] entries = learnEntries(search);
    assertEquals("[12345678, 12345679, 55555555]", idents(entries));
    for (BMbusDeviceEntry entry : entries)
    {
      assertEquals(BMbusAddressing.secondary, entry.getAddressMode());
      assertTrue(entry.getSecondaryAddress().startsWith(entry.getIdentNumber()), entry.getSecondaryAddress());
    }

    BSecondaryDiscoverOptions filtered = secondaryOptions("");
    filtered.getFilters().setManufacturer("DEF");
    search = (BOrd)network.invoke(BAbstractMbusNetwork.submitFullSecondaryDiscoverJob, filtered, null);
    assertEquals(BJobState.success, waitJob(search).getJobState());
    assertEquals("[55555555]", idents(learnEntries(search)));
  }

  /** J7: full, wildcard and range addresses find exactly the meters they name. */
  @Test
  public void addressScanFindsTheNamedMeters() throws Exception
  {
    boot(heatMeter(1, "12345678"), heatMeter(2, "12345679"), waterMeter(3, "55555555"),
      heatMeter(4, "77777771"), heatMeter(5, "99999999"));
    BOrd scan = (BOrd)network.invoke(BAbstractMbusNetwork.submitSecondaryAddressScanJob,
      secondaryOptions("55555555, 1234567F, 77777770-77777772"), null);
    assertEquals(BJobState.success, waitJob(scan).getJobState());
    assertEquals("[12345678, 12345679, 55555555, 77777771]", justDetected());
    assertEquals("[12345678, 12345679, 55555555, 77777771]", idents(learnEntries(scan)));
  }

  /**
   * J7 rules: invalid entries and a full address two meters share are logged as failed and find
   * nothing; filters go with every selection.
   */
  @Test
  public void addressScanRejectsBadEntriesAndAppliesFilters() throws Exception
  {
    boot(heatMeter(1, "44444444"), heatMeter(2, "44444444"), heatMeter(3, "12345678"), waterMeter(4, "55555555"));
    BOrd scan = (BOrd)network.invoke(BAbstractMbusNetwork.submitSecondaryAddressScanJob,
      secondaryOptions("1234567, 12A45678, 1234567F-12345679, 44444444"), null);
    BJob job = waitJob(scan);
    assertEquals("[]", justDetected());
    long failed = Arrays.stream(job.log().getItems()).filter(item -> item.getId() == JobLogItem.FAILED).count();
    assertEquals(4, failed);

    BSecondaryDiscoverOptions filtered = secondaryOptions("FFFFFFFF");
    filtered.getFilters().setManufacturer("DEF");
    scan = (BOrd)network.invoke(BAbstractMbusNetwork.submitSecondaryAddressScanJob, filtered, null);
    waitJob(scan);
    assertEquals("[55555555]", justDetected());
  }

  /** J6: a serial network's search without baud rates fails. */
  @Test
  public void serialSearchWithoutBaudRatesFails() throws Exception
  {
    BMbusNetwork serial = bootSerial(heatMeter(1, "12345678"));
    BOrd search = (BOrd)serial.invoke(BAbstractMbusNetwork.submitFullSecondaryDiscoverJob, new BSecondaryDiscoverOptions(), null);
    assertEquals(BJobState.failed, waitJob(search).getJobState());
  }

  /**
   * Options as the device manager builds them for a full search (filters in use), at a fast search
   * baud rate and without retries.
   */
  private static BSecondaryDiscoverOptions secondaryOptions(String addresses)
  {
    BSecondaryDiscoverOptions options = new BSecondaryDiscoverOptions();
    options.setIdentScanOnly(false);
    options.getBaudRates().add(null, BMbusBaudRate.baud9600);
    shortProfile(options.getTxRxProfile());
    options.getTxRxProfile().setRetryCount(0);
    options.getFilters().setSecondaryAddresses(addresses);
    return options;
  }

  /** Learns the devices the search just detected, as the device manager does after a search. */
  private BMbusDeviceEntry[] learnEntries(BOrd search) throws Exception
  {
    BJob learn = waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitDeviceDiscoveryJob, search, null));
    assertEquals(BJobState.success, learn.getJobState());
    return learn.getChildren(BMbusDeviceEntry.class);
  }

  /** The sorted idents of the database entries marked just detected. */
  private String justDetected()
  {
    return Arrays.toString(Arrays.stream(network.getNetworkDatabase().getDynamicDeviceData())
      .filter(BMbusDeviceData::getJustDetected).map(BMbusDeviceData::getIdentNumber).sorted().toArray());
  }

  private static String idents(BMbusDeviceEntry[] entries)
  {
    return Arrays.toString(Arrays.stream(entries).map(BMbusDeviceEntry::getIdentNumber).sorted().toArray());
  }
}
