package unnamed;

import java.util.TimerTask;

import tortara.ui.screen.DownloadQueueScreen;

/** Refreshes the download queue view once a tick, on the UI thread. */
public class RefreshTask extends TimerTask {
    private final DownloadQueueScreen screen;

    public RefreshTask(DownloadQueueScreen screen) {
        this.screen = screen;
    }

    public void run() {
        DownloadQueueScreen.navigatorOf(screen).callSerially(new Runnable() {
            public void run() {
                DownloadQueueScreen.refreshFromTask(screen);
            }
        });
    }
}
