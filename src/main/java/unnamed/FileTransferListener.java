/*
 * Finishes a copy or move started from the multi-file select screen: onFinished goes back to that
 * screen's recorded previous screen, then shows a summary built from the result and the move flag,
 * with the alert type chosen from the result.
 */
package unnamed;

import tortara.ui.FileTransferActions;
import tortara.ui.Navigator;
import tortara.ui.screen.MultiFileSelectScreen;
import tortara.util.FileTransfer;

/** After a transfer: back to the browser (which lists the folder again) with the summary. */
public class FileTransferListener implements FileTransferActions.Listener {
    private final MultiFileSelectScreen screen;
    private final boolean move;

    public FileTransferListener(MultiFileSelectScreen screen, boolean move) {
        this.screen = screen;
        this.move = move;
    }

    public void onFinished(FileTransfer.Result result) {
        Navigator navigator = MultiFileSelectScreen.navigatorOf(screen);
        navigator.backTo(MultiFileSelectScreen.previousScreenOf(screen));
        navigator.showAlert(FileTransfer.describe(result, move), FileTransferActions.resultType(result));
    }
}
