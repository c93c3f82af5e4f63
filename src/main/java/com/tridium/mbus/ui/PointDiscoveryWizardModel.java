package com.tridium.mbus.ui;

import com.tridium.mbus.actionArgSets.BLivePointSearchDiscoverOptions;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.ui.BDialog;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.wizard.BWizardHeader;
import javax.baja.ui.wizard.WizardModel;

/**
 * Point discovery wizard. Step 0 selects the mode and step 1 sets the live scan limits. Step 1 is
 * only reached through next, which is offered only for a live scan.
 */
class PointDiscoveryWizardModel
    extends WizardModel
    implements BPointDiscoveryModeSelectPane.DiscoveryModeListener
{

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  private final static BImage bannerImg = BImage.make("module://icons/x32/wizard.png");

  private BWizardHeader   banner;
  private BBorderPane     bannerBorder;
  private BEdgePane       bannerPane;
  private int             currentStep;
  private boolean         userCompleted;

  private BPointDiscoveryModeSelectPane  pointDiscoveryModeSelectPane;
  private BPointLiveScanOptionsPane      liveScanLimitsPane;

  /**
   * Must be set before init(), which hands it to the scan limits pane. Later changes do not reach
   * that pane.
   */
  protected BOrd currentDevice;

  ////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////

  PointDiscoveryWizardModel()
  {
    initFields();
  }

  public void setDevice(final BOrd currentDevice)
  {
    this.currentDevice = currentDevice;
  }

  private final void initFields()
  {
    banner = new BWizardHeader(bannerImg, "", "");
    bannerBorder = new BBorderPane(new BNullWidget(), 10, 10, 10, 10);
    bannerPane = new BEdgePane(banner, null, null, null, bannerBorder);

    currentStep = 0;
    userCompleted = false;

    pointDiscoveryModeSelectPane = null;
    liveScanLimitsPane = null;

    currentDevice = null;
  }

  ////////////////////////////////////////////////////////////////
  // State
  ////////////////////////////////////////////////////////////////

  /**
   * Return the title for this wizard.
   */
  public String getTitle() { return MbusToolkit.getText("PointDiscoveryWizard.title"); }

  /**
   * Called for initialization by the wizard when it is shown.
   */
  public void init()
  {
    // Each showing starts on the first step and unfinished.
    currentStep = 0;
    userCompleted = false;
    pointDiscoveryModeSelectPane = new BPointDiscoveryModeSelectPane(this);

    // A new pane on each init, so an earlier max reads value is not kept.
    liveScanLimitsPane = new BPointLiveScanOptionsPane();
    liveScanLimitsPane.setDeviceRef(this.currentDevice);

    checkStep();
  }

  /**
   * If user presses next, this method is called to adjust the state of the pane.
   */
  public void next()
  {
    // No bounds check is needed here. Next is only enabled on step 0, so the step stays 0 or 1.
    currentStep++;

    checkStep();
  }

  /**
   * If user presses back, this method is called to adjust the state of the pane.
   */
  public void back()
  {
    currentStep--;

    checkStep();
  }

  /**
   * If user presses finish, this method is called to adjust the state of the pane.
   * The method returns true if the finish is valid, otherwise we stay on this screen
   * and take no action.
   */
  public boolean finish()
  {
    //if user chose scan live, then we need to have them verify the scan limit behavior - otherwise we just exit and set true
    if (isLivePointScan() && !liveScanLimitsPane.validate())
    {
      // Returning false keeps the scan limits step open for correction.
      BDialog.error(this.getWizard(), MbusToolkit.getText("PointDiscoveryWizard.scanLimitCorrectionReq"));
      return false;
    }
    else
    {
      // Read back through isUserFinished().
      this.userCompleted = true;
      return true;
    }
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
    switch (currentStep)
    {
      // Database scan gives 4 (finish only). Live scan gives 6 (next and finish), so it may finish
      // with the default limit.
      case 0:
      {
        //the database scan can finish straight away, the live scan goes on to the scan limits
        int buttons = isDatabasePointScan() ? 4 : 6;
        setBannerWidget(this.pointDiscoveryModeSelectPane, MbusToolkit.getText("PointDiscoveryWizard.discoveryMode"), MbusToolkit.getText("PointDiscoveryWizard.discoveryPointModeSelect"), buttons);
      }
      break;

      //If live scan, then the user should sanity check their live scan limits - this only occurs in live scan cases
      case 1:
      {
        // 5 enables back and finish. There is no further step.
        setBannerWidget(this.liveScanLimitsPane, MbusToolkit.getText("PointDiscoveryWizard.scanLimitSetup"),
                        MbusToolkit.getText("PointDiscoveryWizard.scanLimitSetupDesc"),
                        5);
      }
      break;

    }//end switch
  }

  ////////////////////////////////////////////////////////////////
  // Utility
  ////////////////////////////////////////////////////////////////

  /**
   * Set the widget of the central pane of this wizard.
   */
  private final void setBannerWidget(BWidget w, String title, String desc, int updateMask)
  {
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
    this.checkStep();
  }

  ////////////////////////////////////////////////////////////////
  // Accessors
  ////////////////////////////////////////////////////////////////
  public boolean isUserFinished()
  {
    return userCompleted;
  }

  public boolean isDatabasePointScan()
  {
    // Throws NullPointerException before init(), when the pane is still null.
    return this.pointDiscoveryModeSelectPane.isScanDatabaseDiscover();
  }

  public boolean isLivePointScan()
  {
    return this.pointDiscoveryModeSelectPane.isScanLiveDeviceDiscover();
  }

  public BLivePointSearchDiscoverOptions getPointDiscoverOptions()
  {
    // After a successful finish in live mode the value has validated. Otherwise an unsaveable
    // value arrives here as 0.
    final BLivePointSearchDiscoverOptions options = new BLivePointSearchDiscoverOptions();
    //only copy over the max reads option
    options.setMaxSequentialReads(this.liveScanLimitsPane.getMaximumReadsLimit());
    return options;
  }
}
