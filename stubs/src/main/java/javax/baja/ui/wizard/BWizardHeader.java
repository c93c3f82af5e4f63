// Stand-in for the framework's BWizardHeader: the banner of a wizard step (image, title,
// description); only held.
package javax.baja.ui.wizard;

import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Banner of a wizard.
 */
public class BWizardHeader
  extends BWidget
{
  public BWizardHeader(BImage image, String title, String description)
  {
    this.image = image;
    this.title = title;
    this.description = description;
  }

  public void setTitle(String title) { this.title = title; }

  public void setDescription(String description) { this.description = description; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWizardHeader.class);

  private final BImage image;
  private volatile String title;
  private volatile String description;
}
