package com.tridium.mbus.ui;

import javax.baja.gx.BInsets;
import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BAbstractDualDropDownFE implements a field editor with two dropdowns, a parent
 * and a child. An abstract method {@link #onParentDropDownChanged} allows the child
 * dropdown to be populated depending on the state of the parent dropdown.
 */
public abstract class BAbstractDualDropDownFE
  extends BWbFieldEditor
{
////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////   

  /**
  * Slot for the <code>parentDropDownChanged</code> action.
  * This action is invoked when the user selects a different value on the parent 
  * drop down
  * @see com.tridium.mbus.ui.BAbstractDualDropDownFE#parentDropDownChanged()
  */
  public static final Action parentDropDownChanged = newAction(0,null);

  /**
  * Invoke the <code>parentDropDownChanged</code>.
  * This action is invoked when the user selects a different value on the parent
  * drop down
  * @see com.tridium.mbus.ui.BAbstractDualDropDownFE#parentDropDownChanged
  */
  public void parentDropDownChanged() { invoke(parentDropDownChanged, null,null); }

////////////////////////////////////////////////////////////////
// Class
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public final static Type TYPE = Sys.loadType(BAbstractDualDropDownFE.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  protected BListDropDown parentDropDown = new BListDropDown();
  protected BListDropDown childDropDown = new BListDropDown();
  
  private BBorderPane childDropBorderPane = null;

////////////////////////////////////////////////////////////////
// Field Editor
////////////////////////////////////////////////////////////////  
  
  /**
  * Lay out the widgets
  */
  public BAbstractDualDropDownFE()
  {
	BFlowPane drops = new BFlowPane(BHalign.left);
	
	drops.add(null, parentDropDown);
	// The child is kept in its own padded pane so hideParentDropDown can remove the gap once the
	// parent is hidden.
	childDropBorderPane = new BBorderPane(childDropDown, 0,0,0,2);
	drops.add(null, childDropBorderPane);	
	
	// A parent selection runs the parentDropDownChanged action, which lets the subclass refill the
	// child list. A child selection only marks the editor modified.
	linkTo(null, parentDropDown, BListDropDown.listActionPerformed, parentDropDownChanged);	
	linkTo(null, childDropDown, BListDropDown.listActionPerformed, setModified);
	
	setContent(new BBorderPane(drops, 2,0,2,0));
  }      

////////////////////////////////////////////////////////////////
// Load/Save Value
////////////////////////////////////////////////////////////////  
  
  protected void doLoadValue(BObject obj, Context cx)
    throws Exception
  {
	// Both lists are deselected and emptied so a subclass can repopulate them for the new value.
	// Enabled state then follows the read-only flag.
	parentDropDown.getList().setSelectedItem(null);
	childDropDown.getList().setSelectedItem(null);
	parentDropDown.getList().removeAllItems();
	childDropDown.getList().removeAllItems();		
    parentDropDown.setEnabled(!isReadonly());				    
    childDropDown.setEnabled(!isReadonly());    
  }  
  
////////////////////////////////////////////////////////////////
// Read Only
////////////////////////////////////////////////////////////////  
  
  protected void doSetReadonly(boolean b)
  {
    parentDropDown.setEnabled(!b);				    
    childDropDown.setEnabled(!b);                 	
  }  

////////////////////////////////////////////////////////////////
// Selection
////////////////////////////////////////////////////////////////  
	
  public final void doParentDropDownChanged()
  {
	// The subclass updates the child list before the editor is marked modified, so the
	// modification reflects the new child contents.
	onParentDropDownChanged();
	setModified();	
  }	
	
  /**
  * Callback actioned when the parent drop down has changed value.
  */
  protected abstract void onParentDropDownChanged();
  
  /**
  * Select the first item in the parent drop down if it isnt already 
  * slected. This will trigger the populating of the list pane.
  */
  public void selectIfNothingSelected()
  { 
	// This acts only when the parent has items and nothing is selected (index -1). The action is
	// then invoked directly so the child list is filled for this programmatic selection.
	if (parentDropDown.getList().getItemCount() > 0)
	  if (parentDropDown.getList().getSelectedIndex() <= -1)
	  {
	    parentDropDown.getList().setSelectedIndex(0);
	    parentDropDownChanged();
	  }
  }  
  
  /**
  * Is the list of items empty.
  */
  public boolean isEmpty() { return (parentDropDown.getList().getItemCount() <= 0); }  
  
////////////////////////////////////////////////////////////////
// Panes
////////////////////////////////////////////////////////////////  
  
  /**
  * Hide the parent drop down box.
  */
  protected final void hideParentDropDown()
  {
	// The child pane's padding is zeroed so the child lines up where the hidden parent was.
	parentDropDown.setVisible(false);
	childDropBorderPane.setPadding(BInsets.make(0,0,0,0));    	
  }  
}
