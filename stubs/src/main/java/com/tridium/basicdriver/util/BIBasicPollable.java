// Stand-in for the framework's basicdriver BIBasicPollable: something the poll scheduler polls
// at the rate of its poll frequency.
package com.tridium.basicdriver.util;

import javax.baja.driver.util.BPollFrequency;

/**
 * Pollable by a basic poll scheduler.
 */
public interface BIBasicPollable
{
  /** Which of the scheduler's rates applies. */
  BPollFrequency getPollFrequency();

  /** Polls once. */
  void poll();
}
