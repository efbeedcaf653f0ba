/*
 * Performs the copy or move of all given paths on whatever thread runs it, picking moveMany or
 * copyMany by the move flag and passing the cancel signal through. The result is handed back
 * through navigator.callSerially, so the alert dismissal and the listener's onFinished run on the
 * UI event thread after the transfer has returned.
 */
package unnamed;

import tortara.ui.FileTransferActions;
import tortara.ui.Navigator;
import tortara.util.FileTransfer;

/** Runs a copy or move off the UI thread, then reports back on it. */
public class FileTransferTask implements Runnable {
    private final boolean move;
    private final String[] paths;
    private final String destination;
    private final FileTransfer.CancelSignal signal;
    private final Navigator navigator;
    private final FileTransferActions.Listener listener;

    public FileTransferTask(boolean move, String[] paths, String destination, FileTransfer.CancelSignal signal,
                            Navigator navigator, FileTransferActions.Listener listener) {
        this.move = move;
        this.paths = paths;
        this.destination = destination;
        this.signal = signal;
        this.navigator = navigator;
        this.listener = listener;
    }

    public void run() {
        final FileTransfer.Result result = move
                ? FileTransfer.moveMany(paths, destination, signal)
                : FileTransfer.copyMany(paths, destination, signal);
        navigator.callSerially(new Runnable() {
            public void run() {
                // Dismissing first means the alert the listener shows afterwards is not the one
                // dismissed.
                navigator.dismissAlert();
                listener.onFinished(result);
            }
        });
    }
}
