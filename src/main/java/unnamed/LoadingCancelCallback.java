package unnamed;

import tortara.TortaRa;
import tortara.ui.screen.PinterestUserScreen;

/** Cancels the user screen's load once the wait is dismissed, so it can load again. */
public final class LoadingCancelCallback implements Runnable {
    private final PinterestUserScreen screen;

    public LoadingCancelCallback(PinterestUserScreen screen) {
        this.screen = screen;
    }

    public void run() {
        PinterestUserScreen.setLoading(screen, false);
        TortaRa.cancelOperation();
    }
}
