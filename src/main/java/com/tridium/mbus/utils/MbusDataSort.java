/*
 * Collects the values of one data point from the records of a received long frame, matching on
 * unit, description, function, orthogonal description and record number. Averaged messages and a
 * storage number of 0 return at most one entry, taken from the last matching record and stamped
 * with the current time. Otherwise every stored value above a storage-number threshold is
 * gathered. With more than one value, each gets a timestamp from the date record carrying the same
 * storage number, or, inside a storage block, from the block's date counted back by its interval
 * through MbusDateCalculator.calc. The result is null when nothing matches.
 */
package com.tridium.mbus.utils;

import com.tridium.mbus.db.BMbusPointData;
import com.tridium.mbus.enums.BMbusDescription;
import com.tridium.mbus.enums.BMbusFunction;
import com.tridium.mbus.enums.BMbusOrthogonalDescription;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.messages.MbusReceivedLongFrame;

import java.util.ArrayList;

import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;

public final class MbusDataSort
{
  /************************************************************************************
   * sort                                                                             *
   ***********************************************************************************/
  public static final MbusSortedDataInformation[] sort(MbusReceivedLongFrame receivedLongFrame, BMbusUnit unit,
                                                       String description, BMbusOrthogonalDescription orthogonalDescription,
                                                       int messageSlotNumber, int recordNumber,  int storageNumber,
                                                       BMbusFunction function,  int dateEncoding, boolean averageIdmMessage)
  {
    int cnt, valueStorageNumber;
    // Each element of this list is cast to BMbusPointData below, so the list must hold only that
    // type.
    ArrayList data = receivedLongFrame.getData();
    int size = data.size();
    // Averaged messages and data without a storage number are handled as single values
    if (averageIdmMessage || (storageNumber == 0))
    {
      if (MbusToolkit.isTraceOn())
      {
        MbusLogInputOutput.log.trace("MBUSDATASORT:In Single Value");
      }
      MbusSortedDataInformation[] mbsdi = null;
      // Now See what we got; the last matching record wins
      for (cnt = 0; cnt < size; cnt++)
      {
        BMbusPointData pointData = (BMbusPointData)data.get(cnt);
        // The slot number is compared only when storageNumber is not positive, so an averaged
        // message with a positive storage number matches whatever its slot.
        if (pointData.getUnit().equals(unit) && pointData.getDescription().equals(description) &&
            pointData.getFunction().equals(function) && (pointData.getRecordNumber() == recordNumber) &&
            (pointData.getStorageNumber() == storageNumber) &&
            pointData.getOrthogonalDescription().equals(orthogonalDescription) &&
           ((storageNumber > 0) || (pointData.getMessageSlotNumber() == messageSlotNumber)))
        {
          // Make MbusSortedDataInformation
          mbsdi = new MbusSortedDataInformation[1];
          // A later match replaces this array, so duplicate records resolve to the last one in
          // list order.
          mbsdi[0] = new MbusSortedDataInformation(pointData.getValue(),BAbsTime.now());
        }
      }
      // null when nothing matched
      return (mbsdi);
    }

    // Continue with Storage Numbers; only storage numbers above this threshold are used
    if (storageNumber < 0)
    {
      // From here on storageNumber is a lower bound rather than a value. A negative request
      // accepts storage numbers 0 and up, and a positive one accepts 1 and up. A request of 0
      // never reaches this point because it returned above.
      storageNumber = -1;
    }
    else
    {
      storageNumber = 0;
    }
    int     valueCount = 0;
    // Unfilled date slots default to now and storage number 0, and only the first dateCount of
    // them are searched later.
    BAbsTime dateValues []   = new BAbsTime[size];
    int dateNumbers[]        = new int[size];
    for (cnt = 0; cnt < size; cnt++)
    {
      dateValues[cnt]     = BAbsTime.now();
      dateNumbers[cnt]    = 0;
    }
    // values and storageValueNumbers are parallel arrays; only their first valueCount entries are filled.
    BStatusValue values[]    = new BStatusValue[size];
    int storageValueNumbers[]= new int[size];
    int        dateCount = 0;
    boolean    sosFound = false;
    int        sos      = 0;
    int        date     = -1;
    int        interval = -1;
    BMbusPointData pointData = null;
    int sb = 0;
    for (cnt = 0; cnt < size; cnt++)
    {
      pointData = (BMbusPointData)data.get(cnt);
      // Records with another record number are skipped entirely, including block size, date and
      // interval records.
      if (pointData.getRecordNumber() != recordNumber)
      {
        continue;
      }
      // A size-of-storage-block record switches on block mode. sb keeps its list index and sos its
      // numeric value, which the range check below treats as a count of records.
      if (pointData.getDescription().equals(BMbusDescription.sizeOfStorageBlock.toString()))
      {
        sosFound =  true;
        sb       =  cnt;
        sos      = (int)((BStatusNumeric)pointData.getValue()).getNumeric();
      }
      else if ((pointData.getUnit().equals(unit)) && (pointData.getDescription().equals(description))
               && (pointData.getStorageNumber() > storageNumber) && (pointData.getFunction().equals(function)) &&
               pointData.getOrthogonalDescription().equals(orthogonalDescription))
      {
        // The value is stored before the block check runs, so a value outside the block is still
        // counted; it only ends block mode.
        values[valueCount] = pointData.getValue();
        storageValueNumbers[valueCount] = pointData.getStorageNumber();
        ++valueCount;
        if (sosFound)
        {
          // Leave storage block mode when the value lies outside the block
          if ((cnt < (sb+3)) || (cnt > (sb + 2 + sos)))
          {
            // With sb 10 and sos 4, indexes 13 to 16 keep block mode, while index 12 or 17 clears
            // it along with sb and sos.
            sosFound = false;
            sb = 0;
            sos = 0;
          }
        }
      }
      else if (sosFound)
      {
        // In block mode the last date record and the last storage interval record seen are kept by
        // list index, with no storage number check.
        if (pointData.getDescription().equals(BMbusDescription.date.toString()))
        {
          date = cnt;
        }
        else if (pointData.getDescription().equals(BMbusDescription.storageInterval.toString()))
        {
          interval = cnt;
        }
      }
      else if (pointData.getDescription().equals(BMbusDescription.date.toString()) ||
               pointData.getDescription().equals(BMbusDescription.dateAndTime.toString()) ||
               pointData.getOrthogonalDescription().equals(BMbusOrthogonalDescription.startDate)){
        // Outside block mode, a date, date-and-time or start-date record is kept only if its
        // storage number passes the same threshold as the values. Its numeric value is passed to
        // BAbsTime.make as a millisecond count.
        int dateStorageNumber = pointData.getStorageNumber();
        if (dateStorageNumber > storageNumber)
        {
          dateValues[dateCount]    = BAbsTime.make((long)((BStatusNumeric)pointData.getValue()).getValue());
          dateNumbers[dateCount++] = dateStorageNumber;
        }
      }
    }
    if (MbusToolkit.isTraceOn())
    {
      MbusToolkit.trace(new StringBuffer("MBUSDATASORT:NumberOfValues= ").append(valueCount).
                        append(" Number of Dates= ").append(dateCount).append(" Storage block detected=").
                        append(sosFound).toString());
    }
    MbusSortedDataInformation sortedDataInfo[] = null;
    // Two or more values get a timestamp each, exactly one value gets the current time, and none
    // leaves the result null.
    if (valueCount > 1)
    {
      BAbsTime dataTime = BAbsTime.now();
      BAbsTime storageTime = null;
      sortedDataInfo = new MbusSortedDataInformation[valueCount];
      // sosFound holds block mode as it stood after the last record, because any value found
      // outside the block cleared it.
      if (!sosFound)
      {
        for (cnt = 0; cnt < valueCount; cnt++)
        {
          valueStorageNumber = storageValueNumbers[cnt];
          BStatusValue sValue = values[cnt];
          storageTime = BAbsTime.now();
          // The first date with the same storage number wins, and a value with no such date keeps
          // the current time.
          for (int x = 0; x < dateCount; x++)
          {
            if (dateNumbers[x] == valueStorageNumber)
            {
              storageTime = dateValues[x];
              break;
            }
          }
          // Results are stored in reverse order of appearance. For 3 values, the first value found goes
          // to slot 2.
          sortedDataInfo[valueCount-1-cnt] = new MbusSortedDataInformation(sValue, storageTime);
        }
      }
      else
      {
        // Without a date record the block is counted back from now, and without an interval record
        // each step is one second.
        storageTime    = BAbsTime.now();
        BMbusUnit intervalUnit = BMbusUnit.seconds;
        int intervalValue = 1;
        if (date > -1)
        {
          storageTime = BAbsTime.make((long)((BStatusNumeric)((BMbusPointData)data.get(date)).getValue()).getValue());
        }
        if (interval > -1)
        {
          intervalUnit = ((BMbusPointData)data.get(interval)).getUnit();
          intervalValue = (int)((BStatusNumeric)((BMbusPointData)data.get(interval)).getValue()).getValue();
        }
        for (cnt = 0; cnt < valueCount; cnt++)
        {
          valueStorageNumber = storageValueNumbers[cnt];
          BStatusValue sValue = values[cnt];
          // The slot is the value's rank by storage number (ties in order of appearance), so the
          // lowest storage number fills slot 0 whatever numbers the block carries.
          int slot = 0;
          for (int x = 0; x < valueCount; x++)
          {
            // Storage numbers 3, 1, 2 in that order give slots 2, 0, 1, so each slot receives
            // exactly one value.
            if ((storageValueNumbers[x] < valueStorageNumber) || ((storageValueNumbers[x] == valueStorageNumber) && (x < cnt))) slot++;
          }
          // The factor counts back from the last slot. For 3 values with storage numbers 1 to 3, storage
          // number 1 lies two intervals before the date, and storage number 3 takes the date itself.
          BAbsTime valueTime   = MbusDateCalculator.calc(storageTime, intervalUnit, intervalValue, valueCount - 1 - slot);
          sortedDataInfo[slot] = new MbusSortedDataInformation(sValue, valueTime);
        }
      }
    }
    else
    {
      if (valueCount == 1)
      {
        sortedDataInfo = new MbusSortedDataInformation[1];
        // A lone value is stamped now even when a date record with its storage number was
        // collected.
        sortedDataInfo[0] = new MbusSortedDataInformation(values[0],BAbsTime.now());
      }
    }
    return sortedDataInfo;
  }
}
