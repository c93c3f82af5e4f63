// Stand-in for the framework's ListRenderer: chooses how a list item looks (colours); the
// stand-in draws nothing, so it is only held by its list.
package javax.baja.ui.list;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;

/**
 * Renderer of list items.
 */
public class ListRenderer
{
  public ListRenderer() {}

  /** Background of an item; null = the list's default. */
  public BBrush getBackground(Item item) { return null; }

  /** Foreground (text colour) of an item. */
  public BBrush getForeground(Item item) { return BColor.black.toBrush(); }

  /**
   * An item being rendered.
   */
  public static class Item
  {
    /** The item's value. */
    public Object value;
  }
}
