/*
 * Read-only view of one task, stored by id rather than kept as an object. render() re-reads the
 * task from TasksManager and fills the title and five text items. Every command first re-reads the
 * task, and leaves the screen if it has gone. Edit, rename and priority each get a new
 * ReaderRefreshRunnable for this screen. Done and pin write to the store, render again and then
 * run onClose. Delete goes through a DeleteTaskConfirm, and the static accessors at the end give
 * those helper classes the id, the callback and render().
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tortara.store.TasksManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.TaskPrompts;
import tortara.util.DateTime;
import tortara.util.Lang;

import unnamed.DeleteTaskConfirm;
import unnamed.ReaderRefreshRunnable;

/**
 * Task detail screen. The fields are {@link StringItem}s; command handlers
 * re-read the task and are guarded against a deleted row.
 */
public final class TaskReaderScreen extends BaseForm {
    private final Runnable onClose;
    private final int taskId;
    private final StringItem statusItem;
    private final StringItem priorityItem;
    private final StringItem dueItem;
    private final StringItem descriptionItem;
    private final StringItem createdItem;
    private final Command editCommand;
    private final Command doneCommand;
    private final Command pinCommand;
    private final Command renameCommand;
    private final Command priorityCommand;
    private final Command deleteCommand;

    public TaskReaderScreen(final TasksManager.Task task, final Navigator navigator, final Runnable onClose) {
        // The task is dereferenced at once, so it must not be null. The title may later gain a
        // "[PIN] " prefix in render().
        super(task.title, navigator);
        this.taskId = task.id;
        this.onClose = onClose;

        // The status item has no label; its text alone shows done or pending.
        statusItem = new StringItem(null, "");
        priorityItem = new StringItem(Lang.tr("task.priority") + ":", "");
        dueItem = new StringItem(Lang.tr("task.due") + ":", "");
        descriptionItem = new StringItem(Lang.tr("task.description") + ":", "");
        // Cut the translated label at its first colon, then add a single colon.
        String createdLabel = Lang.tr("task.created_at");
        if (createdLabel.indexOf(':') >= 0) {
            createdLabel = createdLabel.substring(0, createdLabel.indexOf(':'));
        }
        createdItem = new StringItem(createdLabel + ":", "");
        // Priorities 1 to 6 set the order of these commands in the menu.
        editCommand = new Command(Lang.tr("task.edit"), Command.SCREEN, 1);
        doneCommand = new Command(Lang.tr("task.toggle_done"), Command.SCREEN, 2);
        pinCommand = new Command(Lang.tr("task.pin"), Command.SCREEN, 3);
        renameCommand = new Command(Lang.tr("task.rename"), Command.SCREEN, 4);
        priorityCommand = new Command(Lang.tr("task.priority"), Command.SCREEN, 5);
        deleteCommand = new Command(Lang.tr("task.delete"), Command.SCREEN, 6);

        append(statusItem);
        append(priorityItem);
        append(dueItem);
        append(descriptionItem);
        append(createdItem);

        addCommand(editCommand);
        addCommand(doneCommand);
        addCommand(pinCommand);
        addCommand(renameCommand);
        addCommand(priorityCommand);
        addCommand(deleteCommand);
        addCommand(Commands.playerNowPlaying());
        render();
    }

    public void handleCommand(final Command cmd, final Displayable displayable) {
        // If the task no longer exists, leave the screen.
        TasksManager.Task task = TasksManager.getInstance().getTask(taskId);
        if (task == null) {
            navigator.back();
            return;
        }
        if (cmd == editCommand) {
            // The edit form gets the task as read just now, and a fresh refresh callback in place
            // of this screen's own onClose.
            navigator.forward(new TaskEditScreen(task, navigator, refreshReader()));
        } else if (cmd == doneCommand) {
            toggleDone(task);
        } else if (cmd == pinCommand) {
            togglePin(task);
        } else if (cmd == renameCommand) {
            TaskPrompts.rename(navigator, task, refreshReader());
        } else if (cmd == priorityCommand) {
            TaskPrompts.priority(navigator, task, refreshReader());
        } else if (cmd == deleteCommand) {
            confirmDelete();
        } else if (cmd == Commands.playerNowPlaying()) {
            PlayerNavHelper.showNowPlaying(navigator);
        }
    }

    /**
     * The order is store change, then render(), which re-reads the task, then onClose. If the
     * toggle throws, neither of the last two runs and an error alert is shown.
     */
    private void toggleDone(final TasksManager.Task task) {
        try {
            TasksManager.getInstance().toggleDone(task.id);
            render();
            if (onClose != null) {
                onClose.run();
            }
        } catch (final Exception error) {
            navigator.showAlert(error.toString(), AlertType.ERROR);
        }
    }

    private void togglePin(final TasksManager.Task task) {
        try {
            TasksManager.getInstance().togglePinned(task.id);
            render();
            if (onClose != null) {
                onClose.run();
            }
        } catch (final Exception error) {
            navigator.showAlert(error.toString(), AlertType.ERROR);
        }
    }

    private void confirmDelete() {
        // The task is read again to put its current title in the prompt; if it has gone, no prompt
        // is shown.
        final TasksManager.Task task = TasksManager.getInstance().getTask(taskId);
        if (task == null) {
            return;
        }
        navigator.showConfirmationAlert(
            Lang.tr("task.delete_confirm", task.title),
            new DeleteTaskConfirm(this));
    }

    /**
     * If the task has gone, the method returns and the items keep their previous text.
     */
    private void render() {
        final TasksManager.Task task = TasksManager.getInstance().getTask(taskId);
        if (task == null) {
            return;
        }

        setTitle((task.pinned ? "[PIN] " : "") + task.title);

        if (task.done) {
            // A completedAt of -1 means no completion time was recorded, so the done label is
            // shown alone.
            final String when = (task.completedAt != -1L)
                ? "  " + Lang.tr("task.completed_at", DateTime.format(task.completedAt))
                : "";
            statusItem.setText(Lang.tr("task.status_done") + when);
        } else {
            statusItem.setText(Lang.tr("task.status_pending"));
        }

        priorityItem.setText(TaskPrompts.priorityName(task.priority));

        // A set due date reads like "due: date (relative time)", with " - overdue" appended when
        // DateTime.isOverdue reports it for the due time and done state.
        if (task.due != -1L) {
            final StringBuffer due = new StringBuffer();
            due.append(Lang.tr("task.due")).append(": ").append(DateTime.format(task.due));
            due.append(" (").append(DateTime.formatRelative(task.due)).append(')');
            if (DateTime.isOverdue(task.due, task.done)) {
                due.append(" - ").append(Lang.tr("task.overdue"));
            }
            dueItem.setText(due.toString());
        } else {
            dueItem.setText(Lang.tr("task.due_none"));
        }

        final String description = task.description;
        // A description that is empty after trimming shows the placeholder text instead.
        if (description == null || description.trim().length() == 0) {
            descriptionItem.setText(Lang.tr("task.description_empty"));
        } else {
            descriptionItem.setText(description);
        }

        // A creation time of -1 leaves the item blank.
        createdItem.setText((task.createdAt != -1L) ? DateTime.format(task.createdAt) : "");
    }

    private Runnable refreshReader() {
        // Each call makes a new callback bound to this screen.
        return new ReaderRefreshRunnable(this);
    }

    // Accessors used by the callback classes in the unnamed package.
    public static int taskIdOf(TaskReaderScreen screen) {
        return screen.taskId;
    }

    public static Runnable onCloseOf(TaskReaderScreen screen) {
        return screen.onClose;
    }

    public static void rerender(TaskReaderScreen screen) {
        screen.render();
    }
}
