/*
 * Handles the two commands of the favorites screen's new-folder dialog. OK hands the text field to
 * FolderDialogs.create and reloads the favorites screen only when that returns true. Cancel goes
 * back, and any other command does nothing. Commands are matched by identity against the shared
 * Commands instances.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tortara.ui.Commands;
import tortara.ui.screen.PinterestFavoritesScreen;

/** New-folder dialog of the favorites screen. */
public final class NewFolderCommandListener implements CommandListener {
    private final PinterestFavoritesScreen screen;
    private final TextField field;

    public NewFolderCommandListener(PinterestFavoritesScreen screen, TextField field) {
        this.screen = screen;
        this.field = field;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.ok()) {
            if (FolderDialogs.create(screen.navigator, field)) PinterestFavoritesScreen.reload(screen);
        } else if (c == Commands.cancel()) {
            screen.navigator.back();
        }
    }
}
