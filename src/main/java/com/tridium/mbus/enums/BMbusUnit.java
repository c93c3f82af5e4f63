package com.tridium.mbus.enums;

import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BDimension;
import javax.baja.units.BUnit;
import javax.baja.units.UnitException;

/**
M-Bus defined units.
 */
public final class BMbusUnit
  extends BFrozenEnum
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  /**
   * Slot for the {@code wattHours} enum constant
   */
  public static final int WATT_HOURS = 0;

  /**
   * Slot for the {@code megaWattHours} enum constant
   */
  public static final int MEGA_WATT_HOURS = 1;

  /**
   * Slot for the {@code kiloJoules} enum constant
   */
  public static final int KILO_JOULES = 2;

  /**
   * Slot for the {@code gigaJoules} enum constant
   */
  public static final int GIGA_JOULES = 3;

  /**
   * Slot for the {@code watts} enum constant
   */
  public static final int WATTS = 4;

  /**
   * Slot for the {@code megaWatts} enum constant
   */
  public static final int MEGA_WATTS = 5;

  /**
   * Slot for the {@code kiloJoulesPerHour} enum constant
   */
  public static final int KILO_JOULES_PER_HOUR = 6;

  /**
   * Slot for the {@code gigaJoulesPerHour} enum constant
   */
  public static final int GIGA_JOULES_PER_HOUR = 7;

  /**
   * Slot for the {@code litres} enum constant
   */
  public static final int LITRES = 8;

  /**
   * Slot for the {@code metresCubed} enum constant
   */
  public static final int METRES_CUBED = 9;

  /**
   * Slot for the {@code litresPerHour} enum constant
   */
  public static final int LITRES_PER_HOUR = 10;

  /**
   * Slot for the {@code metresCubedPerHour} enum constant
   */
  public static final int METRES_CUBED_PER_HOUR = 11;

  /**
   * Slot for the {@code hcaUnits} enum constant
   */
  public static final int HCA_UNITS = 12;

  /**
   * Slot for the {@code reserved} enum constant
   */
  public static final int RESERVED = 13;

  /**
   * Slot for the {@code sameButHistoric} enum constant
   */
  public static final int SAME_BUT_HISTORIC = 14;

  /**
   * Slot for the {@code cubicFeet} enum constant
   */
  public static final int CUBIC_FEET = 15;

  /**
   * Slot for the {@code usGallons} enum constant
   */
  public static final int US_GALLONS = 16;

  /**
   * Slot for the {@code tonnes} enum constant
   */
  public static final int TONNES = 17;

  /**
   * Slot for the {@code usGallonsPerMinute} enum constant
   */
  public static final int US_GALLONS_PER_MINUTE = 18;

  /**
   * Slot for the {@code usGallonsPerhour} enum constant
   */
  public static final int US_GALLONS_PERHOUR = 19;

  /**
   * Slot for the {@code celsius} enum constant
   */
  public static final int CELSIUS = 20;

  /**
   * Slot for the {@code fahrenheit} enum constant
   */
  public static final int FAHRENHEIT = 21;

  /**
   * Slot for the {@code kelvin} enum constant
   */
  public static final int KELVIN = 22;

  /**
   * Slot for the {@code localCurrency} enum constant
   */
  public static final int LOCAL_CURRENCY = 23;

  /**
   * Slot for the {@code none} enum constant
   */
  public static final int NONE = 24;

  /**
   * Slot for the {@code bitTimes} enum constant
   */
  public static final int BIT_TIMES = 25;

  /**
   * Slot for the {@code seconds} enum constant
   */
  public static final int SECONDS = 26;

  /**
   * Slot for the {@code minutes} enum constant
   */
  public static final int MINUTES = 27;

  /**
   * Slot for the {@code hours} enum constant
   */
  public static final int HOURS = 28;

  /**
   * Slot for the {@code days} enum constant
   */
  public static final int DAYS = 29;

  /**
   * Slot for the {@code months} enum constant
   */
  public static final int MONTHS = 30;

  /**
   * Slot for the {@code years} enum constant
   */
  public static final int YEARS = 31;

  /**
   * Slot for the {@code dateAndTime} enum constant
   */
  public static final int DATE_AND_TIME = 32;

  /**
   * Slot for the {@code volts} enum constant
   */
  public static final int VOLTS = 33;

  /**
   * Slot for the {@code amperes} enum constant
   */
  public static final int AMPERES = 34;

  /**
   * Slot for the {@code joules} enum constant
   */
  public static final int JOULES = 35;

  /**
   * Slot for the {@code kilograms} enum constant
   */
  public static final int KILOGRAMS = 36;

  /**
   * Slot for the {@code joulesPerHour} enum constant
   */
  public static final int JOULES_PER_HOUR = 37;

  /**
   * Slot for the {@code metresCubedPerMinute} enum constant
   */
  public static final int METRES_CUBED_PER_MINUTE = 38;

  /**
   * Slot for the {@code metresCubedPerSecond} enum constant
   */
  public static final int METRES_CUBED_PER_SECOND = 39;

  /**
   * Slot for the {@code kilogramsPerHour} enum constant
   */
  public static final int KILOGRAMS_PER_HOUR = 40;

  /**
   * Slot for the {@code bar} enum constant
   */
  public static final int BAR = 41;

  /**
   * Slot for the {@code date} enum constant
   */
  public static final int DATE = 42;

  /**
   * Slot for the {@code booleanType} enum constant
   */
  public static final int BOOLEAN_TYPE = 43;

  /**
   * Slot for the {@code dayOfWeek} enum constant
   */
  public static final int DAY_OF_WEEK = 44;

  /**
   * Slot for the {@code kVARh} enum constant
   */
  public static final int K_VARH = 45;

  /**
   * Slot for the {@code mBtuPerSecond} enum constant
   */
  public static final int M_BTU_PER_SECOND = 46;

  /**
   * Slot for the {@code kBTU} enum constant
   */
  public static final int K_BTU = 47;

  /**
   * Slot for the {@code mBTU} enum constant
   */
  public static final int M_BTU = 48;

  /**
   * Static constants for the enum values. Ordinal values should be declared monotonically without skipping integers.
   */
  public static final BMbusUnit wattHours = new BMbusUnit(WATT_HOURS);
  /**
   * Ordinals 0 to 48 follow declaration order with no gaps. The five tables below are indexed by
   * these ordinals, so inserting or moving a constant here needs the same change at the same
   * position in every table.
   */
  public static final BMbusUnit megaWattHours = new BMbusUnit(MEGA_WATT_HOURS);
  public static final BMbusUnit kiloJoules = new BMbusUnit(KILO_JOULES);
  public static final BMbusUnit gigaJoules = new BMbusUnit(GIGA_JOULES);
  public static final BMbusUnit watts = new BMbusUnit(WATTS);
  public static final BMbusUnit megaWatts = new BMbusUnit(MEGA_WATTS);
  public static final BMbusUnit kiloJoulesPerHour = new BMbusUnit(KILO_JOULES_PER_HOUR);
  public static final BMbusUnit gigaJoulesPerHour = new BMbusUnit(GIGA_JOULES_PER_HOUR);
  public static final BMbusUnit litres = new BMbusUnit(LITRES);
  public static final BMbusUnit metresCubed = new BMbusUnit(METRES_CUBED);
  public static final BMbusUnit litresPerHour = new BMbusUnit(LITRES_PER_HOUR);
  public static final BMbusUnit metresCubedPerHour = new BMbusUnit(METRES_CUBED_PER_HOUR);
  public static final BMbusUnit hcaUnits = new BMbusUnit(HCA_UNITS);
  public static final BMbusUnit reserved = new BMbusUnit(RESERVED);
  public static final BMbusUnit sameButHistoric = new BMbusUnit(SAME_BUT_HISTORIC);
  public static final BMbusUnit cubicFeet = new BMbusUnit(CUBIC_FEET);
  public static final BMbusUnit usGallons = new BMbusUnit(US_GALLONS);
  public static final BMbusUnit tonnes = new BMbusUnit(TONNES);
  public static final BMbusUnit usGallonsPerMinute = new BMbusUnit(US_GALLONS_PER_MINUTE);
  public static final BMbusUnit usGallonsPerhour = new BMbusUnit(US_GALLONS_PERHOUR);
  public static final BMbusUnit celsius = new BMbusUnit(CELSIUS);
  public static final BMbusUnit fahrenheit = new BMbusUnit(FAHRENHEIT);
  public static final BMbusUnit kelvin = new BMbusUnit(KELVIN);
  public static final BMbusUnit localCurrency = new BMbusUnit(LOCAL_CURRENCY);
  public static final BMbusUnit none = new BMbusUnit(NONE);
  public static final BMbusUnit bitTimes = new BMbusUnit(BIT_TIMES);
  public static final BMbusUnit seconds = new BMbusUnit(SECONDS);
  public static final BMbusUnit minutes = new BMbusUnit(MINUTES);
  public static final BMbusUnit hours = new BMbusUnit(HOURS);
  public static final BMbusUnit days = new BMbusUnit(DAYS);
  public static final BMbusUnit months = new BMbusUnit(MONTHS);
  public static final BMbusUnit years = new BMbusUnit(YEARS);
  public static final BMbusUnit dateAndTime = new BMbusUnit(DATE_AND_TIME);
  public static final BMbusUnit volts = new BMbusUnit(VOLTS);
  public static final BMbusUnit amperes = new BMbusUnit(AMPERES);
  public static final BMbusUnit joules = new BMbusUnit(JOULES);
  public static final BMbusUnit kilograms = new BMbusUnit(KILOGRAMS);
  public static final BMbusUnit joulesPerHour = new BMbusUnit(JOULES_PER_HOUR);
  public static final BMbusUnit metresCubedPerMinute = new BMbusUnit(METRES_CUBED_PER_MINUTE);
  public static final BMbusUnit metresCubedPerSecond = new BMbusUnit(METRES_CUBED_PER_SECOND);
  public static final BMbusUnit kilogramsPerHour = new BMbusUnit(KILOGRAMS_PER_HOUR);
  public static final BMbusUnit bar = new BMbusUnit(BAR);
  public static final BMbusUnit date = new BMbusUnit(DATE);
  public static final BMbusUnit booleanType = new BMbusUnit(BOOLEAN_TYPE);
  public static final BMbusUnit dayOfWeek = new BMbusUnit(DAY_OF_WEEK);
  public static final BMbusUnit kVARh = new BMbusUnit(K_VARH);
  public static final BMbusUnit mBtuPerSecond = new BMbusUnit(M_BTU_PER_SECOND);
  public static final BMbusUnit kBTU = new BMbusUnit(K_BTU);
  public static final BMbusUnit mBTU = new BMbusUnit(M_BTU);

  /**
   * Factory method for creating an enum value.
   *
   * @param ordinal The ordinal corresponding to the enum value. If the ordinal specified does
   *                not map to a value, then a exception is thrown. For an alternative use
   *                {@link #getRange() wattHours.getRange}.
   *                    {@link javax.baja.sys.BEnumRange#get(int, boolean) get(int, false)}.
   */
  public static final BMbusUnit make(int ordinal) {
    // Only ordinals 0 to 48 resolve. Any other value has no constant.
    return (BMbusUnit) wattHours.getRange().get(ordinal, false);
  }

  /**
   * Factory method for creating an enum value.
   *
   * @param tag The name of enum value for which to retrieve the value of.
   */
  public static final BMbusUnit make(String tag) {
    return (BMbusUnit) wattHours.getRange().get(tag);
  }


/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final BMbusUnit DEFAULT = wattHours;

  /**
   * Maps an M-Bus unit to a BUnit. It returns null for rows marked "null", for ordinals past the
   * end of the name table, and when building the unit fails. units must not be null, since its
   * ordinal is read first.
   */
  public static final BUnit getNiagaraUnits(BMbusUnit units)
  {
    int ordinal = units.getOrdinal();
    // The name table holds 49 entries, indexes 0 to 48. Any ordinal at or past its length returns
    // null instead of indexing out of range.
    if (ordinal < NIAGARA_UNIT_STRINGS.length)
    {
      // "null" is a marker string, not a unit name. reserved (13), none (24) and booleanType (43)
      // return null without any lookup.
      if (NIAGARA_UNIT_STRINGS[ordinal].equals("null"))
        return null;

      // Get an instance of the BUnit. If we get a UnitException (unit not found),
      // then create a new unit from the symbol, dimension, scale and offset tables.
      try
      { return BUnit.getUnit(NIAGARA_UNIT_STRINGS[ordinal]);
      }
      catch(UnitException ue)
      {
        // Only this fallback reads SYMBOLS, DIMENSIONS, SCALES and OFFSETS. Any exception here,
        // including a bad cast, a malformed dimension or an index past a shorter table, lands in
        // the catch below.
        try
        { BDimension dim = (BDimension)BDimension.DEFAULT.decodeFromString(DIMENSIONS[ordinal]);
          return BUnit.make(
            NIAGARA_UNIT_STRINGS[ordinal],
            SYMBOLS[ordinal],
            dim,
            SCALES[ordinal],
            OFFSETS[ordinal]);
        }
        catch(Exception e2)
        {
          // The stack trace prints on every failure. The extra trace lines appear only when
          // tracing is on.
          e2.printStackTrace();
          if (MbusToolkit.isTraceOn())
          {
            MbusToolkit.trace("BDimensionException: " + NIAGARA_UNIT_STRINGS[ordinal]);
            System.out.println(e2);
          }
          // Callers get the same null as for the marker rows, so a failed build looks like a row
          // with no unit.
          return null;
        }
      }
    }
    return null;
  }


  /**
   * Names are tried first with BUnit.getUnit, and entry i belongs to ordinal i. The guard above
   * checks only this array's length. If any sibling table is shorter, the fallback for the missing
   * ordinals fails into the catch and returns null.
   */
  private static final String[] NIAGARA_UNIT_STRINGS = new String[]
    {
      "watt hour",
      "megawatt hour",
      "kilojoule",
      "gigajoule",
      "watt",
      "megawatt",
      "kilojoule hour",
      "gigajoule hour",
      "liter",
      "cubic meter",
      "liters per hour",
      "cubic meters per hour",
      "hca units",
      "null",
      "same but historic",
      "cubic foot",
      "gallon",
      "metric ton",
      "gallons per minute",
      "gallons per hour",
      "celsius",
      "fahrenheit",
      "kelvin",
      "local currency",
      "null",
      "bit times",
      "second",
      "minute",
      "hour",
      "day",
      "julian month",
      "year",
      "date and time",
  "volt",
  "ampere",
  "joule",
  "kilogram",
  "joule hour",
  "cubic meters per minute",
  "cubic meters per second",
  "kilograms per hour",
  "bar",
  "date",
  "null",
  "day of week",
  "kilovolt ampere reactive hour",
  "millibtu per second",
  "kilobtu",
  "millibtu"

  };

  /**
   * Symbols are read only when the name lookup fails. Entry i is the symbol passed to BUnit.make
   * for ordinal i.
   */
  private static final String[] SYMBOLS = new String[]
  {
    "W-hr",
    "MW-hr",
    "kJ",
    "GJ",
    "W",
    "MW",
    "kJ/hr",
    "GJ/hr",
    "L",
    "m&#xb3",
    "L/hr",
    "m&#xb3",
    "hcau",
    "null",
    "sbh",
    "ft&#xb3",
    "gal",
    "ton",
    "gal/min",
    "gal/hr",
    "&#xba;C",
    "&#xba;F",
    "&#xba;K",
    "#",
    "",
    "b/s",
    "s",
    "min",
    "hr",
    "day",
    "mo",
    "yr",
    "ms Abs",
    "V",
    "A",
    "J",
    "kg",
    "J/hr",
    "m&#xb3;/min",
    "m&#xb3;/s",
    "kg/hr",
    "bar",
    "ms Abs",
    "",
    "day",
    "kVAR-hr",
    "mBTU/s",
    "kBTU",
    "mBTU"
  };

  /**
   * Exponents of SI base units per ordinal. Energy rows are (m2)(kg)(s-2), power rows
   * (m2)(kg)(s-3), flow rows (m3)(s-1) and bar is (m-1)(kg)(s-2), which is pressure.
   */
  private static final String[] DIMENSIONS = new String[]
    {
      "(m2)(kg)(s-2)",
      "(m2)(kg)(s-2)",
      "(m2)(kg)(s-2)",
      "(m2)(kg)(s-2)",
      "(m2)(kg)(s-3)",
      "(m2)(kg)(s-3)",
      "(m2)(kg)(s-3)",
      "(m2)(kg)(s-3)",

      "(m3)",
      "(m3)",
      "(m3)(s-1)",
      "(m3)(s-1)",
      "",//HCA units
      "",//Reserved
      "",
      "(m3)", //ft3
      "(m3)", //US gallon
      "(kg)", //Tonne
      "(m3)(s-1)", //Gallon*min
      "(m3)(s-1)", //Gallon*hr
      "(K)",
      "(K)",
      "(K)",
          "",
          "",
          "(s-1)",
          "(s)",
          "(s)",
          "(s)",
          "(s)",
          "(s)",
          "(s)",
          "(s)",
          "(m2)(kg)(s-3)(A-1)",
          "(A)",
          "(m2)(kg)(s-2)",
          "(kg)",
          "(m2)(kg)(s-3)",

          "(m3)(s-1)",
          "(m3)(s-1)",
          "(kg)(s-1)",
          "(m-1)(kg)(s-2)",
          "(s)",
          "",
          "",
          "(m2)(kg)(s-2)",
          "(m2)(kg)(s-3)",
          "(m2)(kg)(s-2)",
          "(m2)(kg)(s-2)"

    };

  /**
   * Each factor gives one of the unit in the SI base units of its dimension. For example, watt
   * hour is 60 × 60 = 3600 J and megawatt hour is 3600 × 10^6 = 3.6e9 J. Litres per hour is 1 /
   * 1000 / 3600 ≈ 2.7778e-7. A day is 24 × 3600 = 86400 s, a julian month is 30.4375 × 86400 =
   * 2.6298e6 s, a year is 365 × 86400 = 31,536,000 s and a bar is 100000.
   */
  private static final double[] SCALES = new double[]
    {
      60 * 60, //watt hour
      60.0 * 60.0 * 1000.0 * 1000.0, //megawatt hour
      1000.0, //kilojoule
      1000000000.0, //gigajoule
      1.0, //watt
      1000000.0, //megawatt

      1000.0 / 3600.0, //kilojoule per hour
      1000.0 * 1000.0 * 1000.0 / 3600.0, //gigajoule per hour
      1.0/1000.0, //liter
      1.0,//meter cubed
      2.7777777777777776e-07, //Liter/hr
      1.0/3600.0, //cubic meter per hour
      1.0, //HCA units
      1.0,//Reserved
      1.0,
      0.028317,//ft3
      0.003785,//gal
      1000.0, //Tonne
      6.30901964e-05, //Gallon*min
      1.0515032733333334e-06, //Gallon*hr
      1.0, //Celsius
      100.0/180.0, //Fahrenheit
      1.0, //Kelvin
      1.0,
      1.0,
      1.0, //bit times
      1.0, // seconds
      60.0, // minutes
      3600.0, // hour
      24*3600.0, // day
      2.6298E06, // julian month
      365.0 * 24* 3600.0, // year
      1.0, //date and time
      1.0, //volt
      1.0, //ampere
      1.0, //joule
      1.0, //kilogram
      1.0 / 3600.0, //joule per hour
      1.0/60.0, //cubic meters per minute
      1.0, //cubic meters per second
      1.0/3600.0,//kilograms per hour
      100000,//BAR
      1.0, //date
      1.0, //boolean
      1.0, //Day of week..
      60.0 * 60.0 * 1000.0, // k_varh
      1.054852,//mBTU/s
      1.054852E06, // kBTU
      1.054852 // mBTU
    };
  /**
   * Only celsius and fahrenheit carry an offset. With base = value × scale + offset, 20 °C gives
   * 20 × 1 + 273.15 = 293.15. For fahrenheit, 255.3722 is 273.15 − 32 × 5/9, so 32 °F gives 32 ×
   * 5/9 + 255.3722 = 273.15.
   */
  private static final double[] OFFSETS = new double[]
  {
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    273.15,//Celsius
    255.37222222222223,//Fahrenheit
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00,
    0.00
  };

  /**
   * Private constructor.
   */
  private BMbusUnit(int ordinal)
  {
   // The constructor is private, so the 49 constants above are the only instances this class
   // creates.
   super(ordinal);
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  /**
   * Get the static {@code Type} instance for this enum.
   */
  public final Type getType() { return TYPE; }


  /**
   * {@code Type} instance for BMbusUnit.
   */
  public final static Type TYPE = Sys.loadType(BMbusUnit.class);

  //@formatter:on
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
