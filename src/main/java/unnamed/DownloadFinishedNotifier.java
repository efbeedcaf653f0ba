/*
 * Runs on the UI thread once a story download ends. It passes the job's story ID and the done and
 * failed counts to the job's listener.
 */
package unnamed;

import tortara.store.WattpadDownloadManager;

/**
 * Tells the job's listener, on the UI thread, that the download ended.
 */
public final class DownloadFinishedNotifier implements Runnable {
    private final WattpadDownloadManager manager;
    private final DownloadJob job;
    private final int done;
    private final int failed;

    public DownloadFinishedNotifier(WattpadDownloadManager manager, DownloadJob job, int done, int failed) {
        this.manager = manager;
        this.job = job;
        this.done = done;
        this.failed = failed;
    }

    public void run() {
        // The listener comes from the job, so each download reports to the one that started it.
        job.listener.onDownloadFinished(job.storyId, done, failed);
    }
}
