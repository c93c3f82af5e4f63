// Stand-in for the framework's ToggleCommandGroup: a set of toggle commands of which at most one
// is selected.
package javax.baja.ui;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mutually exclusive toggles.
 */
public class ToggleCommandGroup
{
  public ToggleCommandGroup() {}

  /** The selected toggle, or null. */
  public ToggleCommand getSelected()
  {
    for (ToggleCommand c : members)
      if (c.isSelected()) return c;
    return null;
  }

  /** Stand-in internal: adds a toggle to the group. */
  void add(ToggleCommand c)
  {
    c.group = this;
    members.add(c);
    if (c.isSelected()) selected(c);
  }

  /** A member was selected: the others are deselected. */
  void selected(ToggleCommand c)
  {
    for (ToggleCommand m : members)
      if (m != c && m.isSelected()) m.setSelected(false);
  }

  private final CopyOnWriteArrayList<ToggleCommand> members = new CopyOnWriteArrayList<>();
}
