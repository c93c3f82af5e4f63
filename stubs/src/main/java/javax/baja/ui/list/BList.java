// Stand-in for the framework's BList: a list of items (an image and a value each) with one
// selected index and a renderer; programmatic selection fires nothing.
package javax.baja.ui.list;

import java.util.ArrayList;

import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * List of items.
 */
public class BList
  extends BWidget
{
  public BList() {}

  public synchronized int getItemCount() { return values.size(); }

  public synchronized Object getItem(int index) { return values.get(index); }

  public synchronized void addItem(BImage image, Object value)
  {
    images.add(image);
    values.add(value);
  }

  public synchronized void removeAllItems()
  {
    images.clear();
    values.clear();
    selected = -1;
  }

  public synchronized int getSelectedIndex() { return selected; }

  /** Selects an index (-1 = none). */
  public synchronized void setSelectedIndex(int index)
  {
    if (index < -1 || index >= values.size()) throw new IndexOutOfBoundsException("Index " + index);
    selected = index;
  }

  public synchronized Object getSelectedItem() { return selected < 0 ? null : values.get(selected); }

  /** Selects the item equal to value (null or an unknown value = none). */
  public synchronized void setSelectedItem(Object value) { selected = value == null ? -1 : values.indexOf(value); }

  public void setRenderer(ListRenderer renderer) { this.renderer = renderer; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BList.class);

  private final ArrayList<BImage> images = new ArrayList<>();
  private final ArrayList<Object> values = new ArrayList<>();
  private int selected = -1;
  private ListRenderer renderer;
}
