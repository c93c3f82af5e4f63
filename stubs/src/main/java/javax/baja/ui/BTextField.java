// Stand-in for the framework's BTextField: a one-line text editor holding its text and whether it
// is editable. setText() is a programmatic change and fires nothing; a user's typing fires the
// textModified topic of BTextEditor.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.text.BTextEditor;

/**
 * One-line text field.
 */
public class BTextField
  extends BTextEditor
{
  public BTextField() {}

  public String getText() { return text; }

  public void setText(String text) { this.text = text == null ? "" : text; }

  public void setEditable(boolean editable) { this.editable = editable; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextField.class);

  private volatile String text = "";
  private volatile boolean editable = true;
}
