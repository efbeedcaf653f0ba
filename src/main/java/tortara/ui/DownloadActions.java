package tortara.ui;

import tortara.model.Track;
import tortara.store.DownloadQueueManager;

public final class DownloadActions {
    private DownloadActions() {
    }

    /** Queues the tracks for download; the queue shows progress and the summary. */
    public static void downloadTracks(Navigator navigator, Track[] tracks) {
        DownloadQueueManager.getInstance().enqueue(navigator, tracks);
    }
}
