/*
 * A speed-test form that shows ping, download and upload lines and starts a SpeedTestOperation
 * through TortaRa, passing it a SpeedTestListener bound to this screen and a generation number.
 * The static accessors below let that listener read the token and running flag, change the status
 * item, store results and redraw them. The last results are kept in static fields, so a later
 * instance of the screen shows them at once and offers the run command instead of start. Pressing
 * back during a run clears the flag, bumps the token and cancels the operation.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tortara.TortaRa;
import tortara.net.SpeedTestOperation;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

import unnamed.SpeedTestListener;

public final class SpeedTestScreen extends BaseForm {
    private final StringItem statusItem = new StringItem(null, Lang.tr("speedtest.waiting"));
    private final StringItem pingItem =
            new StringItem(null, value("speedtest.ping", Lang.tr("speedtest.waiting")));
    private final StringItem downloadItem =
            new StringItem(null, value("speedtest.download", Lang.tr("speedtest.waiting")));
    private final StringItem uploadItem =
            new StringItem(null, value("speedtest.upload", Lang.tr("speedtest.waiting")));
    private final Command startCommand;
    private final Command runCommand;
    private boolean running;
    /**
     * Incremented on every start and every cancel, so each run's generation differs from any
     * earlier one.
     */
    private int token;
    /**
     * Static, so these results outlive the screen instance and are shared by all instances.
     */
    private static boolean hasLastResult;
    private static long lastPingMs;
    private static long lastDownloadBps;
    private static long lastUploadBps;

    public SpeedTestScreen(Navigator navigator) {
        super(Lang.tr("speedtest.title"), navigator);
        append(statusItem);
        append(pingItem);
        append(downloadItem);
        append(uploadItem);
        startCommand = new Command(Lang.tr("speedtest.start"), Command.SCREEN, 1);
        runCommand = new Command(Lang.tr("speedtest.run"), Command.SCREEN, 1);
        // Only one of the two commands is added; both trigger the same start path in
        // handleCommand.
        addCommand(hasLastResult ? runCommand : startCommand);
        addCommand(Commands.playerNowPlaying());
        if (hasLastResult) {
            showLastResult(Lang.tr("speedtest.last"));
        } else {
            statusItem.setText(Lang.tr("speedtest.ready"));
        }
    }

    public void handleCommand(Command command, Displayable from) {
        if (command == startCommand || command == runCommand) {
            start();
        } else if (command == Commands.playerNowPlaying()) {
            PlayerNavHelper.showNowPlaying(navigator);
        }
    }

    public boolean onBackPressed() {
        // Nothing is cancelled if no run is active, so a plain back press leaves the token
        // unchanged.
        if (running) {
            running = false;
            token++;
            TortaRa.cancelOperation();
        }
        // Returns false whether or not a run was cancelled.
        return false;
    }

    private void start() {
        // The token lets the listener ignore results of a cancelled or superseded run.
        final int generation = ++token;
        running = true;
        statusItem.setText(Lang.tr("speedtest.phase_ping"));
        // Clears any figures from a previous run so stale values are not shown beside the new
        // phase text.
        resetValues();
        TortaRa.startOperation(new SpeedTestOperation(new SpeedTestListener(this, generation)));
    }

    private void resetValues() {
        pingItem.setText(value("speedtest.ping", Lang.tr("speedtest.waiting")));
        downloadItem.setText(value("speedtest.download", Lang.tr("speedtest.waiting")));
        uploadItem.setText(value("speedtest.upload", Lang.tr("speedtest.waiting")));
    }

    private void showLastResult(String status) {
        // Ping is shown as raw milliseconds, while the two rates go through format.
        pingItem.setText(value("speedtest.ping", lastPingMs + " ms"));
        downloadItem.setText(value("speedtest.download", format(lastDownloadBps)));
        uploadItem.setText(value("speedtest.upload", format(lastUploadBps)));
        statusItem.setText(status);
    }

    private static long rate(long bytes, long elapsedMs) {
        // Clamping to 1 ms avoids division by zero for very fast or instant transfers.
        if (elapsedMs < 1) elapsedMs = 1;
        // Bytes times 8 bits times 1000 ms per second gives bits per second; 125000 bytes in 1000
        // ms yields 1000000 bps.
        return (bytes * 8000L) / elapsedMs;
    }

    private static String value(String key, String value) {
        return new StringBuffer()
                .append(Lang.tr(key))
                .append(": ")
                .append(value)
                .toString();
    }

    private static String format(long bps) {
        // Adding half of 100000 rounds to the nearest tenth of a megabit: 1234567 bps gives tenths
        // 12, shown as "1.2 Mbps".
        if (bps >= 1000000L) {
            long tenths = (bps + 50000L) / 100000L;
            return new StringBuffer()
                    .append(tenths / 10L)
                    .append(".")
                    .append(tenths % 10L)
                    .append(" Mbps")
                    .toString();
        }
        // Same rounding to tenths of a kilobit; 999960 bps rounds to 10000 tenths and prints
        // "1000.0 kbps" rather than switching to Mbps.
        long tenths = (bps + 50L) / 100L;
        return new StringBuffer()
                .append(tenths / 10L)
                .append(".")
                .append(tenths % 10L)
                .append(" kbps")
                .toString();
    }

    // Accessors used by SpeedTestListener.

    public static int tokenOf(SpeedTestScreen screen) {
        return screen.token;
    }

    public static boolean isRunning(SpeedTestScreen screen) {
        return screen.running;
    }

    public static long computeRate(long bytes, long elapsedMs) {
        return rate(bytes, elapsedMs);
    }

    public static String formatRate(long bps) {
        return format(bps);
    }

    public static StringItem statusItemOf(SpeedTestScreen screen) {
        return screen.statusItem;
    }

    public static Navigator navigatorOf(SpeedTestScreen screen) {
        return screen.navigator;
    }

    /**
     * Each setter returns the value it stored, so callers can use the call inside an expression.
     */
    public static boolean setRunning(SpeedTestScreen screen, boolean running) {
        screen.running = running;
        return running;
    }

    public static long setLastPingMs(long lastPingMs) {
        SpeedTestScreen.lastPingMs = lastPingMs;
        return lastPingMs;
    }

    public static long setLastDownloadBps(long lastDownloadBps) {
        SpeedTestScreen.lastDownloadBps = lastDownloadBps;
        return lastDownloadBps;
    }

    public static long setLastUploadBps(long lastUploadBps) {
        SpeedTestScreen.lastUploadBps = lastUploadBps;
        return lastUploadBps;
    }

    public static boolean setHasLastResult(boolean hasLastResult) {
        SpeedTestScreen.hasLastResult = hasLastResult;
        return hasLastResult;
    }

    public static void showLastResultOf(SpeedTestScreen screen, String status) {
        screen.showLastResult(status);
    }

    public static Command startCommandOf(SpeedTestScreen screen) {
        return screen.startCommand;
    }

    public static Command runCommandOf(SpeedTestScreen screen) {
        return screen.runCommand;
    }
}
