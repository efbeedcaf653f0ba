package tortara.ui;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import tortara.TortaRa;

/**
 * The screen stack, with alerts and one dialog shown over its top. Worker threads call it too.
 * The platform never calls a List's or Form's showNotify/hideNotify, so the navigator calls them
 * on the screen that comes to the top and on the one that leaves it.
 */
public final class Navigator {
	/** Screens that are neither a BaseList nor a BaseForm but want to know when they are shown. */
	public interface Notified {
		void showNotify();
	}

	private final Display display;
	private final Vector stack = new Vector();

	// The alert over the top screen that only dismissAlert removes (loading or forwarded).
	private Alert overlay;
	private Object loadingCancel;
	private Displayable dialog;
	private Displayable dialogReturn;

	public Navigator(Display display) {
		this.display = display;
	}

	public Display getDisplay() {
		return display;
	}

	public synchronized Displayable getCurrent() {
		return stack.isEmpty() ? null : (Displayable) stack.lastElement();
	}

	public synchronized Displayable getPrevious() {
		return stack.size() < 2 ? null : (Displayable) stack.elementAt(stack.size() - 2);
	}

	public synchronized void forward(Displayable d) {
		if (d instanceof Alert) {
			overlay = (Alert) d;
			loadingCancel = null;
			showOver(overlay, top(), true);
			return;
		}
		// The screen under an alert is never told it is hidden, so it is shown again first.
		dismissAlert();
		dialog = null;
		Displayable old = getCurrent();
		stack.addElement(d);
		hideNotify(old);
		show(d);
	}

	public synchronized void back() {
		overlay = null;
		if (dialog != null) {
			closeDialog();
			return;
		}
		if (stack.size() < 2) return;
		Displayable old = (Displayable) stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		hideNotify(old);
		show(getCurrent());
	}

	public synchronized void backTo(Displayable d) {
		overlay = null;
		dialog = null;
		if (!stack.contains(d)) return;
		Displayable old = getCurrent();
		while (stack.lastElement() != d) stack.removeElementAt(stack.size() - 1);
		if (old != d) hideNotify(old);
		show(d);
	}

	public synchronized void replace(Displayable d) {
		overlay = null;
		dialog = null;
		Displayable old = getCurrent();
		if (old != null) stack.removeElementAt(stack.size() - 1);
		stack.addElement(d);
		hideNotify(old);
		show(d);
	}

	public void showAlert(String message, AlertType type) {
		showAlert(message, type, null);
	}

	/** A timed alert; afterwards next is shown, or the top screen when next is null. */
	public synchronized void showAlert(String message, AlertType type, Displayable next) {
		overlay = null;
		final Alert alert = new Alert(null, message, null, type);
		alert.setTimeout(type == AlertType.ERROR ? 3000 : 2000);
		showOver(alert, next == null ? top() : next, false);
	}

	public synchronized void backAndShowAlert(String message, AlertType type) {
		back();
		showAlert(message, type);
	}

	public void showLoadingAlert(String message) {
		showLoadingAlert(message, null);
	}

	/**
	 * A loading alert with Cancel. On Cancel it goes away, then onCancel runs: a Runnable is run, a
	 * CommandListener gets the Cancel command; with none the running network operation is cancelled.
	 */
	public synchronized void showLoadingAlert(String message, Object onCancel) {
		final Alert alert = new Alert(null, message, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(Commands.cancel());
		alert.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				Object cancel;
				synchronized (Navigator.this) {
					if (overlay != alert) return;
					cancel = loadingCancel;
					dismissAlert();
				}
				if (cancel instanceof Runnable) {
					((Runnable) cancel).run();
				} else if (cancel instanceof CommandListener) {
					((CommandListener) cancel).commandAction(c, d);
				} else {
					TortaRa.cancelOperation();
				}
			}
		});
		overlay = alert;
		loadingCancel = onCancel;
		showOver(alert, top(), true);
	}

	public synchronized void updateLoadingAlert(String message) {
		if (overlay != null) overlay.setString(message);
	}

	public synchronized boolean isCurrentLoadingAlert() {
		return overlay != null;
	}

	/** Removes the alert over the top screen; nothing happens when none is up. */
	public synchronized void dismissAlert() {
		if (overlay == null) return;
		overlay = null;
		loadingCancel = null;
		Displayable t = top();
		if (t != null) display.setCurrent(t);
	}

	public void showConfirmationAlert(String message, Runnable onConfirm) {
		showConfirmationAlert(message, onConfirm, AlertType.WARNING);
	}

	/** OK closes the alert first and then runs onConfirm; Cancel only closes it. */
	public synchronized void showConfirmationAlert(String message, final Runnable onConfirm, AlertType type) {
		final Alert alert = new Alert(null, message, null, type);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(Commands.ok());
		alert.addCommand(Commands.cancel());
		alert.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				dismissAlert();
				if (c == Commands.ok() && onConfirm != null) onConfirm.run();
			}
		});
		overlay = alert;
		loadingCancel = null;
		showOver(alert, top(), true);
	}

	/** Shows d over the top screen until it is closed by back() or restoreDialogAndThen. */
	public synchronized void showDialog(Displayable d) {
		overlay = null;
		if (dialog == null) dialogReturn = getCurrent();
		dialog = d;
		display.setCurrent(d);
	}

	public synchronized Displayable getDialogReturn() {
		return dialogReturn;
	}

	public void restoreDialogAndThen(Runnable r) {
		synchronized (this) {
			overlay = null;
			if (dialog != null) closeDialog();
		}
		if (r != null) r.run();
	}

	public void callSerially(Runnable r) {
		display.callSerially(r);
	}

	/**
	 * The emulator queues screen changes but shows an alert at once, so the alert waits behind a
	 * change asked for just before; a tracked alert dismissed meanwhile is not shown.
	 */
	private void showOver(final Alert alert, final Displayable under, final boolean tracked) {
		display.callSerially(new Runnable() {
			public void run() {
				synchronized (Navigator.this) {
					if (tracked && overlay != alert) return;
					if (under == null) {
						display.setCurrent(alert);
					} else {
						display.setCurrent(alert, under);
					}
				}
			}
		});
	}

	private void closeDialog() {
		dialog = null;
		Displayable ret = dialogReturn;
		dialogReturn = null;
		if (ret != null) show(ret);
	}

	private Displayable top() {
		return dialog != null ? dialog : getCurrent();
	}

	/**
	 * The screen refills itself before the switch: the emulator lays out and paints the screen it
	 * shows on its event thread, while this runs on another.
	 */
	private void show(Displayable d) {
		if (d == null) return;
		if (d instanceof BaseList) {
			((BaseList) d).showNotify();
		} else if (d instanceof BaseForm) {
			((BaseForm) d).showNotify();
		} else if (d instanceof Notified) {
			((Notified) d).showNotify();
		}
		display.setCurrent(d);
	}

	private static void hideNotify(Displayable d) {
		if (d instanceof BaseList) ((BaseList) d).hideNotify();
	}
}
