/*
 * Runs an M-Bus search by secondary address as a job and turns the devices it finds into device
 * entries on the job. run sets up a comm lock, checks whether the filters differ from their
 * defaults, and then calls doSecondarySearch. That method sends several SND_NKE frames and waits
 * out the initialisation delay. It then walks an array of eight selector digits, sending one
 * SND_UD selector per pass: a non-answer moves the current digit on, and an answer either learns
 * the device through getAllTheData or descends one digit. Learnt devices go into the network
 * database together with detectedDevices, and a cancel flag is checked throughout.
 */
package com.tridium.mbus.jobs;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusConfig;
import com.tridium.mbus.comm.MBusTxTimings;
import com.tridium.mbus.db.BMbusDeviceData;
import com.tridium.mbus.db.BMbusNetworkDatabase;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.learn.BMbusDeviceEntry;
import com.tridium.mbus.messages.MbusReceivedLongFrame;
import com.tridium.mbus.messages.MbusReqUd2Message;
import com.tridium.mbus.messages.MbusResponseMessage;
import com.tridium.mbus.messages.MbusSndNkeMessage;
import com.tridium.mbus.messages.MbusSndUdMessage;
import com.tridium.mbus.types.BMbusSecondaryAddressFilters;
import com.tridium.mbus.utils.MbusLogInputOutput;
import com.tridium.mbus.utils.MbusToolkit;

import java.util.HashSet;

import javax.baja.job.BJobState;
import javax.baja.job.BSimpleJob;
import javax.baja.job.JobLog;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Job that searches an M-Bus network by secondary address.
 *
 *  Wildcard selectors are narrowed digit by digit until single devices
 *  answer; the search can be restricted by manufacturer, version and
 *  device type filters.
 *
 *  Devices learnt during the search are added to the job as device entries.
 */
public class BMbusSecondarySearchJob extends BSimpleJob
{
  public static final Property networkOrd = newProperty(0, BOrd.NULL, null);
  /**
   * When true, a learn attempt is made on any collision-free answer, at any depth. When false, a
   * learn attempt is made only at the last digit (backTracking 7).
   */
  public static final Property optimisticScan = newProperty(0, true, null);

  public static final Type TYPE = Sys.loadType(BMbusSecondarySearchJob.class);

  /**
   * The wildcard digit value, written into every selector position that is not yet fixed.
   */
  static final byte WILDCARD_ADDRESS_MARK = 15;

	/**
	 * Through initFields this leaves networkManager null and cancelInProgress true, so run does
	 * nothing and success reports canceled.
	 */
	public BMbusSecondarySearchJob()    {initFields();}

  protected BAbstractMbusNetwork network;
  protected BMbusNetworkDatabase networkManager;
  protected BMbusSecondaryAddressFilters filters;
  protected boolean cancelInProgress;
  protected JobLog log;
  protected MBusTxTimings overrideTxTimings; 	
  protected HashSet detectedDevices;
  protected Object commLock;
	
	/**
	 * The network must not be null, because its database is read at once. A null filter leaves
	 * filters null. The cancel flag is cleared after initFields set it to true.
	 */
	public BMbusSecondarySearchJob(BAbstractMbusNetwork theNetwork, BMbusSecondaryAddressFilters filter, JobLog parentLog) {
		     initFields();
		     if (filter != null) {              
			       filters = filter;
         }
		     network = theNetwork;
		     networkManager = network.getNetworkDatabase();
		     cancelInProgress = false;	
		     log = parentLog;				       		
	}

	private void initFields() {
		network = null;
		networkManager = null;
		filters = null;
		cancelInProgress = true;
		log = null;
		overrideTxTimings = null;
		detectedDevices = new HashSet();
	}

	public BOrd getNetworkOrd() {
		return (BOrd) get(networkOrd);
	}

	public void setNetworkOrd(BOrd ord) {
		set(networkOrd, ord, null);
	}

	public boolean getOptimisticScan() {
		return getBoolean(optimisticScan);
	}

	public void setOptimisticScan(boolean value) {
		setBoolean(optimisticScan, value, null);
	}

	public Type getType() {
		return TYPE;
	}
	
	protected String getCommLockPrefix() {
	  	return "secSearch";
  }
	/**
	 * A lock supplied through overrideCommLock is used as given and never unlocked here. Only a
	 * lock built here from the prefix and handle is released in finally.
	 */
	public void run(Context cx) throws Exception {
		boolean lockNeeded = false;
		if (commLock == null) lockNeeded = true;
		if (networkManager != null) {
			if (lockNeeded) commLock = getCommLockPrefix() + getHandle();								
			boolean filtersToUse = false;
			if (filters != null) {
				// Filters are passed on only if the manufacturer is not blank, or the device type
				// or version differs from a freshly built default filters object. Otherwise the
				// search uses wildcard bytes for these fields.
				if ((filters.getManufacturer().trim().length() != 0)  ||
						(filters.getDeviceTypeId().getOrdinal() != new BMbusSecondaryAddressFilters().getDeviceTypeId().getOrdinal()) ||
						(filters.getVersionNumber() != new BMbusSecondaryAddressFilters().getVersionNumber())) {
					filtersToUse = true;
				}
			}				
			try {				 	  								
			   doSecondarySearch(commLock, filtersToUse?filters:null);   				   				   				 
			} catch (Throwable error) {					
			      // The error is rethrown after printing, so the job framework still sees the
			      // failure and the finally block still runs.
			      error.printStackTrace();
			      throw error;
			}		
			finally
			{
			  if (lockNeeded) network.unlockSends(commLock);
			   // Clearing these references makes a second run of the same instance find
			   // networkManager null and do nothing.
			   network = null;
		  	  networkManager = null;
             filters = null;
             overrideTxTimings = null;   
             commLock = null;
			}	
		}
	}
	
	
	/**
	 * The filters parameter shadows the field. So the check for null when building each selector
	 * reflects only the filters that run decided to use.
	 */
	protected void doSecondarySearch(Object lock, BMbusSecondaryAddressFilters filters) {  	
			networkManager.setStatusMessage(MbusToolkit.getText("BMbusNetworkSecondarySearchJob.identSearchStarted"));
		
			// These defaults apply when no override timings were set: 1000 ms between messages, 2
			// retries, 1 s response timeout and 2 s initialisation delay.
			MBusTxTimings txTimings = new MBusTxTimings();
			if (overrideTxTimings != null) {
				txTimings = overrideTxTimings;
			} else {
				txTimings.intermessageDelay = 1000;
				txTimings.retryTransmission = 2;
				txTimings.responseTimeout = BRelTime.makeSeconds(1);
				txTimings.initalisationDelay = BRelTime.makeSeconds(2);
			}
			BMbusConfig txRxMbusConfig = new BMbusConfig();
			// This config is stored with each learnt device and enforces minimums. For example,
			// the default 1 s response timeout becomes 2000 ms, and an intermessage delay of 100
			// ms becomes 300.
			txRxMbusConfig.setInitialisationDelay(BRelTime.make(Math.max(txTimings.initalisationDelay.getMillis(),2000)));
			txRxMbusConfig.setRetryCount(Math.max(txTimings.retryTransmission,2));
			txRxMbusConfig.setResponseTimeout(BRelTime.make(Math.max(txTimings.responseTimeout.getMillis(),2000)));
			txRxMbusConfig.setInterMessageDelay(BRelTime.make(Math.max(300, txTimings.intermessageDelay)));			
			
			byte version =(byte) 0xFF, deviceType =(byte) 0xFF;  //start at True wildcard 
			byte[] manufacturerCode = new byte[] {(byte)0xFF, (byte)0xFF};
			if (filters != null) {
				String manufacturer = filters.getManufacturer();
				// Each letter minus 64 ('A' becomes 1) fills five bits, and the result is stored
				// low byte first. For example, "ABC" gives 1*1024 + 2*32 + 3 = 1091 = 0x0443,
				// which is stored as 0x43, 0x04. Any other length keeps the 0xFF wildcard bytes.
				if (manufacturer.length() == 3) {
				  int code = (manufacturer.charAt(0)-64)*32*32+(manufacturer.charAt(1)-64)*32+(manufacturer.charAt(2)-64);
				  manufacturerCode[0] = (byte)((code) & 0xff);
				  manufacturerCode[1] = (byte) ((code >> 8) & 0xff);
				}
				// A version number of 0 keeps the version byte as a wildcard.
				deviceType = (byte)filters.getDeviceTypeId().getOrdinal();
				if (filters.getVersionNumber() != 0) {
					version = (byte)filters.getVersionNumber();
				}
			}
			
			// manufacturer, version and device type bytes, combined into the low half of every selector
			long filter = (((manufacturerCode[0] & 0xff) << 24) | ((manufacturerCode[1] & 0xff) << 16) | ((version & 0xff) << 8) | (deviceType & 0xff)) & 0xFFFFFFFFL;
			// The SND_NKE goes to address 0xff and no reply is awaited. waitTime is the frame's
			// own transfer time at the search baud rate.
			MbusSndNkeMessage sndNke = new MbusSndNkeMessage(null, network, 0xff);   	
			sndNke.handleCorruptBuffers();
			sndNke.setResponseExpected(false);
			sndNke.setMessageBaudRate(network.getSearchBaudRate());  		
			if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace(MbusToolkit.getText("BMbusNetworkSecondarySearchJob.initNoReply"));
			long waitTime = MBusTxTimings.calculateTxRxTime(sndNke, network.getSearchBaudRate());  		
			// At least three SND_NKE frames are sent, even when fewer retries are configured.
			int count = Math.max(3, txTimings.retryTransmission);  		
			logMessage(0, MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.sendingSndNkes", new Object[] {String.valueOf(count)}));
		
			for (int i=0;i<count;i++)  		
				network.sendMBusSync(txTimings, lock, sndNke, waitTime);
			
			logMessage(0, MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.sentSndNkes", new Object[] {String.valueOf(count)}));
		
			if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace(MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.endInitNoReply"));
			if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace(MbusToolkit.getText("BMbusNetworkSecondarySearchJob.initDelay"));

			// The delay uses the unclamped timing, not the 2000 ms floor from txRxMbusConfig. A
			// cancel cuts it short.
			initialiseDelay(txTimings.initalisationDelay.getSeconds());  		
    
		logMessage(0, MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.initSecondsDelayDone", new Object[] {String.valueOf(txTimings.initalisationDelay.getSeconds())}));
		if (MbusLogInputOutput.log.isTraceOn())
			MbusLogInputOutput.log.trace(MbusToolkit.getText("BMbusNetworkSecondarySearchJob.endInitDelay"));
		network.setSearchFcBitState(true);
		if (getOptimisticScan() == false) logMessage(0, "Running slow & accurate scan");

		progress(0);
    		
  		int backTracking = 0;
  		// The first digit (0 to 9) drives progress in steps of about 9.09%. For example, digit 3
  		// gives 27% before its selector is sent and 31% after the reply.
  		double percentageIncrement = 100.0/11;
  		byte[] currentAddress = new byte[8];
  		// All eight digits start as wildcards, so the first selector asks whether any device
  		// answers at all.
  		for (int i = 0; i<currentAddress.length; i++) {
  			currentAddress[i]=WILDCARD_ADDRESS_MARK;
  		}
  		
  		boolean searchComplete = false;
  		
  		while (!searchComplete) {
  			if (getCancelInProgress()) return;
  			// The digits fill the upper 32 bits and the filter bytes fill the lower 32. For
  			// example, digits 1,2 followed by wildcards give 0x12FFFFFF in the top half.
  			long fullAddress = getBytesAsAddress(currentAddress);
  			fullAddress |= filter;
  			byte[] selectorBytes = null;
  			if (currentAddress[0] < 10) {  			  
  			  if (getProgress() < (int)(currentAddress[0] * percentageIncrement)) 
  			      progress((int)(currentAddress[0] * percentageIncrement));
  			}
  			
  			String num = Long.toHexString(fullAddress).toUpperCase();
  			// Pads to 16 hex digits so the logged selector always shows every nibble.
  			while (num.length() < 16) {
  				num = "0" + num;
  			}
  		    		
  			logMessage(0, MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.scanningWithSelector", new Object[] {num}));
  			
  			MbusSndUdMessage message;
  			// With no active filters, only the four digit bytes are sent. With filters, all eight
  			// bytes are sent, filter bytes included.
  			if (filters == null) {
  				selectorBytes = getIntAsBytes((int)(fullAddress >> 32));  							
  				message = new MbusSndUdMessage(selectorBytes);
  			} else {
  				selectorBytes = getLongAsBytes(fullAddress);
  				message = new MbusSndUdMessage(selectorBytes);
  			}
  			message.handleCorruptBuffers();
  			message.setMessageBaudRate(network.getSearchBaudRate());
  			    			
  			// The timeout is a reply allowance plus the time to transmit the selector itself, both
  			// at the search baud rate.
  			long timeOut = MBusTxTimings.calculateTxRxTime(2, network.getSearchBaudRate());
  			timeOut += MBusTxTimings.calculateTxRxTime(message, network.getSearchBaudRate());
  			
  			MbusResponseMessage receivedMessage = (MbusResponseMessage)network.sendMBusSync(txTimings,lock, message, timeOut);  			
  			
  			if (currentAddress[0] < 10) {
  				if (getProgress() < (int)((currentAddress[0] +0.5)* percentageIncrement)) progress((int)((currentAddress[0] +0.5)* percentageIncrement));
  				}
  			if (getCancelInProgress()) return;
  			// This branch is reached only on the all-wildcard first pass. Any answer starts digit
  			// 0 at 0. No answer returns at once, before the device-entry step and the final status
  			// message.
  			if (currentAddress[0] == WILDCARD_ADDRESS_MARK) {
  				if (receivedMessage != null) {
  					logMessage(0, MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.possibleDevicesFound", new Object[] {String.valueOf(network.getSearchBaudRate())}));
			    	currentAddress[0] = 0;
			    	progress((int)percentageIncrement);
  				} else {
		    		logMessage(0, MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.noPossibleDevicesFound", new Object[] {String.valueOf(network.getSearchBaudRate())}));
		    		searchComplete = true;
		    		progress(100);
		    		return ;
  				}
  				continue;
  			}
  			
  			// A successful answer means at least one device accepted the selector. It is learnt
  			// only if there was no collision and either the optimistic scan is on or the last
  			// digit has been reached.
  			if ((receivedMessage != null) && (receivedMessage.getSuccessfulResponse())) {    			  				
  				network.setSearchFcBitState(true);
  				logMessage(0, MbusToolkit.getText("BMbusNetworkSecondarySearchJob.investigating"));
  				if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace("Selector \"0x" + Long.toHexString(fullAddress) + "\" accepted by 1 or more devices");
  				//if we are doing an optimistic search (or reached the last digit) and there was no collision we now try to get the requested Data.
  				boolean deviceLearnt = false;
  				if (getOptimisticScan() || (backTracking == 7)) {
  					if (!receivedMessage.getCollisionDetected()) deviceLearnt = (getAllTheData(lock, txRxMbusConfig)>0);
  				} 
  				if (deviceLearnt) {
  					if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace("Device with selector \"0x" + Long.toHexString(fullAddress) + "\" sucessfully learnt");
  					logMessage(3, MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.deviceAcceptedSelector", new Object[] {Long.toHexString(fullAddress).toUpperCase()}));
  					// After a device is learnt, the same digit moves on. When it passes 9, this
  					// digit and the rest reset to wildcards and the carry goes to the previous
  					// digit. A carry out of digit 0 ends the search.
  					currentAddress[backTracking]++;
  					if (currentAddress[backTracking] < 10) {
  						continue;
  					} else {
  						for (int i = backTracking; i<currentAddress.length; i++) {
  							currentAddress[i]=WILDCARD_ADDRESS_MARK;
  						}
  						backTracking--;
  						if (backTracking == -1) {
  							searchComplete = true;
  							continue;
  						}
  						currentAddress[backTracking]++;
  						continue;  						
  					}									
  				}				
  				if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace("Multiple devices clash with selector \"0x" + Long.toHexString(fullAddress) + "\"");
  				// The selector was not resolved to one learnt device, so the search descends: the
  				// next digit starts at 0.
  				backTracking++;  				 				
  				// The else branch runs only when backTracking was 7 and becomes 8, meaning devices
  				// still clash with a fully specified selector. It then resets digit 7 to a
  				// wildcard, steps back to digit 6 and moves that digit on.
  				if (backTracking -1 != currentAddress.length - 1) {
  					currentAddress[backTracking] = 0;
  				} else {
  					//we have already reached the last digit backtrack to find next un addressed device and then zero down.			
  					if (MbusLogInputOutput.log.isLoggable(3)) MbusLogInputOutput.log.error("MBUS NOT FULLY ADDRESSABLE: Multiple devices clash with maximum selector (same id) \"0x" + Long.toHexString(fullAddress) + "\"");
  					logMessage(4, MbusToolkit.lex.getText("BMbusNetworkSecondarySearchJob.unaddressableSelector", new Object[] {Long.toHexString(fullAddress).toUpperCase()}));  				  			
  					for (int i = backTracking-1; i<currentAddress.length; i++) {
  						currentAddress[i] = WILDCARD_ADDRESS_MARK;
  					}
  					backTracking = backTracking -2;
  					currentAddress[backTracking]++;
  					continue;
  				} 			
    			
  			} else { 
  				//we got a no response back so there is no device
  				if (MbusLogInputOutput.log.isTraceOn()) MbusLogInputOutput.log.trace("Device(s) with selector \"0x" + Long.toHexString(fullAddress) + "\" did not reply");
  				// No answer means no device matches this prefix. The digit moves on, and after 9
  				// the tail resets and carries. For example, at backTracking 1 with digits 3,9,
  				// digit 1 becomes 10, digits 1 to 7 return to wildcards and digit 0 becomes 4.
  				currentAddress[backTracking]++;
  				if (currentAddress[backTracking] < 10) {
  					continue;
  				} else {
  					//we have reached the end of a possible address level the global wildcards change.
  					for (int i = backTracking; i<currentAddress.length; i++) {
  						currentAddress[i]=WILDCARD_ADDRESS_MARK;
  					}
  					backTracking--;
  					if (backTracking == -1) {
  						searchComplete = true;
  					} else {
  						currentAddress[backTracking]++;
  					}
  					continue;  
  				}
  			}  			
  		}
  		//now get the dynamic devices just detected and add them to the job as device entries
  	 
  		progress(99);
  		// Only records flagged as just detected become entries. Each entry gets its own copy of
  		// the config with the network override set, so later edits do not touch the stored record.
  		BMbusDeviceData[] deviceDatas = network.getNetworkDatabase().getDynamicDeviceData();    			
			
  		for (int i = 0;i<deviceDatas.length; i++) {
  			BMbusDeviceData ddata = deviceDatas[i];
  			if (ddata.getJustDetected()) {
  				BMbusDeviceEntry deviceEntry = new BMbusDeviceEntry();
  				deviceEntry.setPrimaryAddress(ddata.getPrimaryAddress());
  				deviceEntry.setSecondaryAddress(ddata.getSecondaryAddress());
  				deviceEntry.setTxRxMbusConfig((BMbusConfig)ddata.getTxRxMbusConfig().newCopy(true));
  				deviceEntry.getTxRxMbusConfig().setOverrideNetwork(true);
  				deviceEntry.setIdentNumber(ddata.getIdentNumber());
  				deviceEntry.setManufacturer(ddata.getManufacturer());
  				deviceEntry.setVersionNumber(ddata.getVersionNumber());
  				deviceEntry.setDeviceTypeId(ddata.getDeviceTypeId());
  				deviceEntry.setBaudRate(ddata.getBaudRate());
  				deviceEntry.setFcBitInUse(ddata.getFcBitInUse());
  				deviceEntry.setFcBitState(ddata.getFcBitState());
  				deviceEntry.setAddressMode(ddata.getAddressMode());
  				add(null,deviceEntry);
  			}
  		}
  		progress(100);
  		networkManager.setStatusMessage(MbusToolkit.getText("BMbusNetworkSecondarySearchJob.secondarySearchFinished"));
	}	

	/**
	 * Sends a REQ-UD2 to the currently selected device and, if it answers
	 * with a long frame, stores its data in the network database.
	 *
	 * Returns the number of devices learnt (0 or 1).
	 */
	protected int getAllTheData(Object lock, BMbusConfig txRxMbusConfig) {  		  		    	      
		boolean fcBitState = true;
	  // The REQ-UD2 goes to whichever device the last accepted selector chose, with the FC bit
	  // set.
	  MbusReqUd2Message message = new MbusReqUd2Message(253, network);  //secondary poll address
		message.handleCorruptBuffers();
		message.setMessageBaudRate(network.getSearchBaudRate());  //set the baud rate at which we are sending	 				 			
		message.setFcBitState(fcBitState);
  			
		int devicesLearnt = 0;
		if (!getCancelInProgress()) {
			if (fcBitState) {
				networkManager.setStatusMessage(MbusToolkit.getText("BMbusNetworkSecondarySearchJob.RecvdDataTypeFCBS"));
			} else {
				networkManager.setStatusMessage(MbusToolkit.getText("BMbusNetworkSecondarySearchJob.RecvdDataTypeNoFCBS"));
			}
			// The timeout allows for a reply of 261 on top of the request's own transfer time.
			long timeOut = MBusTxTimings.calculateTxRxTime(261L, network.getSearchBaudRate());
			timeOut += MBusTxTimings.calculateTxRxTime(message, network.getSearchBaudRate());
			MbusResponseMessage receivedMessage = (MbusResponseMessage)network.sendMBusSync(network.getTxTimingsReference(),lock, message, timeOut);			
					
			// Answers of length 10 or less are not treated as data and are not stored.
			if ((receivedMessage != null) && (receivedMessage.getSuccessfulResponse()) && (receivedMessage.getLength()>10)) {
				MbusReceivedLongFrame reply = new MbusReceivedLongFrame(receivedMessage, network, null, true, 0);  					
				// The shared detectedDevices set is passed along with the search baud rate,
				// secondary addressing and the clamped config.
				networkManager.addDeviceData(detectedDevices, reply ,0 ,network.getSearchBaudRate() ,null ,BMbusAddressing.secondary, txRxMbusConfig);
				devicesLearnt++;
			}
			networkManager.setStatusMessage(MbusToolkit.getText("BMbusNetworkSecondarySearchJob.searchCompleted"));
		}
		return devicesLearnt;
	}

	/**
	 * A job that had its cancel flag set ends as canceled, not as succeeded.
	 */
	public void success() {
		if (!cancelInProgress)
			super.success();
		else
			setJobState(BJobState.canceled);
	}

	public void doCancel(Context cx) {
		try {
			// The flag is set before the base cancel, so the search loop and the delay see it on
			// their next check. A failure in the base cancel is reported only through the status
			// message.
			cancelInProgress = true;
			super.doCancel(cx);
		} catch (Exception ex) {
			networkManager.setStatusMessage(MbusToolkit.getText("BMbusNetworkSecondarySearchJob.Error Canceling"));
		}
	}

	public boolean getCancelInProgress() {
		return cancelInProgress;
	}

	public void initialiseDelay(int seconds) {
		// Sleeps in chunks of at most one second so the cancel flag is checked at least once per
		// second. For example, 2 seconds gives two sleeps of 1000 ms. Zero or negative seconds do
		// not sleep, and an interrupt ends the delay quietly.
		long endTicks = seconds * 1000 + Clock.ticks();
		try {
			long sleepTime = Math.min(endTicks - Clock.ticks(), 1000L);
			while (sleepTime > 0) {
				if (cancelInProgress) return;
				Thread.sleep(sleepTime);
				sleepTime = Math.min(endTicks - Clock.ticks(), 1000L);
			}
		} catch (InterruptedException x) {}
	}

	public void setOverrideTxTimings(MBusTxTimings overrideTxTimings) {
		this.overrideTxTimings = overrideTxTimings;
	}

	public void logMessage(int type, String message) {
		// Each message always goes to this job's own log. It is also copied, prefixed with "--> ",
		// to the parent log when one was given.
		log().add(new JobLogItem(type, message));
		if (log != null) {
			log.add(new JobLogItem(type, "--> " + message));
		}
	}

	// packs the eight selector digits into the upper 32 bits of the address
	protected long getBytesAsAddress(byte[] digits) {
		// With a leading digit of 15, the int result is negative and sign-extends when cast to
		// long. Those extra bits are shifted out by the final shift of 32.
		return (long) (digits[0] << 28 | digits[1] << 24 | digits[2] << 20 | digits[3] << 16 | digits[4] << 12 | digits[5] << 8 | digits[6] << 4
				| digits[7]) << 32;
	}

	public byte[] getIntAsBytes(int value) {
		// Bytes are written most significant first. For example, 0x12FFFFFF becomes 0x12, 0xFF,
		// 0xFF, 0xFF.
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((value & 0xff000000) >> 24 & 0xff);
		bytes[1] = (byte) ((value & 0xff0000) >> 16 & 0xff);
		bytes[2] = (byte) ((value & 0xff00) >> 8 & 0xff);
		bytes[3] = (byte) (value & 0xff);
		return bytes;
	}

	public byte[] getLongAsBytes(long value) {
		// Bytes are written most significant first, eight of them. The top four carry the selector
		// digits and the bottom four carry the manufacturer, version and device type.
		byte[] bytes = new byte[8];
		bytes[0] = (byte) ((value & 0xff00000000000000L) >> 56 & 0xffL);
		bytes[1] = (byte) ((value & 0xff000000000000L) >> 48 & 0xffL);
		bytes[2] = (byte) ((value & 0xff0000000000L) >> 40 & 0xffL);
		bytes[3] = (byte) ((value & 0xff00000000L) >> 32 & 0xffL);
		bytes[4] = (byte) ((value & 0xff000000) >> 24 & 0xffL);
		bytes[5] = (byte) ((value & 0xff0000L) >> 16 & 0xffL);
		bytes[6] = (byte) ((value & 0xff00L) >> 8 & 0xffL);
		bytes[7] = (byte) (value & 0xffL);
		return bytes;
	}

	public HashSet getDetectedDevicesHandleOrds() {
		// The set is handed over once and the field is then cleared, so a second call returns
		// null.
		HashSet devices = this.detectedDevices;
		this.detectedDevices = null;
		return devices;
	}

	/**
	 * A lock set here before run is used for every send and is left locked by run. run clears the
	 * field when it finishes.
	 */
	public void overrideCommLock(Object commLock) {
		this.commLock = commLock;
	}
}
