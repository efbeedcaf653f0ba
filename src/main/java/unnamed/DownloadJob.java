package unnamed;

import java.util.Vector;

import tortara.store.WattpadDownloadManager;
import tortara.ui.Navigator;

/**
 * One story download: its parts (String[] {id, title}) and who to tell at the end.
 */
public final class DownloadJob {
    public String storyId;
    public Vector parts;
    public WattpadDownloadManager.Listener listener;
    public Navigator navigator;
    public int total;
    // Set by the UI thread, read by the download thread.
    public volatile boolean cancelled;
}
