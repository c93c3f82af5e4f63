// Stand-in for the framework's BAbstractButton: a button with a text and a selected state kept in
// its toggle command; pressing it fires actionPerformed. Setting the selection fires nothing.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**
 * Button.
 */
public abstract class BAbstractButton
  extends BWidget
{
  /** Fired when the user presses the button. */
  public static final Topic actionPerformed = newTopic(0, null);

  BAbstractButton(String text)
  {
    this.text = text;
    this.toggle = new ToggleCommand(this, text);
  }

  public String getText() { return text; }

  public boolean isSelected() { return toggle.isSelected(); }

  public void setSelected(boolean selected) { toggle.setSelected(selected); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractButton.class);

  final ToggleCommand toggle;
  private final String text;
}
