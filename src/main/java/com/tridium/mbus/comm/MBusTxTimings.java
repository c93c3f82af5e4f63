/*
 * Holds the timing parameters for sending M-Bus messages and works out how long a frame takes on
 * the wire. A new instance starts from the defaults in init, and the copy constructor then
 * overlays another instance's values. timingsMatch compares two sets field by field, and
 * applyInitialisationDelay blocks the calling thread for the initialisation delay. Each
 * calculateTxRxTime overload ends in the version that takes a byte count and a baud.
 */
package com.tridium.mbus.comm;

import com.tridium.mbus.messages.MbusMessage;

import javax.baja.serial.BBaudRate;
import javax.baja.sys.BRelTime;

public class MBusTxTimings
{
    public boolean timingsMatch(final MBusTxTimings comparisonTimings)
    {
        boolean retVal = false;

        // The two delays go through sameTime, so null on both sides counts as equal; the number
        // fields compare by value.
        if ((comparisonTimings.intermessageDelay == intermessageDelay)
            && sameTime(comparisonTimings.initalisationDelay, initalisationDelay)
            && sameTime(comparisonTimings.responseTimeout, responseTimeout)
            && (comparisonTimings.retryTransmission == retryTransmission))
        {
            retVal = true;
        }

        return retVal;
    }

    private static boolean sameTime(BRelTime a, BRelTime b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }
    
    public static long calculateTxRxTime(long messageLength, BBaudRate baudRate)
    {
        return calculateTxRxTime(messageLength, baudRate.getOrdinal());
    }

    public static long calculateTxRxTime(MbusMessage message, BBaudRate baudRate)
    {
        return calculateTxRxTime(message.getWriteBytesLength(), baudRate.getOrdinal());
    }
    /**
     * Returns number of millis that it should/may take to transmit or receive a specified number of bytes at given baud.
     */
    public static long calculateTxRxTime(long messageBytes, long baud)
    {
        long bits = messageBytes * 11; // 11 = 8 data bits + 1 start bit + 1 parity bit + 1 stop bit
        // Whole seconds and the leftover fraction are computed apart. For example, 10 bytes at
        // 2400 baud gives 110 bits: 110/2400 is 0 whole seconds, and the fraction is 110/2400×1000
        // ≈ 45.8 ms, which the cast cuts to 45. A baud of 0 throws ArithmeticException here.
        long wholeMillsec = (bits / baud) * 1000L;
        double fracPart = (double) (bits % baud) / (double) baud * 1000.0;

        return (long)(wholeMillsec + fracPart);
    }
            
    public void applyInitialisationDelay() throws InterruptedException
    {
        final long millis = initalisationDelay.getMillis();
        // A zero or negative delay returns at once without sleeping; an interrupt during the sleep
        // reaches the caller as InterruptedException.
        if (millis < 1)
        {
            return;
        }
        
        Thread.sleep(millis);
    }
        
    public long intermessageDelay;
    public BRelTime responseTimeout;
    public BRelTime initalisationDelay;
    public int retryTransmission;
    
    private final void init()
    {
        intermessageDelay = 12000;
        responseTimeout = BRelTime.makeSeconds(12);
        initalisationDelay = BRelTime.makeSeconds(1);
        retryTransmission = 0;
    }

    public MBusTxTimings()
    {
        init();
    }
    
    /**
     * Copies the given timings.
     */
    public MBusTxTimings(final MBusTxTimings clone)
    {
        // init runs first so every field holds a default before the clone's values replace them;
        // the two delays are rebuilt from their millisecond values.
        init();
        
        intermessageDelay = clone.intermessageDelay;
        initalisationDelay = BRelTime.make(clone.initalisationDelay.getMillis());
        responseTimeout = BRelTime.make(clone.responseTimeout.getMillis());
        retryTransmission = clone.retryTransmission;
    }
}
