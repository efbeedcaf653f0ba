/*
 * Shows a given set of tasks as a multi-select list and deletes the ticked ones in bulk after a
 * confirmation. The constructor stores the array and builds one row per task in the same order, so
 * the flags returned by selectedFlags() line up by index with the tasks field. Back and the
 * select-all/deselect-all commands go to the base class first; only the delete command is handled
 * here. The confirmation carries a DeleteSelectedTasksAction that gets this screen, and onCloseOf
 * exposes the stored callback to that action.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.store.TasksManager;
import tortara.ui.BulkSelectList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.DateTime;
import tortara.util.Lang;

import unnamed.DeleteSelectedTasksAction;

/**
 * Multi-select screen for tasks. Tick/untick tasks and delete them in bulk.
 */
public final class TasksMultiSelectScreen extends BulkSelectList {
    /**
     * Run by DeleteSelectedTasksAction after the deletion.
     */
    private final Runnable onClose;

    /**
     * Never null after construction; a null argument becomes an empty array, so the loops below
     * run zero times.
     */
    private TasksManager.Task[] tasks;

    private final Command deleteCommand;

    public TasksMultiSelectScreen(Navigator navigator, TasksManager.Task[] tasks, Runnable onClose) {
        super(navigator, Lang.tr("task.select_multiple"), "task.select_all", "task.deselect_all");

        this.onClose = onClose;
        this.tasks = tasks == null ? new TasksManager.Task[0] : tasks;

        this.deleteCommand = new Command(Lang.tr("task.delete_selected"), Command.SCREEN, 3);

        installBulkCommands();
        addCommand(deleteCommand);
        addCommand(Commands.back());
        setCommandListener(this);

        populateItems();
    }

    private void populateItems() {
        deleteAll();
        // Appends exactly one row per task and no placeholder row, so list index i always means
        // tasks[i].
        for (int i = 0; i < tasks.length; i++) {
            append(label(tasks[i]), null);
        }
    }

    private String label(TasksManager.Task task) {
        StringBuffer line = new StringBuffer();
        line.append(task.done ? "[X] " : "[ ] ");
        if (task.pinned) {
            line.append("[PIN] ");
        }
        if (task.priority == TasksManager.PRIORITY_HIGH) {
            line.append("[!] ");
        } else if (task.priority == TasksManager.PRIORITY_LOW) {
            line.append("[-] ");
        }
        line.append(task.title);
        // A due value of -1 means the task has no due date, so neither the date nor the overdue
        // mark is shown.
        if (task.due != -1L) {
            line.append(' ');
            if (DateTime.isOverdue(task.due, task.done)) {
                line.append("!! ");
            }
            line.append(DateTime.formatShort(task.due));
        }
        return line.toString();
    }

    public void commandAction(Command command, Displayable displayable) {
        try {
            // Back and bulk-selection commands are checked first; if either handles the command,
            // the delete branch is skipped.
            if (handleBack(command) || handleBulkCommand(command)) {
                return;
            }
            if (command == deleteCommand) {
                deleteSelected();
            }
        } catch (Exception exception) {
            navigator.showAlert(exception.toString(), AlertType.ERROR);
        }
    }

    private TasksManager.Task[] getSelectedTasks() {
        // Counts first so the result array is the exact size. For example, flags [true, false,
        // true] give a count of 2 and then chosen = {tasks[0], tasks[2]}.
        boolean[] selected = selectedFlags();
        int count = 0;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                count++;
            }
        }
        TasksManager.Task[] chosen = new TasksManager.Task[count];
        int next = 0;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                chosen[next++] = tasks[i];
            }
        }
        return chosen;
    }

    private void deleteSelected() {
        TasksManager.Task[] chosen = getSelectedTasks();
        // With nothing ticked, an info alert is shown and no confirmation is raised.
        if (chosen.length == 0) {
            navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
            return;
        }
        String message;
        // A single task is named in the prompt by its title; several are shown only as a count,
        // for example "3".
        if (chosen.length == 1) {
            message = Lang.tr("task.delete_confirm", chosen[0].title);
        } else {
            message = Lang.tr("task.delete_selected_confirm", String.valueOf(chosen.length));
        }
        navigator.showConfirmationAlert(message, new DeleteSelectedTasksAction(this, chosen), AlertType.WARNING);
    }

    /**
     * Static accessor so a class outside this package can reach the private callback.
     */
    public static Runnable onCloseOf(TasksMultiSelectScreen screen) {
        return screen.onClose;
    }
}
