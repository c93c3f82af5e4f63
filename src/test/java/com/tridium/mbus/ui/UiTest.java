/*
 * Drives the M-Bus manager views, wizards, dialogs and field editors as a user would, and checks
 * what they build from simulated meters. Most tests boot a network with meters through the
 * MbusTestSupport helpers and load a manager onto it. They script the discovery wizard or dialog
 * by installing a static driver or responder callback, invoke a command, then poll the learn table
 * with waitFor until the background job has filled it. Because both callbacks are static,
 * resetWorkbench clears them after every test.
 */
package com.tridium.mbus.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.mbus.BAbstractMbusNetwork;
import com.tridium.mbus.BMbusDevice;
import com.tridium.mbus.BMbusDeviceFolder;
import com.tridium.mbus.BMbusNetwork;
import com.tridium.mbus.BMbusTcpIpNetwork;
import com.tridium.mbus.MbusTestSupport;
import com.tridium.mbus.enums.BMbusAddressing;
import com.tridium.mbus.enums.BMbusBaudRate;
import com.tridium.mbus.enums.BMbusDeviceTypeId;
import com.tridium.mbus.history.BMbusHistoryImport;
import com.tridium.mbus.jobs.BMbusPrimaryDeviceSearchJob;
import com.tridium.mbus.learn.BMbusDeviceEntry;
import com.tridium.mbus.learn.BMbusHistoryImportEntry;
import com.tridium.mbus.learn.BMbusPointEntry;
import com.tridium.mbus.mspec.BManuSpecDataNetworkExt;
import com.tridium.mbus.mspec.BManuSpecDef;
import com.tridium.mbus.mspec.BManuSpecDefElementBit;
import com.tridium.mbus.mspec.BManuSpecDefElementInt;
import com.tridium.mbus.mspec.BManuSpecDefElementTxt;
import com.tridium.mbus.point.BMbusProxyExt;
import com.tridium.mbus.types.BMbusSecondaryAddressFilters;

import java.util.Arrays;

import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.registry.TypeRegistry;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BTextField;
import javax.baja.ui.Command;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.text.BTextEditor;
import javax.baja.ui.wizard.BWizard;
import javax.baja.units.BUnit;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The manager views and editors run on the Workbench stand-in, driven as a user would. */
public class UiTest extends MbusTestSupport
{
  /**
   * Runs after each test; a script left installed would otherwise answer the wizard or dialog
   * opened by the next test.
   */
  @AfterEach
  public void resetWorkbench()
  {
    BWizard.setDriver(null);
    BDialog.setResponder(null);
  }

  /** The manager's command with the label, from its controller's commands. */
  private static Command command(BMbusDeviceManager manager, String label)
  {
    // Scans the controller's commands in order and compares labels exactly, so the first command
    // with a matching label wins; the cast takes every IMgrCommand to be a Command.
    for (MgrController.IMgrCommand command : manager.getController().getCommands())
      if (((Command)command).getLabel().equals(label)) return (Command)command;
    // fail() always throws, so its generic return only satisfies the compiler; a misspelled label
    // fails the test here instead of later on invoke.
    return fail("no command " + label);
  }

  /** The step pane of the wizard's current step. */
  private static BComponent step(BWizard wizard)
  {
    // Walks the wizard by slot names: its content, that component's center child, then its
    // content; the tests read radio buttons or a further content slot from the pane returned.
    return (BComponent)((BComponent)((BComponent)wizard.getContent()).get("center")).get("content");
  }

  /** Picks a radio button of a mode pane as a click does. */
  private static void click(BComponent pane, int index)
  {
    // The index counts only the pane's radio buttons in child order, so 1 is the second mode
    // offered and 4 the fifth; an index past the last throws.
    BRadioButton button = pane.getChildren(BRadioButton.class)[index];
    button.setSelected(true);
    // Selecting alone is not a click; firing actionPerformed with an empty event lets the pane
    // react as it would to the user.
    button.fire(BAbstractButton.actionPerformed, new BWidgetEvent(), null);
  }

  /** J27: an address range chosen in the wizard is searched; a discovered meter is added as a device. */
  @Test
  public void deviceManagerDiscoversAndAddsDevices() throws Exception
  {
    // Two heat meters at primary addresses 1 and 2; the range 1 to 2 typed in the wizard below
    // covers both.
    boot(heatMeter(1, "12345678"), heatMeter(2, "22345678"));
    // Checks that the device manager is registered as an agent on the TCP/IP network type.
    assertTrue(Arrays.asList(TypeRegistry.INSTANCE.getAgentSpecs("mbus:MbusTcpIpNetwork")).contains("mbus:MbusDeviceManager"));
    BMbusDeviceManager manager = new BMbusDeviceManager();
    manager.loadValue(network);
    // The script runs when discover opens the wizard: second mode, next, range 1 to 2, next,
    // finish; each step must accept or the assertion fails inside the wizard.
    BWizard.setDriver(wizard ->
    {
      click(step(wizard), 1);
      assertTrue(wizard.next());
      BTextField[] range = ((BComponent)step(wizard).get("content")).getChildren(BTextField.class);
      range[0].setText("1");
      range[1].setText("2");
      // The end field is set last and announced with textModified so the step reads the typed
      // value; the job's range end checked below depends on it.
      range[1].fire(BTextEditor.textModified, null, null);
      assertTrue(wizard.next());
      assertTrue(wizard.finish());
    });
    manager.getController().discover.invoke();
    MgrLearn learn = manager.getLearn();
    // Discovery runs as a background job, so the test polls until the learn table holds one root
    // per meter.
    waitFor(() -> learn.getTable().getRoots().length == 2, "both meters discovered");
    // Takes the first primary search job under the job service, which holds because this test
    // starts only one.
    BMbusPrimaryDeviceSearchJob search = ((BComponent)Sys.getService(BJobService.TYPE)).getChildren(BMbusPrimaryDeviceSearchJob.class)[0];
    assertEquals(2, search.getDiscoveryOptions().getAddrRange().getEnd());

    // The order of learnt roots is not assumed; the entry is picked by its primary address, 2.
    BMbusDeviceEntry entry = (BMbusDeviceEntry)Arrays.stream(learn.getTable().getRoots())
      .filter(root -> ((BMbusDeviceEntry)root).getPrimaryAddress() == 2).findFirst().get();
    learn.getTable().select(entry);
    manager.getController().add.invoke();
    BMbusDevice device = (BMbusDevice)manager.getModel().getRows()[0];
    assertEquals(2, device.getPrimaryAddress());
    assertEquals("22345678", device.getIdentNumber());
    assertTrue(device.getSecondaryAddress().startsWith("22345678"), device.getSecondaryAddress());
    assertEquals(entry.getAddressMode(), device.getAddressMode());
    // The new device takes a two-second response timeout with network override on, in a config
    // object distinct from the entry's.
    assertEquals(BRelTime.makeSeconds(2), device.getMbusConfig().getResponseTimeout());
    assertTrue(device.getMbusConfig().getOverrideNetwork());
    assertNotSame(entry.getTxRxMbusConfig(), device.getMbusConfig());
  }

  /** J27: a known secondary address entered in the wizard is scanned and only that meter is learnt. */
  @Test
  public void deviceManagerLearnsKnownSecondaryAddress() throws Exception
  {
    boot(heatMeter(1, "12345678"), heatMeter(2, "22345678"));
    BMbusDeviceManager manager = new BMbusDeviceManager();
    manager.loadValue(network);
    BWizard.setDriver(wizard ->
    {
      // Fifth mode; its next step asks for a single secondary address and the wizard finishes from
      // there.
      click(step(wizard), 4);
      assertTrue(wizard.next());
      BTextField address = ((BComponent)step(wizard).get("content")).getChildren(BTextField.class)[0];
      address.setText("22345678");
      address.fire(BTextEditor.textModified, null, null);
      assertTrue(wizard.finish());
    });
    manager.getController().discover.invoke();
    MgrLearn learn = manager.getLearn();
    // Waits for any entry, then asserts exactly one, so a scan that also learnt meter 1 would
    // fail.
    waitFor(() -> learn.getTable().getRoots().length > 0, "the addressed meter learnt");
    Object[] entries = learn.getTable().getRoots();
    assertEquals(1, entries.length);
    assertEquals("22345678", ((BMbusDeviceEntry)entries[0]).getIdentNumber());
    assertEquals(2, ((BMbusDeviceEntry)entries[0]).getPrimaryAddress());

    // Loaded again in learn mode with no command job: the view's state is restored.
    manager.loadValue(network);
    assertTrue(manager.getController().learnMode.isSelected());
  }

  /**
   * J27: Update From Network refreshes a selected device from its meter; Assign Baud Rate (offered
   * on the serial network only) moves the meter and the device to the rate chosen in the dialog.
   * A device folder selected with the device is passed over.
   */
  @Test
  public void deviceManagerUpdatesAndAssignsBaudRate() throws Exception
  {
    BMbusNetwork serial = bootSerial(heatMeter(1, "12345678"));
    BMbusDevice device = device(1, "12345678", BMbusAddressing.primary);
    // The ident number is cleared so that its return to 12345678 can only come from reading the
    // meter.
    device.setIdentNumber("");
    serial.add("Meter", device);
    serial.add("Folder", new BMbusDeviceFolder());

    BMbusDeviceManager manager = new BMbusDeviceManager();
    manager.loadValue(serial);
    // Selecting rows 0 and 1 takes both children, device and folder.
    manager.getModel().getTable().getSelection().select(0);
    manager.getModel().getTable().getSelection().select(1);
    command(manager, "Update From Network").invoke();
    waitFor(() -> "12345678".equals(device.getIdentNumber()), "device updated from its meter");
    // The second wait lets the update job complete before the selection is reset and the next
    // command starts.
    waitFor(() -> ((BMbusDeviceManager.Model)manager.getModel()).getUpdateJob().getJobState().isComplete(), "update done");
    manager.getModel().getTable().getSelection().select(0);
    manager.getModel().getTable().getSelection().select(1);
    // Answers the dialog for the user: loads 9600 into the field editor, marks it modified so the
    // value counts as changed, and returns 1 as the chosen button.
    BDialog.setResponder((owner, title, content, buttons) ->
    {
      ((BWbFieldEditor)content).loadValue(BMbusBaudRate.baud9600);
      ((BWbFieldEditor)content).setModified();
      return 1;
    });
    command(manager, "Assign Baud Rate").invoke();
    waitFor(() -> device.getBaudRate() == BMbusBaudRate.baud9600, "device at 9600 baud");
    // The meter itself, not only the device, must now run at 9600 baud.
    assertEquals(9600, meters.getMeter("12345678").getBaudRate());
  }

  /** J27: the wizard's filter editor shows and saves back the stored device type. */
  @Test
  public void filterEditorKeepsDeviceType() throws Exception
  {
    BMbusSecondaryAddressFilters filter = new BMbusSecondaryAddressFilters();
    filter.setDeviceTypeId(BMbusDeviceTypeId.water);
    BMbusSecondaryAddressFE editor = new BMbusSecondaryAddressFE();
    editor.loadValue(filter);
    // Marked modified before saving; saving back into the same filter and reading water shows the
    // loaded device type survives the round trip.
    editor.setModified();
    assertEquals(BMbusDeviceTypeId.water, ((BMbusSecondaryAddressFilters)editor.saveValue(filter, null)).getDeviceTypeId());
  }

  /** J28: a live point scan chosen in the wizard yields entries that become proxy points. */
  @Test
  public void pointManagerLearnsControlPoints() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    BMbusDevice device = addDevice("Meter", 1, "12345678", BMbusAddressing.primary);
    BMbusPointManager manager = new BMbusPointManager();
    manager.loadValue(device.getPoints());
    BWizard.setDriver(wizard ->
    {
      // Second mode and finish at once; no further step is filled in for the live scan.
      click(step(wizard), 1);
      assertTrue(wizard.next());
      assertTrue(wizard.finish());
    });
    manager.getController().discover.invoke();
    MgrLearn learn = manager.getLearn();
    // The heat meter yields four entries; indexes 1 and 3 are turned into a numeric and a string
    // point.
    waitFor(() -> learn.getTable().getRoots().length == 4, "four entries");
    Object[] entries = learn.getTable().getRoots();
    // newComponents returns points in the order of the entries given and places them under the
    // device's points, which is why Volume is then found there.
    BComponent[] points = learn.newComponents(new Object[] { entries[1], entries[3] });

    BNumericPoint volume = (BNumericPoint)points[0];
    assertEquals("Volume", ((BMbusPointEntry)entries[1]).getDescription());
    assertSame(volume, device.getPoints().get("Volume"));
    BMbusProxyExt proxy = (BMbusProxyExt)volume.getProxyExt();
    // An exponent of -3 goes with cubic meters at precision 3, and the proxy's device facets equal
    // the point's facets.
    assertEquals(-3, proxy.getExponent());
    assertEquals(BFacets.makeNumeric(BUnit.getUnit("cubic meter"), 3), volume.getFacets());
    assertEquals(volume.getFacets(), proxy.get(BMbusProxyExt.deviceFacets));
    assertTrue(points[1] instanceof BStringPoint);
    assertTrue(((BControlPoint)points[1]).getProxyExt() instanceof BMbusProxyExt);
  }

  /** J29: a history import discovery of a scanned meter yields entries that become imports. */
  @Test
  public void historyImportManagerLearnsImports() throws Exception
  {
    boot(heatMeter(1, "12345678"));
    BMbusDevice device = addDevice("Meter", 1, "12345678", BMbusAddressing.primary);
    // A primary scan of addresses 1 to 1 is run to completion first, so history discovery finds a
    // scanned meter.
    waitJob((BOrd)network.invoke(BAbstractMbusNetwork.submitPrimaryDiscoverRangeJob, primaryOptions(1, 1), null));
    BMbusHistoryImportManager manager = new BMbusHistoryImportManager();
    manager.loadValue(device.getHistory());
    manager.getController().discover.invoke();
    MgrLearn learn = manager.getLearn();
    waitFor(() -> learn.getTable().getRoots().length == 4, "four entries");
    BMbusHistoryImportEntry entry = (BMbusHistoryImportEntry)learn.getTable().getRoots()[1];
    BMbusHistoryImport history = (BMbusHistoryImport)learn.newComponents(new Object[] { entry })[0];
    // Here the id joins the device name Meter with the entry name Volume.
    assertEquals("/Meter/Volume", history.getHistoryId().toString());
    assertEquals(entry.getHistoryId(), history.getHistoryId());
    // The import's facets use precision 4, unlike the point's 3.
    assertEquals(BFacets.makeNumeric(BUnit.getUnit("cubic meter"), 4), history.getFacets());
    // The one new import is the model's only row.
    assertEquals(1, manager.getModel().getRows().length);
  }

  /**
   * J30: definitions and elements are listed and added; the ord editor offers them by definition.
   * The network-level holder sits under a TCP/IP network as under a serial one.
   */
  @Test
  public void manuSpecManagersAndOrdEditor() throws Exception
  {
    // Built by hand before a new station is booted, so the definition holder sits under a TCP/IP
    // network instead of the serial one boot() would make.
    BMbusTcpIpNetwork tcpIp = new BMbusTcpIpNetwork();
    BManuSpecDataNetworkExt specs = new BManuSpecDataNetworkExt();
    tcpIp.add("specs", specs);
    BManuSpecDef first = new BManuSpecDef();
    specs.add("first", first);
    first.add("count", new BManuSpecDefElementInt());
    BManuSpecDefElementBit flag = new BManuSpecDefElementBit();
    first.add("flag", flag);
    BManuSpecDef second = new BManuSpecDef();
    specs.add("second", second);
    second.add("text", new BManuSpecDefElementTxt());
    BMbusDevice device = new BMbusDevice();
    tcpIp.add("Meter", device);
    // Replaces the support class's station with one holding only this network.
    station = new BStation();
    station.getDrivers().add("MbusNetwork", tcpIp);
    station.boot();

    BManuSpecDefManager defs = new BManuSpecDefManager();
    defs.loadValue(specs);
    // Two definitions are listed and newCommand adds a third; the first definition's two elements
    // likewise grow to three.
    assertEquals(2, defs.getModel().getTable().getRowCount());
    defs.getController().newCommand.invoke();
    assertEquals(3, defs.getModel().getRows().length);
    BManuSpecDefElementManager elements = new BManuSpecDefElementManager();
    elements.loadValue(first);
    assertEquals(2, elements.getModel().getRows().length);
    elements.getController().newCommand.invoke();
    assertEquals(3, elements.getModel().getRows().length);

    // The editor is parented under a shell hyperlinked to the device before it loads; the saved
    // ord is later resolved from that device.
    BWbShell shell = new BWbShell();
    BDualComponentOrdFE editor = new BDualComponentOrdFE();
    shell.add("editor", editor);
    shell.hyperlink(device.getAbsoluteOrd());
    // Loading the flag element's handle ord selects its definition, first, and the element flag in
    // the child list.
    editor.loadValue(flag.getHandleOrd(), BMbusProxyExt.manuSpecDefElementOrd.getFacets());
    assertEquals(2, editor.parentDropDown.getList().getItemCount());
    assertEquals("first", editor.parentDropDown.getList().getSelectedItem().toString());
    assertEquals("flag", editor.childDropDown.getList().getSelectedItem().toString());
    // Picking the second definition and firing the list action reloads the child list, so the
    // saved ord resolves from the device to second's only element, text.
    editor.parentDropDown.getList().setSelectedIndex(1);
    editor.parentDropDown.fire(BListDropDown.listActionPerformed, null, null);
    assertEquals(second.get("text"), ((BOrd)editor.saveValue(BOrd.NULL, null)).get(device));
  }
}
