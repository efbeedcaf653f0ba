/*
 * Chains the downloads of a bulk download one after another. Each callback carries the next
 * position and the count of successes so far. Either outcome hands control back to the
 * multi-select screen's downloadNext with the index moved on by one.
 */
package unnamed;

import java.util.Vector;

import tortara.net.PinterestImageDownloadOperation;
import tortara.ui.screen.PinterestMultiSelectScreen;

/** Counts one download of a bulk download and starts the next. */
public final class BulkDownloadNextCallback implements PinterestImageDownloadOperation.Listener {
    private final PinterestMultiSelectScreen screen;
    private final Vector items;
    private final int index;
    /**
     * Counts only successful downloads, so it may end below total.
     */
    private final int ok;
    private final int total;

    public BulkDownloadNextCallback(PinterestMultiSelectScreen screen, Vector items, int index, int ok, int total) {
        this.screen = screen;
        this.items = items;
        this.index = index;
        this.ok = ok;
        this.total = total;
    }

    public void onDownloaded(String path) {
        PinterestMultiSelectScreen.downloadNext(screen, items, index + 1, ok + 1, total);
    }

    public void onError(Exception e) {
        // A failure still moves on: at index 2 with ok 1, the next call gets index 3 and ok 1.
        PinterestMultiSelectScreen.downloadNext(screen, items, index + 1, ok, total);
    }
}
