package com.tridium.mbus.utils;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.db.BMbusPointData;
import com.tridium.mbus.enums.BMbusDescription;
import com.tridium.mbus.enums.BMbusDeviceTypeId;
import com.tridium.mbus.enums.BMbusFunction;
import com.tridium.mbus.enums.BMbusHeaderTypes;
import com.tridium.mbus.enums.BMbusNumberType;
import com.tridium.mbus.enums.BMbusOrthogonalDescription;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.messages.MbusReqUd2Message;
import com.tridium.mbus.messages.MbusResponseMessage;

import java.util.ArrayList;

import javax.baja.io.ByteBuffer;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.util.TextUtil;

/**
 * Decodes the variable data part of the response from a MBUS device. It holds
 * details such as Device Type, Manufacturer, Device Id, DIF and VIF values. This data
 * in turn holds the value, count and units that are being measured. We use the term
 * "active data" to describe those parts of the variable data when we just focus on the
 * value, description, count, storage number and function. This differs from passive
 * data, where we are interested in the secondary address, manufacturer, version,
 * device type and access number.
 */
public final class MbusDecodeVariableFrame
{
 String identNumber;       //The serial number that is reported back from the device
 String secondaryAddress;  //Identification number followed by manufacturer, version and device type. Used to identify the device
 String manufacturer;      //Three letter manufacturer code
 String fabricationNumber; //Fabrication number decoded from a VIF 0x78 data block
 int      versionNumber;     //The version number of the device as defined by the manufacturer
 BMbusDeviceTypeId deviceTypeId;      //The hexdecimal number denoting the device type
 int        difeUnit;          //Sub unit taken from the DIFEs
 int        access;            //The access number from the header
 String     status;            //Text describing the status byte of the header
 int        storageNumber;    //The number of the storage target, normally zero
 BMbusFunction function;      //The function, instantaneous, maximum or minimum value
 int        difeTariff;
 int        dataType;
 String description;
 BMbusOrthogonalDescription orthogonalDescription;
 BMbusUnit unitType;          //The actual unit for example Wh, Joules
 int        exponent;
 double offset;
 boolean    vifStringFlag;     //This indicates if we are processing a VIF string or not
 boolean    status5;
 boolean    status6;
 boolean    status7;
 String vifString;
 BStatusValue value;           //This holds the actual data it could be string, long etc
 int      finishedAtIndex;  //The index where decoding of the last data block finished
 int      recordNumber;     //This is an int which we start a 1 and increament for every object showing a MBUS read value
 int      lastRecordNumber; //This current highest record number. Used for MBUS object ipslot
 BMbusDevice device;          //This is the interface back to the device object
 BAbstractMbusNetwork network;         //The interface back to the network object
 int inputSlot;         //The next input slot number to assign
 long  blockSize;         //This stores the value of the storage Block
 long  blockDate;         //This stores the value of the blockDate
 long  blockInterval;      //This stores the value of the storage Interval
 boolean manufacturersData;
 int  manufacturersIndex; //This it to hold the index position of any manufacturer specific data
 int[] manufacturersTelegram; //The telegram in which manufacturersIndex was found
 boolean specialFunctionFound;
 int  maxSpecialFunctionQty;
 int  specialFunctionQty;
 private ArrayList activedataInformation;
/**
 * Decodes the fixed data header and then all variable data blocks of the frame.
 */
 private final void init(int [] rawData, BAbstractMbusNetwork network, BMbusDevice device, boolean multipleRecords, boolean mode2Active, int maxSpecialFunctionQty, DecoderOverrides overrides)
 {                                  //When this method is called we assume that the MBUS data stream has already been interogated
                                    //And we have been supplied with a stream of ints
   if (MbusToolkit.isTraceOn()) { MbusToolkit.trace(" IN MbusDecodeVariableFrame "); }
   int    index; //General index for various searches etc
   this.device           = device;
   this.network          = network;
   this.maxSpecialFunctionQty = maxSpecialFunctionQty;
   this.specialFunctionQty    = 0;
   if (this.device != null && rawData.length > 6)
   { //We only make use of a device if it is in the context of a MBUS DEVICE
     //The following causes the header type to be set according to the device configuration
     if (this.device.getHeaderType().equals(BMbusHeaderTypes.zeroLength))
     { rawData[6] = 0x78; }
     else
     { if (this.device.getHeaderType().equals(BMbusHeaderTypes.byte4))
       { rawData[6] = 0x7a; }
     }
     if (this.device.getHeaderType().equals(BMbusHeaderTypes.byte12))
     { rawData[6] = 0x72; }
     if (this.device.getHeaderType().equals(BMbusHeaderTypes.byte12Mode2))
     { rawData[6] = 0x76; }
   }
   index = decodeFixedDataHeader(rawData);
   if (MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Returned from decodeFixedDataHeader "); }
   decodeVariableDataBlocks(rawData, index, device, multipleRecords, mode2Active, maxSpecialFunctionQty, overrides);
 }

 public final int decodeFixedDataHeader(int [] rawData)
 {  //This method relies on two things, the form of the header type
    //and what status flags are available in the control field byte
    if (MbusToolkit.isTraceOn()) { MbusToolkit.trace(" IN decodeFixedDataHeader "); }
    int position=7;
    int statusByte=0;  int accessByte=0;
    if (rawData.length < 7) { return rawData.length; }
    if (rawData[6] == 0x7a || rawData[6] == 0x72)
    { //The following is coded for Common header type
      if (rawData[6] == 0x7a)
      {
          if (rawData.length < 9) { return rawData.length; }
          accessByte=rawData[7];
          statusByte=rawData[8];
          position=11;
      }
      else
      //This is coded for 12 byte header looking for BCD values
      {
        if (MbusToolkit.isTraceOn()) { MbusToolkit.trace(" IN 12 Byte Header "); }
        if (rawData.length < 17) { return rawData.length; }
        identNumber      = MbusTextUtil.intToHexString(((rawData[10] & 0xf0) >> 4),1);
        identNumber      = identNumber + MbusTextUtil.intToHexString((rawData[10] & 0x0f),1);
        identNumber      = identNumber + MbusTextUtil.intToHexString(((rawData[9] & 0xf0) >> 4),1);
        identNumber      = identNumber + MbusTextUtil.intToHexString((rawData[9] & 0x0f),1);
        identNumber      = identNumber + MbusTextUtil.intToHexString(((rawData[8] & 0xf0) >> 4),1);
        identNumber      = identNumber + MbusTextUtil.intToHexString((rawData[8] & 0x0f),1);
        identNumber      = identNumber + MbusTextUtil.intToHexString(((rawData[7] & 0xf0) >> 4),1);
        identNumber      = identNumber + MbusTextUtil.intToHexString((rawData[7] & 0x0f),1);

        secondaryAddress = MbusTextUtil.intToHexString(((rawData[11] & 0xf0) >> 4),1);
        secondaryAddress = secondaryAddress + MbusTextUtil.intToHexString((rawData[11] & 0x0f),1);
        secondaryAddress = secondaryAddress + MbusTextUtil.intToHexString(((rawData[12] & 0xf0) >> 4),1);
        secondaryAddress = secondaryAddress + MbusTextUtil.intToHexString((rawData[12] & 0x0f),1);
        secondaryAddress = secondaryAddress + MbusTextUtil.intToHexString(((rawData[13] & 0xf0) >> 4),1);
        secondaryAddress = secondaryAddress + MbusTextUtil.intToHexString((rawData[13] & 0x0f),1);
        secondaryAddress = secondaryAddress + MbusTextUtil.intToHexString(((rawData[14] & 0xf0) >> 4),1);
        secondaryAddress = secondaryAddress + MbusTextUtil.intToHexString((rawData[14] & 0x0f),1);
        secondaryAddress = identNumber + secondaryAddress; //Used to support 8 or 12 character secondary addresses
        byte letters[];
        letters = new byte[3];
        int man = rawData[11] | (rawData[12]*256);
        letters[2] = (byte)((man & 31) + 64);
        letters[1] = (byte)(((man >> 5) & 31) + 64);
        letters[0] = (byte)(((man >> 10) & 31) + 64);
        manufacturer      = new String(letters);
        versionNumber     = rawData[13];
        if (rawData[14] <= 25)
          deviceTypeId        = BMbusDeviceTypeId.make(rawData[14]);
        else
          deviceTypeId        = BMbusDeviceTypeId.reserved;
        accessByte = rawData[15];
        statusByte = rawData[16];
        position=19;
      }
      if (MbusToolkit.isTraceOn()) { MbusToolkit.trace(" IN Common Header "); }
      this.access = accessByte;
      if ((statusByte & 3) == 0) {status = this.status + "No Application Error; ";}
      else if ((statusByte & 3) == 1) {status = this.status + "Application Busy; ";}
      else if ((statusByte & 3) == 2) {status = this.status + "Application Error; ";}
      else if ((statusByte & 3) == 3) {status = this.status + "Application Reserved State; ";}
      if ((statusByte & 8) != 0) {status = this.status + "Permanent Error; ";}
      if ((statusByte & 16) != 0) {status = this.status + "Temporary Error; ";}
      if ((statusByte & 32) != 0) {status5 = true;} else {status5 = false;}
      if ((statusByte & 64) != 0) {status6 = true;} else {status6 = false;}
      if ((statusByte & 128) != 0) {status7 = true;} else {status7 = false;}
    }
    return position;
 }
 public final void decodeVariableDataBlocks(int [] rawData, int position, BMbusDevice device, boolean multipleRecords, boolean mode2Active, int maxSpecialFunctionQty)
 {
    decodeVariableDataBlocks(rawData, position, device, multipleRecords, mode2Active, maxSpecialFunctionQty, null);
 }
 public final void decodeVariableDataBlocks(int [] rawData, int position, BMbusDevice device, boolean multipleRecords, boolean mode2Active, int maxSpecialFunctionQty, DecoderOverrides overrides)
 { //Prepare to start Decoder
   if (MbusToolkit.isTraceOn()) { MbusToolkit.trace(" IN decodeVariableDataBlocks "); }
   int[] tempInts = rawData;
   int   index = position;
   boolean moreRecords = true;
   manufacturersData = false;
   boolean passiveDataOnly           = false;
   if (device == null) {passiveDataOnly = true;} //This indicates that we only care about passive data
   if (overrides != null) { //A place for the manager application to start this decoder from a specified position
     recordNumber = overrides.recordNumber;
     lastRecordNumber = overrides.recordNumber;
     this.inputSlot = overrides.inputSlot;
   }
   while (moreRecords)
   {
     //Now we decode all the data blocks until we get an exception or until we find
     //An indicator that we have no more data
     finishedAtIndex = decodeDataInformationBlock(tempInts,index,passiveDataOnly,mode2Active);
     if (finishedAtIndex == -1) {index++;}
     else
     {
       if (MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Returned from decodeDataInformationBlock "); }
       if (recordNumber>lastRecordNumber && multipleRecords && specialFunctionQty<maxSpecialFunctionQty)
       {
         if (MbusToolkit.isTraceOn()) { MbusToolkit.trace("MBUSDECODEVARIABLEFRAME: recordNumber = " + recordNumber + "  and lastRecordNumber= " + lastRecordNumber); }
         if (this.device != null && this.recordNumber > this.device.getMaxInputsPerCycleCount()){
           this.device.setMaxInputsPerCycleCount(this.recordNumber);
         }
         lastRecordNumber = recordNumber;
         if (this.network != null)
         {
           MbusReqUd2Message request = new MbusReqUd2Message(this.device, network);
           if (this.device != null) {
             request.setMessageBaudRate(this.device.getBaudRate());
           }
           else{
             request.setMessageBaudRate(network.getSearchBaudRate());
           }
           MbusResponseMessage response=null;
           moreRecords=false;
           if (network.getSendLockActive() == null)
           {
             if (MbusLogInputOutput.log.isLoggable(2))
             {
               MbusLogInputOutput.log.warning("No lock active while reading continuation data");
             }
           }
           long timeout = MBusTxTimings.calculateTxRxTime(261L, request.getMessageBaudRate())+MBusTxTimings.calculateTxRxTime(request, request.getMessageBaudRate());
           response = (MbusResponseMessage)network.sendMBusSyncActiveParams(request,timeout);
           if (response != null && response.getSuccessfulResponse() == true)
           {
             if (MbusLogInputOutput.log.isTraceOn())
             { MbusLogInputOutput.log.trace("Input(Multiple Records):- "+response.toDebugString()); }
             moreRecords=true; // because we have new data to decode and process
             byte [] data = response.getBytes();
             tempInts = new int[data.length];
             if (data.length > 8)
             {
               //First convert byte to positive integer
               for (int i=0;i<data.length;i++)
               { tempInts[i] = data[i] & 0xff; }
               if (this.device != null && !this.device.getHeaderType().equals(BMbusHeaderTypes.asMessage))
               { tempInts[6] = rawData[6]; } //The header type forced in init holds for every frame
               index = decodeFixedDataHeader(tempInts);
             }
             else {moreRecords=false;}                   //drop out of the loop if we get no data
           }
         }
         else {moreRecords=false;}
       }
       else
       {
         //This is where the decoded data gets put away
         if (manufacturersIndex == -1 && !specialFunctionFound)
         { //This adds data to the MbusDevice object
            int messageSlotNumber = 0;
            if (alreadyExists(description,this.orthogonalDescription,unitType,recordNumber,function,exponent))
            { //If the value already exists we do not increment the slot number
              messageSlotNumber = this.inputSlot;
            }
            if (storageNumber == 1) {messageSlotNumber=0;}
            BMbusPointData pointData = new BMbusPointData();
            pointData.setUnit(unitType);
            pointData.setDescription(description);
            pointData.setExponent(exponent);
            pointData.setValue((BStatusValue)this.value.newCopy());
            pointData.setStorageNumber(storageNumber);
            pointData.setFunction(function);
            pointData.setOrthogonalDescription(this.orthogonalDescription);
            pointData.setRecordNumber(recordNumber);
            pointData.setMessageSlotNumber(messageSlotNumber);
            if (description.equals(BMbusDescription.sizeOfStorageBlock.toString()))
            { this.blockSize = (long)((BStatusNumeric)this.value).getValue();}
            //Set Number Type
            if (description.equals(BMbusDescription.date.toString())||description.equals(BMbusDescription.dateAndTime.toString())||orthogonalDescription.equals(BMbusOrthogonalDescription.startDate))
            { pointData.setNumberType(BMbusNumberType.dateIp); }
            else
            {
              if (value instanceof BStatusNumeric)
              { pointData.setNumberType(BMbusNumberType.numericIp); }
              else if (value instanceof BStatusBoolean)
              { pointData.setNumberType(BMbusNumberType.booleanIp);}
              else if (value instanceof BStatusEnum)
              { pointData.setNumberType(BMbusNumberType.enumIp); }
              else if (value instanceof BStatusString)
              { pointData.setNumberType(BMbusNumberType.stringIp);}
              else {pointData.setNumberType(BMbusNumberType.notKnown);}
            }
            if (value.getStatus().equals(BStatus.ok)) //We only add in values that are valid
            { //If the ok fails we discard the value till it is valid
              activedataInformation.add(pointData);
              this.inputSlot++;
            }
         }
         if (finishedAtIndex>tempInts.length-3) //The last bytes of the frame hold no data blocks
         { //so this forces an exit near the end of the frame.
            moreRecords=false;
            if (MbusToolkit.isTraceOn())
            {
               if (finishedAtIndex-1 < tempInts.length)
               { MbusToolkit.trace("MBUSDECODEVARIABLEFRAME-END-1: index = ["+(finishedAtIndex-1)+"] with value 0x"+TextUtil.byteToHexString(tempInts[finishedAtIndex-1])+" which is "+tempInts[finishedAtIndex-1]);}
               if (finishedAtIndex < tempInts.length)
               { MbusToolkit.trace("MBUSDECODEVARIABLEFRAME-END+0: index = ["+(finishedAtIndex)+"] with value 0x"+TextUtil.byteToHexString(tempInts[finishedAtIndex])+" which is "+tempInts[finishedAtIndex]);}
               if (finishedAtIndex+1 < tempInts.length)
               { MbusToolkit.trace("MBUSDECODEVARIABLEFRAME-END+1: index = ["+(finishedAtIndex+1)+"] with value 0x"+TextUtil.byteToHexString(tempInts[finishedAtIndex+1])+" which is "+tempInts[finishedAtIndex+1]);}
            }
         }
         else {index = finishedAtIndex;}
       }
     }
   }
   if (overrides != null)
   { //Set the end state into the override
     overrides.recordNumber = recordNumber;
     overrides.inputSlot    = inputSlot;
   }
 }

 private final int decodeDataInformationBlock(int [] tempInts, int position, boolean passiveDataOnly, boolean mode2Active)
 {                          //on entry we are in the DIF part of the decoding
   if (MbusToolkit.isTraceOn())
   { MbusToolkit.trace(" IN decodeDataInformationBlock ");
     ByteBuffer bb = new ByteBuffer(tempInts.length);
     for (int i=0; i<tempInts.length; i++) {bb.write(tempInts[i]);}
     MbusToolkit.trace(" IN RAW : 0x"+bb.dumpToString());
   }
   int  index      = position;  //Set up a standard index for moving thru decoding
   int  currentDataChar;        //What holds our character whilst checking
   boolean moreDifeDataExists = false; //A boolean to start dealing with all the DIFE bytes
   int subUnitBit;               //To hold the sub unit bit of a DIFE
   int startOfData;             //The index position of the actual data
   //Now we decode the DIF field
   if (index < 0 || index >= tempInts.length) { return endOfFrame(tempInts); }
   currentDataChar = tempInts[index];
   orthogonalDescription = BMbusOrthogonalDescription.none; //Reset the enhanced VIF, set it the default
   this.description = "None"; //We set the description to 'None' this way we will have something in this variable in case of a wrong decode
   manufacturersIndex = -1;   //Any value >-1 indicates that there is manufacturers data that we are ignoring
   this.difeTariff  = 0;
   this.difeUnit    = 0;
   this.offset      = 0;      //An additive correction applies to its own data block only
   //We start processing with the DIF(1 byte), DIFE(0 to n bytes), VIF(1byte), VIFE(0 to n bytes) followed by the data
   if ((currentDataChar & 15) == 15) //This starts to deal with to deal with special identifiers
                                     //First check if it is a manufacturers specific data block
   { switch (currentDataChar)
     {   case 15: if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Found Manufactures Data at "+index); }                                                //In this case everything after is manufacturers specific so we end by returning the frame length
                  manufacturersIndex = index+1; //We set this to the first byte after the 0F we use to indcate the Manufactures Data
                  manufacturersTelegram = tempInts;
                  return tempInts.length;
         case 31: if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Found Special Functions  Data "); }                                                //More records follow, so we end by returning the frame length
                  specialFunctionFound = true;
                  specialFunctionQty++;
                  this.recordNumber++;
                  return tempInts.length;
         case 47: if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Found Idle Filler at "+index); }                                                   //Skip the filler byte
                  return -1; //The caller moves on by one byte and stores nothing
     }
   }
   else
   {
     if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Decoding DIF Byte 0x"+TextUtil.byteToHexString(currentDataChar)); }
   }
   specialFunctionFound = false;
   if ((currentDataChar & 0x80) != 0)   //Test if MSB bit of DIF is set to 1, this indicates that a DIFE exists
   { moreDifeDataExists = true; }
   else
   { moreDifeDataExists = false; }
   if ((currentDataChar & 0x40) != 0)
   { this.storageNumber = 1; }
   else
   { this.storageNumber = 0; }
   if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Decoding DIF Byte Storage number is "+this.storageNumber); }
   this.function = BMbusFunction.make(((currentDataChar >> 4) & 3));
   if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Decoding DIF Byte Function is "+this.function); }
   dataType = (currentDataChar & 15);
  subUnitBit = 0;
  int count = 0; //counter to make sure we do not get trapped forever
  index++;
  int unitShift = 0; //Bit position of the next sub unit bit
  int storageShift = 1; //Bit position of the next storage number bits
  while (moreDifeDataExists)
  { if (index >= tempInts.length) { return endOfFrame(tempInts); }
    if (moreDifeDataExists) {currentDataChar = tempInts[index];} //Test if DIFE exists
    if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing DIF Extension 0x"+TextUtil.byteToHexString(currentDataChar)+" at index "+index); }
    if ((currentDataChar & 0x80) != 0) {moreDifeDataExists = true;} else {moreDifeDataExists = false;} //Test if another DIFE exists
    if ((currentDataChar & 64) != 0) {subUnitBit=1;} else {subUnitBit=0;} //Bit 6 of a DIFE is the sub unit bit
    difeUnit = difeUnit | (subUnitBit<<unitShift);
    unitShift = unitShift + 1;
    difeTariff = difeTariff | (((currentDataChar >> 4)&3) << (2*count)); //The first DIFE gives the lowest tariff bits
    storageNumber = (int)(storageNumber | (((long)(currentDataChar & 15)) << storageShift)) & 0x7fff;storageShift = storageShift + 4;
    count=count+1;
    index=index+1;
    if (count > 9)  {moreDifeDataExists=false;}
  }
  //We are now processing the VIF
   //We now process the DIF(1 byte)DIFE(0 to n bytes)VIF(1byte)VIFE(0 to n bytes, but no more than 9 bytes)
   //The spec indicates that there can be only 10 VIFEs associated wiith the VIF.
   int vifIndex = index; //We set this up so that we can keep the index for the VIF part, we will nedd this to get at the extension VIF if it exist
   boolean continueReadingVII = false; //Flag for if we get another VIFE
   if (index >= tempInts.length) { return endOfFrame(tempInts); }
   currentDataChar = tempInts[index];
   int vifeCount = 0;
   if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing VIF 0x"+TextUtil.byteToHexString(currentDataChar)+" at index "+index); }
   int vifIndexValue = 0; // To hold VIF decoded vlues
   if ((currentDataChar & 0x80) != 0) {continueReadingVII = true;} // Bit 7 of the VIF means that VIFEs follow
   startOfData = index+1;
   if (continueReadingVII) //Making sure we are dealing with a VIF or VIFE
   { //If VIFE (more) then we skip over all of them to find the data
     boolean moreVifeExists = continueReadingVII;
     startOfData = index;
     while (moreVifeExists)
     {
       if (startOfData >= tempInts.length) { return endOfFrame(tempInts); }
       if ((tempInts[startOfData] & 0x80) != 0) {moreVifeExists = true;startOfData = startOfData + 1;} else {moreVifeExists = false;}
     }
     startOfData = startOfData + 1; //Start reading data from the next non VIFE after this one, this way we know we will not trip over the VIFE extension
   }
   if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Expected data start position = "+startOfData); }
   vifIndexValue = (currentDataChar & 127);
   if (continueReadingVII) //Making sure we are dealing with a VIF or VIFE
   { if (currentDataChar == 253) //0xFD: the next byte is an extended VIF code
     {
       if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing VIFE 1 0xFD"); }
       vifIndex++;
       currentDataChar = tempInts[vifIndex];
       currentDataChar = currentDataChar & 0x7f;
       vifIndexValue = currentDataChar;
       if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing VIFE 2 0x"+TextUtil.byteToHexString(currentDataChar)+" at index "+vifIndex); }
       if ((tempInts[vifIndex] & 0x80) != 0) {continueReadingVII = true;} else {continueReadingVII = false;}
       this.description   = MbusExtendedVifConvertor.getDescription(vifIndexValue).toString();
       this.unitType      = MbusExtendedVifConvertor.getUnits(vifIndexValue);
       this.exponent      = MbusExtendedVifConvertor.getValueExponent(vifIndexValue);
       index++;
     }
     else if (currentDataChar == 251) //0xFB: the next byte is an extended indicator VIF code
     {
       if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing VIFE 1 0xFB"); }
       vifIndex++;
       currentDataChar = tempInts[vifIndex];
       currentDataChar = currentDataChar & 0x7f;
       vifIndexValue = currentDataChar;
       if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing VIFE 2 0x"+TextUtil.byteToHexString(currentDataChar)+" at index "+vifIndex); }
       if ((tempInts[vifIndex] & 0x80) != 0) {continueReadingVII = true;} else {continueReadingVII = false;}
       this.description   = MbusExtendedIndicatorVifConvertor.getDescription(vifIndexValue).toString();
       this.unitType      = MbusExtendedIndicatorVifConvertor.getUnits(vifIndexValue);
       this.exponent      = MbusExtendedIndicatorVifConvertor.getValueExponent(vifIndexValue);
       index++;
     }
     else if (currentDataChar == 252) //0xFC: a length prefixed string follows
     {
       if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing VIFE 1 0xFC"); }
       int tempLength = tempInts[index+1];
       if (index+2+tempLength > tempInts.length) { return endOfFrame(tempInts); }
       char [] tempRawString2 = new char [tempLength];
       for (int i=0;i<tempLength;i++)
       {
         tempRawString2[tempLength-i-1] = (char) (tempInts[i+index+2]);
       }
       String tempString2 = new String (tempRawString2);
       this.value       = new BStatusString(tempString2,BStatus.ok);
       index=index+tempInts[index+1];
       if ((tempInts[vifIndex] & 0x80) != 0) {continueReadingVII = true;}
       index++;
     }
     else if (currentDataChar == 255)
     { //0xFF: manufacturer specific VIFE follows
       if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing VIFE 1 0xFF"); }
       vifIndex++;
       currentDataChar = tempInts[vifIndex];
       currentDataChar = currentDataChar & 0x7f;
       vifIndexValue = currentDataChar;
       if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing VIFE 2 0x"+TextUtil.byteToHexString(currentDataChar)+" at index "+vifIndex); }
       if ((tempInts[vifIndex] & 0x80) != 0) {continueReadingVII = true;} else {continueReadingVII = false;}
       this.description   = "ManufacturerSpecific";
       this.orthogonalDescription = MbusEnhancedVifExtensionConvertor.getDescription(127, tempInts[vifIndex]);
       this.unitType      = BMbusUnit.none;
       this.exponent      = 0;
       index++;
     }
     else if (currentDataChar < 251)
     { //These are all the ordinary VIFE values
       if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing VIFE 1 0x"+TextUtil.byteToHexString(currentDataChar)+" at index "+vifIndex); }
       this.description   = MbusVifConvertor.getDescription(vifIndexValue, false).toString();
       this.unitType      = MbusVifConvertor.getUnits(vifIndexValue, false);
       this.exponent      = MbusVifConvertor.getValueExponent(vifIndexValue);
       index++;
     }
     if (continueReadingVII) //Have to do the process again but the index position for reading the VIFE may have chnaged from the fb or fd override code
     {
       vifIndex++;
       currentDataChar = tempInts[vifIndex];
       if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing VIFE 3 0x"+TextUtil.byteToHexString(currentDataChar)+" at index "+vifIndex); }
       if ((tempInts[vifIndex] & 0x80) != 0) {continueReadingVII = true;} else {continueReadingVII = false;}
       if (currentDataChar == 61)
       {
         this.unitType      = MbusVifConvertor.getUnits(currentDataChar, true);
         this.description   = MbusVifConvertor.getDescription(currentDataChar, true).toString();
       }
       else
       { //The byte held is part of the VIFE sequence
         currentDataChar = tempInts[vifIndex];
         vifIndex++;
         currentDataChar=currentDataChar & 0x7f;
         if (currentDataChar==0x7d)
         { this.exponent = this.exponent+3; }
         else if (currentDataChar>0x6f && currentDataChar<0x78)
         { this.exponent = (this.exponent + (currentDataChar & 7))-6; }
         else if (currentDataChar>0x77 && currentDataChar<0x7c)
         { this.offset = Math.pow(10,(currentDataChar & 3)-3); }
         else
         { if (currentDataChar==0x7f)
           { if (vifIndex >= tempInts.length) { return endOfFrame(tempInts); }
             this.orthogonalDescription = MbusEnhancedVifExtensionConvertor.getDescription(currentDataChar, tempInts[vifIndex]); }
           else
           { this.orthogonalDescription = MbusEnhancedVifExtensionConvertor.getDescription(currentDataChar, 0); }
         }
       }
     }
   }
   else
   { //VIFE not called nor has additional one following
     if (currentDataChar < 123)
     { this.description   = MbusVifConvertor.getDescription(vifIndexValue, false).toString();
       this.unitType      = MbusVifConvertor.getUnits(vifIndexValue, false);
       this.exponent      = MbusVifConvertor.getValueExponent(vifIndexValue);
       if (vifIndexValue == 0x78)
       { //Fabrication number as 8 BCD digits, least significant byte first in the frame
         if (index + 4 >= tempInts.length) { return endOfFrame(tempInts); }
         fabricationNumber = MbusTextUtil.intToHexString(((tempInts[index + 4] & 0xf0) >> 4),1);
         fabricationNumber = fabricationNumber + MbusTextUtil.intToHexString((tempInts[index + 4] & 0x0f),1);
         fabricationNumber = fabricationNumber + MbusTextUtil.intToHexString(((tempInts[index + 3] & 0xf0) >> 4),1);
         fabricationNumber = fabricationNumber + MbusTextUtil.intToHexString((tempInts[index + 3] & 0x0f),1);
         fabricationNumber = fabricationNumber + MbusTextUtil.intToHexString(((tempInts[index + 2] & 0xf0) >> 4),1);
         fabricationNumber = fabricationNumber + MbusTextUtil.intToHexString((tempInts[index + 2] & 0x0f),1);
         fabricationNumber = fabricationNumber + MbusTextUtil.intToHexString(((tempInts[index + 1] & 0xf0) >> 4),1);
         fabricationNumber = fabricationNumber + MbusTextUtil.intToHexString((tempInts[index + 1] & 0x0f),1);
       }
     }
     else if (vifIndexValue == 124)
     { //Plain text VIF: a length prefixed text precedes the value
       char [] tempRawString;
       String  tempString;
       int      tempLength; //temp variables used to hold varous bits of information as we work on this data type
       if (index+1 >= tempInts.length) { return endOfFrame(tempInts); }
       tempLength = tempInts[index+1];
       if (index+2+tempLength >= tempInts.length) { return endOfFrame(tempInts); }
       tempRawString = new char [tempLength];
       String   serialNumber;
       for (int i=0;i<tempLength;i++)
       {
        tempRawString[tempLength-i-1] = (char) tempInts[index+2+i];
       }
       serialNumber = new String (tempRawString);
       serialNumber = serialNumber + "  ";
       vifIndex = index + tempInts[index+1]+2;
       tempLength = 0;
       tempLength = tempInts[vifIndex];
       tempRawString = new char [tempLength];
       if (dataType == 0x0D)   // 0x0D is variable length datatype
       {
        if (vifIndex+1+tempLength > tempInts.length) { return endOfFrame(tempInts); }
        for (int i=0;i<tempLength;i++)
        {
          tempRawString[tempLength-i-1] = (char) tempInts[vifIndex+1+i];
        }
        tempString = new String (tempRawString);
        tempString = serialNumber + tempString;
        index = vifIndex+1+tempLength;
        this.value       = new BStatusString(tempString,BStatus.ok);
        return index;
       }
       else //This treats this like an integer and can change the string to double or whatever
       {
         MbusDataDecoderIEC870.ValueData tempValue = MbusDataDecoderIEC870.decode(vifIndex, tempInts,dataType, passiveDataOnly, mode2Active);
         tempString       = new String(tempValue.getValue().toString());
         tempString       = serialNumber + tempString;
         this.value       = new BStatusString(tempString,BStatus.ok);
         return tempValue.getIndex();
       }
     }
   }
   //Check for additonal VIFEs, we basically ignore this data for the moment
   index++;
   boolean   checkForVIFandVIFE = continueReadingVII;
   while (checkForVIFandVIFE)
   {
     if (index >= tempInts.length) { return endOfFrame(tempInts); }
     currentDataChar = tempInts[index];
     if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing addition VIFE 0x"+TextUtil.byteToHexString(currentDataChar)+" at index "+index); }
     if (currentDataChar == 255)
     {
       if (index+1 >= tempInts.length) { return endOfFrame(tempInts); }
       orthogonalDescription = MbusEnhancedVifExtensionConvertor.getDescription(127, tempInts[index+1]);
     }
     if ((currentDataChar & 0x80) != 0)
     { checkForVIFandVIFE = true; } else { checkForVIFandVIFE = false; }
     vifeCount++;
     index++;
     if (vifeCount > 9) {checkForVIFandVIFE=false;}
   }
   if(MbusToolkit.isTraceOn()) { MbusToolkit.trace(" Processing data from index "+index); }
   //Starting data proccessing proper
   //Now we have all the information for the data type we would like to strip off the data and continue decoding the next data block
   if (this.description.equals(BMbusDescription.date.toString())&&dataType==2)
   {
     dataType = 0x12;
   }
   else
   {
     if (this.description.equals(BMbusDescription.dateAndTime.toString()))
     { if (dataType==4) {dataType=0x13;}
       else if (dataType==3) {dataType=0x15;}
       else if (dataType==6) {dataType=0x14;}
     }
   }
   if (this.orthogonalDescription.equals(BMbusOrthogonalDescription.startDate)) { if (dataType==2) {dataType = 0x12;} else {dataType = 0x13;} }
   MbusDataDecoderIEC870.ValueData valueData = MbusDataDecoderIEC870.decode(startOfData, tempInts, dataType, passiveDataOnly, mode2Active);
   this.value      = valueData.getValue();
   if (this.value instanceof BStatusNumeric)
   {
     BStatusNumeric bsn = (BStatusNumeric)this.value;
     this.value = new BStatusNumeric((bsn.getValue()+this.offset)*Math.pow(10,this.exponent),BStatus.ok);
   }
   if (difeTariff!=0) {this.description = this.description + " Tariff " + difeTariff;}
   if (difeUnit!=0) {this.description = this.description + " SubUnit " + difeUnit;}
   return valueData.getIndex();  //we return with the position of the next byte to be processed
 }
 /**
 * Marks the current data block as not decodable because the frame ends
 * before the block does, and returns the frame length to end decoding.
 */
 private final int endOfFrame(int [] tempInts)
 {
   this.description = "None";
   this.value       = new BStatusString("No Data",BStatus.fault);
   return tempInts.length;
 }
 /**
 * Checks whether a point with the same unit, description, record number, function
 * and orthogonal description has already been decoded from this frame.
 * @param description
 * @param orthogonalDescription
 * @param unitType
 * @param recordNumber
 * @param function
 * @param exp
 * @return boolean
 */
 private final boolean alreadyExists(String description, BMbusOrthogonalDescription orthogonalDescription, BMbusUnit unitType, int recordNumber, BMbusFunction function, int exp)
 {
   boolean isExists = false;
   BMbusPointData baseData;
   for (int i=0;i<this.activedataInformation.size();i++)
   {
     baseData = (BMbusPointData)this.activedataInformation.get(i);
     if ( baseData.getUnit().equals(unitType) &&
          baseData.getDescription().equals(description) &&
          baseData.getRecordNumber()==recordNumber &&
          baseData.getFunction()==function &&
          baseData.getOrthogonalDescription().equals(orthogonalDescription))
     {
       isExists = true;
       i=this.activedataInformation.size()+1;
     }
   }
   return isExists;
 }
 /**
 * Simple methods for limiting the name space between the decoder and the calling
 * class. This gives us a lot of freedom to change how the decoder works without impacting
 * the calling class.
 */
 public final String getIdentNumber(){return this.identNumber;}
 public final String getSecondaryAddress(){return this.secondaryAddress;}
 public final String getManufacturer(){return this.manufacturer;}
 public final int getVersionNumber(){return this.versionNumber;}
 public final BMbusDeviceTypeId getDeviceTypeId(){return this.deviceTypeId;}
 public final int getAccess(){return this.access;}
 public final String getStatus(){return this.status;}
 public final boolean getStatusBit5(){return this.status5;}
 public final boolean getStatusBit6(){return this.status6;}
 public final boolean getStatusBit7(){return this.status7;}
 public final int getDifeUnit(){return this.difeUnit;}
 public final int getDifeTariff(){return this.difeTariff;}
 /**
 * This is where we return the data being held by this decoder. We return a list of
 * BMbusPointData decoded from the data stream in the decoder.
 * @return ArrayList
 */
 public final ArrayList getData(){return this.activedataInformation;}
 public final long getStorageBlockSize(){return this.blockSize;}
 public final long getStorageBlockDate(){return this.blockDate;}
 public final long getStorageBlockInterval(){return this.blockInterval;}
 public final int getManufacturersIndex(){return this.manufacturersIndex;}
 public final int[] getManufacturersTelegram(){return this.manufacturersTelegram;}
 public final String getFabricationNumber(){return fabricationNumber;}
 /**
 * A helper method for determining if a special function data block was found
 * @return boolean
 */
 public final boolean getSpecialFunctionFound(){return this.specialFunctionFound;}

 public final int getInputSlot(){return this.inputSlot;}
 public final void overrideParser(int slot){this.inputSlot = slot;}
 private final void initDefaults()
 {
   identNumber       = "";           //The serial number that is reported back from the device
   secondaryAddress  = "";           //Used to identify the device
   manufacturer      = "No Manufacturer";          //Three letter manufacturer code
   fabricationNumber = "";           //Fabrication number decoded from a VIF 0x78 data block
   versionNumber     = 0;            //The version number of the device as defined by the manufacturer
   deviceTypeId        = BMbusDeviceTypeId.other;      //The hexdecimal number denoting the device type
   difeUnit          = 0;  //This is the sub unit information 0,1,2...n
   access          = 0;            //The access number from the header
   status          = "";            //Text describing the status byte of the header
   this.storageNumber = 0;                 //The number associated with the storage type, nominally first been zero
   this.function      = BMbusFunction.instantaneous;            //The function taken from the DIF
   difeTariff  = 0;
   this.dataType     = 0;
   this.description   = "None";
   this.orthogonalDescription = BMbusOrthogonalDescription.none;
   this.unitType    = BMbusUnit.none;             //The actual unit for example Wh, Joules
   this.exponent    = 0;
   this.offset      = 0;
   this.vifStringFlag = false;
   this.status5       = false;              //This and the following booleans holds the values for the status flags
   this.status6       = false;
   this.status7       = false;
   vifString       = "";
   this.value         = new BStatusString("No Data",BStatus.ok);
   finishedAtIndex    = 0;
   recordNumber       = 1;
   lastRecordNumber   = 1;
   this.device        = null;
   this.network       = null;
   this.inputSlot     = 1;
   this.blockSize     = 0;
   this.blockDate     = 0;
   this.blockInterval = 0;
   this.manufacturersData  = false;
   this.manufacturersIndex = -1;
   this.specialFunctionFound      = false;
   this.maxSpecialFunctionQty     = 0;
   this.specialFunctionQty        = 0;

   this.activedataInformation = new ArrayList(); //The baseData decoded
 }
 //Constructors
 public MbusDecodeVariableFrame(byte[] bytes, BAbstractMbusNetwork network, BMbusDevice device, boolean multipleRecords, boolean mode2Active, int maxSpecialFunctionQty)
 {
   this(bytes, network, device, multipleRecords, mode2Active, maxSpecialFunctionQty, null);
 }
 public MbusDecodeVariableFrame(byte[] bytes, BAbstractMbusNetwork network, BMbusDevice device, boolean multipleRecords, boolean mode2Active, int maxSpecialFunctionQty, DecoderOverrides overrides)
 {
   initDefaults();
   int[] tempInts;
   tempInts = new int[bytes.length];
   for (int i=0;i<bytes.length;i++)
   { tempInts[i] = bytes[i] & 0xff; }
   init(tempInts, network, device, multipleRecords, mode2Active, maxSpecialFunctionQty, overrides);
 }
 public MbusDecodeVariableFrame(int[] data, BAbstractMbusNetwork network, BMbusDevice device, boolean multipleRecords, boolean mode2Active, int maxSpecialFunctionQty)
 {
   initDefaults();
   init(data, network, device, multipleRecords, mode2Active, maxSpecialFunctionQty, null);
 }
 public MbusDecodeVariableFrame(int[] data, BAbstractMbusNetwork network, BMbusDevice device, boolean multipleRecords, boolean mode2Active, int maxSpecialFunctionQty, DecoderOverrides overrides)
 {
   initDefaults();
   init(data, network, device, multipleRecords, mode2Active, maxSpecialFunctionQty, overrides);
 }
  public static class DecoderOverrides
  {
    public int inputSlot;
    public int recordNumber;
    private final void initDefaults()
    {
      this.inputSlot = 1;
      this.recordNumber = 1;
    }
    public DecoderOverrides()
    {
      initDefaults();
    }
  }
}
