/*
 * Lists the pins stored in one local folder, identified by the id given at construction ("" when
 * null). Each time the screen is shown it fetches that folder's pins again, re-renders the list,
 * hides the per-item commands when the folder is empty and requests thumbnails. Entries here are
 * bare pin records, so select wraps each one as a "pin" pair before passing them to the
 * multi-select screen. Share, download, move and remove act on the selected pin. Download, move
 * and remove finish in callback classes that reach back through the reload and setLoading bridges.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.TortaRa;
import tortara.net.PinterestApi;
import tortara.net.PinterestImageDownloadOperation;
import tortara.store.PinterestFavoritesManager;
import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.ui.Sharing;
import tortara.util.Lang;

import unnamed.FolderSelectionCallback;
import unnamed.FolderDownloadCancelListener;
import unnamed.FolderDownloadCompleteCallback;
import unnamed.MoveToFolderListener;
import unnamed.RemovePinConfirmListener;

/** Shows the pins saved in one local Pinterest favorites folder. */
public final class PinterestFolderScreen extends BaseList {
    private final String folderId;
    private final Command selectCommand = new Command(Lang.tr("pinterest.select"), Command.SCREEN, 1);
    private final Command shareCommand = new Command(Lang.tr("pinterest.share"), Command.SCREEN, 2);
    private final Command downloadCommand = new Command(Lang.tr("pinterest.download"), Command.SCREEN, 3);
    private final Command moveCommand = new Command(Lang.tr("pinterest.move_to_folder"), Command.SCREEN, 4);
    private final Command removeCommand = new Command(Lang.tr("pinterest.remove_saved"), Command.SCREEN, 5);
    /**
     * Each element is a pin String[] from the manager, and row i maps to element i.
     */
    private Vector entries = new Vector();
    private boolean loading;

    public PinterestFolderScreen(Navigator navigator, String folderId, String folderName) {
        // A null or empty folder name falls back to a translated generic title.
        super(folderName == null || folderName.length() == 0 ? Lang.tr("pinterest.local_folder") : folderName, navigator);
        this.folderId = folderId == null ? "" : folderId;
        addCommand(selectCommand);
        addCommand(shareCommand);
        addCommand(downloadCommand);
        addCommand(moveCommand);
        addCommand(removeCommand);
        reload();
    }

    public void showNotify() {
        super.showNotify();
        reload();
    }

    /**
     * Unlike the favorites screen, no command here depends on which row is selected, so visibility
     * is updated directly instead of being queued after refresh.
     */
    private void reload() {
        entries = PinterestFavoritesManager.getInstance().getPinsInFolder(folderId);
        refresh();
        boolean any = entries.size() > 0;
        setCommandVisible(selectCommand, any);
        setCommandVisible(shareCommand, any);
        setCommandVisible(downloadCommand, any);
        setCommandVisible(moveCommand, any);
        setCommandVisible(removeCommand, any);
        loadThumbnails();
    }

    /**
     * Thumbnails prefer pin[3] and fall back to pin[4]. This is the reverse of the order imageUrl
     * uses for downloads.
     */
    private void loadThumbnails() {
        String[] urls = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            String[] pin = (String[]) entries.elementAt(i);
            urls[i] = pin[3];
            if (urls[i] == null || urls[i].length() == 0) urls[i] = pin[4];
        }
        loadArt(urls);
    }

    private void setCommandVisible(Command command, boolean visible) {
        if (visible) addCommand(command);
        else removeCommand(command);
    }

    public void populateItems() {
        if (entries.size() == 0) {
            append(Lang.tr("pinterest.folder_empty"), null);
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            append(PinterestApi.pinLabel((String[]) entries.elementAt(i)), null);
        }
    }

    public void handleSelection() {
        int index = getSelectedIndex();
        // In an empty folder the only row is the placeholder at index 0, and it is rejected
        // because 0 is not below size 0.
        if (index < 0 || index >= entries.size()) return;
        navigator.forward(new PinterestPinScreen(navigator, (String[]) entries.elementAt(index)));
    }

    public void handleCommand(Command c, Displayable d) {
        if (c == selectCommand) select();
        else if (c == shareCommand) shareSelected();
        else if (c == downloadCommand) downloadSelected();
        else if (c == moveCommand) moveSelected();
        else if (c == removeCommand) removeSelected();
    }

    private String[] selectedPin() {
        int index = getSelectedIndex();
        if (index < 0 || index >= entries.size()) return null;
        return (String[]) entries.elementAt(index);
    }

    /**
     * Wraps each pin as {"pin", record} so the multi-select screen gets the same typed pairs the
     * favorites screen passes.
     */
    private void select() {
        Vector selectable = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            selectable.addElement(new Object[]{"pin", entries.elementAt(i)});
        }
        navigator.forward(new PinterestMultiSelectScreen(navigator, PinterestMultiSelectScreen.MODE_FAVORITES,
                Lang.tr("pinterest.select"), selectable, new FolderSelectionCallback(this)));
    }

    private void shareSelected() {
        String[] pin = selectedPin();
        if (pin == null) return;
        Sharing.toMPGram(this, PinterestApi.pinLabel(pin) + "\n" + PinterestApi.pinShareUrl(pin));
    }

    private void downloadSelected() {
        String[] pin = selectedPin();
        if (pin == null || loading) return;
        String url = imageUrl(pin);
        // imageUrl never returns null, so an empty string is the only failure case to check.
        if (url.length() == 0) {
            navigator.showAlert(Lang.tr("pinterest.download_error"), AlertType.ERROR);
            return;
        }
        loading = true;
        navigator.showLoadingAlert(Lang.tr("pinterest.downloading"), new FolderDownloadCancelListener(this));
        TortaRa.startOperation(new PinterestImageDownloadOperation(url, PinterestMultiSelectScreen.pinFileName(pin),
                new FolderDownloadCompleteCallback(this)));
    }

    private void moveSelected() {
        String[] pin = selectedPin();
        if (pin == null) return;
        // The picker's listener receives this screen and the pin, so it can move the pin and
        // reload this list.
        navigator.forward(new PinterestFolderPickerScreen(navigator, Lang.tr("pinterest.move_to_folder"),
                new MoveToFolderListener(this, pin)));
    }

    private void removeSelected() {
        String[] pin = selectedPin();
        if (pin == null) return;
        navigator.showConfirmationAlert(Lang.tr("pinterest.remove_confirm"),
                new RemovePinConfirmListener(this, pin), AlertType.WARNING);
    }

    /**
     * Prefers pin[4], falls back to pin[3] and returns "" when both are null or empty. For
     * example, pin[4] = null and pin[3] = "x" gives "x".
     */
    static String imageUrl(String[] pin) {
        String url = pin[4];
        if (url == null || url.length() == 0) url = pin[3];
        return url == null ? "" : url;
    }

    /** Bridges for the callback classes. */
    public static void reload(PinterestFolderScreen screen) {
        screen.reload();
    }

    /**
     * Returns the value it stored, so a callback can set the flag and test it in one expression.
     */
    public static boolean setLoading(PinterestFolderScreen screen, boolean loading) {
        screen.loading = loading;
        return loading;
    }
}
