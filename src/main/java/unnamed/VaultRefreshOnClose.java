/*
 * Runnable that reloads a vault screen's items and then signals that its data changed, the same
 * two steps the vault delete runs, without deleting anything.
 */
package unnamed;

import tortara.ui.screen.VaultScreen;

public final class VaultRefreshOnClose implements Runnable {
    private final VaultScreen screen;

    public VaultRefreshOnClose(VaultScreen screen) {
        this.screen = screen;
    }

    public void run() {
        VaultScreen.reloadItems(screen);
        VaultScreen.notifyDataChanged(screen);
    }
}
