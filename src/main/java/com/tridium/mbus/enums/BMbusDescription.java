/*
 * Defines a closed set of 96 M-Bus quantity descriptions as a frozen enum, using three parallel
 * lists kept in the same order: the int constants, the public instances and the private TEXTS
 * array. Each instance is built with the int constant of the same name as its ordinal, and
 * toString uses that ordinal as an index into TEXTS. Because the index is the only link between a
 * constant and its text, a new description must get its int constant, its instance and its text at
 * the same position. Java runs the static initializers in textual order, so all instances are
 * constructed before TYPE is loaded and before DEFAULT is assigned.
 */
package com.tridium.mbus.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Descriptions of the quantity an M-Bus data record measures, as given by its VIF: the primary VIF
 * table, the non-metric table, the 0xFB and 0xFD extension tables and the error extension table.
 * Ordinals 0..95 are contiguous. DEFAULT is none.
 */
public final class BMbusDescription extends BFrozenEnum
{

  /**
   * Each int constant is the ordinal of the instance of the same name and also the index of its
   * text in TEXTS, so NONE selects TEXTS[0], which is "None". NONE is also the ordinal of DEFAULT.
   */
  public static final int NONE = 0;
  /**
   * RESERVED is a description in its own right, with ordinal 1 and text "Reserved", and is not a
   * placeholder for unused ordinals: the values stay contiguous, so no ordinal between 0 and 95
   * lacks a constant.
   */
  public static final int RESERVED = 1;
  public static final int ENERGY = 2;
  public static final int VOLUME = 3;
  public static final int MASS = 4;
  public static final int ON_TIME = 5;
  public static final int OPERATING_TIME = 6;
  public static final int POWER = 7;
  public static final int VOLUME_FLOW = 8;
  /**
   * VOLUME_FLOW_EXT (9) and FLOW_EXT (24) are separate ordinals with separate texts, "Volume Flow
   * Ext" and "Flow Ext". A text lookup therefore never confuses the two, and code that means one
   * of them must not match on the other.
   */
  public static final int VOLUME_FLOW_EXT = 9;
  public static final int MASS_FLOW = 10;
  /**
   * FLOW_TEMPERATURE, RETURN_TEMPERATURE and TEMPERATURE_DIFFERENCE (11 to 13) are separate from
   * TEMP_FORWARD, TEMP_RETURN and TEMP_DIFFERENCE (25 to 27). The texts differ too, for example
   * "Flow Temperature" against "Temp Forward", so each pair stays distinguishable after conversion
   * to text.
   */
  public static final int FLOW_TEMPERATURE = 11;
  public static final int RETURN_TEMPERATURE = 12;
  public static final int TEMPERATURE_DIFFERENCE = 13;
  public static final int EXTERNAL_TEMPERATURE = 14;
  public static final int PRESSURE = 15;
  public static final int DATE = 16;
  public static final int DATE_AND_TIME = 17;
  /**
   * The text is "HCA Units", not the constant name, so any comparison with stored text must go
   * through toString() rather than through the name H_CAUNITS.
   */
  public static final int H_CAUNITS = 18;
  public static final int AVERAGING_DURATION = 19;
  public static final int ACTUAL_DURATION = 20;
  public static final int FABRICATION_NUMBER = 21;
  public static final int ENHANCED_IDENT = 22;
  public static final int BUS_ADDRESS = 23;
  public static final int FLOW_EXT = 24;
  public static final int TEMP_FORWARD = 25;
  public static final int TEMP_RETURN = 26;
  public static final int TEMP_DIFFERENCE = 27;
  public static final int TEMP_LIMIT = 28;
  /**
   * REACTIVE_ENERGY (29) is its own ordinal and is not a variant of ENERGY (2); the texts are
   * "Reactive Energy" and "Energy".
   */
  public static final int REACTIVE_ENERGY = 29;
  public static final int COLD_WARM_TEMPERATURE_LIMIT = 30;
  public static final int CUMULATIVE_COUNT_MAX_POWER = 31;
  public static final int CREDIT = 32;
  public static final int DEBIT = 33;
  public static final int ACCESS_NUMBER = 34;
  public static final int MEDIUM = 35;
  public static final int MANUFACTURER = 36;
  public static final int PARAMETER_SET_IDENTIFICATION = 37;
  public static final int MODEL_VERSION = 38;
  public static final int HARDWARE_VERSION = 39;
  public static final int FIRMWARE_VERSION = 40;
  public static final int SOFTWARE_VERSION = 41;
  public static final int CUSTOMER_LOCATION = 42;
  public static final int CUSTOMER = 43;
  public static final int ACCESS_CODE_USER = 44;
  public static final int ACCESS_CODE_OPERATOR = 45;
  public static final int ACCESS_CODE_SYSTEM_OPERATOR = 46;
  public static final int ACCESS_CODE_DEVELOPER = 47;
  public static final int PASSWORD = 48;
  public static final int ERROR_FLAGS = 49;
  public static final int ERROR_MASK = 50;
  public static final int DIGITAL_OUTPUT = 51;
  public static final int DIGITAL_INPUT = 52;
  public static final int BAUD_RATE = 53;
  public static final int RESPONSE_DELAY_TIME = 54;
  public static final int RETRY = 55;
  public static final int FIRST_STORAGE_NUMBER = 56;
  public static final int LAST_STORAGE_NUMBER = 57;
  public static final int SIZE_OF_STORAGE_BLOCK = 58;
  public static final int STORAGE_INTERVAL = 59;
  /**
   * DURATION_SINCE_LAST_READOUT (60) and DURATION_SINCE_LAST_CUMULATION (75) are not neighbours.
   * Inserting a constant between them would shift every later ordinal and text index, so new
   * values go at the end instead.
   */
  public static final int DURATION_SINCE_LAST_READOUT = 60;
  public static final int START_OF_TARIFF = 61;
  public static final int DURATION_OF_TARIFF = 62;
  public static final int PERIOD_OF_TARIFF = 63;
  /**
   * DIMENSIONLESS sits at 64, between the tariff values (61 to 63) and VOLTAGE (65); its text at
   * TEXTS[64] is "Dimensionless".
   */
  public static final int DIMENSIONLESS = 64;
  public static final int VOLTAGE = 65;
  public static final int CURRENT = 66;
  public static final int RESET_COUNTER = 67;
  public static final int CUMULATION_COUNTER = 68;
  public static final int CONTROL_SIGNAL = 69;
  public static final int DAY_OF_WEEK = 70;
  public static final int WEEK_NUMBER = 71;
  public static final int TIME_POINT_OF_DAY_CHANGE = 72;
  public static final int STATE_OF_PARAMETER_ACTIVATION = 73;
  public static final int SPECIAL_SUPPLIER_INFORMATION = 74;
  public static final int DURATION_SINCE_LAST_CUMULATION = 75;
  public static final int OPERATING_TIME_BATTERY = 76;
  public static final int DATE_AND_TIME_OF_BATTERY_CHANGE = 77;
  /**
   * Ordinals 78 through 95 form the final run of constants; their texts fill the last 18 slots of
   * TEXTS, from "Too Many DIFEs" at index 78 to "VIF Code Value Out of Range" at index 95.
   */
  public static final int TOO_MANY_DIFES = 78;
  public static final int STORAGE_NUMBER_NOT_IMPLEMENTED = 79;
  public static final int UNIT_NUMBER_NOT_IMPLEMENTED = 80;
  public static final int TARIFF_NUMBER_NOT_IMPLEMENTED = 81;
  public static final int FUNCTION_NOT_IMPLEMENTED = 82;
  public static final int DATA_CLASS_NOT_IMPLEMENTED = 83;
  public static final int DATA_SIZE_NOT_IMPLEMENTED = 84;
  public static final int TOO_MANY_VIFES = 85;
  public static final int ILLEGAL_VIF_GROUP = 86;
  public static final int ILLEGAL_VIF_EXPONENT = 87;
  /**
   * The constant name is spelled VIF_DIF_MISSMATCH, while TEXTS[88] reads "VIF DIF Mismatch". The
   * name must stay as it is for code that refers to it, and the text must stay as it is for values
   * already held.
   */
  public static final int VIF_DIF_MISSMATCH = 88;
  public static final int UNIMPLEMENTED_ACTION = 89;
  public static final int NO_DATA_AVAILABLE = 90;
  public static final int DATA_OVERFLOW = 91;
  public static final int DATA_UNDERFLOW = 92;
  public static final int DATA_ERROR = 93;
  public static final int PREMATURE_END_OF_RECORD = 94;
  /**
   * This is the highest ordinal, so TEXTS must hold exactly 96 entries. A constant 96 added
   * without a text appended at index 96 would make its toString() throw
   * ArrayIndexOutOfBoundsException.
   */
  public static final int VIF_CODE_VALUE_OUT_OF_RANGE = 95;

  /**
   * Each instance takes its ordinal from the argument, not from where it is declared, so
   * toString() depends only on the int passed. For example, none is built with 0 and shows
   * TEXTS[0].
   */
  public static final BMbusDescription none = new BMbusDescription(NONE);
  public static final BMbusDescription reserved = new BMbusDescription(RESERVED);
  public static final BMbusDescription energy = new BMbusDescription(ENERGY);
  public static final BMbusDescription volume = new BMbusDescription(VOLUME);
  public static final BMbusDescription mass = new BMbusDescription(MASS);
  public static final BMbusDescription onTime = new BMbusDescription(ON_TIME);
  public static final BMbusDescription operatingTime = new BMbusDescription(OPERATING_TIME);
  public static final BMbusDescription power = new BMbusDescription(POWER);
  public static final BMbusDescription volumeFlow = new BMbusDescription(VOLUME_FLOW);
  public static final BMbusDescription volumeFlowExt = new BMbusDescription(VOLUME_FLOW_EXT);
  public static final BMbusDescription massFlow = new BMbusDescription(MASS_FLOW);
  /**
   * Worked example: flowTemperature is built with FLOW_TEMPERATURE = 11, so getOrdinal() gives 11
   * and toString() returns TEXTS[11], "Flow Temperature".
   */
  public static final BMbusDescription flowTemperature = new BMbusDescription(FLOW_TEMPERATURE);
  public static final BMbusDescription returnTemperature = new BMbusDescription(RETURN_TEMPERATURE);
  public static final BMbusDescription temperatureDifference = new BMbusDescription(TEMPERATURE_DIFFERENCE);
  public static final BMbusDescription externalTemperature = new BMbusDescription(EXTERNAL_TEMPERATURE);
  public static final BMbusDescription pressure = new BMbusDescription(PRESSURE);
  /**
   * date (16) and dateAndTime (17) are separate instances with the texts "Date" and "Date and
   * Time". A prefix match on "Date" would hit both of them and also "Date and Time of Battery
   * Change" (77).
   */
  public static final BMbusDescription date = new BMbusDescription(DATE);
  public static final BMbusDescription dateAndTime = new BMbusDescription(DATE_AND_TIME);
  public static final BMbusDescription hCAUnits = new BMbusDescription(H_CAUNITS);
  public static final BMbusDescription averagingDuration = new BMbusDescription(AVERAGING_DURATION);
  public static final BMbusDescription actualDuration = new BMbusDescription(ACTUAL_DURATION);
  public static final BMbusDescription fabricationNumber = new BMbusDescription(FABRICATION_NUMBER);
  public static final BMbusDescription enhancedIdent = new BMbusDescription(ENHANCED_IDENT);
  public static final BMbusDescription busAddress = new BMbusDescription(BUS_ADDRESS);
  public static final BMbusDescription flowExt = new BMbusDescription(FLOW_EXT);
  /**
   * tempForward is built with 25, so toString() gives "Temp Forward". It is a different instance
   * from flowTemperature (11), even though both names suggest a forward temperature.
   */
  public static final BMbusDescription tempForward = new BMbusDescription(TEMP_FORWARD);
  public static final BMbusDescription tempReturn = new BMbusDescription(TEMP_RETURN);
  public static final BMbusDescription tempDifference = new BMbusDescription(TEMP_DIFFERENCE);
  public static final BMbusDescription tempLimit = new BMbusDescription(TEMP_LIMIT);
  public static final BMbusDescription reactiveEnergy = new BMbusDescription(REACTIVE_ENERGY);
  public static final BMbusDescription coldWarmTemperatureLimit = new BMbusDescription(COLD_WARM_TEMPERATURE_LIMIT);
  public static final BMbusDescription cumulativeCountMaxPower = new BMbusDescription(CUMULATIVE_COUNT_MAX_POWER);
  public static final BMbusDescription credit = new BMbusDescription(CREDIT);
  public static final BMbusDescription debit = new BMbusDescription(DEBIT);
  public static final BMbusDescription accessNumber = new BMbusDescription(ACCESS_NUMBER);
  public static final BMbusDescription medium = new BMbusDescription(MEDIUM);
  public static final BMbusDescription manufacturer = new BMbusDescription(MANUFACTURER);
  public static final BMbusDescription parameterSetIdentification = new BMbusDescription(PARAMETER_SET_IDENTIFICATION);
  public static final BMbusDescription modelVersion = new BMbusDescription(MODEL_VERSION);
  public static final BMbusDescription hardwareVersion = new BMbusDescription(HARDWARE_VERSION);
  public static final BMbusDescription firmwareVersion = new BMbusDescription(FIRMWARE_VERSION);
  public static final BMbusDescription softwareVersion = new BMbusDescription(SOFTWARE_VERSION);
  public static final BMbusDescription customerLocation = new BMbusDescription(CUSTOMER_LOCATION);
  public static final BMbusDescription customer = new BMbusDescription(CUSTOMER);
  public static final BMbusDescription accessCodeUser = new BMbusDescription(ACCESS_CODE_USER);
  public static final BMbusDescription accessCodeOperator = new BMbusDescription(ACCESS_CODE_OPERATOR);
  public static final BMbusDescription accessCodeSystemOperator = new BMbusDescription(ACCESS_CODE_SYSTEM_OPERATOR);
  public static final BMbusDescription accessCodeDeveloper = new BMbusDescription(ACCESS_CODE_DEVELOPER);
  public static final BMbusDescription password = new BMbusDescription(PASSWORD);
  public static final BMbusDescription errorFlags = new BMbusDescription(ERROR_FLAGS);
  public static final BMbusDescription errorMask = new BMbusDescription(ERROR_MASK);
  public static final BMbusDescription digitalOutput = new BMbusDescription(DIGITAL_OUTPUT);
  public static final BMbusDescription digitalInput = new BMbusDescription(DIGITAL_INPUT);
  /**
   * baudRate (53) is one of a run of instances from 49 to 59 whose texts name device settings and
   * storage details, such as "Baud Rate" and "Response Delay Time", rather than measured
   * quantities.
   */
  public static final BMbusDescription baudRate = new BMbusDescription(BAUD_RATE);
  public static final BMbusDescription responseDelayTime = new BMbusDescription(RESPONSE_DELAY_TIME);
  public static final BMbusDescription retry = new BMbusDescription(RETRY);
  public static final BMbusDescription firstStorageNumber = new BMbusDescription(FIRST_STORAGE_NUMBER);
  public static final BMbusDescription lastStorageNumber = new BMbusDescription(LAST_STORAGE_NUMBER);
  public static final BMbusDescription sizeOfStorageBlock = new BMbusDescription(SIZE_OF_STORAGE_BLOCK);
  public static final BMbusDescription storageInterval = new BMbusDescription(STORAGE_INTERVAL);
  public static final BMbusDescription durationSinceLastReadout = new BMbusDescription(DURATION_SINCE_LAST_READOUT);
  public static final BMbusDescription startOfTariff = new BMbusDescription(START_OF_TARIFF);
  public static final BMbusDescription durationOfTariff = new BMbusDescription(DURATION_OF_TARIFF);
  public static final BMbusDescription periodOfTariff = new BMbusDescription(PERIOD_OF_TARIFF);
  /**
   * dimensionless is built with 64 and shows "Dimensionless". Its neighbours voltage (65) and
   * current (66) show "Voltage" and "Current".
   */
  public static final BMbusDescription dimensionless = new BMbusDescription(DIMENSIONLESS);
  public static final BMbusDescription voltage = new BMbusDescription(VOLTAGE);
  public static final BMbusDescription current = new BMbusDescription(CURRENT);
  public static final BMbusDescription resetCounter = new BMbusDescription(RESET_COUNTER);
  public static final BMbusDescription cumulationCounter = new BMbusDescription(CUMULATION_COUNTER);
  public static final BMbusDescription controlSignal = new BMbusDescription(CONTROL_SIGNAL);
  public static final BMbusDescription dayOfWeek = new BMbusDescription(DAY_OF_WEEK);
  public static final BMbusDescription weekNumber = new BMbusDescription(WEEK_NUMBER);
  public static final BMbusDescription timePointOfDayChange = new BMbusDescription(TIME_POINT_OF_DAY_CHANGE);
  public static final BMbusDescription stateOfParameterActivation = new BMbusDescription(STATE_OF_PARAMETER_ACTIVATION);
  public static final BMbusDescription specialSupplierInformation = new BMbusDescription(SPECIAL_SUPPLIER_INFORMATION);
  public static final BMbusDescription durationSinceLastCumulation = new BMbusDescription(DURATION_SINCE_LAST_CUMULATION);
  public static final BMbusDescription operatingTimeBattery = new BMbusDescription(OPERATING_TIME_BATTERY);
  public static final BMbusDescription dateAndTimeOfBatteryChange = new BMbusDescription(DATE_AND_TIME_OF_BATTERY_CHANGE);
  /**
   * tooManyDifes (78) is the first of the final run; toString() returns "Too Many DIFEs", with the
   * capitalisation taken from TEXTS and not from the name.
   */
  public static final BMbusDescription tooManyDifes = new BMbusDescription(TOO_MANY_DIFES);
  public static final BMbusDescription storageNumberNotImplemented = new BMbusDescription(STORAGE_NUMBER_NOT_IMPLEMENTED);
  public static final BMbusDescription unitNumberNotImplemented = new BMbusDescription(UNIT_NUMBER_NOT_IMPLEMENTED);
  public static final BMbusDescription tariffNumberNotImplemented = new BMbusDescription(TARIFF_NUMBER_NOT_IMPLEMENTED);
  public static final BMbusDescription functionNotImplemented = new BMbusDescription(FUNCTION_NOT_IMPLEMENTED);
  public static final BMbusDescription dataClassNotImplemented = new BMbusDescription(DATA_CLASS_NOT_IMPLEMENTED);
  public static final BMbusDescription dataSizeNotImplemented = new BMbusDescription(DATA_SIZE_NOT_IMPLEMENTED);
  public static final BMbusDescription tooManyVifes = new BMbusDescription(TOO_MANY_VIFES);
  public static final BMbusDescription illegalVifGroup = new BMbusDescription(ILLEGAL_VIF_GROUP);
  public static final BMbusDescription illegalVifExponent = new BMbusDescription(ILLEGAL_VIF_EXPONENT);
  /**
   * vifDifMissmatch is built with 88 and shows "VIF DIF Mismatch", so its text and its field name
   * differ in spelling.
   */
  public static final BMbusDescription vifDifMissmatch = new BMbusDescription(VIF_DIF_MISSMATCH);
  public static final BMbusDescription unimplementedAction = new BMbusDescription(UNIMPLEMENTED_ACTION);
  public static final BMbusDescription noDataAvailable = new BMbusDescription(NO_DATA_AVAILABLE);
  public static final BMbusDescription dataOverflow = new BMbusDescription(DATA_OVERFLOW);
  public static final BMbusDescription dataUnderflow = new BMbusDescription(DATA_UNDERFLOW);
  public static final BMbusDescription dataError = new BMbusDescription(DATA_ERROR);
  public static final BMbusDescription prematureEndOfRecord = new BMbusDescription(PREMATURE_END_OF_RECORD);
  /**
   * This is the last instance, built with 95, the final index of TEXTS; toString() returns "VIF
   * Code Value Out of Range". Every instance is created before TEXTS is initialized, which works
   * because toString() reads TEXTS only when called, not during construction.
   */
  public static final BMbusDescription vifCodeValueOutOfRange = new BMbusDescription(VIF_CODE_VALUE_OUT_OF_RANGE);

  /**
   * A blank final assigned in the static block further down. That block runs after all instances
   * and TEXTS have been initialized, so getType() on any instance sees it set once class
   * initialization has finished.
   */
  public static final Type TYPE;
  /**
   * A blank final assigned in the last static block. It is null only while the class is still
   * being initialized and is never reassigned afterwards.
   */
  public static final BMbusDescription DEFAULT;

  /**
   * Every instance returns the one shared TYPE, which is loaded for this class.
   */
  public final Type getType() { return TYPE; }

  /**
   * Being private, this constructor prevents any code outside this class from creating further
   * instances, so the set is fixed at the 96 declared here. The ordinal handed to super is the
   * value getOrdinal() later returns to toString().
   */
  private BMbusDescription(int ordinal) { super(ordinal); }

  /**
   * Returns the display text, for example "Flow Temperature" for flowTemperature and "None" for
   * none. The decoder stores this text as a point's description and later compares it with the
   * toString() of a constant, so a text must never change once stations hold it.
   */
  public String toString() { return TEXTS[getOrdinal()]; }

  /** Display texts indexed by ordinal; every text is distinct. */
  private static final String[] TEXTS =
  {
    "None",                                //none
    "Reserved",                            //reserved
    "Energy",                              //energy
    "Volume",                              //volume
    "Mass",                                //mass
    "On Time",                             //onTime
    "Operating Time",                      //operatingTime
    "Power",                               //power
    "Volume Flow",                         //volumeFlow
    "Volume Flow Ext",                     //volumeFlowExt
    "Mass Flow",                           //massFlow
    "Flow Temperature",                    //flowTemperature
    "Return Temperature",                  //returnTemperature
    "Temperature Difference",              //temperatureDifference
    "External Temperature",                //externalTemperature
    "Pressure",                            //pressure
    "Date",                                //date
    "Date and Time",                       //dateAndTime
    "HCA Units",                           //hCAUnits
    "Averaging Duration",                  //averagingDuration
    "Actual Duration",                     //actualDuration
    "Fabrication Number",                  //fabricationNumber
    "Enhanced Identification",             //enhancedIdent
    "Bus Address",                         //busAddress
    "Flow Ext",                            //flowExt
    "Temp Forward",                        //tempForward
    "Temp Return",                         //tempReturn
    "Temp Difference",                     //tempDifference
    "Temp Limit",                          //tempLimit
    "Reactive Energy",                     //reactiveEnergy
    "Cold Warm Temperature Limit",         //coldWarmTemperatureLimit
    "Cumulative Count Max Power",          //cumulativeCountMaxPower
    "Credit",                              //credit
    "Debit",                               //debit
    "Access Number",                       //accessNumber
    "Medium",                              //medium
    "Manufacturer",                        //manufacturer
    "Parameter Set Identification",        //parameterSetIdentification
    "Model Version",                       //modelVersion
    "Hardware Version",                    //hardwareVersion
    "Firmware Version",                    //firmwareVersion
    "Software Version",                    //softwareVersion
    "Customer Location",                   //customerLocation
    "Customer",                            //customer
    "Access Code User",                    //accessCodeUser
    "Access Code Operator",                //accessCodeOperator
    "Access Code System Operator",         //accessCodeSystemOperator
    "Access Code Developer",               //accessCodeDeveloper
    "Password",                            //password
    "Error Flags",                         //errorFlags
    "Error Mask",                          //errorMask
    "Digital Output",                      //digitalOutput
    "Digital Input",                       //digitalInput
    "Baud Rate",                           //baudRate
    "Response Delay Time",                 //responseDelayTime
    "Retry",                               //retry
    "First Storage Number",                //firstStorageNumber
    "Last Storage Number",                 //lastStorageNumber
    "Size of Storage Block",               //sizeOfStorageBlock
    "Storage Interval",                    //storageInterval
    "Duration Since Last Readout",         //durationSinceLastReadout
    "Start of Tariff",                     //startOfTariff
    "Duration of Tariff",                  //durationOfTariff
    "Period of Tariff",                    //periodOfTariff
    "Dimensionless",                       //dimensionless
    "Voltage",                             //voltage
    "Current",                             //current
    "Reset Counter",                       //resetCounter
    "Cumulation Counter",                  //cumulationCounter
    "Control Signal",                      //controlSignal
    "Day of Week",                         //dayOfWeek
    "Week Number",                         //weekNumber
    "Time Point of Day Change",            //timePointOfDayChange
    "State of Parameter Activation",       //stateOfParameterActivation
    "Special Supplier Information",        //specialSupplierInformation
    "Duration Since Last Cumulation",      //durationSinceLastCumulation
    "Operating Time Battery",              //operatingTimeBattery
    "Date and Time of Battery Change",     //dateAndTimeOfBatteryChange
    "Too Many DIFEs",                      //tooManyDifes
    "Storage Number Not Implemented",      //storageNumberNotImplemented
    "Unit Number Not Implemented",         //unitNumberNotImplemented
    "Tariff Number Not Implemented",       //tariffNumberNotImplemented
    "Function Not Implemented",            //functionNotImplemented
    "Data Class Not Implemented",          //dataClassNotImplemented
    "Data Size Not Implemented",           //dataSizeNotImplemented
    "Too Many VIFEs",                      //tooManyVifes
    "Illegal VIF Group",                   //illegalVifGroup
    "Illegal VIF Exponent",                //illegalVifExponent
    "VIF DIF Mismatch",                    //vifDifMissmatch
    "Unimplemented Action",                //unimplementedAction
    "No Data Available",                   //noDataAvailable
    "Data Overflow",                       //dataOverflow
    "Data Underflow",                      //dataUnderflow
    "Data Error",                          //dataError
    "Premature End of Record",             //prematureEndOfRecord
    "VIF Code Value Out of Range",         //vifCodeValueOutOfRange
  };


  static { TYPE = Sys.loadType(BMbusDescription.class); }

  /**
   * This block follows the TYPE block in textual order, so it runs last and none has already been
   * constructed. The assignment therefore never picks up null.
   */
  static
  {
    // DEFAULT is none, with ordinal 0 and text "None", the same instance as the public constant
    // and not a copy.
    DEFAULT = none;
  }}
