package com.tridium.mbus.types;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusCommandCodes;
import com.tridium.mbus.enums.BMbusCommandTypes;
import com.tridium.mbus.enums.BMbusModeChange;
import com.tridium.mbus.enums.BMbusVifCodes;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndUdMessage;
import com.tridium.mbus.utils.MbusDataDecoderIEC870;
import com.tridium.mbus.utils.MbusLogInputOutput;
import com.tridium.mbus.utils.MbusTextUtil;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * BMbusCommand represents a message containing a value or register information, or any other valid data, to be output from the Server
 * to an MBus slave.
 *
 */

public final class BMbusCommand
  extends BComponent
{

  // property commandType
  /**
   * This property is the selection of whether the command has a value
   * associated with it that will be put in the command or more information
   * from the slave is needed before the command can be built.
   * This will help determine your command.
   * See {@link com.tridium.mbus.enums.BMbusCommandTypes BMbusCommandTypes}.
   */
  public static final Property commandType = newProperty(0, BMbusCommandTypes.none, null);

  /**
   * Get the commandType property.
   * This property is the selection of whether the command has a value
   * associated with it that will be put in the command or more information
   * from the slave is needed before the command can be built.
   * This will help determine your command.
   * See {@link com.tridium.mbus.enums.BMbusCommandTypes BMbusCommandTypes}.
   * @see com.tridium.mbus.types.BMbusCommand#commandType
   */
  public final BMbusCommandTypes getCommandType() {  return (BMbusCommandTypes)get(commandType);}

  /**
   * Set the commandType property.
   * This property is the selection of whether the command has a value
   * associated with it that will be put in the command or more information
   * from the slave is needed before the command can be built.
   * This will help determine your command.
   * See {@link com.tridium.mbus.enums.BMbusCommandTypes BMbusCommandTypes}.
   * @see com.tridium.mbus.types.BMbusCommand#commandType
   */
  public final void setCommandType(BMbusCommandTypes v) {  set(commandType, v, null);}


  // property command
  /**
   * This property is the Command the user inputs
   * It is the command information  
   */
  public static final Property command = newProperty(0, "", null);

  /**
   * Get the command property.
   * This property is the Command the user inputs
   * It is the command information  
   * @see com.tridium.mbus.types.BMbusCommand#command
   */
  public final String getCommand() {  return getString(command);}

  /**
   * Set the command property.
   * This property is the Command the user inputs
   * It is the command information  
   * @see com.tridium.mbus.types.BMbusCommand#command
   */
  public final void setCommand(String v) {  setString(command, v, null);}


  
  // property readoutModeNumber
  /**
   * This property is the number assigned to the mode. The number
   * is used to identify respective commands for specific readouts.
   */
  public static final Property readoutModeNumber = newProperty(16, 0, BFacets.make("fieldWidth", BInteger.make(2)));
  /**
   * Get the readoutModeNumber property.
   * This property is the number assigned to the mode. The number
   * is used to identify respective commands for specific readouts.
   * @see com.tridium.mbus.types.BMbusCommand#readoutModeNumber
   */
  public final int getReadoutModeNumber() {  return getInt(readoutModeNumber);}

  /**
   * Set the readoutModeNumber property.
   * This property is the number assigned to the mode. The number
   * is used to identify respective commands for specific readouts.
   * @see com.tridium.mbus.types.BMbusCommand#readoutModeNumber
   */
  public final void setReadoutModeNumber(int v) {  setInt(readoutModeNumber, v, null);}

  // property modeChange
  /**
   * This property indicates whether or not the device
   * is capable or incapable of changing modes
   */
  public static final Property modeChange = newProperty(0, BMbusModeChange.incapable, null);

  /**
   * Get the modeChange property.
   * This property indicates whether or not the device
   * is capable or incapable of changing modes
   * @see com.tridium.mbus.types.BMbusCommand#modeChange
   */
  public final BMbusModeChange getModeChange() {  return (BMbusModeChange)get(modeChange);}

  /**
   * Set the modeChange property.
   * This property indicates whether or not the device
   * is capable or incapable of changing modes
   * @see com.tridium.mbus.types.BMbusCommand#modeChange
   */
  public final void setModeChange(BMbusModeChange v) {  set(modeChange, v, null);}


  // property presetDateAndTime
  /**
   * This property contains the time signature date to apply to the
   * command.  It is only applicable to commandWithPresetDateAndTime commands.
   */
  public static final Property presetDateAndTime = newProperty(0, BAbsTime.now(), null);

  /**
   * Get the presetDateAndTime property.
   * This property contains the time signature date to apply to the
   * command.  It is only applicable to commandWithPresetDateAndTime commands.
   * @see com.tridium.mbus.types.BMbusCommand#presetDateAndTime
   */
  public final BAbsTime getPresetDateAndTime() {  return (BAbsTime)get(presetDateAndTime);}

  /**
   * Set the presetDateAndTime property.
   * This property contains the time signature date to apply to the
   * command.  It is only applicable to commandWithPresetDateAndTime commands.
   * @see com.tridium.mbus.types.BMbusCommand#presetDateAndTime
   */
  public final void setPresetDateAndTime(BAbsTime v) {  set(presetDateAndTime, v, null);}



  //   Constructor
  public BMbusCommand()
  {
  }

  // Execute
  public final static Action execute = newAction(24, null);

  /**
   * Invoke the execute action
   * Execute the action
   */
  public final void execute() { invoke(execute, null, null); }

  public final Type getType() { return TYPE; }
   public static final Type TYPE;
  /**
   * execute runs on the network worker thread, not on the caller's thread, and no future is
   * returned. Other actions use the default posting.
   */
  public final IFuture post(Action action, BValue arg, Context cx) {  if (action == execute) { getNetwork().getWorker().post(new Invocation(this, action, arg, cx));  return null;}  return super.post(action, arg, cx);} 
  /**
   * Commands can be nested under another command. Child commands are appended to the parent's
   * payload in getByteData.
   */
  public final boolean isParentLegal(BComponent p) {   return p instanceof BMbusCommand || p instanceof BMbusDevice;}


    /** Send out the Mbus Command, first changing the device mode
      * if it differs from the mode required for this command
      */
  public final void doExecute()
  {
     // A nested command goes to the device its topmost command sits under.
     BMbusDevice dev = getDevice();
     // Type none means there is nothing to send.
     if (getCommandType().equals(BMbusCommandTypes.none)) return;
     // If the device is in another readout mode and this command cannot switch modes itself, a
     // capable sibling switches first, and this command is sent only if that works. A command that
     // can switch modes is sent directly, and the device's mode is recorded once it is sent.
     if ((dev.getReadoutModeNumber() != getReadoutModeNumber()) && !getModeChange().equals(BMbusModeChange.capable))
      {                       
        if (changeMode(getReadoutModeNumber())) doOutputCommand();           
      }else{
         if (doOutputCommand()) dev.setReadoutModeNumber(getReadoutModeNumber());
      }
  }


   /** Actually send out the mbus command; false if it was not sent.
    */
  private boolean doOutputCommand()
  {
    BMbusDevice dev = getDevice();
    BAbstractMbusNetwork net = (BAbstractMbusNetwork)dev.getNetwork();
    
    if(MbusLogInputOutput.log.isTraceOn())
      MbusLogInputOutput.log.trace("COMMAND: outputing message");
    
    // The key holds the handle plus the tick count, so each send gets its own lock. The same key
    // has to reach unlockSends.
    String timerKey = "outCmd" + getHandle() + Clock.ticks();
    MbusResponseMessage res = null;
    
    MBusTxTimings timings = dev.getTxTimingsReference();
    try{
      // For non-primary addressing, a selection frame goes first. A reported collision aborts the
      // command before any data frame is sent.
      if (dev.getAddressMode() != BMbusAddressing.primary){
        MbusSndUdMessage ud = new MbusSndUdMessage(dev, net);
        
        // The wait time is calculateTxRxTime for 2 plus calculateTxRxTime for the frame, both at
        // the device baud rate.
        long txAndRxTime = MBusTxTimings.calculateTxRxTime(2, dev.getBaudRate()) +
                           MBusTxTimings.calculateTxRxTime(ud, dev.getBaudRate());
       
        res = (MbusResponseMessage) net.sendMBusSync(dev.getTxTimingsReference(), timerKey, ud, txAndRxTime);
        if ((res != null) && (res.getCollisionDetected() == true))
        {
          net.unlockSends(timerKey);
          throw new Exception("Secondary address selection collision");
        }
        dev.setFcBitState(true);
      }

      MbusSndUdMessage ud = new MbusSndUdMessage(dev, net, getByteData());
      net.sendMBusSync(timings, timerKey,ud, MBusTxTimings.calculateTxRxTime(2, dev.getBaudRate()) + MBusTxTimings.calculateTxRxTime(ud, dev.getBaudRate()));
      net.unlockSends(timerKey);
    }catch(Throwable ce){
      net.unlockSends(timerKey);         
      MbusLogInputOutput.log.error("COMMAND: not sent", ce);
      return false;
    }
    finally{
      // The send lock is released in finally, so it is released on every path.
      net.unlockSends(timerKey);    
    }
      /* Change the Mode Number now the command was sent. */
      dev.setReadoutModeNumber(getReadoutModeNumber());
      return true;
  }

    private byte[] getByteData()
    {
        // Two hex characters make one byte; an odd last character is ignored.
        String thatHex = getCommand().trim();
        int bytesLength = thatHex.length() / 2;
        BStatusNumeric bsn = new BStatusNumeric(getPresetDateAndTime().getMillis(), BStatus.ok);
        int cpBinarySize = 0;
        
        BMbusCommandCodes ccode =  BMbusCommandCodes.cp_32date;
        if(getCommandType().equals(BMbusCommandTypes.commandWithPresetDateAndTime)) {
            //  check command in text for its size
             if (bytesLength > 1)
             {
                   // The second hex character picks the date value size: '2', '3' or '4' bytes.
                   // Any other character leaves it at 0.
                   if ('2' == thatHex.charAt(1))
                   {

                    cpBinarySize = 2;
                   }
                   else if ('3' == thatHex.charAt(1))
                   {
                    cpBinarySize = 3;
                   }
                   else if ('4' == thatHex.charAt(1))
                   {
                    cpBinarySize = 4;
                   }
             }
        } else if (getCommandType().equals(BMbusCommandTypes.currentDateAndTime)) {
             //  Override with current date & time
             ccode = BMbusCommandCodes.cp_32date;
             bsn = new BStatusNumeric(BAbsTime.now().getMillis(), BStatus.ok);
             
             // Empty command text still reserves 2 bytes for the header written further down.
             if (bytesLength == 0) bytesLength = 2;
             cpBinarySize = 4;
             
        } else if (getCommandType().equals(BMbusCommandTypes.currentDate)) {
             //  override with current date
             ccode = BMbusCommandCodes.cp_16date;
             bsn = new BStatusNumeric(BAbsTime.now().getMillis(), BStatus.ok);
             
             if (bytesLength == 0){
                 bytesLength = 2;
             }
             cpBinarySize = 2;
        }
        
        // Size is this command's bytes plus its date value size, plus each child's bytes and date
        // value. For example "046D" with a preset date gives 2 + 4 = 6 bytes.
        int byteOffset = bytesLength + cpBinarySize;
        BMbusCommand[] cmds = getChildren(BMbusCommand.class);
        for (int x = 0; x < cmds.length; x++)
        {
              String cpOverrideText = cmds[x].getCommand().trim();
              byteOffset += cpOverrideText.length() / 2;
              if (cmds[x].getCommandType().equals(BMbusCommandTypes.currentDateAndTime)) {
                if (cpOverrideText.length() < 2) {
                    byteOffset += 2 + 4;
                } else {
                    byteOffset += 4;
                }
              } else if (cmds[x].getCommandType().equals(BMbusCommandTypes.currentDate)) {
                if (cpOverrideText.length() < 2) {
                    byteOffset += 2 + 2;
                } else {
                    byteOffset += 2;
                }
              } else if (cmds[x].getCommandType().equals(BMbusCommandTypes.commandWithPresetDateAndTime)) {
                  if (cpOverrideText.length() > 1)
                  {
                        if ('2' == cpOverrideText.charAt(1))
                        {
                         byteOffset += 2;
                        }
                        else if ('3' == cpOverrideText.charAt(1))
                        {
                         byteOffset += 3;
                        }
                        else if ('4' == cpOverrideText.charAt(1))
                        {
                         byteOffset += 4;
                        }
                  }
              }
        }
        // The buffer is sized once here. Every write below must stay within this precomputed
        // length.
        byte[] outputHold = new byte[byteOffset];
        /*
         * While we are in range of thatHex...
         */
        for (int i = 0; i < (thatHex.length() / 2); i++) {
            // The high digit times 16 plus the low digit: "6D" gives 6*16 + 13 = 109.
            outputHold[i] = (byte) (MbusTextUtil.hexCharToInt(thatHex.charAt(2 * i)) * 16
                    + MbusTextUtil.hexCharToInt(thatHex.charAt(2 * i + 1)) & 0xFF);
            if (MbusLogInputOutput.log.isTraceOn())
                MbusLogInputOutput.log.trace("COMMAND: output hold= " + outputHold[i]);
        }

          // A leading byte of 2 or 3 selects the date or time of day encoding.
          
          if (outputHold.length > 0)
          {
            if (outputHold[0] == 2)
            {
                ccode = BMbusCommandCodes.cp_16date; // CP16 data coming in
            }
            else if (outputHold[0] == 3)
            {
                ccode = BMbusCommandCodes.timeOfDay; // TOD data coming in
            }
          }
            
         // This is the index of the first byte after this command's own hex.
         int outputHoldIndex  = thatHex.length()/2;
         // With no command text, the two header bytes are taken from the enum ordinals and written
         // in front of the value.
         if (getCommandType().equals(BMbusCommandTypes.currentDateAndTime) && thatHex.length() < 2) {
             outputHold[0] = (byte) BMbusCommandCodes.mbus_integer32bit.getOrdinal();
             outputHold[1] = (byte) BMbusVifCodes.dateAndTime.getOrdinal();
             outputHoldIndex += 2;
         } 
         if (getCommandType().equals(BMbusCommandTypes.currentDate) && thatHex.length() < 2) {
             outputHold[0] = (byte) BMbusCommandCodes.mbus_integer16bit.getOrdinal();
             outputHold[1] = (byte) BMbusVifCodes.date.getOrdinal();
             outputHoldIndex += 2;
         }
         
         if (getCommandType().equals(BMbusCommandTypes.commandWithPresetDateAndTime) 
                 || getCommandType().equals(BMbusCommandTypes.currentDate)
                 || getCommandType().equals(BMbusCommandTypes.currentDateAndTime)
                 )
         {
              // The date value is encoded with whatever ccode was last chosen above.
              byte[] outputBytes = MbusDataDecoderIEC870.encode(bsn, ccode);               
              if (MbusLogInputOutput.log.isTraceOn())
                MbusLogInputOutput.log.trace("COMMAND: outputBytesLength= " + outputBytes.length + " outputHold length = " + outputHold.length
                                   + " outputHoldIndex = " + outputHoldIndex);
              for (int g = 0; g < outputBytes.length; g++) {
                  // Only the bytes that fit in the date size reserved above are copied, and the
                  // index advances by no more than that size.
                  if (g < cpBinarySize)
                  outputHold[g+outputHoldIndex] = outputBytes[g];
              }
              outputHoldIndex += Math.min(outputBytes.length, cpBinarySize);
         }
         
         /*
          * Append each child command...
          */
         for (int x = 0; x < cmds.length; x++) {
             thatHex = cmds[x].getCommand().trim();
             bytesLength = thatHex.length() / 2;
             
             
       
             // Children default to the 32-bit date and time, or the 16-bit date for the current
             // date type, as the command itself does, unless their leading byte says otherwise.
             ccode = cmds[x].getCommandType().equals(BMbusCommandTypes.currentDate) ? BMbusCommandCodes.cp_16date : BMbusCommandCodes.cp_32date;
             
             BStatusNumeric bsc;
             // Children of the current date or current date-time type use the time now; all other
             // children use their own preset time.
             if (cmds[x].getCommandType().equals(BMbusCommandTypes.currentDateAndTime) || cmds[x].getCommandType().equals(BMbusCommandTypes.currentDate)) {
                 bsc = new BStatusNumeric(BAbsTime.now().getMillis(), BStatus.ok);
             } else {
                 bsc = new BStatusNumeric(cmds[x].getPresetDateAndTime().getMillis(), BStatus.ok);
             }
             
             for (int i = 0; i < bytesLength; i++) {
                 // Child bytes go at the running index, right after everything written before
                 // them.
                 outputHold[i+outputHoldIndex] = (byte) (MbusTextUtil.hexCharToInt(thatHex.charAt(2 * i)) * 16
                         + MbusTextUtil.hexCharToInt(thatHex.charAt(2 * i + 1)) & 0xFF);
             }
             
             // A leading byte of 2 or 3 selects the date or time of day encoding.
             if (bytesLength > 0)
             {
                if (outputHold[outputHoldIndex] == 2)
                {
                    ccode = BMbusCommandCodes.cp_16date; // CP16 data coming in
                }
                else if (outputHold[outputHoldIndex] == 3)
                {
                    ccode = BMbusCommandCodes.timeOfDay; // TOD data coming in
                }
                outputHoldIndex += bytesLength;
             } else {
                 if (cmds[x].getCommandType().equals(BMbusCommandTypes.currentDateAndTime)) {
                     outputHold[outputHoldIndex] = (byte) BMbusCommandCodes.mbus_integer32bit.getOrdinal();
                     outputHold[outputHoldIndex + 1] = (byte) BMbusVifCodes.dateAndTime.getOrdinal();
                     outputHoldIndex += 2;
                 } 
                 if (cmds[x].getCommandType().equals(BMbusCommandTypes.currentDate)) {
                     ccode = BMbusCommandCodes.cp_16date;
                     outputHold[outputHoldIndex] = (byte) BMbusCommandCodes.mbus_integer16bit.getOrdinal();
                     outputHold[outputHoldIndex + 1] = (byte) BMbusVifCodes.date.getOrdinal();
                     outputHoldIndex += 2;
                 }                 
             }
             
                
             if (cmds[x].getCommandType().equals(BMbusCommandTypes.currentDateAndTime) 
                     || cmds[x].getCommandType().equals(BMbusCommandTypes.currentDate)
              || cmds[x].getCommandType().equals(BMbusCommandTypes.commandWithPresetDateAndTime)
             )
             {
                  byte[] outputBytes = MbusDataDecoderIEC870.encode(bsc, ccode);                
                  for (int g = 0; g < outputBytes.length; g++) {
                      outputHold[g+outputHoldIndex] = outputBytes[g];
                  }
                  outputHoldIndex += outputBytes.length;
             }
             

            }
            return outputHold;
     }

  /* Switch the device to the given readout mode by executing a sibling
   * command that is capable of the mode change.
   */
  public final boolean changeMode(int modeNum)
  {
    BMbusDevice dev = getDevice();
    boolean success = true;
    /* If we need to change readout mode */
    
    if ((dev != null) && (dev.getReadoutModeNumber() != modeNum))
    {
        if(MbusLogInputOutput.log.isTraceOn())
            MbusLogInputOutput.log.trace("COMMAND: We are trying to Change Mode, input = " + modeNum);
        // The result stays false unless a sibling is found that matches the mode and can change
        // modes.
        success = false;
        
        BMbusCommand[] cmds = dev.getChildren(BMbusCommand.class);
        for (int i = 0; i < cmds.length; i++)
        {
           if ((cmds[i].getReadoutModeNumber() == modeNum) &&
               (cmds[i].getModeChange().equals(BMbusModeChange.capable)))
           {
             // The sibling can change modes, so its doExecute sends directly and records the new
             // mode only when sent. It does not call back into changeMode.
             cmds[i].doExecute();
            // True only when the sibling's send got through and so recorded the mode.
            return dev.getReadoutModeNumber() == modeNum;
           }
        }
    }
    return success;
  }

    private BMbusDevice getDevice()
    {
      // Nested commands take the device their topmost command sits under.
      BComponent p = (BComponent)getParent();
      while (p instanceof BMbusCommand) p = (BComponent)p.getParent();
      return (BMbusDevice)p;
    }

    private BAbstractMbusNetwork getNetwork()
    {
      // The network is found by walking up the ancestors; the result is null if none is a
      // M-Bus network (serial or TCP/IP).
      return findNetwork((BComponent)getParent());
    }

    private BAbstractMbusNetwork findNetwork(BComponent component)
    {
      if(component == null)
        return null;
      if(component instanceof BAbstractMbusNetwork)
        return (BAbstractMbusNetwork)component;
      return findNetwork((BComponent)component.getParent());
    }


//    static initializer
  static
    {
      TYPE = Sys.loadType(BMbusCommand.class);
    }
}
