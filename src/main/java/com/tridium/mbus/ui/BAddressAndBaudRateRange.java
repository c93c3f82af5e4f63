package com.tridium.mbus.ui;

import com.tridium.mbus.enums.BMbusBaudRate;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BVector;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BGridPane;

/**
 * BAddressAndBaudRateRange is a pane that allows a user to select the baud rates
 * at which they wish to discover an M-Bus network.
 */
public class BAddressAndBaudRateRange
  extends BGridPane
{
////////////////////////////////////////////////////////////////
// Class
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public final static Type TYPE = Sys.loadType(BAddressAndBaudRateRange.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BGridPane baudRatesPane = new BGridPane();

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  /**
  * Lay out any widgets
  */
  public BAddressAndBaudRateRange()
  {
    init();
  }

  /**
  * Lay out any widgets
  */
  public BAddressAndBaudRateRange(BWidget wid)
  {
    init();
  }
  
  /**
  * Layout the components
  */  
  private final void init()
  {  
	setColumnCount(1);
		
	baudRatesPane.setRowGap(20.00);
	baudRatesPane.setColumnGap(10.00);	
	baudRatesPane.setHalign(BHalign.left);
	baudRatesPane.setValign(BValign.center);	
	baudRatesPane.setColumnCount(3);
	
	// The ordinals come from the baud rate enum's range. They are walked from last to first, so
	// the boxes appear in reverse range order.
	int[] ordinals = BMbusBaudRate.baud300.getRange().getOrdinals();
	
	for (int i = ordinals.length - 1; i > -1; i--)
	{		
	  BMbusBaudRate baud = BMbusBaudRate.make(ordinals[i]);

	  // Only the box whose ordinal is 300 starts checked.
	  BCheckBox baudCheckBox = new BCheckBox(baud.getDisplayTag(null), ordinals[i] == BMbusBaudRate.BAUD_300);
	  // Each box is named with its escaped ordinal. getSelectedBaudRates parses that name back, so
	  // the name must stay the ordinal.
	  baudRatesPane.add(SlotPath.escape(String.valueOf(ordinals[i])), baudCheckBox);		  
	}

    add("baudRatesPane", baudRatesPane);
	
  }
	
  /**
  * Get a vector containing information on the baud rates that the user has selected
  */	
  public BVector getSelectedBaudRates()
  {
	BVector v = new BVector();
	
	// Go through the check boxes finding which are checked
	Object[] boxes = baudRatesPane.getChildren(BCheckBox.class);
	
	for (int i = 0; i < boxes.length; i++)
	{
	  BCheckBox nextBox = (BCheckBox) boxes[i];
	  
	  if (nextBox.getSelected())
	  {
		String ordinal = nextBox.getName();  
		// This reverses the escaping done in init to recover the enum ordinal from the box name.
		BMbusBaudRate mbusBaud = BMbusBaudRate.make(Integer.parseInt(SlotPath.unescape(ordinal)));
		v.add(null, mbusBaud);
	  }	  
	}
	
	return v;
  }

}
