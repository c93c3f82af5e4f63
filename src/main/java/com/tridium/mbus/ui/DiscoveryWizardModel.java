package com.tridium.mbus.ui;

import com.tridium.mbus.jobs.BMbusTxRxProfile;
import com.tridium.mbus.types.BMbusPrimaryAddressRange;
import com.tridium.mbus.types.BMbusSecondaryAddressFilters;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.gx.BImage;
import javax.baja.sys.BVector;
import javax.baja.ui.BDialog;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.wizard.BWizardHeader;
import javax.baja.ui.wizard.WizardModel;

/**
 * Device discovery wizard. Step 1 selects the mode, step 2 the baud rates, step 3 the addresses or
 * filters for the mode, and step 4 the comm speed. It listens to mode and speed changes so the
 * current step's buttons follow the selection.
 */
class DiscoveryWizardModel
  extends WizardModel
  implements BDiscoveryModeSelectPane.DiscoveryModeListener,  BDiscoveryCommSpeedSelectPane.DiscoveryCommSpeedListener
{

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final static BImage   bannerImg   = BImage.make("module://icons/x32/wizard.png");

  /**
   * Always 1 to 4. Which steps are visited depends on the mode and on baudRateSelectable.
   */
  private int          step;
  private BWizardHeader       banner;
  private BBorderPane    bannerBorder;
  private BEdgePane       bannerPane;
  private boolean         finished;
  private boolean         multipleRecords;
  private BGridPane primaryAddRangePane;
  private BMbusPrimaryAddressRange range;
  private BMbusPrimaryAddressRangeFE addressStep;
  private BAddressAndBaudRateRange scanBaudRate;
  private BDiscoveryModeSelectPane  modeSelectPane;
  private BDiscoveryCommSpeedSelectPane commSpeedSelectPane;
  private BMbusSecondaryAddressFilters filters;
  private BMbusSecondaryAddressFE secondaryAddressInfo;
  private BMbusSecondaryKnownAddressFE secondaryDirectAddressInfo;
  
  //determines how many steps in this wizard
  boolean baudRateSelectable; 
////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  DiscoveryWizardModel() { initFields(); }
  
  private final void initFields()
    {
    step            = 1;
    banner      = new BWizardHeader(bannerImg, "", "");
    bannerBorder  = new BBorderPane(new BNullWidget(), 10, 10, 10, 10);
    bannerPane   = new BEdgePane(banner, null, null, null, bannerBorder);
    finished        = false;
    multipleRecords = false;
    primaryAddRangePane = new BGridPane();
    range           = new BMbusPrimaryAddressRange();
    addressStep     = new BMbusPrimaryAddressRangeFE();
    // Created in init() with this model as listener. The accessors that delegate to them throw
    // NullPointerException before init().
    modeSelectPane = null;
    commSpeedSelectPane = null;
    filters = new BMbusSecondaryAddressFilters();
    secondaryAddressInfo = new BMbusSecondaryAddressFE();
    secondaryDirectAddressInfo = new BMbusSecondaryKnownAddressFE();
    // The baud rate step is shown unless setBaudSelectable(false) is called.
    baudRateSelectable = true;
    }
  

////////////////////////////////////////////////////////////////
// State
////////////////////////////////////////////////////////////////
  
  /**
   * Return the title for this wizard.
   */
  public String getTitle() { return MbusToolkit.getText("DiscoveryWizard.title"); }
  
  /**
   * Called for initialization by the wizard when it is shown.
   */
  public void init()
  {
    // Each showing starts on the first step and unfinished.
    step = 1;
    finished = false;
    // The panes must exist before checkStep, which asks modeSelectPane for the mode.
    this.modeSelectPane = new BDiscoveryModeSelectPane(this);
    this.commSpeedSelectPane = new BDiscoveryCommSpeedSelectPane(this);
    scanBaudRate = new BAddressAndBaudRateRange();
    // The editors load the same range and filters objects that finish() later saves into. Both
    // secondary editors share one filters object.
    addressStep.loadValue(this.range);
    secondaryAddressInfo.loadValue(this.filters);
    secondaryDirectAddressInfo.loadValue(this.filters);
    
    checkStep();
  }
  
  /**
   * If user presses next, this method is called to adjust the state of the pane.
   */
  public void next() 
  {
    // With baud rates, the path is 1→2→3→4, except single device, which goes 1→2→4. Without baud
    // rates, step 1 jumps to 3, or to 4 for single device, so step 2 is never reached.
    if (baudRateSelectable)
    {
      if (isSingleDeviceDiscover() && step == 2)
      {
        step = 4;
      }
      else
      {
           step++;
         }
    }
    else
    {
      if (step == 1)
      {
        step = isSingleDeviceDiscover() ? 4 : 3;
      }
      else
      {
        step++;
      }
    }
    checkStep();
  }
  
  /**
   * If user presses back, this method is called to adjust the state of the pane.
   */
  public void back() 
  {
    // Mirrors next(). Single device returns from 4 to 2, or to 1 without baud rates, and step 3
    // without baud rates returns to 1.
    if (baudRateSelectable)
    {
      if (isSingleDeviceDiscover() && step == 4)
      {
        step = 2;
      }
      else
      {
        step--;
      }
    }
    else
    {
      if (isSingleDeviceDiscover() && step == 4)
      {
        step = 1;
      }
      else if (step == 3)
      {
        step = 1;
      }
      else
      {
           step--;
         }
    }
    checkStep();
  }
  
  /**
   * If user presses finish, this method is called to adjust the state of the pane.
   * The method returns true if the finish is valid, otherwise we stay on this screen
   * and take no action.
   */
  public boolean finish()
  {
    // false keeps the wizard open. finished records the result for isFinished().
    boolean ok = false;
    if (this.modeSelectPane.isAddressDiscover())
    {
      try
      {
        // Writes the edited range into range. On failure an error dialog is shown and the wizard
        // stays put.
        this.addressStep.saveValue(this.range, null);
        ok = true;
      }
      catch (Exception e)
      {
        //put up a dialog with an exception title and message
        try
        {
          BDialog.error(this.getWizard(), "Error", e.getMessage(), e);
        }
        catch (Exception ee)
        {
          if (MbusToolkit.isTraceOn())
          {
            MbusToolkit.trace("Error attempting to show exception dialog", ee);
          }
        }
      }
    }
    else if (this.modeSelectPane.isSecondaryDiscover())
    {
      try
      {
        this.secondaryAddressInfo.saveValue(this.filters, null);
        ok = true;
      }
      catch (Exception e)
      {
        //put up a dialog with an exception title and message
        try
        {
          BDialog.error(this.getWizard(), "Error", e.getMessage(), e);
        }
        catch (Exception ee)
        {
          if (MbusToolkit.isTraceOn())
          {
            MbusToolkit.trace("Error attempting to show exception dialog", ee);
          }
        }
      }
    }
    else if (this.modeSelectPane.isSecondaryAddressSetupDiscover())
    {
      try
      {
        this.secondaryDirectAddressInfo.setModified();
        this.secondaryDirectAddressInfo.saveValue(this.filters, null);
        ok = true;
      }
      catch (Exception e)
      {
        //put up a dialog with an exception title and message
        try
        {
          BDialog.error(this.getWizard(), "Error", e.getMessage(), e);
        }
        catch (Exception ee)
        {
          if (MbusToolkit.isTraceOn())
          {
            MbusToolkit.trace("Error attempting to show exception dialog", ee);
          }
        }
      }
    }
    else if (this.modeSelectPane.isSingleDeviceDiscover())
    {
      //put up a dialog to warn them before they continue
      int response = BDialog.open(this.getWizard(), MbusToolkit.getText("DiscoveryWizard.discovery"), MbusToolkit.getText("DiscoveryWizard.singleDisconnection"), BDialog.OK_CANCEL);
      // Only OK finishes. Cancel leaves the wizard on the current step.
      if (response == BDialog.OK)
      {
        ok = true;
      }
    }
    else if (this.modeSelectPane.isScanDeviceDatabaseDiscover() || this.modeSelectPane.isSecondaryDiscover())
    { 
      // The database scan needs no further input.
      ok = true;
    }

    this.finished = ok;
    return ok;
  }
  
////////////////////////////////////////////////////////////////
// Panes
////////////////////////////////////////////////////////////////

  /**
   * Update state of pane to show a specific step in the wizard.
   * The last argument of setBannerWidget is the wizard button mask
   * (1 = back, 2 = next, 4 = finish).
   */
  private final void checkStep()
  {
    switch(step)
    {
      case 1:
        //the database scan can finish straight away, all other modes go on to the next step
        int buttons = this.modeSelectPane.isScanDeviceDatabaseDiscover() ? 4 : 2;
        setBannerWidget(this.modeSelectPane, MbusToolkit.getText("DiscoveryWizard.discoveryMode"), MbusToolkit.getText("DiscoveryWizard.discoveryModeSelect"), buttons);

        break;

      case 2:
        // Single device gives 1 | 6 = 7 (back, next, finish). Other modes give 1 | 2 = 3 (back,
        // next).
        int baudButtons = 1 | (this.modeSelectPane.isSingleDeviceDiscover() ? 6 : 2);
        setBannerWidget( this.scanBaudRate, MbusToolkit.getText("DiscoveryWizard.baudRateTitle"), MbusToolkit.getText("DiscoveryWizard.baudRateSelect"), baudButtons );
        break;
      case 3:
        //Secondary Reg address list request
        if (this.modeSelectPane.isSecondaryDiscover())
        {
          // 7 enables back, next and finish.
          setBannerWidget( this.secondaryAddressInfo, MbusToolkit.getText("DiscoveryWizard.addressFiltersTitle"), MbusToolkit.getText("DiscoveryWizard.AddressFilterRequest"), 7 );
        }
        else if (this.modeSelectPane.isSecondaryAddressSetupDiscover())
        {
          setBannerWidget( this.secondaryDirectAddressInfo, MbusToolkit.getText("DiscoveryWizard.secondaryAddressTitle"), MbusToolkit.getText("DiscoveryWizard.SecondaryAddressFilterRequest"), 7 );
        }
        else
        {
          setBannerWidget( this.addressStep, MbusToolkit.getText("DiscoveryWizard.addressRange"), MbusToolkit.getText("DiscoveryWizard.deviceAddressRange"), 7 );
        }
        break; 
      case 4:
        // 5 enables back and finish only, because comm speed is always the last step.
        setBannerWidget( this.commSpeedSelectPane, MbusToolkit.getText("DiscoveryWizard.commSpeedTitle"),MbusToolkit.getText("DiscoveryWizard.commSpeedSetup"), 5 );
        break; 
    }
  }
  
////////////////////////////////////////////////////////////////
// Utility
////////////////////////////////////////////////////////////////

  /**
   * Set the widget of the central pane of this wizard.
   */
  private final void setBannerWidget(BWidget w, String title, String desc, int updateMask)
  {
    // The content is swapped before update, so the new mask applies to the new pane.
    bannerBorder.setContent(w);
    banner.setTitle(title);
    banner.setDescription(desc);
    update(bannerPane, updateMask);
  }

////////////////////////////////////////////////////////////////
// Accept Discovery mode
////////////////////////////////////////////////////////////////

  /**
   * listener callback when the mode changed.  Trigger a check step...
   */
  public void modeChanged()
  {
    // Rechecking lets the buttons follow the mode. For example, picking the database scan on step
    // 1 swaps next (2) for finish (4).
    this.checkStep();
  }

////////////////////////////////////////////////////////////////
// Accept comm speed
////////////////////////////////////////////////////////////////

  /**
   * listener callback when the comm speed changed.  Trigger a check step...
   */
  public void speedChanged()
  {
    this.checkStep();
  }

////////////////////////////////////////////////////////////////
// Accessors
////////////////////////////////////////////////////////////////
  
  boolean isSingleDeviceDiscover() { return this.modeSelectPane.isSingleDeviceDiscover(); }
  boolean isScanDeviceDatabaseDiscover() { return this.modeSelectPane.isScanDeviceDatabaseDiscover(); }
  boolean isAddressDiscover() { return this.modeSelectPane.isAddressDiscover(); }
  boolean isFinished() { return this.finished; }
  BMbusPrimaryAddressRange getRange() { return this.range; }
  BVector getSelectedBaudRatesVector() { return this.scanBaudRate.getSelectedBaudRates(); }
  public BMbusTxRxProfile getTxRxProfile() { return this.commSpeedSelectPane.getTxRxProfile();  }
  boolean getMultipleRecords() { return this.multipleRecords; }
  boolean isSecondaryDiscover() { return this.modeSelectPane.isSecondaryDiscover();  }
  boolean isSpecificSecondaryAddressDiscover() { return this.modeSelectPane.isSecondaryAddressSetupDiscover(); }
  BMbusSecondaryAddressFilters getFilters() { return this.filters; }
  /**
   * @param baudRateSelectable - true, means that we need a baud rate selection step, otherwise, we just skip that part...
   */
  public void setBaudSelectable(boolean baudRateSelectable)
  {
    this.baudRateSelectable = baudRateSelectable;
  }
}
