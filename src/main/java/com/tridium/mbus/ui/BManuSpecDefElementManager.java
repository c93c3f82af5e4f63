/*
 * A table manager that lists the BManuSpecDefElement children of the current component, with
 * columns for name, type, offset, length, byte mask, bit mask and OR flag, and that creates new
 * elements of that type. The three bit-related columns use a local Prop subclass: it shows
 * BString.DEFAULT for rows without the property, skips saving to them, and offers no editor when
 * any edited row lacks the property. The controller appends a reorder command to the default
 * commands and opens an element's view when it is double-clicked. The column set is built once in
 * the constructor and handed to the model through makeColumns.
 */
package com.tridium.mbus.ui;

import com.tridium.mbus.mspec.BManuSpecDefElement;
import com.tridium.mbus.mspec.BManuSpecDefElementBit;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.NoSuchSlotException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Array;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.commands.ComponentReorderCommand;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class BManuSpecDefElementManager
    extends BAbstractManager
{
  public BManuSpecDefElementManager()
  {
      initFields();
  }
  
  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  /*+ type BEGIN +*/
  public static final Type TYPE = Sys.loadType(BManuSpecDefElementManager.class);
  /*+ type END +*/
  
  @Override
  public Type getType() { return TYPE; }   
  
  /**
   * The manager framework builds its model and controller through these factory methods, and each
   * is handed this manager as owner.
   */
  protected MgrModel makeModel() { return new Model(this); }
  
  protected MgrController makeController() { return new Controller(this); }

  /** Property column that tolerates rows lacking the property. */
  private static class Prop
  extends MgrColumn.Prop
  {
    public Prop(Property prop, int flags) 
    { 
      super(prop, flags); 
      this.prop = prop;
    }
    
    /**
     * A row without the slot shows as the default string, so the table can show mixed element
     * kinds in one column.
     */
    public Object get(Object row)
    {
      try
      {
          return super.get(row);
      }
      catch (NoSuchSlotException e) {}
      
      return BString.DEFAULT;
    }
  
    /**
     * Loading an edit value falls back to the default string in the same way, so the edit row
     * never gets a missing value.
     */
    public BValue load(MgrEditRow row)
    {
      try
      {
          return super.load(row);
      }
      catch (NoSuchSlotException e) {}
      
      return BString.DEFAULT;
    }
    
    /**
     * Saving to a row that lacks the property does nothing.
     */
    public void save(MgrEditRow row, BValue val, Context cx)
    {
      try
      {
          super.save(row, val, cx);
      }
      catch (NoSuchSlotException e) {}
    }
    
    /**
     * Every row is checked, and one row without the property makes the column offer no editor, for
     * example when plain elements and elements carrying byteMask are edited together.
     */
    public BWbEditor toEditor(MgrEditRow[] rows, int modifiers, BWbEditor existing)
    {      
      boolean exists = true;
      try
      {
        for (int i = 0; i < rows.length; i++)
        {
          rows[i].getTarget().get(prop);
        }
      }
      catch (NoSuchSlotException e) { exists = false; }
      
      if (exists)
         return super.toEditor(rows, modifiers, existing);
      else
         return null;
    }
    
    /**
     * Kept locally for the existence check in toEditor.
     */
    private Property prop;
  }
  
  private class Model
  extends MgrModel
  {
    public Model(BManuSpecDefElementManager manager) 
    { 
      super(manager); 
      owner = manager;
    }
    /**
     * Rows are limited to BManuSpecDefElement components of the current container.
     */
    public Type[] getIncludeTypes() { return new Type[] { BManuSpecDefElement.TYPE }; }
    /**
     * The New command offers only this one type.
     */
    public MgrTypeInfo[] getNewTypes() { return MgrTypeInfo.makeArray(BManuSpecDefElement.TYPE); }
    protected MgrColumn[] makeColumns() { return owner.cols; }
    final BManuSpecDefElementManager owner;
  }
  
  private class Controller
  extends MgrController
  {
    public Controller(BManuSpecDefElementManager manager) 
    { 
      super(manager); 
      owner = manager;
      // The reorder command is bound to whichever component the manager holds when the controller
      // is built.
      reorderCmd = new MgrReorderCmd(manager, (BComponent)owner.getCurrentValue());
    }
    
    public void cellDoubleClicked(BMgrTable mgrTable, BMouseEvent event, int row, int col)
    {      
      BComponent comp = mgrTable.getComponentAt(row);
      BWbShell shell = owner.getWbShell();
      // A double-click hyperlinks only when both a component and a shell exist; otherwise nothing
      // happens.
      if (comp != null && shell != null)
        shell.hyperlink(comp.getNavOrd());
    }
    
    protected MgrController.IMgrCommand[] makeCommands() 
    { 
      Array arr = new Array(MgrController.IMgrCommand.class);
      // The default commands come first and reorder is added at the end.
      arr.addAll(super.makeCommands());
      arr.add(reorderCmd);
      return (MgrController.IMgrCommand[])arr.trim();
    }
  
    final BManuSpecDefElementManager owner;
    private MgrReorderCmd reorderCmd;
  }
  
  private static class MgrReorderCmd
  extends MgrController.MgrCommand
  {
    @Override
    public CommandArtifact doInvoke() throws Exception
    {
      // Invoking the manager command runs the wrapped workbench reorder command and returns its
      // artifact.
      return reorderCmd.doInvoke();
    }
    
    public MgrReorderCmd(BWidget owner, BComponent comp) 
    { 
      super(owner, UiLexicon.bajaui(), "commands.reorder");      
      reorderCmd = new ComponentReorderCommand(owner, comp);
      setFlags(7);
    }
    
    private ComponentReorderCommand reorderCmd;
  }
  
  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  /*+ attributes BEGIN +*/
  private MgrColumn colName;
  private MgrColumn colType;
  private MgrColumn colOffset;    
  private MgrColumn colLength;
  private MgrColumn colByteMask;
  private MgrColumn colBitMask;
  private MgrColumn colOrFlag;
  private MgrColumn[] cols;

  /*+ attributes END +*/
  
  private final void initFields()
  {
      colName = new MgrColumn.Name();
      colType = new MgrColumn.Type();
      // Offset and length use the stock property column, while the three bit columns below use the
      // tolerant Prop.
      colOffset = new MgrColumn.Prop(BManuSpecDefElement.offset, 1);
      colLength = new MgrColumn.Prop(BManuSpecDefElement.length, 1);
      colByteMask = new Prop(BManuSpecDefElementBit.byteMask, 1);
      colBitMask = new Prop(BManuSpecDefElementBit.bitMask, 1);
      colOrFlag = new Prop(BManuSpecDefElementBit.orFlag, 1);
      // The array order is the order in which the table shows the columns.
      cols = new MgrColumn[] { colName, colType, colOffset, colLength, colByteMask, colBitMask, colOrFlag };
  }

}
