/*
 * Maps an error code to a BMbusDescription by its low five bits, through a fixed table of 32
 * entries in which code 0 reads none and unassigned codes read reserved.
 */
package com.tridium.mbus.utils;

import com.tridium.mbus.enums.BMbusDescription;

public final class MbusErrorVifExtensionConvertor
{

  /**
   * Position in the array is the code. Its 32 entries, indexes 0 to 31, are exactly the range the
   * 5-bit mask in getDescription produces.
   */
  private static final BMbusDescription[] DESCRIPTIONS =
  {
    BMbusDescription.none,
    BMbusDescription.tooManyDifes,
    BMbusDescription.storageNumberNotImplemented,
    BMbusDescription.unitNumberNotImplemented,
    BMbusDescription.tariffNumberNotImplemented,
    BMbusDescription.functionNotImplemented,
    BMbusDescription.dataClassNotImplemented,
    BMbusDescription.dataSizeNotImplemented,
    BMbusDescription.reserved,       //8
    BMbusDescription.reserved,       //9
    BMbusDescription.reserved,       //10
    BMbusDescription.tooManyVifes,
    BMbusDescription.illegalVifGroup,
    BMbusDescription.illegalVifExponent,
    BMbusDescription.vifDifMissmatch,
    BMbusDescription.unimplementedAction,
    BMbusDescription.reserved,       //16
    BMbusDescription.reserved,       //17
    BMbusDescription.reserved,       //18
    BMbusDescription.reserved,       //19
    BMbusDescription.reserved,       //20
    BMbusDescription.noDataAvailable, 
    BMbusDescription.dataOverflow,
    BMbusDescription.dataUnderflow,
    BMbusDescription.dataError,
    BMbusDescription.reserved,       //25
    BMbusDescription.reserved,       //26
    BMbusDescription.reserved,       //27
    BMbusDescription.prematureEndOfRecord,
    BMbusDescription.reserved,       //29
    BMbusDescription.reserved,       //30
    BMbusDescription.reserved,       //31
  
  
  };

  /**Hide Constructor*/
  private MbusErrorVifExtensionConvertor(){}

  /***********************************************************************************
   * getDescription                                                                  *
   **********************************************************************************/
  public static final BMbusDescription getDescription(int value)
  {
    // The mask discards every bit above the fifth, so 0x35 and 0x15 both give index 21,
    // noDataAvailable, and -1 gives 31, reserved.
    int aValue = 0x1F&value;
    if (aValue < 0)
    {
      return BMbusDescription.vifCodeValueOutOfRange; 
    }
    else
    {
      return DESCRIPTIONS[aValue];
    }
  }
}
