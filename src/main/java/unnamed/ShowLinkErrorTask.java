package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.ui.Navigator;
import tortara.util.Lang;

/** Replaces the loading alert of a failed link lookup with an error. */
public final class ShowLinkErrorTask implements Runnable {
    private final Navigator navigator;

    public ShowLinkErrorTask(Navigator navigator) {
        this.navigator = navigator;
    }

    public void run() {
        navigator.dismissAlert();
        navigator.showAlert(Lang.tr("pinterest.error"), AlertType.ERROR);
    }
}
