package com.tridium.mbus.ui;

import com.tridium.mbus.jobs.BMbusTxRxProfile;
import com.tridium.mbus.utils.MbusToolkit;

import javax.baja.sys.Action;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.ToggleCommandGroup;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.BWbPlugin;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BDiscoveryCommSpeedSelectPane allows the user to selected predefined 
 * communication speeds.
 */
public class BDiscoveryCommSpeedSelectPane
  extends BGridPane
{
  /**
   * The listener is told only when the customised option is selected. The preset options fill the
   * editors themselves.
   */
  public interface DiscoveryCommSpeedListener
  {
  	/**
  	 * Speed change broadcast from the discovery communication speed selection
  	 * pane.
  	 */
  	public void speedChanged();
  }
////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////   
  
  /**Slot for the <code>speedChanged</code> action. This action is a broadcast event 
   * that is fired when the user selects a different speed defined in FE
   * @see com.tridium.mbus.ui.BDiscoveryCommSpeedSelectPane#speedChanged
   * @see BDiscoveryCommSpeedSelectPane#doSpeedChanged
   */
  public static final Action speedChanged = newAction(0, new BWidgetEvent(),  null);

  /**
   * Invoke the action <code>speedChanged</code>.
   * @see com.tridium.mbus.ui.BDiscoveryCommSpeedSelectPane#speedChanged
   */
  public void speedChanged(BWidgetEvent event) { invoke(speedChanged, event, null); }

  /**Slot for the <code>customisedSpeed</code> action. This action is a broadcast event 
   * that is fired when the user customises the speed param.
   * @see com.tridium.mbus.ui.BDiscoveryCommSpeedSelectPane#customisedSpeed
   * @see BDiscoveryCommSpeedSelectPane#doCustomisedSpeed
   */
  public static final Action customisedSpeed = newAction(0, new BWidgetEvent(),  null);

  /**
   * Invoke the action <code>customisedSpeed</code>.
   * @see com.tridium.mbus.ui.BDiscoveryCommSpeedSelectPane#customisedSpeed
   * @see BDiscoveryCommSpeedSelectPane#doCustomisedSpeed
   */
  public void customisedSpeed(BWidgetEvent event) { invoke(customisedSpeed, event, null); }

////////////////////////////////////////////////////////////////
// Class
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public final static Type TYPE = Sys.loadType(BDiscoveryCommSpeedSelectPane.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private DiscoveryCommSpeedListener speedListener = null;
  
  /**
   * All three radio buttons share this group, so only one can be selected.
   */
  private ToggleCommandGroup selectionGroup = new ToggleCommandGroup();
  private BRadioButton mbusStandardSpeedScanButton = null;
  private BRadioButton mbusSlowSpeedScanButton = null;
  private BRadioButton mbusCustomisedSpeedScanButton = null;

  private BGridPane speedsSelectedPane = null;
	
  // Customised communication profile
  private BWbFieldEditor retryFe = null;
  private BWbFieldEditor respTimeoutFe = null;
  private BWbFieldEditor intMsgDelayFe = null;
  private BWbFieldEditor initDelayFe = null;

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////  
  
  /**
  * Lay out the components.
  */
  public BDiscoveryCommSpeedSelectPane()
  {  	
  	// Fields must exist before init adds and links them.
  	initFields();
  	init();
  }
  
  /**
   * Constructor
   * @param speedListener Speed change broadcast receiver
   */
  public BDiscoveryCommSpeedSelectPane(DiscoveryCommSpeedListener speedListener)
  {
  	initFields();
  	// The listener is assigned after initFields because initFields resets it to null. It is set
  	// before init so the default selection there sees it.
  	this.speedListener = speedListener;
  	init();
  }
  
  /**
   * Layout the components and establish the links to make the appropriate
   * events fire. 
   */
  private final void init()
  {
  	setColumnCount(1);
  	
  	add(null, mbusStandardSpeedScanButton);
  	add(null, mbusSlowSpeedScanButton);
  	add(null, mbusCustomisedSpeedScanButton);
  	
	speedsSelectedPane = new BGridPane();
	speedsSelectedPane.setColumnCount(2);
	
	BLabel speedLabel = null;
	
	speedLabel = new BLabel(MbusToolkit.lex.get("BDiscoveryCommSpeedPane.retryCount", "Retry count: "));		
	speedsSelectedPane.add(null, speedLabel);	
	// These starting values are replaced by the standard profile when init finishes.
	retryFe = BWbFieldEditor.makeFor(BInteger.make(2));		
	speedsSelectedPane.add(null, retryFe);

	speedLabel = new BLabel(MbusToolkit.lex.get("BDiscoveryCommSpeedPane.responseTimeout", "Response timeout: "));		
	speedsSelectedPane.add(null, speedLabel);	
	respTimeoutFe = BWbFieldEditor.makeFor(BRelTime.SECOND);				
	speedsSelectedPane.add(null, respTimeoutFe);
	
	speedLabel = new BLabel(MbusToolkit.lex.get("BDiscoveryCommSpeedPane.intermessageDelay", "Intermessage delay: "));		
	speedsSelectedPane.add(null, speedLabel);	
	intMsgDelayFe = BWbFieldEditor.makeFor(BRelTime.SECOND);				
	speedsSelectedPane.add(null, intMsgDelayFe);
	
	speedLabel = new BLabel(MbusToolkit.lex.get("BDiscoveryCommSpeedPane.initDelay", "Initalisation delay: "));		
	speedsSelectedPane.add(null, speedLabel);	
	initDelayFe = BWbFieldEditor.makeFor(BRelTime.SECOND);				
	speedsSelectedPane.add(null, initDelayFe);
	
	add(null, speedsSelectedPane);
	
    // Any of the three radio buttons fires speedChanged.
    linkTo("mbusStandardSpeedLink", mbusStandardSpeedScanButton, BAbstractButton.actionPerformed, speedChanged);
    linkTo("slowSpeedLink", mbusSlowSpeedScanButton, BAbstractButton.actionPerformed, speedChanged);
    linkTo("networkSpeedLink", mbusCustomisedSpeedScanButton, BAbstractButton.actionPerformed, speedChanged);
    
    // An editor is linked only when it exposes a pluginModified topic. An edit in any linked
    // editor then switches to the customised profile.
    if (retryFe.getTopic(BWbPlugin.pluginModified.getName()) != null)
       linkTo(null, retryFe, BWbPlugin.pluginModified, customisedSpeed);
    if (respTimeoutFe.getTopic(BWbPlugin.pluginModified.getName()) != null)
       linkTo(null, respTimeoutFe, BWbPlugin.pluginModified, customisedSpeed);
    if (intMsgDelayFe.getTopic(BWbPlugin.pluginModified.getName()) != null)
       linkTo(null, intMsgDelayFe, BWbPlugin.pluginModified, customisedSpeed);
    if (initDelayFe.getTopic(BWbPlugin.pluginModified.getName()) != null)
       linkTo(null, initDelayFe, BWbPlugin.pluginModified, customisedSpeed);

  	// Default to standard speeds
  	mbusStandardSpeedScanButton.setSelected(true);
  	// Standard is the default, and its values are loaded straight away. The standard branch does
  	// not notify the listener.
  	doSpeedChanged(new BWidgetEvent(1, mbusStandardSpeedScanButton));
  }
  
  /**
   * This event is fired when the parameters are changed from the pre-defined profiles
   * @param event The action event
   */
  public void doCustomisedSpeed(BWidgetEvent event)
  {   
  	// The first edit only selects the customised button. Later edits, with it already selected, go
  	// on to doSpeedChanged and so reach the listener.
  	if (!mbusCustomisedSpeedScanButton.isSelected())
  		mbusCustomisedSpeedScanButton.setSelected(true);
  	else
  		doSpeedChanged(event);   
  }
 
  /**
   * This callback fires whenever the scan radio buttons have changed status
   * @param event The action event
   */
  public void doSpeedChanged(BWidgetEvent event)
  {
  	// Standard profile: 2 retries, 2 s response timeout, 300 ms between messages and 1 s
  	// initialisation delay.
  	if (mbusStandardSpeedScanButton.isSelected())
  	{
  	  retryFe.loadValue(BInteger.make(2));		
	  respTimeoutFe.loadValue(BRelTime.makeSeconds(2));				
	  intMsgDelayFe.loadValue(BRelTime.make(300L));				 	  	  
	  initDelayFe.loadValue(BRelTime.SECOND);				
	  speedsSelectedPane.repaint(); 	  	  
  	}
  	else if (mbusSlowSpeedScanButton.isSelected())
  	{  	  
  	  // Slow profile: 2 retries, 10 s response timeout, 300 ms between messages and 5 s
  	  // initialisation delay.
  	  retryFe.loadValue(BInteger.make(2));		
	  respTimeoutFe.loadValue(BRelTime.makeSeconds(10));				
	  intMsgDelayFe.loadValue(BRelTime.make(300L));				 	  	  
	  initDelayFe.loadValue(BRelTime.makeSeconds(5));				
	  speedsSelectedPane.repaint();  		
  	}
  	else if (speedListener != null)
  	{
  		speedListener.speedChanged();
  	}
  }
  
  /**
   * Get the communication profile that the user has specified
   * @return The communication profile the user has selected
   */
  public BMbusTxRxProfile getTxRxProfile()
  {
  	BMbusTxRxProfile txRxProfile = new BMbusTxRxProfile();
  	
  	// The setters run in order, so a failure leaves the earlier values set and the rest at the
  	// profile's defaults. A profile is returned either way.
  	try
  	{
  	  // The casts depend on the editors having been made for a BInteger and BRelTime values in
  	  // init.
  	  txRxProfile.setRetryCount(((BInteger)retryFe.saveValue()).getInt());		  	  
  	  txRxProfile.setInitialisationDelay((BRelTime)initDelayFe.saveValue());		  	  
  	  txRxProfile.setResponseTimeout((BRelTime)respTimeoutFe.saveValue());		  	  
  	  txRxProfile.setInterMessageDelay( (BRelTime) intMsgDelayFe.saveValue());
  	}
  	catch (Throwable t)
  	{
  	  t.printStackTrace();	
  	}
	  	
  	return txRxProfile;
  } 
  
  /*Initialise the fields */
  private final void initFields()
  {
  	speedListener = null;

    selectionGroup = new ToggleCommandGroup();
    
    // Set up the radio button selections	
	mbusStandardSpeedScanButton = new BRadioButton(selectionGroup,  MbusToolkit.getText("BDiscoveryCommSpeedSelectPane.mbusStandardSpeedScan"));	
	mbusSlowSpeedScanButton = new BRadioButton(selectionGroup,  MbusToolkit.getText("BDiscoveryCommSpeedSelectPane.mbusSlowSpeedScan"));
	mbusCustomisedSpeedScanButton = new BRadioButton(selectionGroup,  MbusToolkit.getText("BDiscoveryCommSpeedSelectPane.mbusCustomisedSpeedScan"));
  }
}
