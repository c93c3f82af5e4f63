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

/**
 * This class extends BGridPane and shows a 2 radio button selection 
 * for the point discovery mode.
 */
public class BPointDiscoveryModeSelectPane extends BGridPane
{
    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     */
    public BPointDiscoveryModeSelectPane(DiscoveryModeListener listener)
    {
        // initFields resets modeListener to null, so the listener must be assigned after it, not
        // before.
        initFields();
        modeListener = listener;
        init();
    }
    
    /**
     * Default Constructor.
     */
    public BPointDiscoveryModeSelectPane()
    {
        initFields();
        init();
    }
      
    ///////////////////////////////////////////////////////////////////////////
    // Actions
    ///////////////////////////////////////////////////////////////////////////

    public void modeChanged(BWidgetEvent event) { invoke(modeChanged, event, null); }
 
    /**
     * Runs when the modeChanged action is invoked; with no listener the change is ignored.
     */
    public void doModeChanged(BWidgetEvent event)
    {
        if (modeListener != null)
            modeListener.modeChanged();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Return the Type of the instance.
     */
    public Type getType() { return TYPE; }    

    /**
     * Is the current mode set to ScanDeviceDatabase?
     */
    public boolean isScanDatabaseDiscover()
    {
        // The mode is found by matching the selected command's label against the button text, so
        // the two lexicon texts must differ or both queries would give the same answer; init
        // selects the database button so a selection exists.
        return selectionGroup.getSelected().getLabel().equals(
                        scanDeviceDatabaseButton.getText());
    }

    /**
     * Is the current mode set to ScanLiveDevice?
     */
    public boolean isScanLiveDeviceDiscover()
    {
        return selectionGroup.getSelected().getLabel().equals(
                        liveDeviceScanButton.getText());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
      * Initialize the grid pane.
      */
     private final void init()
     {
         // One column stacks the two radio buttons vertically.
         this.setColumnCount(1);
         this.add(null, scanDeviceDatabaseButton);
         this.add(null, liveDeviceScanButton);
         
         // Both buttons fire the same action, so a listener learns the new mode by querying
         // isScanDatabaseDiscover or isScanLiveDeviceDiscover.
         linkTo("scanDeviceDatabaseModeLink", scanDeviceDatabaseButton, BAbstractButton.actionPerformed, modeChanged);
         linkTo("scanLiveDeviceModeLink",     liveDeviceScanButton,     BAbstractButton.actionPerformed, modeChanged);
        
         // select the first entry by default
         scanDeviceDatabaseButton.setSelected(true);
     }
      
    /**
     * Initialise the widget's fields.
     */
    private final void initFields()
    {
        modeListener = null;
        
        // Sharing one group makes the two radio buttons mutually exclusive.
        selectionGroup = new ToggleCommandGroup();
        
        scanDeviceDatabaseButton = new BRadioButton(selectionGroup,
        MbusToolkit.getText("BPointDiscoveryModeSelectPane.scanDatabaseButton"));
        
        liveDeviceScanButton = new BRadioButton(selectionGroup,
        MbusToolkit.getText("BPointDiscoveryModeSelectPane.liveDataScanButton"));
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Interface
    ///////////////////////////////////////////////////////////////////////////
    
    public interface DiscoveryModeListener
    {
        /**
         * Called with no arguments; the listener reads the current mode back from the pane.
         */
        public void modeChanged();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////////////////////

    /** Handler object that responds to mode buttons */
    private DiscoveryModeListener modeListener;

    /** Radio button list for the options */
    private ToggleCommandGroup selectionGroup;

    /** Radio button for scanning Device Database*/
    private BRadioButton scanDeviceDatabaseButton;

    /** Radio button for scanning the live device*/
    private BRadioButton liveDeviceScanButton;

    /** Action to notify this that disc mode has changed */
    public static final Action modeChanged = newAction(0, new BWidgetEvent(), null);
    
    /** Type */
    public static final Type TYPE = Sys.loadType(BPointDiscoveryModeSelectPane.class);
}
