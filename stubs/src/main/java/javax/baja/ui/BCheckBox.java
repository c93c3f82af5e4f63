// Stand-in for the framework's BCheckBox: a button that is checked or not; nothing is drawn.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Check box.
 */
public class BCheckBox
  extends BAbstractButton
{
  public BCheckBox() { this("", false); }

  public BCheckBox(String text, boolean selected)
  {
    super(text);
    setSelected(selected);
  }

  public boolean getSelected() { return isSelected(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCheckBox.class);
}
