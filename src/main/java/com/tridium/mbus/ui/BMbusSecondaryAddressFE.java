/*
 * Edits the wildcard part of a secondary address filter: a manufacturer text box, a nested field
 * editor for the device type and a version number text box, each with its own label. initFields
 * creates the widgets. Unless a subclass asks otherwise, the constructor lays them out in a grid
 * and links their edits to setModified. doLoadValue copies the filter's manufacturer, version and
 * device type into the widgets. doSaveValue reads them back, shortening the manufacturer and
 * parsing the version, and writes all three into the same filter. The widgets are protected so a
 * subclass can place them in its own layout.
 */
package com.tridium.mbus.ui;

import com.tridium.mbus.enums.BMbusDeviceTypeId;
import com.tridium.mbus.types.BMbusSecondaryAddressFilters;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * This Fieldeditor is responsible for the Wild Card 
 * Secondary Address fields like Manufacturer, Device Type Id and 
 * Version Number.
 * 
 */

public class BMbusSecondaryAddressFE extends BWbFieldEditor
{
    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Constructor.
     */
    public BMbusSecondaryAddressFE()
    {
        // The no-argument editor always builds its own grid content.
        this(true);
    }

    /**
      * Constructor for subclasses to instantiate without
      * this field editor's content.
      */
    public BMbusSecondaryAddressFE(boolean buildContent)
    {        
        // The widgets are created even when buildContent is false, because a subclass places these
        // inherited widgets in its own pane.
        initFields();
        // The device type editor starts at reserved until doLoadValue loads the filter's device
        // type.
        deviceIdEditor.loadValue(BMbusDeviceTypeId.reserved);

        // With false, no layout, links or content are set up here, and the subclass must add the
        // widgets, link their modifications and call setContent itself.
        if (buildContent)
        {
            BGridPane gp = new BGridPane();
            gp.setColumnAlign(BHalign.left);
            gp.setColumnGap(4);
    
            gp.add(null, manuText);
            gp.add(null, manuField);
            gp.add(null, devIdText);
            gp.add(null, deviceIdEditor);
            gp.add(null, versionText);
            gp.add(null, versionField);
    
            linkTo(manuField,    BTextEditor.textModified, setModified);
            linkTo(versionField, BTextEditor.textModified, setModified);
    
            // The nested editor is whatever makeFor returns for the device type, so it is linked
            // only if it has a textModified topic.
            if (deviceIdEditor.getTopic(BTextEditor.textModified.getName())!=null)
                linkTo(deviceIdEditor, BTextEditor.textModified, setModified);
    
            setContent(gp);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // BWbFieldEditor
    ///////////////////////////////////////////////////////////////////////////
  
    /**
     * Get the Type for this BValue instance.
     */
    public Type getType() { return TYPE; }
    
    /** 
     * Initialise the field editor with the given BObject
     */
    public void doLoadValue(BObject value, Context cx) throws Exception
    {
        // Only the two text boxes are updated here; the nested device type editor gets its
        // read-only state through doSetReadonly.
        manuField.setEditable(!isReadonly()); 
        versionField.setEditable(!isReadonly());
        
        BMbusSecondaryAddressFilters filter= 
                        (BMbusSecondaryAddressFilters)value;

        manuField.setText(filter.getManufacturer());
        versionField.setText(String.valueOf(filter.getVersionNumber()));
        // The filter's device type replaces the reserved value that the constructor loaded.
        deviceIdEditor.loadValue(filter.getDeviceTypeId());
    }

    /**
     * Take the field editor values and set the secondary address filter value.
     *  
     * @return the BValue representing the new value.
     */
    public BObject doSaveValue(BObject value, Context cx) 
                                throws CannotSaveException,Exception
    {
        String manufacturer= "";

        BMbusDeviceTypeId deviceId=BMbusDeviceTypeId.reserved;
        int versionNumber=0;   
            
        BMbusSecondaryAddressFilters filter= 
                    (BMbusSecondaryAddressFilters)value;
        
        if(filter!=null)
        {  
            // A manufacturer is kept only if at least three characters were typed, and only the
            // first three are used, in uppercase: "abcd" becomes "ABC", while "ab" gives an empty
            // manufacturer.
            if(manuField.getText().length()>= 3)
            {
                manufacturer= manuField.getText().substring(0,3).toUpperCase();
            }
                   
            // The device type comes from the nested editor's own save, cast back to the enum type.
            deviceId= (BMbusDeviceTypeId)deviceIdEditor.saveValue();
                
            try{
                // An empty or non-numeric version such as "1a" throws a CannotSaveException before
                // any setter below runs.
                versionNumber=Integer.parseInt(versionField.getText());
            }
            catch(NumberFormatException e){
                MbusToolkit.error("Error parsing version number", e);
                throw new CannotSaveException(
                                lex.getText("mbusPrimaryAddressRangeFE.invalidVersionNumber"), e);    
            }
        }
        // All three values are written only after parsing succeeded, so a refused save leaves the
        // filter's fields unchanged.
        filter.setManufacturer(manufacturer);
        filter.setDeviceTypeId(deviceId);
        filter.setVersionNumber(versionNumber);
            
        return filter;
    }
     
    /**
     * Enable/disable the field editor.
     */
    protected void doSetReadonly(boolean readonly)
    {
        manuField.setEditable(!readonly);
        versionField.setEditable(!readonly);
        // The nested editor uses its own read-only setting rather than setEditable.
        deviceIdEditor.setReadonly(readonly);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initialise the widget's fields.
     */
    private final void initFields()
    {
        manuField = new BTextField();
        // This value only supplies the type from which makeFor picks the device type editor.
        deviceIdField = BMbusDeviceTypeId.reserved;
        versionField = new BTextField();
        deviceIdEditor = BWbFieldEditor.makeFor(deviceIdField);
        // Label texts come from the toolkit lexicon, with the given strings used when a key has no
        // entry.
        manuText = new BLabel(
                        MbusToolkit.lex.get("SecondaryAddressWizard.ManId",
                                                "Manufacturer ID       "), 
                                                    BHalign.left);
        devIdText = new BLabel(
                        MbusToolkit.lex.get("SecondaryAddressWizard.DevId",
                                                "Device ID or Medium   "), 
                                                    BHalign.left);
        versionText = new BLabel(
                        MbusToolkit.lex.get("SecondaryAddressWizard.VerNo",
                                                "Version Number        "), 
                                                    BHalign.left);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////////////////////

    /** Field Editors **/
    protected BTextField manuField;
    protected BMbusDeviceTypeId deviceIdField;
    protected BTextField versionField;
    protected BWbFieldEditor deviceIdEditor;
    
    protected BLabel manuText;
    protected BLabel devIdText;
    protected BLabel versionText;
    
    /** Type */
    public  static final Type TYPE = Sys.loadType(BMbusSecondaryAddressFE.class);
    
    /** Lexicon hook **/
    protected static final Lexicon lex = Lexicon.make(BMbusSecondaryAddressFE.class);
}
