// Stand-in for the framework's BBorderPane: one content widget (child slot "content") inside a
// border, padding and fill, which are only held.
package javax.baja.ui.pane;

import javax.baja.gx.BBrush;
import javax.baja.gx.BInsets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BWidget;

/**
 * Pane with one content widget and a border around it.
 */
public class BBorderPane
  extends BPane
{
  /** Content with padding top, right, bottom, left. */
  public BBorderPane(BWidget content, double top, double right, double bottom, double left)
  {
    this(content, null, BInsets.make(top, right, bottom, left));
  }

  public BBorderPane(BWidget content, BInsets padding)
  {
    this(content, null, padding);
  }

  public BBorderPane(BWidget content, BBorder border, BInsets padding)
  {
    this.border = border;
    this.padding = padding;
    setContent(content);
  }

  public void setContent(BWidget content) { setWidget("content", content); }

  public void setFill(BBrush fill) { this.fill = fill; }

  public void setPadding(BInsets padding) { this.padding = padding; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBorderPane.class);

  private BBorder border;
  private BInsets padding;
  private BBrush fill;
}
