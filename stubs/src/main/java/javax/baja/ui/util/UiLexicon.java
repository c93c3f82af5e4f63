// Stand-in for the framework's UiLexicon: access to the user interface module's lexicon.
package javax.baja.ui.util;

import javax.baja.util.Lexicon;

/**
 * User interface lexicons.
 */
public final class UiLexicon
{
  private UiLexicon() {}

  /** The lexicon of the user interface module. */
  public static Lexicon bajaui() { return Lexicon.make(UiLexicon.class); }
}
