// Stand-in for the framework's BJobBar: the bar showing a job's progress and state; it holds the
// job (nothing is drawn).
package com.tridium.workbench.job;

import javax.baja.job.BJob;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BPane;

/**
 * Progress bar of a job.
 */
public class BJobBar
  extends BPane
{
  public BJobBar() {}

  public static BJobBar makeFor(BJob job)
  {
    BJobBar bar = new BJobBar();
    bar.load(job);
    return bar;
  }

  /** Shows the job. */
  public void load(BJob job) { this.job = job; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobBar.class);

  private volatile BJob job;
}
