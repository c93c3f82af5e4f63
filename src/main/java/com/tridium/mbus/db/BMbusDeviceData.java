package com.tridium.mbus.db;

import com.tridium.mbus.BMbusConfig;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.enums.BMbusDeviceTypeId;
import com.tridium.mbus.enums.BMbusFunction;
import com.tridium.mbus.enums.BMbusOrthogonalDescription;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * BMbusDeviceData keeps the data of a device together with its
 * point database.
 *
 */
public final class BMbusDeviceData
   extends BComponent
{
   //region Property "modelName"

   /**
    * Slot for the {@code modelName} property.
    * @see #getModelName
    * @see #setModelName
    */
   public static final Property modelName = newProperty(0, "", null);

   /**
    * Get the {@code modelName} property.
    * @see #modelName
    */
   public final String getModelName() { return getString(modelName); }

   /**
    * Set the {@code modelName} property.
    * @see #modelName
    */
   public final void setModelName(String v) { setString(modelName, v, null); }

   //endregion Property "modelName"

   //region Property "primaryAddress"

   /**
    * Slot for the {@code primaryAddress} property.
    * @see #getPrimaryAddress
    * @see #setPrimaryAddress
    */
   public static final Property primaryAddress = newProperty(0, 0, null);

   /**
    * Get the {@code primaryAddress} property.
    * @see #primaryAddress
    */
   public final int getPrimaryAddress() { return getInt(primaryAddress); }

   /**
    * Set the {@code primaryAddress} property.
    * @see #primaryAddress
    */
   public final void setPrimaryAddress(int v) { setInt(primaryAddress, v, null); }

   //endregion Property "primaryAddress"

   //region Property "secondaryAddress"

   /**
    * Slot for the {@code secondaryAddress} property.
    * @see #getSecondaryAddress
    * @see #setSecondaryAddress
    */
   public static final Property secondaryAddress = newProperty(Flags.READONLY, "", null);

   /**
    * Get the {@code secondaryAddress} property.
    * @see #secondaryAddress
    */
   public final String getSecondaryAddress() { return getString(secondaryAddress); }

   /**
    * Set the {@code secondaryAddress} property.
    * @see #secondaryAddress
    */
   public final void setSecondaryAddress(String v) { setString(secondaryAddress, v, null); }

   //endregion Property "secondaryAddress"

   //region Property "addressMode"

   /**
    * Slot for the {@code addressMode} property.
    * @see #getAddressMode
    * @see #setAddressMode
    */
   public static final Property addressMode = newProperty(0, BMbusAddressing.primary, null);

   /**
    * Get the {@code addressMode} property.
    * @see #addressMode
    */
   public final BMbusAddressing getAddressMode() { return (BMbusAddressing)get(addressMode); }

   /**
    * Set the {@code addressMode} property.
    * @see #addressMode
    */
   public final void setAddressMode(BMbusAddressing v) { set(addressMode, v, null); }

   //endregion Property "addressMode"

   //region Property "identNumber"

   /**
    * Slot for the {@code identNumber} property.
    * @see #getIdentNumber
    * @see #setIdentNumber
    */
   public static final Property identNumber = newProperty(Flags.READONLY, "", null);

   /**
    * Get the {@code identNumber} property.
    * @see #identNumber
    */
   public final String getIdentNumber() { return getString(identNumber); }

   /**
    * Set the {@code identNumber} property.
    * @see #identNumber
    */
   public final void setIdentNumber(String v) { setString(identNumber, v, null); }

   //endregion Property "identNumber"

   //region Property "manufacturer"

   /**
    * Slot for the {@code manufacturer} property.
    * @see #getManufacturer
    * @see #setManufacturer
    */
   public static final Property manufacturer = newProperty(Flags.READONLY, "", null);

   /**
    * Get the {@code manufacturer} property.
    * @see #manufacturer
    */
   public final String getManufacturer() { return getString(manufacturer); }

   /**
    * Set the {@code manufacturer} property.
    * @see #manufacturer
    */
   public final void setManufacturer(String v) { setString(manufacturer, v, null); }

   //endregion Property "manufacturer"

   //region Property "versionNumber"

   /**
    * Slot for the {@code versionNumber} property.
    * @see #getVersionNumber
    * @see #setVersionNumber
    */
   public static final Property versionNumber = newProperty(Flags.READONLY, 0, null);

   /**
    * Get the {@code versionNumber} property.
    * @see #versionNumber
    */
   public final int getVersionNumber() { return getInt(versionNumber); }

   /**
    * Set the {@code versionNumber} property.
    * @see #versionNumber
    */
   public final void setVersionNumber(int v) { setInt(versionNumber, v, null); }

   //endregion Property "versionNumber"

   //region Property "deviceTypeId"

   /**
    * Slot for the {@code deviceTypeId} property.
    * @see #getDeviceTypeId
    * @see #setDeviceTypeId
    */
   public static final Property deviceTypeId = newProperty(Flags.READONLY, BMbusDeviceTypeId.other, null);

   /**
    * Get the {@code deviceTypeId} property.
    * @see #deviceTypeId
    */
   public final BMbusDeviceTypeId getDeviceTypeId() { return (BMbusDeviceTypeId)get(deviceTypeId); }

   /**
    * Set the {@code deviceTypeId} property.
    * @see #deviceTypeId
    */
   public final void setDeviceTypeId(BMbusDeviceTypeId v) { set(deviceTypeId, v, null); }

   //endregion Property "deviceTypeId"

   //region Property "baudRate"

   /**
    * Slot for the {@code baudRate} property.
    * @see #getBaudRate
    * @see #setBaudRate
    */
   public static final Property baudRate = newProperty(Flags.READONLY, BMbusBaudRate.baud300, null);

   /**
    * Get the {@code baudRate} property.
    * @see #baudRate
    */
   public final BMbusBaudRate getBaudRate() { return (BMbusBaudRate)get(baudRate); }

   /**
    * Set the {@code baudRate} property.
    * @see #baudRate
    */
   public final void setBaudRate(BMbusBaudRate v) { set(baudRate, v, null); }

   //endregion Property "baudRate"

   //region Property "pointData"

   /**
    * Slot for the {@code pointData} property.
    * @see #getPointData
    * @see #setPointData
    */
   public static final Property pointData = newProperty(0, new BMbusPointData(), null);

   /**
    * Get the {@code pointData} property.
    * @see #pointData
    */
   public final BMbusPointData getPointData() { return (BMbusPointData)get(pointData); }

   /**
    * Set the {@code pointData} property.
    * @see #pointData
    */
   public final void setPointData(BMbusPointData v) { set(pointData, v, null); }

   //endregion Property "pointData"

   //region Property "pointDataInvalid"
   /**
    * Slot for the {@code pointDataInvalid} property.
    * @see #getPointDataInvalid
    * @see #setPointDataInvalid
    */
   public static final Property pointDataInvalid = newProperty(Flags.HIDDEN, false, null);

   /**
    * Get the {@code pointDataInvalid} property.
    * @see #pointDataInvalid
    */
   public final boolean getPointDataInvalid() { return getBoolean(pointDataInvalid); }

   /**
    * Set the {@code pointDataInvalid} property.
    * @see #pointDataInvalid
    */
   public final void setPointDataInvalid(boolean v) { setBoolean(pointDataInvalid, v, null); }
   //endregion Property "pointDataInvalid"

   //region Property "fcBitState"

   /**
    * Slot for the {@code fcBitState} property.
    * @see #getFcBitState
    * @see #setFcBitState
    */
   public static final Property fcBitState = newProperty(Flags.HIDDEN, false, null);

   /**
    * Get the {@code fcBitState} property.
    * @see #fcBitState
    */
   public final boolean getFcBitState() { return getBoolean(fcBitState); }

   /**
    * Set the {@code fcBitState} property.
    * @see #fcBitState
    */
   public final void setFcBitState(boolean v) { setBoolean(fcBitState, v, null); }

   //endregion Property "fcBitState"

   //region Property "fcBitInUse"

   /**
    * Slot for the {@code fcBitInUse} property.
    * @see #getFcBitInUse
    * @see #setFcBitInUse
    */
   public static final Property fcBitInUse = newProperty(0, false, null);

   /**
    * Get the {@code fcBitInUse} property.
    * @see #fcBitInUse
    */
   public final boolean getFcBitInUse() { return getBoolean(fcBitInUse); }

   /**
    * Set the {@code fcBitInUse} property.
    * @see #fcBitInUse
    */
   public final void setFcBitInUse(boolean v) { setBoolean(fcBitInUse, v, null); }

   //endregion Property "fcBitInUse"

   //region Property "justDetected"

   /**
    * Slot for the {@code justDetected} property.
    * @see #getJustDetected
    * @see #setJustDetected
    */
   public static final Property justDetected = newProperty(0, false, null);

   /**
    * Get the {@code justDetected} property.
    * @see #justDetected
    */
   public final boolean getJustDetected() { return getBoolean(justDetected); }

   /**
    * Set the {@code justDetected} property.
    * @see #justDetected
    */
   public final void setJustDetected(boolean v) { setBoolean(justDetected, v, null); }

   //endregion Property "justDetected"

   //region Property "txRxMbusConfig"

   /**
    * Slot for the {@code txRxMbusConfig} property.
    * Holds onto information about what Tx/Rx parameters were used to reach this device.
    * @see #getTxRxMbusConfig
    * @see #setTxRxMbusConfig
    */
   public static final Property txRxMbusConfig = newProperty(0, new BMbusConfig(), null);

   /**
    * Get the {@code txRxMbusConfig} property.
    * Holds onto information about what Tx/Rx parameters were used to reach this device.
    * @see #txRxMbusConfig
    */
   public final BMbusConfig getTxRxMbusConfig() { return (BMbusConfig)get(txRxMbusConfig); }

   /**
    * Set the {@code txRxMbusConfig} property.
    * Holds onto information about what Tx/Rx parameters were used to reach this device.
    * @see #txRxMbusConfig
    */
   public final void setTxRxMbusConfig(BMbusConfig v) { set(txRxMbusConfig, v, null); }

   //endregion Property "txRxMbusConfig"

   //region Type

   public final Type getType() { return TYPE; }
   /**
    * Used by getDynamicPointData elsewhere to pick out point records by type.
    */
   public static final Type TYPE = Sys.loadType(BMbusDeviceData.class);

   /**
    * Leaves every property at its default and adds no dynamic point records.
    */
   public BMbusDeviceData( )
   {

   }

   /**
    * Returns the point records added as dynamic properties, in slot order. The frozen pointData
    * slot is not dynamic and is never included. Returns an empty array when no records have been
    * added.
    */
   public final BMbusPointData[] getDynamicPointData( )
   {
      Property[] prop = getDynamicPropertiesArray( );
      // Typed as BMbusPointData so that trim yields a BMbusPointData[] the cast accepts.
      Array datasToBeReturned = new Array( BMbusPointData.class );
      for( int ii = 0; ii < prop.length; ii++ )
         if( prop[ii].getType().equals( BMbusPointData.TYPE ))
            datasToBeReturned.add( get( prop[ ii ] ) );
      return ( BMbusPointData[] )datasToBeReturned.trim();
   }

   /**
    * Copies the header fields, then adds each point as a dynamic property unless it matches one
    * already added. modelName is not set here and keeps its default. A null pointData array, or a
    * null element in it, fails with an exception.
    */
   public BMbusDeviceData( int primaryAddr, String secondaryAddr, String identNum, String manufact,
                           int versionNum, BMbusDeviceTypeId deviceTypeID, BMbusBaudRate baud,
                           BMbusPointData[] pointData, boolean fcState, boolean fcUse,
                           BMbusAddressing addressMode)
   {
      setPrimaryAddress( primaryAddr );
      setSecondaryAddress( secondaryAddr );
      setIdentNumber( identNum );
      setManufacturer( manufact );
      setVersionNumber( versionNum );
      setDeviceTypeId( deviceTypeID );
      setBaudRate( baud );
      setFcBitState( fcState );
      setFcBitInUse( fcUse );
      setAddressMode( addressMode );

      // Points are handled in array order, so when two incoming records match, the earlier one is
      // kept.
      for( int j = 0; j < pointData.length; ++j )
      {
         String desc = pointData[ j ].getDescription( );
         BMbusOrthogonalDescription ortho = pointData[ j ].getOrthogonalDescription( );
         BMbusFunction func = pointData[ j ].getFunction( );
         BMbusUnit unit = pointData[ j ].getUnit( );
         int recNum = pointData[ j ].getRecordNumber( );
         int expMult = pointData[ j ].getExponent( );
         int cycleNum = pointData[ j ].getCycleNumber( );
         int storeNum = pointData[ j ].getStorageNumber( );
         int slotNum = pointData[ j ].getMessageSlotNumber( );
         int mode = pointData[ j ].getDeviceMode();

         //*********************************
         //check for duplicate record elems
         //*********************************
         boolean inList = false;
         // Re-read on every pass so that records added earlier in this loop count too; duplicates
         // inside the incoming array are caught, at quadratic cost.
         BMbusPointData[] existingPoints = getDynamicPointData();
         for( int i = 0; i < existingPoints.length; ++i )
         {
            // The duplicate key is unit, description, orthogonal description, function, storage
            // number, cycle number, device mode and record number. Exponent and message slot
            // number are not compared, so records that differ only in those count as duplicates.
            if( existingPoints[ i ].getUnit( ).equals( unit ) )
            {
               if( existingPoints[ i ].getDescription( ).equals( desc ) )
               {
                  if(   existingPoints[ i ].getOrthogonalDescription( ).equals( ortho ))
                  {
                     if( existingPoints[ i ].getFunction( ).equals( func ) )
                     {
                        if( existingPoints[ i ].getStorageNumber( ) == storeNum )
                        {
                           if( existingPoints[ i ].getCycleNumber( ) == cycleNum )
                           {
                              if( existingPoints[ i ].getDeviceMode() == mode )
                              {
                                 if( existingPoints[ i ].getRecordNumber( ) == recNum )
                                 {
                                    inList = true;
                                    break;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
         if( !inList )
         {
            // Checked first so the trace string is built only when tracing is on.
            if(MbusToolkit.isTraceOn())
               MbusToolkit.trace("BMbusDeviceData: adding in " + desc
                                                        + ", unit= " + unit + ", ortho= " + ortho + ", function= " + func
                                                        + ", exponent= " + expMult + ", store= " + storeNum + ", rec= " + recNum
                                                        + ", cycle= " + cycleNum + ", slot= " + slotNum + ", mode= " + mode);
            // The trailing "?" asks the component to make the name unique, so every record gets
            // its own slot and none collides with the frozen pointData slot.
            add( BMbusDeviceData.pointData.getName() + "?", pointData[ j ], Flags.READONLY );
         }
         else
         {
            // A duplicate is dropped without error; it is reported only through the trace.
            if(MbusToolkit.isTraceOn())
               MbusToolkit.trace("BMbusDeviceData: Duplicate records, " +
                                                        "Units = " + unit +" ; Desc = " + desc);
         }
      }
   }
}
