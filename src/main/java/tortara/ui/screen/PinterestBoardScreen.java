/*
 * Shows one board's details from a string array, with commands that depend on which fields are
 * filled. Index 4 is passed as the owner and index 5 as the slug; together they enable the pins,
 * share and whole-board commands. Index 0 is passed as the board id and decides the saved state.
 * updateSaveCommands attaches either save or remove-saved, depending on whether
 * PinterestFavoritesManager reports index 0 as saved. loadPins fetches pins over HTTP behind the
 * loading flag and forwards the parsed pins and bookmark to PinterestResultsScreen.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.PinterestApi;
import tortara.store.PinterestFavoritesManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.Sharing;
import tortara.util.Lang;

public final class PinterestBoardScreen extends BaseForm {
	/**
	 * The constructor fills every null slot with an empty string. A null argument becomes a new
	 * array of PinterestApi.BOARD_SIZE slots, while a non-null array is used in place, so the
	 * caller's nulls are overwritten too.
	 */
	private final String[] board;
	private final StringItem content;
	private final Command pinsCommand;
	private final Command ownerCommand;
	private final Command saveCommand;
	private final Command removeSavedCommand;
	private final Command saveAllCommand;
	private final Command shareCommand;
	private boolean loading;

	public PinterestBoardScreen(Navigator navigator, String[] board) {
		super(Lang.tr("pinterest.board"), navigator);
		this.content = new StringItem(null, "");
		this.board = board == null ? new String[PinterestApi.BOARD_SIZE] : board;
		for (int i = 0; i < this.board.length; ++i) {
			if (this.board[i] == null) {
				this.board[i] = "";
			}
		}
		// The title changes only when the name at index 1 is non-empty.
		String name = this.board[1];
		if (name.length() > 0) {
			this.setTitle(name);
		}
		this.content.setText(PinterestApi.boardDetails(this.board));
		this.append(this.content);
		this.pinsCommand = new Command(Lang.tr("pinterest.view_pins"), Command.SCREEN, 1);
		this.ownerCommand = new Command(Lang.tr("pinterest.board_owner"), Command.SCREEN, 2);
		this.saveCommand = new Command(Lang.tr("pinterest.save"), Command.SCREEN, 3);
		// This command shares priority 3 with saveCommand; updateSaveCommands keeps only one of
		// the two attached.
		this.removeSavedCommand = new Command(Lang.tr("pinterest.remove_saved"), Command.SCREEN, 3);
		this.saveAllCommand = new Command(Lang.tr("pinterest.save_whole_board"), Command.SCREEN, 5);
		this.shareCommand = new Command(Lang.tr("pinterest.share"), Command.SCREEN, 4);
		// Pins, share and whole-board save need both the owner (4) and the slug (5). The owner
		// command needs only index 4.
		if (this.board[4].length() > 0 && this.board[5].length() > 0) {
			this.addCommand(this.pinsCommand);
		}
		if (this.board[4].length() > 0) {
			this.addCommand(this.ownerCommand);
		}
		if (this.board[4].length() > 0 && this.board[5].length() > 0) {
			this.addCommand(this.shareCommand);
			this.addCommand(this.saveAllCommand);
		}
		// The save commands are synced when the board is saved or has an id. A board with an empty
		// id that is not saved gets neither command.
		if (PinterestFavoritesManager.getInstance().isBoardSaved(this.board[0]) || this.board[0].length() > 0) {
			this.updateSaveCommands();
		}
		this.addCommand(Commands.playerNowPlaying());
	}

	public void handleCommand(Command command, Displayable displayable) {
		if (command == Commands.playerNowPlaying()) {
			PlayerNavHelper.showNowPlaying(this.navigator);
		} else if (command == this.pinsCommand) {
			this.loadPins();
		} else if (command == this.ownerCommand) {
			this.navigator.forward(new PinterestUserScreen(this.navigator, this.board[4]));
		} else if (command == this.saveCommand) {
			this.save();
		} else if (command == this.removeSavedCommand) {
			// After removal, the re-sync swaps remove-saved back to save.
			PinterestFavoritesManager.getInstance().removeBoard(this.board[0]);
			this.updateSaveCommands();
			this.navigator.showAlert(Lang.tr("pinterest.removed_saved"), AlertType.CONFIRMATION);
		} else if (command == this.shareCommand) {
			this.share();
		} else if (command == this.saveAllCommand) {
			this.saveWholeBoard();
		}
	}

	private void saveWholeBoard() {
		PinterestBoardImportHelper.saveWholeBoard(this.navigator, this.board[4], this.board[5], this.board[0]);
	}

	/**
	 * removeCommand runs before addCommand, so switching state never leaves both commands
	 * attached.
	 */
	private void updateSaveCommands() {
		if (PinterestFavoritesManager.getInstance().isBoardSaved(this.board[0])) {
			this.removeCommand(this.saveCommand);
			this.addCommand(this.removeSavedCommand);
		} else {
			this.removeCommand(this.removeSavedCommand);
			this.addCommand(this.saveCommand);
		}
	}

	private void save() {
		// The commands are re-synced before the alert is shown, whatever the result.
		int result = PinterestFavoritesManager.getInstance().saveBoard(this.board);
		this.updateSaveCommands();
		if (result == PinterestFavoritesManager.ALREADY_EXISTS) {
			this.navigator.showAlert(Lang.tr("pinterest.already_saved"), AlertType.INFO);
		} else if (result == PinterestFavoritesManager.SUCCESS) {
			this.navigator.showAlert(Lang.tr("pinterest.saved_board"), AlertType.CONFIRMATION);
		} else {
			this.navigator.showAlert(Lang.tr("pinterest.save_error"), AlertType.ERROR);
		}
	}

	private void share() {
		Sharing.toMPGram(this, PinterestApi.boardLabel(this.board) + "\n" + PinterestApi.boardWebUrl(this.board[4], this.board[5]));
	}

	private void loadPins() {
		// The flag blocks a second request while one is running. The cancel callback, onText and
		// onError each clear it.
		if (this.loading) {
			return;
		}
		final String user = this.board[4];
		final String slug = this.board[5];
		this.loading = true;
		// Cancelling the loading alert clears the flag and calls TortaRa.cancelOperation.
		this.navigator.showLoadingAlert(Lang.tr("pinterest.loading"), new Runnable() {
			public void run() {
				PinterestBoardScreen.this.loading = false;
				TortaRa.cancelOperation();
			}
		});
		// The owner and slug are captured before the request starts. The bookmark parsed from the
		// reply goes along with the pins.
		TortaRa.startOperation(new HttpTextOperation(PinterestApi.boardPinsUrl(user, slug, this.board[0], ""), new HttpTextOperation.Listener() {
			public void onText(String text) {
				PinterestBoardScreen.this.loading = false;
				// Only a still-current alert is removed.
				if (PinterestBoardScreen.this.navigator.isCurrentLoadingAlert()) {
					PinterestBoardScreen.this.navigator.dismissAlert();
				}
				// An empty string from parseError means no error. Any other text is shown, and
				// nothing is forwarded.
				String error = PinterestApi.parseError(text);
				if (error.length() > 0) {
					PinterestBoardScreen.this.navigator.showAlert(error, AlertType.ERROR);
					return;
				}
				PinterestBoardScreen.this.navigator.forward(new PinterestResultsScreen(PinterestBoardScreen.this.navigator,
						PinterestResultsScreen.SOURCE_BOARD_PINS, user, slug, PinterestBoardScreen.this.board[0],
						Lang.tr("pinterest.results_pins", PinterestBoardScreen.this.board[1]),
						PinterestApi.parsePins(text), PinterestApi.parseBookmark(text)));
			}

			public void onError(Exception error) {
				PinterestBoardScreen.this.loading = false;
				PinterestBoardScreen.this.navigator.showAlert(error.toString(), AlertType.ERROR);
			}
		}));
	}
}
