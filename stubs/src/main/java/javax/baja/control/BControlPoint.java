// Stand-in for the framework's BControlPoint: a point whose out value and status come from its
// proxy extension (readOk/readFail update them through updateOut/updateOutStatus). Each point
// kind declares its own "out" property with its value type (numeric, boolean, enum, string);
// writable kinds pass values written to them to the proxy extension (see BNumericWritable).
package javax.baja.control;

import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Control point.
 */
public abstract class BControlPoint
  extends BComponent
{
  /** Display facets of the point's value (units, precision). */
  public static final Property facets = newProperty(0, BFacets.DEFAULT, null);

  /** Extension linking the point to a device value; null for a point without one. */
  public static final Property proxyExt = newProperty(0, (BProxyExt)null, null);

  public BFacets getFacets() { return (BFacets)get(facets); }
  public void setFacets(BFacets v) { set(facets, v, null); }

  public BProxyExt getProxyExt() { return (BProxyExt)get(proxyExt); }
  public void setProxyExt(BProxyExt v) { set(proxyExt, v, null); }

  /** True for the points that take written values. */
  public boolean isWritablePoint() { return false; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BControlPoint.class);

////////////////////////////////////////////////////////////////
// Out (stand-in internal)
////////////////////////////////////////////////////////////////

  /** The out value: the "out" property of the point kind. */
  public BStatusValue getOutStatusValue() { return (BStatusValue)get("out"); }

  /** Sets out to a copy of v (of the out value's type). */
  public void updateOut(BStatusValue v)
  {
    set("out", v.getParent() == null ? v : v.newCopy());
  }

  /** Sets or clears status bits of out. */
  public void updateOutStatus(int bits, boolean on)
  {
    BStatusValue out = getOutStatusValue();
    BStatus s = BStatus.make(out.getStatus(), bits, on);
    if (!s.equals(out.getStatus())) out.setStatus(s);
  }
}
