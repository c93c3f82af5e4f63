// Stand-in for the framework's ToggleCommand: a command with a selected state; in a
// ToggleCommandGroup selecting one deselects the others (radio buttons).
package javax.baja.ui;

import javax.baja.util.Lexicon;

/**
 * Command that is on or off.
 */
public class ToggleCommand
  extends Command
{
  /** Stand-in internal: a toggle with a plain label. */
  public ToggleCommand(BWidget owner, String label) { super(owner, label); }

  /** Stand-in internal: a toggle labelled from the lexicon. */
  public ToggleCommand(BWidget owner, Lexicon lex, String key) { super(owner, lex, key); }

  public boolean isSelected() { return selected; }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
    if (selected && group != null) group.selected(this);
  }

  volatile ToggleCommandGroup group;
  private volatile boolean selected;
}
