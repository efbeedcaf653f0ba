/*
 * Handles the new-folder dialog opened from the folder picker. OK creates the folder through
 * FolderDialogs.create and, only if that succeeds, queues a reload of the picker. Cancel goes
 * back. The picker's navigator is read through its static accessor.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.screen.PinterestFolderPickerScreen;

/** New-folder dialog of the folder picker. */
public final class PickerNewFolderCommandListener implements CommandListener {
    private final PinterestFolderPickerScreen picker;
    private final TextField field;

    public PickerNewFolderCommandListener(PinterestFolderPickerScreen picker, TextField field) {
        this.picker = picker;
        this.field = field;
    }

    public void commandAction(Command c, Displayable d) {
        Navigator navigator = PinterestFolderPickerScreen.navigatorOf(picker);
        if (c == Commands.ok()) {
            // A false return means no folder was made, so the picker is left unchanged and no
            // reload is queued.
            if (!FolderDialogs.create(navigator, field)) return;
            // The picker is refilled on the event thread, which lays out the list it goes back to.
            navigator.callSerially(new Runnable() {
                public void run() {
                    PinterestFolderPickerScreen.reload(picker);
                }
            });
        } else if (c == Commands.cancel()) {
            navigator.back();
        }
    }
}
