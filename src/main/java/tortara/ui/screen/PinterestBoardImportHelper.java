/*
 * Saves every pin of a board into a favorites folder the user picks. saveWholeBoard checks the
 * owner and slug and opens a folder picker. The chosen folder goes to importAndSave, which shows a
 * loading alert and runs a PinterestBoardImportOperation through TortaRa.startOperation. The
 * operation's listener saves the pins and reports the count, adding a note when the import was
 * unfinished.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.TortaRa;
import tortara.net.PinterestBoardImportOperation;
import tortara.store.PinterestFavoritesManager;
import tortara.ui.Navigator;
import tortara.util.Lang;

public final class PinterestBoardImportHelper {
	private PinterestBoardImportHelper() {
	}

	public static void saveWholeBoard(final Navigator navigator, final String owner, final String boardSlug, final String boardId) {
		// Only the owner and the slug must be non-empty; boardId is passed on without any check.
		if (owner == null || owner.length() == 0 || boardSlug == null || boardSlug.length() == 0) {
			navigator.showAlert(Lang.tr("pinterest.empty"), AlertType.INFO);
			return;
		}
		navigator.forward(new PinterestFolderPickerScreen(navigator, Lang.tr("pinterest.save_whole_board"),
				new PinterestFolderPickerScreen.Listener() {
					public void onFolderSelected(String folderId) {
						importAndSave(navigator, owner, boardSlug, boardId, folderId);
					}
				}));
	}

	private static void importAndSave(final Navigator navigator, String owner, String boardSlug, String boardId, final String folderId) {
		navigator.showLoadingAlert(Lang.tr("pinterest.importing"));
		TortaRa.startOperation(new PinterestBoardImportOperation(owner, boardSlug, boardId, new PinterestBoardImportOperation.Listener() {
			public void onImported(Vector pins, boolean unfinished) {
				// If the loading alert is no longer current, nothing is saved or shown.
				if (navigator.isCurrentLoadingAlert()) {
					navigator.dismissAlert();
					// An empty result gives an info alert and saves nothing.
					if (pins.size() == 0) {
						navigator.showAlert(Lang.tr("pinterest.import_empty"), AlertType.INFO);
						return;
					}
					// The message reports the value savePins returns, not pins.size().
					int saved = PinterestFavoritesManager.getInstance().savePins(pins, folderId);
					String message = Lang.tr("pinterest.imported_many", String.valueOf(saved));
					if (unfinished) {
						message += "\n" + Lang.tr("pinterest.import_truncated");
					}
					navigator.showAlert(message, AlertType.CONFIRMATION);
				}
			}

			public void onError(Exception error) {
				// The error alert joins a fixed heading with the exception's message on a second
				// line.
				navigator.showAlert(Lang.tr("pinterest.import_error") + "\n" + error.getMessage(), AlertType.ERROR);
			}
		}));
	}
}
