/*
 * Receives the progress, result and error callbacks of one speed test run and writes them to its
 * screen. Each listener holds the token of the run it was made for. Every callback first checks
 * that this token still matches the screen's token and that the screen still reports a run in
 * progress, so a late callback from an older or cancelled run changes nothing. A result is stored
 * through static setters that take no screen, and it swaps the start command for the run command.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.SpeedTestOperation;
import tortara.ui.screen.SpeedTestScreen;
import tortara.util.Lang;

/**
 * Shows a speed test's progress and result on its screen; callbacks of a cancelled or superseded
 * run (other token) are ignored.
 */
public final class SpeedTestListener implements SpeedTestOperation.Listener {
    private final SpeedTestScreen screen;
    private final int generation;

    public SpeedTestListener(SpeedTestScreen screen, int generation) {
        this.screen = screen;
        this.generation = generation;
    }

    /**
     * Both checks are needed. The token rules out older runs, and the running flag rules out
     * callbacks that arrive after this run already ended with a result or an error.
     */
    private boolean current() {
        return SpeedTestScreen.tokenOf(screen) == generation && SpeedTestScreen.isRunning(screen);
    }

    public void onProgress(int phase, long bytesTransferred, long elapsedMs) {
        if (!current()) return;
        // Any phase other than download is labelled as upload; the rate shown is whatever
        // computeRate derives from the bytes moved and the elapsed milliseconds.
        SpeedTestScreen.statusItemOf(screen).setText(
                Lang.tr(phase == SpeedTestOperation.PHASE_DOWNLOAD ? "speedtest.phase_download" : "speedtest.phase_upload")
                + ": " + SpeedTestScreen.formatRate(SpeedTestScreen.computeRate(bytesTransferred, elapsedMs)));
    }

    public void onResult(long pingMs, long downloadBps, long uploadBps) {
        if (!current()) return;
        SpeedTestScreen.setLastPingMs(pingMs);
        SpeedTestScreen.setLastDownloadBps(downloadBps);
        SpeedTestScreen.setLastUploadBps(uploadBps);
        SpeedTestScreen.setHasLastResult(true);
        // Clearing running before the result is shown makes every later callback of this run fail
        // current().
        SpeedTestScreen.setRunning(screen, false);
        SpeedTestScreen.showLastResultOf(screen, Lang.tr("speedtest.done"));
        screen.removeCommand(SpeedTestScreen.startCommandOf(screen));
        screen.addCommand(SpeedTestScreen.runCommandOf(screen));
    }

    public void onError(Exception error) {
        if (!current()) return;
        // On error the stored last result is left as it was; only the status text and an alert
        // change.
        SpeedTestScreen.setRunning(screen, false);
        SpeedTestScreen.statusItemOf(screen).setText(Lang.tr("speedtest.error"));
        SpeedTestScreen.navigatorOf(screen).showAlert(Lang.tr("speedtest.error"), AlertType.ERROR);
    }
}
