/*
 * Runs on confirmation: removes the task by ID, reloads the task list and shows a confirmation
 * alert. If anything throws, the exception text is shown instead.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.TasksManager;
import tortara.ui.screen.TasksScreen;
import tortara.util.Lang;

/** Runs when the delete confirmation is accepted. */
public final class DeleteTaskAction implements Runnable {
    private final TasksScreen screen;
    private final TasksManager.Task task;

    public DeleteTaskAction(TasksScreen screen, TasksManager.Task task) {
        this.screen = screen;
        this.task = task;
    }

    public void run() {
        try {
            // If the removal throws, the reload is skipped and the list keeps its rows.
            TasksManager.getInstance().remove(task.id);
            TasksScreen.reloadItems(screen);
            TasksScreen.navigatorOf(screen).showAlert(Lang.tr("task.deleted"), AlertType.CONFIRMATION);
        } catch (Exception e) {
            TasksScreen.navigatorOf(screen).showAlert(e.toString(), AlertType.ERROR);
        }
    }
}
