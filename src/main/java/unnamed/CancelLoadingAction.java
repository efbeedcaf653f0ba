package unnamed;

import tortara.ui.screen.WattpadResultsScreen;

/**
 * Cancel of a results screen's loading alert: lets the list take input again.
 */
public final class CancelLoadingAction implements Runnable {
    private final WattpadResultsScreen screen;

    public CancelLoadingAction(WattpadResultsScreen screen) {
        this.screen = screen;
    }

    public void run() {
        WattpadResultsScreen.setLoading(screen, false);
    }
}
