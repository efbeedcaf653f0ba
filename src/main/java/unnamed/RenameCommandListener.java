/*
 * Handles OK and Cancel on a task rename form. OK trims the text and refuses it when empty.
 * Otherwise it renames the task by id and, on success, goes back before running the optional
 * afterChange callback.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tortara.store.TasksManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

/** OK stores the trimmed title (a blank one is refused, the form stays); Cancel goes back. */
public final class RenameCommandListener implements CommandListener {
    private final TextField title;
    private final Navigator navigator;
    private final TasksManager.Task task;
    private final Runnable afterChange;

    public RenameCommandListener(TextField title, Navigator navigator, TasksManager.Task task, Runnable afterChange) {
        this.title = title;
        this.navigator = navigator;
        this.task = task;
        this.afterChange = afterChange;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.ok()) {
            // Trimming means "  " counts as empty and " a " is saved as "a".
            String t = title.getString().trim();
            if (t.length() == 0) {
                navigator.showAlert(Lang.tr("task.title_required"), AlertType.ERROR);
                return;
            }
            try {
                TasksManager.getInstance().rename(task.id, t);
            } catch (Exception e) {
                // On failure the exception text is shown and the form stays open, with no
                // callback.
                navigator.showAlert(e.toString(), AlertType.ERROR);
                return;
            }
            // Back runs first so afterChange acts on the screen below the form.
            navigator.back();
            if (afterChange != null) {
                afterChange.run();
            }
        } else if (c == Commands.cancel()) {
            navigator.back();
        }
    }
}
