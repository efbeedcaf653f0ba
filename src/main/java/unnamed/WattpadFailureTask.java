package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.ui.Navigator;
import tortara.util.Lang;

/**
 * Posted on the UI thread when a link's request failed; the alert replaces the loading alert.
 */
public final class WattpadFailureTask implements Runnable {
    private final Navigator navigator;

    public WattpadFailureTask(Navigator navigator) {
        this.navigator = navigator;
    }

    public void run() {
        navigator.showAlert(Lang.tr("wattpad.error"), AlertType.ERROR);
    }
}
