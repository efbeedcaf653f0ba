/*
 * Turns the author screen's loading state off through WattpadAuthorScreen.setLoading when the
 * stories loading alert is cancelled.
 */
package unnamed;

import tortara.ui.screen.WattpadAuthorScreen;

/**
 * Cancel of the author's stories loading alert.
 */
public final class AuthorStoriesCancel implements Runnable {
    private final WattpadAuthorScreen screen;

    public AuthorStoriesCancel(WattpadAuthorScreen screen) {
        this.screen = screen;
    }

    public void run() {
        WattpadAuthorScreen.setLoading(screen, false);
    }
}
