// Stand-in for the framework's BMouseEvent: a widget event of the mouse (e.g. the double click
// handed to a manager's cellDoubleClicked).
package javax.baja.ui.event;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Mouse event.
 */
public class BMouseEvent
  extends BWidgetEvent
{
  public BMouseEvent() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMouseEvent.class);
}
