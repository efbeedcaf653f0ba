/*
 * Runs after a new vault password is saved. When a follow-up is given, only that runs. Otherwise,
 * as on a plain password change, a confirmation shows and then returns to returnTo.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

import tortara.ui.Navigator;
import tortara.util.Lang;

/** Runs once a new password is saved: the follow-up, or (on a change) the confirmation. */
public final class PasswordSavedAction implements Runnable {
    private final Runnable afterAuth;
    private final Navigator navigator;
    private final Displayable returnTo;

    public PasswordSavedAction(Runnable afterAuth, Navigator navigator, Displayable returnTo) {
        this.afterAuth = afterAuth;
        this.navigator = navigator;
        this.returnTo = returnTo;
    }

    public void run() {
        if (afterAuth != null) {
            afterAuth.run();
        } else {
            navigator.showAlert(Lang.tr("vault.password_changed"), AlertType.CONFIRMATION, returnTo);
        }
    }
}
