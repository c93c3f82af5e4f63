package com.tridium.mbus.jobs;

import com.tridium.mbus.comm.MBusTxTimings;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Transmit / receive timing profile for Mbus communication.
 */
public class BMbusTxRxProfile
  extends BStruct
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //////////////////////////////////////////////////////////////////
  // Property "retryCount"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code retryCount} property.
   * @see #getRetryCount
   * @see #setRetryCount
   */
  public static final Property retryCount = newProperty(0, 2, null);
  
  /**
   * Get the {@code retryCount} property.
   * @see #retryCount
   */
  public int getRetryCount() { return getInt(retryCount); }
  
  /**
   * Set the {@code retryCount} property.
   * @see #retryCount
   */
  public void setRetryCount(int v) { setInt(retryCount, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "interMessageDelay"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code interMessageDelay} property.
   * @see #getInterMessageDelay
   * @see #setInterMessageDelay
   */
  public static final Property interMessageDelay = newProperty(0, BRelTime.make(200), BFacets.make("showMilliseconds", BBoolean.TRUE, "min", BRelTime.make(0L), "max", BRelTime.SECOND));
  
  /**
   * Get the {@code interMessageDelay} property.
   * @see #interMessageDelay
   */
  public BRelTime getInterMessageDelay() { return (BRelTime)get(interMessageDelay); }
  
  /**
   * Set the {@code interMessageDelay} property.
   * @see #interMessageDelay
   */
  public void setInterMessageDelay(BRelTime v) { set(interMessageDelay, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "responseTimeout"
  //////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code responseTimeout} property.
   * @see #getResponseTimeout
   * @see #setResponseTimeout
   */
  public static final Property responseTimeout = newProperty(0, BRelTime.make(12*BRelTime.SECOND.getMillis()), BFacets.make("showMilliseconds", BBoolean.TRUE));
  
  /**
   * Get the {@code responseTimeout} property.
   * @see #responseTimeout
   */
  public BRelTime getResponseTimeout() { return (BRelTime)get(responseTimeout); }
  
  /**
   * Set the {@code responseTimeout} property.
   * @see #responseTimeout
   */
  public void setResponseTimeout(BRelTime v) { set(responseTimeout, v, null); }

  //////////////////////////////////////////////////////////////////
  // Property "initialisationDelay"
  //////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code initialisationDelay} property.
   * @see #getInitialisationDelay
   * @see #setInitialisationDelay
   */
  public static final Property initialisationDelay = newProperty(0, BRelTime.makeSeconds(1),
    BFacets.make(
      "showMilliseconds", BBoolean.TRUE,
      "min", BRelTime.make(0),
      "max", BRelTime.make(100000)
    )
  );

  /**
   * Get the {@code initialisationDelay} property.
   * @see #initialisationDelay
   */
  public BRelTime getInitialisationDelay() {
    return (BRelTime)get(initialisationDelay);
  }

  /**
   * Set the {@code initialisationDelay} property.
   * @see #initialisationDelay
   */
  public void setInitialisationDelay(BRelTime v) {
    set(initialisationDelay, v, null);
  }

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMbusTxRxProfile.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public MBusTxTimings getMBusTxTimings()
  {
    // Each call builds a new MBusTxTimings from the current slot values, so later edits to the
    // profile do not reach timings already handed out.
    MBusTxTimings to = new MBusTxTimings();
    // The delay is handed over as a plain millisecond count, while the two timeouts below are
    // handed over as BRelTime. The slot default is 200 ms, and its facets declare a range of 0 to
    // 1 second.
    to.intermessageDelay = getInterMessageDelay().getMillis();
    // The default is 2 retries. No facets bound this slot, so any int set here is passed through
    // unchanged.
    to.retryTransmission = getRetryCount();
    // The default is 12 * 1000 ms, which is 12 seconds.
    to.responseTimeout = getResponseTimeout();
    // The default is 1 second. The slot's facets declare a range of 0 to 100000 ms, which is 100
    // seconds.
    to.initalisationDelay = getInitialisationDelay();
    return to;
  }

  /**
   * This is a fixed preset that ignores this struct's slots: 300 ms between messages, 2 retries, a
   * 2 s response timeout and a 1 s initialisation delay. It differs from the slot defaults of 200
   * ms and 12 s.
   */
  public static MBusTxTimings getStandardMBusTxTimings()
  {
    MBusTxTimings to = new MBusTxTimings();
    to.intermessageDelay = 300;
    to.retryTransmission = 2;
    to.responseTimeout = BRelTime.makeSeconds(2);
    to.initalisationDelay = BRelTime.SECOND;
    return to;
  }

  /**
   * This preset matches the standard one except for the longer waits: a 10 s response timeout and
   * a 5 s initialisation delay.
   */
  public static MBusTxTimings getSlowMBusTxTimings()
  {
    MBusTxTimings to = new MBusTxTimings();
    to.intermessageDelay = 300;
    to.retryTransmission = 2;
    to.responseTimeout = BRelTime.makeSeconds(10);
    to.initalisationDelay = BRelTime.makeSeconds(5);
    return to;
  }
}
