// Stand-in for the framework's BListDropDown: a drop-down showing a BList; choosing an entry
// fires listActionPerformed.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.list.BList;

/**
 * Drop-down list.
 */
public class BListDropDown
  extends BWidget
{
  /** Fired when the user chooses an entry. */
  public static final Topic listActionPerformed = newTopic(0, null);

  public BListDropDown() {}

  public BList getList() { return list; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BListDropDown.class);

  private final BList list = new BList();
}
