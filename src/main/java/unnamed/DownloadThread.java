/*
 * Runs a story download off the UI thread by passing its job to WattpadDownloadManager.executeJob.
 */
package unnamed;

import tortara.store.WattpadDownloadManager;

/**
 * Background thread of a story download.
 */
public final class DownloadThread extends Thread {
    private final WattpadDownloadManager manager;
    private final DownloadJob job;

    public DownloadThread(WattpadDownloadManager manager, DownloadJob job) {
        this.manager = manager;
        this.job = job;
    }

    public void run() {
        WattpadDownloadManager.executeJob(manager, job);
    }
}
