/*
 * Looks up a description, a unit and a decimal exponent for a value-information code in three
 * parallel 128-entry tables. Each public method masks its argument to seven bits and reads its own
 * table. A caller that wants all three makes three calls with the same code and gets matching
 * entries only while the tables keep one layout. Every reserved description sits at the same index
 * as a reserved unit and an exponent of 0. Exponents live in a zero-filled array that a static
 * initializer overrides, so any code it never assigns reads 0.
 */
package com.tridium.mbus.utils;

import com.tridium.mbus.enums.BMbusDescription;
import com.tridium.mbus.enums.BMbusUnit;

/**
 * Holds only static tables and lookups, and the private constructor prevents instances.
 */
public final class MbusExtendedIndicatorVifConvertor
{

  /**
   * DESCRIPTIONS, UNITS and EXPONENTS must stay the same length, 128 entries for codes 0 to 127,
   * and in the same order. An edit to one table has to be repeated in the other two.
   */
  private static final BMbusDescription []DESCRIPTIONS =
  {
  //Indexed by the VIF code without its extension bit
    BMbusDescription.energy,                   //0
    BMbusDescription.energy,                   //1
    BMbusDescription.reactiveEnergy,           //2
    BMbusDescription.reactiveEnergy,           //3
    BMbusDescription.reserved,                 //4
    BMbusDescription.reserved,                 //5
    BMbusDescription.reserved,                 //6
    BMbusDescription.reserved,                 //7
    BMbusDescription.energy,                   //8
    BMbusDescription.energy,                   //9
    BMbusDescription.reserved,                 //10
    BMbusDescription.reserved,                 //11
    BMbusDescription.reserved,                 //12
    BMbusDescription.reserved,                 //13
    BMbusDescription.reserved,                 //14
    BMbusDescription.reserved,                 //15
    BMbusDescription.volume,                   //16
    BMbusDescription.volume,                   //17
    BMbusDescription.reserved,                 //18
    BMbusDescription.reserved,                 //19
    BMbusDescription.reserved,                 //20
    BMbusDescription.reserved,                 //21
    BMbusDescription.reserved,                 //22
    BMbusDescription.reserved,                 //23
    BMbusDescription.mass,                     //24
    BMbusDescription.mass,                     //25
    BMbusDescription.reserved,                 //26
    BMbusDescription.reserved,                 //27
    BMbusDescription.reserved,                 //28
    BMbusDescription.reserved,                 //29
    BMbusDescription.reserved,                 //30
    BMbusDescription.reserved,                 //31
    BMbusDescription.reserved,                 //32
    BMbusDescription.volume,                   //33
    BMbusDescription.volume,                   //34
    BMbusDescription.volume,                   //35
    BMbusDescription.volumeFlow,               //36
    BMbusDescription.volumeFlow,               //37
    BMbusDescription.volumeFlow,               //38
    BMbusDescription.reserved,                 //39
    BMbusDescription.power,                    //40
    BMbusDescription.power,                    //41
    BMbusDescription.reserved,                 //42
    BMbusDescription.reserved,                 //43
    BMbusDescription.reserved,                 //44
    BMbusDescription.reserved,                 //45
    BMbusDescription.reserved,                 //46
    BMbusDescription.reserved,                 //47
    BMbusDescription.power,                    //48
    BMbusDescription.power,                    //49
    BMbusDescription.reserved,                 //50
    BMbusDescription.reserved,                 //51
    BMbusDescription.reserved,                 //52
    BMbusDescription.reserved,                 //53
    BMbusDescription.reserved,                 //54
    BMbusDescription.reserved,                 //55
    BMbusDescription.reserved,                 //56
    BMbusDescription.reserved,                 //57
    BMbusDescription.reserved,                 //58
    BMbusDescription.reserved,                 //59
    BMbusDescription.reserved,                 //60
    BMbusDescription.reserved,                 //61
    BMbusDescription.reserved,                 //62
    BMbusDescription.reserved,                 //63
    BMbusDescription.reserved,                 //64
    BMbusDescription.reserved,                 //65
    BMbusDescription.reserved,                 //66
    BMbusDescription.reserved,                 //67
    BMbusDescription.reserved,                 //68
    BMbusDescription.reserved,                 //69
    BMbusDescription.reserved,                 //70
    BMbusDescription.reserved,                 //71
    BMbusDescription.reserved,                 //72
    BMbusDescription.reserved,                 //73
    BMbusDescription.reserved,                 //74
    BMbusDescription.reserved,                 //75
    BMbusDescription.reserved,                 //76
    BMbusDescription.reserved,                 //77
    BMbusDescription.reserved,                 //78
    BMbusDescription.reserved,                 //79
    BMbusDescription.reserved,                 //80
    BMbusDescription.reserved,                 //81
    BMbusDescription.reserved,                 //82
    BMbusDescription.reserved,                 //83
    BMbusDescription.reserved,                 //84
    BMbusDescription.reserved,                 //85
    BMbusDescription.reserved,                 //86
    BMbusDescription.reserved,                 //87
    BMbusDescription.flowTemperature,          //88
    BMbusDescription.flowTemperature,          //89
    BMbusDescription.flowTemperature,          //90
    BMbusDescription.flowTemperature,          //91
    BMbusDescription.returnTemperature,        //92
    BMbusDescription.returnTemperature,        //93
    BMbusDescription.returnTemperature,        //94
    BMbusDescription.returnTemperature,        //95
    BMbusDescription.temperatureDifference,    //96
    BMbusDescription.temperatureDifference,    //97
    BMbusDescription.temperatureDifference,    //98
    BMbusDescription.temperatureDifference,    //99
    BMbusDescription.externalTemperature,      //100
    BMbusDescription.externalTemperature,      //101
    BMbusDescription.externalTemperature,      //102
    BMbusDescription.externalTemperature,      //103
    BMbusDescription.reserved,                 //104
    BMbusDescription.reserved,                 //105
    BMbusDescription.reserved,                 //106
    BMbusDescription.reserved,                 //107
    BMbusDescription.reserved,                 //108
    BMbusDescription.reserved,                 //109
    BMbusDescription.reserved,                 //110
    BMbusDescription.reserved,                 //111
    BMbusDescription.coldWarmTemperatureLimit, //112
    BMbusDescription.coldWarmTemperatureLimit, //113
    BMbusDescription.coldWarmTemperatureLimit, //114
    BMbusDescription.coldWarmTemperatureLimit, //115
    BMbusDescription.coldWarmTemperatureLimit, //116
    BMbusDescription.coldWarmTemperatureLimit, //117
    BMbusDescription.coldWarmTemperatureLimit, //118
    BMbusDescription.coldWarmTemperatureLimit, //119
    BMbusDescription.cumulativeCountMaxPower,  //120
    BMbusDescription.cumulativeCountMaxPower,  //121
    BMbusDescription.cumulativeCountMaxPower,  //122
    BMbusDescription.cumulativeCountMaxPower,  //123
    BMbusDescription.cumulativeCountMaxPower,  //124
    BMbusDescription.cumulativeCountMaxPower,  //125
    BMbusDescription.cumulativeCountMaxPower,  //126
    BMbusDescription.cumulativeCountMaxPower   //127
  
  };

  /**
   * Unit for each code, read alongside DESCRIPTIONS: code 17 is volume in metres cubed, and its
   * exponent of 3 in EXPONENTS gives a decimal factor of 1000.
   */
  private static final BMbusUnit UNITS[] =
  {
  //Indexed by the VIF code without its extension bit
    BMbusUnit.megaWattHours,         //0
    BMbusUnit.megaWattHours,         //1
    BMbusUnit.kVARh,                 //2
    BMbusUnit.kVARh,                 //3
    BMbusUnit.reserved,              //4
    BMbusUnit.reserved,              //5
    BMbusUnit.reserved,              //6
    BMbusUnit.reserved,              //7
    BMbusUnit.gigaJoules,            //8
    BMbusUnit.gigaJoules,            //9
    BMbusUnit.reserved,              //10
    BMbusUnit.reserved,              //11
    BMbusUnit.reserved,              //12
    BMbusUnit.reserved,              //13
    BMbusUnit.reserved,              //14
    BMbusUnit.reserved,              //15
    BMbusUnit.metresCubed,           //16
    BMbusUnit.metresCubed,           //17
    BMbusUnit.reserved,              //18
    BMbusUnit.reserved,              //19
    BMbusUnit.reserved,              //20
    BMbusUnit.reserved,              //21
    BMbusUnit.reserved,              //22
    BMbusUnit.reserved,              //23
    BMbusUnit.tonnes,                //24
    BMbusUnit.tonnes,                //25
    BMbusUnit.reserved,              //26
    BMbusUnit.reserved,              //27
    BMbusUnit.reserved,              //28
    BMbusUnit.reserved,              //29
    BMbusUnit.reserved,              //30
    BMbusUnit.reserved,              //31
    BMbusUnit.reserved,              //32
    BMbusUnit.cubicFeet,             //33
    BMbusUnit.usGallons,             //34
    BMbusUnit.usGallons,             //35
    BMbusUnit.usGallonsPerMinute,    //36
    BMbusUnit.usGallonsPerMinute,    //37
    BMbusUnit.usGallonsPerhour,      //38
    BMbusUnit.reserved,              //39
    BMbusUnit.megaWatts,             //40
    BMbusUnit.megaWatts,             //41
    BMbusUnit.reserved,              //42
    BMbusUnit.reserved,              //43
    BMbusUnit.reserved,              //44
    BMbusUnit.reserved,              //45
    BMbusUnit.reserved,              //46
    BMbusUnit.reserved,              //47
    BMbusUnit.gigaJoulesPerHour,     //48
    BMbusUnit.gigaJoulesPerHour,     //49
    BMbusUnit.reserved,              //50
    BMbusUnit.reserved,              //51
    BMbusUnit.reserved,              //52
    BMbusUnit.reserved,              //53
    BMbusUnit.reserved,              //54
    BMbusUnit.reserved,              //55
    BMbusUnit.reserved,              //56
    BMbusUnit.reserved,              //57
    BMbusUnit.reserved,              //58
    BMbusUnit.reserved,              //59
    BMbusUnit.reserved,              //60
    BMbusUnit.reserved,              //61
    BMbusUnit.reserved,              //62
    BMbusUnit.reserved,              //63
    BMbusUnit.reserved,              //64
    BMbusUnit.reserved,              //65
    BMbusUnit.reserved,              //66
    BMbusUnit.reserved,              //67
    BMbusUnit.reserved,              //68
    BMbusUnit.reserved,              //69
    BMbusUnit.reserved,              //70
    BMbusUnit.reserved,              //71
    BMbusUnit.reserved,              //72
    BMbusUnit.reserved,              //73
    BMbusUnit.reserved,              //74
    BMbusUnit.reserved,              //75
    BMbusUnit.reserved,              //76
    BMbusUnit.reserved,              //77
    BMbusUnit.reserved,              //78
    BMbusUnit.reserved,              //79
    BMbusUnit.reserved,              //80
    BMbusUnit.reserved,              //81
    BMbusUnit.reserved,              //82
    BMbusUnit.reserved,              //83
    BMbusUnit.reserved,              //84
    BMbusUnit.reserved,              //85
    BMbusUnit.reserved,              //86
    BMbusUnit.reserved,              //87
    BMbusUnit.fahrenheit,            //88
    BMbusUnit.fahrenheit,            //89
    BMbusUnit.fahrenheit,            //90
    BMbusUnit.fahrenheit,            //91
    BMbusUnit.fahrenheit,            //92
    BMbusUnit.fahrenheit,            //93
    BMbusUnit.fahrenheit,            //94
    BMbusUnit.fahrenheit,            //95
    BMbusUnit.fahrenheit,            //96
    BMbusUnit.fahrenheit,            //97
    BMbusUnit.fahrenheit,            //98
    BMbusUnit.fahrenheit,            //99
    BMbusUnit.fahrenheit,            //100
    BMbusUnit.fahrenheit,            //101
    BMbusUnit.fahrenheit,            //102
    BMbusUnit.fahrenheit,            //103
    BMbusUnit.reserved,              //104
    BMbusUnit.reserved,              //105
    BMbusUnit.reserved,              //106
    BMbusUnit.reserved,              //107
    BMbusUnit.reserved,              //108
    BMbusUnit.reserved,              //109
    BMbusUnit.reserved,              //110
    BMbusUnit.reserved,              //111
    BMbusUnit.fahrenheit,            //112
    BMbusUnit.fahrenheit,            //113
    BMbusUnit.fahrenheit,            //114
    BMbusUnit.fahrenheit,            //115
    BMbusUnit.celsius,               //116
    BMbusUnit.celsius,               //117
    BMbusUnit.celsius,               //118
    BMbusUnit.celsius,               //119
    BMbusUnit.watts,                 //120
    BMbusUnit.watts,                 //121
    BMbusUnit.watts,                 //122
    BMbusUnit.watts,                 //123
    BMbusUnit.watts,                 //124
    BMbusUnit.watts,                 //125
    BMbusUnit.watts,                 //126
    BMbusUnit.watts                  //127
  
  };

  //Decimal exponent of the value, 0 where not set
  private static final int EXPONENTS[] = new int[128];
  /**
   * Runs once when the class loads, before any lookup can read EXPONENTS. It only overrides
   * entries, so every index it skips, such as 1, 2 and 9, keeps the array default of 0.
   */
  static
  {
    // Each run of exponents follows the code order. Flow temperature codes 88 to 91 give -3, -2,
    // -1 and 0, the last being left at the default.
    EXPONENTS[0]   = -1;
    // Energy codes 0 and 1 in megawatt hours read -1 and 0. Reactive energy codes 2 and 3 in kVARh
    // read 0 and 1, so code 3 is a factor of 10.
    EXPONENTS[3]   = 1;
    // Gigajoule codes 8 and 9 follow the same pattern as codes 0 and 1: -1, then 0.
    EXPONENTS[8]   = -1;
    // In metres cubed, code 16 gives a factor of 100.
    EXPONENTS[16]  = 2;
    // Code 17 sits one decade above code 16, a factor of 1000.
    EXPONENTS[17]  = 3;
    // Tonnes codes 24 and 25 reuse the exponents of the metres cubed pair, 2 and 3.
    EXPONENTS[24]  = 2;
    EXPONENTS[25]  = 3;
    // Code 33 counts cubic feet in tenths.
    EXPONENTS[33]  = -1;
    // Codes 34 and 35 share the US gallons unit, but only code 34 reads -1; code 35 stays at 0.
    EXPONENTS[34]  = -1;
    // Code 36, US gallons per minute, reads -3. Codes 37 and 38 stay at 0, though code 38 is per
    // hour.
    EXPONENTS[36]  = -3;
    // Megawatt power codes 40 and 41 read -1 and 0.
    EXPONENTS[40]  = -1;
    // Gigajoules per hour codes 48 and 49 read -1 and 0, the same pattern as the megawatt pair.
    EXPONENTS[48]  = -1;
    EXPONENTS[88]  = -3;
    EXPONENTS[89]  = -2;
    EXPONENTS[90]  = -1;
    // Return temperature codes 92 to 95 repeat the flow temperature run: -3, -2, -1, then 0 at
    // code 95.
    EXPONENTS[92]  = -3;
    EXPONENTS[93]  = -2;
    EXPONENTS[94]  = -1;
    // Temperature difference codes 96 to 99 follow the same run, with code 99 at 0.
    EXPONENTS[96]  = -3;
    EXPONENTS[97]  = -2;
    EXPONENTS[98]  = -1;
    // External temperature codes 100 to 103 follow it too, and all four share fahrenheit in UNITS.
    EXPONENTS[100] = -3;
    EXPONENTS[101] = -2;
    EXPONENTS[102] = -1;
    // Cold/warm limit codes 112 to 115 are in fahrenheit and take the same run, with code 115 at
    // 0.
    EXPONENTS[112] = -3;
    EXPONENTS[113] = -2;
    EXPONENTS[114] = -1;
    // Codes 116 to 119 share the cold/warm limit description but are in celsius. They take the
    // same run, with code 119 at 0.
    EXPONENTS[116] = -3;
    EXPONENTS[117] = -2;
    EXPONENTS[118] = -1;
    // Power codes 120 to 127 rise from -3 to 4, with code 123 left at 0. Codes 120 to 127 are all
    // watts, so one scale per code covers milliwatts up to tens of kilowatts.
    EXPONENTS[120] = -3;
    // Each code from 120 to 122 moves the scale up one decade, so code 121 counts hundredths of a
    // watt and code 122 tenths.
    EXPONENTS[121] = -2;
    EXPONENTS[122] = -1;
    // Code 124 counts tens of watts, the first positive exponent after the plain watts of code
    // 123.
    EXPONENTS[124] = 1;
    EXPONENTS[125] = 2;
    // Code 126 counts kilowatts.
    EXPONENTS[126] = 3; 
    // Code 127 counts in units of ten kilowatts, the largest scale in the table.
    EXPONENTS[127] = 4;
  }

  /** Hide Constructor */
  private MbusExtendedIndicatorVifConvertor(){}

  /***********************************************************************************
   * getDescription                                                                  *
   **********************************************************************************/
  public static final BMbusDescription getDescription(int extVif)
  {
    // Masking with 0x7F drops the extension bit, so codes with and without it give the same entry.
    // Code 0x98 maps to index 24: mass, tonnes, exponent 2.
    int index = 0x7f&extVif;
    // The masked index runs from 0 to 127, all within the table.
    if (index >= DESCRIPTIONS.length)
    {
      return BMbusDescription.reserved;
    }
    // A negative argument also lands in range: -1 masks to 127, cumulativeCountMaxPower.
    return DESCRIPTIONS[index];
  }

  /***********************************************************************************
   * getUnits                                                                        *
   **********************************************************************************/
  public static final BMbusUnit getUnits(int extVif)
  {
    // Uses the same seven-bit mask as getDescription, so both return entries for one index. For
    // example, 0x1F4 masks to 116, which is celsius here and coldWarmTemperatureLimit there.
    int index = 0x7f&extVif;
    // UNITS has 128 entries, so every masked index from 0 to 127 passes this check.
    if (index >= UNITS.length)
    {
      return BMbusUnit.reserved;
    }
    // Reserved codes return the reserved unit from the table itself, not from the guard above.
    return UNITS[index];
  }

  /***********************************************************************************
   * getValueExponent                                                                *
   **********************************************************************************/
  public static final int getValueExponent(int extVif)
  {
    // The mask matches the other two lookups, so the exponent belongs to the same entry: 0x1F4
    // gives 116 and -3, thousandths of a degree celsius.
    int index = 0x7f&extVif;
    if (index >= EXPONENTS.length)
    {
      // Returning 0 here gives the same result as an unassigned entry.
      return 0;
    }
    // Unassigned entries, including every reserved code, read 0, so getValueExponent(4) and
    // getValueExponent(1) both return 0.
    return EXPONENTS[index];
  }

}
