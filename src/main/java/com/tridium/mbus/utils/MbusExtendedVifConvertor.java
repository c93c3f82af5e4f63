/*
 * Holds three fixed lookup tables, and the shown code writes them only while the class loads, so
 * the static getters keep no changing state and need no order of calls. Each getter takes the same
 * code, keeps its low seven bits and reads the entry at that index, so the description, unit and
 * exponent for one code always come from the same row. EXPONENTS starts as all zeros from its
 * array initialiser, and the static block, which runs after it because static initialisers run in
 * textual order, writes only the rows whose exponent is not zero. The exponent is the power of ten
 * that scales a raw value in the unit that UNITS gives for the same code.
 */
package com.tridium.mbus.utils;

import com.tridium.mbus.enums.BMbusDescription;
import com.tridium.mbus.enums.BMbusUnit;

/**
 * Looks up the description, unit and decimal exponent of a VIF code that follows the 0xFD
 * extension VIF (the second extension table of EN 13757-3) from three tables that share one index.
 */
public final class MbusExtendedVifConvertor
{

  /**
   * DESCRIPTIONS, UNITS and EXPONENTS hold 128 entries for codes 0 to 127, in the same order. An
   * edit to one table has to be repeated in the other two.
   */
  private static final BMbusDescription []DESCRIPTIONS =
  {
  //Indexed by the VIF code without its extension bit
    BMbusDescription.credit,                       //0
    BMbusDescription.credit,                       //1
    BMbusDescription.credit,                       //2
    BMbusDescription.credit,                       //3
    BMbusDescription.debit,                        //4
    BMbusDescription.debit,                        //5
    BMbusDescription.debit,                        //6
    BMbusDescription.debit,                        //7
    BMbusDescription.accessNumber,                 //8
    BMbusDescription.medium,                       //9
    BMbusDescription.manufacturer,                 //10
    BMbusDescription.parameterSetIdentification,   //11
    BMbusDescription.modelVersion,                 //12
    BMbusDescription.hardwareVersion,              //13
    BMbusDescription.firmwareVersion,              //14
    BMbusDescription.softwareVersion,              //15
    BMbusDescription.customerLocation,             //16
    BMbusDescription.customer,                     //17
    BMbusDescription.accessCodeUser,               //18
    BMbusDescription.accessCodeOperator,           //19
    BMbusDescription.accessCodeSystemOperator,     //20
    BMbusDescription.accessCodeDeveloper,          //21
    BMbusDescription.password,                     //22
    BMbusDescription.errorFlags,                   //23
    BMbusDescription.errorMask,                    //24
    BMbusDescription.reserved,                     //25
    BMbusDescription.digitalOutput,                //26
    BMbusDescription.digitalInput,                 //27
    BMbusDescription.baudRate,                     //28
    BMbusDescription.responseDelayTime,            //29
    BMbusDescription.retry,                        //30
    BMbusDescription.reserved,                     //31
    BMbusDescription.firstStorageNumber,           //32
    BMbusDescription.lastStorageNumber,            //33
    BMbusDescription.sizeOfStorageBlock,           //34
    BMbusDescription.reserved,                     //35
    BMbusDescription.storageInterval,              //36
    BMbusDescription.storageInterval,              //37
    BMbusDescription.storageInterval,              //38
    BMbusDescription.storageInterval,              //39
    BMbusDescription.storageInterval,              //40
    BMbusDescription.storageInterval,              //41
    BMbusDescription.reserved,                     //42
    BMbusDescription.reserved,                     //43
    BMbusDescription.durationSinceLastReadout,     //44
    BMbusDescription.durationSinceLastReadout,     //45
    BMbusDescription.durationSinceLastReadout,     //46
    BMbusDescription.durationSinceLastReadout,     //47
    BMbusDescription.startOfTariff,                //48
    BMbusDescription.durationOfTariff,             //49
    BMbusDescription.durationOfTariff,             //50
    BMbusDescription.durationOfTariff,             //51
    BMbusDescription.periodOfTariff,               //52
    BMbusDescription.periodOfTariff,               //53
    BMbusDescription.periodOfTariff,               //54
    BMbusDescription.periodOfTariff,               //55
    BMbusDescription.periodOfTariff,               //56
    BMbusDescription.periodOfTariff,               //57
    BMbusDescription.dimensionless,                //58
    BMbusDescription.reserved,                     //59
    BMbusDescription.reserved,                     //60
    BMbusDescription.reserved,                     //61
    BMbusDescription.reserved,                     //62
    BMbusDescription.reserved,                     //63
    BMbusDescription.voltage,                      //64
    BMbusDescription.voltage,                      //65
    BMbusDescription.voltage,                      //66
    BMbusDescription.voltage,                      //67
    BMbusDescription.voltage,                      //68
    BMbusDescription.voltage,                      //69
    BMbusDescription.voltage,                      //70
    BMbusDescription.voltage,                      //71
    BMbusDescription.voltage,                      //72
    BMbusDescription.voltage,                      //73
    BMbusDescription.voltage,                      //74
    BMbusDescription.voltage,                      //75
    BMbusDescription.voltage,                      //76
    BMbusDescription.voltage,                      //77
    BMbusDescription.voltage,                      //78
    BMbusDescription.voltage,                      //79
    BMbusDescription.current,                      //80
    BMbusDescription.current,                      //81
    BMbusDescription.current,                      //82
    BMbusDescription.current,                      //83
    BMbusDescription.current,                      //84
    BMbusDescription.current,                      //85
    BMbusDescription.current,                      //86
    BMbusDescription.current,                      //87
    BMbusDescription.current,                      //88
    BMbusDescription.current,                      //89
    BMbusDescription.current,                      //90
    BMbusDescription.current,                      //91
    BMbusDescription.current,                      //92
    BMbusDescription.current,                      //93
    BMbusDescription.current,                      //94
    BMbusDescription.current,                      //95
    BMbusDescription.resetCounter,                 //96
    BMbusDescription.cumulationCounter,            //97
    BMbusDescription.controlSignal,                //98
    BMbusDescription.dayOfWeek,                    //99
    BMbusDescription.weekNumber,                   //100
    BMbusDescription.timePointOfDayChange,         //101
    BMbusDescription.stateOfParameterActivation,   //102
    BMbusDescription.specialSupplierInformation,   //103
    BMbusDescription.durationSinceLastCumulation,  //104
    BMbusDescription.durationSinceLastCumulation,  //105
    BMbusDescription.durationSinceLastCumulation,  //106
    BMbusDescription.durationSinceLastCumulation,  //107
    BMbusDescription.operatingTimeBattery,         //108
    BMbusDescription.operatingTimeBattery,         //109
    BMbusDescription.operatingTimeBattery,         //110
    BMbusDescription.operatingTimeBattery,         //111
    BMbusDescription.dateAndTimeOfBatteryChange,   //112
    BMbusDescription.reserved,                     //113
    BMbusDescription.reserved,                     //114
    BMbusDescription.reserved,                     //115
    BMbusDescription.reserved,                     //116
    BMbusDescription.reserved,                     //117
    BMbusDescription.reserved,                     //118
    BMbusDescription.reserved,                     //119
    BMbusDescription.reserved,                     //120
    BMbusDescription.reserved,                     //121
    BMbusDescription.reserved,                     //122
    BMbusDescription.reserved,                     //123
    BMbusDescription.reserved,                     //124
    BMbusDescription.reserved,                     //125
    BMbusDescription.reserved,                     //126
    BMbusDescription.reserved                      //127
  };

  /**
   * Time codes carry their scale in the unit (seconds to years) and have exponent 0. Credit and
   * debit are in local currency, voltage in volts and current in amperes, scaled by EXPONENTS.
   */
  private static final BMbusUnit UNITS[] =
  {
  //Indexed by the VIF code without its extension bit
    BMbusUnit.localCurrency,  //0
    BMbusUnit.localCurrency,  //1
    BMbusUnit.localCurrency,  //2
    BMbusUnit.localCurrency,  //3
    BMbusUnit.localCurrency,  //4
    BMbusUnit.localCurrency,  //5
    BMbusUnit.localCurrency,  //6
    BMbusUnit.localCurrency,  //7
    BMbusUnit.none,           //8
    BMbusUnit.none,           //9
    BMbusUnit.none,           //10
    BMbusUnit.none,           //11
    BMbusUnit.none,           //12
    BMbusUnit.none,           //13
    BMbusUnit.none,           //14
    BMbusUnit.none,           //15
    BMbusUnit.none,           //16
    BMbusUnit.none,           //17
    BMbusUnit.none,           //18
    BMbusUnit.none,           //19
    BMbusUnit.none,           //20
    BMbusUnit.none,           //21
    BMbusUnit.none,           //22
    BMbusUnit.none,           //23
    BMbusUnit.none,           //24
    BMbusUnit.reserved,       //25
    BMbusUnit.none,           //26
    BMbusUnit.none,           //27
    BMbusUnit.none,           //28
    BMbusUnit.bitTimes,       //29
    BMbusUnit.none,           //30
    BMbusUnit.reserved,       //31
    BMbusUnit.none,           //32
    BMbusUnit.none,           //33
    BMbusUnit.none,           //34
    BMbusUnit.reserved,       //35
    BMbusUnit.seconds,        //36
    BMbusUnit.minutes,        //37
    BMbusUnit.hours,          //38
    BMbusUnit.days,           //39
    BMbusUnit.months,         //40
    BMbusUnit.years,          //41
    BMbusUnit.reserved,       //42
    BMbusUnit.reserved,       //43
    BMbusUnit.seconds,        //44
    BMbusUnit.minutes,        //45
    BMbusUnit.hours,          //46
    BMbusUnit.days,           //47
    BMbusUnit.dateAndTime,    //48
    BMbusUnit.minutes,        //49
    BMbusUnit.hours,          //50
    BMbusUnit.days,           //51
    BMbusUnit.seconds,        //52
    BMbusUnit.minutes,        //53
    BMbusUnit.hours,          //54
    BMbusUnit.days,           //55
    BMbusUnit.months,         //56
    BMbusUnit.years,          //57
    BMbusUnit.none,           //58
    BMbusUnit.reserved,       //59
    BMbusUnit.reserved,       //60
    BMbusUnit.reserved,       //61
    BMbusUnit.reserved,       //62
    BMbusUnit.reserved,       //63
    BMbusUnit.volts,          //64
    BMbusUnit.volts,          //65
    BMbusUnit.volts,          //66
    BMbusUnit.volts,          //67
    BMbusUnit.volts,          //68
    BMbusUnit.volts,          //69
    BMbusUnit.volts,          //70
    BMbusUnit.volts,          //71
    BMbusUnit.volts,          //72
    BMbusUnit.volts,          //73
    BMbusUnit.volts,          //74
    BMbusUnit.volts,          //75
    BMbusUnit.volts,          //76
    BMbusUnit.volts,          //77
    BMbusUnit.volts,          //78
    BMbusUnit.volts,          //79
    BMbusUnit.amperes,        //80
    BMbusUnit.amperes,        //81
    BMbusUnit.amperes,        //82
    BMbusUnit.amperes,        //83
    BMbusUnit.amperes,        //84
    BMbusUnit.amperes,        //85
    BMbusUnit.amperes,        //86
    BMbusUnit.amperes,        //87
    BMbusUnit.amperes,        //88
    BMbusUnit.amperes,        //89
    BMbusUnit.amperes,        //90
    BMbusUnit.amperes,        //91
    BMbusUnit.amperes,        //92
    BMbusUnit.amperes,        //93
    BMbusUnit.amperes,        //94
    BMbusUnit.amperes,        //95
    BMbusUnit.none,           //96
    BMbusUnit.none,           //97
    BMbusUnit.none,           //98
    BMbusUnit.dayOfWeek,      //99
    BMbusUnit.none,           //100
    BMbusUnit.none,           //101
    BMbusUnit.none,           //102
    BMbusUnit.none,           //103
    BMbusUnit.hours,          //104
    BMbusUnit.days,           //105
    BMbusUnit.months,         //106
    BMbusUnit.years,          //107
    BMbusUnit.hours,          //108
    BMbusUnit.days,           //109
    BMbusUnit.months,         //110
    BMbusUnit.years,          //111
    BMbusUnit.dateAndTime,    //112
    BMbusUnit.reserved,       //113
    BMbusUnit.reserved,       //114
    BMbusUnit.reserved,       //115
    BMbusUnit.reserved,       //116
    BMbusUnit.reserved,       //117
    BMbusUnit.reserved,       //118
    BMbusUnit.reserved,       //119
    BMbusUnit.reserved,       //120
    BMbusUnit.reserved,       //121
    BMbusUnit.reserved,       //122
    BMbusUnit.reserved,       //123
    BMbusUnit.reserved,       //124
    BMbusUnit.reserved,       //125
    BMbusUnit.reserved,       //126
    BMbusUnit.reserved        //127
  };

  //Decimal exponent of the value, 0 where not set
  private static final int EXPONENTS[] = new int[128];
  /**
   * Credit and debit (codes 0 to 7) give 10^(nn-3) currency units, codes 0x40 to 0x4F give
   * 10^(nnnn-9) V and codes 0x50 to 0x5F give 10^(nnnn-12) A. Every other code keeps 0.
   */
  static
  {
    // Credit rows 0 to 2 follow 10^(nn-3), with nn taken from the code's two low bits: code 0
    // gives -3, so a raw 1234 stands for 1.234 currency units, and code 2 gives -1. Row 3 has nn =
    // 3, which gives 10^0, so it is not written and keeps the array's default of 0.
    EXPONENTS[0]   = -3;
    EXPONENTS[1]   = -2;
    EXPONENTS[2]   = -1;
    // Debit rows 4 to 6 repeat the credit pattern because nn is again the two low bits: code 5 is
    // binary 101, so nn = 1 and 1 - 3 = -2. Row 7 (nn = 3) stays at 0 for the same reason as row
    // 3.
    EXPONENTS[4]   = -3;
    EXPONENTS[5]   = -2;
    EXPONENTS[6]   = -1;
    // Voltage rows start at 0x40 = 64, so nnnn is the row minus 64 and the exponent is nnnn minus
    // 9: row 64 gives -9, and row 70 (0x46, nnnn 6) gives -3, so a raw 230000 reads as 230 V.
    EXPONENTS[64]  = -9;
    EXPONENTS[65]  = -8;
    EXPONENTS[66]  = -7;
    EXPONENTS[67]  = -6;
    EXPONENTS[68]  = -5;
    EXPONENTS[69]  = -4;
    EXPONENTS[70]  = -3;
    EXPONENTS[71]  = -2;
    EXPONENTS[72]  = -1;
    // Row 73 (0x49, nnnn 9) is skipped because 9 - 9 gives exponent 0. From row 74 the exponents
    // turn positive, up to row 79 (0x4F, nnnn 15) with 15 - 9 = 6. An edit here has to keep the
    // step of one per row, or values read under neighbouring codes are scaled by the wrong power
    // of ten.
    EXPONENTS[74]  = 1;
    EXPONENTS[75]  = 2;
    EXPONENTS[76]  = 3;
    EXPONENTS[77]  = 4;
    EXPONENTS[78]  = 5;
    EXPONENTS[79]  = 6;
    // Current rows start at 0x50 = 80 and use a larger offset of 12, so row 80 gives -12, and row
    // 86 (0x56, nnnn 6) gives -6, which makes a raw 1500 read as 0.0015 A.
    EXPONENTS[80]  = -12;
    EXPONENTS[81]  = -11;
    EXPONENTS[82]  = -10;
    EXPONENTS[83]  = -9;
    EXPONENTS[84]  = -8;
    EXPONENTS[85]  = -7;
    EXPONENTS[86]  = -6;
    EXPONENTS[87]  = -5;
    EXPONENTS[88]  = -4;
    EXPONENTS[89]  = -3;
    EXPONENTS[90]  = -2;
    EXPONENTS[91]  = -1;
    // Row 92 (0x5C, nnnn 12) gives 12 - 12 = 0 and is left unset. Rows 93 to 95 continue at +1, +2
    // and +3, the last being 0x5F with nnnn 15. Rows 96 to 127 are never written, so every code
    // there reports exponent 0.
    EXPONENTS[93]  = 1;
    EXPONENTS[94]  = 2;
    EXPONENTS[95]  = 3;
  }

  /** Hide Constructor */
  private MbusExtendedVifConvertor(){}

  /***********************************************************************************
   * getDescription                                                                  *
   **********************************************************************************/
  public static final BMbusDescription getDescription(int extVif)
  {
    // Masking with 0x7F drops the extension bit, so codes with and without it give the same entry.
    // Code 0xA6 maps to index 0x26: storage interval in hours.
    return DESCRIPTIONS[0x7f&extVif];
  }

  /***********************************************************************************
   * getUnits                                                                        *
   **********************************************************************************/
  public static final BMbusUnit getUnits(int extVif)
  {
    // Uses the same mask as getDescription, so a code's unit always lines up with its description.
    return UNITS[0x7f&extVif];
  }

  /***********************************************************************************
   * getValueExponent                                                                *
   **********************************************************************************/
  public static final int getValueExponent(int extVif)
  {
    // Because 0x7f & extVif always lands in 0 to 127, the lookup cannot run past the 128-entry
    // table for any int, negative ones included. For example, -1 masks to 127 (exponent 0), and
    // 0xC5 masks to 0x45 = 69, which gives -4, the same as code 0x45 itself.
    return EXPONENTS[0x7f&extVif];
  }

}
