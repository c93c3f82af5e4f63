/*
 * Fills a two-level picker: a BQL query under the enclosing M-Bus network finds every component of
 * the child type named in the facets whose parent has the facet-given parent type. The results are
 * batch-resolved, grouped by parent, sorted by name and added to the parent drop-down, and each
 * parent item carries its own children. Changing the parent refills the child drop-down from that
 * array; saving returns the selected child's handle ord, or the null ord. setExtendedPredicate and
 * setSelectFirstItem take effect only on the next load. While a load's components are listed, a
 * subscriber keeps them subscribed.
 */
package com.tridium.mbus.ui;

import com.tridium.mbus.BAbstractMbusNetwork;

import java.util.Comparator;
import java.util.HashMap;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdTarget;
import javax.baja.naming.BatchResolve;
import javax.baja.status.BIStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.ListRenderer;
import javax.baja.util.Array;
import javax.baja.util.SortUtil;
import javax.baja.workbench.BWbShell;

/**
 * The BDualComponentOrdFE provides two combo boxes one next to the other.
 * The first box selects a parent component, while the second box selects
 * a component on that parent.  This could be useful where a user must
 * select from two component types that have a parent/child relationship.
 *
 * The edited value must be of type BOrd.
 *
 * The Context facets must provide two additional elements of type BString.
 * The BString elements are contained in keys for parentType and childType.
 * The BString elements provide the type spec for both parent and child.
 */
public class BDualComponentOrdFE
  extends BAbstractDualDropDownFE
{
  ////////////////////////////////////////////////////////////////
  // Static inner class
  ////////////////////////////////////////////////////////////////
  
  private static class Sub
  extends Subscriber
  {
    /**
     * Events are ignored; the subscriber only holds the listed components subscribed while the
     * lists show them.
     */
    @Override public void event(BComponentEvent event) { }
  }
  
  ////////////////////////////////////////////////////////////////
  // Actions
  ////////////////////////////////////////////////////////////////

/*+ actions BEGIN +*/
  public static final Action parentDropDownChanged = newAction(0, null);
/*+ actions END +*/

  public void parentDropDownChanged() { invoke(parentDropDownChanged, null, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

/*+ type BEGIN +*/
  public static final Type TYPE = Sys.loadType(BDualComponentOrdFE.class);
/*+ type END +*/

  @Override
  public Type getType() { return TYPE; }    

  @Override
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {    
    super.doLoadValue(value, cx);  
    // The lists are emptied above, so the subscriptions of an earlier load are dropped.
    sub.unsubscribeAll();
      
    // Without a workbench shell there is no active ord to query from, so the lists stay empty and
    // currentOrd keeps its earlier value.
    if (BWbShell.getWbShell(this) == null) return;
    
    // Stored before the query so that selectCurrentOrd can later find the matching parent and
    // child.
    currentOrd = (BOrd)value;
    
    try
    {
        // The active ord is the base for the query ord and for every row's handle ord.
        BOrd ord = BWbShell.getWbShell(this).getActiveOrd();
        StringBuffer ordBuf = new StringBuffer();
        
        // getMbusNetwork returns null when the active component is not under an M-Bus network. The
        // resulting exception, like a missing type facet, ends in the outer catch with empty
        // lists.
        ordBuf.append(this.getMbusNetwork().getSlotPathOrd().toString());
        // Builds, for example, "<network slot path>|bql:select handleOrd, name from <childType>
        // where parent.type = '<parentType>' order by parent.handleOrd", with the optional
        // predicate inserted before the order clause.
        ordBuf.append("|bql:");
        ordBuf.append("select").append(" ");
        ordBuf.append("handleOrd").append(", ");
        ordBuf.append("name").append(" ");
        ordBuf.append("from").append(" ");
        ordBuf.append(getChildType(cx).toString()).append(" ");
        ordBuf.append("where").append(" ");
        ordBuf.append("parent.type").append(" = '");
        ordBuf.append(getParentType(cx).toString());
        ordBuf.append("'");
        // The extra predicate is ANDed in parentheses, so an OR inside it cannot widen the
        // parent-type filter.
        if (exPredicate.length() > 0) {
            ordBuf.append(" ").append("and").append(" ").append("(").append(exPredicate).append(")");
        }
        ordBuf.append(" ").append("order by").append(" ").append("parent.handleOrd");
    
        BOrd qryOrd = BOrd.make(ord, ordBuf.toString());
            
        // If the ord resolves to something other than a table, the cast throws and the outer catch
        // leaves the lists empty.
        BITable table = (BITable)qryOrd.get();
        
        if (table != null)
        {
            // Column 0 is handleOrd, the first item of the select list.
            Column ordCol = table.getColumns().get(0);
            TableCursor cursor = table.cursor();
            
            Array ordArr = new Array(BOrd.class);
            
            while (cursor.next())
            {
                // Each row's handle string is made absolute against the active ord and normalized
                // before resolving.
                BOrd o = BOrd.make(ord, cursor.getString(ordCol)).normalize();                     
                ordArr.add(o);
            }
        
            // All rows are resolved in one batch instead of one get per row.
            BatchResolve resolve = new BatchResolve((BOrd[])ordArr.trim());
            resolve.resolve(BLocalHost.INSTANCE);
            
            BComponent[] targets = resolve.getTargetComponents();
            
            // Keyed by parent component, with each value an Array of that parent's children in
            // query order, so each parent appears once however many children it has.
            HashMap map = new HashMap();
            
            // convert array to hash
            for (int i = 0; i < targets.length; i++)
            {
                // A missing entry starts a new Array; putting it back under the same key replaces
                // nothing else.
                Array children = (Array)map.get(targets[i].getParent());
                if (children == null) children = new Array(BComponent.class);
                children.add(targets[i]);
                map.put(targets[i].getParent(), children);              
            }
            
            // process components
            Object[] components = map.keySet().toArray();
            try
            {
                // Orders components by slot name; the same comparator sorts the parents and each
                // child list.
                Comparator comp = new Comparator()
                {
                  public final int compare (Object a, Object b)
                  {
                    return ((BComponent)a).getName().compareTo(((BComponent)b).getName());
                  }
                };
                
                SortUtil.sort(components, components, comp);
                for (int i = 0; i < components.length; i++)
                {
                    BComponent component = (BComponent)components[i];
                    // Slots are loaded before subscribing and before the renderer reads status or
                    // names.
                    component.loadSlots();   
                    sub.subscribe(component);
                    
                    BComponent[] children = (BComponent[])((Array)map.get(component)).trim();
                    
                    for (int j = 0; j < children.length; j++) children[j].loadSlots();
                    SortUtil.sort(children, children, comp);
                    sub.subscribe(children, 0, null);
                   
                    ParentComponentItem info = new ParentComponentItem(component, children);
                    // The parent item keeps its sorted child array, which updateChildDropDown
                    // reads back when this parent is selected.
                    parentDropDown.getList().addItem(info.getImage(), info);
                }
            }
            catch (Exception e)
            {
                // A failure here drops every subscription, but items already added stay listed and
                // selectCurrentOrd still runs.
                sub.unsubscribeAll();
            }
            
            selectCurrentOrd();
        }
    }
    catch (Exception e)
    {
      System.out.println("Error could not load information in dual component field editor...");
      e.printStackTrace();
    }
  }
  
  @Override
  protected BObject doSaveValue(BObject old, Context cx)
  {
    // No selected child saves BOrd.NULL rather than keeping the previous value.
    ComponentItem item = (ComponentItem)childDropDown.getList().getSelectedItem();
    if (item != null)
      currentOrd = item.getComponent().getHandleOrd();
    else
      currentOrd = BOrd.NULL;
    
    // The value is returned as a new ord built from the string form of the handle ord.
    return BOrd.make(currentOrd.toString());
  }
  
  ////////////////////////////////////////////////////////////////
  // Implementation
  ////////////////////////////////////////////////////////////////
  
  private final void selectCurrentOrd()
  {
    // An empty parent list leaves both drop-downs unselected.
    if (parentDropDown.getList().getItemCount() > 0)
    {
        try
        {
            int selectedIndex = -1;
            BList list = parentDropDown.getList();
            
            BComponent currentComp = null;
            if (currentOrd != null && !currentOrd.isNull())
            {
                // The stored ord is resolved against the active ord, and its parent is then
                // matched against the listed parents by equals.
                currentComp = (BComponent)BOrd.make(BWbShell.getWbShell(this).getActiveOrd(), currentOrd).get();
                
                BComponent parentComp = (BComponent)currentComp.getParent();
                
                for (int i = 0; i < list.getItemCount(); i++)
                {
                    ComponentItem parentItem = (ComponentItem)list.getItem(i);
                    if (parentItem.getComponent().equals(parentComp))
                    {
                        selectedIndex = i;
                        break;
                    }
                }
            }
           
            // For example, when currentOrd is null or its parent is not listed, selectedIndex
            // stays -1; with selectFirstItemInList set, the first parent is chosen and the editor
            // is marked modified, because the shown value differs from the loaded one.
            if (selectFirstItemInList && selectedIndex == -1)
            {
                selectedIndex = 0;
                setModified();
            }

            if (selectedIndex > -1)
            {
                list.setSelectedIndex(selectedIndex);
                // A null currentComp makes the child list default to its first entry.
                updateChildDropDown(currentComp);
            }
        }
        catch (Exception e)
        {
            System.out.println("Could not resolve component for current Ord...");
            e.printStackTrace();
            // After a resolve failure, the parent list is left with no selection.
            try {parentDropDown.getList().setSelectedItem(null); } catch (Exception x) { System.out.println("Fatal error selecting no list argument..."); x.printStackTrace(); }
        }
    }
  }
  
  public void onParentDropDownChanged()
  {
    // The user picked a different parent, so there is no remembered child and the first child is
    // selected.
    updateChildDropDown(null);
  }
  
  private final void updateChildDropDown(BComponent current)
  {
    try
    {
        // The selection is cleared before the items are removed, so nothing stays selected from
        // the old parent.
        childDropDown.getList().setSelectedItem(null);
        childDropDown.getList().removeAllItems();
    
        ParentComponentItem parentItem = (ParentComponentItem)parentDropDown.getList().getSelectedItem();
        if (parentItem != null)
        {
            BComponent[] children = parentItem.getChildren();
            
            // Defaults to the first child when current is null or not found.
            int selectedIndex = 0;
            // For example, with children [A, B, C] and current B the index becomes 1; with current
            // absent or null it stays 0.
            for (int j = 0; j < children.length; j++)
            {
                if (current != null)
                    if (current.equals(children[j])) selectedIndex = j;
                    
                ComponentItem item = new ComponentItem(children[j]);
                childDropDown.getList().addItem(item.getImage(), item);
            }
            
            if (childDropDown.getList().getItemCount() > 0)
                childDropDown.getList().setSelectedIndex(selectedIndex);
                
            // With only one parent there is nothing to choose, so only the child drop-down is left
            // visible.
            if (parentDropDown.getList().getItemCount() == 1)
                this.hideParentDropDown();
        }

        // The containing widget is laid out again to fit the refilled list and a possibly hidden
        // parent drop-down.
        BWidget parent = (BWidget)this.getParent();
        if (parent != null) parent.relayout();
    }
    catch (Exception e)
    {
      System.out.println("Error updating child drop down list...");
      e.printStackTrace();
    }
  }
  
  ////////////////////////////////////////////////////////////////
  // Access
  ////////////////////////////////////////////////////////////////
  
  public void setSelectFirstItem() { selectFirstItemInList = true; }
        
  /**
   * The text is placed into the BQL where clause as given, so it must be valid BQL over the child
   * type.
   */
  public void setExtendedPredicate(String expred) { exPredicate = expred; }
  
  protected Type getParentType(Context cx)
  throws Exception
  { 
    // A null context, a missing facet or an unknown type spec ends in an exception that
    // doLoadValue catches, leaving the lists empty.
    if (cx != null)
    {
      BString value = (BString)cx.getFacet(PARENT_TYPE_FACETS_KEY);      
      if (value != null)
        return Sys.getType(value.getString());
    }
    
    throw new UnsupportedOperationException("Parent type not implemented in facets");
  }
  
  protected Type getChildType(Context cx)
  throws Exception
  { 
    if (cx != null)
    {
      BString value = (BString)cx.getFacet(CHILD_TYPE_FACETS_KEY);      
      if (value != null)
        return Sys.getType(value.getString());
    }
    
    throw new UnsupportedOperationException("Child type not implemented in facets");
  }
    
  ////////////////////////////////////////////////////////////////
  // Inner classes
  ////////////////////////////////////////////////////////////////
  
  private static class Renderer extends ListRenderer
  {
    /**
     * Black is passed as the fallback and then read as having no status colour, which gives the
     * list's default background.
     */
    @Override public BBrush getBackground(Item item)
    {
      ComponentItem ci = (ComponentItem)item.value;
      
      if (ci.getComponent() instanceof BIStatus)
      {
        BColor c = ((BIStatus)ci.getComponent()).getStatus().getBackgroundColor(BColor.black);
        if (c == BColor.black)
          return null;
        else
          return c.toBrush();
      }
      else
        return null;
    }

    /**
     * Status components always get a status colour, with black as the fallback; other values use
     * the normal list colour.
     */
    @Override public BBrush getForeground(Item item)
    {
      ComponentItem ci = (ComponentItem)item.value;
      
      if (ci.getComponent() instanceof BIStatus)
      {
        return ((BIStatus)ci.getComponent()).getStatus().getForegroundColor(BColor.black).toBrush();
      }
      else
        return super.getForeground(item);
    }    
  }
  
  private static class ComponentItem
  {
    /**
     * Gives the list text: for status components, the display name followed by the status flags in
     * braces.
     */
    public String toString()
    {
      if (comp instanceof BIStatus)
      {
        StringBuffer buf = new StringBuffer();
        buf.append(comp.getDisplayName(null)).append(" {");
        buf.append(((BIStatus)comp).getStatus().flagsToString(null)).append("}");
        return buf.toString();
      }
      else
        return comp.getDisplayName(null);
    }
    
    public BImage getImage()
    {
      // Components whose status is disabled get a greyed version of their icon.
      if (comp instanceof BIStatus && ((BIStatus)comp).getStatus().isDisabled())
        return BImage.make(comp.getIcon()).getDisabledImage();
      else
        return BImage.make(comp.getIcon());
    }
    
    BComponent getComponent() { return comp; }
    
    ComponentItem(BComponent c) { initFields(); comp = c; }
    
    private final void initFields()
    {
      comp = null;
    }
    
    private BComponent comp;
  }
  
  private static final class ParentComponentItem extends ComponentItem
  {
    ParentComponentItem(BComponent c, BComponent[] ch)
    {
      super(c);
      children = ch;
    }
    
    final BComponent[] getChildren() { return children; }
    
    private BComponent[] children;
  }
  
  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////
  
/*+ // BEGIN +*/
  /** Facet key for fetching the parent type. */
  public static final String PARENT_TYPE_FACETS_KEY = "parentType";

  /** Facet key for fetching the child type. */
  public static final String CHILD_TYPE_FACETS_KEY = "childType";
  
  /**
   * Holds the last loaded or saved ord; it starts as BOrd.NULL until a value is loaded.
   */
  private BOrd currentOrd;
  /**
   * False by default, so an unmatched current ord leaves the parent list unselected.
   */
  private boolean selectFirstItemInList;
  /**
   * Empty means no extra condition is added to the query.
   */
  private String exPredicate;
  private Sub  sub;
/*+ // END +*/
  
  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////
  
  public BDualComponentOrdFE()
  {
      initFields();

    // Both lists use this renderer, and it casts every item value to ComponentItem, so only
    // ComponentItem values may be added to either list.
    parentDropDown.getList().setRenderer(new Renderer());
    childDropDown.getList().setRenderer(new Renderer());
  }
  
  private final void initFields()
  {
    currentOrd = BOrd.NULL;
    selectFirstItemInList = false;
    exPredicate = "";
    sub = new Sub();
  }
  
  /**
   * Returns null when there is no shell; otherwise it starts the upward search from the active
   * component.
   */
  private final BAbstractMbusNetwork getMbusNetwork()
  {
      BWbShell wbShell = BWbShell.getWbShell(this);
      if(wbShell==null){
          return null;
      }
      BOrdTarget activeTarget = wbShell.getActiveOrdTarget();
      BComponent activeComponent = activeTarget.getComponent();
      return findNetwork(activeComponent);
  }
  
  /**
   * Walks up the parent chain to the nearest serial or TCP/IP network. It returns null at the root.
   */
  private final BAbstractMbusNetwork findNetwork(BComponent c)
  {
      // The recursion ends when a parent is null.
      if(c==null)
          return null;
      if(c instanceof BAbstractMbusNetwork)
          return (BAbstractMbusNetwork)c;
      return findNetwork((BComponent)c.getParent());
  }
}
