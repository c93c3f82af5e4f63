// Stand-in for the framework's BWidgetEvent: the event a widget passes with its topics and
// actions (an id and the widget it came from).
package javax.baja.ui.event;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Widget event.
 */
public class BWidgetEvent
  extends BSimple
{
  public BWidgetEvent() { this(0, null); }

  public BWidgetEvent(int id, BWidget widget)
  {
    this.id = id;
    this.widget = widget;
  }

  public String encodeToString() { return String.valueOf(id); }

  public BObject decodeFromString(String s) { return new BWidgetEvent(Integer.parseInt(s.trim()), null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidgetEvent.class);

  private final int id;
  private final BWidget widget;
}
