// Stand-in for the framework's BDialog: modal dialogs. No window opens: every dialog is answered
// by the stand-in's responder, which by default presses OK (and lets error dialogs go after
// logging them). Tests may install their own responder (stand-in internal setResponder) to see
// the dialog's content (e.g. a field editor to fill in) and to choose the answer.
package javax.baja.ui;

import javax.baja.log.Log;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Dialog box.
 */
public class BDialog
  extends BWidget
{
  public static final int OK = 1;
  private static final int CANCEL = 2;
  public static final int OK_CANCEL = OK | CANCEL;

  /** Stand-in internal: answers the dialogs in place of a user. */
  public interface Responder
  {
    /**
     * Answers one dialog; content is the message or widget shown, buttons the offered buttons.
     * The result is the button pressed (ignored for error dialogs).
     */
    int respond(BWidget owner, String title, Object content, int buttons);
  }

  /** Stand-in internal: installs a responder (null = the default one, which presses OK). */
  public static void setResponder(Responder r) { responder = r == null ? DEFAULT : r; }

  /** Shows content with the given buttons and returns the button pressed. */
  public static int open(BWidget owner, String title, Object content, int buttons)
  {
    return responder.respond(owner, title, content, buttons);
  }

  /** Shows an error message. */
  public static void error(BWidget owner, String message)
  {
    LOG.warning("Error dialog: " + message);
    responder.respond(owner, null, message, OK);
  }

  /** Shows an error with a title, a message and its cause. */
  public static void error(BWidget owner, String title, String message, Throwable cause)
  {
    LOG.warning("Error dialog: " + title + ": " + message);
    responder.respond(owner, title, cause == null ? message : cause, OK);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDialog.class);

  private static final Log LOG = Log.getLog("ui");
  private static final Responder DEFAULT = (owner, title, content, buttons) -> OK;
  private static volatile Responder responder = DEFAULT;
}
