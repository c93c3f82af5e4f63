package com.tridium.mbus.ui;

import com.tridium.basicdriver.util.BBasicWorker;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.utils.MbusToolkit;
import com.tridium.workbench.fieldeditors.BIntegerFE;

import javax.baja.data.BIDataValue;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;

/**
 * Pane for the live point scan limit: help text on top, the max reads editor in the centre grid
 * and the worst case scan time at the bottom. Every edit of the max reads editor fires
 * updatedScanLimit through a link, and that recalculates the bottom text.
 */
public class BPointLiveScanOptionsPane
  extends BEdgePane
{

/*-
class BPointLiveScanOptionsPane
{
properties
{
    backgroundWorker : BBasicWorker
        -- for posting non-dispatch stuff in parallel to calculate the worst case scan time in the background
        default {[new BBasicWorker()]}
}
actions
{
    updatedScanLimit()
        -- limit changed
}
}
-*/

  /**
   * Slot for the <code>backgroundWorker</code> property.
   * for posting non-dispatch stuff in parallel to calculate the worst case scan time in the background
   * @see #getBackgroundWorker
   * @see #setBackgroundWorker
   */
  public final static Property backgroundWorker = newProperty(0, new BBasicWorker(), null);

  /**
   * Get the <code>backgroundWorker</code> property.
   * @see #backgroundWorker
   */
  public BBasicWorker getBackgroundWorker() { return (BBasicWorker)get(backgroundWorker); }

  /**
   * Set the <code>backgroundWorker</code> property.
   * @see #backgroundWorker
   */
  public void setBackgroundWorker(BBasicWorker v) { set(backgroundWorker, v, null); }

  /**
   * Slot for the <code>updatedScanLimit</code> action.
   * limit changed
   * @see #updatedScanLimit()
   */
  public final static Action updatedScanLimit = newAction(0, null);

  /**
   * Invoke the <code>updatedScanLimit</code> action.
   * @see #updatedScanLimit
   */
  public void updatedScanLimit() { invoke(updatedScanLimit, null, null); }

  public static final Type TYPE = Sys.loadType(BPointLiveScanOptionsPane.class);
  public Type getType() { return TYPE; }

  /**
   * Serializes doUpdatedScanLimit, because edits can fire the action in rapid succession.
   */
  private final Object updateScanLimitTxtLock = new Object();

  private BLabel   referToManual;
  private BLabel   scanLimit;
  private BLabel   worstCaseScanTime;
  private BFacets  maxReadsFacets;
  private BIntegerFE   maxReadsFE;
  private BLink    maxReadsSetModifiedLink;
  private BMbusDevice deviceRef;

//////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////

  public BPointLiveScanOptionsPane()
  {
    initFields();
    init();
  }

  private final void initFields()
  {
    referToManual         = new BLabel();
    scanLimit            = new BLabel(MbusToolkit.getText("BPointDiscoveryModeSelectPane.scanLimitLabel"));
    // "???" stays until a device is known and a nonzero limit is saved.
    worstCaseScanTime    = new BLabel(MbusToolkit.lex.getText("BPointDiscoveryModeSelectPane.worstCaseScanTime",new Object[] {"???"}));

    // The editor accepts 0 to 1000 reads in a five character field. A value of 0 shows the scan
    // time as "???".
    maxReadsFacets = BFacets.make(new String[] {"min", "max", "fieldWidth"},
        new BIDataValue[] {BInteger.make(0), BInteger.make(1000), BInteger.make(5)});

    maxReadsFE = new BIntegerFE();
    maxReadsSetModifiedLink = null;

    deviceRef = null;
  }

//////////////////////////////////////////////////////////////////
// Bajaui
//////////////////////////////////////////////////////////////////

  private void init()
    {
    // Two columns, so each label sits beside its editor. The editor starts at 10 reads.
    BGridPane grid = new BGridPane();
    grid.setColumnCount(2);
    grid.add(null, scanLimit);

    //Load the internal FE with facets and value.
    maxReadsFE.loadValue(BInteger.make(10), maxReadsFacets);
    grid.add("maxReadsFE", maxReadsFE);
    //anytime the field editor is modified, we refresh the display to indicate worst case scan time for the number of points
    maxReadsSetModifiedLink = linkTo(maxReadsFE, BIntegerFE.setModified, updatedScanLimit);

    // The help label is empty here. Its text is only set once the pane has started.
    this.setTop(referToManual);
    this.setCenter(grid);
    this.setBottom(worstCaseScanTime);
    referToManual.setWordWrapEnabled(true);
    }

  @Override
  public void started() throws Exception
  {
    // The text is set on a later pass of the UI thread, once the pane is in a started tree. Both
    // the label and its parent are relaid out so the word wrapped text gets its full height. The
    // first scan time calculation then runs with whatever device was set before start.
    invokeLater(new Runnable()
    {
      public final void run()
      {
        referToManual.setText(MbusToolkit.getText("BPointDiscoveryModeSelectPane.referToManualForTelegramCount"));
        referToManual.relayoutSync();
        referToManual.getParentWidget().relayoutSync();
        doUpdatedScanLimit();
      }
    });
    super.started();
  }

//////////////////////////////////////////////////////////////////
// Accessors
//////////////////////////////////////////////////////////////////
  protected void setDeviceRef(final BOrd deviceRefOrd)
  {
    // A null ord leaves deviceRef as it was, so the scan time keeps showing "???". The cast throws
    // if the ord does not resolve to a BMbusDevice.
    if (deviceRefOrd != null && !deviceRefOrd.isNull())
    {
      deviceRef = (BMbusDevice)deviceRefOrd.get();
    }
  }
  
  /**
   * Returns 0 when the editor value cannot be saved. Callers cannot tell that apart from a typed
   * 0.
   */
  public int getMaximumReadsLimit()
  {
    int result = 0;
    try 
    {
      result = ((BInteger)maxReadsFE.saveValue()).getInt();
    } //have to catch possible exception from save for validation...
    catch (Exception e) 
    {
      result = 0;
    }
    return result;
  }
  
  /**
   * Only checks that the editor value saves. The value itself is discarded.
   */
  protected boolean validate()
  {
    try {
      //make sure the field editor value can be saved - thats all that we really need to do here
      maxReadsFE.saveValue();
      return true;
    } 
    catch (Exception e) {
      return false;
    }
  }

//////////////////////////////////////////////////////////////////
// Actions
//////////////////////////////////////////////////////////////////

  /**
   * Recalculate the worst case scan time text for the current max reads value.
   */
  public void doUpdatedScanLimit()
  {
        //lock access - updated scan limit can occur in rapid succession
        synchronized(updateScanLimitTxtLock)
      {
        // Final so the background runnable can capture it.
        final BInteger maxReadsValueFinal;
        try
        {
            //deactivate the link while we save, so that saving the value
            //doesn't fire the action again...save->action->save->action...
            maxReadsSetModifiedLink.deactivate();
          maxReadsValueFinal = (BInteger)maxReadsFE.saveValue();
          maxReadsSetModifiedLink.activate();
        } //have to catch possible exception from save for validation...
        catch (Exception e)
        {
              // Reactivate here too, otherwise a failed save would leave later edits without any
              // scan time update.
              maxReadsSetModifiedLink.activate();
              getBackgroundWorker().post(new Runnable()
              {
                public final void run()
                {
                  worstCaseScanTime.setText(MbusToolkit.lex.getText("BPointDiscoveryModeSelectPane.worstCaseScanTime", new Object[] {"???"}));
                }
              });
              //don't do anything after this.
          return;
          }
          //worst case time is shown as "???" if max reads is zero or there is no device
          if (maxReadsValueFinal.getInt() == 0 || deviceRef == null)
          {
            worstCaseScanTime.setText(MbusToolkit.lex.getText("BPointDiscoveryModeSelectPane.worstCaseScanTime",new Object[] {"???"}));
          }
          else
          {
                  // The worker runnable reads deviceRef when it runs, not when it is posted.
                  getBackgroundWorker().post(new Runnable()
                  {
                    public final void run()
                    {
                      //invoke this on non-dispatch thread
                      final BRelTime worstCaseTime = deviceRef.calculateTimeForConcurrentReads(maxReadsValueFinal);
                      worstCaseScanTime.setText(MbusToolkit.lex.getText("BPointDiscoveryModeSelectPane.worstCaseScanTime",new Object[] {worstCaseTime}));
                    }
                  });
        }
      } //end sync lock
  }
}
