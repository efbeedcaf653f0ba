/*
 * Starts a copy or move of the given paths on a new thread while a loading alert with a cancel
 * action is shown, and chooses the alert type for the finished result.
 */
package tortara.ui;

import javax.microedition.lcdui.AlertType;

import tortara.util.FileTransfer.CancelSignal;
import tortara.util.FileTransfer.Result;
import tortara.util.Lang;

import unnamed.CancelAction;
import unnamed.FileTransferTask;

public final class FileTransferActions {
	public static void start(Navigator navigator, String[] paths, String destination, boolean move, Listener callback) {
		// Without a navigator or callback it returns at once, showing no alert and starting no
		// thread.
		if (navigator == null || callback == null) return;

		// The same signal goes to the alert's cancel action and to the task.
		CancelSignal signal = new CancelSignal();
		navigator.showLoadingAlert(Lang.tr(move ? "files.moving" : "files.copying"), new CancelAction(signal));
		new Thread(new FileTransferTask(move, paths, destination, signal, navigator, callback)).start();
	}

	public static AlertType resultType(Result result) {
		// A null result counts as CONFIRMATION; a cancelled transfer or any failed item gives
		// WARNING.
		return result != null && (result.cancelled || result.failed > 0) ? AlertType.WARNING : AlertType.CONFIRMATION;
	}

	private FileTransferActions() {}

	public interface Listener {
		void onFinished(Result result);
	}
}
