/*
 * Runnable that shows the localized Reddit link error alert on the given navigator each time it
 * runs. It holds no other state.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.ui.Navigator;
import tortara.util.Lang;

/**
 * Shows that a Reddit link's request failed.
 */
public final class RedditFailureTask implements Runnable {
    private final Navigator navigator;

    public RedditFailureTask(Navigator navigator) {
        this.navigator = navigator;
    }

    public void run() {
        navigator.showAlert(Lang.tr("reddit.link_error"), AlertType.ERROR);
    }
}
