/*
 * Form that creates a task when given null, or edits the given one. It holds the title, priority
 * and due date fields, and keeps the description aside. The description is edited in a separate
 * TextBox whose DescriptionEditListener writes back through setDescription(). save() checks the
 * title and converts the fields to store values. It then calls create or update, runs onClose, and
 * goes back with a confirmation.
 */
package tortara.ui.screen;

import java.util.Date;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import tortara.store.TasksManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.TaskPrompts;
import tortara.util.Lang;

import unnamed.DescriptionEditListener;

/**
 * Task create/edit form. Priority indices are mapped to values by
 * {@link TaskPrompts}; the title must not be empty.
 */
public final class TaskEditScreen extends BaseForm {
    private final Runnable onClose;
    private final TextField titleField;
    private final ChoiceGroup priorityGroup;
    private final DateField dueField;
    private final Command descriptionCommand;
    /**
     * -1 means a new task, and save() picks create() whenever this is negative.
     */
    private int taskId;
    private String description;

    public TaskEditScreen(final TasksManager.Task task, final Navigator navigator, final Runnable onClose) {
        super(task == null ? Lang.tr("task.create") : Lang.tr("task.edit"), navigator);
        this.onClose = onClose;

        this.taskId = (task == null) ? -1 : task.id;
        // A null description becomes "" so the TextBox and the save calls start from text.
        this.description = (task != null && task.description != null) ? task.description : "";

        // The title field holds at most 80 characters of any kind.
        titleField = new TextField(
            Lang.tr("task.title_field"),
            (task == null) ? "" : task.title,
            80,
            TextField.ANY);
        // The rows are appended high, normal, low; TaskPrompts.priorityIndex and priorityValue
        // convert between these row positions and stored priorities. A new task starts on
        // PRIORITY_NORMAL.
        priorityGroup = new ChoiceGroup(Lang.tr("task.priority"), Choice.EXCLUSIVE);
        priorityGroup.append(Lang.tr("task.priority_high"), null);
        priorityGroup.append(Lang.tr("task.priority_normal"), null);
        priorityGroup.append(Lang.tr("task.priority_low"), null);
        priorityGroup.setSelectedIndex(
            TaskPrompts.priorityIndex((task == null) ? TasksManager.PRIORITY_NORMAL : task.priority),
            true);
        // The date field starts empty. applyTask fills it only when a due time is stored, so a
        // task with no due date saves back as -1.
        dueField = new DateField(Lang.tr("task.due"), DateField.DATE_TIME);
        descriptionCommand = new Command(Lang.tr("task.description"), Command.SCREEN, 3);

        append(titleField);
        append(priorityGroup);
        append(dueField);

        addCommand(Commands.formSave());
        addCommand(descriptionCommand);
        addCommand(Commands.playerNowPlaying());
        if (task != null) {
            applyTask(task);
        }
    }

    public void handleCommand(final Command cmd, final Displayable displayable) {
        if (cmd == Commands.formSave()) {
            save();
        } else if (cmd == descriptionCommand) {
            editDescription();
        } else if (cmd == Commands.playerNowPlaying()) {
            PlayerNavHelper.showNowPlaying(navigator);
        }
    }

    private void applyTask(final TasksManager.Task task) {
        // -1 is the stored value for "no due date".
        if (task.due != -1L) {
            dueField.setDate(new Date(task.due));
        }
    }

    /**
     * The box allows up to 1000 characters and starts with the current description. Its OK and
     * Cancel commands go to a DescriptionEditListener built with this form and the box.
     */
    private void editDescription() {
        final TextBox box = new TextBox(
            Lang.tr("task.description"),
            (description == null) ? "" : description,
            1000,
            TextField.ANY);
        box.addCommand(Commands.ok());
        box.addCommand(Commands.cancel());
        box.setCommandListener(new DescriptionEditListener(this, box));
        navigator.forward(box);
    }

    private void save() {
        final String titleValue = titleField.getString();
        // The title is trimmed before both the check and the save. "  Buy milk " is stored as "Buy
        // milk", and a title of only spaces is rejected with an alert and nothing is written.
        final String title = titleValue == null ? "" : titleValue.trim();
        if (title.length() == 0) {
            navigator.showAlert(Lang.tr("task.title_required"), AlertType.ERROR);
            return;
        }
        final Date due = dueField.getDate();
        // An empty date field gives -1, the same value that means "no due date" when loading.
        final long dueValue = (due == null) ? -1L : due.getTime();
        final int priority = TaskPrompts.priorityValue(priorityGroup.getSelectedIndex());

        try {
            if (taskId < 0) {
                TasksManager.getInstance().create(title, description, priority, dueValue);
            } else {
                TasksManager.getInstance().update(taskId, title, description, priority, dueValue);
            }
            // onClose runs only after the create or update succeeds, and before the form is left.
            if (onClose != null) {
                onClose.run();
            }
            navigator.backAndShowAlert(Lang.tr("task.saved"), AlertType.CONFIRMATION);
        } catch (final Exception error) {
            navigator.showAlert(error.toString(), AlertType.ERROR);
        }
    }

    // Accessor used by DescriptionEditListener.
    public static void setDescription(TaskEditScreen screen, String description) {
        screen.description = description;
    }
}
