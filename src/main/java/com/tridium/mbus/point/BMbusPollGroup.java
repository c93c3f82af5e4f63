/*
 * Polls one M-Bus meter for every subscribed proxy extension in the group. poll makes a lock key,
 * runs commsProtectedPoll, and unlocks sends with that key whether the poll returns or throws.
 * commsProtectedPoll optionally resets and reselects the device, then selects it by secondary
 * address when needed and sets its readout mode from the first point. After that it requests data
 * once per device cycle. Each reply frame is checked against the device address, copied into the
 * device status and network database, and decoded for each point still pending. Points still
 * pending after the last cycle are delivered again with STALE status.
 */
package com.tridium.mbus.point;

import com.tridium.basicdriver.point.BBasicProxyExt;
import com.tridium.basicdriver.util.BBasicPollGroup;
import com.tridium.basicdriver.util.BIBasicPollable;
import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusNumberType;
import com.tridium.mbus.messages.MbusReceivedLongFrame;
import com.tridium.mbus.messages.MbusReqUd2Message;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndUdMessage;
import com.tridium.mbus.mspec.BManuSpecDefElement;
import com.tridium.mbus.types.BMbusCommand;
import com.tridium.mbus.utils.MbusDataSort;
import com.tridium.mbus.utils.MbusLogInputOutput;
import com.tridium.mbus.utils.MbusSortedDataInformation;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public class BMbusPollGroup extends BBasicPollGroup implements BIBasicPollable
{

///////////////////////////////////////////////////////////////
// Definitions
///////////////////////////////////////////////////////////////

	 /*-
	   class BMbusPollGroup
	   {
	     properties
	     {        
	     }
	   
	   }
	 -*/

///////////////////////////////////////////////////////////////
// Type 
///////////////////////////////////////////////////////////////
   
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BMbusPollGroup.class);

///////////////////////////////////////////////////////////////
// Attributes 
///////////////////////////////////////////////////////////////

	 private static Lexicon lex = Lexicon.make(BMbusProxyExt.class);
	
	 /**
	  * When a secondary selection fails, this decides whether points are reset (true) or failed
	  * (false). initialise sets it false at construction.
	  */
	 private boolean sucessfulRead;
     

///////////////////////////////////////////////////////////////
// Polling
///////////////////////////////////////////////////////////////

  public void poll()
  {
  	// The same key goes to every send in this poll and to unlockSends, which ties all of the
  	// poll's sends to one lock.
  	String lockKey = "pg"+Clock.ticks();
    BBasicProxyExt[] exts = getSubscribedProxyExts();
    // The network and, inside commsProtectedPoll, the device are read from the first ext only.
    // Every ext in the group is treated as belonging to that one device.
    BAbstractMbusNetwork network = (BAbstractMbusNetwork)exts[0].getNetwork();
	  try{
		  commsProtectedPoll(exts,network, lockKey);
		  // Sends are unlocked whether the poll returns or throws; a Throwable is logged after
		  // unlocking and fails the group's points.
		  network.unlockSends(lockKey);
	  } catch (Throwable e){
		  network.unlockSends(lockKey);
		  MbusToolkit.error("Poll failed", e);
		  // Every subscribed point fails with the exception text.
		  for (int i = 0; i < exts.length; i++) exts[i].readFail(e.toString());
	  }    
  }
  
  /**
   * The lockKey is passed to each sendMBusSync. The caller must later call network.unlockSends
   * with the same key, as poll does. The method can return early on an empty group, a bus
   * collision, a missing or failed reply, a wrong meter address, or an error while extracting
   * manufacturer data. An early return skips the final stale marking.
   */
  public void commsProtectedPoll(BBasicProxyExt [] exts,  BAbstractMbusNetwork network, Object lockKey){
	  
	  if(exts.length == 0) return;

	  // This becomes true only if the first point's mode already equals the device readout mode,
	  // or the first command's changeMode accepts that mode.
	  boolean trueReadoutMode = false;

	  BMbusDevice device = (BMbusDevice)exts[0].getDevice();
	  MBusTxTimings txTimings = device.getTxTimingsReference(); 

	  // Reset path. In primary mode only the NKE-and-delay step runs. Otherwise a selection
	  // message is sent first. Its failure is only logged, and a good reply sets the FC bit state
	  // true before doSendNkeAndInitDelay.
	  if(device.getResetRequired())
	  {
		  if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace("Poll Reset to Meter:- "+device.getPrimaryAddress()+"Sec Add= "+device.getSecondaryAddress());

		  if (device.getAddressMode()== BMbusAddressing.primary){
					//do nothing
		  }else{	  
			  MbusSndUdMessage message = new MbusSndUdMessage(device,network);
			  message.setMessageBaudRate(device.getBaudRate());

			  long delay;
			  long timeout;
			  delay = MBusTxTimings.calculateTxRxTime(2, device.getBaudRate());
			  // Timeout is the transmit time of the message plus a delay that calculateTxRxTime
			  // computes from 2 at the device baud rate.
			  timeout = MBusTxTimings.calculateTxRxTime(message, device.getBaudRate()) + delay;
			  
			  MbusResponseMessage response = (MbusResponseMessage)network.sendMBusSync(txTimings,lockKey,message, timeout);	
			  if (response == null || (response!=null && !response.getSuccessfulResponse()) || (response!=null && response.getCollisionDetected()))    		
			  {
				  if (device.isMounted() && MbusLogInputOutput.log.isLoggable(2)) MbusLogInputOutput.log.trace(getDisplayName(null)+": Failed to get response to initial secondary address selection "+(response!=null && response.getCollisionDetected()?"(COLLISION)":""));
			  } else{
				  device.setFcBitState(true);
			  }
		  }
		  device.doSendNkeAndInitDelay(txTimings, lockKey);
	  }

	  if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace("Handling group poll for device : " + (device.isMounted() ? device.getDisplayName(null) : "unknown"));

	  // Any non-primary addressing mode reselects the device by secondary address on every poll,
	  // whether or not a reset ran.
	  if (device.getAddressMode()!= BMbusAddressing.primary){      
		  MbusSndUdMessage message = new MbusSndUdMessage(device,network);
		  message.setMessageBaudRate(device.getBaudRate());

		  long delay;
		  long timeout;
		  delay = MBusTxTimings.calculateTxRxTime(2, device.getBaudRate());
		  timeout = MBusTxTimings.calculateTxRxTime(message, device.getBaudRate()) + delay;
		  if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace("Sending secondary address selector");
		  
		  MbusResponseMessage response = (MbusResponseMessage)network.sendMBusSync(txTimings, lockKey, message, timeout);    		
		  if (response == null || (response!=null && !response.getSuccessfulResponse()) || (response!=null && response.getCollisionDetected()))    		
		  {
			  if (MbusLogInputOutput.log.isLoggable(2) && device.isMounted())
			  {
				  if(response != null && response.getCollisionDetected())
				  {
					  MbusLogInputOutput.log.warning(device.getDisplayName(null) +
							  " Bus collision detected - cannot select address for device - maybe secondary extended selection is required");
				  }
				  else
					  MbusLogInputOutput.log.warning(device.getDisplayName(null) +" Failed to select secondary addressing after reset - the device may require a longer reset time");
			  }
			  // On a failed selection each point is reset or failed with a collision or selection
			  // message. Only a collision stops the poll. Any other failure still goes on to the
			  // data requests below.
			  for (int i = 0; i<exts.length; i++)
			  {
				  if(sucessfulRead)
					  exts[i].readReset();
				  else{
					  if(response != null && response.getCollisionDetected())
						  exts[i].readFail(lex.getText("BMbusGeneral.busSelectionFailure"));
					  else
						  exts[i].readFail(lex.getText("BMbusPollGroup.readSecSelectFail"));
				  }
			  }

			  if (response!=null && response.getCollisionDetected()) return;
		  }else{
			  // A good selection reply sets the FC bit state true, as in the reset path.
			  device.setFcBitState(true);
		  }        		

	  }

	  BMbusCommand [] commands = device.getChildren(BMbusCommand.class);

	  if (exts.length>0){
		  BMbusProxyExt firstExt  = (BMbusProxyExt)exts[0];
		  // The readout mode is driven by the first point alone, and only the first BMbusCommand
		  // child is asked to change it. With no command children and a mismatched mode,
		  // trueReadoutMode stays false.
		  if (firstExt.getDeviceMode()!=device.getReadoutModeNumber()){
			  if (commands.length>0){
				 if (commands[0].changeMode(firstExt.getDeviceMode())) trueReadoutMode = true;
			  }
		  }else{
			 trueReadoutMode = true;
		  } 
	  }
		


	  //runs through every record and cycle number required
	  //sending the correct request and extracting the correct 
	  //data type - onReadOk

	  BBasicProxyExt[] notDealtWithExt= new BBasicProxyExt[ exts.length];
	  // A working copy of the points. An entry is nulled once its point gets a final result, so
	  // later cycles skip it. Entries still set after all cycles are marked stale.
	  System.arraycopy(exts, 0, notDealtWithExt, 0, exts.length);

	  // One data request per device cycle. Pending points can be served by any cycle's frame.
	  for (int cycleNumber =0; cycleNumber<device.getCycleQuantity(); cycleNumber++)
	  {    		
		  MbusReqUd2Message message = new MbusReqUd2Message(device, network);
		  message.setMessageBaudRate(device.getBaudRate());
		  if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace("Poll to Meter:- "+device.getPrimaryAddress()+ " ,Sec Add= "+device.getSecondaryAddress()+ "  Cycle= "+cycleNumber);
			
		  MbusResponseMessage responseMessage = null;

		  MbusReceivedLongFrame longFrameMessage;

		  long delay;
		  long timeout;
		  // The reply allowance is computed from 261 rather than 2, because this request expects a
		  // long data frame back.
		  delay = MBusTxTimings.calculateTxRxTime(261L, device.getBaudRate());
		  timeout = MBusTxTimings.calculateTxRxTime(message, device.getBaudRate()) + delay;

		  if (MbusLogInputOutput.log.isTraceOn() && device.isMounted()) MbusLogInputOutput.log.trace(device.getDisplayName(null) + " Sending data request");
		  responseMessage = (MbusResponseMessage)network.sendMBusSync(txTimings, lockKey, message, timeout);

		  // No reply fails every point and, if inhibitPing is set, reports a ping failure with
		  // "timeout". The poll then ends, and later cycles and stale marking are skipped.
		  if (responseMessage == null)
		  {
			  String em = lex.getText("BMbusPollGroup.readNull");
			  for (int i = 0; i < exts.length; i++){
				  exts[i].readFail(em);
			  }
			  if(device.getInhibitPing())
				  device.pingFail("timeout");       
			  return;
		  }
		  else if (!responseMessage.getSuccessfulResponse()){
			  // An unsuccessful reply fails every point and ends the poll.
			  for (int i = 0; i < exts.length; i++){
				  String em = lex.getText("BMbusPollGroup.pollError");
				  exts[i].readFail(em);
			  }
			  if(MbusToolkit.isTraceOn()) MbusToolkit.trace("POLL_GRP: read fail");
			  return;
		  }
		  else
		  {
			  if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace("BMBUSPOLLGROUP: We have valid message");
		  }
	  	
	  	byte [] responseData = responseMessage.getBytes();
			
		
			// A reply of 8 bytes or fewer is not decoded. The loop moves to the next cycle and the
			// points stay pending.
			if (responseData.length <= 8){
				continue;
			}else{  	
				longFrameMessage = new MbusReceivedLongFrame(responseMessage,network, device, device.getAllowMultipleRecords(), device.getMaxSpecialFunctionReads());
			}
		
				
			
			boolean failedConfirmation = false;
		
			// Primary mode compares primary addresses. Both secondary modes compare secondary
			// addresses. Any other mode leaves the check passed.
			if (device.getAddressMode().equals(BMbusAddressing.primary))
			{
				failedConfirmation = (device.getPrimaryAddress()!=longFrameMessage.getPrimaryAddress());    		
			}
			else if (device.getAddressMode().equals(BMbusAddressing.secondary))
			{
				failedConfirmation = (!(device.getSecondaryAddress().equals(longFrameMessage.getSecondaryAddress())));
			}
			else if (device.getAddressMode().equals(BMbusAddressing.secondaryExtended))
			{
				failedConfirmation = (!(device.getSecondaryAddress().equals(longFrameMessage.getSecondaryAddress())));
			}      	
	    		
			// These device status fields are copied from the frame before the address check result
			// is acted on.
			device.setMbusMeterStatusDescription(longFrameMessage.getStatus());
			device.setManufacturerStatusBit5(longFrameMessage.getStatusBit5());
			device.setManufacturerStatusBit6(longFrameMessage.getStatusBit6());
			device.setManufacturerStatusBit7(longFrameMessage.getStatusBit7());
			
			// A frame from the wrong meter fails every point and ends the poll. Otherwise the
			// frame is stored in the network database unless a station save is active.
			if (failedConfirmation)    			
			{	  			
				for (int i = 0; i < exts.length; i++){
					String em = lex.getText("BMbusPollGroup.AddressError");
					exts[i].readFail(em);
				}
				if(MbusToolkit.isTraceOn()) MbusToolkit.trace("Response Message: Wrong Meter!");
				return;
			} else if (!network.savesActive())
			{
				network.getNetworkDatabase().addDeviceData(null, longFrameMessage, cycleNumber, device.getBaudRate(), device,  device.getAddressMode(), null);
			} else
			{
				if (MbusToolkit.isTraceOn()) MbusToolkit.trace("Not updating database this time, as station save is in progress");
			}

			// The fabrication number is only overwritten when the frame carries a non-empty one.
			if (!(longFrameMessage.getFabricationNumber().equals("")))device.setFabricationNumber(longFrameMessage.getFabricationNumber());
			
			// This frame's own manufacturer data; it stays null when the frame carries none.
			int [] manufacturersData = null;
			// An index of -1 means the frame has no manufacturer section, so manufacturersData
			// stays null.
			if (longFrameMessage.getManufacturerIndex()!=-1) //set by mbus long frame message;
			{
			  try{
			    int [] fullData = longFrameMessage.getManufacturerTelegram();
			    int manufacturerIndex = longFrameMessage.getManufacturerIndex();
				// Manufacturer data runs from the manufacturer index up to the last two bytes of the
				// telegram in which the decoder found it.
				// Example: a 40-byte frame with index 30 gives 8 values from bytes 30 to 37. Bytes
				// are taken unsigned (0..255), as the definition elements expect.
				int lengthOfManufSpecData = fullData.length - manufacturerIndex - 2;
				
				// A computed length of zero or less leaves manufacturersData null.
				if (lengthOfManufSpecData > 0){
				   manufacturersData = new int[lengthOfManufSpecData];
				   for(int i = 0; i<manufacturersData.length; i++)
					   manufacturersData[i] = fullData[manufacturerIndex + i] & 0xFF;
			    }
			  }catch (Throwable e){
				 // Any error during extraction is traced and the whole poll returns. The points
				 // keep their previous values and are not marked stale.
				 if (MbusToolkit.isTraceOn()){
				    MbusToolkit.trace("Unexpected condition hit: when extracting manufacturers data");
				    MbusToolkit.trace("manufacturerIndex : "+longFrameMessage.getManufacturerIndex());
				    MbusToolkit.trace("lengthOfManufSpecData : "+responseData.length +" - "+ longFrameMessage.getManufacturerIndex()+" - 2");
				    MbusToolkit.trace("lengthOfManufSpecData = "+(responseData.length - longFrameMessage.getManufacturerIndex()-2));
				    MbusToolkit.trace("longFrameMessage : "+longFrameMessage.toDebugString());
				 }
				 
				 return;
				}
			}

			// The working copy and exts share indexes, so exts[i] is the point behind each pending
			// entry.
			for (int i = 0; i<notDealtWithExt.length; i++)
			{    				
				if (notDealtWithExt[i]!=null){ //If we have not dealt with it yet then do so
					boolean readOk = false;
		
					BMbusProxyExt ext = (BMbusProxyExt)exts[i];					
					BStatusValue existingValue = ext.getReadValue();
											
					// A point whose device mode differs from the device's readout mode receives no
					// value; the points after it are checked on their own.
					boolean pointReadoutMode = trueReadoutMode && ext.getDeviceMode() == device.getReadoutModeNumber();

					BStatusValue deliveryValue = null;
								
					if (ext.getManuSpecDefElementOrd().isNull())
					{
						// Standard records are filtered by the point's unit, descriptions, slot,
						// record, storage, function and exponent. The last matching entry supplies
						// the value, and no match leaves deliveryValue null.
						MbusSortedDataInformation [] sortedData = MbusDataSort.sort(longFrameMessage,  ext.getMbusUnit(), ext.getDescription(), ext.getOrthogonalDescription(), ext.getMessageSlotNumber(),  ext.getRecordNumber(),ext.getStorageNumber(),  ext.getFunction(), ext.getExponent(), true);
						if (sortedData != null && sortedData.length > 0)
							deliveryValue = sortedData[sortedData.length - 1].value;
					}else{
						// The element's ord is resolved against the network and read from this
						// frame's manufacturer data.
						BManuSpecDefElement mSpecElement = (BManuSpecDefElement)ext.getManuSpecDefElementOrd().get(network);
						// manufacturersData may be null here when the frame had no usable
						// manufacturer section.
						deliveryValue = mSpecElement.getValue(manufacturersData);
					}
						
					// With no value, or a point mode that differs from the device readout mode,
					// readOk stays false. The point then stays pending for later cycles and for
					// the stale marking.
					if (deliveryValue != null && pointReadoutMode )
					{
						// A delivered string is always accepted, whatever the point's current
						// value type.
						if (deliveryValue instanceof BStatusString){						
							readOk = true;
							ext.readOk(deliveryValue);
						}
						else if (existingValue instanceof BStatusString){
							// A string point given a number only accepts it when the number type
							// is dateIp, and then stores the time as encoded text. Either failure
							// branch still sets readOk, so the point is not retried or marked
							// stale.
							if (deliveryValue instanceof BStatusNumeric){															
								if ( ext.getNumberType().equals(BMbusNumberType.dateIp)){
									BAbsTime time = BAbsTime.make((long) ((BStatusNumeric) deliveryValue).getValue());				    								
									ext.readOk(new BStatusString(time.encodeToString(),BStatus.ok));
									readOk = true;
								}else{
									ext.readFail("Input was Numeric and expected a String");
									readOk = true;
								}						
							}else{
								ext.readFail("Input was Numeric and expected a String");
								readOk = true;
							}
						}
						else if (
								(existingValue instanceof BStatusNumeric && deliveryValue instanceof BStatusNumeric) ||
								(existingValue instanceof BStatusEnum && deliveryValue instanceof BStatusEnum)||
								(existingValue instanceof BStatusBoolean && deliveryValue instanceof BStatusBoolean))
						{
							if (deliveryValue instanceof BStatusNumeric){					    						
								// A numeric point of the dateIp type gets the time as a number of
								// milliseconds.
								if ( ext.getNumberType().equals(BMbusNumberType.dateIp)){
									BAbsTime time = BAbsTime.make((long) ((BStatusNumeric) deliveryValue).getValue());				    								
									ext.readOk(new BStatusNumeric(time.getMillis(),BStatus.ok));
									readOk = true;
								}else{
									ext.readOk(deliveryValue);
									readOk = true;
								}	
							}else{
								ext.readOk(deliveryValue);
								readOk = true;
							}
						}else{
							// A type mismatch leaves readOk false. The point therefore stays
							// pending, and after the last cycle its old value is delivered again
							// as stale.
							ext.readFail("Input was incorrect type");
						}
					}    			
					if (readOk){
						notDealtWithExt[i] = null;
					}
				}
			}
	  }

	  // Each point still pending gets its current read value with status set to STALE, delivered
	  // through readOk.
	  for (int i = 0; i < notDealtWithExt.length; i++)
	  {
		  if (notDealtWithExt[i] != null){
		  BStatusValue old =  notDealtWithExt[i].getReadValue();
		  old.setStatus(BStatus.STALE);
		  notDealtWithExt[i].readOk(old);
		  }
	  }
	 
  }

  /**
   * Returns normal when there are no subscribed points or none of them is running. Otherwise it
   * returns the poll frequency of the first point's device.
   */
  public BPollFrequency getPollFrequency()
  {
    BBasicProxyExt[] exts = getSubscribedProxyExts();
    
    if (exts.length == 0) return BPollFrequency.normal;
    
    for (int i = 0; i < exts.length; i++)
      if (exts[i].isRunning())
        return ((BMbusDevice) exts[0].getDevice()).getPollFrequency();

    
    return BPollFrequency.normal;
  }

  private final void initialise()
  {
	  // Clears the selection-failure flag so that a failed secondary selection fails points rather
	  // than resetting them.
	  sucessfulRead = false;
  }
  
  public BMbusPollGroup()
  {
	  initialise();
  }


}
