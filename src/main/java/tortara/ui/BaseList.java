package tortara.ui;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import tortara.net.Network;
import tortara.store.SettingsManager;
import tortara.util.Utils;

public abstract class BaseList extends List implements CommandListener {
	public final Navigator navigator;
	private final int listType;

	// Bumped by every refresh, loadArt and hideNotify, so an older art batch stops.
	private int artBatch;

	public BaseList(String title, Navigator navigator) {
		this(title, navigator, IMPLICIT);
	}

	public BaseList(String title, Navigator navigator, int listType) {
		super(title, listType);
		this.navigator = navigator;
		this.listType = listType;
		addCommand(Commands.back());
		setCommandListener(this);
	}

	/**
	 * Back is handled first, and an exception from any handler is shown as an error alert.
	 */
	public void commandAction(Command command, Displayable screen) {
		try {
			if (command == Commands.back()) {
				if (!onBackPressed()) navigator.back();
				return;
			}
			if (command == SELECT_COMMAND) {
				handleSelection();
				return;
			}
			handleCommand(command, screen);
		} catch (Exception e) {
			navigator.showAlert(e.toString(), AlertType.ERROR);
		}
	}

	protected boolean onBackPressed() {
		return false;
	}

	/**
	 * Rebuilds the rows and keeps the selected row where it can. The rebuild runs on the display's
	 * event thread, which lays out and paints the list, so it never reads a half-built one.
	 */
	public void refresh() {
		synchronized (this) {
			artBatch++;
		}
		navigator.callSerially(new Runnable() {
			public void run() {
				int selected = getSelectedIndex();
				deleteAll();
				populateItems();
				if (selected >= size()) selected = size() - 1;
				if (selected >= 0 && listType != MULTIPLE) setSelectedIndex(selected, true);
			}
		});
	}

	public boolean isValidSelection(int index, int count) {
		return index >= 0 && index < count;
	}

	/**
	 * Loads row images in the background; urls are indexed like the rows and a null url keeps the
	 * row's image.
	 */
	public void loadArt(final String[] urls) {
		if (urls == null || SettingsManager.getInstance().getCurrentThumbnails() == 0) return;
		final int batch;
		synchronized (this) {
			batch = ++artBatch;
		}
		new Thread(new Runnable() {
			public void run() {
				Network network = new Network();
				for (int i = 0; i < urls.length && batch == artBatch; i++) {
					if (urls[i] == null) continue;
					try {
						byte[] data = network.sendHttpGetBytes(urls[i]);
						Image img = Utils.resizeImageToFit(Image.createImage(data, 0, data.length), 36, 36);
						synchronized (BaseList.this) {
							if (batch == artBatch && i < size()) set(i, getString(i), img);
						}
					} catch (Throwable e) {
						// a row without art keeps its icon
					}
				}
			}
		}).start();
	}

	public void showNotify() {}

	public void hideNotify() {
		synchronized (this) {
			artBatch++;
		}
	}

	public abstract void populateItems();

	public abstract void handleSelection();

	protected abstract void handleCommand(Command command, Displayable screen);
}
