// Stand-in for the framework's BTextEditor: the base of text widgets; fires textModified when the
// user changes the text.
package javax.baja.ui.text;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Text editing widget.
 */
public class BTextEditor
  extends BWidget
{
  /** Fired when the user modifies the text. */
  public static final Topic textModified = newTopic(0, null);

  public BTextEditor() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextEditor.class);
}
