// Stand-in for the framework's CommandArtifact: the result of a command (for undo); the project
// only returns null, so it has no members here.
package javax.baja.ui;

/**
 * Result of an invoked command.
 */
public interface CommandArtifact
{
}
