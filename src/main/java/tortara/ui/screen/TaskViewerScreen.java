package tortara.ui.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

import tortara.TortaRa;
import tortara.store.DownloadQueueManager;
import tortara.ui.BaseForm;
import tortara.ui.Navigator;
import tortara.util.Lang;
import tortara.util.MemoryUtils;

import unnamed.ClearTickerTask;

/**
 * "Task Viewer" — a read‑only diagnostics screen showing:
 *   - memory usage of the process
 *   - number of active threads and the current thread's name
 *   - the name of the running network operation, if any
 *   - running and waiting entries of the download queue
 * plus shortcuts to the "Sub Apps" panel and a manual garbage
 * collection trigger. Everything is sampled when the screen is (re)opened.
 */
public final class TaskViewerScreen extends BaseForm {

    /**
     * Refilled by refresh(); the form holds this single item and only its text changes.
     */
    private final StringItem content = new StringItem(null, "");

    /**
     * Lower priority numbers rank higher in the command menu, so Apps comes before Refresh and GC.
     */
    private final Command appsCommand = new Command(Lang.tr("task_viewer.apps"), Command.SCREEN, 2);
    private final Command refreshCommand = new Command(Lang.tr("task_viewer.refresh"), Command.SCREEN, 4);
    private final Command gcCommand = new Command(Lang.tr("task_viewer.gc"), Command.SCREEN, 5);

    public TaskViewerScreen(Navigator navigator) {
        super(Lang.tr("task_viewer.title"), navigator);
        append(content);
        addCommand(appsCommand);
        addCommand(refreshCommand);
        addCommand(gcCommand);
        // Filled here as well as in showNotify so the item already has text when the screen is
        // built.
        refresh();
    }

    public void showNotify() {
        // Always sample fresh numbers when the panel is shown.
        refresh();
    }

    public void handleCommand(Command command, Displayable displayable) {
        if (command == appsCommand) {
            navigator.forward(new SubAppsScreen(navigator));
        } else if (command == refreshCommand) {
            refresh();
        } else if (command == gcCommand) {
            // The pass runs before refresh() so the memory lines show figures taken after it.
            MemoryUtils.collect();
            showGcTicker();
            refresh();
        }
    }

    /** Brief ticker confirming a manual GC pass, which is otherwise invisible. */
    private void showGcTicker() {
        Ticker ticker = new Ticker(Lang.tr("task_viewer.gc_done"));
        setTicker(ticker);
        // Runs on a new thread and is handed this screen and this ticker instance.
        new Thread(new ClearTickerTask(this, ticker)).start();
    }

    /**
     * Rebuilds the whole report from new samples on each call; nothing from an earlier call is
     * kept.
     */
    private void refresh() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        long used = MemoryUtils.usedBytes();
        // Integer percentage, truncated: 3,000,000 used of 4,000,000 total gives 75. The guard
        // keeps a zero total from dividing by zero.
        int percent = total > 0 ? (int) ((used * 100L) / total) : 0;

        StringBuffer text = new StringBuffer();

        // --- Memory ---------------------------------------------------------
        text.append(Lang.tr("task_viewer.memory")).append('\n');
        text.append(Lang.tr("task_viewer.memory_used", kb(used)))
            .append(" (").append(percent).append("%)").append('\n');
        text.append(Lang.tr("task_viewer.memory_free", kb(free))).append('\n');
        text.append(Lang.tr("task_viewer.memory_total", kb(total)));

        // --- Threads --------------------------------------------------------
        text.append("\n\n").append(Lang.tr("task_viewer.threads")).append('\n');
        text.append(Lang.tr("task_viewer.threads_active",
                Integer.toString(Thread.activeCount()))).append('\n');
        // This is the thread running refresh(), which is the one that built or showed the screen
        // or sent the command.
        String currentThread = Thread.currentThread().getName();
        text.append(Lang.tr("task_viewer.thread_current",
                currentThread == null ? "" : currentThread));

        // --- Network --------------------------------------------------------
        text.append("\n\n").append(Lang.tr("task_viewer.network")).append('\n');
        // A null name means no operation is running and shows the "none" text.
        String activeTask = TortaRa.getRunningOperationName();
        text.append(activeTask == null
                ? Lang.tr("task_viewer.network_none")
                : Lang.tr("task_viewer.network_active", activeTask));
        // Count running versus waiting entries of the download queue.
        int activeDownloads = 0;
        int queued = 0;
        DownloadQueueManager.Entry[] downloads =
                DownloadQueueManager.getInstance().getQueueSnapshot();
        // Entries with active set count as running and all others as waiting, so the two counts
        // add up to the snapshot length.
        for (int i = 0; i < downloads.length; i++) {
            if (downloads[i].active) {
                activeDownloads++;
            } else {
                queued++;
            }
        }
        text.append("\n\n").append(Lang.tr("task_viewer.downloads")).append('\n');
        text.append(Lang.tr("task_viewer.downloads_active",
                Integer.toString(activeDownloads))).append('\n');
        text.append(Lang.tr("task_viewer.downloads_pending",
                Integer.toString(queued)));

        content.setText(text.toString());
    }

    /**
     * Integer division truncates, so 1023 bytes shows as 0 and 2047 as 1.
     */
    private static String kb(long bytes) {
        return Long.toString(bytes / 1024L);
    }
}
