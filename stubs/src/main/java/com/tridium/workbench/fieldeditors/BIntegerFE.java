// Stand-in for the framework's BIntegerFE: the field editor of an integer. The facets given as
// context when loading (min, max) are kept; saving a value outside them is refused with
// CannotSaveException.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Integer editor.
 */
public class BIntegerFE
  extends BWbFieldEditor
{
  public BIntegerFE() {}

  protected void doLoadValue(BObject value, Context cx)
  {
    if (cx != null) facets = cx;
  }

  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    BInteger v = (BInteger)super.doSaveValue(value, cx);
    if (facets != null)
    {
      BObject min = facets.getFacet("min");
      BObject max = facets.getFacet("max");
      if (min instanceof BInteger && v.getInt() < ((BInteger)min).getInt()) throw new CannotSaveException(v + " < min " + min);
      if (max instanceof BInteger && v.getInt() > ((BInteger)max).getInt()) throw new CannotSaveException(v + " > max " + max);
    }
    return v;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIntegerFE.class);

  private volatile Context facets;
}
