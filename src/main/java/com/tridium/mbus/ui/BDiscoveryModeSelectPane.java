/*
 * Shows a single column of five radio buttons that share one toggle group, so the user picks
 * exactly one discovery mode, and scan-device-database mode starts selected. Pressing any button
 * runs the modeChanged action, whose handler passes the change on to the listener given to the
 * constructor, if there is one. Code in the same package then asks which mode is active through
 * the is...Discover accessors, which compare the selected label with each button's text. Both
 * constructors call initFields before init, because init adds and links the buttons that
 * initFields creates.
 */
package com.tridium.mbus.ui;

import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.sys.Action;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.ToggleCommandGroup;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.pane.BGridPane;

public class BDiscoveryModeSelectPane
        extends BGridPane
{

    ////////////////////////////////////////////////////////////////
    // Interface declaration
    ////////////////////////////////////////////////////////////////
        
    public interface DiscoveryModeListener
    {
        /**
         * Takes no arguments, so an implementation has to ask the pane's accessors which mode is
         * now selected.
         */
        public void modeChanged();
    }

    ////////////////////////////////////////////////////////////////
    // Actions
    ////////////////////////////////////////////////////////////////

    /*+ actions BEGIN +*/
    public static final Action modeChanged = newAction(0, new BWidgetEvent(), null);
/*+ actions END +*/

    public void modeChanged(BWidgetEvent event) { invoke(modeChanged, event, null); }

    ////////////////////////////////////////////////////////////////
    // Type
    ////////////////////////////////////////////////////////////////

/*+ type BEGIN +*/
    public static final Type TYPE = Sys.loadType(BDiscoveryModeSelectPane.class);
/*+ type END +*/

    @Override
    public Type getType() { return TYPE; } 
    
    ////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////
    
    private void init()
    {
        // With one column, the buttons stack vertically in the order they are added below.
        setColumnCount(1);
       
        add(null, scanDeviceDatabaseButton);
        add(null, addressDiscoverButton);
        add(null, singleDeviceButton);
        add(null, secondaryDiscoverButton);
        add(null, secondaryAddressSetupButton);
        
        // Every link sends a button's actionPerformed to the same modeChanged action, so a press
        // on any button ends in doModeChanged, and the handler cannot tell which button fired.
        linkTo("scanDeviceDatabaseModeLink",scanDeviceDatabaseButton, BAbstractButton.actionPerformed, modeChanged);
        linkTo("addressModeLink", addressDiscoverButton, BAbstractButton.actionPerformed, modeChanged);
        linkTo("singleModeLink", singleDeviceButton, BAbstractButton.actionPerformed, modeChanged);
        linkTo("secondaryModeLink",secondaryDiscoverButton, BAbstractButton.actionPerformed, modeChanged);
        linkTo("secondaryDirectModeLink",secondaryAddressSetupButton, BAbstractButton.actionPerformed, modeChanged);
        // Preselects the default mode, so a caller that reads the accessors before any click sees
        // scan-database mode.
        scanDeviceDatabaseButton.setSelected(true);
        
    }
   
    
    ////////////////////////////////////////////////////////////////
    // Invoked Methods
    ////////////////////////////////////////////////////////////////
    
    public void doModeChanged(BWidgetEvent event)
    {
        // A pane built with the no-argument constructor has no listener, so mode changes are
        // simply dropped here.
        if(modeListener != null){
            modeListener.modeChanged();
        }
    }

    ////////////////////////////////////////////////////////////////
    // Accessors    
    ////////////////////////////////////////////////////////////////

    boolean isSingleDeviceDiscover()
    {
        String labelRadio;
        
        // The selection is matched by label text, not by button identity: the selected command's
        // label is compared with this button's text, so each accessor depends on the five lexicon
        // texts being different.
        labelRadio = selectionGroup.getSelected().getLabel();
        if(labelRadio.equals(singleDeviceButton.getText())){
            return true;
        }
        return false;
    }
    
    boolean isScanDeviceDatabaseDiscover()
    {
        String labelRadio;
        
        labelRadio = selectionGroup.getSelected().getLabel();
        if(labelRadio.equals(scanDeviceDatabaseButton.getText())){
            return true;
        }
        return false;
    }

    boolean isAddressDiscover()
    {
        String labelRadio;
        
        labelRadio = selectionGroup.getSelected().getLabel();
        if(labelRadio.equals(addressDiscoverButton.getText())){
            return true;
        }
        return false;
    }
    
    boolean isSecondaryDiscover()
    {
        String labelRadio;
        
        labelRadio = selectionGroup.getSelected().getLabel();
        if(labelRadio.equals(secondaryDiscoverButton.getText())){
            return true;
        }
        return false;
    }

    boolean isSecondaryAddressSetupDiscover()
    {
        String labelRadio;
        
        // Uses the same label comparison as the other four accessors, against the last button.
        labelRadio = selectionGroup.getSelected().getLabel();
        if(labelRadio.equals(secondaryAddressSetupButton.getText())){
            return true;
        }
        return false;
    }

    private final void initFields()
    {
        modeListener = null;
        // Each button is built with this group, which keeps one selection across all five; the
        // accessors read the current choice back from it.
        selectionGroup = new ToggleCommandGroup();
        // Button labels come from lexicon keys through MbusToolkit, so the accessors compare
        // against the localized text.
        scanDeviceDatabaseButton = new BRadioButton(selectionGroup,MbusToolkit.getText("BDiscoveryModeSelectPane.scanDeviceDatabaseButton"));
        addressDiscoverButton = new BRadioButton(selectionGroup, MbusToolkit.getText("BDiscoveryModeSelectPane.addressDiscoverButton"));
        singleDeviceButton = new BRadioButton(selectionGroup, MbusToolkit.getText("BDiscoveryModeSelectPane.singleDeviceButton"));
        secondaryDiscoverButton = new BRadioButton(selectionGroup, MbusToolkit.getText("BDiscoveryModeSelectPane.secondaryDiscoverButton"));
        secondaryAddressSetupButton = new BRadioButton(selectionGroup, MbusToolkit.getText("BDiscoveryModeSelectPane.secondaryAddressDiscoverButton"));
    }

    /** Constructor */
    public BDiscoveryModeSelectPane() { initFields(); init(); }
   
    public BDiscoveryModeSelectPane(DiscoveryModeListener l)
    { 
        initFields();
        // Set after initFields, which would otherwise reset the listener to null, and before init
        // wires the buttons to the action.
        modeListener = l;
        init(); 
    }
    
    ///////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////
    
/*+ // BEGIN +*/
    private DiscoveryModeListener modeListener;
  
    /**
     * Shared by all five buttons; getSelected on it is the single source the accessors use.
     */
    private ToggleCommandGroup selectionGroup;
    private BRadioButton scanDeviceDatabaseButton;
    private BRadioButton addressDiscoverButton;
    private BRadioButton singleDeviceButton;
    private BRadioButton secondaryDiscoverButton;
    private BRadioButton secondaryAddressSetupButton;
    /*+ // END +*/
}
