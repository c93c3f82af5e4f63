// Stand-in for the framework's Command: a user action of a widget (menu/toolbar entry) with a
// label from the lexicon key "<key>.label", enabled state and flags. invoke() runs doInvoke()
// while the command is enabled, as pressing it would; nothing is drawn.
package javax.baja.ui;

import javax.baja.util.Lexicon;

/**
 * Command of a widget.
 */
public class Command
{
  /** Stand-in internal: a command with a plain label. */
  public Command(BWidget owner, String label)
  {
    this.owner = owner;
    this.label = label;
  }

  public Command(BWidget owner, Lexicon lex, String key)
  {
    this(owner, lex.get(key + ".label", key));
  }

  public BWidget getOwner() { return owner; }

  public String getLabel() { return label; }

  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  public void setFlags(int flags) { this.flags = flags; }

  /** Presses the command: runs doInvoke() when enabled, else does nothing and returns null. */
  public CommandArtifact invoke()
    throws Exception
  {
    return enabled ? doInvoke() : null;
  }

  /** The work of the command. */
  public CommandArtifact doInvoke()
    throws Exception
  {
    return null;
  }

  /** Merges this command with another of a multiple selection; null = cannot merge. */
  public Command doMerge(Command other) { return null; }

  public String toString() { return label; }

  private final BWidget owner;
  private final String label;
  private volatile boolean enabled = true;
  private volatile int flags;
}
