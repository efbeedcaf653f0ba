/*
 * Runs on confirmation of a bulk task delete. It collects the chosen tasks' IDs, removes them in
 * one store call, runs the screen's close callback and then leaves with a count alert. Any
 * exception keeps the select screen up and shows it.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.TasksManager;
import tortara.ui.screen.TasksMultiSelectScreen;
import tortara.util.Lang;

/** Removes the ticked tasks, refreshes the list below and leaves the select screen. */
public final class DeleteSelectedTasksAction implements Runnable {
    private final TasksMultiSelectScreen screen;
    private final TasksManager.Task[] chosen;

    public DeleteSelectedTasksAction(TasksMultiSelectScreen screen, TasksManager.Task[] chosen) {
        this.screen = screen;
        this.chosen = chosen;
    }

    public void run() {
        int[] ids = new int[chosen.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = chosen[i].id;
        }
        try {
            TasksManager.getInstance().removeMany(ids);
            // The close callback runs before leaving, so the list beneath is refreshed when it
            // reappears.
            Runnable onClose = TasksMultiSelectScreen.onCloseOf(screen);
            if (onClose != null) {
                onClose.run();
            }
            // The count is the number of IDs sent to removeMany.
            screen.navigator.backAndShowAlert(Lang.tr("task.deleted_many", String.valueOf(ids.length)), AlertType.CONFIRMATION);
        } catch (Exception e) {
            screen.navigator.showAlert(e.toString(), AlertType.ERROR);
        }
    }
}
