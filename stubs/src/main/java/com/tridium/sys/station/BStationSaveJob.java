// Stand-in for the framework's station save job. Nothing is persisted by the stand-in, so its
// work is empty: submitted, it passes through running to success like any job, which is what the
// module's station-save monitor watches.
package com.tridium.sys.station;

import javax.baja.job.BJob;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Station save job.
 */
public class BStationSaveJob extends BJob
{
  public BStationSaveJob() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStationSaveJob.class);
}
