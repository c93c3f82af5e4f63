// Stand-in for the framework's BRadioButton: a button whose toggle belongs to a group, so only
// one button of the group is selected; the group's selected command carries the button's text.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Radio button.
 */
public class BRadioButton
  extends BAbstractButton
{
  public BRadioButton(ToggleCommandGroup group, String text)
  {
    super(text);
    group.add(toggle);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRadioButton.class);
}
