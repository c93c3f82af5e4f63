/*
 * Lists the BManuSpecDef children of the viewed component in a two-column Workbench manager table
 * and opens one when its row is double-clicked. The constructor fills the shared column array that
 * Model hands to the framework. Model limits the rows and the New command to BManuSpecDef.
 * Controller turns a double-click into a hyperlink to that row's component.
 */
package com.tridium.mbus.ui;

import com.tridium.mbus.mspec.BManuSpecDef;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * The Mbus Manufacturer Specific Definition management view.
 */
public class BManuSpecDefManager
  extends BAbstractManager
{
  public static final Type TYPE;

  /**
   * Model returns the outer manager's cols array instead of building its own, so it relies on
   * initColumns having already filled that array.
   */
  private class Model
    extends MgrModel
  {
    public Model()
    {
      super(BManuSpecDefManager.this);
    }

    protected MgrColumn[] makeColumns()
    {
      return cols;
    }

    /**
     * Only BManuSpecDef components appear as rows; any other children of the viewed component are
     * left out of the table.
     */
    public Type[] getIncludeTypes()
    {
      return new Type[]{BManuSpecDef.TYPE};
    }

    public MgrTypeInfo[] getNewTypes()
    {
      return MgrTypeInfo.makeArray(BManuSpecDef.TYPE);
    }
  }

///////////////////////////////////////////////////////////////
// Controller
///////////////////////////////////////////////////////////////

  private class Controller
    extends MgrController
  {
    public Controller()
    {
      super(BManuSpecDefManager.this);
    }

    /**
     * Handle a command event for a user double click
     */
    public void cellDoubleClicked(BMgrTable table, BMouseEvent e, int row, int col)
    {
      // Either value may be null, for a row with no component or a view that is not hosted in a
      // shell; in either case the double-click does nothing.
      BComponent value = table.getComponentAt(row);
      BWbShell wb = BManuSpecDefManager.this.getWbShell();
      if (value != null && wb != null)
      {
        wb.hyperlink(value.getNavOrd());
      }
    }
  }

///////////////////////////////////////////////////////////////
// Construction
///////////////////////////////////////////////////////////////

  public Type getType()
  {
    return TYPE;
  }

  protected MgrModel makeModel()
  {
    return new Model();
  }

  protected MgrController makeController()
  {
    return new Controller();
  }

  /**
   * Builds the column objects once per manager instance; cols stays null until the constructor
   * runs this.
   */
  private void initColumns()
  {
    colName = new MgrColumn.Name();
    colType = new MgrColumn.Type(2);

    cols = new MgrColumn[]
     {
       colName,
       colType,
     };
  }

  public BManuSpecDefManager()
  {
    initColumns();
  }

/////////////////////////////////////////////////////////////////
// Class Access
/////////////////////////////////////////////////////////////////


  static
  {
    TYPE = Sys.loadType(BManuSpecDefManager.class);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private MgrColumn colName;
  private MgrColumn colType;
  private MgrColumn[] cols;
}
