/*
 * Shows one pin as a form, with its image above its text details, and offers commands for that
 * pin. The pin record is a String[] read by position, and its nulls are replaced with empty
 * strings at the start so later length checks cannot fail; each command is added only when the
 * fields it needs are non-empty. The image URL comes from field 4, or else field 3, and drives
 * image viewing, download, and the background image load started in the constructor, whose
 * callback receives this screen. Save and Remove-saved swap places depending on whether the
 * favorites manager already holds the pin id.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import tortara.TortaRa;
import tortara.net.BinaryImageLoadOperation;
import tortara.net.PinterestApi;
import tortara.net.PinterestImageDownloadOperation;
import tortara.store.PinterestFavoritesManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.Sharing;
import tortara.util.Lang;

import unnamed.SavePinToFolderListener;
import unnamed.PinDownloadCancelListener;
import unnamed.PinDownloadCallback;
import unnamed.PinImageLoadCallback;

/**
 * Details screen for a Pinterest pin: image, text details and commands to
 * view the image, open the author or board, save, share and download.
 */
public final class PinterestPinScreen extends BaseForm {

    /**
     * When pinData is given, the caller's own array is kept here and its null fields are
     * overwritten in place.
     */
    private final String[] pin;
    /**
     * Starts empty; code outside the class can reach it through imageItemOf.
     */
    private final ImageItem imageItem = new ImageItem(null, null, ImageItem.LAYOUT_CENTER, null);
    private final StringItem content = new StringItem(null, "");

    private final Command imageCommand;
    private final Command authorCommand;
    private final Command boardCommand;
    private final Command saveCommand;
    private final Command removeSavedCommand;
    private final Command shareCommand;
    private final Command downloadCommand;

    private boolean loading;

    public PinterestPinScreen(Navigator navigator, String[] pinData) {
        super(Lang.tr("pinterest.pin"), navigator);
        // A null pin becomes PIN_SIZE nulls, which the loop turns into empty strings. A passed
        // array needs at least 10 fields, because fields up to index 9 are read below.
        this.pin = pinData == null ? new String[PinterestApi.PIN_SIZE] : pinData;
        // Normalize nulls
        for (int i = 0; i < pin.length; i++) {
            if (pin[i] == null) pin[i] = "";
        }
        append(imageItem);
        content.setText(PinterestApi.pinDetails(pin));
        append(content);

        imageCommand = new Command(Lang.tr("pinterest.view_image"), Command.SCREEN, 1);
        authorCommand = new Command(Lang.tr("pinterest.author"), Command.SCREEN, 2);
        boardCommand = new Command(Lang.tr("pinterest.board"), Command.SCREEN, 3);
        saveCommand = new Command(Lang.tr("pinterest.save"), Command.SCREEN, 4);
        // Shares priority 4 with saveCommand, since updateSaveCommands keeps only one of the two
        // on screen.
        removeSavedCommand = new Command(Lang.tr("pinterest.remove_saved"), Command.SCREEN, 4);
        shareCommand = new Command(Lang.tr("pinterest.share"), Command.SCREEN, 5);
        downloadCommand = new Command(Lang.tr("pinterest.download"), Command.SCREEN, 6);

        if (imageUrl().length() > 0) addCommand(imageCommand);
        // The author command needs field 6, and the board command needs both fields 8 and 9.
        if (pin[6].length() > 0) addCommand(authorCommand);
        if (pin[8].length() > 0 && pin[9].length() > 0) {
            addCommand(boardCommand);
        }
        // Share, Save and Remove-saved all need the pin id in field 0; without it, none of them is
        // added.
        if (pin[0].length() > 0) {
            addCommand(shareCommand);
            updateSaveCommands();
        }
        if (imageUrl().length() > 0) addCommand(downloadCommand);
        addCommand(Commands.playerNowPlaying());

        loadImage();
    }

    public void handleCommand(Command c, Displayable s) {
        if (c == Commands.playerNowPlaying()) {
            PlayerNavHelper.showNowPlaying(navigator);
        } else if (c == imageCommand) {
            navigator.forward(new PinterestImageViewer(navigator,
                    Lang.tr("pinterest.pin"), imageUrl()));
        } else if (c == authorCommand) {
            navigator.forward(new PinterestUserScreen(navigator, pin[6]));
        } else if (c == boardCommand) {
            // Builds a board record that holds only pin fields 7, 8 and 9, at board positions 1, 4
            // and 5; every other board field stays null.
            String[] board = new String[PinterestApi.BOARD_SIZE];
            board[1] = pin[7];
            board[4] = pin[8];
            board[5] = pin[9];
            navigator.forward(new PinterestBoardScreen(navigator, board));
        } else if (c == saveCommand) {
            save();
        } else if (c == removeSavedCommand) {
            // Removes the pin by id, then swaps the commands so that Save shows again.
            PinterestFavoritesManager.getInstance().removePin(pin[0]);
            updateSaveCommands();
            navigator.showAlert(Lang.tr("pinterest.removed_saved"), AlertType.CONFIRMATION);
        } else if (c == shareCommand) {
            share();
        } else if (c == downloadCommand) {
            downloadPin();
        }
    }

    private void updateSaveCommands() {
        // Removes the unwanted command before adding the other one. Calling this again is
        // harmless, because adding a command that is already present has no effect in LCDUI.
        if (PinterestFavoritesManager.getInstance().isPinSaved(pin[0])) {
            removeCommand(saveCommand);
            addCommand(removeSavedCommand);
        } else {
            removeCommand(removeSavedCommand);
            addCommand(saveCommand);
        }
    }

    private void save() {
        PinterestFolderPickerScreen picker = new PinterestFolderPickerScreen(
                navigator, Lang.tr("pinterest.save_to_folder"),
                new SavePinToFolderListener(this));
        navigator.forward(picker);
    }

    private void share() {
        // Shares the pin label and its share URL, one per line.
        Sharing.toMPGram(this, PinterestApi.pinLabel(pin) + "\n" + PinterestApi.pinShareUrl(pin));
    }

    private void downloadPin() {
        // The flag guards only downloads. loadImage does not set it. It is cleared from outside
        // through setLoading.
        if (loading) return;
        String url = imageUrl();
        if (url.length() == 0) {
            navigator.showAlert(Lang.tr("pinterest.download_error"), AlertType.ERROR);
            return;
        }
        loading = true;
        navigator.showLoadingAlert(Lang.tr("pinterest.downloading"),
                new PinDownloadCancelListener(this));
        // Reuses the pin_<id>.jpg naming of the multi-select screen, so a single download and a
        // bulk download write the same file name.
        TortaRa.startOperation(new PinterestImageDownloadOperation(url,
                PinterestMultiSelectScreen.pinFileName(pin), new PinDownloadCallback(this)));
    }

    /**
     * Same field 4, then field 3 fallback as PinterestMultiSelectScreen.imageUrl.
     */
    private String imageUrl() {
        String url = pin[4];
        if (url == null || url.length() == 0) url = pin[3];
        return url == null ? "" : url;
    }

    private void loadImage() {
        String url = imageUrl();
        // Without a URL, the image item stays empty and no operation starts.
        if (url.length() == 0) return;
        TortaRa.startOperation(new BinaryImageLoadOperation(PinterestApi.imageUrl(url),
                new PinImageLoadCallback(this)));
    }

    /**
     * Returns the live array rather than a copy, so changes made through it affect this screen's
     * record.
     */
    public static String[] pinOf(PinterestPinScreen screen) {
        return screen.pin;
    }

    public static void updateSaveCommands(PinterestPinScreen screen) {
        screen.updateSaveCommands();
    }

    /**
     * Returns its argument; setting it to false lets the next Download run.
     */
    public static boolean setLoading(PinterestPinScreen screen, boolean loading) {
        screen.loading = loading;
        return loading;
    }

    public static ImageItem imageItemOf(PinterestPinScreen screen) {
        return screen.imageItem;
    }
}
