/*
 * Takes a link, either typed or picked from the stored history, and hands it to UriRouter; only
 * links the router accepts are recorded in UriHistoryManager, in trimmed form. One commandAction
 * serves both this text box and the history List it builds, which is why the list is kept in a
 * field for reading the selection. Picking from history first pops the list, so any screen the
 * router opens lands above this text box rather than above the list.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import tortara.store.UriHistoryManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.UriRouter;
import tortara.util.Lang;

/**
 * Open URI: a link typed in, or taken from the history of opened links, goes to UriRouter.
 */
public final class OpenUriScreen extends TextBox implements CommandListener {
    private final Navigator navigator;
    private final Command historyCommand = new Command(Lang.tr("open_uri.history"), Command.SCREEN, 2);
    private final Command useCommand = new Command(Lang.tr("open_uri.use"), Command.ITEM, 1);
    private final Command clearCommand = new Command(Lang.tr("open_uri.clear"), Command.SCREEN, 3);
    /**
     * Rebuilt on each history request and null until showHistory first runs; only commands from
     * the list read it.
     */
    private List history;

    public OpenUriScreen(Navigator navigator) {
        super(Lang.tr("open_uri.title"), "https://", 1024, TextField.URL);
        this.navigator = navigator;
        addCommand(Commands.ok());
        addCommand(historyCommand);
        addCommand(Commands.back());
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.back()) {
            navigator.back();
        } else if (c == Commands.ok()) {
            open(getString());
        } else if (c == historyCommand) {
            showHistory();
        } else if (c == useCommand || c == List.SELECT_COMMAND) {
            int i = history.getSelectedIndex();
            // -1 means no item is selected. Going back first closes the history list before the
            // router pushes its own screen.
            if (i >= 0) {
                navigator.back();
                open(history.getString(i));
            }
        } else if (c == clearCommand) {
            // After clearing, back leaves the list, since its rows are no longer stored; the alert
            // then reports the history as empty.
            UriHistoryManager.getInstance().clear();
            navigator.back();
            navigator.showAlert(Lang.tr("open_uri.empty"), AlertType.INFO);
        }
    }

    /** Returns false (and shows an error) when no handler takes the link. */
    public boolean open(String uri) {
        if (!UriRouter.open(navigator, uri)) {
            navigator.showAlert(Lang.tr("status.error") + ": " + uri, AlertType.ERROR);
            return false;
        }
        // The raw text goes to the router, but only the trimmed form is recorded.
        UriHistoryManager.getInstance().record(uri.trim());
        return true;
    }

    private void showHistory() {
        String[] items = UriHistoryManager.getInstance().getItems();
        // With no stored links, an info alert is shown instead of an empty list.
        if (items.length == 0) {
            navigator.showAlert(Lang.tr("open_uri.empty"), AlertType.INFO);
            return;
        }
        history = new List(Lang.tr("open_uri.history"), List.IMPLICIT, items, null);
        history.addCommand(useCommand);
        history.addCommand(clearCommand);
        history.addCommand(Commands.back());
        history.setCommandListener(this);
        navigator.forward(history);
    }
}
