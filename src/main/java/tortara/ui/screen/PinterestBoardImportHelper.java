package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;

import tortara.TortaRa;
import tortara.net.PinterestBoardImportOperation;
import tortara.ui.Navigator;
import tortara.util.Lang;

public final class PinterestBoardImportHelper {
	private PinterestBoardImportHelper() {
	}

	/**
	 * Owner and slug are required; boardId is passed on even when empty.
	 */
	public static void saveWholeBoard(final Navigator navigator, final String owner, final String boardSlug, final String boardId) {
		if (owner == null || owner.length() == 0 || boardSlug == null || boardSlug.length() == 0) {
			navigator.showAlert(Lang.tr("pinterest.empty"), AlertType.INFO);
			return;
		}
		// The target folder is chosen first, and the import starts only once a folder is selected.
		navigator.forward(new PinterestFolderPickerScreen(navigator, Lang.tr("pinterest.save_whole_board"),
				new PinterestFolderPickerScreen.Listener() {
					public void folderSelected(String directory) {
						importAndSave(navigator, owner, boardSlug, boardId, directory);
					}
				}));
	}

	private static void importAndSave(final Navigator navigator, String owner, String boardSlug, String boardId, final String directory) {
		navigator.showLoadingAlert(Lang.tr("pinterest.importing"));
		TortaRa.startOperation(new PinterestBoardImportOperation(owner, boardSlug, boardId, new PinterestBoardImportOperation.Listener() {
			public void progress(String message) {
				navigator.updateLoadingAlert(message);
			}

			public void cancelled() {
				navigator.showAlert(Lang.tr("pinterest.save_cancelled"), AlertType.INFO);
			}

			public void completed(int importedCount, int failedCount) {
				// If the loading alert is no longer current, the result screen is not shown. It
				// replaces the alert's place instead of stacking on top of it.
				if (navigator.isCurrentLoadingAlert()) {
					navigator.dismissCurrentLoadingAlert();
					navigator.replace(new PinterestFavoritesImportScreen(navigator, directory, importedCount, failedCount));
				}
			}

			public void failed(Throwable error) {
				navigator.showAlert(error.toString(), AlertType.ERROR);
			}
		}));
	}
}
