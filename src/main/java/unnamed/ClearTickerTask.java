package unnamed;

import javax.microedition.lcdui.Ticker;

import tortara.ui.screen.TaskViewerScreen;

/**
 * Removes the task viewer's GC ticker after a short while, unless another ticker replaced it.
 */
public final class ClearTickerTask implements Runnable {
    private final TaskViewerScreen screen;
    private final Ticker ticker;

    public ClearTickerTask(TaskViewerScreen screen, Ticker ticker) {
        this.screen = screen;
        this.ticker = ticker;
    }

    public void run() {
        try {
            Thread.sleep(2500L);
        } catch (InterruptedException ignored) {
        }
        if (screen.getTicker() == ticker) {
            screen.setTicker(null);
        }
    }
}
