/*
 * Edits a primary address range as two text boxes, start and end, with an image-only label between
 * them. The constructor builds and lays out the widgets. doLoadValue copies the range's start and
 * end into the boxes as decimal text. doSaveValue parses and checks them, then writes them back
 * into the same range object it was given. Typing in either box fires setModified, and doLoadValue
 * and doSetReadonly keep both boxes' editability in step with the read-only flag.
 */
package com.tridium.mbus.ui;

import com.tridium.mbus.types.BMbusPrimaryAddressRange;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.gx.BImage;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * This Fieldeditor is responsible for editing a Primary Address Range.
 * 
 */

public final class BMbusPrimaryAddressRangeFE
    extends BWbFieldEditor
{
    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Constructor.
     */
    public BMbusPrimaryAddressRangeFE()
    {
        // The text boxes and the image must exist before the label, the pane and the links below
        // use them.
        initFields();

        // A left-aligned flow pane places start, arrow label and end in the order they are added.
        BFlowPane fp = new BFlowPane(BHalign.left, 5, 0);

    BLabel label = new BLabel(img);

        fp.add(null, startField);
        fp.add(null, label);
        fp.add(null, endField);
                
        // An edit in either box marks the editor modified, so the framework knows there are
        // unsaved changes.
        linkTo(startField,    BTextEditor.textModified, setModified);
        linkTo(endField,      BTextEditor.textModified, setModified);
                
        this.setContent(fp);             
    }    

    ///////////////////////////////////////////////////////////////////////////
    // BWbFieldEditor
    ///////////////////////////////////////////////////////////////////////////
  
    /**
     * Get the Type for this BValue instance.
     */
    public final Type getType() { return TYPE; }
    
    /** 
     * Initialise the field editor with the given BObject
     */
    public final void doLoadValue(BObject value, Context cx) throws Exception
    {
    // Editability is set again on each load, so a read-only state set earlier also applies to the
    // newly loaded text.
    startField.setEditable(!isReadonly()); 
        endField.setEditable(!isReadonly()); 

    BMbusPrimaryAddressRange address= (BMbusPrimaryAddressRange)value;

    // Values are shown as plain decimal text; a range of 1 to 250 shows "1" and "250".
    startField.setText(String.valueOf(address.getStart()));
    endField.setText(String.valueOf(address.getEnd()));

    }

    /**
     * Take the field editor values and set the address range value.
     *  
     * @return the BValue representing the new value, or null if
     * the given value is null.
     */
    public final BObject doSaveValue(BObject value, Context cx) throws CannotSaveException,Exception
    {
    BMbusPrimaryAddressRange address= (BMbusPrimaryAddressRange)value;
    int start=0, end=0;
    
    // With a null value nothing is parsed or checked, and null is returned.
    if(address!=null)
    {  
        try{
            // Empty or non-numeric text such as "abc" throws NumberFormatException, which becomes
            // a CannotSaveException with a localized message, so the save is refused.
            start=Integer.parseInt(startField.getText());
        }
        catch(NumberFormatException e){
            MbusToolkit.error("Error parsing start number", e);
            throw new CannotSaveException(lex.getText("mbusPrimaryAddressRangeFE.invalidStart"), e);    
    }
        
        try{
            end=Integer.parseInt(endField.getText());
        }
        catch(NumberFormatException e){
            MbusToolkit.error("Error parsing start number", e);
            throw new CannotSaveException(lex.getText("mbusPrimaryAddressRangeFE.invalidEnd"), e);    
    }
        
        // valid primary addresses are 0..250
        if((start<0)|| (start>250))
            throw new CannotSaveException(lex.getText("mbusPrimaryAddressRangeFE.invalidStart"));
        
        // Both bounds are checked before their order; start 5 with end 300 fails here on the end,
        // while start 10 with end 3 passes both bounds and fails on the next check.
        if((end<0)|| (end>250))
            throw new CannotSaveException(lex.getText("mbusPrimaryAddressRangeFE.invalidEnd"));    
        
        // Equal values are accepted and give a one-address range, such as 7 to 7.
        if(start > end)
            throw new CannotSaveException(lex.getText("mbusPrimaryAddressRangeFE.startEndLessThan"));    

        // The range is changed only after every check has passed, so a refused save leaves both
        // start and end as they were.
        address.setStart(start);
        address.setEnd(end);

    }
        return address;
    }
    
    /**
     * Enable/disable the field editor.
     */
    protected final void doSetReadonly(boolean readonly)
    {
    startField.setEditable(!readonly);
    endField.setEditable(!readonly);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initialise the widget's fields.
     */
    private final void initFields()
    {
        startField = new BTextField();
        endField = new BTextField();
        // The image is loaded once per editor and is used only as the label between the two
        // fields.
        img= BImage.make("module://icons/x16/doubleArrowRight.png");
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////////////////////

    /** Field Editors **/
        private BTextField startField;
    private BTextField endField;

        private BImage img;
        /** Type */
    public  static final Type TYPE = Sys.loadType(BMbusPrimaryAddressRangeFE.class);
    
    /** Lexicon hook **/
    private static final Lexicon lex = Lexicon.make(BMbusPrimaryAddressRangeFE.class);
}
