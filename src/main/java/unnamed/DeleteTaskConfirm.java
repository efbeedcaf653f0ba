/*
 * Runs on confirmation in the task reader. It removes the shown task by ID, runs the reader's
 * close callback when one is set, then goes back with a confirmation alert. An exception leaves
 * the reader up and shows its text.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.TasksManager;
import tortara.ui.screen.TaskReaderScreen;
import tortara.util.Lang;

/** Deletes the task shown in the reader and closes the reader. */
public final class DeleteTaskConfirm implements Runnable {
    private final TaskReaderScreen screen;

    public DeleteTaskConfirm(TaskReaderScreen screen) {
        this.screen = screen;
    }

    public void run() {
        try {
            TasksManager.getInstance().remove(TaskReaderScreen.taskIdOf(screen));
            // The callback runs before going back, so the screen below can refresh first.
            Runnable onClose = TaskReaderScreen.onCloseOf(screen);
            if (onClose != null) {
                onClose.run();
            }
            screen.navigator.backAndShowAlert(Lang.tr("task.deleted"), AlertType.CONFIRMATION);
        } catch (Exception e) {
            screen.navigator.showAlert(e.toString(), AlertType.ERROR);
        }
    }
}
