/*
 * Decodes a received M-Bus long frame into device identity, status and data records. Both decoding
 * constructors read the C, A and CI fields from indexes 4, 5 and 6. Only when CI is 120, 122, 114
 * or 118 do they pass the whole frame to MbusDecodeVariableFrame and copy its results into the
 * fields that the getters return. For any other CI, all remaining fields keep the defaults from
 * initialize. The implicit superclass constructor leaves the inherited raw bytes null and the
 * response marked unsuccessful.
 */
package com.tridium.mbus.messages;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.enums.BMbusDeviceTypeId;
import com.tridium.mbus.utils.MbusDecodeVariableFrame;
import com.tridium.mbus.utils.MbusLogInputOutput;

import java.util.ArrayList;

/**
 MbusReceivedLongFrame holds information a device would return upon receiving from
 Master.
**/
public final class MbusReceivedLongFrame extends MbusResponseMessage
{
   public final String getIdentNumber()
   {
      return idBcdCoded;
   }

   public final String getSecondaryAddress()
   {
      return secondaryAdd;
   }

   public final String getManufacturer()
   {
      return manufacturer;
   }

   public final int getVersionNumber()
   {
      return versionNumber;
   }

   public final BMbusDeviceTypeId getDeviceTypeId()
   {
      return deviceTypeId;
   }

   public final int getAccess()
   {
      return access;
   }

   public final String getStatus()
   {
      return status;
   }

   public final ArrayList getData()
   {
      // Returns the stored list itself, not a copy; it is an empty list when no decoding took
      // place.
      return activedataInformation;
   }

   public final int getCField()
   {
      return cField;
   }

   public final int getPrimaryAddress()
   {
      return aField;
   }

   public final int getCIField()
   {
      return cIField;
   }

   public final long getStorageBlockSize()
   {
      return storageBlockSize;
   }

   public final long getStorageBlockDate()
   {
      return storageBlockDate;
   }

   public final long getStorageBlockInterval()
   {
      return storageBlockInterval;
   }
   
   public final int getManufacturerIndex()
   {
     // This stays -1 unless the response-based constructor decoded the frame.
     return manufacturersIndex;
   }
   
   /**
    * The telegram, as unsigned byte values, that the manufacturer index points into.
    */
   public final int[] getManufacturerTelegram()
   {
     // This is null unless the response-based constructor decoded the frame, because initialize
     // never sets it.
     return manufacturersTelegram;
   }
   
   public final String getFabricationNumber()
   {
     return fabNumber;
   }
   
   public final boolean getStatusBit5()
   {
     return status5;
   }

   public final boolean getStatusBit6()
   {
     return status6;
   }
   
   public final boolean getStatusBit7()
   {
     return status7;
   }
   
   public final boolean getFurtherDataIndicated()
   {
     // Set only by the response-based constructor, from the decoder's special-function result.
     return furtherDataAvailable;
   }

   private void initialize()
   {
      // Gives every field a defined value, so when decoding is skipped the getters return empty
      // strings, zeros, false, or the other device type.
      cField = 0;
      aField = 0;
      cIField = 0;
      idBcdCoded = "";
      manufacturer = "";
      fabNumber = "";
      versionNumber = 0;
      deviceTypeId = BMbusDeviceTypeId.other;
      access = 0;
      status = "";
      secondaryAdd = "";
      manufacturersIndex = -1;
      status5 = false;
      status6 = false;
      status7 = false;
      tariff = 0;
      integer = 0;
      storageBlockSize = 0;
      storageBlockDate = 0;
      storageBlockInterval = 0;
      furtherDataAvailable = false;
      activedataInformation = new ArrayList();
   }
   
   /**
   Decodes a long frame given as unsigned byte values.
   */
   public MbusReceivedLongFrame(int[] in, BAbstractMbusNetwork network, boolean multipleRecords, int maxSpecialFunctionQty)
   {
      // in must hold at least 7 values, already unsigned in the range 0 to 255; shorter input
      // makes the index reads below throw.
      this.initialize();
      
      // The indexes follow the long-frame layout built by MbusMessage.write: 0 start, 1 and 2
      // length, 3 start, then C, A and CI.
      this.cField = in[4];
      this.aField = in[5];
      this.cIField = in[6];
      
      if ((this.cIField == 120)
      || (this.cIField == 122)
      || (this.cIField == 114)
      || (this.cIField == 118))
      {
         // CI 118 alone switches the decoder to mode 2.
         boolean mode2Active = false;
         if (this.cIField == 118)
         {
            mode2Active = true;
         }

         // This constructor passes no device, and it copies fewer results: the status bits, the
         // manufacturer index and telegram, and the further-data flag keep their defaults.
         MbusDecodeVariableFrame vf = new MbusDecodeVariableFrame(in, network, null, multipleRecords, mode2Active, maxSpecialFunctionQty);
         this.idBcdCoded = vf.getIdentNumber();
         this.manufacturer = vf.getManufacturer();
         this.versionNumber = vf.getVersionNumber();
         this.deviceTypeId = vf.getDeviceTypeId();
         this.access = vf.getAccess();
         this.status = vf.getStatus();
         this.secondaryAdd = vf.getSecondaryAddress();
         this.fabNumber = vf.getFabricationNumber();
         this.activedataInformation = vf.getData();
         this.storageBlockSize = vf.getStorageBlockSize();
         this.storageBlockDate = vf.getStorageBlockDate();
         this.storageBlockInterval = vf.getStorageBlockInterval();
      }
   }

   /**
   Decodes a long frame from a response message.
   */
   public MbusReceivedLongFrame(MbusResponseMessage response, BAbstractMbusNetwork network,  BMbusDevice device,
                         boolean multipleRecords, int maxSpecialFunctionQty)
   {
     // Same as the full constructor, with no decoder overrides.
     this(response, network, device, multipleRecords, maxSpecialFunctionQty, null);
   }
   
   public MbusReceivedLongFrame(MbusResponseMessage response, BAbstractMbusNetwork network,  BMbusDevice device,
                         boolean multipleRecords, int maxSpecialFunctionQty, MbusDecodeVariableFrame.DecoderOverrides overrides)
   {
     this.initialize();
     
     if (MbusLogInputOutput.log.isTraceOn())
     {
       MbusLogInputOutput.log.trace("Input(FirstRecord):- " + response.toDebugString());
     }
     
     // The response must hold at least 7 raw bytes; fewer make the index reads below throw.
     byte[] bytes = response.getBytes();
     int[] in = new int[bytes.length];

     for (int i = 0; i < bytes.length; i++)
     {
        // Masks each signed byte to its unsigned value, e.g. byte -1 becomes 255, so the decoder
        // and the CI comparisons see values from 0 to 255.
        in[i] = bytes[i] & 0xff;
     }      
     
     this.cField = in[4];
     this.aField = in[5];
     this.cIField = in[6];

     // The address is recorded before the CI check, so the network keeps it even when the frame is
     // not decoded.
     if (network != null)
     {
       // hack to store last primary address found on network  
       network.setPrimarySearchAddress(this.aField);    
     }

     if ((this.cIField == 120)
    || (this.cIField == 122)
    || (this.cIField == 114)
    || (this.cIField == 118))
     {
       boolean mode2Active = false;
       if (this.cIField == 118)
       {
         mode2Active = true;
       }
       
       // The device and the overrides go through to the decoder, unlike the int[] constructor,
       // which passes null for the device.
       MbusDecodeVariableFrame vf = new MbusDecodeVariableFrame(in, network, device, multipleRecords, mode2Active, maxSpecialFunctionQty, overrides);
       this.idBcdCoded = vf.getIdentNumber();
       this.manufacturer = vf.getManufacturer();
       this.versionNumber = vf.getVersionNumber();
       this.deviceTypeId = vf.getDeviceTypeId();
       this.access = vf.getAccess();
       this.status = vf.getStatus();
       this.secondaryAdd = vf.getSecondaryAddress();
       this.fabNumber = vf.getFabricationNumber();
       this.status5 = vf.getStatusBit5();
       this.status6 = vf.getStatusBit6();
       this.status7 = vf.getStatusBit7();
       this.activedataInformation = vf.getData();
       this.storageBlockSize = vf.getStorageBlockSize();
       this.storageBlockDate = vf.getStorageBlockDate();
       this.storageBlockInterval = vf.getStorageBlockInterval();
       this.manufacturersIndex = vf.getManufacturersIndex();
       this.manufacturersTelegram = vf.getManufacturersTelegram();
       this.furtherDataAvailable = vf.getSpecialFunctionFound();
     }
   }

   String idBcdCoded;
   String manufacturer;
   String fabNumber;
   int cField;
   int aField;
   int cIField;
   int versionNumber;
   long tariff;
   long integer;
   long storageBlockSize;
   long storageBlockDate;
   long storageBlockInterval;
   BMbusDeviceTypeId deviceTypeId;
   int access;
   String status;
   String secondaryAdd;
   int manufacturersIndex;
   int[] manufacturersTelegram;
   boolean status5;
   boolean status6;
   boolean status7;
   boolean furtherDataAvailable;
   /**
    * Holds the decoder's data records; decoding replaces the list rather than adding to it.
    */
   private ArrayList activedataInformation;
}
