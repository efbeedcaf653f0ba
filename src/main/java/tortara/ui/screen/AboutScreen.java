/*
 * Shows the MIDlet's version under the app's name and checks for updates on request: the check
 * command puts up a cancellable loading alert and starts a CheckUpdateOperation with this screen
 * as its listener, and each of the three callbacks takes that alert down before a timed alert
 * reports the result.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tortara.TortaRa;
import tortara.net.CheckUpdateOperation;
import tortara.ui.BaseForm;
import tortara.ui.Navigator;
import tortara.util.Lang;

/**
 * About: the app's name and version, and the update check.
 */
public final class AboutScreen extends BaseForm implements CheckUpdateOperation.Listener {
    private final Command checkCommand = new Command(Lang.tr("settings.check_update"), Command.SCREEN, 1);

    public AboutScreen(Navigator navigator) {
        super(Lang.tr("menu.about"), navigator);
        // Null when the descriptor has no MIDlet-Version, in which case "1.0" is shown.
        String version = TortaRa.getInstance().getAppProperty("MIDlet-Version");
        append(new StringItem(Lang.tr("app.name"), version == null ? "1.0" : version));
        addCommand(checkCommand);
    }

    protected void handleCommand(Command command, Displayable screen) {
        if (command == checkCommand) {
            // No cancel action is passed, so Cancel here makes the navigator call
            // TortaRa.cancelOperation.
            navigator.showLoadingAlert(Lang.tr("status.loading"));
            TortaRa.startOperation(new CheckUpdateOperation(this));
        }
    }

    public void onUpdateAvailable(String version) {
        navigator.dismissAlert();
        navigator.showAlert(Lang.tr("status.update_available") + ": " + version, AlertType.INFO);
    }

    public void onNoUpdateAvailable() {
        navigator.dismissAlert();
        navigator.showAlert(Lang.tr("status.no_updates"), AlertType.INFO);
    }

    public void onError(Exception e) {
        navigator.dismissAlert();
        navigator.showAlert(Lang.tr("status.error"), AlertType.ERROR);
    }
}
