// Stand-in for the framework's basicdriver BBasicPollGroup: the proxy extensions that share a
// poll group code, polled together. The poll scheduler fills the group before each poll.
package com.tridium.basicdriver.util;

import java.util.ArrayList;

import com.tridium.basicdriver.point.BBasicProxyExt;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Group of proxy extensions polled together.
 */
public class BBasicPollGroup
  extends BComponent
{
  public BBasicPollGroup() {}

  /** The proxy extensions of the group. */
  public synchronized BBasicProxyExt[] getSubscribedProxyExts()
  {
    return exts.toArray(new BBasicProxyExt[exts.size()]);
  }

  /** Replaces the group's proxy extensions (stand-in internal). */
  public synchronized void setSubscribedProxyExts(ArrayList<BBasicProxyExt> list)
  {
    exts = new ArrayList<BBasicProxyExt>(list);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBasicPollGroup.class);

  private ArrayList<BBasicProxyExt> exts = new ArrayList<BBasicProxyExt>();
}
