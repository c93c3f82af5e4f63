// Stand-in for the framework's BLabel: a text and/or image with an alignment; only held.
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BHalign;

/**
 * Label.
 */
public class BLabel
  extends BWidget
{
  public BLabel() { this(""); }

  public BLabel(String text) { this(text, BHalign.left); }

  public BLabel(String text, BHalign halign)
  {
    this.text = text;
    this.halign = halign;
  }

  public BLabel(BImage image)
  {
    this("");
    this.image = image;
  }

  public void setText(String text) { this.text = text; }

  public void setWordWrapEnabled(boolean wordWrap) { this.wordWrap = wordWrap; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLabel.class);

  /**
   * Plain fields here, whereas the framework's BLabel keeps text, image and halign as properties.
   */
  private volatile String text;
  private BImage image;
  private BHalign halign;
  private boolean wordWrap;
}
