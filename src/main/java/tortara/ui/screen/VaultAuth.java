package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import tortara.store.NotesManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

import unnamed.PasswordBoxListener;
import unnamed.PasswordFormListener;
import unnamed.PasswordSavedAction;

/**
 * Password prompts for the notes vault.
 *
 * Entering an existing password uses a masked {@link TextBox}. Creating or
 * changing a password uses a {@link Form} with the fields current (only when
 * changing), new and confirm.
 */
public final class VaultAuth {
    /**
     * Asks for the vault password, or for a new one when none is set yet,
     * passing {@code afterAuth} on to the prompt.
     */
    public static void authenticate(Navigator navigator, Runnable afterAuth) {
        // With no vault password yet, the create form is shown instead, without a current-password
        // field.
        if (NotesManager.getInstance().hasVaultPassword()) {
            promptPassword(navigator, afterAuth);
        } else {
            passwordForm(navigator, false, afterAuth);
        }
    }

    /** Changes the password only when the current one is entered right. */
    public static void changePassword(Navigator navigator) {
        // No follow-up action is passed, so nothing runs after a successful change.
        passwordForm(navigator, true, null);
    }

    /**
     * Only static entry points; never instantiated.
     */
    private VaultAuth() {
    }

    /** A masked TextBox (PASSWORD) so typed characters are never visible. */
    private static void promptPassword(final Navigator navigator, final Runnable afterAuth) {
        // Passwords are capped at 64 characters here and in the form fields.
        final TextBox box = new TextBox(Lang.tr("vault.enter_password"), "", 64, TextField.PASSWORD);
        
        box.addCommand(Commands.ok());
        box.addCommand(Commands.cancel());
        
        box.setCommandListener(new PasswordBoxListener(navigator, box, afterAuth));
        navigator.showDialog(box);
    }

    private static void passwordForm(final Navigator navigator, final boolean requireCurrent,
                                     final Runnable afterAuth) {
        Form dialog = new Form(Lang.tr(requireCurrent ? "vault.change_password" : "vault.create_title"));

        // Stays null when no current password is required; save() reads it only when
        // requireCurrent is true.
        final TextField current = requireCurrent
            ? new TextField(Lang.tr("vault.current_password"), "", 64, TextField.PASSWORD) : null;
        final TextField newPassword = new TextField(Lang.tr("vault.new_password"), "", 64, TextField.PASSWORD);
        final TextField confirm = new TextField(Lang.tr("vault.confirm_password"), "", 64, TextField.PASSWORD);

        if (current != null) {
            dialog.append(current);
        }
        dialog.append(newPassword);
        dialog.append(confirm);

        final Command okCommand = Commands.ok();
        dialog.addCommand(okCommand);
        dialog.addCommand(Commands.cancel());

        dialog.setCommandListener(new PasswordFormListener(navigator, okCommand, dialog, requireCurrent,
                                                     current, newPassword, confirm, afterAuth));
        navigator.showDialog(dialog);
    }

    /**
     * The checks run in this order: current password, non-empty, confirmation match. The first
     * failure shows an alert over the dialog and keeps it open without saving.
     */
    public static void save(Navigator navigator, Form dialog, boolean requireCurrent,
                             TextField current, TextField newPassword, TextField confirm,
                             Runnable afterAuth) {
        NotesManager manager = NotesManager.getInstance();

        if (requireCurrent && !manager.verifyVaultPassword(current.getString())) {
            navigator.showAlert(Lang.tr("vault.wrong_password"), AlertType.ERROR, dialog);
            return;
        }

        String password = newPassword.getString();
        
        if (password.length() == 0) {
            navigator.showAlert(Lang.tr("vault.password_empty"), AlertType.ERROR, dialog);
            return;
        }

        if (!password.equals(confirm.getString())) {
            navigator.showAlert(Lang.tr("vault.password_mismatch"), AlertType.ERROR, dialog);
            return;
        }

        try {
            manager.setVaultPassword(password);
        } catch (Exception exception) {
            // A failed save keeps the dialog open with the error, and the follow-up action does
            // not run.
            navigator.showAlert(exception.toString(), AlertType.ERROR, dialog);
            return;
        }

        // Restore the screen shown before the dialog, then continue.
        Displayable returnTo = navigator.getDialogReturn();
        navigator.restoreDialogAndThen(new PasswordSavedAction(afterAuth, navigator, returnTo));
    }
}
