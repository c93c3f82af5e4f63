/*
 * Extends the secondary address editor with a required text box for known secondary addresses and
 * a check box for optimising the communication speed. It calls the parent constructor without
 * content, creates its own widgets and lays them out in one grid together with the inherited
 * manufacturer, device type and version widgets. Loading, saving and read-only changes handle the
 * two new widgets and then hand the inherited ones to the parent. Before saving, the address text
 * is validated as a comma-separated list of 8-character entries or digit-only ranges such as
 * "12345600-12345699", and the first bad entry refuses the save with a localized message.
 */
package com.tridium.mbus.ui;

import com.tridium.mbus.enums.BMbusDeviceTypeId;
import com.tridium.mbus.types.BMbusSecondaryAddressFilters;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.workbench.CannotSaveException;

/**
 * This Fieldeditor is responsible for the known Secondary Address
 * fields.
 * 
 */

public final class BMbusSecondaryKnownAddressFE extends BMbusSecondaryAddressFE
{
    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Constructor.
     */
    public BMbusSecondaryKnownAddressFE()
    {
        // Passing false makes the parent create its widgets but skip layout and links, so this
        // constructor can add its own rows around them.
        super(false);
        // This calls this class's own private initFields; the parent's private one already ran
        // inside the super call.
        initFields();
        deviceIdEditor.loadValue(BMbusDeviceTypeId.reserved);
        
        BGridPane gp = new BGridPane();
        gp.setColumnAlign(BHalign.left);
        gp.setColumnGap(4);

        gp.add(null, addressText);
        gp.add(null, secondaryAddress);
        gp.add(null, manuText);
        gp.add(null, manuField);
        gp.add(null, devIdText);
        gp.add(null, deviceIdEditor);
        gp.add(null, versionText);
        gp.add(null, versionField);
        gp.add(null, optimiseSpeeds);
        gp.add(null, optimiseSpeedsChkbox);
        gp.add(null, requiredLabel);
                
        // The parent skipped its links, so the inherited text boxes are linked here along with the
        // address box.
        linkTo(secondaryAddress, BTextEditor.textModified, setModified);
        linkTo(manuField,        BTextEditor.textModified, setModified);
        linkTo(versionField,     BTextEditor.textModified, setModified);

        if (deviceIdEditor.getTopic(BTextEditor.textModified.getName()) != null)
            linkTo(deviceIdEditor, BTextEditor.textModified, setModified);
        
        this.setContent(gp);             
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
        // The address box's editability is set here; the parent then does the same for the
        // inherited text boxes.
        secondaryAddress.setEditable(!isReadonly()); 

        BMbusSecondaryAddressFilters filter= 
                (BMbusSecondaryAddressFilters)value;

        // The stored address list is shown exactly as saved, for example "12345678, 1234FFFF".
        secondaryAddress.setText(filter.getSecondaryAddresses());
        optimiseSpeedsChkbox.setSelected(filter.getOptimiseSpeeds());
        
        // The parent fills the manufacturer, version and device type widgets from the same filter.
        super.doLoadValue(value, cx);
    }
    
    /**
     * Validate the entered text of address entries. 
     *
     */    
    private final void validateAddressEntries() throws CannotSaveException {
    
        // Splitting on commas and trimming turns "12345678 , 12340000-12340099" into two entries.
        String[] addresses = TextUtil.splitAndTrim(secondaryAddress.getText(), ',');
    
        boolean foundValid = false;
    
        for (int i = 0; i < addresses.length; ++i) {
            String addr = addresses[i];
    
            // An entry without a dash is a single address, and only single addresses may use F as
            // a wildcard.
            if (addr.indexOf('-') == -1) {
                // Just a single address
                validSecondaryAddress(addr, true);
            } else {  
                // A range of addresses
                String[] parts = TextUtil.splitAndTrim(addr, '-');
    
                // A range must split into exactly two parts; "1-2-3" gives three and is refused.
                if (parts.length != 2)
                    throw new CannotSaveException(lex.getText("mbusSecondaryKnownAddressFE.RangeAddressInvalid", 
                                new Object[] {addr}));
    
                // Range ends allow digits only, which means the parseLong calls below succeed,
                // since eight digits fit in a long.
                validSecondaryAddress(parts[0], false);
                validSecondaryAddress(parts[1], false);
    
                long first = Long.parseLong(parts[0]);
                long second = Long.parseLong(parts[1]);
    
                // Equal ends are accepted: "12345678-12345678" is a one-address range, while
                // "12345699-12345600" is refused.
                if (second < first)
                    throw new CannotSaveException(lex.getText("mbusSecondaryKnownAddressFE.StartAfterEndInRange", 
                                new Object[] {addr}));
            }
            // Any invalid entry has already thrown, so this becomes true once at least one entry
            // has been checked.
            foundValid = true;
            
        }
    
        // Refused when the loop found no entries to check.
        if (!foundValid) 
            throw new CannotSaveException(lex.getText("mbusSecondaryKnownAddressFE.NoValidAddressEntered"));            
    }
    
    /**
     * Check if secondary address is valid or not
     */    
    private final void validSecondaryAddress(String addr, boolean allowWildcardF) 
                        throws CannotSaveException {
        
        // An address has exactly 8 characters, as the scan job requires.
        if (addr.length() != 8)
            throw new CannotSaveException(lex.getText("mbusSecondaryKnownAddressFE.SecondaryAddressReqCharsWrong", 
                        new Object[] {String.valueOf(addr.length()), addr}));
    
        for (int i = 0; i < addr.length(); ++i) {
            char c = addr.charAt(i);
            // Only the digits 0 to 9 and, where allowed, an uppercase F pass; a lowercase f or
            // another letter, as in "1234567A", is refused, and the message names the character
            // and the address.
            if ( ((c >= '0') && (c <= '9')) ||
                ((allowWildcardF) && (c == 'F')) )
                continue;
            else
                throw new CannotSaveException(lex.getText("mbusSecondaryKnownAddressFE.InvalidCharacterForAddress", 
                            new Object[] {String.valueOf(c), addr}));
        }
    
    }    
    
    /**
     * Take the field editor values and set the secondary address filter value.
     *  
     * @return the BValue representing the new value.
     */
    public final BObject doSaveValue(BObject value, Context cx) 
                throws CannotSaveException,Exception
    {
        // Make sure Entered Addresses are in Correct Format
        validateAddressEntries();
    
        // Validation runs first so that bad address text throws before the parent writes
        // manufacturer, device type and version into the filter.
        BMbusSecondaryAddressFilters filter= 
                (BMbusSecondaryAddressFilters) super.doSaveValue(value, cx);
        
        // The address text is stored as typed, without trimming or reformatting.
        filter.setSecondaryAddresses(secondaryAddress.getText());
        filter.setOptimiseSpeeds(optimiseSpeedsChkbox.getSelected());
        
        return filter;
    }
    
    /**
     * Enable/disable the field editor.
     */
    protected final void doSetReadonly(boolean readonly)
    {
        secondaryAddress.setEditable(!readonly);
        // The check box is enabled or disabled, while the address box uses setEditable.
        optimiseSpeedsChkbox.setEnabled(!readonly);
        
        // The parent then handles the inherited text boxes and the device type editor.
        super.doSetReadonly(readonly);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initialise the widget's fields.
     */
    private final void initFields()
    {
        secondaryAddress = new BTextField();
        addressText = new BLabel(
                        MbusToolkit.lex.get("SecondaryAddressWizard.SecondaryAddressRequired",
                                                                "Secondary Address (*): "), BHalign.left);
        optimiseSpeeds = new BLabel(
                        MbusToolkit.lex.get("SecondaryAddressWizard.SecondaryOptimiseCommSpeed",                        
                                            "Optimise Comm Speed"), BHalign.left);
        optimiseSpeedsChkbox = new BCheckBox();
        requiredLabel = new BLabel(
                        MbusToolkit.lex.get("SecondaryAddressWizard.RequiredField",
                                            "(*) REQUIRED FIELD"), BHalign.left);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////////////////////

    /** Field Editors **/
    private BTextField secondaryAddress;
    private BLabel addressText;
    private BLabel optimiseSpeeds;
    private BCheckBox optimiseSpeedsChkbox;
    private BLabel requiredLabel;
    
    /** Type */
    public  static final Type TYPE = Sys.loadType(BMbusSecondaryKnownAddressFE.class);
}
