package unnamed;

import tortara.ui.screen.TaskReaderScreen;

/** Re-renders the reader after a change made on a child screen, then the list below it. */
public final class ReaderRefreshRunnable implements Runnable {
    private final TaskReaderScreen screen;

    public ReaderRefreshRunnable(TaskReaderScreen screen) {
        this.screen = screen;
    }

    public void run() {
        TaskReaderScreen.rerender(screen);
        Runnable onClose = TaskReaderScreen.onCloseOf(screen);
        if (onClose != null) {
            onClose.run();
        }
    }
}
