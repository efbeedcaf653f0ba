/*
 * Checkbox list over a given Vector of posts, with select-all and deselect-all from BulkSelectList
 * and a command to remove the checked posts. Rows are appended once in the constructor in rows
 * order, so the selection flag at index i refers to element i of rows. Removal collects the
 * checked posts and hands them, with their count in the message, to a confirmation alert.
 * onChanged is only stored here and read by other classes through onChangedOf.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.net.RedditApi;
import tortara.ui.BulkSelectList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

import unnamed.RemoveSelectedConfirm;

public final class RedditMultiSelectScreen extends BulkSelectList {

    private final Vector rows;
    private final Runnable onChanged;
    private final Command removeCommand =
            new Command(Lang.tr("reddit.remove_selected"), Command.SCREEN, 3);

    public RedditMultiSelectScreen(Navigator navigator, String title, Vector items, Runnable onChanged) {
        super(navigator, title, "reddit.select_all", "reddit.deselect_all");
        // null becomes an empty Vector; otherwise the caller's own Vector is kept, not a copy.
        this.rows = items == null ? new Vector() : items;
        this.onChanged = onChanged;

        for (int i = 0; i < rows.size(); i++) {
            append(RedditApi.postLabel((String[]) rows.elementAt(i)), null);
        }

        installBulkCommands();
        addCommand(removeCommand);
        addCommand(Commands.back());
        addCommand(Commands.playerNowPlaying());
        // The listener is set after all commands are added, and commandAction handles them.
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Back and bulk commands are tried first, and handling stops when either one takes the
        // command.
        if (handleBack(command) || handleBulkCommand(command)) return;
        if (command == Commands.playerNowPlaying()) {
            PlayerNavHelper.showNowPlaying(navigator);
        } else if (command == removeCommand) {
            removeSelected();
        }
    }

    private void removeSelected() {
        // requireSelection returning false ends the removal here.
        if (!requireSelection()) return;

        Vector chosen = new Vector();
        boolean[] flags = selectedFlags();
        for (int i = 0; i < flags.length; i++) {
            // The i < rows.size() check skips any flag past the end of rows.
            if (flags[i] && i < rows.size()) {
                chosen.addElement(rows.elementAt(i));
            }
        }

        navigator.showConfirmationAlert(
                Lang.tr("reddit.remove_selected_confirm", String.valueOf(chosen.size())),
                new RemoveSelectedConfirm(this, chosen),
                AlertType.WARNING);
    }

    public static Runnable onChangedOf(RedditMultiSelectScreen screen) {
        return screen.onChanged;
    }
}
