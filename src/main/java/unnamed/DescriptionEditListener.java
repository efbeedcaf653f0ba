/*
 * Handles the TextBox that edits a task description. OK stores the text on the edit screen for a
 * later save. Cancel leaves the stored description untouched. Both return to the edit screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import tortara.ui.Commands;
import tortara.ui.screen.TaskEditScreen;

/** OK keeps the typed description for the task's save; Cancel drops it. */
public final class DescriptionEditListener implements CommandListener {
    private final TaskEditScreen screen;
    private final TextBox box;

    public DescriptionEditListener(TaskEditScreen screen, TextBox box) {
        this.screen = screen;
        this.box = box;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.ok()) {
            TaskEditScreen.setDescription(screen, box.getString());
            // backTo returns straight to the edit screen. Commands other than OK and Cancel do
            // nothing.
            screen.navigator.backTo(screen);
        } else if (c == Commands.cancel()) {
            screen.navigator.backTo(screen);
        }
    }
}
