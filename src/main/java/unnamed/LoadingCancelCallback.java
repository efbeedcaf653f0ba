package unnamed;

import tortara.ui.screen.PinterestUserScreen;

/** Lets the user screen load again once the wait is dismissed. */
public final class LoadingCancelCallback implements Runnable {
    private final PinterestUserScreen screen;

    public LoadingCancelCallback(PinterestUserScreen screen) {
        this.screen = screen;
    }

    public void run() {
        PinterestUserScreen._access$102(screen, false);
    }
}
