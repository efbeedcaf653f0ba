/*
 * Handles the vault password text box. On OK the notes manager checks the entered text. A match
 * restores the dialog and then runs afterAuth, while a mismatch shows an error alert. Cancel
 * restores the dialog with no follow-up, and other commands are ignored.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import tortara.store.NotesManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

/** The vault password prompt: a right password closes it and runs afterAuth. */
public final class PasswordBoxListener implements CommandListener {
    private final Navigator navigator;
    private final TextBox box;
    private final Runnable afterAuth;

    public PasswordBoxListener(Navigator navigator, TextBox box, Runnable afterAuth) {
        this.navigator = navigator;
        this.box = box;
        this.afterAuth = afterAuth;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.ok()) {
            if (NotesManager.getInstance().verifyVaultPassword(box.getString())) {
                navigator.restoreDialogAndThen(afterAuth);
            } else {
                // The box is given as the screen after the alert, so the prompt returns for
                // another try.
                navigator.showAlert(Lang.tr("vault.wrong_password"), AlertType.ERROR, box);
            }
        } else if (c == Commands.cancel()) {
            navigator.restoreDialogAndThen(null);
        }
    }
}
