package unnamed;

import tortara.ui.screen.PinterestPinScreen;

/** Lets a new download start once the wait is dismissed. */
public final class PinDownloadCancelListener implements Runnable {
    private final PinterestPinScreen screen;

    public PinDownloadCancelListener(PinterestPinScreen screen) {
        this.screen = screen;
    }

    public void run() {
        PinterestPinScreen.setLoading(screen, false);
    }
}
