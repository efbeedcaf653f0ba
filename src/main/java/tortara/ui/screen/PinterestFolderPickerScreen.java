/*
 * Lets the user pick a destination among stored folders. The first row always means loose
 * favorites, followed by one row per stored folder. A parallel folderIds vector maps each row
 * index to a folder id, with "" for the loose row. Choosing a row navigates back first, then
 * passes the id to the listener. A new-folder dialog can add folders, and its listener refreshes
 * this list through the static reload bridge.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import tortara.store.PinterestFavoritesManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

import unnamed.PickerNewFolderCommandListener;

public final class PinterestFolderPickerScreen extends List implements CommandListener {
    public interface Listener {
        void onFolderSelected(String folderId); // "" means loose favorites
    }

    private final Navigator navigator;
    private final Listener listener;
    private final Command newFolderCommand = new Command(Lang.tr("pinterest.new_folder"), Command.SCREEN, 1);
    /**
     * Index i holds the id for list row i. reload keeps the two in step by appending to both and
     * clearing both together.
     */
    private final Vector folderIds = new Vector();

    public PinterestFolderPickerScreen(Navigator navigator, String title, Listener listener) {
        super(title == null ? Lang.tr("pinterest.choose_folder") : title, List.IMPLICIT);
        this.navigator = navigator;
        this.listener = listener;
        addCommand(newFolderCommand);
        addCommand(Commands.back());
        setCommandListener(this);
        reload();
    }

    private void reload() {
        deleteAll();
        folderIds.removeAllElements();
        append(Lang.tr("pinterest.loose_favorites"), null);
        folderIds.addElement("");
        Vector folders = PinterestFavoritesManager.getInstance().getFolders();
        for (int i = 0; i < folders.size(); i++) {
            String[] folder = (String[]) folders.elementAt(i);
            // Each row shows folder[1] with folder[2] in parentheses, and the id folder[0] is
            // stored at the same index.
            append(folder[1] + " (" + folder[2] + ")", null);
            folderIds.addElement(folder[0]);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.back()) {
            navigator.back();
        } else if (c == newFolderCommand) {
            promptNewFolder();
        } else if (c == List.SELECT_COMMAND) {
            int index = getSelectedIndex();
            // The bounds check guards against a missing selection or a list whose ids fell out of
            // step.
            if (index < 0 || index >= folderIds.size()) return;
            String folderId = (String) folderIds.elementAt(index);
            // The picker is popped before the listener is called, and a null listener just returns
            // to the previous screen.
            navigator.back();
            if (listener != null) listener.onFolderSelected(folderId);
        }
    }

    private void promptNewFolder() {
        Form form = new Form(Lang.tr("pinterest.new_folder"));
        final TextField field = new TextField(Lang.tr("pinterest.folder_name"), "", 60, TextField.ANY);
        form.append(field);
        form.addCommand(Commands.ok());
        form.addCommand(Commands.cancel());
        form.setCommandListener(new PickerNewFolderCommandListener(this, field));
        navigator.showDialog(form);
    }

    /** Bridges for the new-folder dialog listener. */
    public static void reload(PinterestFolderPickerScreen picker) {
        picker.reload();
    }

    public static Navigator navigatorOf(PinterestFolderPickerScreen picker) {
        return picker.navigator;
    }
}
