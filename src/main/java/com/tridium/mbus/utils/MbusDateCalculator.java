package com.tridium.mbus.utils;

import com.tridium.mbus.enums.BMbusUnit;

import java.time.YearMonth;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;

/**
 * Moves a time back by interval times factor of a given unit.
 */
public final class MbusDateCalculator
{
  /***********************************************************************************
   * calc                                                                            *
   **********************************************************************************/
  public static final BAbsTime calc(BAbsTime absTime, BMbusUnit units, int interval, 
                                    int factor)
  {
    BRelTime adjustment = null;
    // Seconds, minutes, hours and days subtract fixed milliseconds, with a day counted as 24
    // hours.
    if (units.equals(BMbusUnit.seconds))
    {
      adjustment = BRelTime.makeSeconds(interval * factor);
      return BAbsTime.make(absTime.getMillis() - adjustment.getMillis());
    }
    if (units.equals(BMbusUnit.minutes))
    {
      adjustment = BRelTime.makeMinutes(interval * factor);
      return BAbsTime.make(absTime.getMillis() - adjustment.getMillis());
    }
    if (units.equals(BMbusUnit.hours))
    {
      adjustment = BRelTime.makeHours(interval * factor);
      return BAbsTime.make(absTime.getMillis() - adjustment.getMillis());
    }
    if (units.equals(BMbusUnit.days))
    {
      adjustment = BRelTime.makeHours(interval * factor * 24);
      return BAbsTime.make(absTime.getMillis() - adjustment.getMillis());
    }
    
    // Years and months change calendar fields and keep the rest, with the day cut to the last day
    // of the target month (31 March back one month gives 29 or 28 February). Any other unit
    // returns the same instant rebuilt from its fields.
    int year    = absTime.getYear();
    BMonth month = absTime.getMonth();
    int day     = absTime.getDay();
    int hour    = absTime.getHour();
    int minute  = absTime.getMinute();
    int second  = absTime.getSecond();
    int ms      = absTime.getMillisecond();
    
    if (units.equals(BMbusUnit.years))
    {
      year -= (interval * factor);
    }
    else if(units.equals(BMbusUnit.months))
    {
      // Set Year and Month as Necessary
      year += ((month.getOrdinal() - (interval * factor)-11)/12);
      int m = (month.getOrdinal() - (interval * factor))%12;
      if (m < 0)
      {
        m = 12+m;
      }
      month = BMonth.make(m);
    }
    day = Math.min(day, YearMonth.of(year, month.getOrdinal() + 1).lengthOfMonth());
    return BAbsTime.make(year,month,day,hour,minute,second,ms);
  }
}
