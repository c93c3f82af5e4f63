/*
 * Turns the value-information code of a meter data record into a description, a base unit and a
 * power-of-ten exponent by direct table lookup. Each public method masks the code to 0..127,
 * checks it against the last index of its table and reads a constant array, so one position in
 * DESCRIPTIONS, UNITS and EXPONENTS describes one quantity. The nonMetric flag switches
 * getDescription and getUnits to a second pair of 121-entry tables holding BTU, gallon and
 * Fahrenheit units, while getValueExponent always reads the single metric exponent table. The only
 * shared state is the constant arrays, so the methods may be called in any order and from any
 * thread.
 */
package com.tridium.mbus.utils;

import com.tridium.mbus.enums.BMbusDescription;
import com.tridium.mbus.enums.BMbusUnit;

/**
 * Holds only static lookups over arrays fixed at class initialization; nothing is created or
 * changed afterwards.
 */
public final class MbusVifConvertor
{
  /**
   * The private constructor keeps the class from being instantiated, since every member is static.
   */
  private MbusVifConvertor() {  }
  
  /**
   * Returns the quantity a code measures, never null and never an exception. Example: vif 0x93
   * masks to 0x13 = 19, which gives volume in both modes, while code 8 gives energy when metric
   * but none when nonMetric. Codes beyond the chosen table give vifCodeValueOutOfRange.
   */
  public static final BMbusDescription getDescription(int vif, boolean nonMetric)
  {
    // The mask also clears every higher bit, so a negative or oversized int still lands in 0..127
    // and the index can never be negative; only the upper bound needs checking.
    vif &= 0x7f;
    // nonMetric selects NON_METRIC_DESCRIPTIONS, whose valid indices are 0..120.
    if ( nonMetric )
    {
      // Without this guard codes 121..127 would index past the array and throw
      // ArrayIndexOutOfBoundsException. It also means codes 121 and 122, which are valid metric
      // codes, are reported as out of range in non-metric mode.
      if ( vif > 120 )
        return BMbusDescription.vifCodeValueOutOfRange;  // the non-metric table is shorter than the metric one
      else
        return NON_METRIC_DESCRIPTIONS[vif];
    }
    else // is metric
    {
      // DESCRIPTIONS has 123 entries, 0..122, so only 123..127 are rejected; getUnits and
      // getValueExponent use the same bound, keeping the three metric answers consistent for any
      // code.
      if ( vif > 122 )
        return BMbusDescription.vifCodeValueOutOfRange;
      else
        return DESCRIPTIONS[vif];
    }
  }
  
  /**
   * Returns the base unit only; the scale comes from getValueExponent. Example: metric vif 0x05
   * gives wattHours with exponent 2, so a raw reading of 7 stands for 700 Wh. An out-of-range code
   * returns none, the same as a code with no unit, so a caller cannot tell the two apart from the
   * unit alone and has to use getDescription.
   */
  public static final BMbusUnit getUnits(int vif, boolean nonMetric)
  {
    // For example 0x93 and 0x13 both become index 19.
    vif &= 0x7f;   // we don't need or want to know if extension byte set, this assumes it is not and since we may not have access to that info here, we will mask it off anyway.
    // Non-metric example: 0x10 gives usGallons and 0x58 (88) gives fahrenheit.
    if ( nonMetric )
    {
      // Codes 121..127 return none instead of throwing, matching the 121 entries of
      // NON_METRIC_UNITS.
      if ( vif > 120 )
        return BMbusUnit.none;
      else
        return NON_METRIC_UNITS[vif];
    }
    else // is metric
    {
      // The bound of 122 matches the 123 entries of UNITS.
      if ( vif > 122 )
        return BMbusUnit.none;
      else
        return UNITS[vif];
    }
  }
  
  /**
   * Takes no nonMetric flag, so every caller gets the exponent stored for the metric code at the
   * same position. Examples from EXPONENTS: code 16 gives -6, 22 gives 0 and 63 gives 1; codes
   * 32..39 and 108..122 give 0. Since each group of eight steps the exponent by one, the low three
   * bits of a code choose the scale within its group.
   */
  public static final int getValueExponent(int vif)
  {
    // Same masking as getDescription and getUnits, so all three methods read the same index for
    // one code.
    vif &= 0x7f;
    // The bound of 122 matches the 123 entries of EXPONENTS; returning 0 for 123..127 leaves a
    // value unscaled, because 10^0 is 1.
    if ( vif > 122 )
      return 0;
    else
      return EXPONENTS[vif];
  }
  
  /**
   * Metric descriptions indexed by the masked code, 123 entries for codes 0..122. Codes come
   * mostly in groups of eight that share a quantity while the low bits select the scale, for
   * example 0..7 all map to energy. Some groups split in two, as 32..39 into onTime and
   * operatingTime and 88..95 into flowTemperature and returnTemperature. Inserting or removing an
   * entry shifts every later code and invalidates the bound of 122 used by all three methods, so
   * UNITS and EXPONENTS must change in step.
   */
  private static final BMbusDescription[] DESCRIPTIONS =
    {
      BMbusDescription.energy, // 0
      BMbusDescription.energy, // 1
      BMbusDescription.energy, // 2
      BMbusDescription.energy, // 3
      BMbusDescription.energy, // 4
      BMbusDescription.energy, // 5
      BMbusDescription.energy, // 6
      BMbusDescription.energy, // 7
    
      BMbusDescription.energy, // 8
      BMbusDescription.energy, // 9
      BMbusDescription.energy, //10
      BMbusDescription.energy, //11
      BMbusDescription.energy, //12
      BMbusDescription.energy, //13
      BMbusDescription.energy, //14
      BMbusDescription.energy, //15
        
      BMbusDescription.volume, //16
      BMbusDescription.volume, //17
      BMbusDescription.volume, //18
      BMbusDescription.volume, //19
      BMbusDescription.volume, //20
      BMbusDescription.volume, //21
      BMbusDescription.volume, //22
      BMbusDescription.volume, //23
        
      BMbusDescription.mass, //24
      BMbusDescription.mass, //25
      BMbusDescription.mass, //26
      BMbusDescription.mass, //27
      BMbusDescription.mass, //28
      BMbusDescription.mass, //29
      BMbusDescription.mass, //30
      BMbusDescription.mass, //31
        
      BMbusDescription.onTime, //32
      BMbusDescription.onTime,
      BMbusDescription.onTime,
      BMbusDescription.onTime, //35
      BMbusDescription.operatingTime, //36
      BMbusDescription.operatingTime,
      BMbusDescription.operatingTime,
      BMbusDescription.operatingTime, //39
        
      BMbusDescription.power, //40
      BMbusDescription.power,
      BMbusDescription.power,
      BMbusDescription.power,
      BMbusDescription.power,
      BMbusDescription.power,
      BMbusDescription.power,
      BMbusDescription.power, //47
      BMbusDescription.power,
      BMbusDescription.power,
      BMbusDescription.power,
      BMbusDescription.power,
      BMbusDescription.power,
      BMbusDescription.power,
      BMbusDescription.power,
      BMbusDescription.power, //55
        
      BMbusDescription.volumeFlow, //56
      BMbusDescription.volumeFlow,
      BMbusDescription.volumeFlow,
      BMbusDescription.volumeFlow,
      BMbusDescription.volumeFlow,
      BMbusDescription.volumeFlow,
      BMbusDescription.volumeFlow,
      BMbusDescription.volumeFlow, //63
        
      BMbusDescription.volumeFlowExt, //64
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt, //71
      BMbusDescription.volumeFlowExt, //72
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt,
      BMbusDescription.volumeFlowExt, //79
      
      BMbusDescription.massFlow, //80
      BMbusDescription.massFlow,
      BMbusDescription.massFlow,
      BMbusDescription.massFlow,
      BMbusDescription.massFlow,
      BMbusDescription.massFlow,
      BMbusDescription.massFlow,
      BMbusDescription.massFlow, //87
        
      BMbusDescription.flowTemperature, //88
      BMbusDescription.flowTemperature,
      BMbusDescription.flowTemperature,
      BMbusDescription.flowTemperature, //91
      BMbusDescription.returnTemperature, //92
      BMbusDescription.returnTemperature,
      BMbusDescription.returnTemperature,
      BMbusDescription.returnTemperature, //95
        
      BMbusDescription.temperatureDifference, //96
      BMbusDescription.temperatureDifference,
      BMbusDescription.temperatureDifference,
      BMbusDescription.temperatureDifference, //99
        
      BMbusDescription.externalTemperature, //100
      BMbusDescription.externalTemperature,
      BMbusDescription.externalTemperature,
      BMbusDescription.externalTemperature, //103
      BMbusDescription.pressure, //104
      BMbusDescription.pressure,
      BMbusDescription.pressure,
      BMbusDescription.pressure, //107
        
      BMbusDescription.date, //108
      BMbusDescription.dateAndTime, //109
      BMbusDescription.hCAUnits, //110  // Heat Cost Allocation
      BMbusDescription.reserved, //111
        
      BMbusDescription.averagingDuration,  //112
      BMbusDescription.averagingDuration,
      BMbusDescription.averagingDuration,
      BMbusDescription.averagingDuration, //115
        
      BMbusDescription.actualDuration, //116
      BMbusDescription.actualDuration,
      BMbusDescription.actualDuration,
      BMbusDescription.actualDuration, //119
      BMbusDescription.fabricationNumber, // 120
      BMbusDescription.enhancedIdent,     // 121
      BMbusDescription.busAddress,        // 122
    };

  /**
   * Metric base units parallel to DESCRIPTIONS, also indices 0..122. The ALERT notes state the
   * full scaling, which is carried out through EXPONENTS at the same index: code 0 is wattHours
   * with exponent -3, giving Wh × 10^-3, and code 16 is metresCubed with -6. Within 32..39 and
   * 112..119 the low two bits pick seconds, minutes, hours or days and the exponent is 0. Entries
   * 110, 111 and 120..122 carry none because those codes have no physical unit here.
   */
  private static final BMbusUnit[] UNITS =
    {
      BMbusUnit.wattHours, //0   // ALERT!: Actual units are Wh * 10^(N-3)
      BMbusUnit.wattHours, //1
      BMbusUnit.wattHours, //2
      BMbusUnit.wattHours, //3
      BMbusUnit.wattHours, //4
      BMbusUnit.wattHours, //5
      BMbusUnit.wattHours, //6
      BMbusUnit.wattHours, //7
      
      BMbusUnit.joules,  // 8    // ALERT!: Actual units are J * 10^N
      BMbusUnit.joules,
      BMbusUnit.joules,
      BMbusUnit.joules,
      BMbusUnit.joules,
      BMbusUnit.joules,
      BMbusUnit.joules,
      BMbusUnit.joules, //15
      
      BMbusUnit.metresCubed, //16    // ALERT!: Actual units are m^3 * 10^(N-6)
      BMbusUnit.metresCubed,
      BMbusUnit.metresCubed,
      BMbusUnit.metresCubed,
      BMbusUnit.metresCubed,
      BMbusUnit.metresCubed,
      BMbusUnit.metresCubed,
      BMbusUnit.metresCubed, //23
        
      BMbusUnit.kilograms, //24  // ALERT!: Actual units are kg * 10^(N-3)
      BMbusUnit.kilograms,
      BMbusUnit.kilograms,
      BMbusUnit.kilograms,
      BMbusUnit.kilograms,
      BMbusUnit.kilograms,
      BMbusUnit.kilograms,
      BMbusUnit.kilograms, //31

      BMbusUnit.seconds,  //32
      BMbusUnit.minutes,
      BMbusUnit.hours,
      BMbusUnit.days,
      BMbusUnit.seconds, //36
      BMbusUnit.minutes,
      BMbusUnit.hours,
      BMbusUnit.days,     //39

      BMbusUnit.watts,  // 40  // ALERT!: Actual units are W * 10^(N-3)
      BMbusUnit.watts,
      BMbusUnit.watts,
      BMbusUnit.watts,
      BMbusUnit.watts,
      BMbusUnit.watts,
      BMbusUnit.watts,
      BMbusUnit.watts, //47
      BMbusUnit.joulesPerHour, //48 // ALERT!: Actual units are J/h * 10^N
      BMbusUnit.joulesPerHour,
      BMbusUnit.joulesPerHour,
      BMbusUnit.joulesPerHour,
      BMbusUnit.joulesPerHour,
      BMbusUnit.joulesPerHour,
      BMbusUnit.joulesPerHour,
      BMbusUnit.joulesPerHour, //55
      
      BMbusUnit.metresCubedPerHour, //56  // ALERT!: Actual units are m^3^-H * 10^(N-6)
      BMbusUnit.metresCubedPerHour,
      BMbusUnit.metresCubedPerHour,
      BMbusUnit.metresCubedPerHour,
      BMbusUnit.metresCubedPerHour,
      BMbusUnit.metresCubedPerHour,
      BMbusUnit.metresCubedPerHour,
      BMbusUnit.metresCubedPerHour, //63
      
      BMbusUnit.metresCubedPerMinute, //64
      BMbusUnit.metresCubedPerMinute,
      BMbusUnit.metresCubedPerMinute,
      BMbusUnit.metresCubedPerMinute,
      BMbusUnit.metresCubedPerMinute,
      BMbusUnit.metresCubedPerMinute,
      BMbusUnit.metresCubedPerMinute,
      BMbusUnit.metresCubedPerMinute, //71
      
      BMbusUnit.metresCubedPerSecond, //72
      BMbusUnit.metresCubedPerSecond,
      BMbusUnit.metresCubedPerSecond,
      BMbusUnit.metresCubedPerSecond,
      BMbusUnit.metresCubedPerSecond,
      BMbusUnit.metresCubedPerSecond,
      BMbusUnit.metresCubedPerSecond,
      BMbusUnit.metresCubedPerSecond, //79

      BMbusUnit.kilogramsPerHour, // 80
      BMbusUnit.kilogramsPerHour,
      BMbusUnit.kilogramsPerHour,
      BMbusUnit.kilogramsPerHour,
      BMbusUnit.kilogramsPerHour,
      BMbusUnit.kilogramsPerHour,
      BMbusUnit.kilogramsPerHour,
      BMbusUnit.kilogramsPerHour, //87

      BMbusUnit.celsius, //88            // ALERT!: Actual Units are C * 10^(N-3)
      BMbusUnit.celsius,
      BMbusUnit.celsius,
      BMbusUnit.celsius,
      BMbusUnit.celsius,
      BMbusUnit.celsius,
      BMbusUnit.celsius,
      BMbusUnit.celsius, //95
      BMbusUnit.kelvin,  //96
      BMbusUnit.kelvin,
      BMbusUnit.kelvin,
      BMbusUnit.kelvin, //99
      BMbusUnit.celsius, //100
      BMbusUnit.celsius,
      BMbusUnit.celsius,
      BMbusUnit.celsius, //103
      BMbusUnit.bar, //104
      BMbusUnit.bar,
      BMbusUnit.bar,
      BMbusUnit.bar, //107
      BMbusUnit.date, //108
      BMbusUnit.dateAndTime, //109
      BMbusUnit.none, //110
      BMbusUnit.none, //111
      BMbusUnit.seconds, //112
      BMbusUnit.minutes, //113
      BMbusUnit.hours, //114
      BMbusUnit.days, //115
      BMbusUnit.seconds, //116
      BMbusUnit.minutes, //117
      BMbusUnit.hours, //118
      BMbusUnit.days, //119
      BMbusUnit.none, //120  // fabrication number
      BMbusUnit.none, //121  // Enhanced identification
      BMbusUnit.none, //122  // Bus Address
    };

  // The value x is multiplied by 10^(exponent).
  private static final int[] EXPONENTS =
  {  
    -3, //0
    -2,
    -1,
    0, // 3
     1,
     2,
     3, //6
     4,
     0, //8
     1,
     2,
     3,
     4,
     5,
     6,
     7, // 15
    -6,
    -5,
    -4,
    -3,
    -2,
    -1,
     0, //  22
     1, // 23
    -3,
    -2,
    -1,
     0,
     1,
     2,
     3, // 30
     4, // 31

     0, //32
     0,
     0,
     0,
     0, //36
     0,
     0,
     0, // 39
     
    -3, //40
    -2,
    -1,
     0,
     1,
     2,
     3,
     4, // 47
     0, // 48
     1,
     2,
     3,
     4,
     5,
     6,
     7, // 55
    -6, // 56
    -5,
    -4,
    -3,
    -2,
    -1,
     0,
     1, // 63    -- note: exponent of 1 indicates 10 m^3^-H
    -7, // 64
    -6,
    -5,
    -4,
    -3,
    -2,
    -1,
     0, // 71
    -9, // 72
    -8,
    -7,
    -6,
    -5,
    -4,
    -3,
    -2, // 79
    -3, // 80
    -2,
    -1,
     0,
     1,
     2,
     3,
     4, // 87
    -3, // 88
    -2,
    -1,
     0, // 91
    -3, // 92
    -2,
    -1,
     0, // 95
    -3, // 96
    -2,
    -1,
     0, // 99
    -3, //100
    -2,
    -1,
     0, //103
    -3, //104
    -2,
    -1,
     0, //107
     0, //108
     0, //109
     0, //110
     0, //111
     0, //112
     0, //113
     0, //114
     0, //115
     0, //116
     0, //117
     0, //118
     0, //119
     0, //120
     0, //121
     0, //122
  };
  
  // ****************************** MOST ARE NON-METRIC UNITS BELOW HERE ************************
  private static final BMbusUnit[] NON_METRIC_UNITS =
    {
      BMbusUnit.kBTU, // 0        // ALERT!: Actual units are kBTU * 10^(N-3)
      BMbusUnit.kBTU, // 1
      BMbusUnit.kBTU,
      BMbusUnit.kBTU,
      BMbusUnit.kBTU,       // 4
      BMbusUnit.kBTU,
      BMbusUnit.kBTU,
      BMbusUnit.kBTU,       // 7
      
      // Metric code for metric joules, not approved for use in the US
      BMbusUnit.none,  // 8
      BMbusUnit.none,
      BMbusUnit.none,
      BMbusUnit.none,
      BMbusUnit.none,
      BMbusUnit.none,
      BMbusUnit.none,
      BMbusUnit.none,        // 15
      
      BMbusUnit.usGallons,     //16 // VIF = 0x10


          BMbusUnit.usGallons,
          BMbusUnit.usGallons,
          BMbusUnit.usGallons,
          BMbusUnit.usGallons,
          BMbusUnit.usGallons,
          BMbusUnit.usGallons,
          BMbusUnit.usGallons,
          BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none,
          BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none,
          BMbusUnit.mBTU, BMbusUnit.mBTU, BMbusUnit.mBTU, BMbusUnit.mBTU, BMbusUnit.mBTU, BMbusUnit.mBTU, BMbusUnit.mBTU,
          BMbusUnit.mBTU, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none,
          BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none,
          BMbusUnit.usGallonsPerMinute, BMbusUnit.usGallonsPerMinute, BMbusUnit.usGallonsPerMinute, BMbusUnit.usGallonsPerMinute, BMbusUnit.usGallonsPerMinute, BMbusUnit.usGallonsPerMinute, BMbusUnit.usGallonsPerMinute, BMbusUnit.usGallonsPerMinute,
          BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none,
          BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none,
          BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, 
          BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.none,
          BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, 
          BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.none, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit, BMbusUnit.fahrenheit,
    };

  /**
   * Non-metric descriptions, 121 entries for codes 0..120, parallel to NON_METRIC_UNITS declared
   * just above, which also has 121 entries. Codes with no non-metric meaning map to none rather
   * than to vifCodeValueOutOfRange, so in this mode none means unsupported while out of range
   * covers only 121..127. The meaningful groups pair with the units table: 0..7 energy with kBTU,
   * 16..23 volume with usGallons, 40..47 power with mBTU, 64..71 flowExt with usGallonsPerMinute,
   * 88..99 forward, return and difference temperature with fahrenheit, and 116..120 tempLimit with
   * fahrenheit. Both tables must keep exactly 121 entries to match the bound of 120 in
   * getDescription and getUnits.
   */
  private static final BMbusDescription[] NON_METRIC_DESCRIPTIONS =
    {
      BMbusDescription.energy, // 0
      BMbusDescription.energy,
      BMbusDescription.energy,
      BMbusDescription.energy,
      BMbusDescription.energy, // 4
      BMbusDescription.energy,
      BMbusDescription.energy,
      BMbusDescription.energy, // 7
      
      BMbusDescription.none,  // 8
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      
      BMbusDescription.none,  // 12
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,       // 15
      
          BMbusDescription.volume,   //16 // VIF = 0x10
          BMbusDescription.volume,
          BMbusDescription.volume,
          BMbusDescription.volume,
          BMbusDescription.volume,
          BMbusDescription.volume,
          BMbusDescription.volume,
          BMbusDescription.volume,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,         
          BMbusDescription.none,         
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,

          BMbusDescription.power,  //40 // VIF = 0x28
          BMbusDescription.power,
          BMbusDescription.power,
          BMbusDescription.power,
          BMbusDescription.power,
          BMbusDescription.power,
          BMbusDescription.power,
          BMbusDescription.power,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,         
          BMbusDescription.none,         
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,

        
          BMbusDescription.flowExt,  //64 // VIF = 0x40
          BMbusDescription.flowExt,
          BMbusDescription.flowExt,
          BMbusDescription.flowExt,
          BMbusDescription.flowExt,
          BMbusDescription.flowExt,
          BMbusDescription.flowExt,
          BMbusDescription.flowExt,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,         
          BMbusDescription.none,         
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,
          BMbusDescription.none,

      BMbusDescription.tempForward,  // 0x58
      BMbusDescription.tempForward,
      BMbusDescription.tempForward,
      BMbusDescription.tempForward,
      BMbusDescription.tempReturn,
      BMbusDescription.tempReturn,
      BMbusDescription.tempReturn,
      BMbusDescription.tempReturn,
      BMbusDescription.tempDifference,
      BMbusDescription.tempDifference,
      BMbusDescription.tempDifference,
      BMbusDescription.tempDifference,
      
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.none,
      BMbusDescription.tempLimit,
      BMbusDescription.tempLimit,
      BMbusDescription.tempLimit,
      BMbusDescription.tempLimit,
      BMbusDescription.tempLimit,
    };  
}
