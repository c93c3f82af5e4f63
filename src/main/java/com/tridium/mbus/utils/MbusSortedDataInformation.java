package com.tridium.mbus.utils;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;

/**
 * One value of a sorted data record together with the time it belongs to, as built by
 * MbusDataSort for point reads and history imports.
 */
public final class MbusSortedDataInformation
{
  /** The value read from the device. */
  public final BStatusValue value;
  /** The time stamp of the value: its storage date, or the read time for current values. */
  public final BAbsTime date;

  public MbusSortedDataInformation(BStatusValue value, BAbsTime date)
  {
    this.value = value;
    this.date = date;
  }
}
