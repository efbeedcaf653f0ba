/*
 * Run when the loading alert of a users page is cancelled; it does nothing beyond clearing the
 * users screen's loading state.
 */
package unnamed;

import tortara.ui.screen.WattpadUsersScreen;

/**
 * Cancel of the users page loading alert.
 */
public final class UsersLoadCancelListener implements Runnable {
    private final WattpadUsersScreen screen;

    public UsersLoadCancelListener(WattpadUsersScreen screen) {
        this.screen = screen;
    }

    public void run() {
        WattpadUsersScreen.setLoading(screen, false);
    }
}
