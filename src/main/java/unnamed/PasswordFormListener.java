/*
 * Routes the commands of the create/change password form. okCommand passes to VaultAuth.save the
 * form, its three fields, whether the current password must be checked, and afterAuth;
 * VaultAuth.save does the checking and saving.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import tortara.ui.Navigator;
import tortara.ui.screen.VaultAuth;

/** The create/change password form: OK checks and saves, Cancel closes it. */
public final class PasswordFormListener implements CommandListener {
    private final Navigator navigator;
    private final Command okCommand;
    private final Form dialog;
    private final boolean requireCurrent;
    private final TextField current;
    private final TextField newPassword;
    private final TextField confirm;
    private final Runnable afterAuth;

    public PasswordFormListener(Navigator navigator, Command okCommand, Form dialog, boolean requireCurrent,
            TextField current, TextField newPassword, TextField confirm, Runnable afterAuth) {
        this.navigator = navigator;
        this.okCommand = okCommand;
        this.dialog = dialog;
        this.requireCurrent = requireCurrent;
        this.current = current;
        this.newPassword = newPassword;
        this.confirm = confirm;
        this.afterAuth = afterAuth;
    }

    public void commandAction(Command c, Displayable d) {
        // okCommand is this form's own command, matched by identity rather than against the shared
        // Commands.ok().
        if (c == okCommand) {
            VaultAuth.save(navigator, dialog, requireCurrent, current, newPassword, confirm, afterAuth);
        } else {
            navigator.restoreDialogAndThen(null);
        }
    }
}
