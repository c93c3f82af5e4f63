/*
 * Reads one value from an M-Bus meter and appends it to a local history. The no-argument doExecute
 * builds a lock source from the handle and hands it to the worker overload, which passes it to
 * every bus send; the lock is then released whatever the outcome. The worker checks state,
 * re-selects a secondary-addressed meter, resets it if needed and switches its readout mode. Each
 * cycle then requests data, checks the reply's address and filters its records by this component's
 * properties. Each match is written, converted, to a numeric or boolean trend history. When
 * nothing matches, a manufacturer-specific definition element decodes the telegram's manufacturer
 * bytes instead. postExecute runs imports through the network's asynchronous queue.
 */
package com.tridium.mbus.history;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusFunction;
import com.tridium.mbus.enums.BMbusNumberType;
import com.tridium.mbus.enums.BMbusOrthogonalDescription;
import com.tridium.mbus.enums.BMbusUnit;
import com.tridium.mbus.messages.MbusReceivedLongFrame;
import com.tridium.mbus.messages.MbusReqUd2Message;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndNkeMessage;
import com.tridium.mbus.messages.MbusSndUdMessage;
import com.tridium.mbus.mspec.BManuSpecDefElement;
import com.tridium.mbus.types.BMbusCommand;
import com.tridium.mbus.utils.MbusDataSort;
import com.tridium.mbus.utils.MbusLogInputOutput;
import com.tridium.mbus.utils.MbusSortedDataInformation;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.driver.BDevice;
import javax.baja.driver.history.BHistoryImport;
import javax.baja.driver.point.conv.BLinearConversion;
import javax.baja.history.BBooleanTrendRecord;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BIHistoryRecordSet;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Lexicon;

/**
 * The BMbusHistoryImport represents a piece of mbus data defined by the manufacturer to be the 
 * value representing that meter. A series of histories can be setup to amme 
 * the requests for a particular meters data.
 */
public final class BMbusHistoryImport extends BHistoryImport
{

/*
 The Meter specific string description
 */ 
  public static final Property description = newProperty(Flags.HIDDEN, "" , null);

  /**
   * Text filter handed to MbusDataSort.sort to pick the matching data record from the meter's
   * response.
   */
  public String getDescription() {return getString(description);}

  public void setDescription(String v) { setString(description , v, null);}

/*
This represents description relating to data stored to show series 
of data that is not distinguishable by the short header description
alone
*/
  public static final Property orthogonalDescription = newProperty(Flags.HIDDEN, BMbusOrthogonalDescription.none, null);
  /**
   * Also handed to MbusDataSort.sort, so records sharing a short description can be told apart.
   */
  public BMbusOrthogonalDescription getOrthogonalDescription() {return (BMbusOrthogonalDescription)get(orthogonalDescription);}
  public void setOrthogonalDescription(BMbusOrthogonalDescription v) { set(orthogonalDescription, v, null);}
  
  /**
   * Record function, such as instantaneous, used by MbusDataSort.sort to select the record.
   */
  public static final Property function = newProperty(0 , BMbusFunction.instantaneous, null);
  public BMbusFunction getFunction() {return (BMbusFunction)get(function);}
  public void setFunction(BMbusFunction v) { set(function, v, null);}
  
  /**
   * Exponent handed to MbusDataSort.sort with the other selection criteria; it defaults to 1.
   */
  public static final Property exponent = newProperty(0 , 1, null);
  public int getExponent() {return getInt(exponent);}
  public void setExponent(int v) { setInt(exponent, v, null);}
  
  public static final Property numberType = newProperty(Flags.HIDDEN, BMbusNumberType.notKnown, null);
  public BMbusNumberType getNumberType() {return (BMbusNumberType)get(numberType);}
  public void setNumberType(BMbusNumberType v) { set(numberType, v, null);}
  
  /**
   * Unit filter; the first criterion after the frame in the MbusDataSort.sort call.
   */
  public static final Property mbusUnit = newProperty(Flags.HIDDEN, BMbusUnit.none, null);
  public BMbusUnit getMbusUnit() {return (BMbusUnit)get(mbusUnit);}
  public void setMbusUnit(BMbusUnit v) { set(mbusUnit, v, null);}
  
  /**
   * Record number passed to MbusDataSort.sort as part of the record selection.
   */
  public static final Property recordNumber = newProperty(0 , 0, null);
  public int getRecordNumber() {return getInt(recordNumber);}
  public void setRecordNumber(int v) { setInt(recordNumber, v, null);}
  
  
  /**
   * Message slot number passed to MbusDataSort.sort as part of the record selection.
   */
  public static final Property messageSlotNumber = newProperty(0 , 0, null);
  public int getMessageSlotNumber() {return getInt(messageSlotNumber);}
  public void setMessageSlotNumber(int v) { setInt(messageSlotNumber, v, null);}
  
  /**
   * Storage number passed to MbusDataSort.sort as part of the record selection.
   */
  public static final Property storageNumber = newProperty(0 , 0, null);
  public int getStorageNumber() {return getInt(storageNumber);}
  public void setStorageNumber(int v) { setInt(storageNumber, v, null);}
  
  /**
   * Readout mode the meter must be in before data is requested. It is compared with the device's
   * readout mode number, and on a mismatch the device's first BMbusCommand child is asked to
   * change to it. The facet sets the editor field width to 2.
   */
  public static final Property deviceMode = newProperty(16 , 0, BFacets.make("fieldWidth", BInteger.make(2)));
  public int getDeviceMode() {return getInt(deviceMode);}
  public void setDeviceMode(int v) { setInt(deviceMode, v, null);}

  /**
   * Written into the history config's valueFacets entry every time a record is stored, whether the
   * history is new or reconfigured.
   */
  public static final Property facets = newProperty(0 , BFacets.DEFAULT, null);
  public BFacets getFacets() {return (BFacets)get(facets);}
  public void setFacets(BFacets v) { set(facets, v, null);}

  /**
   * Applied to numeric values only, as value * scale + offset. For example, a raw 12345 with scale
   * 0.001 and offset 0 is stored as 12.345. Boolean values are stored unconverted.
   */
  public static final Property conversion = newProperty(0  , BLinearConversion.DEFAULT, BFacets.make("fieldEditor", "driver:LinearConversionFE"));
  public BLinearConversion getConversion() {return (BLinearConversion)get(conversion);}
  public void setConversion(BLinearConversion v) { set(conversion, v, null);}
  
  /**
   * Resolved against the network to a BManuSpecDefElement, but only used when MbusDataSort.sort
   * finds no matching record.
   */
  public static final Property manuSpecDefElementOrd = newProperty(0  , BOrd.NULL, null);
  public BOrd getManuSpecDefElementOrd() {return (BOrd)get(manuSpecDefElementOrd);}
  public void setManuSpecDefElementOrd(BOrd v) { set(manuSpecDefElementOrd, v, null);}
  
  public Type getType() {return TYPE;}
  public static final Type TYPE = Sys.loadType(BMbusHistoryImport.class);

  /**
   * Name of the history config property that holds the facets copied from this import.
   */
  private static final String VALUE_FACETS = "valueFacets";
  /**
   * Supplies the localized text for each failure status set by executeFail.
   */
  private static Lexicon lex = Lexicon.make(BMbusHistoryImport.class );
  
 /**
 * Execute the import.
 */
  public void doExecute()
  { 
    // The same string goes to every sendMBusSync call and to unlockSends, tying the sends of this
    // run to the one unlock.
    String lockSource = (new StringBuffer().append("HistImp").append(getHandle())).toString() ;
    // The network must be a BAbstractMbusNetwork; the cast happens before the try block, so a
    // failure here skips both the worker and the unlock.
    BAbstractMbusNetwork net = (BAbstractMbusNetwork)getNetwork() ;
    try
    {
      // Exceptions are already caught inside the worker; the catch below only sees other
      // throwables.
      doExecute(net,lockSource);
    }
    catch (Throwable e)
    {
      // any failure is swallowed, sends are still unlocked
    }
    finally
    {
      // In finally, so the sends are unlocked after a normal return, an early return or a thrown
      // error alike.
      net.unlockSends(lockSource) ;
    }
  }

  /**
   * Execute the import.
   */
  public void doExecute(BAbstractMbusNetwork net,Object lockSource)
  {
    try
    {
      // A stopped component returns here without touching the execution status.
      if (!isRunning()) return;
      boolean trace=MbusToolkit.isTraceOn();
      // An invalid history id ends the run with only a trace line and no status change.
      if (!getHistoryId().isValid())
      {
        if (trace)MbusToolkit.trace("History Id is invalid") ;
        return;
      }
      /* parent is the history ext */
      BMbusDevice dev = (BMbusDevice)getDevice();
      // Both are required for the sends below; this also returns before executeInProgress, so the
      // status is left as it was.
      if (dev==null||net==null)
      {
        MbusToolkit.error("Could not find valid device or network") ;
        return;
      }
      // From here on, the later paths set either an ok or a failure status.
      executeInProgress();

      // All writes below go through this database. A numeric or boolean history with this import's
      // id is created or reconfigured on demand.
      BHistoryDatabase db = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase();
      if (db==null)
      {
          executeFail(lex.getText("BMbusHistoryImport.databaseError"));
          MbusToolkit.error("Could not find database") ;
          return;
      }
      // Timeout = transmit/receive time for 2 bytes plus the time for the message itself, both at
      // the device's baud rate. The same formula is used for every send below.
      if (dev.getAddressMode()!=BMbusAddressing.primary)
      {
        //Re-send the secondary address to make sure it is correct
        //this is the equivalent of selection
        //primary addressing doesn't need selecting each time.
        MbusSndUdMessage sndUd = new MbusSndUdMessage(dev,net);
        sndUd.setMessageBaudRate(dev.getBaudRate());
        long timeoutLength = MBusTxTimings.calculateTxRxTime(2,dev.getBaudRate())+
                             MBusTxTimings.calculateTxRxTime(sndUd,dev.getBaudRate());
        MbusResponseMessage rsp = (MbusResponseMessage)net.sendMBusSync(dev.getTxTimingsReference(),lockSource,sndUd,timeoutLength);
        // Only a detected collision stops the run; a null response is not treated as a failure
        // here.
        if (rsp!=null&&rsp.getCollisionDetected())
        {
          executeFail(lex.getText("BMbusGeneral.busSelectionFailure"));
          net.unlockSends(lockSource) ;
          // The thrown exception reaches the catch at the end of the worker, whose executeFail(e)
          // then replaces the text status just set.
          throw new Exception("Secondary address selection collision");
        }
        // After a successful selection the device's FCB state is recorded as true.
        dev.setFcBitState(true);
      }

      // The reset's response is not examined. For a non-primary meter, selection is sent again
      // afterwards, with the same collision handling as above.
      if (dev.getResetRequired())
      {
        MbusSndNkeMessage sndNke = new MbusSndNkeMessage(dev, net, 0);
        sndNke.setMessageBaudRate(dev.getBaudRate());
        if (MbusLogInputOutput.log.isTraceOn())MbusLogInputOutput.log.trace("History Reset to Meter:- " + dev.getPrimaryAddress() + "Sec Add= "+ dev.getSecondaryAddress());

        long timeoutLength = MBusTxTimings.calculateTxRxTime(2,dev.getBaudRate())+
                             MBusTxTimings.calculateTxRxTime(sndNke,dev.getBaudRate());

        net.sendMBusSync(dev.getTxTimingsReference(),lockSource,sndNke,timeoutLength);
        if (dev.getAddressMode()!=BMbusAddressing.primary)
        {
          //Re-send the secondary address to make sure it is correct
          MbusSndUdMessage sndUd = new MbusSndUdMessage(dev,net);
          sndUd.setMessageBaudRate(dev.getBaudRate());
          timeoutLength = MBusTxTimings.calculateTxRxTime(2,dev.getBaudRate())+
                             MBusTxTimings.calculateTxRxTime(sndUd,dev.getBaudRate());
          MbusResponseMessage rsp = (MbusResponseMessage)net.sendMBusSync(dev.getTxTimingsReference(),lockSource,sndUd,timeoutLength);
          if (rsp!=null&&rsp.getCollisionDetected())
          {
            executeFail(lex.getText("BMbusGeneral.busSelectionFailure"));
            net.unlockSends(lockSource) ;
            throw new Exception("Secondary address selection collision");
          }
        }
        // Runs after a reset in both addressing modes, unlike the earlier one, which runs only for
        // non-primary addressing.
        dev.setFcBitState(true);
      }
      //determine if mode is correct if not send mode change
      boolean modeOk = false ; 
      // No command is needed when the meter already reports the wanted mode.
      if (getDeviceMode() == dev.getReadoutModeNumber())
      {
        modeOk = true;
      }
      else
      {
        // Only the first BMbusCommand child is used. With none, the mode stays not ok and the
        // import fails.
        BMbusCommand[] commands = dev.getChildren(BMbusCommand.class);
  
        if (commands.length > 0)
        {
          if (commands[0].changeMode(getDeviceMode()))
          {
            modeOk = true;
          }
        }
      }
  
      // A mode mismatch fails the run before any data request is sent.
      if (!modeOk)
      {
        executeFail(lex.getText("BMbusHistoryImport.incorrectMeterMode"));
        return;
      }      
  
  
      boolean cycleFailed = false;
      // One request per cycle. With a cycle quantity of zero no request is sent and control goes
      // straight to the final executeOk.
      for (int cycle=0;cycle<dev.getCycleQuantity();cycle++)
      {
        MbusReqUd2Message requestMessage = new MbusReqUd2Message(dev,net);
        requestMessage.setMessageBaudRate(dev.getBaudRate());
        if (MbusLogInputOutput.log.isTraceOn())MbusLogInputOutput.log.trace("History to Meter:- " + dev.getPrimaryAddress()
                                        + "  Sec Add= "+ dev.getSecondaryAddress() + "  Cycle= " + cycle);
        long timeoutLength = MBusTxTimings.calculateTxRxTime(2,dev.getBaudRate())+
                             MBusTxTimings.calculateTxRxTime(requestMessage,dev.getBaudRate());
        // Blocks until the response arrives or the computed timeout passes.
        MbusResponseMessage responseMessage = (MbusResponseMessage)net.sendMBusSync(dev.getTxTimingsReference(),lockSource,requestMessage,timeoutLength);
           
        // A null or unsuccessful response records responseFail and moves on to the next cycle.
        if (responseMessage!=null&&responseMessage.getSuccessfulResponse())
        {
          byte[] rspBytes = responseMessage.getBytes();
          // Responses of 8 bytes or fewer are rejected as short messages and the next cycle is
          // tried.
          if (rspBytes.length > 8)
          {  
            //Pass live device to long frame to allow
            //temporary poll of multi telegram meters
            //better here to populate device than pass into datasort
            //as we want to bypass maxSpecialRead when querying mute meters for history 
            MbusReceivedLongFrame lf = new MbusReceivedLongFrame(responseMessage,net,dev,dev.getAllowMultipleRecords(),dev.getMaxSpecialFunctionReads());
            // Meter status and the manufacturer status bits are copied from each parsed frame
            // before the address is checked.
            dev.setMbusMeterStatusDescription(lf.getStatus());
            dev.setManufacturerStatusBit5(lf.getStatusBit5());
            dev.setManufacturerStatusBit6(lf.getStatusBit6());
            dev.setManufacturerStatusBit7(lf.getStatusBit7());
            
            // Primary mode compares primary addresses; both secondary modes compare secondary
            // addresses. Any other mode is accepted without a check.
            boolean badAddress = false;
            if (dev.getAddressMode().equals(BMbusAddressing.primary))
            {
              if (dev.getPrimaryAddress()!=lf.getPrimaryAddress()) badAddress=true ;
            }
            else if (dev.getAddressMode().equals(BMbusAddressing.secondary ))
            {
              if (!dev.getSecondaryAddress().equals(lf.getSecondaryAddress())) badAddress=true ;
            }
            else if (dev.getAddressMode().equals(BMbusAddressing.secondaryExtended))
            {
              if (!dev.getSecondaryAddress().equals(lf.getSecondaryAddress())) badAddress=true ;
            }
            // A mismatch ends the whole run; the remaining cycles are not tried.
            if (badAddress)
            {
              executeFail(lex.getText("BMbusHistoryImport.incorrectAddress"));
              return;
            }
            
            // An empty fabrication number leaves the device's stored value unchanged.
            if (!lf.getFabricationNumber().equals(""))
            {
                dev.setFabricationNumber(lf.getFabricationNumber());
            }   
            //determine if the frame is a response from a mfr specific report 
            //any control relating data can be exposed here
            // The manufacturer-specific bytes of this frame; null when it has none.
            int[] manufacturersData = null;
            if (lf.getManufacturerIndex()!=-1)
            {
              // Copies from the manufacturer index to the end of the telegram holding it, leaving off
              // the trailing checksum and stop bytes. For example, a 40-byte telegram with index 30
              // gives 8 values. Bytes are taken unsigned (0..255), as the definition elements expect.
              int[] mfrTelegram = lf.getManufacturerTelegram();
              int mfrDataStart = lf.getManufacturerIndex();
              int mfrDataLength = mfrTelegram.length-mfrDataStart-2 ;
              manufacturersData = new int[mfrDataLength];
              for (int i=0;i<mfrDataLength;i++)
              {
                manufacturersData[i] = mfrTelegram[mfrDataStart+i] & 0xFF;
              }
            }
            // Returns the records of the frame that match this import's selection properties; the
            // result can be null or empty.
            MbusSortedDataInformation[] sortedDataInformation = MbusDataSort.sort(lf,getMbusUnit(),
                                   getDescription(),getOrthogonalDescription(),getMessageSlotNumber(),getRecordNumber(),
                                   getStorageNumber(),getFunction(),getExponent(),false);
           
            BHistoryConfig hc = null ;
            BIHistoryRecordSet historyRecordSet = null ;
            // Each matching record is converted, the history is created or reconfigured, and the
            // record is appended if it is new enough.
            if (sortedDataInformation!=null&&sortedDataInformation.length!=0)
            {
              for (int i=0;i<sortedDataInformation.length;i++)
              {
                // Example: a raw 250 with scale 0.1 and offset 2 is stored as 27.0 with status ok,
                // stamped with the record's own date.
                if (sortedDataInformation[i].value instanceof BStatusNumeric)
                {
                  double value = ((BStatusNumeric)sortedDataInformation[i].value).getValue();
                  value = (value*getConversion().getScale())+getConversion().getOffset();
                  // The record type of the config follows the value's type, numeric or boolean, so
                  // one history id holds one record type at a time.
                  hc = new BHistoryConfig(getHistoryId(), BTypeSpec.make(BNumericTrendRecord.TYPE )); 
                  historyRecordSet = new BNumericTrendRecord();
                  BNumericTrendRecord rec = (BNumericTrendRecord )historyRecordSet; 
                  rec.set(sortedDataInformation[i].date, value, BStatus.ok);
                  historyRecordSet = rec ;
                }
                else if (sortedDataInformation[i].value instanceof BStatusBoolean)
                {
                  boolean value = ((BStatusBoolean)sortedDataInformation[i].value).getValue();
                  hc = new BHistoryConfig(getHistoryId(), BTypeSpec.make(BBooleanTrendRecord.TYPE ));
                  historyRecordSet = new BBooleanTrendRecord();
                  BBooleanTrendRecord rec = (BBooleanTrendRecord)historyRecordSet;
                  rec.set(sortedDataInformation[i].date,  value, BStatus.ok);
                  historyRecordSet = rec ;
                }
                //  set up the HistoryConfig parms for the history.
                BHistoryConfig config = makeLocalConfig(hc);
                // The history is always configured in the station's local time zone.
                config.setTimeZone(BTimeZone.getLocal());
                
                // valueFacets is set when the new config already has the property, and added
                // otherwise, so the facets end up in the config either way.
                if (hc.get(VALUE_FACETS) != null)
                {            
                  config.set(VALUE_FACETS, getFacets());
                }
                else
                {
                  config.add(VALUE_FACETS, getFacets());
                }
            
                // A new history is created with the config; an existing one is reconfigured to
                // match it.
                if (!db.exists(getHistoryId()))
                {
                  db.createHistory(config) ;
                }
                else
                {
                  db.reconfigureHistory(config);
                }
                BIHistory hist = db.getHistory(getHistoryId());
                BAbsTime expectedTime = hist.getLastTimestamp(); 
                // Only records later than the newest stored one are appended. For example, with a
                // last timestamp of 10:00, records dated 09:45 or 10:00 are dropped.
                if (sortedDataInformation[i].date.getMillis()>expectedTime.getMillis())
                {
                  hist.append(historyRecordSet);
                }          
              }
              // One good frame completes the import; any cycles left are not run.
              executeOk();
              return;
            }
            else
            {
              //perform manufacturer related operation if available
              if (!getManuSpecDefElementOrd().isNull())
              {
                // The ord is resolved with the network as its base.
                BManuSpecDefElement mfrDefElement = (BManuSpecDefElement)getManuSpecDefElementOrd().get(net); 
                // Gets the manufacturer bytes extracted above, or null when the frame has no
                // manufacturer index.
                BStatusValue value = mfrDefElement.getValue(manufacturersData);
  
                if (value instanceof BStatusNumeric)
                {
                  double finalValue = ((BStatusNumeric)value).getValue();
                  finalValue = (finalValue*getConversion().getScale())+getConversion().getOffset();
                  hc = new BHistoryConfig(getHistoryId(), BTypeSpec.make(BNumericTrendRecord.TYPE ));
                  historyRecordSet = new BNumericTrendRecord();
                  BNumericTrendRecord rec = (BNumericTrendRecord)historyRecordSet;
                  // Decoded values carry the current time, not a date taken from the meter.
                  rec.set( BAbsTime.now(), finalValue, BStatus.ok);
                  historyRecordSet = rec ;
                }
                else if (value instanceof BStatusBoolean)
                {
                  boolean finalValue = ((BStatusBoolean)value).getValue();
                  hc = new BHistoryConfig(getHistoryId(), BTypeSpec.make(BBooleanTrendRecord.TYPE ));
                  historyRecordSet = new BBooleanTrendRecord();
                  BBooleanTrendRecord rec = (BBooleanTrendRecord )historyRecordSet; 
                  rec.set( BAbsTime.now(), finalValue, BStatus.ok);
                  historyRecordSet = rec ;
                }
                //  set up the HistoryConfig parms for the history.
                BHistoryConfig config = makeLocalConfig(hc);
                config.setTimeZone(BTimeZone.getLocal());
                
                if (hc.get(VALUE_FACETS) != null)
                {            
                  config.set(VALUE_FACETS, getFacets());
                }
                else
                {
                  config.add(VALUE_FACETS, getFacets());
                }
  
                if ( !db.exists(getHistoryId()))
                {
                  db.createHistory(config) ;
                }
                else
                {
                  db.reconfigureHistory(config);
                }
                BIHistory hist = db.getHistory(getHistoryId());
                BAbsTime expectedTime = hist.getLastTimestamp();            
  
                // The append happens only if the current time is later than the history's last
                // timestamp.
                if ( BAbsTime.now().getMillis()>expectedTime.getMillis())
                {
                  hist.append( historyRecordSet );
                }            
                // As with sorted data, success ends the run without further cycles.
                executeOk();
                return;
              }
            }
          }
          else
          {
            // The failure text is recorded and the loop continues; a later cycle may still end the
            // run with executeOk.
            executeFail(lex.getText("BMbusHistoryImport.shortMessage"));
            cycleFailed = true;
          }
        }
        else
        {
          // The same handling applies to a missing or unsuccessful response.
          executeFail(lex.getText("BMbusHistoryImport.responseFail"));
          cycleFailed = true;
        }
      }
    
      // Reached when no cycle returned early, including when the cycle quantity is zero; a
      // failed cycle's status is kept.
      if (!cycleFailed) executeOk();
    }
    catch (Exception e)
    {
      // Catches exceptions raised in any step above, including the selection collisions, and
      // records the exception as the failure cause.
      executeFail(e);
      MbusToolkit.error("Could not amend history", e) ;
    }
  }

  /**
   * When running, the execute action is queued on the network's asynchronous queue. The device is
   * taken as the grandparent, above the history device extension. When the import is not running,
   * nothing is queued and null is returned.
   */
  protected IFuture postExecute(Action action, BValue value, Context context)
  {
    if (isRunning())
    {
      BDevice device = (BDevice)getParent().getParent();
      BAbstractMbusNetwork network = (BAbstractMbusNetwork)device.getNetwork() ;
      return network.postAsync(new Invocation(this, action, value, context));
    }
    return null;
  }

}
